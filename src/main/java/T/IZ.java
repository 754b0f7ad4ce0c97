package T;

import app.shape.Worksheet;

/**
 * Listener of a book, a view on it: told of changes, given the messages of the edits it starts,
 * and asked to fit column widths and row heights to the cells, which it can measure.
 */
public interface IZ {
    void modified(int kind, int data);

    void showError(String message);

    // The object the view is the model of (the spreadsheet facade), or null.
    Object getBookModel();

    // Whether the view fitted the widths; false leaves them to the next listener.
    boolean setColumnWidthAuto(Worksheet sheet, int row1, int col1, int row2, int col2, boolean bOn)
            throws app.core.ResourceException;

    boolean setRowHeightAuto(Worksheet sheet, int row1, int col1, int row2, int col2, boolean bOn)
            throws app.core.ResourceException;
}
