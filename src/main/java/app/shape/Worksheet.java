/*
 * Worksheet exposes one sheet's cells, shapes, outlines, conditional formats, visibility and
 * protection. Most public methods turn row and column arguments into calls on inherited SheetBase
 * helpers, on the owning Workbook2 (m_book), on the row and column HeaderInfo objects, or on the
 * DrawingImpl held by drawingHolder. Several methods share scratch objects (m_tmpArea,
 * m_tmpBuffer, m_tmpStringParser, appendArea, arrayCopyArea), so each call overwrites what the
 * previous call left there. Protection is tracked by three fields that are read and written
 * together: formatsMoving (on or off), orientation (password hash) and printFlags (allowed
 * actions).
 */
package app.shape;

import T.DC;
import T.DH;
import T.EK;
import T.GK;
import T.OD;
import T.Q_2;
import T.RangeException;
import T.XB;
import CI.R_2;
import app.core.EncryptionException;
import CI.CB;
import app.core.NotSupportedException;
import CI.S_2;
import app.core.ObjectHolder;
import app.core.ResourceException;
import app.core.SheetBase;
import CI.XJ;
import CI.NZ;
import CI.IS;

import app.graphics.ClientSheet;
import app.graphics.ShapeApiContract;
import app.graphics.ShapeImpl;

import P.KI;
import app.paint.PaintRectLong;

import app.support.SheetLockOptions;

import app.core.LocalizedResources;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;

public class Worksheet extends SheetBase implements DH, WorkbookComponent {
    private _Clear clearOp;
    private _CopyRange copyRangeOp;
    /**
     * Scratch range filled by getActiveRange or getDataArea, then read by getActiveRange,
     * getLastCol, getLastRow, getLastDataCol and getLastDataRow; it holds only the most recent
     * call's result.
     */
    public EK m_tmpArea = new EK();
    /**
     * Shared text buffer: getEntry, getText and getFormattedText fill it and return its toString,
     * and setEntry initialises it with the new value before entering it.
     */
    public NZ m_tmpBuffer = new NZ();
    /**
     * Re-initialised with the input text on each setFormula or setArrayFormula call before it is
     * handed to the parsing overload.
     */
    public XJ m_tmpStringParser;
    public PaintRectLong m_tmpLRect = new PaintRectLong();
    public KI m_tmpLPoint = new KI();
    CellFormat[] formats;
    CellFormat[] altFormats;
    CellFormat[] rowStyles;
    EK workArea;
    boolean editingAllowed;
    int[] addIndexes;
    int[] autoShapeIndexes;
    int formControlCount;
    private DC hyperlinkCell;
    short[] oldPictureFlags = new short[1];
    /**
     * Source rectangle reused by both int-based copyRange overloads; arrayCopyArea below is the
     * matching target rectangle.
     */
    private EK appendArea = new EK();
    private EK arrayCopyArea = new EK();
    private _Move moveOp;
    /**
     * Sheet and cell that the name-checked getEntry and setEntry forward to after checkLocked.
     */
    Worksheet iterationSheet;
    int borrowedRow;
    int borrowedCol;
    private int recalcCount;
    int selRow;
    int selCol;
    public final Workbook2 m_book;
    int printPageCountHorizontal;
    int printPageCountVertical;
    ZJ borrowedEntry;
    int numberOfPreDefinedStyleEntries = 7;
    int horizontalDpi = 96;
    int verticalDpi = 96;
    private final DrawingClientImpl drawingClient = new DrawingClientImpl();
    int sheetIndex;
    public boolean m_bLotusEvaluation;
    /**
     * Protection switch: isProtected returns it, and isAllowed masks requested actions only while
     * it is true.
     */
    boolean formatsMoving;
    /**
     * Mask of actions permitted under protection, returned by getProtectionFlags;
     * setEnableProtection resets it to 17408.
     */
    int printFlags;
    boolean gridVisible;
    /**
     * Password hash stored while protection is on, or 0; isPasswordProtected tests it for
     * non-zero.
     */
    short orientation;
    private int anchorMask = 255;
    /**
     * Visibility state returned by getHiddenState and changed by setHiddenState; 0 counts as
     * visible, and only 1 or 2 are accepted otherwise.
     */
    short paperSize;
    public short m_eSheetType;
    String topLeftText;
    /**
     * Row header texts read by getRowText; colIndexCache below holds the column header texts read
     * by getColText and written by setColText.
     */
    RowColMerges rangeCacheA = new RowColMerges();
    RowColMerges colIndexCache = new RowColMerges();
    String headerText;
    String sheetName;
    /**
     * Per-row and per-column sizes, outline levels and outline types; the getters and setters for
     * heights, widths and outlines delegate here.
     */
    public HeaderInfo m_rowInfo;
    public HeaderInfo m_colInfo;
    public KG.Array m_rows = new KG.Array();
    private final DC.Factory cellFactory = new DC.Factory();
    int defaultStyle;
    public final XB.Array m_conditionalFormatInfos = new XB.Array();
    private ObjectHolder drawingHolder;
    private S_2 auxObjects;
    private S_2 extraObjects;
    private S_2 spareObjects;
    PageSetup pageSetup;
    private ObjectHolder secondaryHolder;
    private boolean newArrayFormulaFlag;
    private final SheetViewInfoCollection partialChanges;
    CellFormat defaultFormat;
    CellFormat numericFormat;
    CellFormat currentFormat;
    RecalcInfo recalcInfo;
    /**
     * Shape slots indexed by getGRObject and getNextGRObject; a slot may be null or hold a deleted
     * shape.
     */
    public final S_2 m_shapes;
    public final Q_2 m_anchors;
    public final Q_2 m_anchorsEx;
    boolean rowsAndColsChanged;
    static Class cachedClass;
    public final OD.Array m_datavValidations = new OD.Array();
    private byte[] supBooks;
    private int clearCount;
    private String copyRangeText;
    private HashMap moveMap;
    private HeaderFooterShapes headerFooterShapes;
    private ClearedCellSet clearedCells;

