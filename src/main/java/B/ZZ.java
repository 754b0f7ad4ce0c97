package B;

/**
 * Moves a selected chart part while the mouse drags it.
 */
public interface ZZ
{
    void startDrag(int x, int y);

    void drag(int x, int y);

    void endDrag();

    // The resource id of the name of the undo edit.
    int getUndoID();
}
