/*
 * Declares what a sheet offers its callers: its book, name, number and protection; reading and
 * writing single cells, their formats, conditional formats and merged areas; copying and sorting
 * ranges; row and column sizes, outline levels and page breaks; and adding, listing and removing
 * drawn objects. Each operation that can change the book declares ResourceException, and cell
 * writes also declare EncryptionException and RangeException.
 */
package T;

import app.core.EncryptionException;
import app.core.ResourceException;
import app.shape.ErrorTypes;

/**
 * The public interface of a sheet.
 */
public interface DH {
    app.shape.Workbook getBook();

    String getName();

    void setName(String name) throws ResourceException;

    int getSheetNumber();

    boolean isProtected();

    /**
     * The two checked exceptions let a caller tell a protection failure from other sheet errors.
     */
    void setProtection(boolean flag, String password, int printFlags) throws J_2, ErrorTypes;

    // CELLS

    DC getCell(int row, int col);

    /** The cell's format, or else the row's or column's one (a scratch object of the slot). */
    AS getTmpFormat(int row, int col, int slot);

    /**
     * Same lookup for a caller that already holds the cell, with the same slot rule.
     */
    AS getTmpFormat(DC cell, int row, int col, int slot);

    /**
     * The range runs from row1, col1 to row2, col2.
     */
    KC getCellFormat(int row1, int col1, int row2, int col2) throws ResourceException;

    QB[] getConditionalFormats(GK[] rangeList);

    void setConditionalFormats(QB[] formats, GK[] rangeList);

    short getType(int row, int col);

    String getText(int row, int col);

    String getFormattedText(int row, int col) throws ResourceException;

    void setText(int row, int col, String text) throws EncryptionException, RangeException, ResourceException;

    void setNumber(int row, int col, double value) throws EncryptionException, RangeException, ResourceException;

    boolean isArrayFormula(int row, int col);

    /** The merged area that holds the cell; null when the cell is not merged. */
    EK getMergedCell(int row, int col);

    CG getActiveRange();

    int getLastRow();

    int getLastCol();

    int getLastColForRow(int row);

    // RANGES

    void copyRange(GK src, DH srcHolder, GK tgt, DH tgtHolder, short copymode, boolean shiftText, short flags, boolean clearOnly) throws ResourceException;

    /**
     * sortByColumns picks the orientation; keys lists the sort keys in order of priority.
     */
    void sort(int row1, int col1, int row2, int col2, boolean sortByColumns, int[] keys) throws ResourceException;

    XS[] getHyperlinks();

    // ROWS AND COLUMNS

    int getRowHeight(int row);

    int getColWidth(int col);

    void setColWidthAuto(int row1, int col1, int row2, int col2, boolean on) throws ResourceException;

    int getRowOutlineLevel(int row);

    int getColOutlineLevel(int col);

    void setRowOutlineLevel(int row1, int row2, int level, boolean collapsed) throws ResourceException;

    void setColOutlineLevel(int col1, int col2, int level, boolean collapsed) throws ResourceException;

    void addRowPageBreak(int row);

    void addColPageBreak(int col);

    // OBJECTS

    KS addGRObject(short origin, double x1, double y1, double x2, double y2) throws ResourceException;

    /**
     * Starts the walk over the sheet's drawn objects.
     */
    KS getFirstGRObject();

    void removeGRObject(KS object) throws ResourceException;
}