    /**
     * A null argument gives null; any non-null CopyTarget that is not a Worksheet makes the cast
     * throw ClassCastException.
     */
    public static Worksheet fromAPI(final DH obj) {
        return (obj != null) ? (Worksheet)obj : null;
    }

    public DH getSheetAPI() {
        return this;
    }

    public final ClientSheet getDrawingClient() {
        return (DrawingClientImpl)drawingClient;
    }

    /**
     * Expects a client obtained from getDrawingClient; any other ClientSheet implementation fails
     * the cast.
     */
    public static Worksheet fromDrawingClient(final ClientSheet pClient) {
        return ((DrawingClientImpl)pClient).getWorksheet();
    }

    public static byte getFilterColor() {
        return 64;
    }

    public void addColPageBreak(final int col) {
        pageSetup.getColBreaks().add(col);
    }

    /**
     * Rejects invalid origin codes with resource error 37, builds an anchor from the two corner
     * points, then maps the code to a drawing call. Code 4 adds a form control, codes 0, 1, 2 and
     * 5 add auto shapes of kinds 2, 0, 1 and 3, and code 7 adds an old picture. For example,
     * origin 1 calls addAutoShape((short)0). Codes 3, 6 and any other value throw
     * NotSupportedException.
     */
    public CellResult addGRObject(final short origin, final double x1, final double y1, final double x2, final double y2) throws ResourceException {
        if(!CellResult.isValidObjectType(origin)) {
            throw new ResourceException((short)37);
        }

        final ClientAnchor anchor = new ClientAnchor();
        anchor.setPosition(x1, y1, x2, y2);

        ShapeImpl pObjInfo;
        switch(origin) {
            case 4:
                pObjInfo = getDrawingImpl().addFormControl((short)5, anchor);
                break;

            case 2:
                pObjInfo = getDrawingImpl().addAutoShape((short)1, anchor);
                break;

            case 1:
                pObjInfo = getDrawingImpl().addAutoShape((short)0, anchor);
                break;

            case 0:
                pObjInfo = getDrawingImpl().addAutoShape((short)2, anchor);
                break;

            case 5:
                pObjInfo = getDrawingImpl().addAutoShape((short)3, anchor);
                break;

            case 7:
                pObjInfo = getDrawingImpl().addOldPicture(anchor);
                break;

            case 3:
            case 6:
            default:
                throw new NotSupportedException();
        }

        return pObjInfo.m_cd.getCellResult();
    }

