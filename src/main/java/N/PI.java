package N;

/**
 * An edit that can be undone and redone, under the name shown for it.
 */
public abstract class PI extends javax.swing.undo.AbstractUndoableEdit {
    private final String name;

    protected PI(String name) {
        this.name = name;
    }

    public String getPresentationName() {
        return this.name;
    }
}
