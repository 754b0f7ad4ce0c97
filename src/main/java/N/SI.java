package N;

/**
 * Base of the controllers that turn a view's input into changes: it reaches the component
 * through the adapter and hands undoable edits to the listeners that want them.
 */
public abstract class SI extends CI.FJ {
    private Z_2 adapter;
    private final java.util.ArrayList undoListeners = new java.util.ArrayList();

    public Z_2 getAdapter() {
        return this.adapter;
    }

    public void setAdapter(Z_2 adapter) {
        this.adapter = adapter;
    }

    public void addUndoableEditListener(javax.swing.event.UndoableEditListener listener) {
        this.undoListeners.add(listener);
    }

    public boolean wantsUndoableEdit() {
        return !this.undoListeners.isEmpty();
    }

    public void fireUndoableEdit(PI edit) {
        javax.swing.event.UndoableEditEvent event = new javax.swing.event.UndoableEditEvent(this, edit);
        for (int i = 0; i < this.undoListeners.size(); i++) {
            ((javax.swing.event.UndoableEditListener) this.undoListeners.get(i)).undoableEditHappened(event);
        }
    }
}