    public void addRowPageBreak(final int row) {
        pageSetup.getRowBreaks().add(row);
    }

    /**
     * Hands the whole fill to the book's auto-filler, which receives this sheet, the source
     * corners, the target corner and the direction.
     */
    public void autoFill(int row1, int col1, int row2, int col2, int row3, int col3, int direction) throws ResourceException {
        m_book.getAutoFiller().fill(this, row1, col1, row2, col2,
                row3, col3, direction);
    }

    public void clearRange(int row1, int col1, int row2, int col2, short flags) throws ProtectionException, RangeException, ResourceException {
        clear(row1, col1, row2, col2, false, (short)0, flags, true);
    }

    /**
     * Rows up to row2 are reserved once before the loop, and each row's cell storage is grown to
     * col2 before any cell is written. Values are read relative to the top-left corner: with
     * row1=5 and col1=2, cell (6,3) takes value[1][1]. The array therefore needs at least
     * row2-row1+1 rows of col2-col1+1 entries, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void copyDataFromArray(int row1, int col1, int row2, int col2, double[][] value) throws ResourceException {
        ensureRowCapacity(row2);
        for(int row = row1; row <= row2; ++row) {
            KG row_ = initRow(row);
            row_.growCells(col2);
            for(int col = col1; col <= col2; ++col) {
                setNumber(row, col, value[row - row1][col - col1]);
            }
        }
    }

    /**
     * The inverse of copyDataFromArray: the caller supplies the array, and each cell (row, col) is
     * written to value[row-row1][col-col1].
     */
    public void copyDataToArray(int row1, int col1, int row2, int col2, double[][] value) throws ResourceException {
        for(int row = row1; row <= row2; ++row) {
            for(int col = col1; col <= col2; ++col) {
                value[row - row1][col - col1] = getNumber(row, col, true);
            }
        }
    }

    /**
     * Fills the shared rectangles and calls the full overload with no extra target and mode 0. Any
     * RuntimeException is rewrapped so that callers see only ResourceException.
     */
    public void copyRange(int row1, int col1, int row2, int col2, DH targetSheet, int targetRow1, int targetCol1, int targetRow2, int targetCol2, short mergeMode) throws ResourceException {
        try {
            arrayCopyArea.set(targetRow1, targetCol1, targetRow2, targetCol2);
            appendArea.set(row1, col1, row2, col2);
            copyRange(appendArea, targetSheet, arrayCopyArea, null, (short)0, false, mergeMode, false);
        }
        catch(RuntimeException e) {
            throw new ResourceException(e);
        }
    }

    /**
     * Same rectangle setup, but uses mode 7 and passes the paste and recalculation options
     * through; runtime exceptions are not wrapped here.
     */
    public void copyRange(int row1, int col1, int row2, int col2, DH targetSheet, int targetRow1, int targetCol1, int targetRow2, int targetCol2, boolean evalAbs, short mergeMode, boolean recalcOnFormulaPaste, boolean pasteFormulas) throws ProtectionException, RangeException, ErrorTypes, ResourceException {
        arrayCopyArea.set(targetRow1, targetCol1, targetRow2, targetCol2);
        appendArea.set(row1, col1, row2, col2);
        copyRange(appendArea, targetSheet, arrayCopyArea, (DH)null, (short)7, evalAbs, mergeMode, recalcOnFormulaPaste, false, pasteFormulas);
    }

    public KG getActiveRange() {
        getActiveRange(m_tmpArea);
        return new KG(m_tmpArea, this);
    }

    /**
     * Returns null when the cell is missing, has no formula, or has a formula that is not an array
     * formula; otherwise returns the whole block the array formula spans.
     */
    public KG getArrayFormulaRange(int row, int col) {
        KG o = null;
        final DC pCell = getCell(row, col);
        if(pCell != null) {
            final Rect pFmla = pCell.getFormula();
            if(pFmla != null && pFmla.isArrayFormula()) {
                o = new KG(pFmla.getArrayRow1(), pFmla.getArrayCol1(), pFmla.getArrayRow2(), pFmla.getArrayCol2(), this);
            }
        }
        return o;
    }

    public Workbook getBook() {
        return m_book;
    }

