package N;

/**
 * Takes undoable edits for the ones that want them.
 */
public interface NI {
    boolean wantsUndoableEdit();

    void fireUndoableEdit(PI edit);
}
