/*
 * Declares the workbook contract: sheets and their insertion, deletion, moving and copying;
 * defined names; recalculation and iteration settings; protection; listeners; reading from files,
 * streams and blobs; and writing books or single worksheets. It also extends BackDrop and
 * WorkbookComponent.
 */
package app.shape;

import T.AS;
import T.DG;
import T.DZ;
import T.FG;
import T.IZ;
import T.J_2;
import T.OL;
import T.EK;
import CI.SI;
import T.KC;
import T.RD;
import T.SZ;
import CI.E_2;
import app.core.LockableGroup;
import app.core.ResourceException;
import app.core.StructureException;
import app.graphics.DrawingGroup;
import K.B_2;
import W.IF;
import P.T_2;
import P.UI;
import app.view.BackDrop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Workbook extends BackDrop, WorkbookComponent {
    /**
     * Paired with removeBookListener.
     */
    void addBookListener(IZ listener);

    void checkRecalc();

    void copyAll(Workbook srcBook) throws ResourceException;

    RD createDatabase();

    void deleteDefinedName(String name) throws ResourceException;

    /**
     * Takes a start index and a count, as insertSheets does.
     */
    void deleteSheets(int index, int nr) throws ResourceException;

    /**
     * A sheet can be given as a DZ or as a CellRange; both overloads declare the same three
     * exceptions.
     */
    void deleteSheet(DZ sheet) throws OperationException, StructureException, J_2;

    void deleteSheet(CellRange cellRange) throws OperationException, StructureException, J_2;

    Workbook findBook(String name);

    void forceRecalc();

    /**
     * Each boolean marks its part as absolute on its own, so row and column can mix absolute and
     * relative forms.
     */
    String formatRCNr(int row, int col, boolean isAbsoluteRow, boolean isAbsoluteColumn);

    void gc(boolean data, boolean formatCon);

    AutoFiller getAutoFiller();

    SZ getHeadlessBookViewInfo();

    /**
     * Takes a rectangle of first and last rows and columns, plus area and side selectors.
     */
    KC getCellFormat(int firstRow, int firstColumn,
                            int lastRow, int lastColumn, int area, int side) throws ResourceException;

    short getColWidthUnits();

    T_2 getDefaultFont();

    AS getDefaultFormat();

    /**
     * Takes the refers-to text with a type and a scope and returns a name String.
     */
    String getDefinedName(String refers_to, int defined_name_type, int defined_name_scope) throws ResourceException;

    int getDefinedNameCount();

    DrawingGroup getDrawingGroup();

    DocumentSaveContext getDocument();

    B_2 getExcelTemplate(boolean exists);

    IF getPivotGroup();

    String getGroupName();

    String getHyperlinkBase();

    int getIterationMax();

    double getIterationMaxChange();

    long getModifiedCount();

    String getName();

    String getCodeName();

    UI getPalette();

    FG getReadResults();

    EK getRegion(String sheet_name,
                 int row, int row_extent, int col, E_2 locale_info) throws ResourceException;

    Worksheet getSheet(int index);

    int getSheetCount();

    /**
     * One overload is keyed by a format id and a locale, the other by category and group ids.
     */
    String[] getValueFormats(int format_id, E_2 locale_info);

    String[] getValueFormats(int format_category_id, int format_group_id);

    boolean hasDrawingGroup();

    boolean hasPivotGroup();

    void initBook();

    void insertSheets(int index, int nr) throws ResourceException;

    void insertSheet(DZ sheet) throws OperationException, StructureException, J_2;

    boolean isAutoRecalc();

    boolean isColWidthInTwips();

    boolean isIterationEnabled();

    boolean isPrecisionAsDisplayed();

    /**
     * Overloads with DG importer hints return FG read results, and the others return a short; the
     * InputStream form can also take a file format.
     */
    short read(byte[] buffer) throws ResourceException;

    FG read(byte[] buffer, DG importer_hints) throws ResourceException;

    short read(InputStream stream) throws IOException, ResourceException;

    FG read(InputStream stream, DG importer_hints) throws IOException, ResourceException;

    short read(InputStream stream, short file_format) throws IOException, ResourceException;

    short read(String text_file) throws IOException, ResourceException;

    FG read(String text_file, DG importer_hints) throws IOException, ResourceException;

    /**
     * Blob reads follow the same split: a short without hints, or FG when hints are given.
     */
    short readFromBlob(byte[] blob) throws IOException, ResourceException;

    FG readFromBlob(byte[] blob, DG importer_hints) throws IOException, ResourceException;

    void recalc() throws ResourceException;

    void removeBookListener(IZ listener);

    void setAutoRecalc(boolean mode_on);

    /**
     * Six overloads: an optional worksheet, then either a short visible flag alone or the
     * xl_defined and xl_hidden booleans before it.
     */
    void setDefinedName(String name, String refers_to_formula, int defined_name_type, int defined_name_scope) throws ResourceException;

    void setDefinedName(String name, String refers_to_formula, int defined_name_type, int defined_name_scope, short visible) throws ResourceException;

    void setDefinedName(String name, String refers_to_formula, int defined_name_type, int defined_name_scope, boolean xl_defined, boolean xl_hidden, short visible) throws ResourceException;

    void setDefinedName(String name, String refers_to_formula, Worksheet worksheet, int defined_name_type, int defined_name_scope) throws ResourceException;

    void setDefinedName(String name, String refers_to_formula, Worksheet worksheet, int defined_name_type, int defined_name_scope, short visible) throws ResourceException;

    void setDefinedName(String name, String refers_to_formula, Worksheet worksheet, int defined_name_type, int defined_name_scope, boolean xl_defined, boolean xl_hidden, short visible) throws ResourceException;

    void setExcelTemplate(B_2 excel_template);

    void setGroupName(String group_name) throws ResourceException;

    void setHyperlinkBase(String hyperlink_base);

    void setIterationEnabled(boolean mode_on);

    void setIterationMax(int iteration_count);

    void setIterationMaxChange(double iteration_change);

    void setNumSheets(int num_sheets) throws ResourceException;

    void setPrecisionAsDisplayed(boolean converge);

    void setName(String name);

    void setCodeName(String code_name) throws ResourceException;

    void setHeadlessBookViewInfo(SZ view_info);

    /**
     * Single-sheet writes return a byte array, or write to a stream or named file and return a
     * boolean; each form takes either a short file format or OL export hints.
     */
    byte[] write(Worksheet worksheet, short file_format) throws ResourceException;

    byte[] write(Worksheet worksheet, OL export_hints) throws ResourceException;

    boolean write(Worksheet worksheet, OutputStream stream, short file_format) throws IOException, ResourceException;

    boolean write(Worksheet worksheet, OutputStream stream, OL export_hints) throws IOException, ResourceException;

    boolean write(Worksheet worksheet, OutputStream stream, short file_format, short extract_bitmap) throws IOException, ResourceException;

    boolean write(Worksheet worksheet, String text_file, short file_format) throws IOException, ResourceException;

    boolean write(Worksheet worksheet, String text_file, OL export_hints) throws IOException, ResourceException;

    /**
     * This blob form takes no worksheet; the next one takes a worksheet and export hints.
     */
    byte[] writeToBlob() throws ResourceException;

    byte[] writeToBlob(Worksheet worksheet, OL export_hints) throws ResourceException;

    /**
     * to_twips selects the direction of the conversion.
     */
    int convertColWidth(int value, boolean to_twips);

    void setModifiedCount(long modified_count);

    SI getNullCopyInfo();

    LockableGroup getGroup();

    /**
     * Lock calls come as a get and release pair, as in CellRange.
     */
    void getLock();

    void releaseLock();

    /**
     * Protection is set with a password and flags; isPasswordProtected and getProtectionFlags read
     * parts of that state.
     */
    void setProtection(boolean prot_on, String password, int flags) throws ResourceException;

    boolean isProtected();

    boolean isPasswordProtected();

    int getProtectionFlags();

    /**
     * checkProhibited takes the same action index but reports by throwing J_2.
     */
    boolean isProhibited(int action_index);

    void checkProhibited(int action_index) throws J_2;

    /**
     * Move and copy each accept either a DZ worksheet or a CellRange position as the destination.
     */
    void moveSheet(int index, DZ dest_worksheet) throws StructureException;

    void moveSheet(int index, CellRange dest_position) throws StructureException;

    void copySheet(int index, DZ dest_worksheet) throws StructureException;

    void copySheet(int index, CellRange dest_position) throws StructureException;
}