    public int getColOutlineLevel(int col) {
        return m_colInfo.getOutlineLevel(col);
    }

    public short getColOutlineType(int col) {
        return m_colInfo.getOutlineType(col);
    }

    public String getColText(int col) {
        return colIndexCache.getText(col);
    }

    public int getColWidth(int col) {
        return m_colInfo.getSize(col);
    }

    public ConditionalFormat[] getConditionalFormats(int row, int col) {
        return getConditionalFormats(new EK[]{ new EK(row, col) });
    }

    /**
     * Combines the per-range lookups into one index. Each range's result replaces the running
     * value, except that -2 from any range, or two different non-negative indexes, forces -2 and
     * stops the loop. For example, results 3 and 3 give 3, while 3 and 5 give -2.
     */
    public ConditionalFormat[] getConditionalFormats(GK[] rangeList) {
        int nFormatIndex = -1;
        for(int c = 0; c < rangeList.length; ++c) {
            final GK pArea = rangeList[c];
            final int nResult = getConditionalFormat(pArea.getRow1(), pArea.getCol1(), pArea.getRow2(), pArea.getCol2());
            if(nResult == -2 || (nResult != -1 && nFormatIndex != -1 && nResult != nFormatIndex)) {
                nFormatIndex = -2;
                break;
            }
            nFormatIndex = nResult;
        }

        ConditionalFormat[] o;
        // An index of 0 or more yields that info's formats, -1 yields an empty array, and -2
        // yields a single placeholder format with type 0 and operator 0.
        if(nFormatIndex >= 0) {
            final XB pFormatInfo = getConditionalFormatInfo(nFormatIndex);
            o = pFormatInfo.getFormats(getBook().getNullCopyInfo());
        }
        else if(nFormatIndex == -1) {
            o = new ConditionalFormat[0];
        }
        else {
            final ConditionalFormat format = new ConditionalFormat(this);
            format.setType((short)0);
            format.setOperator((short)0);
            o = new ConditionalFormat[]{ format };
        }

        return o;
    }

    // Returns the index of the single format covering the whole range, -1 if none applies,
    // or -2 if the range is covered only partly or by more than one format.
    public int getConditionalFormat(int row1, int col1, int row2, int col2) {
        int nResult = -1;
        // Infos are scanned from last to first, and boundsIntersect is checked before the areas
        // are tested one by one.
        for(int c = getConditionalFormatInfoCount(); c-- > 0;) {
            final XB pFormatInfo = getConditionalFormatInfo(c);
            if(pFormatInfo.boundsIntersect(row1, col1, row2, col2)) {

                for(int f = pFormatInfo.getAreaCount(); f-- > 0;) {
                    final EK pArea = pFormatInfo.getArea(f);
                    if(pArea.intersects(row1, col1, row2, col2)) {

                        // The first area containing both corners records its info's index and
                        // moves on to the next info. An area that only partly overlaps, or a
                        // second info that overlaps at all, returns -2 at once. For example, if
                        // info 0 holds A1:B2, the query A1:A2 gives 0 and the query A1:C1 gives
                        // -2.
                        if(nResult == -1 && pArea.contains(row1, col1) && pArea.contains(row2, col2)) {
                            nResult = c;
                            break;
                        }
                        return -2;
                    }
                }

            }
        }
        return nResult;
    }

    public void setConditionalFormats(ConditionalFormat[] formats, GK[] rangeList) {
        // Existing formats in every listed range are removed first, so the new formats replace
        // them instead of being added alongside.
        removeConditionalFormats(rangeList);
        checkAnchors(formats, rangeList);
    }

    public void setConditionalFormats(ConditionalFormat[] formats, int row, int col) {
        setConditionalFormats(formats, new EK[]{ new EK(row, col) });
    }

    public void removeConditionalFormat(XB pFormatInfo) {
        m_conditionalFormatInfos.remove(pFormatInfo);
    }

    public void removeConditionalFormats(GK[] rangeList) {
        for(int c = 0; c < rangeList.length; ++c) {
            removeConditionalFormats(rangeList[c]);
        }
    }

    public void removeConditionalFormats(GK pArea) {
        removeConditionalFormats(pArea.getRow1(), pArea.getCol1(), pArea.getRow2(), pArea.getCol2());
    }

