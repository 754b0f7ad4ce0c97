/*
 * Declares a cell selection built from one or more rectangular areas on one or more worksheets. It
 * has calls to add, read, replace and remove areas and sheets, and to test whether a cell or a
 * sheet is covered. It also covers cell formats, entry text, advanced and automatic filters,
 * header-selection flags, and writing the range to a file or stream.
 */
package app.shape;

import T.J_2;
import T.KC;
import CI.PC;
import app.core.ResourceException;
import U.I_2;
import T.DH;
import T.EF;
import W.TJ;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface CellRange {
    void getLock();

    void releaseLock();

    /**
     * Takes the edges in the order top row, left column, bottom row, right column and returns an
     * int; setArea takes them in the same order.
     */
    int addArea(int top, int left, int bottom, int right) throws ErrorTypes, ResourceException;

    void addSheet(DH worksheet) throws ErrorTypes, ResourceException;

    void advancedFilter(CellRange criterion_range, boolean create_copy,
                        boolean unique_rec_only, CellRange target_range) throws ResourceException;

    I_2 autoFilter() throws ResourceException;

    boolean contains(int row, int col) throws ErrorTypes, ResourceException;

    boolean contains(DH worksheet);

    /**
     * getArea, getSheet, removeArea and removeSheet each take an index and each declare PC.
     */
    CellRange getArea(int area_index) throws PC, ResourceException;

    CellRange getArea(CellRange cellRange, int area_index) throws PC, ResourceException;

    int getAreaCount();

    KC getCellFormat() throws ResourceException;

    KC getCellFormat(int row, int col) throws ResourceException;

    int getCol1();

    int getCol2();

    int getContainingArea(int row, int col) throws ErrorTypes, ResourceException;

    String getEntry() throws OperationException, ResourceException;

    TJ getPivotRangeRange();

    int getRow1();

    int getRow2();

    DH getSheet(int sheet_index) throws PC, ResourceException;

    int getSheetCount();

    boolean isColHeaderSelected();

    boolean isRowHeaderSelected();

    boolean isSheetProtected();

    boolean isTopLeftHeaderSelected();

    void removeArea(int area_index) throws PC, ResourceException;

    void removeSheet(int sheet_index) throws OperationException, PC, ResourceException;

    void setArea(int top, int left, int bottom, int right) throws ErrorTypes, ResourceException;

    void setCellFormat(KC format_con) throws J_2, FormatException, OperationException, ResourceException;

    void setColHeaderSelected(boolean selected);

    int setEntry(String entry_data) throws OperationException, ResourceException;

    void setRowHeaderSelected(boolean selected);

    void setSheet(DH worksheet);

    void setTopLeftHeaderSelected(boolean selected);

    void write(File text_file, EF format_str) throws ResourceException, IOException;

    void write(OutputStream stream, EF format_str) throws ResourceException, IOException;
}
