package N;

/**
 * Base of the controllers that turn a view's input into changes: it reaches the component
 * through the adapter and hands undoable edits to the listeners that want them. A press over the
 * view goes to the mouse tracker the hit test finds, until Escape cancels it.
 */
public abstract class SI extends CI.FJ implements NI {
    private final TI view;
    private Z_2 adapter;
    private V_2 tracker;
    private java.util.ArrayList undoListeners = new java.util.ArrayList();
    // the edits fired since the last clearUndoableEdits
    private final java.util.ArrayList firedEdits = new java.util.ArrayList();

    protected SI() {
        this(null);
    }

    protected SI(TI view) {
        this.view = view;
    }

    public TI getView() {
        return this.view;
    }

    // Without an adapter of its own the controller uses its view's.
    public Z_2 getAdapter() {
        return (this.adapter == null && this.view != null) ? this.view.getAdapter() : this.adapter;
    }

    public void setAdapter(Z_2 adapter) {
        this.adapter = adapter;
    }

    public void addUndoableEditListener(javax.swing.event.UndoableEditListener listener) {
        this.undoListeners.add(listener);
    }

    // The listeners that take this controller's edits; controllers of one view share them.
    public Object getUndoAdapter() {
        return this.undoListeners;
    }

    public void setUndoAdapter(Object adapter) {
        this.undoListeners = (java.util.ArrayList) adapter;
    }

    // The edits fired since the last call can no longer be undone.
    public void clearUndoableEdits() {
        for (int i = 0; i < this.firedEdits.size(); i++) {
            ((javax.swing.undo.UndoableEdit) this.firedEdits.get(i)).die();
        }
        this.firedEdits.clear();
    }

    public boolean wantsUndoableEdit() {
        return !this.undoListeners.isEmpty();
    }

    public void fireUndoableEdit(PI edit) {
        if (edit == null) {
            return;
        }
        this.firedEdits.add(edit);
        javax.swing.event.UndoableEditEvent event = new javax.swing.event.UndoableEditEvent(this, edit);
        for (int i = 0; i < this.undoListeners.size(); i++) {
            ((javax.swing.event.UndoableEditListener) this.undoListeners.get(i)).undoableEditHappened(event);
        }
    }

    public boolean isAltDown() {
        return this.getAdapter().isAltDown();
    }

    public boolean isControlDown() {
        return this.getAdapter().isControlDown();
    }

    public boolean isShiftDown() {
        return this.getAdapter().isShiftDown();
    }

    public boolean isScrollLock() {
        return this.getAdapter().isScrollLock();
    }

    // Whether two sheet selections are the same.
    protected static boolean equals(boolean[] a, boolean[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public void throwSXException(short code) throws app.core.ResourceException {
        throw new app.core.ResourceException(code);
    }

    // ------------------------------------------------------------------------
    // Input. Each returns whether the event was handled.
    // ------------------------------------------------------------------------

    public boolean focusGained(ZI.B_2 component) {
        return false;
    }

    // Escape ends the mouse tracking in progress.
    public boolean keyPressed(ZI.B_2 component, int key) {
        if (key == 27 && this.tracker != null) {
            this.tracker = null;
            return true;
        }
        return false;
    }

    public boolean keyTyped(ZI.B_2 component, char c) {
        return false;
    }

    /**
     * A press on a text field is the subclass's business; on the view it starts the tracker the
     * hit test finds.
     */
    public boolean mouseDown(ZI.B_2 component, int x, int y) {
        if (component instanceof ZI.E_2) {
            return false;
        }
        V_2[] hit = new V_2[1];
        if (!this.I(hit)) {
            return false;
        }
        this.tracker = hit[0];
        return this.tracker.down();
    }

    /**
     * Finds the tracker under the mouse and puts it in slot 0. The base has none; controllers
     * test their own.
     */
    protected boolean I(V_2[] hit) {
        return false;
    }
}