    public void removeConditionalFormats(int row1, int col1, int row2, int col2) {
        // Rows in the range are updated before any info is trimmed; infos are then processed from
        // the highest index down.
        updateRows(row1, row2, false, true);
        for(int c = getConditionalFormatInfoCount() - 1; c >= 0; --c) {
            final XB pFormatInfo = getConditionalFormatInfo(c);
            if(pFormatInfo.boundsIntersect(row1, col1, row2, col2)) {
                pFormatInfo.remove(row1, col1, row2, col2);
            }
        }
    }

    public void setColWidthAuto(int row1, int col1, int row2, int col2, boolean bOn) throws ResourceException {
        // Offers the request to each book listener in order and stops at the first one that
        // returns true; with no listeners, nothing changes.
        for(int nRes = m_book.getBookListenerCount(), res = 0; res < nRes; ++res) {
            if(m_book.getBookListener(res).setColumnWidthAuto(this, row1, col1, row2, col2, bOn)) {
                break;
            }
        }
    }

    public void setRowHeightAuto(int row1, int col1, int row2, int col2, boolean bOn) throws ResourceException {
        // Uses the same first-listener-wins dispatch as setColWidthAuto.
        for(int nRes = m_book.getBookListenerCount(), res = 0; res < nRes; ++res) {
            if(m_book.getBookListener(res).setRowHeightAuto(this, row1, col1, row2, col2, bOn)) {
                break;
            }
        }
    }

    public int getDefaultColWidth() {
        return m_colInfo.getDefaultSize();
    }

    public int getDefaultRowHeight() {
        return m_rowInfo.getDefaultSize();
    }

    public ShapeApiContract getDrawing() {
        return getDrawingImpl().getAPI();
    }

    public final FormShapeCollection getDrawingImpl() {
        // Casts whatever drawingHolder holds; hasDrawing tells whether anything is there.
        return (FormShapeCollection)drawingHolder.getObject();
    }

    public boolean hasDrawing() {
        return drawingHolder.hasObject();
    }

    public void setDrawing(FormShapeCollection drawing, SheetLockOptions options) {
        drawingHolder.setObject(drawing);
    }

    public final void deleteDrawing() {
        drawingHolder.deepClear();
    }

    public String getEntry(int row, int col) {
        getCellText(row, col, true, m_tmpBuffer);
        return m_tmpBuffer.toString();
    }

    /**
     * checkLocked runs first, the value is read from iterationSheet at the borrowed cell, and
     * checkMultiSheetCellEdit runs only after a successful read.
     */
    public String getEntry(String nameCheck) throws ResourceException {
        checkLocked(nameCheck);
        final String result = iterationSheet.getEntry(borrowedRow, borrowedCol);
        checkMultiSheetCellEdit();
        return result;
    }

    /**
     * Null and deleted slots are skipped, so the first live shape is returned, or null when there
     * is none.
     */
    public CellResult getFirstGRObject() {
        for(int c = 0; c < m_shapes.getSize(); ++c) {
            final ShapeImpl shapeImpl = getShape(c);
            if(shapeImpl != null && !shapeImpl.isDeleted()) {
                return shapeImpl.m_cd.getCellResult();
            }
        }
        return null;
    }

    /**
     * The index is pre-incremented, so the scan resumes after objectIndex; passing -1 behaves like
     * getFirstGRObject.
     */
    CellResult getNextGRObject(int objectIndex) {
        while(++objectIndex < m_shapes.getSize()) {
            final ShapeImpl shapeImpl = getShape(objectIndex);
            if(shapeImpl != null && !shapeImpl.isDeleted()) {
                return shapeImpl.m_cd.getCellResult();
            }
        }
        return null;
    }

    public String getFormattedText(int row, int col) throws ResourceException {
        getFormattedText(row, col, true, m_tmpBuffer);
        return m_tmpBuffer.toString();
    }

    public String getFormula(int row, int col) throws ResourceException {
        return getFormula(row, col, m_book.getGroup().getBasicLocaleInfo(1 << 29));
    }

