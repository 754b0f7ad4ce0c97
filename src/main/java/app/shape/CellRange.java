package app.shape;

import T.KC;
import app.core.InvalidIndexException;
import app.core.ResourceException;
import app.filter.AutoFilter;
import app.pivot.PivotTable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface CellRange {
    void getLock();

    void releaseLock();

    int addArea(int top, int left, int bottom, int right) throws ErrorTypes, ResourceException;

    void addSheet(Worksheet worksheet) throws ErrorTypes, ResourceException;

    void advancedFilter(CellRange criterion_range, boolean create_copy,
                        boolean unique_rec_only, CellRange target_range) throws ResourceException;

    AutoFilter autoFilter() throws ResourceException;

    boolean contains(int row, int col) throws ErrorTypes, ResourceException;

    boolean contains(Worksheet worksheet);

    CellRange getArea(int area_index) throws InvalidIndexException, ResourceException;

    CellRange getArea(CellRange cellRange, int area_index) throws InvalidIndexException, ResourceException;

    int getAreaCount();

    KC getCellFormat() throws ResourceException;

    KC getCellFormat(int row, int col) throws ResourceException;

    int getCol1();

    int getCol2();

    int getContainingArea(int row, int col) throws ErrorTypes, ResourceException;

    String getEntry() throws OperationException, ResourceException;

    PivotTable getPivotRangeRange();

    int getRow1();

    int getRow2();

    Worksheet getSheet(int sheet_index) throws InvalidIndexException, ResourceException;

    int getSheetCount();

    boolean isColHeaderSelected();

    boolean isRowHeaderSelected();

    boolean isSheetProtected();

    boolean isTopLeftHeaderSelected();

    void removeArea(int area_index) throws InvalidIndexException, ResourceException;

    void removeSheet(int sheet_index) throws OperationException, InvalidIndexException, ResourceException;

    void setArea(int top, int left, int bottom, int right) throws ErrorTypes, ResourceException;

    void setCellFormat(KC format_con) throws ProtectionException, FormatException, OperationException, ResourceException;

    void setColHeaderSelected(boolean selected);

    int setEntry(String entry_data) throws OperationException, ResourceException;

    void setRowHeaderSelected(boolean selected);

    void setSheet(Worksheet worksheet);

    void setTopLeftHeaderSelected(boolean selected);

    void write(File text_file, TextExportFormat format_str) throws ResourceException, IOException;

    void write(OutputStream stream, TextExportFormat format_str) throws ResourceException, IOException;
}