    /**
     * Unlike the iteration methods, this returns the result for a deleted shape too; it returns
     * null only for a null slot or an index past the end.
     */
    public CellResult getGRObject(int objectIndex) {
        if(objectIndex < m_shapes.getSize()) {
            final ShapeImpl shapeImpl = getShape(objectIndex);
            if(shapeImpl != null) {
                return shapeImpl.m_cd.getCellResult();
            }
        }
        return null;
    }

    /**
     * Returns the first shape whose name matches exactly, with case counting; deleted shapes are
     * not skipped.
     */
    public CellResult getGRObject(final String nameCheck) {
        for(int c = 0; c < m_shapes.getSize(); ++c) {
            final ShapeImpl shapeImpl = getShape(c);
            if(shapeImpl != null && nameCheck.equals(shapeImpl.getName(null).toString())) {
                return shapeImpl.m_cd.getCellResult();
            }
        }
        return null;
    }

    public short getHiddenState() {
        return paperSize;
    }

    /**
     * Reports the active range; getLastDataCol and getLastDataRow use the data area instead.
     */
    public int getLastCol() {
        getActiveRange(m_tmpArea);
        return m_tmpArea.getCol2();
    }

    /**
     * Returns -1 when the row has no Row object.
     */
    public int getLastColForRow(int row) {
        final KG r = getRow(row);
        return (r != null) ? r.getCell2() : -1;
    }

    public int getLastRow() {
        getActiveRange(m_tmpArea);
        return m_tmpArea.getRow2();
    }

    public int getLastDataCol() {
        getDataArea(m_tmpArea, true);
        return m_tmpArea.getCol2();
    }

    public int getLastDataColForRow(int row) {
        final KG r = getRow(row);
        return (r != null) ? r.getLastDataCell() : -1;
    }

    public int getLastDataRow() {
        getDataArea(m_tmpArea, true);
        return m_tmpArea.getRow2();
    }

    public boolean getLogical(int row, int col) throws ResourceException {
        return getLogical(row, col, true);
    }

    public String getName() {
        return headerText;
    }

    public String getCodeName() {
        return sheetName;
    }

    /**
     * Numbering starts at 1 when sheetCount is true, otherwise at sheetIndex+1. Each candidate
     * formats the "Sheet%1" template with the number and is checked against code names when b is
     * true, or against display names otherwise. After 32768 the number wraps back to 1.
     */
    public String getNextAvailableSheetName(boolean sheetCount, boolean b) {
        int sheetNumber;
        if(sheetCount) {
            sheetNumber = 1;
        }
        else {
            sheetNumber = 1 + sheetIndex;
        }
        final String text = "Sheet%1";
        while(true) {
            final String name = LocalizedResources.formatString(text, Integer.toString(sheetNumber));
            if(b) {
                if(m_book.findSheetByCodeName(name) == null) {
                    return name;
                }
            }
            else if(m_book.findSheet(name) == null) {
                return name;
            }
            if(++sheetNumber > 32768) {
                sheetNumber = 1;
            }
        }
    }

    public double getNumber(int row, int col) {
        return getNumber(row, col, true);
    }

    public int getProtectionFlags() {
        return printFlags;
    }

    public int getRowHeight(int row) {
        return m_rowInfo.getSize(row);
    }

    public int getRowOutlineLevel(int row) {
        return m_rowInfo.getOutlineLevel(row);
    }

    public short getRowOutlineType(int row) {
        return m_rowInfo.getOutlineType(row);
    }

    public String getRowText(int row) {
        return rangeCacheA.getText(row);
    }

    public int getSheetNumber() {
        return sheetIndex;
    }

    public short getSheetType() {
        return m_eSheetType;
    }

    /**
     * Fails when the book is protected and does nothing when the state is unchanged. Hiding
     * requires state 1 or 2 (any other non-zero value gives error 2) and another sheet still in
     * state 0. The loop walks the sheets from last to first to find one, throwing error 56 when
     * the count runs out. For example, with two sheets and the other already hidden, hiding this
     * one throws 56.
     */
    public void setHiddenState(short state) throws ResourceException {
        if(m_book.isProtected()) {
            throw new ProtectionException(ProtectionException.eBookIsProtected);
        }
        if(paperSize != state) {
            if(state != 0) {
                if(state != 1 && state != 2) {
                    throw new ResourceException((short)2);
                }
                // at least one other sheet has to stay visible
                int sheetCount = m_book.getSheetCount();
                Worksheet other;
                do {
                    if(sheetCount-- == 0) {
                        throw new ResourceException((short)56);
                    }
                    other = m_book.getSheetImpl(sheetCount);
                } while(other == this || other.getHiddenState() != 0);
            }
            paperSize = state;
            m_book.sheetVisibilityChanged();
            invalidateAll(false, false);
        }
    }

    public String getText(int row, int col) {
        getText(row, col, true, m_tmpBuffer);
        return m_tmpBuffer.toString();
    }

    public String getTopLeftText() {
        return topLeftText;
    }

    /**
     * Codes are 0 for no cell or an unrecognised kind, 1 for number, 2 for text, 3 for logical and
     * 4 for error; a formula cell first triggers the book's recalculation check so its current
     * result is classified. An extended cell negates the code, so extended text gives -2.
     */
    public short getType(int row, int col) {
        final DC pCell = getCell(row, col);
        short s = 0;
        if(pCell != null) {
            if(pCell.isFormula()) {
                m_book.checkRecalc(true);
            }
            if(pCell.isNumber()) {
                s = 1;
            }
            else if(pCell.isText()) {
                s = 2;
            }
            else if(pCell.isLogical()) {
                s = 3;
            }
            else if(pCell.isError()) {
                s = 4;
            }
            if(pCell.isExtendedCell()) {
                s = (short)-s;
            }
        }
        return s;
    }

    /**
     * Without protection every requested bit passes. With protection the request is masked by
     * printFlags plus three bits that are always allowed, and the call is true only if no bit of n
     * was dropped. For example, 0x8000000 is always allowed.
     */
    public boolean isAllowed(final int n) {
        int n2 = n;
        if(formatsMoving) {
            n2 &= (0x20000000 | getProtectionFlags() | 0x8000000 | 0x4000000);
        }
        return n2 == n;
    }

    public boolean isArrayFormula(int row, int col) {
        final DC pCell = getCell(row, col);
        return pCell != null && pCell.isArrayFormula();
    }

    private boolean hasArrayFormulaIn(int row1, int col1, int row2, int col2) {
        for(int row = row1; row <= row2; ++row) {
            for(int col = col1; col <= col2; ++col) {
                final DC pCell = getCell(row, col);
                if(pCell != null && pCell.isArrayFormula()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isChartSheet() {
        return m_eSheetType == 1;
    }

    public boolean isEnableProtection() {
        return isProtected();
    }

    public boolean isProtected() {
        return formatsMoving;
    }

    public boolean isPasswordProtected() {
        return formatsMoving && orientation != 0;
    }

    public boolean isLotusEvaluation() {
        return m_bLotusEvaluation;
    }

    public void removeGRObject(final CellResult cellResult) throws ResourceException {
        // On a chart sheet, objects of type 4 cannot be removed.
        if(isChartSheet() && cellResult.getType() == 4) {
            throwGeneralException();
        }
        getDrawingImpl().deleteShape(cellResult.getShapeImpl());
    }

    /**
     * RuntimeExceptions from parsing or setting are rewrapped as ResourceException.
     */
    public void setArrayFormula(int row1, int col1, int row2, int col2, String value) throws ResourceException {
        try {
            m_tmpStringParser.init(value);
            setArrayFormula(row1, col1, row2, col2, m_tmpStringParser, m_book.getGroup().getBasicLocaleInfo(1 << 29));
        }
        catch(RuntimeException e) {
            throw new ResourceException(e);
        }
    }

    public void setColSummaryBeforeDetail(final boolean summaryOnLeft) {
        m_colInfo.setSummaryBeforeDetail(summaryOnLeft);
        invalidateAll(false, true);
    }

    public void setColOutlineLevel(int col1, int col2, int outlineLevel, boolean collapsed) throws ResourceException {
        // beginFixup and endFixup bracket both the level change and the redraw.
        beginFixup(false, true, 0, col1);
        m_colInfo.setOutlineLevel(col1, col2, outlineLevel, collapsed);
        invalidateAll(false, true);
        endFixup(false, true, 0, col1);
    }

    public void setColOutlineCollapsed(int col, boolean isCollapsed) throws ResourceException {
        // Only calls setCollapsed when the state actually changes; unlike setColOutlineLevel, it
        // does not invalidate the display.
        if(getColInfo(col).isCollapsed() != isCollapsed) {
            m_colInfo.setCollapsed(col, isCollapsed);
        }
    }

    public void setColText(int col, String text) throws ResourceException {
        colIndexCache.setText(col, text);
        // A null text clears the column's header text, and the cache is shrunk after the removal.
        if(text == null) {
            colIndexCache.shrink();
        }
        invalidateAll(false, false);
    }

    public void setEnableProtection(boolean flag) {
        // A password-protected sheet cannot be toggled here. The ProtectionException is wrapped in
        // UndeclaredThrowableException because this method declares no checked exceptions.
        if(formatsMoving && orientation != 0) {
            throw new UndeclaredThrowableException(new ProtectionException(EncryptionException.eInvalidPassword));
        }
        // The assignment stores flag; turning protection on also resets printFlags to 17408 and
        // sets gridVisible.
        if(formatsMoving = flag) {
            printFlags = 17408;
            gridVisible = true;
        }
        // The stored hash is always cleared, so protection set here never has a password.
        orientation = 0;
        m_book.modified(true);
        m_book.invalidate(131072);
    }

    public void setEnableProtection(boolean flag, String password) throws ResourceException {
        try {
            setProtection(flag, password, 17408);
        }
        catch(RuntimeException e) {
            throw new ResourceException(e);
        }
    }

    public void setProtection(boolean flag, String password, int printFlags) throws ProtectionException, ErrorTypes {
        short s = 0;
        // The password is converted with the book's text converter into a buffer of two bytes per
        // character before hashing. A null or empty password leaves the hash at 0.
        if(password != null && password.length() > 0) {
            final IS maker = CB.getTextConverter(m_book.getGroup());
            final R_2 seg = new R_2(password);
            final byte[] buffer = new byte[password.length() * 2];
            final int length = maker.fromUnicode(buffer, seg, 0, seg.m_nLength);
            s = PasswordEncryptor.encryptPassword(buffer, length, false);
        }
        // When a password is already set, the new hash must match it, and the mismatch is thrown
        // before any state changes.
        if(formatsMoving && orientation != 0) {
            if(!(orientation == s)) {
                throw new ProtectionException(EncryptionException.eInvalidPassword);
            }
        }
        // printFlags is replaced only when protection is being enabled; the hash is kept only
        // while protection stays on.
        if(formatsMoving = flag) {
            this.printFlags = printFlags;
            gridVisible = true;
        }
        orientation = (formatsMoving ? s : 0);
        m_book.modified(true);
        m_book.invalidate(131072);
    }

    public void setEntry(int row, int col, String value) throws ResourceException {
        // The text is routed through enter with the book's basic locale info, so it is interpreted
        // as user entry instead of being stored literally.
        enter(null, getBook().getGroup().getBasicLocaleInfo(), row, col, m_tmpBuffer.init(value));
    }

    public void setEntry(String nameCheck, String entry) throws ResourceException {
        checkLocked(nameCheck);
        iterationSheet.setEntry(borrowedRow, borrowedCol, entry);
        checkMultiSheetCellEdit();
    }

    public void setFormula(int row, int col, String fmla) throws ResourceException {
        // Parsed with the same locale info as getFormula and setArrayFormula, so formula text can
        // round-trip between them.
        m_tmpStringParser.init(fmla);

        setFormula(row, col,
                false,
                m_tmpStringParser,
                false,
                m_book.getGroup().getBasicLocaleInfo(1 << 29)
        );

    }

    public void setLogical(int row, int col, boolean value) throws ResourceException {
        // The lock check uses flag 8 and runs before any change to the cell.
        checkLocked(row, col, row, col, (short)8);
        // When borrowing is possible, the value goes into the shared borrowed entry and add tries
        // to store it. When add returns false, or borrowing is not possible, a new cell is created
        // and receives the value.
        if(canBorrowCell()) {
            final ZJ entry = borrowed();
            entry.m_value.setValue(value);
            if(add(row, col, entry, true)) {
                return;
            }
        }
        newCell(row, col, false, true, true).setValue(value);
    }
}
