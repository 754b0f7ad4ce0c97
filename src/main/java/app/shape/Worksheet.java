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

import T.YE;
import T.ID;
import T.AG;
import T.CG;
import T.AS;
import T.DC;
import T.DH;
import T.DJ;
import T.DK;
import T.ED;
import T.EK;
import CI.IF;
import T.GK;
import T.HK;
import T.IZ;
import T.J_2;
import T.KC;
import T.KS;
import T.N_2;
import T.OD;
import T.QB;
import T.QZ;
import T.EG;
import T.Q_2;
import T.RZ;
import T.RangeException;
import T.SL;
import T.SheetException;
import T.UC;
import T.UI;
import T.VI;
import T.WS;
import T.XB;
import T.XD;
import T.XS;
import CI.CB;
import CI.E_2;
import CI.GS;
import CI.IS;
import CI.JD;
import CI.KB;
import CI.NZ;
import CI.R_2;
import CI.SI;
import CI.S_2;
import CI.UF;
import CI.XI;
import CI.XJ;
import CI.X_2;
import app.core.CellGrid;
import app.core.CopyableObject;
import app.core.DateTimeHelper;
import app.core.EncryptionException;
import app.core.ErrorCode;
import app.core.InstanceFactory;
import app.core.InternalException;
import app.core.LocalizedResources;
import app.core.LockableGroup;
import app.core.MessageCodes;
import CI.NF;
import app.core.ObjectHolder;
import app.core.LoadContext;
import CI.FJ;
import app.core.ResourceException;
import app.graphics.ShapeException;
import app.core.SheetBase;
import app.core.WrappedException;
import U.AutoFilterData;
import U.I_2;
import W.XF;
import S.DB;
import P.SZ;
import app.graphics.AutoShapeImpl;
import app.graphics.ClientAnchor;
import app.graphics.ClientAnchorSpecRef;
import app.graphics.ClientSheet;
import app.graphics.DrawingGroup;
import app.graphics.ShapeApiContract;
import app.graphics.ShapeContainer;
import app.graphics.ShapeFormatImpl;
import app.graphics.ShapeUtils;
import app.hyperlink.Hyperlink;
import app.hyperlink.HyperlinkCollection;
import io.ByteOutput;
import app.paint.PaintRectLong;
import app.paint.PaintSizeLong;
import app.pivot.PivotResources;
import app.protection.SheetLockOptions;
import app.text.TextSource;
import app.util.CharScanner;
import app.util.IteratorUtil;
import app.util.RichText;
import P.KI;
import P.PI;
import P.RTree;
import P.T_2;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;

/**
 * Row and column layout, rows, conditional formats, anchors and validations are all held in the
 * public m_ fields, which the inner classes read and write directly.
 */
public class Worksheet extends SheetBase implements DH, Fragmentable, WorkbookComponent {
    /**
     * Scratch range filled by getActiveRange or getDataArea, then read by getActiveRange,
     * getLastCol, getLastRow, getLastDataCol and getLastDataRow; it holds only the most recent
     * call's result.
     *
     * Shared scratch range that editPaste and createRange overwrite. A caller that keeps a
     * reference to it will see its value change on the next such call.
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
    /**
     * Scratch rectangle shared by the size getters and setters of DrawingClientImpl; each call
     * overwrites it, so its contents mean something only within the call that filled it.
     */
    public PaintRectLong m_tmpLRect = new PaintRectLong();
    public KI m_tmpLPoint = new KI();
    /**
     * Per-slot scratch formats returned by getTmpFormat; each slot holds the merge of the column
     * format cached in tmpColFormats and the row format cached in beginClear at the same index.
     */
    AS[] tmpFormats;
    AS[] tmpRowFormats;
    AS[] tmpColFormats;
    /**
     * Origin for sort-key offsets in compare: a key of 1 means bounds' first column (horizontal) or
     * first row.
     */
    EK sortArea;
    /**
     * When true, compare treats its two indexes as rows and the sort keys as columns; when false,
     * the roles are swapped.
     */
    boolean sortByColumns;
    /**
     * Sort keys used by compare: the magnitude is a 1-based offset from the bounds origin, and a
     * negative sign reverses that key's order.
     *
     * Key positions for the running sort, 1-based within the sort area; the sign is ignored when
     * range-checking and when matching formula positions.
     */
    int[] sortKeys;
    /**
     * Row or column indices in their sorted order, filled by sortIndices and read when cells are
     * moved; null outside sort.
     */
    int[] sortOrder;
    /**
     * Number of valid entries in sortKeys; a count of 0 or 1 makes compare run a single pass
     * instead of three.
     */
    int sortKeyCount;
    /**
     * Passed to parseEntry as the target by enter, so repeated entries clear and refill one
     * CellEntry instead of allocating a new one.
     */
    ZJ lastEntry;
    // cell that was replaced by the last newCell call, restored when validation rejects an entry
    private DC previousCell;
    /**
     * One-element out-parameter that the calc engine's parse fills with a value format index;
     * setFormula resets it to -1 before each parse.
     */
    short[] parsedFormatIndex = new short[1];
    /**
     * Source rectangle reused by both int-based copyRange overloads; arrayCopyArea below is the
     * matching target rectangle.
     *
     * Each copyCells run overwrites this with the final, possibly expanded, target area, and
     * lastCopySource with the source area.
     *
     * Bounds of the copy in progress; getFormulaForCopy uses them to cut array formulas down to
     * what is actually copied.
     */
    private EK copyDestRange = new EK();
    private EK copySrcRange = new EK();
    /**
     * Sheet and cell that the name-checked getEntry and setEntry forward to after checkLocked.
     */
    int linkedRow;
    int linkedCol;
    Worksheet linkedSheet;
    boolean suppressInvalidate;
    private int recalcCount;
    /**
     * Not assigned anywhere in this class.
     */
    int selRow;
    int selCol;
    /**
     * Book that receives endUpdate, the move record and the change notice after every move this
     * sheet performs.
     */
    public final UI m_book;
    /**
     * Lower end of the dirty row range; lowered by clearCells and reset high by clearDirtyRows.
     */
    int dirtyRowMin;
    /**
     * Upper end of the dirty row range; raised by clearCells and reset to 0 by clearDirtyRows.
     */
    int dirtyRowMax;
    /**
     * Single reused entry handed out by borrowed(), which creates it on first use.
     */
    ZJ borrowedEntry;
    /**
     * defaultStyle and dpi are the two factors in convertColWidth, and setSizingInfo sets all
     * three sizing fields together.
     *
     * Starts at 7, so the lowest three bits are set.
     */
    int           colUnit = 7;
    int           dpi = 96;
    int           dpiScale = 96;
    private final DrawingClientImpl drawingClient = new DrawingClientImpl();
    /**
     * Passed as both the source and the destination sheet when a move is recorded, because a move
     * never leaves this sheet.
     */
    int sheetIndex;
    /**
     * Cleared by getCellText for the length of the call and restored at its end.
     */
    public boolean m_bLotusEvaluation;
    /**
     * Protection switch: isProtected returns it, and isAllowed masks requested actions only while
     * it is true.
     *
     * When true, and the copy was built with targetNow, each copied format is passed to adoptFormat
     * on this book's format table.
     *
     * Read by applyMove, together with checkPartialChange, to decide whether the vacated part of
     * the source is cleared after a non-appending move.
     */
    boolean sheetLocked;
    /**
     * Mask of actions permitted under protection, returned by getProtectionFlags;
     * setEnableProtection resets it to 17408.
     */
    // Protection bits: a set bit allows the action on a protected sheet.
    int protectionFlags;
    boolean gridVisible;
    /**
     * Password hash stored while protection is on, or 0; isPasswordProtected tests it for
     * non-zero.
     */
    short protectionPassword;
    /**
     * Starts at 255 in the instance initializer and is only ever raised, by setCheckAnchorsMin.
     */
    private int checkAnchorsMin;
    /**
     * Visibility state returned by getHiddenState and changed by setHiddenState; 0 counts as
     * visible, and only 1 or 2 are accepted otherwise.
     */
    short hiddenState;
    public short m_eSheetType;
    String topLeftText;
    /**
     * Row header texts read by getRowText; colIndexCache below holds the column header texts read
     * by getColText and written by setColText.
     *
     * Per-row text set by setRowText; null entries are removed by shrink.
     *
     * Both caches are trimmed along with the rows in shrink.
     *
     * Row-indexed cache that is copied from the source sheet's cache only when whole rows are copied
     * with values.
     *
     * Row-keyed entries in this cache shift with the block only when whole rows move.
     */
    RowColMerges rowTexts;
    /**
     * Column-indexed counterpart of rangeCacheA; it is copied only when whole columns are copied
     * with values.
     *
     * Column-keyed counterpart of rangeCacheA, shifted only when whole columns move.
     */
    RowColMerges colTexts;
    /**
     * Compared and updated through isPrevSheetName and setPrevSheetName.
     */
    String name;
    String codeName;
    /**
     * Per-row and per-column sizes, outline levels and outline types; the getters and setters for
     * heights, widths and outlines delegate here.
     *
     * Row info in runs; getLastRC gives the last row sharing an entry, which checkLocked uses to
     * step a run at a time.
     *
     * After each calcRCFromLPos call, m_rowInfo and m_colInfo hold the result in their index and
     * offset fields. These must be read before the next call on the same object replaces them.
     *
     * Row header entries, moved through moveEntries with the destination first and the source
     * second.
     */
    public HeaderInfo m_rowInfo;
    public HeaderInfo m_colInfo;
    /**
     * Rows indexed by row number; an entry is null when the row has no cells.
     *
     * Rows indexed by row number; a slot may be null, so getCell checks both the row and the
     * column bounds before indexing.
     *
     * Rows are fetched by index with get, which returns null for a row that holds nothing, so
     * callers must check before use.
     *
     * Row storage; after a partial-row move both the source row and the target row are shrunk
     * here.
     */
    public KG.Array m_rows;
    private final DC.Factory cellFactory;
    int maxShapeId;		// the maximum ever shape id on this sheet
    public final XB.Array m_conditionalFormatInfos = new XB.Array();
    /**
     * Its current object is the drawing group that the shape callbacks compare against db.m_dg, so
     * events from any other drawing are ignored.
     *
     * Pool whose objects are new DrawingImpl instances registered with the book's drawing group.
     */
    private ObjectHolder drawingHolder;
    private S_2 hyperlinks;
    /**
     * Returned by getPrintInfo as this sheet's page setup.
     */
    PageSetup pageSetup;
    /**
     * Pool whose objects are DataFilter instances bound to this sheet.
     */
    private ObjectHolder dataFilterHolder;
    private boolean matrixScriptInstance;
    /**
     * Sheet views that copyInto replays into a target drawing.
     */
    private final SheetViewInfoCollection sheetViewInfos;
    /**
     * Together with colFormat and rowFormat, set to one shared format by initDefaultFormats and
     * nulled by invalidateRowInfo.
     */
    public AS topLeftHeaderFormat;
    public AS rowHeaderFormat;
    public AS colHeaderFormat;
    KC underlineFormat;
    /**
     * Shape slots indexed by getGRObject and getNextGRObject; a slot may be null or hold a deleted
     * shape.
     *
     * Indexed by shape id: onAddShape stores each shape at its id and onDeleteShape clears that
     * slot, leaving gaps rather than compacting.
     */
    public final S_2 m_shapes;
    /**
     * Anchors checked for partial coverage by checkLocked bit 0x4.
     *
     * Scanned by computeUsedRange; only anchors whose type reports isCellOccupant widen the used
     * range.
     *
     * m_anchors holds the sheet's Anchor objects by cell area. Paste code casts the items in
     * m_anchorsEx to AxisLabel.
     *
     * Holds anchors of top-level shapes only, added by onAddShape and onPlacedShape; _Move scans
     * it to find anchors affected by a cell shift.
     */
    public final Q_2 m_anchors;
    /**
     * Anchors walked as AxisLabel by checkLocked for bits 0x8, 0x10 and 0x20.
     *
     * Offered each typed entry through dispatchEntry before any cell is written; hasAnchorsEx
     * reports whether any exist.
     */
    public final Q_2 m_anchorsEx;
    boolean rowsAndColsChanged;
    static Class cachedClass;
    public final OD.Array m_datavValidations = new OD.Array();

    {
        // Runs before either constructor body, so both the new and the copied sheet start with
        // these caches, an empty row array and the default cell factory.
        checkAnchorsMin = 255;
        rowTexts = new RowColMerges();
        colTexts = new RowColMerges();
        m_rows = new KG.Array();
        cellFactory = new DC.Factory();
    }

    /**
     * Both pools are anonymous subclasses that build their objects on demand. Row and column info
     * must exist before append(), which sets their defaults.
     */
    public Worksheet(UI book, int index, boolean checkRowsAndCols) {
        drawingHolder = new ObjectHolder() {

            @Override
            protected FJ createObject() {
                DrawingGroup drawingGroup = m_book.getDrawingGroupImpl();
                FormShapeCollection drawing = new FormShapeCollection(getDrawingClient(), drawingGroup);
                // Drawings made for a chart sheet are marked transient before they join the
                // drawing group.
                if (isChartSheet()) {
                    drawing.setTransient(true);
                }
                drawingGroup.addDrawing(drawing);
                return drawing;
            }

            @Override
            protected UF getProvider() {
                return getDrawingClient();
            }
        };
        hyperlinks = new Hyperlink.Array();
        pivotRanges = new S_2(XF.class);
        dataFilterHolder = new ObjectHolder() {

            @Override
            protected FJ createObject() {
                return new AutoFilterData(Worksheet.this);
            }
        };
        m_shapes = new S_2(DB.class);
        m_anchors = new Q_2();
        m_anchorsEx = new Q_2();
        this.m_book = book;
        sheetViewInfos = new SheetViewInfoCollection();
        initScratch();
        this.rowsAndColsChanged = checkRowsAndCols;
        sheetIndex = index;
        codeName = "";
        name = "";
        m_rowInfo = new HeaderInfo(this, false);
        m_colInfo = new HeaderInfo(this, true);
        setDefaultRowColInfo();
        pageSetup = new PageSetup(this);
        checkForInterrupt();
        invalidateCalc();
    }

    /**
     * Copies a sheet by first letting the base copy run, then mapping the book to its destination
     * copy through params. Names and the recalc flag are taken only when the copy is not an undo
     * copy.
     */
    protected Worksheet(Worksheet source, SI params) {
        super(source, params);
        drawingHolder = new ObjectHolder() {

            @Override
            protected FJ createObject() {
                DrawingGroup drawingGroup = m_book.getDrawingGroupImpl();
                FormShapeCollection drawing = new FormShapeCollection(getDrawingClient(), drawingGroup);
                if (isChartSheet()) {
                    drawing.setTransient(true);
                }
                drawingGroup.addDrawing(drawing);
                return drawing;
            }

            @Override
            protected UF getProvider() {
                return getDrawingClient();
            }
        };
        hyperlinks = new Hyperlink.Array();
        pivotRanges = new S_2(XF.class);
        dataFilterHolder = new ObjectHolder() {

            @Override
            protected FJ createObject() {
                return new AutoFilterData(Worksheet.this);
            }
        };
        m_shapes = new S_2(DB.class);
        m_anchors = new Q_2();
        m_anchorsEx = new Q_2();
        m_book = (UI)source.m_book.getDstCopy(params);
        sheetViewInfos = new SheetViewInfoCollection();
        initScratch();
        if (!params.isUndo()) {
            // The flag comes from the destination book, not from the source sheet.
            rowsAndColsChanged = m_book.m_bNeverRecalc;
            name = source.name;
            codeName = source.codeName;
        }
    }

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
    public KS addGRObject(final short origin, final double x1, final double y1, final double x2, final double y2) throws ResourceException {
        if(!KS.isValidObjectType(origin)) {
            throw new ResourceException((short)37);
        }

        final UC anchor = new UC();
        anchor.setPosition(x1, y1, x2, y2);

        DB pObjInfo;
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
                throw new NF();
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

    public void clearRange(int row1, int col1, int row2, int col2, short flags) throws J_2, RangeException, ResourceException {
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
            copySrcRange.set(targetRow1, targetCol1, targetRow2, targetCol2);
            copyDestRange.set(row1, col1, row2, col2);
            copyRange(copyDestRange, targetSheet, copySrcRange, null, (short)0, false, mergeMode, false);
        }
        catch(RuntimeException e) {
            throw new ResourceException(e);
        }
    }

    /**
     * Same rectangle setup, but uses mode 7 and passes the paste and recalculation options
     * through; runtime exceptions are not wrapped here.
     */
    public void copyRange(int row1, int col1, int row2, int col2, DH targetSheet, int targetRow1, int targetCol1, int targetRow2, int targetCol2, boolean evalAbs, short mergeMode, boolean recalcOnFormulaPaste, boolean pasteFormulas) throws J_2, RangeException, ErrorTypes, ResourceException {
        copySrcRange.set(targetRow1, targetCol1, targetRow2, targetCol2);
        copyDestRange.set(row1, col1, row2, col2);
        copyRange(copyDestRange, targetSheet, copySrcRange, (DH)null, (short)7, evalAbs, mergeMode, recalcOnFormulaPaste, false, pasteFormulas);
    }

    public CG getActiveRange() {
        getActiveRange(m_tmpArea);
        return new CG(m_tmpArea, this);
    }

    /**
     * Returns null when the cell is missing, has no formula, or has a formula that is not an array
     * formula; otherwise returns the whole block the array formula spans.
     */
    public CG getArrayFormulaRange(int row, int col) {
        CG o = null;
        final DC pCell = getCell(row, col);
        if(pCell != null) {
            final RZ pFmla = pCell.getFormula();
            if(pFmla != null && pFmla.isArrayFormula()) {
                o = new CG(pFmla.getArrayRow1(), pFmla.getArrayCol1(), pFmla.getArrayRow2(), pFmla.getArrayCol2(), this);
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
        return colTexts.getText(col);
    }

    public int getColWidth(int col) {
        return m_colInfo.getSize(col);
    }

    public QB[] getConditionalFormats(int row, int col) {
        return getConditionalFormats(new EK[]{ new EK(row, col) });
    }

    /**
     * Combines the per-range lookups into one index. Each range's result replaces the running
     * value, except that -2 from any range, or two different non-negative indexes, forces -2 and
     * stops the loop. For example, results 3 and 3 give 3, while 3 and 5 give -2.
     */
    public QB[] getConditionalFormats(GK[] rangeList) {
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

        QB[] o;
        // An index of 0 or more yields that info's formats, -1 yields an empty array, and -2
        // yields a single placeholder format with type 0 and operator 0.
        if(nFormatIndex >= 0) {
            final XB pFormatInfo = getConditionalFormatInfo(nFormatIndex);
            o = pFormatInfo.copyFormats(getBook().getNullCopyInfo());
        }
        else if(nFormatIndex == -1) {
            o = new QB[0];
        }
        else {
            final QB format = new QB(this);
            format.setType((short)0);
            format.setOperator((short)0);
            o = new QB[]{ format };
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
            if(pFormatInfo.intersects(row1, col1, row2, col2)) {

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

    public void setConditionalFormats(QB[] formats, GK[] rangeList) {
        // Existing formats in every listed range are removed first, so the new formats replace
        // them instead of being added alongside.
        removeConditionalFormats(rangeList);
        addConditionalFormat(formats, rangeList);
    }

    public void setConditionalFormats(QB[] formats, int row, int col) {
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
            if(pFormatInfo.intersects(row1, col1, row2, col2)) {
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
        setLinkedCell(nameCheck);
        final String result = linkedSheet.getEntry(linkedRow, linkedCol);
        clearLinkedCell();
        return result;
    }

    /**
     * Null and deleted slots are skipped, so the first live shape is returned, or null when there
     * is none.
     */
    public KS getFirstGRObject() {
        for(int c = 0; c < m_shapes.getSize(); ++c) {
            final DB shapeImpl = getShape(c);
            if(shapeImpl != null && !shapeImpl.deleted) {
                return shapeImpl.m_cd.getCellResult();
            }
        }
        return null;
    }

    /**
     * The index is pre-incremented, so the scan resumes after objectIndex; passing -1 behaves like
     * getFirstGRObject.
     */
    KS getNextGRObject(int objectIndex) {
        while(++objectIndex < m_shapes.getSize()) {
            final DB shapeImpl = getShape(objectIndex);
            if(shapeImpl != null && !shapeImpl.deleted) {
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
    public KS getGRObject(int objectIndex) {
        if(objectIndex < m_shapes.getSize()) {
            final DB shapeImpl = getShape(objectIndex);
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
    public KS getGRObject(final String nameCheck) {
        for(int c = 0; c < m_shapes.getSize(); ++c) {
            final DB shapeImpl = getShape(c);
            if(shapeImpl != null && nameCheck.equals(shapeImpl.getName(null).toString())) {
                return shapeImpl.m_cd.getCellResult();
            }
        }
        return null;
    }

    public short getHiddenState() {
        return hiddenState;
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
        computeUsedRange(m_tmpArea, true);
        return m_tmpArea.getCol2();
    }

    public int getLastDataColForRow(int row) {
        final KG r = getRow(row);
        return (r != null) ? r.findLastValue() : -1;
    }

    public int getLastDataRow() {
        computeUsedRange(m_tmpArea, true);
        return m_tmpArea.getRow2();
    }

    public boolean getLogical(int row, int col) throws ResourceException {
        return getLogical(row, col, true);
    }

    public String getName() {
        return name;
    }

    public String getCodeName() {
        return codeName;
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
        return protectionFlags;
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
        return rowTexts.getText(row);
    }

    public int getSheetNumber() {
        return sheetIndex;
    }

    // The book renumbers its sheets after it inserts, deletes or moves some.
    public void setSheetNumber(int index) {
        sheetIndex = index;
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
            throw new J_2(J_2.eBookIsProtected);
        }
        if(hiddenState != state) {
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
            hiddenState = state;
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
        if(sheetLocked) {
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
        return sheetLocked;
    }

    public boolean isPasswordProtected() {
        return sheetLocked && protectionPassword != 0;
    }

    public boolean isLotusEvaluation() {
        return m_bLotusEvaluation;
    }

    public void removeGRObject(final KS cellResult) throws ResourceException {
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
        colTexts.setText(col, text);
        // A null text clears the column's header text, and the cache is shrunk after the removal.
        if(text == null) {
            colTexts.shrink();
        }
        invalidateAll(false, false);
    }

    public void setEnableProtection(boolean flag) {
        // A password-protected sheet cannot be toggled here. The ProtectionException is wrapped in
        // UndeclaredThrowableException because this method declares no checked exceptions.
        if(sheetLocked && protectionPassword != 0) {
            throw new UndeclaredThrowableException(new J_2(EncryptionException.eInvalidPassword));
        }
        // The assignment stores flag; turning protection on also resets printFlags to 17408 and
        // sets gridVisible.
        if(sheetLocked = flag) {
            protectionFlags = 17408;
            gridVisible = true;
        }
        // The stored hash is always cleared, so protection set here never has a password.
        protectionPassword = 0;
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

    public void setProtection(boolean flag, String password, int printFlags) throws J_2, ErrorTypes {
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
        if(sheetLocked && protectionPassword != 0) {
            if(!(protectionPassword == s)) {
                throw new J_2(EncryptionException.eInvalidPassword);
            }
        }
        // printFlags is replaced only when protection is being enabled; the hash is kept only
        // while protection stays on.
        if(sheetLocked = flag) {
            this.protectionFlags = printFlags;
            gridVisible = true;
        }
        protectionPassword = (sheetLocked ? s : 0);
        m_book.modified(true);
        m_book.invalidate(131072);
    }

    public void setEntry(int row, int col, String value) throws ResourceException {
        // The text is routed through enter with the book's basic locale info, so it is interpreted
        // as user entry instead of being stored literally.
        enter(null, getBook().getGroup().getBasicLocaleInfo(), row, col, m_tmpBuffer.init(value));
    }

    public void setEntry(String nameCheck, String entry) throws ResourceException {
        setLinkedCell(nameCheck);
        linkedSheet.setEntry(linkedRow, linkedCol, entry);
        clearLinkedCell();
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
        if(isCollectingEdits()) {
            final ZJ entry = borrowed();
            entry.m_value.setValue(value);
            if(add(row, col, entry, true)) {
                return;
            }
        }
        newCell(row, col, false, true, true).setValue(value);
    }

    /*
     * Worksheet holds one sheet's cells and rows, its row and column info, conditional formats, data
     * validations, anchors and drawing state, and offers the edits made on them. The value setters
     * first call checkLocked with a bit mask of checks. They then either record the value in a
     * borrowed entry while edits are being collected, or write the cell directly. Clear and copy-range
     * run in two phases: a prepare/begin call stores a pending operation in a field, and the finish
     * call applies it and then cleans up. compare orders row or column indexes by the configured sort
     * keys, and copyFrom copies state from another Worksheet under the Options policies, limited by
     * the context's subset and undo flags.
     */

   /**
    * Acts only on a real change, so repeated calls with the same value leave the book's modified
    * flag alone.
    */
   public void setLotusEvaluation(boolean isLotus) {
      if (m_bLotusEvaluation != isLotus) {
         m_bLotusEvaluation = isLotus;
         m_book.modified(true);
         checkEditCut();
      }
   }

   /**
    * Skips the lock check and edit collection; newCell returns the cell that receives the value.
    */
   public void setNumberDirect(int row, int col, double value)
   {
      DC newC = newCell(row, col, false, true, true);
      newC.setValue(value);
      // With precision-as-displayed on, the cell's value format is asked to apply displayed
      // precision to the value just stored.
      if (m_book.isPrecisionAsDisplayed()) {
         newC.m_format.m_valueFormat.setPrecisionAsDisplayed(getGroup(), newC);
      }
   }

   public void setNumber(int row, int col, double value) throws EncryptionException, RangeException, ResourceException {
      // Mask 8 sets only the conditional-format bit (0x8), so only the m_anchorsEx checkLocked
      // pass runs; bit 0x1 is not set, so the per-cell locked scan is skipped.
      checkLocked(row, col, row, col, (short) 8);
      // While edits are collected, the value goes into a borrowed entry; a true result from add
      // means it was recorded and the cell is left untouched, and false falls through to the
      // direct write.
      if (isCollectingEdits()) {
         ZJ temp = borrowed();
         temp.m_value.setValue(value);
         if (add(row, col, temp, true))
            return;
      }
      setNumberDirect(row, col, value);
   }

   public void setRowSummaryBeforeDetail(boolean before) {
      m_rowInfo.setSummaryBeforeDetail(before);
      invalidateAll(false, true);
   }

   /**
    * The lock and the beginFixup/endFixup pair are taken and released in matching order around the
    * outline change; keep them paired if steps are added.
    */
   public void setRowOutlineLevel(int row, int level, int clevel, boolean before) throws ResourceException {
      m_book.getLock();
      try {
         beginFixup(true, false, row, 0);
         m_rowInfo.setOutlineLevel(row, level, clevel, before);
         invalidateAll(false, true);
         endFixup(true, false, row, 0);
      } finally {
         m_book.releaseLock();
      }
   }

   public void setRowOutlineCollapsed(int rowStart, boolean rowCollapsed) throws ResourceException {
      // Reads the current state and writes only when it differs, avoiding a redundant update.
      RowColInfo rowInfo2 = getRowInfo(rowStart);
      if (rowInfo2.isCollapsed() != rowCollapsed)
         m_rowInfo.setCollapsed(rowStart, rowCollapsed);
   }

   public void setRowText(int row, String rt) throws ResourceException {
      // A null text clears the entry, and shrink then trims the cache.
      rowTexts.set(row, rt);
      if (rt == null)
         rowTexts.shrink();
      updateRow(row, true, false);
   }

   /**
    * A null name passes. Otherwise it rejects lengths outside 1..31, any of : \ / ? * [ ], and a
    * leading or trailing apostrophe; e.g. "Q1/Q2" fails on '/' and a 32-character name fails on
    * length.
    */
   public static void checkInvalidSheetName(String name) throws SheetNameException {
      if ((name != null)
         && ((name.length() < 1) || (name.length() > 31) || (name.indexOf(':') >= 0) || (name.indexOf('\\') >= 0)
            || (name.indexOf('/') >= 0) || (name.indexOf('?') >= 0) || (name.indexOf('*') >= 0)
            || (name.indexOf('[') >= 0) || (name.indexOf(']') >= 0) || (name.startsWith("'")) || (name.endsWith("'"))))
         throw new SheetNameException(SheetNameException.eInvalidSheetName);
   }

   /**
    * Walks every sheet from last to first, skipping this sheet and unnamed sheets, and throws when
    * isPrevSheetName matches.
    */
   private void ensureUniqueName(String name) throws DuplicateNameException {
      Worksheet sheet;
      UI book = m_book;
      int i = book.getSheetCount();
      while (i-- > 0) {
         if ((sheet = book.getSheetImpl(i)) != this && sheet.getName() != null && sheet.isPrevSheetName(name))
            throw new DuplicateNameException(DuplicateNameException.eDuplicateSheetName);
      }
   }

   private void checkName(String name) throws SheetNameException, DuplicateNameException {
      // Format is validated before uniqueness, so a malformed name reports SheetNameException even
      // when it is also a duplicate.
      checkInvalidSheetName(name);
      ensureUniqueName(name);
   }

   public void setName(String name) throws ResourceException {
      checkName(name);
      setPrevSheetName(name, true, true);
   }

   public void setCodeName(String codeName) throws ResourceException {
      // The book validates the code name against this sheet before it is stored; setCodeNameDirect
      // stores it with no check.
      m_book.checkCodeName(codeName, this);
      this.codeName = codeName;
   }

   public void setCodeNameDirect(String codeName) throws ResourceException {
      this.codeName = codeName;
   }

   public void setSheetType(short sheetType) {
      m_eSheetType = sheetType;
   }

   public void setText(int row, int col, String text) throws EncryptionException, RangeException, ResourceException {
      checkLocked(row, col, row, col, (short) 8);
      // Null text is allowed; text longer than 32767 characters raises resource error 25 after the
      // lock check and before anything is stored.
      if ((text != null) && (text.length() > 32767))
         throw new ResourceException((short) 25);
      // Same collect-or-write pattern as setNumber: the cell is written only when add does not
      // take the entry.
      if (isCollectingEdits()) {
         ZJ temp = borrowed();
         temp.m_value.setText(text);
         if (add(row, col, temp, true))
            return;
      }
      DC newC = newCell(row, col, false, true, true);
      newC.setText(text);
   }

   public void setTopLeftText(String text) {
      topLeftText = text;
      invalidateAll(false, false);
   }

   public void setHeadlessSheetViewInfo(DK sh) {
      getHeadlessSheetViewInfo().set(sh);
      m_book.modified(false);
   }

   /**
    * Resolution order: the cell's own format if a cell exists; otherwise the row format when it
    * carries use-locked-and-hidden, else the column format.
    */
   public boolean isCellLocked(int r, int c) {
      DC cell;
      AS format;
      if ((cell = getCell(r, c)) == null) {
         if (!(format = getRowInfo(r).getFormat()).isUseLockedAndHidden())
            format = getColInfo(c).getFormat();
      } else
         format = cell.getFormat();
      return format.isLocked();
   }

   /**
    * Bits of checkIt: 0x1 scans for locked cells, 0x2 rejects array formulas cut by the range, 0x4
    * checks partially covered anchors, 0x8/0x10/0x20 select the m_anchorsEx checks, and 0x4000 is
    * passed to those as the cached flag.
    */
   public void checkLocked(int r1, int c1, int r2, int c2, short checkIt) throws J_2, RangeException {
      int r;
      KG row;
      int c;
      int firstEmptyC;
      int end;
      RowColInfo column;
      RowColInfo rowInfo;
      AS format;
      DC cell;
      RZ arrayR;
      boolean check = (checkIt & 0x1) != 0 && !isAllowed(268435456);
      boolean checkArrays = (checkIt & 0x2) != 0 && m_book.hasArrayFormulas();
      boolean checkCached = (checkIt & 0x4000) != 0;
      if (check | checkArrays) {
         // When the lock scan applies and permission 536870912 is not granted, any edit fails at
         // once without scanning cells.
         if (check && !isAllowed(536870912))
            throw new J_2(J_2.eLockedCells);
         // end is the last column still needing a column-format check; it is lowered once columns
         // are proven unlocked, so later rows skip them.
         end = c2;
         r = r1;
         int rowTo = r2;
         // Rows past getRow2 have no cells and are handled by the row-info loop further down.
         if (rowTo > getRow2())
            rowTo = getRow2();
         while (r <= rowTo) {
            c = c1;
            firstEmptyC = c2;
            row = m_rows.get(r);
            if (row != null) {
               // Columns past the row's last cell have no cell object, so the per-cell scan stops
               // there.
               if (firstEmptyC > row.getCell2())
                  firstEmptyC = row.getCell2();
               while (c <= firstEmptyC) {
                  cell = row.m_cells[c];
                  if (check) {
                     if (cell == null) {
                        if (!(format = getRowInfo(r).getFormat()).isUseLockedAndHidden())
                           format = getColInfo(c).getFormat();
                     } else
                        format = cell.getFormat();
                     if (format.isLocked())
                        throw new J_2(J_2.eLockedCells);
                  }
                  // Throws when an array formula reaches outside the range; e.g. array B2:C3
                  // against range B2:B3 fails because its last column C lies beyond B.
                  if ((cell != null) && checkArrays && cell.isArrayFormula()) {
                     arrayR = cell.getFormula();
                     if ((arrayR.getArrayRow1() < r1) || (arrayR.getArrayRow2() > r2) || (arrayR.getArrayCol1() < c1)
                        || (arrayR.getArrayCol2() > c2))
                        throw new RangeException(RangeException.ePartialArrayFormula);
                  }
                  c++;
               }
            }
            // Here c is the first column after the row's cells, and the columns from c on take
            // their lock from the row or column format.
            if (check && (c <= c2)) {
               if ((format = getRowInfo(r).getFormat()).isUseLockedAndHidden()) {
                  if (format.isLocked())
                     throw new J_2(J_2.eLockedCells);
               } else if (c <= end) {
                  int lastC = end;
                  // columns from here on are checked once and skipped for the following rows
                  end = c - 1;
                  do {
                     column = getColInfo(c);
                     if (column.getFormat().isLocked())
                        throw new J_2(J_2.eLockedCells);
                     // getLastRC gives the last column of the run sharing this info, so each run
                     // of identical columns is tested once.
                     c = column.getLastRC();
                     c++;
                  } while (c <= lastC);
               }
            }
            r++;
         }
         // Rows beyond the last used row are walked a run at a time, using row info, with column
         // formats checked only up to end.
         if (check) {
            while (r <= r2) {
               rowInfo = getRowInfo(r);
               if (rowInfo.getFormat().isUseLockedAndHidden()) {
                  if (rowInfo.getFormat().isLocked())
                     throw new J_2(J_2.eLockedCells);
               } else if (c1 <= end) {
                  for (c = c1; c <= end; c = column.getLastRC() + 1) {
                     column = getColInfo(c);
                     if (column.getFormat().isLocked())
                        throw new J_2(J_2.eLockedCells);
                  }
                  end = c1;
               }
               r = rowInfo.getLastRC();
               r++;
            }
         }
      }
      if ((checkIt & 0x4) != 0) {
         // Anchors lying wholly inside the range move with it and are skipped; only partially
         // covered ones get checkPartialChange.
         N_2.Params params = N_2.Params.getCheckLockedParams(this, r1, c1, r2, c2);
         Q_2.Iterator it = m_anchors.getIterator(null, r1, c1, r2, c2);
         while (it.next()) {
            N_2 hit = (N_2) it.get();
            if (hit.isContainedBy(r1, c1, r2, c2))
               continue;
            hit.checkPartialChange(params);
         }
         // The iterator is released after the walk; a throw from checkPartialChange leaves the
         // loop before this release.
         it.release();
      }
      // 0x38 combines the three m_anchorsEx check bits, so the iterator is built only when at
      // least one is requested.
      if ((checkIt & 0x38) != 0) {
         boolean checkCondFormat = (checkIt & 0x8) != 0;
         boolean checkDataVal = (checkIt & 0x10) != 0;
         boolean checkMS = (checkIt & 0x20) != 0;
         Q_2.Iterator it = m_anchorsEx.getIterator(null, r1, c1, r2, c2);
         while (it.next()) {
            AxisLabel hit = (AxisLabel) it.get();
            if (checkCondFormat)
               hit.checkLocked(r1, c1, r2, c2, checkCached);
            if (checkDataVal)
               hit.checkNewArrayFormula(r1, c1, r2, c2);
            if (checkMS)
               hit.checkMultiSheetCellEdit(r1, c1, r2, c2);
         }
         it.release();
      }
   }

   public void checkAllowed(int howToProtect) throws J_2 {
      if (!isAllowed(howToProtect))
         throw new J_2(J_2.eSheetIsProtected);
   }

   /**
    * One-shot clear: begins and finishes at once, with row-height update on and inner-area
    * clearing and array testing off.
    */
   public void clear(int row1, int col1, int row2, int col2, boolean isLocked, short type, short format, boolean cellSame) throws J_2,
      RangeException, ResourceException {
      boolean updateRowHeight = true;
      boolean clearInnerArea = false;
      boolean testArrayFormulas = false;
      clearArea(row1, col1, row2, col2, isLocked, type, format, cellSame, updateRowHeight, clearInnerArea, testArrayFormulas);
   }

   /**
    * Only begins the clear; the caller must call finishClear, or cleanupClear to drop it.
    */
   public void prepareForClear(int row1, int col1, int row2, int col2, boolean checkProt, short type, short format, boolean cell) throws J_2,
      RangeException {
      boolean updateRowHeight = true;
      boolean clearInnerArea = false;
      boolean testArrayFormulas = false;
      beginClear(row1, col1, row2, col2, checkProt, type, format, cell, updateRowHeight, clearInnerArea, testArrayFormulas);
   }

   private void beginClear(int row1, int col1, int row2, int col2, boolean isLocked, short type, short format, boolean cellSame, boolean updateRowHeight,
      boolean clearInnerArea, boolean testArrayFormulas) throws J_2, RangeException {
      // Replaces any pending clear held in clearOperation.
      clearOperation = new _Clear(row1, col1, row2, col2, isLocked, type, format, cellSame, updateRowHeight, clearInnerArea, testArrayFormulas);
   }

   /**
    * Null-checked, so it can be called when no clear is pending and can be called again.
    */
   public void cleanupClear() {
      if (clearOperation != null) {
         clearOperation.reset();
         clearOperation = null;
      }
   }

   private _Clear clearOperation;

   private void clearArea(int row1, int col1, int row2, int col2, boolean checkProt, short type, short format, boolean cell, boolean updateRowHeight,
      boolean clearInnerArea, boolean testArrayFormulas) throws J_2, RangeException {
      beginClear(row1, col1, row2, col2, checkProt, type, format, cell, updateRowHeight, clearInnerArea, testArrayFormulas);
      finishClear();
   }

   public void finishClear() {
      // Needs a pending clear from prepareForClear or beginClear; clearOperation is null
      // otherwise.
      clearOperation.applyClear();
      cleanupClear();
   }

   private void fixupCalcEngine(UI tgtBook, int trow1, int tcol1, int trow2, int tcol2, int rowdiff, int coldiff, UI srcBook, int srow1, int scol1,
      int srow2, int scol2, int srowdiff, int scoldiff, int fixupWhat, boolean doFixup) {
      // Forwards to the calc engine only when the book has one and doFixup is set.
      if (m_book.getCalcEngine() != null && doFixup)
         m_book.getCalcEngine().fixup(tgtBook, trow1, tcol1, trow2, tcol2, rowdiff, coldiff, srcBook, srow1, scol1, srow2, scol2, srowdiff, scoldiff, fixupWhat);
   }

   public void prepareForCopyRange(GK src, DH srcHolder, GK tgt, DH tgtHolder, short copymode, boolean shiftText, short flags, boolean clearOnly,
      boolean finishClear, boolean finishCopyDest) throws J_2, RangeException, RangeCopyException {
      // Stores the copy for finishCopyRange; like the clear, it replaces any pending copy.
      copyRangeOperation = new _CopyRange(src, srcHolder, tgt, tgtHolder, copymode, shiftText, flags, clearOnly, finishClear, finishCopyDest);
   }

   public void cleanupCopyRange() {
      if (copyRangeOperation != null) {
         copyRangeOperation.releaseHits();
         copyRangeOperation = null;
      }
   }

   /**
    * Convenience overload: finishClear defaults to false.
    */
   public void copyRange(GK src, DH srcHolder, GK tgt, DH tgtHolder, short copymode, boolean shiftText, short flags, boolean clearOnly) throws ResourceException {
      boolean finishClear = false;
      copyRange(src, srcHolder, tgt, tgtHolder, copymode, shiftText, flags, clearOnly, finishClear);
   }

   public void copyRange(GK src, DH srcHolder, GK tgt, DH tgtHolder, short copymode, boolean shiftText, short flags, boolean clearOnly,
      boolean finishClear) throws J_2, RangeException, ErrorTypes, RangeCopyException {
      // Runs prepare and finish at once with finishCopyDest false.
      boolean finishCopyDest = false;
      prepareForCopyRange(src, srcHolder, tgt, tgtHolder, copymode, shiftText, flags, clearOnly, finishClear, finishCopyDest);
      finishCopyRange();
   }

   public void copyRange(GK src, DH srcHolder, GK tgt, DH tgtHolder, short copymode, boolean shiftText, short flags, boolean clearOnly,
      boolean finishClear, boolean finishCopyDest) throws ResourceException {
      prepareForCopyRange(src, srcHolder, tgt, tgtHolder, copymode, shiftText, flags, clearOnly, finishClear, finishCopyDest);
      finishCopyRange();
   }

   public void finishCopyRange() throws J_2, RangeException, ErrorTypes, RangeCopyException {
      // Applies the copy prepared by prepareForCopyRange, then releases the operation's hits and
      // clears the field.
      copyRangeOperation.copyCells();
      cleanupCopyRange();
   }

   private _CopyRange copyRangeOperation;

   private EK scratchArea = new EK();

   private _Move moveOperation;

   public RowColInfo getColInfo(int col) {
      return m_colInfo.getInfo(col);
   }

   public RowColInfo getRowInfo(int row) {
      return m_rowInfo.getInfo(row);
   }

   public AS getTmpFormat(DC cell, int row, int col, int spanType) {
      // Uses the cell's own format when a cell exists, otherwise one computed from the row, column
      // and spanType.
      return (cell == null) ? getTmpFormat(row, col, spanType) : cell.m_format;
   }

   @Override
   public void clear() {
      clearAll(false);
   }

   @Override
   protected KB createSubset(SI context) {
      return new Worksheet(this, context);
   }

   /**
    * Orders two row or column indexes by the sort keys. With more than one key it makes three
    * passes, each trying keys in order until one differs. E.g. keys {2,-1}, horizontal, bounds
    * column 3: column 4 ascending, then column 3 reversed; full ties return x - y, so 7 vs 5 gives
    * 2 and keeps index order.
    */
   public int compare(int x, int y) {
      int retval = 0, ret_col = x, cmp_col = y;
      byte nPass = 3;
      if (sortKeyCount <= 1) {
         nPass = 1;
      }
      for (int iPass = 0; (iPass < nPass) && (retval == 0); ++iPass) {
         for (int idx = 0; idx < sortKeyCount; ++idx) {

            int col = sortKeys[idx];
            // The sign only marks direction; the magnitude picks the offset, and the sign is
            // applied after the comparison.
            if (col < 0) {
               col = -col;
            }

            DC cellX = null;
            DC cellY = null;
            if (sortByColumns) {
               col = sortArea.getCol1() + col - 1;
               cellX = getCell(ret_col, col);
               cellY = getCell(cmp_col, col);
            } else {
               col = sortArea.getRow1() + col - 1;
               cellX = getCell(col, ret_col);
               cellY = getCell(col, cmp_col);
            }

            // empty cells come last whatever the sort direction
            if (cellX != null && !cellX.isEmpty()) {
               // Returned before the direction flip, so an empty cell sorts last even for
               // descending keys.
               if (cellY == null || cellY.isEmpty()) {
                  return -1;
               }

               // A single pass uses the plain compare; multiple passes give the pass number to
               // multiPassCompare.
               retval =
                  (nPass <= 1 ?
                     cellX.compare(m_book.getGroup(), cellY, true, true) : cellX.multiPassCompare(iPass, m_book.getGroup(), cellY, true, true));
            } else {
               if (cellY != null && !cellY.isEmpty()) {
                  return 1;
               }
               retval = 0;
            }

            if (retval != 0) {
               if (sortKeys[idx] < 0) {
                  retval = -retval;
               }

               break;
            }
         }
      }

      if (retval == 0) {
         // Index difference as the final tie-break makes equal keys keep their existing order.
         retval = ret_col - cmp_col;
      }

      return retval;
   }

   /**
    * Copies every other sheet view into drawing, each inside begin/endIteration, and skips drawing
    * itself so it is not copied onto itself; the sheet is mapped only when the target belongs to
    * another sheet.
    */
   void copyInto(DK drawing, ED copyContext) {
      Worksheet tgt = drawing.getSheet();
      if (tgt != this) {
         copyContext.mapSheet(this, tgt);
      }

      int i = sheetViewInfos.size();

      while (i-- > 0) {

         final DK tracker = sheetViewInfos.getRow2(i);
         if (tracker == drawing) {
            continue;
         }

         copyContext.beginIteration();
         tracker.copy(drawing, copyContext);
         copyContext.endIteration();
      }
   }

   @Override
   protected void copyFrom(X_2 obj, SI context, XI options) {
      Worksheet from = (Worksheet) obj;
      ED c = context instanceof ED ? (ED) context :
         new ED(context);

      c.mapSheet(this, from);

      boolean undoCellData = !c.isUndoNonCell();
      boolean undoRegion = c.isUndoRegion();
      boolean copy = context.getSubset() == null;
      boolean copyDrawings = copy || context.getSubset() == DrawingGroup.COPY_SUBSET;

      XI.CopyMethod op;

      op = options.borrowedFinal();
      if (copy) {
         op.copy(from.m_book, m_book, context);
      }

      // Apply peculiar.
      op = options.peculiar();
      if (copy) {
         dirtyRowMin = op.assign(from.dirtyRowMin, dirtyRowMin, context);
         dirtyRowMax = op.assign(from.dirtyRowMax, dirtyRowMax, context);
         borrowedEntry = (ZJ) op.clone(from.borrowedEntry, borrowedEntry, context);
      }
      // sheetIndex goes through the identity policy even for subset copies.
      sheetIndex = options.identity(context).assign(from.sheetIndex, sheetIndex, context);

      // Apply full.
      op = options.full();
      if (copy) {
         m_bLotusEvaluation = op.assign(from.m_bLotusEvaluation, m_bLotusEvaluation, context);
         sheetLocked = op.assign(from.sheetLocked, sheetLocked, context);
         protectionFlags = op.assign(from.protectionFlags, protectionFlags, context);
         gridVisible = op.assign(from.gridVisible, gridVisible, context);
         protectionPassword = op.assign(from.protectionPassword, protectionPassword, context);
         checkAnchorsMin = op.assign(from.checkAnchorsMin, checkAnchorsMin, context);
         hiddenState = op.assign(from.hiddenState, hiddenState, context);
         m_eSheetType = op.assign(from.m_eSheetType, m_eSheetType, context);
         topLeftText = (String) op.assign(from.topLeftText, topLeftText, context);
         rowTexts = (RowColMerges) op.clone(from.rowTexts, rowTexts, context);
         colTexts = (RowColMerges) op.clone(from.colTexts, colTexts, context);
         name = (String) op.assign(from.name, name, context);
         codeName = (String) op.assign(from.codeName, codeName, context);

         // Row and column info are copied only when the undo does not cover non-cell data alone.
         if (undoCellData) {
            m_rowInfo = (HeaderInfo) op.clone(from.m_rowInfo, m_rowInfo, context);
            m_colInfo = (HeaderInfo) op.clone(from.m_colInfo, m_colInfo, context);
         }

         // Undo-region copies touch only the rows inside the region's areas, not the whole row
         // array.
         if (undoRegion && options.isCopy()) {
            int maxRow = from.getRowCount();

            // make room for the source rows
            m_rows.setSize(maxRow, true);

            KG.Array fromRows = from.m_rows;
            KG.Array rows = m_rows;
            AG ur;

            // Rollback makes each region row match the source exactly: rows present there are
            // copied in, and rows absent there are nulled here.
            if (c.isUndoRollback()) {
               // Restore the rows covered by the undo region.
               ur = c.getUndoRegion();
               for (int i = 0; i < ur.getAreaCount(); ++i) {
                  final GK area = ur.getAreaConst(i);
                  int end = area.getRow2();
                  for (int row = area.getRow1(); row <= end; ++row) {
                     if (row < maxRow) {
                        KG row_s;
                        if ((row_s = fromRows.get(row)) != null) {
                           initRow(row).copy(row_s, context);
                        }

                        else {
                           rows.setObject(row, null);
                        }
                     }
                  }
               }
            } else {
               // Outside a rollback, only rows missing here are filled from the source; rows that
               // already exist are kept.
               ur = c.getUndoRegion();
               for (int i = 0; i < ur.getAreaCount(); ++i) {
                  final GK area = ur.getAreaConst(i);
                  int end = area.getRow2();
                  for (int row = area.getRow1(); row <= end; ++row) {
                     if (row < maxRow) {
                        KG row_s;
                        if ((row_s = fromRows.get(row)) != null) {
                           if (rows.get(row) == null) {
                              initRow(row).copy(row_s, context);
                           }
                        }
                     }
                  }
               }
            }
         }

         else if (undoCellData) {
            op.copy(from.m_rows, m_rows, context);
         }
         maxShapeId = op.assign(from.maxShapeId, maxShapeId, context);
      }

      // Conditional formats and data validations.
      op.copy(from.m_conditionalFormatInfos, m_conditionalFormatInfos, context);
      op.copy(from.m_datavValidations, m_datavValidations, context);
      if (copyDrawings) {
         op.copy(from.drawingHolder, drawingHolder, context);
      }

      if (copy) {
         op.copy(from.pivotRanges, pivotRanges, context);
         op.copy(from.dataRanges, dataRanges, context);
         pageSetup = (PageSetup) op.clone(from.pageSetup, pageSetup, context);
         op.copy(from.dataFilterHolder, dataFilterHolder, context);
         matrixScriptInstance = op.assign(from.matrixScriptInstance, matrixScriptInstance, context);
      }

      // Subset objects and sheet views are copied whatever the subset.
      op.copy(from.hyperlinks, hyperlinks, context);
      op.copy(from.sheetViewInfos, sheetViewInfos, context);

      // Base-class state is copied after this class's own fields and before the borrowed-policy
      // block.
      super.copyFrom(obj, context, options);

      op = options.borrowed();

      // Cached formats and the chart use the borrowed policy and are copied only on a full copy.
      if (copy) {
         // Copy cached formats.
         topLeftHeaderFormat = (AS) op.clone(from.topLeftHeaderFormat, topLeftHeaderFormat, context);
         rowHeaderFormat = (AS) op.clone(from.rowHeaderFormat, rowHeaderFormat, context);
         colHeaderFormat = (AS) op.clone(from.colHeaderFormat, colHeaderFormat, context);

         underlineFormat = (KC) op.clone(from.underlineFormat, underlineFormat, context);
      }

      // Shapes and both anchor sets travel together, so anchors never refer to shapes from a
      // different copy.
      if (copyDrawings) {
         // Copy the drawing objects.
         op.copy(from.m_shapes, m_shapes, context);
         op.copy(from.m_anchors, m_anchors, context);
         op.copy(from.m_anchorsEx, m_anchorsEx, context);
      }
   }


    /*
     * Holds one sheet's rows of cells, anchors and page setup, and turns typed text into cell contents
     * and back into editable text. Typing goes through enter, which checks the lock, builds a reusable
     * CellEntry with parseEntry, and offers it to the extra anchors through dispatchEntry. If no
     * anchor takes it, enter stores a formula or writes a new cell and runs the cell's validation
     * rule, retrying or restoring the replaced cell according to checkValidation. Readers such as
     * getCell, getCellText, getNumber and the hyperlink getters look cells up in m_rows, recalculating
     * the book first when asked and the cell holds a formula. computeUsedRange and getNextEdge scan
     * rows and anchors to find used bounds and block edges.
     */

	/**
	 * Locking is per workbook: the call goes straight to m_book.
	 */
	public void getLock()
	{
		this.m_book.getLock();
	}

	/**
	 * Sets an array formula over rows n..n3 and columns n2..n4 only when the text starts with '=';
	 * other text is ignored. The parser is released to the group in both cases.
	 */
	public void enterArrayFormula(final IZ errorReporter, final int n, final int n2, final int n3, final int n4, final R_2 text) throws ResourceException
	{
		final XJ stringParser = this.getGroup().getStringParser(text);
		if (stringParser.clipChar((short)'='))
		{
			this.setArrayFormula(n, n2, n3, n4, stringParser, this.m_book.getGroup().getBasicLocaleInfo());
		}
		this.getGroup().release(stringParser);
	}

	/**
	 * Copies the inclusive block of rows n..n3 and columns n2..n4 into cellGrid; for example, n=2
	 * and n3=4 give three grid rows. Missing rows and missing cells are written as empty, so every
	 * grid cell is overwritten.
	 */
	public void copyToArray(final int n, final int n2, final int n3, final int n4, final CellGrid cellGrid)
	{
		final int n5 = n3 - n + 1;
		final int n6 = n4 - n2 + 1;
		cellGrid.setSize(n5, n6);
		for (int i = 0; i < n5; ++i)
		{
			final KG row = this.getRow(n + i);
			final CI.AS[] row2 = cellGrid.getRow(i);
			for (int j = 0; j < n6; ++j)
			{
				final DC cell = (row == null) ? null : row.getCell(n2 + j);
				if (cell != null)
				{
					row2[j].copy(cell);
				}
				else
				{
					row2[j].setEmpty();
				}
			}
		}
	}

	/**
	 * Counts row slots in m_rows, including null ones, not only rows that hold cells.
	 */
	public final int getRowCount()
	{
		return this.m_rows.getSize();
	}

	public ZJ parseEntry(final String s, final int n, final int n2, final int n3, final ZJ cellEntry, final E_2 basicLocaleInfo) throws ResourceException
	{
		return this.parseEntry_Exception(new R_2(s), n, n2, n3, cellEntry, basicLocaleInfo);
	}

	/**
	 * Any RuntimeException raised during parsing reaches the caller wrapped in a
	 * ResourceException.
	 */
	public ZJ parseEntry_Exception(final R_2 charSegment, final int n, final int n2, final int n3, final ZJ cellEntry, final E_2 basicLocaleInfo) throws ResourceException
	{
		try
		{
			return this.parseEntry(charSegment, n, n2, n3, cellEntry, basicLocaleInfo);
		}
		catch (RuntimeException ex)
		{
			throw new ResourceException(ex);
		}
	}

	/**
	 * Fills entryToAppend, or a new CellEntry when it is null, as a formula, braced formula,
	 * number or text, chosen by the flag bits in n3.
	 */
	public ZJ parseEntry(final R_2 charSegment, final int n, final int n2, final int n3, ZJ entryToAppend, final E_2 basicLocaleInfo) throws ErrorTypes
	{
		final XJ stringParser = this.getGroup().getStringParser(charSegment);
		try
		{
			if (entryToAppend == null)
			{
				entryToAppend = new ZJ();
			}
			else
			{
				entryToAppend.clear();
			}
			final UI book = this.m_book;
			// b tests any of the low five bits, b2 bit 0x80000000, b3 0x8, b4 0x10, b5 0x10000000, b6
			// 0x40000000 with 0x10000000 clear, and b7 0x20000000. With enter's 0xC0003000, b2 and b6
			// hold and the low bits are clear, so only text starting with '=' becomes a formula.
			final boolean b = (n3 & 0x1F) != 0x0;
			final boolean b2 = (n3 & 0x80000000) != 0x0;
			final boolean b3 = (n3 & 0x8) != 0x0;
			final boolean b4 = (n3 & 0x10) != 0x0;
			final boolean b5 = (n3 & 0x10000000) != 0x0;
			final boolean b6 = (n3 & 0x50000000) == 0x40000000;
			final boolean b7 = (n3 & 0x20000000) != 0x0;
			// clipChar runs before the !b2 test, so whenever b6 holds a leading '=' is stripped, even
			// when b2 is clear.
			if (b6 && !b5 && (stringParser.clipChar((short)'=') || !b2))
			{
				entryToAppend.setFormula(this.m_book.getCalcEngine().parse(stringParser, book, this, n, n2, n3, entryToAppend.m_valueFormatIndex, basicLocaleInfo));
			}
			else
			{
				// With a low bit and 0x10 both set, the text is wrapped in braces (1,2 becomes {1,2})
				// and parsed. A failure is swallowed, and the parser is reset to the unbraced text.
				if (b && b4)
				{
					try
					{
						final R_2 charSegment2 = new R_2();
						charSegment2.append('{');
						charSegment2.append(charSegment);
						charSegment2.append('}');
						stringParser.init(charSegment2);
						entryToAppend.setFormula(this.m_book.getCalcEngine().parse(stringParser, book, this, n, n2, n3, entryToAppend.m_valueFormatIndex, basicLocaleInfo));
					}
					catch (RuntimeException ex2)
					{
						entryToAppend.setFormula(null);
					}
					if (entryToAppend.m_formula == null)
					{
						stringParser.init(charSegment);
					}
				}
				if (entryToAppend.m_formula == null)
				{
					// When a low bit is set without 0x8, a result that is not a formula is rejected
					// with eBadFormula instead of being stored as a value.
					if (b && !b3)
					{
						throw new ErrorTypes(ErrorTypes.eBadFormula);
					}
					// A leading apostrophe is stripped and recorded, and it prevents number conversion
					// below.
					entryToAppend.m_b123Prefix = stringParser.clipChar((short)'\'');
					// The limit counts what remains after the apostrophe: 32767 characters pass, 32768
					// throw eStringTooLong.
					if (stringParser.getNrCharsLeft() > 32767)
					{
						throw new ErrorTypes(MessageCodes.eStringTooLong);
					}
					// With an apostrophe, with bit 0x10000000 (for example, a type-8 cell in enter),
					// or when conversion fails, the text branch keeps the string as typed. For
					// instance, '=1+2' in a type-8 cell stays text, because b6 is false there.
					if (!entryToAppend.m_b123Prefix && !b5 && entryToAppend.m_value.stringToNumber(book.pool, stringParser, entryToAppend.m_valueFormatIndex))
					{
						;
					}
					else
					{
						entryToAppend.m_value.setValue(stringParser);
						entryToAppend.m_runs = RichText.getTextRuns(charSegment);
						// The parser is rewound before searching for a line feed (char 10), which
						// later turns on wrapping in enter.
						stringParser.restart();
						entryToAppend.m_bWordWrap = (stringParser.findChar((short)10) >= 0);
						// -1 means no parsed number format; enter applies one only for an index of 0
						// or more.
						entryToAppend.m_valueFormatIndex[0] = -1;
					}
				}
				// With bit 0x20000000 set, a non-empty plain value is also converted into a formula by
				// the calc engine.
				if (b7 && entryToAppend.m_formula == null && !entryToAppend.m_value.isEmpty())
				{
					entryToAppend.setFormula(this.m_book.getCalcEngine().valueToFormula(entryToAppend.m_value));
				}
			}

			return entryToAppend;
		}
		finally
		{
			this.m_book.pool.release(stringParser);
		}
	}

	boolean hasAnchorsEx()
	{
		return this.m_anchorsEx.getItemCount() != 0;
	}

	// lets the anchors at the cell take over the entry; true when one of them handled it
	boolean dispatchEntry(final int n, final int n2, final ZJ cellEntry, final boolean b) throws EncryptionException, RangeException, ResourceException
	{
		// The iterator covers only anchors over the single cell n,n2. It is released on both
		// exits, which is why release also precedes the early return.
		final RTree.Iterator anchorsEx = this.m_anchorsEx.getIterator(null, n, n2, n, n2);
		while (anchorsEx.next())
		{
			if (((AxisLabel)anchorsEx.get()).onEntry(n, n2, cellEntry, b))
			{
				anchorsEx.release();
				return true;
			}
		}

		anchorsEx.release();
		return false;
	}

	/**
	 * Returns bits gathered along the way: 0x40 each time a cell is created, 0x20 when wrap, value
	 * format or precision changed, plus whatever set123Prefix or enterFormula return. It is 0 when
	 * an extra anchor took the entry.
	 */
	public int enter(final IZ errorReporter, final E_2 basicLocaleInfo, final int n, final int n2, R_2 charSegment) throws EncryptionException, RangeException, ValidationException, ResourceException
	{
		// The lock check comes before any parsing or writing.
		this.checkLocked(n, n2, n, n2, (short)8);
		int n3 = 0x0;
		final UI book = this.m_book;
		// A value-format type of 8 adds bit 0x10000000, which in parseEntry turns off both formula
		// parsing and number conversion.
		final boolean b = this.getValueFormatType(n, n2) == 8;
		ZJ parseEntry = this.parseEntry(charSegment, n, n2, 0xC0003000 | (b ? 0x10000000 : 0), this.lastEntry, basicLocaleInfo);
		this.lastEntry = parseEntry;
		if (this.dispatchEntry(n, n2, parseEntry, false))
		{
			n3 |= 0x0;
		}
		else
		{
			boolean b2 = true;
			// The rule is read from the effective format at this position, even when getCell
			// returns null because no cell exists yet.
			final SL validation = this.getTmpFormat(this.getCell(n, n2), n, n2, 0).validation;
			// A formula cannot go into a cell whose rule has a formula: the error is
			// eBadValidationRule when the rule has text, and eNoFormulaWithRule otherwise.
			if (parseEntry.isFormula())
			{
				if (validation.m_formula != null)
				{
					if (validation.ruleText != null && validation.ruleText.length() != 0)
					{
						throw new ValidationException(ValidationException.eBadValidationRule);
					}
					throw new ValidationException(ValidationException.eNoFormulaWithRule);
				}
				else
				{
					final int n4 = n3 | this.storeFormula(n, n2, parseEntry.getFormula(), parseEntry.getValueFormatIndex());
					// Clears text runs from the formula cell by indexing m_rows directly, which
					// relies on enterFormula having created the row and the cell.
					this.m_rows.get(n).m_cells[n2].setTextRuns(null);
					return n4;
				}
			}
			// A stop rule of a data validation over the cell refuses a value that breaks it, with
			// the rule's error text, before the cell changes; warning and information rules take it.
			final OD dataValidation = this.getValidation(n, n2);
			if (dataValidation != null && dataValidation.getErrorStyle() == OD.eStop && !dataValidation.isValid(parseEntry.getValue(), n, n2))
			{
				throw new ValidationException(dataValidation.getErrorBoxText());
			}
			DC cell;
			// Each pass writes the value, tests the rule and, on rejection, puts the old cell
			// back. From checkValidation, 2 retries with validation off, 3 retries with it on, 0
			// and 1 fall through to a ValidationException, and any other answer leaves the loop.
			entry:
			while (true)
			{
				n3 |= 0x40;
				// newCell leaves the replaced cell in the field. It is taken and the field is
				// cleared at once, so a later call cannot restore a stale cell.
				cell = this.newCell(n, n2, true, true, true);
				final DC previousCell = this.previousCell;
				this.previousCell = null;
				// The old value format is captured before moveValue, so a parsed number format can
				// be compared with it.
				final GS valueFormat = cell.m_format.m_valueFormat;
				parseEntry.moveValue(cell);
				if (parseEntry.isWordWrap())
				{
					// Wrapping is applied by cloning the format and registering the copy through
					// book.newFormat, rather than changing the existing format object.
					final AS cellFormat = (AS)cell.m_format.clone(this.m_book.getNullCopyInfo());
					cellFormat.m_bWrap = true;
					cell.m_format = book.newFormat(cellFormat);
					n3 |= 0x20;
				}
				else
				{
					final short n5 = parseEntry.getValueFormatIndex();
					if (n5 >= 0)
					{
						final GS valueFormat2 = book.getValueFormat(n5);
						// The cell's format is replaced only by a different object of a different
						// type, and never when the current type is 1. For example, current type 2
						// with parsed type 4 switches; current type 1 always stays.
						if (valueFormat2 != valueFormat && valueFormat2.getType() != valueFormat.getType() && valueFormat.getType() != 1)
						{
							this.setValFormat(new EK(n, n2, n, n2), valueFormat2);
							n3 |= 0x20;
						}
					}
				}

				n3 |= cell.set123Prefix(parseEntry.is123Prefix());
				// Validation is skipped when the rule has no formula, and on the pass chosen by
				// case 2.
				if (!b2 || validation.m_formula == null)
				{
					break;
				}
				// charSegment2 starts as the rule text and ends up as the error message. A text
				// result from the rule replaces it, while any other result passes only when true.
				final R_2 charSegment2 = new R_2(validation.ruleText);
				final ValueRange evaluate = book.getCalcEngine().evaluate(validation.m_formula, this, n, n2, true);
				boolean initializeFromInt = false;
				if (evaluate.isText())
				{
					evaluate.getText(charSegment2);
				}
				else
				{
					initializeFromInt = evaluate.isTrue();
				}

				if (initializeFromInt)
				{
					break;
				}
				// entry failed validation: put the previous cell back before asking what to do
				final KG row = this.getRow(n);
				row.clear(n2);
				row.setCell(n2, previousCell);
				final RichText richText = new RichText(charSegment, RichText.getTextRuns(charSegment));
				final short checkValidation = book.checkValidation(this, n, n2, (short)1, charSegment, charSegment2);
				// When the RichText built before the call no longer equals charSegment, the entry
				// is parsed again from it with flag 0x80000000 (plus 0x10000000 for type 8). Bit
				// 0x40000000 is clear then, so no formula is parsed.
				if (!richText.equals(charSegment))
				{
					charSegment = richText;
					this.lastEntry = (parseEntry = this.parseEntry(richText, n, n2, 0x80000000 | (b ? 0x10000000 : 0), this.lastEntry, basicLocaleInfo));
				}

				switch (checkValidation)
				{
					case 0:
					{
						break;
					}
					case 1:
					{
						// Without a message from the rule, a default one is built from a resource
						// string and the formatted rule. It is shown only when an errorReporter
						// was given.
						if (charSegment2.getLength() == 0)
						{
							charSegment2.init(IF.getResources(this.getBook().getGroup(), basicLocaleInfo.m_lcidUI).formatString(1073741857, validation.format(book, n, n2, book.getGroup().getBasicLocaleInfo())));
						}

						if (errorReporter != null)
						{
							errorReporter.showError(charSegment2.toString());
							break;
						}

						break;
					}
					case 2:
					{
						// enter once more without validating
						b2 = false;
						continue;
					}
					case 3:
					{
						continue;
					}
					default:
					{
						break entry;
					}
				}
				// Answers 0 and 1 end here: the old cell is already back in place and the entry is
				// refused.
				if (validation.ruleText != null && validation.ruleText.length() != 0)
				{
					throw new ValidationException(ValidationException.eBadValidationRule);
				}
				throw new ValidationException();
			}
			// With precision as displayed, the stored number is adjusted to its format and 0x20 is
			// added.
			if (book.isPrecisionAsDisplayed())
			{
				cell.m_format.m_valueFormat.setPrecisionAsDisplayed(book.pool, cell);
				n3 |= 0x20;
			}
		}
		return n3;
	}

	public void getActiveRange(final EK area)
	{
		this.computeUsedRange(area, false);
	}

	private void computeUsedRange(final EK area, final boolean extended)
	{
		// Starts inverted: row1 and col1 sit above the largest row and column that getNextEdge
		// allows, and row2 and col2 are -1, so the first contribution sets real bounds. If nothing
		// contributes, col1 stays above col2 and the result becomes all -1.
		area.set(1073741824, 32768, -1, -1);
		final RTree.Iterator iterator = this.m_anchors.getIterator();
		while (iterator.next())
		{
			final N_2 anchor = (N_2)iterator.get();
			if (anchor.getType().isCellOccupant())
			{
				area.union(anchor.getRow1(), anchor.getCol1(), anchor.getRow2(), anchor.getCol2());
			}
		}
		iterator.release();
		final int row2 = this.getRow2();
		if (row2 >= 0)
		{
			for (int row = this.getRow1(); row <= row2; ++row)
			{
				final KG cellArray = this.m_rows.get(row);
				if (cellArray != null)
				{
					int col2;
					int col1;
					// extended selects getExtendedCell1/2 instead of getCell1/2; getActiveRange
					// passes false. A row reporting -1 as its last column adds nothing and is
					// skipped.
					if (!extended)
					{
						col2 = cellArray.getCell2();
						if (col2 == -1)
						{
							continue;
						}
						col1 = cellArray.getCell1();
					}
					else
					{
						col2 = cellArray.findLastValue();
						if (col2 == -1)
						{
							continue;
						}
						col1 = cellArray.findFirstValue();
					}
					if (col1 < area.getCol1())
					{
						area.setCol1(col1);
					}
					if (col2 > area.getCol2())
					{
						area.setCol2(col2);
					}
					// Row bounds move only for rows that contributed columns, so empty rows at
					// either end do not stretch the range.
					if (row < area.getRow1())
					{
						area.setRow1(row);
					}
					if (row > area.getRow2())
					{
						area.setRow2(row);
					}
				}
			}
		}
		if (area.getCol1() > area.getCol2())
		{
			area.set(-1, -1, -1, -1);
		}
	}

	/**
	 * Returns null, rather than failing, for rows past m_rows, null rows and columns past the
	 * row's size; callers treat null as empty.
	 */
	public DC getCell(final int row, final int col)
	{
		if (row < this.m_rows.getSize())
		{
			final KG cellArray = this.m_rows.get(row);
			if (cellArray != null && col < cellArray.getSize())
			{
				return cellArray.m_cells[col];
			}
		}
		return null;
	}

	/**
	 * Builds a cell's editable text: '=' plus the unparsed formula (in braces for array formulas
	 * when arrayBraces is set), text with its apostrophe, dates and times in book formats, or
	 * percentages. Hidden cells on a protected sheet give empty text.
	 */
	public void getCellText(final int row, final int col, final boolean arrayBraces, final R_2 charSegment)
	{
		final boolean lotusEvaluation = this.m_bLotusEvaluation;
		this.m_bLotusEvaluation = false;
		final DC cell = this.getCell(row, col);
		charSegment.clear();
		if (cell != null)
		{
			final AS format = cell.m_format;
			if (!format.m_bHidden || !this.isProtected())
			{
				if (cell.isFormula())
				{
					charSegment.append('=');
					charSegment.append(this.unparse(cell, row, col, this.m_book.getGroup().getBasicLocaleInfo()));
					if (arrayBraces && cell.isArrayFormula())
					{
						charSegment.insert('{', 0);
						charSegment.append('}');
					}
				}
				else if (cell.isText())
				{
					if (format.is123Prefix())
					{
						charSegment.append('\'');
					}
					charSegment.append(cell.m_text);
				}
				else
				{
					if (cell.isNumber())
					{
						final GS valueFormat = format.m_valueFormat;
						if (valueFormat.isDateOrTime())
						{
							final NZ textBuffer = new NZ();
							// Four-digit years keep the full year in the edit text.
							textBuffer.setAllYearsYYYY();
							// The date and time parts are added separately: a value with both
							// gives the date, a space, then the time, while a pure time gives only
							// the time.
							if (DateTimeHelper.hasDisplayableDateComponent(cell.m_nNumber))
							{
								this.m_book.getValueFormat(14).format(this.getGroup(), cell, textBuffer);
								charSegment.append(textBuffer);
							}
							// A time format writes the time even when the number has no valid time
							// part.
							if (valueFormat.isTime() || DateTimeHelper.hasValidTimeComponent(cell.m_nNumber))
							{
								this.m_book.getValueFormat(this.m_book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(true)).format(this.getGroup(), cell, textBuffer);
								if (charSegment.getLength() != 0)
								{
									charSegment.append(' ');
								}
								charSegment.append(textBuffer);
							}
						}
						else if (valueFormat.getType() == 5)
						{
							// percentage: shown as number times 100 followed by '%'
							this.getGroup().append(cell.m_nNumber * 100.0, charSegment, this.getGroup().getBasicLocaleInfo().m_ctDecimalSeparator);
							charSegment.append('%');
						}
					}
					// Anything not produced above, including numbers in other formats, falls back
					// to the cell's own getText.
					if (charSegment.getLength() == 0)
					{
						cell.getText(charSegment, this.getGroup());
					}
				}
			}
		}
		this.m_bLotusEvaluation = lotusEvaluation;
	}

	public boolean getLogical(final int row, final int col, final boolean recalc)
	{
		// A missing cell reads false; with recalc set, a formula cell is recalculated first.
		final DC cell = getCell(row, col);
		boolean logical = false;
		if (cell != null)
		{
			if (recalc && cell.isFormula())
			{
				this.m_book.checkRecalc(true);
			}
			logical = cell.getLogical(this.getGroup());
		}

		return logical;
	}

	/**
	 * Directions 0 to 3 step left, right, up and down. From an occupied cell with an occupied
	 * neighbour, it walks to the last cell of that run; otherwise it skips empty cells to the next
	 * occupied one. For example, moving right along a row with cells 5..8 goes from column 0 to 5,
	 * and from 5 to 8.
	 */
	public void getNextEdge(final short direction, final HK position)
	{
		final int size = this.m_rows.getSize();
		final int row = position.getRow();
		final int col = position.getCol();
		int rowStep = 0;
		int colStep = 0;
		switch (direction)
		{
			case 0:
			{
				colStep = -1;
				break;
			}
			case 1:
			{
				colStep = 1;
				break;
			}
			case 2:
			{
				rowStep = -1;
				break;
			}
			case 3:
			{
				rowStep = 1;
				break;
			}
			default:
			{
				break;
			}
		}
		final boolean occupied = this.isOccupied(row, col);
		int newRow = row + rowStep;
		int newCol = col + colStep;
		search:
		{
			if (newRow >= 0 && newRow <= 1073741823 && newCol >= 0 && newCol <= 32767)
			{
				if (!this.isOccupied(newRow, newCol))
				{
					// skip empty cells up to the next occupied one
					while (true)
					{
						newRow += rowStep;
						newCol += colStep;
						if (newRow < 0 || newRow > 1073741823 || newCol < 0 || newCol > 32767 || this.isOccupied(newRow, newCol))
						{
							break search;
						}
						// Beyond the rows held in m_rows the walk does not step row by row:
						// downward it jumps to row 1073741823, and upward it restarts at size.
						if (newRow >= size && rowStep != 0)
						{
							newRow = rowStep >= 0 ? 1073741823 : size;
						}
					}
				}
				if (occupied)
				{
					// move to the last occupied cell of the block
					while (true)
					{
						newRow += rowStep;
						newCol += colStep;
						if (newRow < 0 || newRow > 1073741823 || newCol < 0 || newCol > 32767 || !this.isOccupied(newRow, newCol))
						{
							break;
						}
						if (newRow >= size && rowStep != 0)
						{
							newRow = rowStep >= 0 ? 1073741823 : size;
						}
					}
					// The loop stops on the first empty cell, so one step back gives the run's
					// last occupied cell.
					newRow -= rowStep;
					newCol -= colStep;
				}
			}
		}
		// Positions that ran off the sheet are clamped to rows 0..1073741823 and columns 0..32767.
		if (newRow < 0)
		{
			newRow = 0;
		}
		else if (newRow > 1073741823)
		{
			newRow = 1073741823;
		}
		if (newCol < 0)
		{
			newCol = 0;
		}
		else if (newCol > 32767)
		{
			newCol = 32767;
		}
		position.set(newRow, newCol);
	}

	public double getNumber(final int row, final int col, final boolean recalc)
	{
		final DC cell = getCell(row, col);
		// A missing cell reads as 0.0 without recalculating.
		if (cell == null)
		{
			return 0.0;
		}
		if (recalc && cell.isFormula())
		{
			this.m_book.checkRecalc(true);
		}
		return cell.getNumber(this.getGroup());
	}

	public void getFormattedText(final int row, final int col, final boolean recalc, final NZ textBuffer)
	{
		// The buffer is cleared first, so a missing cell leaves it empty.
		textBuffer.clear();
		final DC cell = this.getCell(row, col);
		if (cell != null)
		{
			if (recalc && cell.isFormula())
			{
				this.m_book.checkRecalc(true);
			}

			cell.getFormattedText(textBuffer, this.getGroup());
		}
	}

	/**
	 * A missing or non-formula cell gives an empty string, not null.
	 */
	public String getFormula(final int row, final int col, final E_2 basicLocaleInfo)
	{
		final DC cell = getCell(row, col);
		if (!(cell == null) && cell.isFormula())
		{
			return this.unparse(cell, row, col, basicLocaleInfo).toString();
		}
		return "";
	}

	public int getHeaderHeight()
	{
		return this.m_rowInfo.getHeaderSize();
	}

	public int getHeaderWidth()
	{
		return this.m_colInfo.getHeaderSize();
	}

	public void setHeaderHeight(final int height, final boolean update)
	{
		this.m_rowInfo.setHeaderSize(height);
		if (update)
			this.invalidateAll(false, false);
	}

	public void setHeaderWidth(final int width, final boolean update)
	{
		this.m_colInfo.setHeaderSize(width);
		if (update)
			this.invalidateAll(false, false);
	}

	/**
	 * Defines built-in name number n over rect. The last argument is true only for 13, the same
	 * number getDatabaseRegion reads.
	 */
	public void setDefinedNameForFilter(final int n, final RZ rect) throws ResourceException
	{
		this.m_book.setDefinedName(this, rect, XD.builtinName(n), false, n == 13);
	}

	public void setDefinedNameForFilter(final int n, final String s) throws ResourceException
	{
		// Parses s at cell 0,0 with fixed parser flags and defines the built-in name from the
		// result.
		this.setDefinedNameForFilter(n, this.m_book.getCalcEngine().parse(s, this.m_book, this, 0, 0, 1085440, null, this.getGroup().getBasicLocaleInfo(536870912)));
	}

	public AutoFilterData getDataFilter()
	{
		return (AutoFilterData)this.dataFilterHolder.getObject();
	}
	public boolean hasDataFilter()
	{
		return this.dataFilterHolder.hasObject();
	}

	public int getDefaultCharWidth(final DK row)
	{
		// A ColumnSizer is built only to read its colUnit.
		return new ColumnSizer(3, this, row, row, false, this.m_book.getTextLayout()).colUnit;
	}

	/**
	 * A hyperlink formula reports -1. Otherwise exactly one hyperlink must cover the cell, or
	 * throwBadArgument is called, with -1 returned if it does not throw.
	 */
	public int getHyperlinkType(final int n, final int n2) throws ResourceException
	{
		final DC cell = this.getCell(n, n2);
		if (cell != null && cell.isFormula())
		{
			final RZ formula = cell.getFormula();
			if (formula != null && formula.isHyperlink())
			{
				return -1;
			}
		}
		final HyperlinkCollection allQualifiedHyperlinks = this.getHyperlinks(n, n2, n, n2);
		if (allQualifiedHyperlinks != null && allQualifiedHyperlinks.getHyperlinkCount() == 1)
		{
			return allQualifiedHyperlinks.getHyperlink(0).getQualifiedType();
		}
		this.throwBadArgument();
		return -1;
	}

	/**
	 * A hyperlink formula is evaluated and its text returned; otherwise the single covering
	 * hyperlink's qualified link is used.
	 */
	public String getHyperlinkText(final int n, final int n2) throws ResourceException
	{
		final DC cell = this.getCell(n, n2);
		if (cell != null && cell.isFormula())
		{
			final RZ formula = cell.getFormula();
			if (formula != null && formula.isHyperlink())
			{
				final ValueRange evaluate = this.m_book.getCalcEngine().evaluate(formula, this, n, n2, false, true);
				final R_2 string = new R_2();
				evaluate.getText(string);
				return string.toString();
			}
		}
		final HyperlinkCollection allQualifiedHyperlinks = this.getHyperlinks(n, n2, n, n2);
		if (allQualifiedHyperlinks != null && allQualifiedHyperlinks.getHyperlinkCount() == 1)
		{
			return allQualifiedHyperlinks.getHyperlink(0).getQualifiedLink();
		}
		this.throwBadArgument();
		return null;
	}

	/**
	 * For a hyperlink formula the tip is the same evaluated text that getHyperlinkText returns.
	 */
	public String getHyperlinkToolTipText(final int n, final int n2) throws ResourceException
	{
		final DC cell = this.getCell(n, n2);
		if (cell != null && cell.isFormula())
		{
			final RZ formula = cell.getFormula();
			if (formula != null && formula.isHyperlink())
			{
				final ValueRange evaluate = this.m_book.getCalcEngine().evaluate(formula, this, n, n2, false, true);
				final R_2 string = new R_2();
				evaluate.getText(string);
				return string.toString();
			}
		}
		final HyperlinkCollection allQualifiedHyperlinks = this.getHyperlinks(n, n2, n, n2);
		if (allQualifiedHyperlinks != null && allQualifiedHyperlinks.getHyperlinkCount() == 1)
		{
			return allQualifiedHyperlinks.getHyperlink(0).getToolTipText();
		}
		this.throwBadArgument();
		return null;
	}

	public PageSetup getPrintInfo()
	{
		return this.pageSetup;
	}

	public void getPrintRegion(final AG areaList)
	{
		this.getPrintRegion(areaList, false);
	}

	/**
	 * Criteria, extract and database regions are built-in names 5, 3 and 13, all read through
	 * getDefinedNameRegion.
	 */
	public void getCriteriaRegion(final AG areaList)
	{
		this.getDefinedNameRegion(areaList, 5);
	}

	public void getExtractRegion(final AG areaList)
	{
		this.getDefinedNameRegion(areaList, 3);
	}

	public void getDatabaseRegion(final AG areaList)
	{
		this.getDefinedNameRegion(areaList, 13);
	}

	/**
	 * Uses the name the book picks as the best match for this sheet. With none, the list is
	 * cleared so callers never see an earlier region.
	 */
	private void getDefinedNameRegion(final AG areaList, int n)
	{
		final XD bestDefinedName = this.m_book.findBestDefinedName(XD.builtinName(n), this);
		if (bestDefinedName != null)
		{
			bestDefinedName.collectAreas(this, areaList);
		}
		else
		{
			areaList.clear();
		}
	}

    /*
     * Provides a worksheet's cell-level services: reading and writing cell values, text and formulas,
     * resolving effective formats from row, column and conditional rules, working out print regions,
     * and sorting a block of cells in place. Rows are held sparsely in m_rows and created on demand by
     * initRow, while row and column defaults come from m_rowInfo and m_colInfo. Most writes go through
     * the owning m_book, which parses formulas, supplies formats and receives change notifications.
     * Sorting shares state with sortIndices through the sortArea, sortKeys, sortOrder and
     * sortByColumns fields, which are only valid while sort runs and are cleared afterwards.
     */

    /**
     * When the print-area name yields no areas, the region is derived from the active range grown
     * to cover every shape's bottom-right anchor, then pinned to start at the first row and
     * column. For example, an active range of rows 2..9 and columns 1..3 with a shape ending at
     * row 15, column 2 becomes rows 0..15, columns 0..3.
     */
    public void getPrintRegion(AG area, boolean definedPrintRegion) {
        if (!definedPrintRegion) {
            this.getPrintRegionFromName(area);
        }
        if (area.getAreaCount() == 0) {
            EK range = new EK();
            this.getActiveRange(range);
            EK drawingBounds = new EK();
            if (this.hasDrawing()) {
                ShapeContainer drawingImpl = this.getDrawingImpl();
                // Only the far corner of each anchor matters, since the region is later forced to
                // start at the origin anyway.
                for (int i = 0; i < drawingImpl.getShapeCount(); ++i) {
                    UC toponchor = (UC)drawingImpl.getShapeImpl(i).getClientAnchorReadOnly();
                    if (toponchor.getRow2() > drawingBounds.getRow2()) {
                        drawingBounds.setRow2(toponchor.getRow2());
                    }
                    if (toponchor.getCol2() > drawingBounds.getCol2()) {
                        drawingBounds.setCol2(toponchor.getCol2());
                    }
                }
            }
            if (!drawingBounds.isInvalid()) {
                // With no cells in use, the drawings alone define the region.
                if (range.isInvalid()) {
                    range.copy(drawingBounds);
                }
                else {
                    if (drawingBounds.getRow2() > range.getRow2()) {
                        range.setRow2(drawingBounds.getRow2());
                    }
                    if (drawingBounds.getCol2() > range.getCol2()) {
                        range.setCol2(drawingBounds.getCol2());
                    }
                }
            }
            if (!range.isInvalid()) {
                range.setCol1(0);
                range.setRow1(0);
                area.add(range);
            }
        }
    }

    public void getPrintRegionFromName(AG area) {
        // Looks up the built-in name scoped best to this sheet; without one the list is emptied so
        // callers see zero areas.
        final XD definitionName = this.m_book.findBestDefinedName(XD.builtinName(6), this);
        if (definitionName != null) {
            definitionName.collectAreas(this, area);
        }
        else {
            area.clear();
        }
    }

    public void getPrintTitles(AG area) {
        // Same lookup as getPrintRegionFromName but for the built-in name with index 7; a missing
        // name leaves the list empty.
        final XD definitionName = this.m_book.findBestDefinedName(XD.builtinName(7), this);
        if (definitionName != null) {
            definitionName.collectAreas(this, area);
        }
        else {
            area.clear();
        }
    }

    /**
     * Returns null both for rows past the end of m_rows and for slots that were never created by
     * initRow.
     */
    public final KG getRow(int row) {
        return (row >= this.m_rows.getSize()) ? null : this.m_rows.get(row);
    }

    public final int getRow1() {
        return this.m_rows.getFirst();
    }

    public final int getRow2() {
        // Yields -1 when the sheet has no rows at all.
        return this.m_rows.getSize() - 1;
    }

    public DK getHeadlessSheetViewInfo() {
        return this.sheetViewInfos.getFirst();
    }

    public void getText(int row, int col, boolean recalc, R_2 text) {
        text.clear();
        final DC cell = this.getCell(row, col);
        if (cell != null) {
            // Recalculation is only requested for formula cells, since other cells have no pending
            // result.
            if (recalc && cell.isFormula()) {
                this.m_book.checkRecalc(true);
            }
            cell.getText(text, this.getGroup());
        }
        // else, the cell doesn't exist, text is empty,
        // so no use checking if caller wants to recalc on input...
    }

    /**
     * Combines row and column formats for a cell that has none of its own. When both are
     * non-default and differ, the column format is copied into formats[slot] and the row format
     * merged over it; the pair is remembered by identity so a repeat call with the same row and
     * column formats returns the scratch object without rebuilding. Otherwise the column format
     * wins if it is non-default, else the row format. The returned scratch object is overwritten
     * by the next call with a different pair on the same slot.
     */
    public AS getTmpFormat(int row, final int col, final int slot) {
        final AS format = this.m_rowInfo.getInfo(row).getFormat();
        final AS format2 = this.m_colInfo.getInfo(col).getFormat();
        AS cellFormat;
        if (format2 != this.m_book.getDefaultFormat() && format != this.m_book.getDefaultFormat() && format != format2) {
            final AS cellFormat2 = this.tmpFormats[slot];
            if (this.tmpColFormats[slot] == format2 && this.tmpRowFormats[slot] == format) {
                cellFormat = cellFormat2;
            }
            else {
                this.tmpColFormats[slot] = format2;
                cellFormat2.copy(format2, this.m_book.getNullCopyInfo());
                this.tmpRowFormats[slot] = format;
                cellFormat2.mergeFrom(format);
                // The scratch copy is marked as neither pooled nor in use so it is not treated as
                // a shared pooled format.
                cellFormat2.pooled = false;
                cellFormat2.inUse = false;
                cellFormat = cellFormat2;
            }
        }
        else {
            cellFormat = ((format2 != this.m_book.getDefaultFormat()) ? format2 : format);
        }
        return cellFormat;
    }

    /**
     * Walks the conditional format infos from the last index down to zero; for each info whose
     * areas contain the cell, its formats are tried in order and the first match wins. The base
     * format is cloned before the match is applied, so cellFormat itself is never changed, and the
     * method returns at the first applied match, so higher-indexed infos take precedence. With no
     * match the original format is returned unchanged.
     */
    public AS applyConditionalFormats(final DC cell, final int row, final int col, final AS cellFormat) {
        AS result = cellFormat;
        int conditionalFormatInfoCount = this.getConditionalFormatInfoCount();
        nextInfo:
        while (conditionalFormatInfoCount-- > 0) {
            final XB conditionalFormatInfo = this.m_conditionalFormatInfos.get(conditionalFormatInfoCount);
            // Cheap rejection before scanning the info's areas one by one.
            if (!conditionalFormatInfo.contains(row, col)) {
                continue;
            }
            // the cell must lie in one of the areas of this info
            int areaCount = conditionalFormatInfo.getAreaCount();
            // Counts areaCount down; reaching zero without a containing area skips to the next
            // info.
            do {
                if (areaCount-- <= 0) {
                    continue nextInfo;
                }
            } while (!conditionalFormatInfo.getArea(areaCount).contains(row, col));
            for (int conditionalFormatCount = conditionalFormatInfo.getConditionalFormatCount(), i = 0; i < conditionalFormatCount; ++i) {
                final QB conditionalFormat = conditionalFormatInfo.getConditionalFormat(i);
                if (conditionalFormat.matches(cell, row, col)) {
                    try {
                        result = (AS)cellFormat.clone(this.m_book.getNullCopyInfo());
                        conditionalFormat.applyTo(result);
                        return result;
                    }
                    catch (final Throwable t) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * No bounds or null check, unlike getRow; the caller must know the row index is within m_rows.
     */
    public final KG getUncheckedRow(final int row) {
        return this.m_rows.get(row);
    }

    /**
     * Missing rows and missing cells both produce an empty value rather than an error.
     */
    public void getValue(final int row, final int col, final CI.AS value) {
        if (row < this.m_rows.getSize()) {
            final KG sheetRow = this.m_rows.get(row);
            if (sheetRow != null) {
                final DC cell = sheetRow.getCell(col);
                if (cell != null) {
                    value.copy(cell);
                    return;
                }
            }
        }
        value.setEmpty();
    }

    /**
     * For an absent cell, the column format is used only when it is non-default and flagged
     * m_bUseFormat; otherwise the row format decides.
     */
    public short getValueFormatType(final int row, final int col) {
        final DC cell = this.getCell(row, col);
        AS cellFormat;
        if (cell != null) {
            cellFormat = cell.m_format;
        }
        else {
            final AS format = this.m_colInfo.getInfo(col).getFormat();
            if (format != this.m_book.getDefaultFormat() && format.m_bUseFormat) {
                cellFormat = format;
            }
            else {
                cellFormat = this.m_rowInfo.getInfo(row).getFormat();
            }
        }
        return (short)cellFormat.m_valueFormat.getType();
    }

    /**
     * Grows m_rows to row + 1 entries when needed and creates the Row lazily, so afterwards
     * getRow(row) is never null.
     */
    public final KG initRow(final int row) {
        if (this.m_rows.getSize() <= row) {
            this.m_rows.setSize(row + 1, true);
        }
        KG sheetRow = this.m_rows.get(row);
        if (sheetRow == null) {
            sheetRow = new KG(this);
            this.m_rows.setObject(row, sheetRow);
        }
        return sheetRow;
    }

    public boolean isColHidden(final int col) {
        return this.m_colInfo.getInfo(col).isHidden();
    }

    public boolean isDefaultRowHeightAutomatic() {
        return this.m_rowInfo.defaultHeightAutomatic;
    }

    public boolean isFormulaHyperlink(final int row, final int col) {
        final DC cell = this.getCell(row, col);
        if (cell != null && cell.isFormula()) {
            final RZ formula = cell.getFormula();
            if (formula != null && formula.isHyperlink()) {
                return true;
            }
        }
        return false;
    }

    public boolean isBasicHyperlink(final int row, final int col) {
    	// A cell counts as a plain hyperlink only when exactly one link covers that single cell.
    	HyperlinkCollection hyperlinks = getHyperlinks(row, col, row, col);
        return hyperlinks != null && hyperlinks.getHyperlinkCount() == 1;
    }

    public boolean isHyperlink(final int row, final int col) {
        return this.isBasicHyperlink(row, col) || this.isFormulaHyperlink(row, col);
    }

    public boolean isRowHeightAutomatic(final int row) {
        return this.m_rowInfo.getInfo(row).heightAutomatic;
    }

    public boolean isRowHidden(final int row) {
        return this.m_rowInfo.getInfo(row).isHidden();
    }

    public boolean isRCHidden(final RowColType type, final int index) {
        return (type != RowColType.ROWS) ? this.isColHidden(index) : this.isRowHidden(index);
    }

    /**
     * The cell must exist; there is no null check before marking it.
     */
    public void markHyperlinkAsFollowed(final int row, final int col) {
        this.getCell(row, col).setHyperlinkFollowed(true);
    }

    /**
     * Returns false only for an existing cell that is neither numeric nor empty. Missing rows,
     * missing cells and empty cells all read as zero and return true, so callers can treat blanks
     * as 0.
     */
    public boolean quickGetNumber(final int row, final int col, final CI.AS value) {
        if (row < this.m_rows.getSize()) {
            final KG sheetRow = this.m_rows.get(row);
            if (sheetRow != null) {
                final DC cell = sheetRow.getCell(col);
                if (cell != null) {
                    if (!cell.isNumber()) {
                        if (cell.isEmpty()) {
                            value.setZero();
                            return true;
                        }
                        return false;
                    }
                    value.setValue(cell.m_nNumber);
                    return true;
                }
            }
        }
        value.setZero();
        return true;
    }

    public void releaseLock() {
        this.m_book.releaseLock();
    }

    /**
     * Stores the formula in the top-left cell, records the array range on it, then copies that
     * anchor cell over the rest of the block. For rows 0..2 and columns 0..1, the first copy fills
     * row 0, column 1, and the second fills rows 1..2, columns 0..1.
     */
    public void setArrayFormula(final int row1, final int col1, final int row2, final int col2, final XJ parser, final E_2 localeInfo) throws ResourceException {
        this.checkLocked(row1, col1, row2, col2, (short)16);
        this.setFormula(row1, col1, true, parser, false, localeInfo);
        final DC cell = this.getCell(row1, col1);
        // The cell's own row and column are set before the array range is attached.
        cell.setRC(row1, col1);
        cell.getFormula().setArrayRange(this.m_book.getCalcEngine(), row1, col1, row2, col2);
        final EK area = new EK(row1, col1);
        final EK area2 = new EK();
        if (col2 > col1) {
            area2.set(row1, col1 + 1, row1, col2);
            this.copyRange(area2, this, area, null, (short)0, false, (short)1, false);
        }
        if (row2 > row1) {
            area2.set(row1 + 1, col1, row2, col2);
            this.copyRange(area2, this, area, null, (short)0, false, (short)1, false);
        }
    }

    /**
     * A failure while loading the text, such as a field that is too long, reaches the caller; the
     * text is let go of either way.
     */
    public void setClipText(final String text, final GK range, final boolean insert, final boolean select) throws ResourceException {
        final TextSource loadContext = new TextSource(text);
        try {
            this.loadText(new RangeSpan(range), loadContext, insert, select);
        }
        finally {
            loadContext.release();
        }
    }

    public void setFormula(final int row, final int col, final String s, final E_2 basicLocaleInfo) throws ResourceException {
        this.setFormula(row, col, false, s, basicLocaleInfo);
    }

    /**
     * The parser is borrowed from the book's group and handed back after use.
     */
    public void setFormula(final int row, final int col, final boolean arrayFormula, final String s, final E_2 basicLocaleInfo) throws ResourceException {
        final LockableGroup group = this.m_book.getGroup();
        final XJ stringParser = group.getStringParser(s);
        this.setFormula(row, col, arrayFormula, stringParser, false, basicLocaleInfo);
        group.release(stringParser);
    }

    /**
     * Returns a bit set: 0x40 always, 0x20 when a value format from the parse was applied to the
     * cell, 0x10 when the formula is a hyperlink. An existing formula cell is reused with a fresh
     * change count; any other cell is replaced by a new calc cell.
     */
    private int storeFormula(final int row, final int col, final RZ formula, final int formatIndex) throws J_2, RangeException, ErrorTypes, ResourceException {
        int result = 0x40;
        DC cell = this.getCell(row, col);
        if (cell != null && cell.isFormula()) {
            cell.setLastChangeCount(this.m_book.m_relatedBooks.getNewChangeCount());
            this.m_book.formulaReplaced();
        }
        else {
            cell = this.newCalcCell(row, col, false, true, false);
        }
        final GS valueFormat = cell.getValueFormat();
        if (formatIndex >= 0) {
            final GS valueFormat2 = this.m_book.getValueFormat(formatIndex);
            // The parsed format is applied only when it differs from the cell's both by identity
            // and by type, and the cell's current type is not 1.
            if (valueFormat2 != valueFormat && valueFormat2.getType() != valueFormat.getType() && valueFormat.getType() != 1) {
                this.setValFormat(new EK(row, col, row, col), valueFormat2);
                result |= 0x20;
            }
        }
        if (formula.isHyperlink()) {
            this.markHyperlinkRange(row, col, row, col);
            result |= 0x10;
        }
        cell.setFormula(formula);
        this.m_book.modified(false);
        this.invalidateCalc();
        // Dependents are not notified while the book is loading.
        if (!this.m_book.loading) {
            this.formulaChanged(row, col);
        }
        return result;
    }

    /**
     * Checks the lock, parses the text and stores the result, returning the bit set from
     * storeFormula. In buffering mode a non-array formula is queued as an entry instead and 0 is
     * returned when the entry is accepted; if it is not accepted the formula is stored directly.
     * The parsed value format index is passed on only when useParsedFormat is set.
     */
    public int setFormula(final int row, final int col, final boolean arrayFormula, final XJ parser, final boolean useParsedFormat, final E_2 basicLocaleInfo) throws ResourceException {
        this.checkLocked(row, col, row, col, (short)8);
        this.parsedFormatIndex[0] = -1;
        // Flag 16384 is added only for array formulas.
        final RZ formula = this.m_book.getCalcEngine().parse(parser, this.m_book, this, row, col, 0x3000 | (arrayFormula ? 16384 : 0), this.parsedFormatIndex, basicLocaleInfo);
        if (!arrayFormula && this.isCollectingEdits()) {
            final ZJ entry = this.borrowed();
            entry.setFormula(formula);
            if (this.add(row, col, entry, true)) {
                return 0;
            }
        }
        return this.storeFormula(row, col, formula, useParsedFormat ? this.parsedFormatIndex[0] : -1);
    }

    public final void setText(final int row, final int col, final R_2 text) throws ResourceException {
        // Text longer than 32767 characters raises error 25 before anything is written.
        if (text.getLength() > 32767) {
            this.throwSXException((short)25);
        }
        this.setTextWithoutException(row, col, text);
    }

    public void setTextWithoutException(final int row, final int col, final R_2 value) {
        this.newCell(row, col, false, true, true).setValue(value);
    }

    /**
     * A null value keeps the cell's current content and changes only its format.
     */
    public void setTextAndFormat(final int row, final int col, final R_2 value, final AS format, final boolean update) {
        final DC cell = this.newCell(row, col, false, false, update);
        if (value != null) {
            cell.setValue(value);
        }
        cell.setFormat(format);
    }

    public void setNumberAndFormat(final int row, final int col, final double value, final AS format, final boolean update) {
        final DC cell = this.newCell(row, col, false, false, update);
        cell.setValue(value);
        cell.setFormat(format);
    }

    public void setErrorAndFormat(final int row, final int col, final short error, final AS format, final boolean update) {
        final DC cell = this.newCell(row, col, false, false, update);
        cell.setError(error);
        cell.setFormat(format);
    }

    public void setValFormat(final EK area, final GS format) {
        new ValueFormatApplier(this, area, format).apply(false);
    }

    @Override
    public void shrink() {
        super.shrink();
        this.m_rows.shrinkArrayOfArrays();
        this.rowTexts.shrink();
        this.colTexts.shrink();
    }

    /**
     * Uses every entry of keys as a sort key.
     */
    public void sort(final int row1, final int col1, final int row2, final int col2, final boolean sortByColumns, final int[] keys) throws ResourceException {
        this.sort(row1, col1, row2, col2, sortByColumns, keys, keys.length);
    }

    /**
     * Reorders rows or columns inside the given block. With sortByColumns set, keys name columns
     * within the block and whole rows are reordered; otherwise keys name rows and columns are
     * reordered. Keys are 1-based positions; for example, a block of columns 1..3 allows keys 1..3
     * and their negatives, and anything else raises a bad-argument error. Whole-row and
     * whole-column blocks are first trimmed to the used part of the sheet, stretched to reach the
     * furthest key.
     */
    public void sort(final int row1, final int col1, final int row2, final int col2, final boolean sortByColumns, final int[] keys, final int keyCount) throws ResourceException {
        // Recorded even when keyCount is zero or negative, in which case nothing is sorted.
        this.sortKeyCount = keyCount;
        if (keyCount <= 0) {
            return;
        }
        this.checkAnchors(row1, col1, row2, col2);
        this.sortKeys = keys;
        final EK sortArea = new EK(row1, col1, row2, col2);
        this.sortArea = sortArea;
        this.sortByColumns = sortByColumns;
        final boolean wholeRows = this.sortArea.isWholeRows();
        final int keyLimit = sortByColumns ? this.sortArea.getNrCols() : this.sortArea.getNrRows();
        int max = 1;
        for (int i = 0; i < keyCount; ++i) {
            int key = keys[i];
            if (key < 0) {
                key = -key;
            }
            if (key > max) {
                max = key;
            }
            if (key < 1 || key > keyLimit) {
                this.throwBadArgument();
            }
        }
        // A whole-row block is clipped to the active range's last column, grown to include the
        // furthest key column if needed.
        if (wholeRows) {
            final EK area = new EK();
            this.getActiveRange(area);
            if (sortByColumns && max - 1 > area.getCol2()) {
                area.setCol2(max - 1);
            }
            sortArea.setCol2(area.getCol2());
        }
        // A whole-column block is clipped the same way, using the last existing row or the
        // furthest key row.
        if (this.sortArea.isWholeCols()) {
            int lastRow = this.getRow2();
            if (!sortByColumns && max - 1 > lastRow) {
                lastRow = max - 1;
            }
            sortArea.setRow2(lastRow);
        }
        // set when a formula lies in a key row or column
        int keyFormulaFound = 0;
        // Scans every cell in the block: merged cells and array formulas abort the sort, and any
        // formula in a key row or column forces a recalculation so keys compare current results.
        final VI iterator = new VI(this, this.sortArea);
        if (iterator.getFirst()) {
            do {
                if (iterator.m_cell.m_format.m_bMergeCells) {
                    throw new ResourceException((short)62);
                }
                if (iterator.m_cell.isFormula()) {
                    if (iterator.m_cell.isArrayFormula()) {
                        throw new ResourceException((short)63);
                    }
                    if (keyFormulaFound != 0) {
                        // Once a key formula is found, the key search is skipped, but the scan
                        // goes on to check the remaining cells for merges and arrays.
                        continue;
                    }
                    final int position = (sortByColumns ? (iterator.m_nCol - col1) : (iterator.m_nRow - row1)) + 1;
                    for (int j = 0; j < keyCount; ++j) {
                        if (Math.abs(keys[j]) == position) {
                            keyFormulaFound = 1;
                            break;
                        }
                    }
                }
            } while (iterator.getNext());
        }
        if (keyFormulaFound != 0) {
            this.m_book.checkRecalc(true);
        }
        // From here nrRows holds the number of items being reordered: rows when sorting by
        // columns, columns otherwise.
        int nrRows = this.sortArea.getNrRows();
        int nrCols = this.sortArea.getNrCols();
        if (!sortByColumns) {
            nrRows = nrCols;
        }
        try {
            this.sortOrder = new int[nrRows];
            final DC[] cells = new DC[nrRows];
            // Every row of the block is created and widened to the last column so putCell and
            // setCell can address any position without growing.
            this.ensureRowCapacity(this.sortArea.getRow2());
            for (int row = this.sortArea.getRow1(); row <= this.sortArea.getRow2(); ++row) {
                this.initRow(row).growCells(this.sortArea.getCol2());
            }
            int first;
            if (sortByColumns) {
                first = this.sortArea.getRow1();
            }
            else {
                first = this.sortArea.getCol1();
            }
            // Starts from the identity order; for a block beginning at row 4 with three rows this
            // is 4, 5, 6 before sortIndices reorders it.
            for (int i = 0; i < nrRows; ++i) {
                this.sortOrder[i] = first + i;
            }
            if (nrRows > 1) {
                this.mergeSort(this.sortOrder.clone(), this.sortOrder, 0, nrRows);
            }
            final EG relatedBooks = this.m_book.m_relatedBooks;
            final HyperlinkCollection singleCellLinks = HyperlinkCollection.getSingleCellLinks(this, this.sortArea);
            final int newChangeCount = relatedBooks.getNewChangeCount();
            boolean cleared = false;
            boolean lookAtStable = false;
            // True when the related books record no earlier clearing of cells.
            final boolean noneCleared = relatedBooks.m_iCellsClearedChangeCount <= 1;
            if (sortByColumns) {
                for (int col = this.sortArea.getCol1(); col <= this.sortArea.getCol2(); ++col) {
                    for (int i = 0; i < nrRows; ++i) {
                        cells[i] = this.getCell(this.sortOrder[i], col);
                    }
                    // All columns but the last are handled identically; the last one also shrinks
                    // rows that received an empty slot, once the row is complete.
                    if (col < this.sortArea.getCol2()) {
                        for (int i = 0; i < nrRows; ++i) {
                            // Positions already holding their sorted item are left untouched.
                            if (first + i != this.sortOrder[i]) {
                                final DC cell = cells[i];
                                if (cell != null) {
                                    // Moving a cell with a change count of 1 or less, or an empty
                                    // slot when nothing was cleared before, tells the related
                                    // books to re-examine stable cells.
                                    if (cell.getLastChangeCount() <= 1) {
                                        lookAtStable = true;
                                    }
                                    cell.setRC(first + i, col);
                                    cell.setLastChangeCount(newChangeCount);
                                }
                                else {
                                    cleared = true;
                                    lookAtStable |= noneCleared;
                                }
                                this.putCell(first + i, col, cell);
                                if (singleCellLinks != null) {
                                    singleCellLinks.moveLinkWithCell(cell, first + i, col);
                                }
                            }
                        }
                    }
                    else {
                        for (int i = 0; i < nrRows; ++i) {
                            if (first + i != this.sortOrder[i]) {
                                final DC cell = cells[i];
                                if (cell != null) {
                                    if (cell.getLastChangeCount() <= 1) {
                                        lookAtStable = true;
                                    }
                                    cell.setRC(first + i, col);
                                    cell.setLastChangeCount(newChangeCount);
                                }
                                else {
                                    cleared = true;
                                    lookAtStable |= noneCleared;
                                }
                                this.putCell(first + i, col, cell);
                                if (cell == null) {
                                    this.getRow(first + i).shrink();
                                }
                                if (singleCellLinks != null) {
                                    singleCellLinks.moveLinkWithCell(cell, first + i, col);
                                }
                            }
                        }
                    }
                }
            }
            else {
                for (int row = this.sortArea.getRow1(); row <= this.sortArea.getRow2(); ++row) {
                    // Every row here exists because initRow was called for the whole block above.
                    final KG sheetRow = this.getRow(row);
                    // Reads all source cells first, since writing in place would overwrite cells
                    // not yet read.
                    for (int i = 0; i < nrRows; ++i) {
                        cells[i] = sheetRow.getCell(this.sortOrder[i]);
                    }
                    for (int i = 0; i < nrRows; ++i) {
                        if (first + i != this.sortOrder[i]) {
                            final DC cell = cells[i];
                            if (cell != null) {
                                if (cell.getLastChangeCount() <= 1) {
                                    lookAtStable = true;
                                }
                                cell.setRC(row, first + i);
                                cell.setLastChangeCount(newChangeCount);
                            }
                            else {
                                cleared = true;
                                lookAtStable |= noneCleared;
                            }
                            sheetRow.setCell(first + i, cell);
                            if (singleCellLinks != null) {
                                singleCellLinks.moveLinkWithCell(cell, row, first + i);
                            }
                        }
                    }
                    sheetRow.shrink();
                }
            }
            // Only the base class shrink runs here; the row cache is trimmed per row during the
            // moves.
            super.shrink();
            // Clearing is requested for the block's rows, and the book is marked modified and
            // notified.
            this.updateRows(this.sortArea.getRow1(), this.sortArea.getRow2(), false, true);
            if (lookAtStable) {
                relatedBooks.setLookAtStableCells();
            }
            if (cleared) {
                relatedBooks.clearedCells();
            }
        }
        catch (final OutOfMemoryError outOfMemoryError) {
            this.m_book.handleOutOfMemory();
            throw outOfMemoryError;
        }
        finally {
            // The shared sort fields are reset even on failure so no stale block or order survives
            // the call.
            this.sortArea = null;
            this.sortKeys = null;
            this.sortOrder = null;
        }
    }

    public R_2 unparse(final DC cell, final int row, final int col, final E_2 basicLocaleInfo) {
        return this.m_book.getCalcEngine().unparse(cell.getFormula(), this.m_book, this, row, col, basicLocaleInfo);
    }

    /**
     * Uses change type 0x20, change flags 3, and marks the book modified.
     */
    public void updateRows(final int nStartRow, final int nEndRow, final boolean structureChanged, final boolean clear) {
    	updateRows(nStartRow, nEndRow, structureChanged, clear, true);
    }
    
    public void updateRows(final int nStartRow, final int nEndRow, int changeTypes, int f_changed, final boolean structureChanged, final boolean clear) {
    	updateRows(nStartRow, nEndRow, changeTypes, f_changed, structureChanged, clear, true);
    }

    /**
     * Defaults the change type to 0x20 and the change flags to 3.
     */
    public void updateRows(final int nStartRow, final int nEndRow, final boolean structureChanged, final boolean clear, final boolean modified) {
        this.updateRows(nStartRow, nEndRow, 0x20, 3, structureChanged, clear, modified);
    }
    
    /**
     * Clears cell state for the rows first, then marks the book modified if requested.
     * Notification is sent only when sheetIndex is 0 or more and spans columns 0 to 0x7FFF; a
     * structural change adds flag 0x10.
     */
    public void updateRows(final int nStartRow, final int nEndRow, int changeTypes, int f_changed, final boolean structureChanged, final boolean clear, final boolean modified) {
        if (clear) {
        	this.clearCells(nStartRow, nEndRow);
        }
        if (modified) {
            this.m_book.modified(false);
        }
        if (this.sheetIndex >= 0) {
            if (structureChanged) {
                f_changed |= 0x10;
            }
            this.m_book.notifyModified(changeTypes, f_changed, this.sheetIndex, nStartRow, 0, this.sheetIndex, nEndRow, 0x7FFF);
        }
    }

    /*
     * Holds one sheet of a workbook: rows of cells in m_rows, row and column info, default formats,
     * names, drawing and filter pools, and a dirty row range. Cells are created or reused through
     * newCell, which picks a starting format from the existing cell or from the row and column
     * formats, then updates merged rows when editing. Layout changes are wrapped in
     * beginFixup/endFixup and reported through notifyChanged. writeTabbedText exports a range as
     * comma-separated text, either into a CharSegment or as encoded bytes.
     */

    /**
     * Despite the name, writes comma separators and CRLF line ends, or '\n' when writing into
     * charSegment. A non-null charSegment gets the text directly; otherwise each piece is encoded
     * with the converter for encoding and written to output.
     */
    public void writeTabbedText(int startRow, int startCol, int endRow, int endCol,
          boolean useDisplayFormat, ByteOutput output,
          R_2 charSegment, short encoding) throws Exception {
        IS converter = (charSegment != null) ? null : CB.getTextConverter(encoding);
        EK cellRange2 = new EK(startRow, startCol, endRow, endCol);
        NZ textBuffer = new NZ();
        // Reused encode buffer; it is replaced by a larger one whenever the converter reports that
        // it is too small.
        byte[] bytes = new byte[0x30];

        boolean wholeRows = cellRange2.isWholeRows();
        boolean wholeCols = cellRange2.isWholeCols();
        // Bounds the scan to existing rows; for example, with 10 rows and row2 of 50, endRow2
        // becomes 9.
        int endRow2 = m_rows.getSize() - 1;
        if (endRow2 > cellRange2.getRow2()) {
            endRow2 = cellRange2.getRow2();
        }
        if (wholeRows) {
            if (wholeCols) {
                // Both flags set: the active range replaces the requested one.
                getActiveRange(cellRange2);
            } else {
                // Columns restart at 0..-1, and col2 is widened to the largest getCell2() among
                // the existing rows up to endRow2.
                cellRange2.setCols(0, -1);
                for (int row = cellRange2.getRow1(); row <= endRow2; ++row) {
                    int maxCells;
                    KG rowArray = getRow(row);
                    if (rowArray == null || cellRange2.getCol2() >= (maxCells = rowArray.getCell2())) continue;
                    cellRange2.setCol2(maxCells);
                }
            }
        } else if (wholeCols) {
            // drop trailing rows that hold no cell in the column range
            for (; endRow2 > cellRange2.getRow1(); --endRow2) {
                KG rowCells = getRow(endRow2);
                if (rowCells == null) continue;
                DC firstCell = null;
                // Empty loop body; it stops at the first column in range that holds a cell.
                for (int col = cellRange2.getCol1(); col <= cellRange2.getCol2() && (firstCell = rowCells.getCell(col)) == null; ++col) {
                }
                if (firstCell != null) break;
            }
            cellRange2.setRow2(endRow2);
        }

        if (cellRange2.isInvalid()) {
            // The range 0..-1 makes the row loop below run zero times, so nothing but any prefix
            // bytes is written.
            cellRange2.set(0, 0, -1, -1);
        }

        // Encoding zero characters lets the converter emit whatever leading bytes it produces for
        // a stream; a negative result means the buffer is too small.
        int ucLen = (converter == null) ? 0 : converter.fromUnicode(bytes, textBuffer, 0, 0);
        if (ucLen < 0) {
            // A null buffer asks only for the required size, which is then used to allocate a
            // buffer for the real call.
            bytes = new byte[converter.fromUnicode(null, textBuffer, 0, 0)];
            ucLen = converter.fromUnicode(bytes, textBuffer, 0, 0);
        }
        if (ucLen > 0) {
            output.write(bytes, 0, ucLen);
        }

        // Missing rows and cells still produce their commas, so every output line has the same
        // number of fields.
        for (int row = cellRange2.getRow1(); row <= cellRange2.getRow2(); ++row) {
            KG rowCells = getRow(row);
            int col = cellRange2.getCol1();
            while (true) {
                DC cell;
                if (rowCells != null && (cell = rowCells.getCell(col)) != null) {
                    // Displayed text when useDisplayFormat is set; otherwise the raw value
                    // formatted through the cell's value format.
                    textBuffer.clear();
                    if (useDisplayFormat) {
                        cell.getText(textBuffer, getGroup());
                    } else {
                        cell.m_format.m_valueFormat.format(getGroup(), cell, textBuffer);
                    }
                    // double every quote, then quote values holding a comma or a quote
                    int pos = 0;
                    while ((pos = textBuffer.findChar(pos, '"')) != -1) {
                        // Inserting after the found quote and then stepping past it keeps the new
                        // quote from being found again; a"b becomes a""b.
                        textBuffer.insert("\"", ++pos);
                        ++pos;
                    }
                    // Wraps the field when it holds a comma or a quote, so a,b becomes "a,b" and
                    // a""b becomes "a""b".
                    int quotePos = textBuffer.findChar(0, ',');
                    if (quotePos == -1) {
                        quotePos = textBuffer.findChar(0, '"');
                    }
                    if (quotePos != -1) {
                        textBuffer.insert("\"", 0);
                        textBuffer.append("\"");
                    }
                    if (charSegment != null) {
                        // Grows the segment by the buffer length before appending.
                        charSegment.fastGrowSize(textBuffer.m_nLength);
                        charSegment.append(textBuffer);
                    } else {
                        int leftPos = 0;
                        int length = textBuffer.getLength();
                        // Same too-small buffer handling as the prefix write above.
                        int nWritten = converter.continueFromUnicode(bytes, textBuffer, leftPos, length);
                        if (nWritten < 0) {
                            bytes = new byte[converter.continueFromUnicode(null, textBuffer, leftPos, length)];
                            nWritten = converter.continueFromUnicode(bytes, textBuffer, leftPos, length);
                        }
                        output.write(bytes, 0, nWritten);
                    }
                }
                // No comma follows the last column.
                if (col == cellRange2.getCol2()) break;
                ++col;
                if (charSegment != null) {
                    charSegment.append(',');
                    continue;
                }
                textBuffer.clear();
                textBuffer.append(',');
                output.write(bytes, 0, converter.continueFromUnicode(bytes, textBuffer, 0, 1));
            }
            if (charSegment != null) {
                charSegment.append('\n');
                continue;
            }
            textBuffer.clear();
            textBuffer.append('\r');
            textBuffer.append('\n');
            output.write(bytes, 0, converter.continueFromUnicode(bytes, textBuffer, 0, 2));
        }
    }

    /**
     * Creates the string parser and three-slot format arrays; only the formats slots are filled,
     * while colFormats and ROWS stay null here. Reads m_book, so it must run after m_book is
     * assigned.
     */
    private void initScratch() {
        m_tmpStringParser = new XJ(m_book.getGroup());
        int i = 0;
        tmpFormats = new AS[3];
        tmpRowFormats = new AS[3];
        tmpColFormats = new AS[3];
        while (i < 3) {
            tmpFormats[i] = new AS();
            ++i;
        }
    }


    /**
     * Visits every formula cell, row by row. Optionally checks for interruption once per non-empty
     * row, which can throw InterruptedException. Does nothing when the book has no lockable group.
     * Shapes and conditional formats are revisited only when ignoreErrors is set.
     */
    void setLocked(boolean ignoreErrors, boolean forceFormulaCheck, boolean checkInterrupt, short locked) throws InterruptedException {
        LockableGroup lockableGroup = m_book.getGroup();
        if (lockableGroup == null) {
            return;
        }
        int count = getRowCount();
        for (int row = 0; row < count; ++row) {
            KG rowCells = m_rows.get(row);
            if (rowCells != null) {
                if (checkInterrupt && lockableGroup != null) {
                    lockableGroup.checkForInterrupt();
                }
                int columnCount = rowCells.getColCount();
                DC[] cellArray = rowCells.m_cells;
                // Reads the cell array directly, limited by getColCount().
                for (int col = 0; col < columnCount; ++col) {
                    DC cell = cellArray[col];
                    if (cell != null && cell.isFormula()) {
                        cell.visitFormula(ignoreErrors, forceFormulaCheck);
                    }
                }
            }
        }
        if (ignoreErrors) {
            if (hasDrawing()) {
                ShapeContainer drawingImpl = getDrawingImpl();
                for (int i = 0; i < drawingImpl.getShapeCount(); ++i) {
                    DB shapeImpl = drawingImpl.getShapeImpl(i);
                    // Shapes without m_cd are skipped.
                    if (shapeImpl.m_cd != null) {
                        shapeImpl.m_cd.visitFormulas(locked);
                    }
                }
            }
            int a = getConditionalFormatInfoCount();
            // Walks conditional formats from the last down to the first.
            while (a-- > 0) {
                XB conditionalFormatInfo = getConditionalFormatInfo(a);
                conditionalFormatInfo.C();
            }
        }
    }

    /**
     * Marks every cell, shape data, row and column format, the three sheet default formats and
     * every pivot range as used.
     */
    public void setUsed() {
        int a;
        VI cellIterator = new VI(this);
        if (cellIterator.getFirst()) {
            do {
                cellIterator.m_cell.setUsed();
            } while (cellIterator.getNext());
        }
        if (hasDrawing()) {
            ShapeContainer iterator = getDrawingImpl();
            a = 0;
            while (a < iterator.getShapeCount()) {
                iterator.getShapeImpl(a).m_cd.markUsed();
                ++a;
            }
        }
        m_rowInfo.moveFirst();
        // do-while: the first entry after moveFirst() is always marked, even before moveNext() is
        // tested.
        do {
            m_rowInfo.current.getFormat().setUsed();
        } while (m_rowInfo.moveNext());
        m_colInfo.moveFirst();
        do {
            m_colInfo.current.getFormat().setUsed();
        } while (m_colInfo.moveNext());
        topLeftHeaderFormat.setUsed();
        rowHeaderFormat.setUsed();
        colHeaderFormat.setUsed();
        a = 0;
        while (a < getPivotRangeCount()) {
            getPivotRangeImpl(a).setUsed();
            ++a;
        }
    }

    /**
     * Sets default row and column info, then marks the whole row span, 0 to 1073741823, as dirty.
     */
    void setDefaultRowColInfo() {
        m_rowInfo.setDefaults(1073741823, 255, 255, true);
        m_colInfo.setDefaults(32767, 2342, 1600, false);
        clearCells(0, 1073741823);
    }

    /**
     * Returns the sheet to default settings and names. The three default formats are rebuilt only
     * when clearFormats is true, so otherwise they stay null.
     */
    public void invalidateRowInfo(boolean clearFormats) {
        DK headlessSheetViewInfo = getHeadlessSheetViewInfo();
        setDefaultRowColInfo();
        maxShapeId = 0;
        hiddenState = 0;
        sheetLocked = false;
        protectionFlags = 17408;
        gridVisible = false;
        matrixScriptInstance = false;
        protectionPassword = 0;
        colHeaderFormat = null;
        rowHeaderFormat = null;
        topLeftHeaderFormat = null;
        headlessSheetViewInfo.init();
        pageSetup.init(CB.getBasicLocaleInfo(m_book.getGroup()));
        codeName = getNextAvailableSheetName(false, true);
        // Invalidates but does not collapse ranges, so no calc invalidation happens here.
        setPrevSheetName(getNextAvailableSheetName(false, false), true, false);
        int a = 0;
        // Each of the four selections that has no areas gets cell 0,0.
        while (a < 4) {
            if (headlessSheetViewInfo.getSelection(a).getAreaCount() == 0) {
                headlessSheetViewInfo.getSelection(a).setSelection(0, 0);
            }
            ++a;
        }
        if (clearFormats) {
            initDefaultFormats();
        }
    }

    public void initChartSheet() {
        setSheetType((short) 1);
        getHeadlessSheetViewInfo().initChartView();
    }

    /**
     * Always runs the base clear. The sheet's own state and names are reset only when clear is
     * true.
     */
    private void clearAll(boolean clear) {
        super.clear();
        if (clear) {
            topLeftText = null;
            m_rowInfo.clear();
            m_colInfo.clear();
            setDefaultRowColInfo();
            getHeadlessSheetViewInfo().clear();
            rowTexts.clear();
            colTexts.clear();
            pageSetup.clear();
            codeName = "";
            name = "";
            hyperlinks.clear();
        }
    }

    void setRow(int index, KG row) {
        m_rows.setObject(index, row);
    }

    /**
     * Precondition: the row already exists and col is within its m_cells array; nothing is grown
     * here.
     */
    // The cells of the rows learn the places they were moved to.
    private void setCellPositions(int row1, int row2) {
        for (int row = Math.max(row1, 0); row <= row2 && row < m_rows.getSize(); row++) {
            KG cells = getRow(row);
            if (cells == null) {
                continue;
            }
            for (int col = 0; col < cells.getColCount(); col++) {
                DC cell = cells.getCell(col);
                if (cell != null) {
                    cell.setRC(row, col);
                }
            }
        }
    }

    void putCell(int row, int col, DC cell) {
        KG cellArray = m_rows.get(row);
        DC[] cellArray2 = cellArray.m_cells;
        cellArray2[col] = cell;
    }

    /**
     * Same as ensureRowsSized with exact set to true.
     */
    void ensureRowCapacity(int row) {
        if (row >= m_rows.getSize()) {
            m_rows.setSize(row + 1, true);
        }
    }

    void ensureRowsSized(int row, boolean exact) {
        if (row >= m_rows.getSize()) {
            m_rows.setSize(row + 1, exact);
        }
    }

    void setCheckAnchorsMin(int minVal) {
        if (minVal > checkAnchorsMin) {
            checkAnchorsMin = minVal;
        }
    }

    /**
     * Case-insensitive comparison through the book's group, against headerText; isNameUsed does
     * the same against sheetName.
     */
    boolean isPrevSheetName(String name) {
        return getBook().getGroup().equalsIgnoreCase(this.name, name);
    }

    boolean isNameUsed(String name) {
        return getBook().getGroup().equalsIgnoreCase(codeName, name);
    }

    public void setPrevSheetName(String name, boolean invalidate, boolean collapseRanges) {
        // Change test that allows nulls: null to null is no change, null to "A" is a change, and
        // "A" to "A" is no change.
        if ((this.name == null) != (name == null) || name != null && !name.equals(this.name)) {
            this.name = name;
            if (invalidate) {
                m_book.modified(false);
                if (sheetIndex >= 0) {
                    // Notification is skipped for a sheet with a negative index.
                    m_book.notifyModified(4, 32, sheetIndex, 1073741823, 32767, sheetIndex, -2, -2);
                }
                if (collapseRanges) {
                    // Only with collapseRanges are checkForInterrupt and invalidateCalc also run.
                    checkForInterrupt();
                    invalidateCalc();
                }
            }
        }
    }

    /**
     * Only when colFormat is null: builds one format from the book's first font, default value
     * format and validation rule, registers it with the book, and shares it as the blank, row and
     * column format.
     */
    void initDefaultFormats() {
        if (topLeftHeaderFormat == null) {
            AS initialFormat = new AS();
            initialFormat.init(m_book.getFont(0), m_book.getDefaultValueFormat(), m_book.getDefaultValidationRule(), false, false, false, false, 4095, null, (short) 2, 0, false, (short) 1, (short) 0, false, (short) 0, false, true, false, false, true, false, 0, 14, 0, false);
            AS finalFormat = m_book.getFormat(m_book.m_formats.makeNewIndex(initialFormat));
            colHeaderFormat = finalFormat;
            rowHeaderFormat = finalFormat;
            topLeftHeaderFormat = finalFormat;
        }
    }

    /**
     * Returns customFormat unless it is the book default, in which case defaultFormat wins. When
     * both are non-default and differ, a clone of customFormat merged with defaultFormat is
     * registered as a new book format; the original is left as it was.
     */
    AS resolveFormat(AS defaultFormat, AS customFormat) {
        AS resolvedFormat = customFormat;
        if (resolvedFormat != m_book.getDefaultFormat()) {
            if (defaultFormat != m_book.getDefaultFormat() && defaultFormat != resolvedFormat) {
                resolvedFormat = (AS)resolvedFormat.clone(m_book.getNullCopyInfo());
                resolvedFormat.merge(defaultFormat);
                resolvedFormat = m_book.newFormat(resolvedFormat);
            }
        } else {
            resolvedFormat = defaultFormat;
        }
        return resolvedFormat;
    }

    /**
     * Column format takes priority, with the row format as the fallback or merged in; for example,
     * a default column over a bold row gives the bold row format.
     */
    AS getFormatAt(int row, int col) {
        AS rowFormat = m_rowInfo.getInfo(row).getFormat();
        AS colFormat = m_colInfo.getInfo(col).getFormat();
        return resolveFormat(rowFormat, colFormat);
    }

    /**
     * Returns the cell at row,col, reusing the existing one when the factory allows it and the
     * cell is not preserved; otherwise it creates a new cell and stores it. The new cell takes the
     * old cell's format, or, for an empty position, the row and column format or the book default.
     * It gets a fresh change count and the old hyperlink-followed flag.
     */
    public DC newCell(int row, int col, boolean preserveIfHyperlink, boolean useRowColFormat, boolean forEditing, DC.Factory cellFactory) {
        KG cellArray = initRow(row);
        DC cell1 = cellArray.getCell(col);
        DC existingCell = cell1;
        // Cleared each call; afterwards it holds the preserved cell that this call replaced, if
        // any.
        previousCell = null;
        EG workbook = m_book.m_relatedBooks;
        // An empty position uses the book's cleared-cells count instead of a cell's own count.
        int changeCount = cell1 == null ? workbook.m_iCellsClearedChangeCount : cell1.getLastChangeCount();
        if (changeCount <= 1) {
            workbook.setLookAtStableCells();
        }
        if (cell1 != null && preserveIfHyperlink) {
            if (cell1.shouldPreserve()) {
                previousCell = cell1;
                // A preserved cell is never reused, but existingCell still keeps it, so its format
                // is carried over.
                cell1 = null;
            }
        }
        if (cell1 == null || !cellFactory.canReuse(cell1)) {
            AS defaultFormat;
            if (existingCell == null) {
                defaultFormat = useRowColFormat ? getFormatAt(row, col) : m_book.getDefaultFormat();
            } else {
                defaultFormat = existingCell.getFormat();
            }
            cell1 = cellFactory.createCell(this, defaultFormat, row, col);
            if (existingCell != null) {
                if (previousCell != null) {
                    // Preserved cells are only unlinked, not cleared, so the cell object kept in
                    // addHyperlink stays intact.
                    cellArray.setCell(col, null);
                } else {
                    cellArray.clear(col);
                }
                invalidateCalc();
            } else {
                // A new position needs room in the row array before setCell.
                cellArray.growTo(col);
            }
            cellArray.setCell(col, cell1);
        }
        cell1.setLastChangeCount(workbook.getNewChangeCount());
        if (forEditing) {
            // Editing updates the rows this cell covers, including merged rows below it.
            updateMergedRows(row, col, cell1);
        }
        if (existingCell != null && existingCell.isHyperlinkFollowed()) {
            cell1.setHyperlinkFollowed(true);
        }
        checkEditCut();
        return cell1;
    }

    /**
     * Uses the sheet's own default cell factory; newCalcCell uses the calc engine's factory
     * instead.
     */
    public DC newCell(int row, int col, boolean preserveIfHyperlink, boolean useRowColFormat, boolean forEditing) {
        return newCell(row, col, preserveIfHyperlink, useRowColFormat, forEditing, cellFactory);
    }

    public DC newCalcCell(int row, int col, boolean preserveIfHyperlink, boolean useRowColFormat, boolean forEditing) {
        return newCell(row, col, preserveIfHyperlink, useRowColFormat, forEditing, m_book.getCalcEngine().getCellFactory());
    }

    /**
     * For a merged cell the update runs through the merge's last row, for example rows 4..6 for a
     * merge starting at row 4.
     */
    private void updateMergedRows(int row, int col, DC cell) {
        int row2 = row;
        if (cell.m_format.m_bMergeCells) {
            row2 = getMergedCell(row, col).getRow2();
        }
        updateRows(row, row2, false, true);
    }

    /**
     * Returns the same cleared entry each time, so a caller must finish with it before the next
     * call.
     */
    ZJ borrowed() {
        if (borrowedEntry == null) {
            borrowedEntry = new ZJ();
        }
        borrowedEntry.clear();
        return borrowedEntry;
    }

    /**
     * performInvalidate also marks the whole sheet changed, without the 8 bit and without widening
     * the dirty range.
     */
    void resetColInfo(int col, boolean performInvalidate) {
        m_colInfo.reset(col);
        if (performInvalidate) {
            invalidateAll(false, false);
        }
    }

    void resetRowInfo(int row, boolean performInvalidate) {
        m_rowInfo.reset(row);
        if (performInvalidate) {
            invalidateAll(false, false);
        }
    }

    public void setModified() {
        m_book.modified(false);
    }

    /**
     * Maps chartUpdate to notifyChanged's markDirty and clearFormats to its updateChart, and
     * always marks the book modified.
     */
    public void invalidateAll(boolean chartUpdate, boolean clearFormats) {
        notifyChanged(chartUpdate, clearFormats, true);
    }

    /**
     * updateChart marks all rows dirty. markDirty turns objectMask 4 into 12 and sets updateMask
     * to 0x80. A negative sheetIndex skips the notification.
     */
    void notifyChanged(boolean markDirty, boolean updateChart, boolean forceRecalc) {
        int objectMask;
        int updateMask;
        if (updateChart) {
            clearCells(0, 1073741823);
        }
        if (forceRecalc) {
            m_book.modified(false);
        }
        objectMask = 4;
        updateMask = 0;
        if (markDirty) {
            objectMask |= 8;
            updateMask = 0x80;
        }
        if (sheetIndex >= 0) {
            m_book.notifyModified(objectMask, updateMask, sheetIndex, 0x3fffffff, 32767, sheetIndex, -2, -2);
        }
    }

    // widens the dirty row range to cover the given rows
    void clearCells(int rowStart, int rowEnd) {
        // Reversed bounds are swapped, so (9,3) widens the range to cover 3..9.
        if (rowStart > rowEnd) {
            int temp = rowStart;
            rowStart = rowEnd;
            rowEnd = temp;
        }
        if (rowStart < dirtyRowMin) {
            dirtyRowMin = rowStart;
        }
        if (rowEnd > dirtyRowMax) {
            dirtyRowMax = rowEnd;
        }
    }

    /**
     * Sets min above max, so the range is empty and the next clearCells sets both ends.
     */
    void clearDirtyRows() {
        dirtyRowMin = 1073741823;
        dirtyRowMax = 0;
    }

    /**
     * Asks the calc engine to recalculate this one cell.
     */
    void recalcCell(int row, int col) {
        m_book.getCalcEngine().recalc(this, row, col);
    }

    /**
     * Marks the book modified before changing the column info.
     */
    public void setColInfoFormat(int col1, int col2, boolean hidden, int width, AS colFormat, int formatFlags, boolean collapsed, boolean thickTop) throws ResourceException {
        m_book.modified(false);
        m_colInfo.setInfo(col1, col2, hidden, false, width, colFormat, formatFlags, collapsed, thickTop);
    }

    public void setColFormat(int col1, int col2, AS format) {
        m_book.modified(false);
        m_colInfo.setFormat(col1, col2, format);
    }

    public void setRowFormat(int row1, int row2, AS format) {
        m_book.modified(false);
        m_rowInfo.setFormat(row1, row2, format);
    }

    /**
     * The batch update and the fixup pair bracket the resize, closing in reverse order. The second
     * invalidateAll argument marks every row dirty.
     */
    public void setColWidth(int col1, int col2, int width, boolean updateLayout) throws ResourceException {
        m_book.beginBatchUpdate();
        beginFixup(false, true, 0, col1);
        m_colInfo.setSize(col1, col2, width, updateLayout, false);
        invalidateAll(false, true);
        endFixup(false, true, 0, col1);
        m_book.endBatchUpdate();
    }

    public void setColHidden(int col1, int col2, boolean hide) throws ResourceException {
        beginFixup(false, true, 0, col1);
        m_colInfo.setHidden(col1, col2, hide);
        invalidateAll(false, true);
        endFixup(false, true, 0, col1);
    }

    public void setRowInfo(int row1, int row2, boolean updateLayout, boolean useLevel, int level, AS rowFormat, int formatFlags, boolean thickTop, boolean thickBottom) throws ResourceException {
        m_book.modified(false);
        m_rowInfo.setInfo(row1, row2, updateLayout, useLevel, level, rowFormat, formatFlags, thickTop, thickBottom);
    }

    public void setRowHeight(int row1, int row2, int height, boolean updateLayout, boolean arrayFormula) throws ResourceException {
        m_book.beginBatchUpdate();
        // Every row is marked dirty only when arrayFormula is true.
        beginFixup(true, false, row1, 0);
        m_rowInfo.setSize(row1, row2, height, updateLayout, arrayFormula);
        invalidateAll(false, arrayFormula);
        endFixup(true, false, row1, 0);
        m_book.endBatchUpdate();
    }

    /**
     * Unhiding is ignored while the data filter is hiding rows. setRowHiddenDirect skips that
     * check.
     */
    public void setRowHidden(int row1, int row2, boolean hide) throws ResourceException {
        if (!hide && this.hasDataFilter() && getDataFilter().isHidingData()) {
            return;
        }
        setRowHiddenDirect(row1, row2, hide);
    }

    public void setRowHiddenDirect(int row1, int row2, boolean hide) throws ResourceException {
        beginFixup(true, false, row1, 0);
        m_rowInfo.setHidden(row1, row2, hide);
        // Only showing rows marks every row dirty, since !hide is passed.
        invalidateAll(false, !hide);
        endFixup(true, false, row1, 0);
    }

    /**
     * True only when a cell exists at row,col and it holds a value.
     */
    boolean isOccupied(int row, int col) {
        DC cell = getCell(row, col);
        return cell != null && cell.isValue();
    }

    /**
     * Updates layout for a single row.
     */
    void updateRow(int row, boolean toggleExpand, boolean updateLayout) {
        updateRows(row, row, toggleExpand, updateLayout);
    }

    /*
     * Keeps one sheet's cells in per-row arrays and layers merged ranges, conditional formats and
     * hyperlinks over them, sending recalculation and repaint requests to the owning workbook.
     * Delimited text enters through loadText, which makes three passes over the scanner: pick the
     * separator, size the target span, then parse each field into a cell. A move is split into
     * prepareForMove, finishMove and cleanupMove, which share the pending move. Hyperlinks live in one
     * list, and every insert first removes the links it overlaps. Array formulas being copied are cut
     * down to the copy's source and destination bounds.
     */

    /**
     * Shares, clones or looks up a formula for the copy of cell placed at (row, col). Example: an
     * array over rows 5..7 whose copy source starts at row 6 is cut to rows 6..7. Only the source
     * cell at the cut top-left clones the formula and gives it the shifted, destination-cut range.
     * Every other member reads the formula back from the destination cell at that top-left. So
     * that cell must already be copied before the rest of the array.
     */
    private RZ getFormulaForCopy(int row, int col, DC cell, ED context) {
        RZ formula = cell.getFormula();
        if (!formula.isArrayFormula())
            return formula.clone(context);

        int aRow1 = formula.getArrayRow1();
        int aCol1 = formula.getArrayCol1();
        int aRow2 = formula.getArrayRow2();
        int aCol2 = formula.getArrayCol2();
        // A destination that lies inside the cell's own array on this same sheet keeps the shared
        // formula unchanged.
        if (row >= aRow1 && row <= aRow2 && col >= aCol1 && col <= aCol2
                && cell.m_sheet == this)
            return formula;

        if (aRow1 < copySrcRange.getRow1())
            aRow1 = copySrcRange.getRow1();
        if (aRow2 > copySrcRange.getRow2())
            aRow2 = copySrcRange.getRow2();
        if (aCol1 < copySrcRange.getCol1())
            aCol1 = copySrcRange.getCol1();
        if (aCol2 > copySrcRange.getCol2())
            aCol2 = copySrcRange.getCol2();
        int cellRow = cell.getRow();
        int cellCol = cell.getCol();
        if (cellRow == aRow1 && cellCol == aCol1) {
            RZ copy = formula.clone(context);
            int startRow = row;
            int startCol = col;
            int endRow = row + (aRow2 - aRow1);
            int endCol = col + (aCol2 - aCol1);
            if (startRow < copyDestRange.getRow1())
                startRow = copyDestRange.getRow1();
            if (endRow > copyDestRange.getRow2())
                endRow = copyDestRange.getRow2();
            if (startCol < copyDestRange.getCol1())
                startCol = copyDestRange.getCol1();
            if (endCol > copyDestRange.getCol2())
                endCol = copyDestRange.getCol2();
            copy
                    .setArrayRange(m_book.getCalcEngine(), startRow, startCol, endRow,
                            endCol);
            return copy;
        }
        // Steps back from the destination by this cell's offset from the array's top-left.
        // Example: source (7,3) cut to start at (6,2) and pasted at (11,5) reads the formula at
        // (10,4).
        return getCell(row - (cellRow - aRow1), col - (cellCol - aCol1)).getFormula();
    }

    /**
     * Fills only empty slots in the rectangle with new cells that share format and one new change
     * count; cells already there are left untouched.
     */
    public void createNewValueCells(int row1, int col1, int row2, int col2,
                                    AS format) {
        int newChangeCount = m_book.m_relatedBooks.getNewChangeCount();
        // Rows must exist up to row2 before initRow, and growCells makes index col2 valid in each
        // row array.
        ensureRowCapacity(row2);
        DC[] cells;
        for (int row = row1; row <= row2; row++) {
            KG rowCellArray = this.initRow(row);
            rowCellArray.growCells(col2);
            cells = rowCellArray.m_cells;
            for (int col = col1; col <= col2; col++) {
                if (cells[col] == null) {
                    cells[col] = new DC(this, format);
                    cells[col].setLastChangeCount(newChangeCount);
                }
            }
        }
    }

    void clearRow(int row) {
        if ((row <= getRow2()) && getRow(row) != null)
            setRow(row, null);
    }

    /**
     * Walks the linked column-info list from its first entry and stops at the first format that is
     * not the very same object (compared by reference, not equals).
     */
    boolean hasOtherColFormat(AS format) {
        RowColInfo entry = m_colInfo.getFirstInfo();
        do {
            if (format != entry.getFormat())
                return true;
        } while (null != (entry = entry.next));
        return false;
    }

    /**
     * Phase one of a two-phase move: it only records the arguments. finishMove applies them.
     */
    public void prepareForMove(int srcRow1, int srcCol1, int srcRow2,
                               int srcCol2, int dstRow, int dstCol, boolean a, boolean b, boolean c,
                               boolean d, int mode) throws RangeException {
        this.moveOperation = new _Move(srcRow1, srcCol1, srcRow2, srcCol2, dstRow,
                dstCol, a, b, c, d, mode);
    }

    /**
     * Releases the anchors held by the pending move and forgets the move; does nothing when no
     * move is pending.
     */
    public void cleanupMove() {
        if (this.moveOperation != null) {
            this.moveOperation.releaseAnchors();
            this.moveOperation = null;
        }
    }

    public void move(int srcRow1, int srcCol1, int srcRow2, int srcCol2,
                     int dstRow, int dstCol, boolean a, boolean b, boolean c, boolean d,
                     int mode) throws J_2, RangeException, ErrorTypes, SheetException {
        this.prepareForMove(srcRow1, srcCol1, srcRow2, srcCol2, dstRow, dstCol,
                a, b, c, d, mode);
        this.finishMove();
    }

    /**
     * Needs a prior prepareForMove. If applyMove throws, cleanupMove is skipped and the move stays
     * pending until cleanupMove is called.
     */
    public void finishMove() throws J_2, RangeException, ErrorTypes, SheetException {
        this.moveOperation.applyMove();
        this.cleanupMove();
    }

    /**
     * Reuses a registered conditional format whose conditions equal fcs, or else builds and
     * registers one holding all of them. The chosen format is then given a new area list made from
     * areas. Null or empty fcs, or null areas, does nothing.
     */
    void addConditionalFormat(QB[] fcs, GK[] areas) {
        if ((fcs == null || fcs.length == 0) || areas == null)
            return;

        XB result = null;
        for (int i = 0, n = getConditionalFormatInfoCount(); i < n; i++) {
            XB conditionalFormat = getConditionalFormatInfo(i);
            if (conditionalFormat.equals(fcs)) {
                result = conditionalFormat;
                break;
            }
        }

        if (result == null) {
            result = XB.create(this);
            for (int i = 0; i < fcs.length; i++) {
                result.add(fcs[i]);
            }
            m_conditionalFormatInfos.add(result);
        }

        AG axisList = new AG();
        for (int i = 0; i < areas.length; i++) {
            GK axis = areas[i];
            axisList.add(axis);
        }

        result.mergeAreas(axisList);

    }

    /**
     * Parses tab- or comma-separated text into the span starting at its top-left, writing
     * row2/col2 of the span. With asValues, cells are built directly with the format at each
     * position. Otherwise newCell creates them. growSize also decides whether a value format
     * recognised in the text is applied.
     */
    void loadText(RangeSpan span, CharScanner scanner, boolean growSize,
                  boolean asValues) throws ResourceException {
        char seps = '\t';
        int tabBalance = 0;
        scanner.restart();
        // use comma as separator if it occurs more often than tab
        char nc = scanner.getNextChar();
        while (nc != '\0') {
            while (nc != '\r' && nc != '\n') {
                if (nc == seps)
                    tabBalance++;
                if (nc == ',')
                    tabBalance--;
                if ((nc = scanner.getNextChar()) == '\0')
                    break;
            }
            if (nc == '\r' || nc == '\n') {
                // skip over CR, LF or CRLF
                char nch = nc;
                nc = scanner.getNextChar();
                if (nch == '\r' && nc == '\n')
                    nc = scanner.getNextChar();
            }
        }
        if (tabBalance < 0)
            seps = ',';

        // determine number of rows and columns in file
        scanner.restart();
        int rowCount = 0, colCount = 1;
        nc = scanner.getNextChar();
        while (nc != '\0') {
            rowCount++;
            int cols = 1;
            boolean quote = false;
            // Quotes toggle on every '"', so a separator inside quotes doesn't count. Example:
            // a,"b,c",d counts 3 columns. A line break still ends the row even inside quotes.
            do {
                if (nc == '"')
                    quote = !quote;

                if (nc == '\r' || nc == '\n')
                    break;
                if (nc == seps && !quote)
                    cols++;
            } while ((nc = scanner.getNextChar()) != '\0');
            if (cols > colCount)
                colCount = cols;
            if (nc == '\r' || nc == '\n') {
                // skip over CR, LF or CRLF
                char nch = nc;
                nc = scanner.getNextChar();
                if (nch == '\r' && nc == '\n')
                    nc = scanner.getNextChar();
            }
        }

        // first: set the ranges as it may result in an exception
        span.setRow2(span.getRow1() + rowCount - 1);
        span.setCol2(span.getCol1() + colCount - 1);
        if (rowCount == 0)
            return;
        // These limits are the same whole-sheet bounds hasMergedCells uses.
        if (span.getRow2() > 1073741823 || span.getCol2() > 32767) {
            throwSXException((short) 28);
        }

        // One reusable field buffer; a field that reaches 32767 characters raises the error below.
        char[] sequence = new char[(1024 * 32)];
        short[] fillCells = new short[1];

        // The target rectangle is cleared before parsing; the flags passed differ only by
        // asValues.
        clear(span.getRow1(), span.getCol1(), span.getRow2(), span.getCol2(),
                false, (short) 7,
                asValues ? (short) 7 : (short) 6, growSize);

        // parse text
        boolean done = false;
        XJ sp = getGroup().getStringParser();
        UI book = this.m_book;
        int changeCount = book.m_relatedBooks.getNewChangeCount();
        try {
            scanner.restart();
            ensureRowCapacity(span.getRow2());
            int row = span.getRow1();
            nc = scanner.getNextChar();
            while (nc != '\0') {
                KG ca = initRow(row);
                int col = span.getCol1();
                while (nc != '\0' && nc != '\r' && nc != '\n') {
                    int length = 0;
                    boolean quoted = false;
                    int quotes = 0;
                    // Reads one field up to an unquoted separator or a line end; quotes is the
                    // length of the current run of '"' characters.
                    for (; ; ) {
                        boolean quote = nc == '"';

                        if (quote)
                            quoted = !quoted;
                        if (quote)
                            quotes++;
                        else
                            quotes = 0;
                        if (nc == '\r' || nc == '\n' || (nc == seps && !quoted))
                            break;
                        if (length == 32767)
                            throwSXException((short) 25);
                        // leave out the quotes that enclose or escape the text
                        if ((!quoted || quotes != 1) && (quoted || !quote))
                            sequence[length++] = nc;
                        if ((nc = scanner.getNextChar()) == '\0')
                            break;
                    }
                    if (length != 0) {
                        // text with a leading zero stays a string
                        boolean check = hasLeadingZero(sequence, length);
                        sp.init(sequence, 0, length);
                        // Reset per field: -1 means stringToNumber recognised no value format.
                        // When growSize is set, null is passed instead and nothing is reported.
                        fillCells[0] = -1;
                        DC next;
                        if (asValues) {
                            ca.growTo(span.getCol2());
                            next = new DC(this, getFormatAt(row, col));
                            next.setLastChangeCount(changeCount);
                            // The text is stored as a string when it has a leading zero, when the
                            // cell's value format is type 8, or when number parsing fails.
                            if (check || next.m_format.m_valueFormat.getType() == 8
                                    || !next.stringToNumber(book.pool, sp, growSize ? null : fillCells))
                                next.setValue(sp);
                            ca.setCell(col, next);
                        } else {
                            next = newCell(row, col, false, true, false);
                            if (check || next.m_format.m_valueFormat.getType() == 8
                                    || !next.stringToNumber(book.pool, sp, growSize ? null : fillCells))
                                next.setValue(sp);
                        }
                        // Applies the recognised value format to this one cell only, and only if
                        // it differs from the cell's current one.
                        if (!growSize && fillCells[0] >= 0) {
                            // apply the value format recognized in the text
                            GS vf = book.getValueFormat(fillCells[0]);
                            if (vf != next.m_format.m_valueFormat)
                                setValFormat(new EK(row, col), vf);
                        }
                    }
                    // Any character other than a separator here is a line end or the end of text,
                    // which ends the row's loop.
                    if (nc == seps) {
                        col++;
                        nc = scanner.getNextChar();
                    }
                }
                // Trims the finished row's cell array before moving to the next line.
                this.m_rows.shrink(row);
                // End of text without a trailing line break ends the parse.
                if (nc != '\r' && nc != '\n')
                    break;
                char prev = nc;
                nc = scanner.getNextChar();
                if (prev == '\r' && nc == '\n')
                    nc = scanner.getNextChar();
                row++;
            }
            done = true;
        } finally {
            // The parser always goes back to the pool; finishLoad runs only when parsing failed
            // part-way.
            book.pool.release(sp);
            if (!done)
                book.finishLoad();
        }

        super.shrink();
    }

    /**
     * True when the first non-space character is '0'. Example: "  007" stays text so the zeros are
     * kept, while "10" and "x0" return false.
     */
    private boolean hasLeadingZero(char[] sequence, int length) {
        boolean check = false;
        for (int i = 0; i < length; ++i) {
            if (sequence[i] == '0') {
                check = true;
                break;
            }
            if (sequence[i] != ' ') {
                check = false;
                break;
            }
        }
        return check;
    }

    public final LockableGroup getGroup() {
        return m_book.getGroup();
    }

    /**
     * Clamps row2 to the last existing row, then trims each row array in turn.
     */
    void shrinkRows(int row1, int row2) {
        if (row2 > getRow2())
            row2 = getRow2();
        while (row1 <= row2)
            this.m_rows.shrink(row1++);

        super.shrink();
    }

    /**
     * Sorts indices by compare over [l, r) into to, swapping the roles of the two arrays at each
     * recursion level. Both arrays must hold the same contents in that range on entry. Ranges
     * shorter than 7 use insertion sort in place.
     */
    private void mergeSort(int[] from, int[] to, int l, int r) {
        int rl;
        if ((rl = r - l) < 7) {
            for (int i = l; i < r; i++)
                for (int j = i; j > l && compare(to[j - 1], to[j]) > 0; j--) {
                    int temp = to[j];
                    to[j] = to[j - 1];
                    to[j - 1] = temp;
                }
            return;
        }

        int m = (l + r) / 2;
        mergeSort(to, from, l, m);
        mergeSort(to, from, m, r);

        // When the two sorted halves are already in order (last of left <= first of right), one
        // copy replaces the merge.
        if (compare(from[m - 1], from[m]) <= 0) {
            System.arraycopy(from, l, to, l, rl);
            return;
        }

        int i = l, j = m;
        // Once the right half is used up (j == r), the rest come from the left. Ties take the left
        // element, which keeps equal items in their order.
        for (int k = l; k < r; k++)
            if (j < r) {
                if (i >= m || compare(from[i], from[j]) > 0)
                    to[k] = from[j++];
                else
                    to[k] = from[i++];
            } else {
                to[k] = from[i++];
            }
    }

    /**
     * The invalidate methods forward to the workbook unless suppressInvalidate is set;
     * invalidate() ignores the flag.
     */
    void invalidateRecalc() {
        if (!suppressInvalidate)
            m_book.invalidateRecalc();
    }

    void invalidateCalc() {
        if (!suppressInvalidate)
            m_book.invalidateCalcChain();
    }

    void invalidate() {
        m_book.invalidate(0x8000);
    }

    void invalidateSupBooks() {
        if (!suppressInvalidate)
            m_book.invalidateSupBooks();
    }

    /**
     * Evaluates the text as a reference relative to this sheet at (0, 0). It accepts a single cell
     * or a 1x1 area that names a sheet and stores its top-left; anything else raises a
     * bad-argument error.
     */
    void setLinkedCell(String string) throws ResourceException {
        ValueRange value = m_book.getCalcEngine().evaluate(string, this, 0, 0,
                false, m_book.getGroup().getBasicLocaleInfo());
        if (value.isCell() || (value.isArea() && value.getRowCount() == 1
                && value.getColCount() == 1)) {
            if (value.getSheet() == null) {
                throwBadArgument();
                return;
            }
            this.linkedSheet = value.getSheet();
            this.linkedRow = value.getRow1();
            this.linkedCol = value.getCol1();
        } else {
            throwBadArgument();
        }
    }

    /**
     * Only the sheet is cleared; a null linkedSheet is what marks "no linked cell", so linkedRow
     * and linkedCol keep stale values.
     */
    void clearLinkedCell() {
        this.linkedSheet = null;
    }

    public AS getTopLeftHeaderFormat() {
        return topLeftHeaderFormat;
    }

    public AS getRowHeaderFormat() {
        return rowHeaderFormat;
    }

    public AS getColHeaderFormat() {
        return colHeaderFormat;
    }

    public EK getMergedCell(int row, int col) {
        return (EK) m_anchors.findItem(row, col, N_2.eMergedCell);
    }

    /**
     * Makes sure every cell in the rectangle exists and interns its format with the workbook, so
     * cells with equal formats share one instance. Then it registers the merge anchor, and
     * repaints the rows only when refresh is set.
     */
    public void mergeCellsDirect(int row1, int col1, int row2, int col2,
                                 boolean refresh) {
        for (int r = row1; r <= row2; r++) {
            for (int c = col1; c <= col2; c++) {
                DC cell = getCell(r, c);
                if (cell == null) {
                    cell = newCell(r, c, false, true, false);
                }
                // the cells of a merge carry the merge flag in their format
                if (!cell.m_format.m_bMergeCells) {
                    cell.m_format = m_book.m_formats.derive(cell.m_format);
                    cell.m_format.m_bMergeCells = true;
                }
                cell.m_format = m_book.m_formats.intern(cell.m_format, true);
            }
        }
        MergedCell merge = new MergedCell(this, row1, col1, row2, col2);
        merge.insertAnchor(this, false);
        if (refresh)
            updateRows(row1, row2, false, false);
    }

    /**
     * Searches the whole sheet: rows up to 1073741823 and columns up to 32767.
     */
    public boolean hasMergedCells() {
        return hasMergedCells(0, 0, 1073741823, 32767);
    }

    public boolean hasMergedCells(int row1, int col1, int row2, int col2) {
        return m_anchors.findItem(row1, col1, row2, col2, N_2.eMergedCell) != null;
    }

    public RTree.Iterator getMergedCellsIterator() {
        return m_anchors.getIterator(N_2.eMergedCell);
    }

    public RTree.Iterator getMergedCellsIterator(int row1, int col1, int row2, int col2) {
        return m_anchors.getIterator(
                N_2.eMergedCell, row1, col1, row2, col2);
    }

    public void addConditionalFormatInfo(XB cfi) {
        m_conditionalFormatInfos.add(cfi);
    }

    public XB getConditionalFormatInfo(int index) {
        return m_conditionalFormatInfos.get(index);
    }

    /**
     * Returns the first format, in insertion order, whose covers(r) holds, or null.
     */
    public XB getConditionalFormatInfo(GK r) {
        for (int i = 0, n = getConditionalFormatInfoCount(); i < n; i++) {
            XB conditionalFormat = getConditionalFormatInfo(i);
            if (conditionalFormat.contains(r)) {
                return conditionalFormat;
            }
        }
        return null;
    }

    public int getConditionalFormatInfoCount() {
        return m_conditionalFormatInfos.getSize();
    }

    /**
     * Walks the areas from last to first and repaints each area's row span; the cols flag is
     * passed through.
     */
    void updateConditionalRows(XB cf, boolean cols) {
        int count = cf.getAreaCount();
        while (count-- > 0) {
            GK ref = cf.getAreaConst(count);
            updateRows(ref.getRow1(), ref.getRow2(), false, false, cols);
        }
    }

    /**
     * Checks the bounds, a non-empty link and a type from -1 to 5; types 3 and 4 also need a file
     * name found in the link. insertHyperlink then places the link, and recalc recalculates its
     * area.
     */
    public Hyperlink addHyperlink(int row1, int col1, int row2, int col2,
                                  String link, int type, String name, boolean recalc, boolean createDR)
            throws ResourceException {
        WS.checkRowsAndCols(row1, col1, row2, col2);
        if (link == null || link.length() < 1 || type < -1
                || type > 5) {
            throw new IllegalArgumentException();
        }
        if ((type == 3 || type == 4) && Hyperlink.getFileName(link) == null) {
            throw new SheetException(ErrorCode.eGeneric);
        }
        Hyperlink hyperlink = new Hyperlink(this, row1, col1, row2, col2,
                type, link, name);
        insertHyperlink(hyperlink, createDR);
        if (recalc)
            recalcArea(row1, col1, row2, col2);
        return hyperlink;
    }

    public Hyperlink addHyperlink(int row1, int col1, int row2, int col2,
                                  String link, int type, String name) throws ResourceException {
        return addHyperlink(row1, col1, row2, col2, link, type, name, true,
                false);
    }

    public int getHyperlinkCount() {
        return hyperlinks.getSize();
    }

    public Hyperlink getHyperlink(int index) {
        return (Hyperlink) hyperlinks.getObject(index);
    }

    /**
     * Returns null, not an empty array, when there are no hyperlinks.
     */
    public XS[] getHyperlinks() {
        XS[] links = null;
        int count = getHyperlinkCount();
        if (count > 0) {
            links = new XS[count];
            for (int ii = 0; ii < count; ++ii) {
                links[ii] = getHyperlink(ii).getAPI();
            }
        }
        return links;
    }

    public HyperlinkCollection getHyperlinks(int row1, int col1, int row2, int col2) {
        return HyperlinkCollection.getHyperlinks(this, row1, col1, row2, col2);
    }

    public HyperlinkCollection getHyperlinks(GK range) {
        return getHyperlinks(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
    }

    /**
     * Removes every hyperlink that meets the rectangle. With isSplit, the parts of each old link
     * outside the rectangle come back as new links with the same target, type and tooltip. A part
     * that fails with ResourceException is skipped. Without isSplit, the link's anchor is deleted.
     */
    private void removeHyperlinksIn(boolean isSplit, final int row1,
                                    final int col1, final int row2, final int col2) {
        java.util.Iterator iter = IteratorUtil.select(
                hyperlinks.iterator(), new IteratorUtil.Selector() {
                    public boolean select(Object item) {
                        return (((Hyperlink) item).getBounds().intersects(
                                row1, col1, row2, col2));
                    }
                });

        EK area = new EK(row1, col1, row2, col2);
        while (iter.hasNext()) {
            Hyperlink l = (Hyperlink) iter.next();
            removeHyperlink(l);
            if (isSplit) {
                AG subAreas = new AG(l.getBounds());
                subAreas.subtract(area);
                int subAreaCount = subAreas.getAreaCount();
                for (int ii = 0; ii < subAreaCount; ++ii) {
                    EK subBounds = subAreas.getArea(ii);
                    try {
                        addHyperlink(subBounds.getRow1(), subBounds.getCol1(),
                                subBounds.getRow2(), subBounds.getCol2(),
                                l.getLinkString(), l.getType(),
                                l.getToolTipString());
                    } catch (ResourceException ex) {
                        ;
                    }
                }
            } else {
                l.getAnchor().deleteAnchor(this, false);
            }
        }
    }

    public void removeHyperlinks(boolean isSplit, GK ref) {
        removeHyperlinksIn(isSplit, ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2());
    }

    /**
     * Removes the link only when it is in the list; otherwise does nothing.
     */
    public void removeHyperlink(Hyperlink link) {
        int index = hyperlinks.find(link);
        if (index >= 0) {
            hyperlinks.remove(link);
        }
    }

    /**
     * With createDR, the new link's bounds are pooled with those of existing links that equal it
     * and coalesced. If coalescing cut the area count, for example two touching ranges becoming
     * one, areas the coalesced list still holds are dropped from it. The rest lose their links,
     * and each remaining coalesced area is added as a fresh link in place of newLink. Otherwise
     * newLink is inserted after every link overlapping it is removed.
     */
    private void insertHyperlink(Hyperlink newLink, boolean createDR) {
        Hyperlink retVal = newLink;
        if (createDR) {
            final Hyperlink link = newLink;
            java.util.Iterator iter = IteratorUtil
                    .select(hyperlinks.iterator(), new IteratorUtil.Selector() {
                        public boolean select(Object item) {
                            return (link.equals((Hyperlink) item));
                        }
                    });

            AG areas = new AG(newLink.getBounds());
            while (iter.hasNext()) {
                Hyperlink l = (Hyperlink) iter.next();
                areas.add(l.getBounds());
            }

            int originalCount = areas.getAreaCount();
            AG coalesced = (AG) areas
                    .clone(new ED());
            coalesced.coalesce();
            if (originalCount != coalesced.getAreaCount()) {
                retVal = null;
                for (int ii = 0; ii < originalCount; ++ii) {
                    EK area = areas.getArea(ii);
                    if (coalesced.contains((GK) area)) {
                        coalesced.removeArea(area, true);
                    } else {
                        removeHyperlinks(false, area);
                    }
                }

                originalCount = coalesced.getAreaCount();
                for (int ii = 0; ii < originalCount; ++ii) {
                    EK area = coalesced.getArea(ii);
                    try {
                        addHyperlink(area.getRow1(), area.getCol1(), area
                                .getRow2(), area.getCol2(), newLink
                                .getLinkString(), newLink.getType(),
                                newLink.getToolTipString());
                    } catch (ResourceException ex) {
                        ;
                    }
                }
            }
        }

        if (retVal != null) {
            removeHyperlinks(false, retVal.getBounds());
            hyperlinks.add(retVal);
        }
    }

    /**
     * Inserts without coalescing or recalculation; overlapping links are removed first.
     */
    public void addHyperlink(Hyperlink hlink) {
        insertHyperlink(hlink, false);
    }

    /*
     * Models one sheet of a workbook and handles edits that touch whole cell ranges: clipboard copy,
     * cut and paste, paste-size adjustment, scans for empty cells and range growth, and pixel or EMU
     * positions turned into cell ranges with offsets. Floating objects are kept as anchors in the
     * spatial lists m_anchors and m_anchorsEx, which are queried through iterators that must be
     * released after use. Copy, cut and paste all go through the book-wide clipboard in
     * m_book.m_cache, and each runs between m_book.beginUpdate and m_book.endUpdate. The class also
     * keeps a list of pivot ranges, looked up by index, name, range or ID, and gives access to the
     * sheet's data filter.
     */

    /**
     * Base visitor used by checkAnchors. An anchor lying wholly inside the params area passes
     * without action. An anchor that only overlaps it goes to checkPartialChange, which may throw
     * to refuse the change. visit always returns true, so the base class walks every anchor in the
     * area; subclasses can override the protected visit to stop early by returning false.
     */
    public static class CheckAnchorVisitor {

        protected boolean visit(final N_2 anchor, final N_2.Params params) throws RangeException {
            final boolean visitedOK = anchor.isContainedBy(params.getRow1(),params.getCol1(),
                    params.getRow2(),params.getCol2());
            if (!visitedOK) anchor.checkPartialChange(params);
            return true;
        }
    }


    // Applies an underlined format in a palette colour to the given cells.
    private void applyUnderlineFormat(final int r1, final int c1, final int r2, final int c2) throws J_2, RangeException, ErrorTypes, ResourceException {
        // The format is built on the first call and reused on every later one. Its font is a copy
        // of the book's default font with underline turned on and a colour taken from the
        // palette's nearest index.
        if (underlineFormat == null) {
            final T_2 font = new T_2(m_book.getGroup());
            font.copy(m_book.getDefaultFont());
            final P.UI palette = m_book.getPalette();
            font.setColor(new SZ(palette.getNearestPaletteIndex(palette.getRGB(64), 8)));
            font.m_bUnderline = true;
            underlineFormat = new KC(m_book);
            underlineFormat.setAllUsed(false);
            underlineFormat.setFont(font);
        }
        underlineFormat.setCellFormats(this, r1, c1, r2, c2);
    }

    public void setSizingInfo(final int style, final int px_dpi, final int px_dpiScale) {
        colUnit = style;
        dpi = px_dpi;
        dpiScale = px_dpiScale;
    }

    // Nesting depth of fixup calls; only the outermost begin and end touch the anchors.
    private int fixupDepth;

    /**
     * Must be paired with endFixup using the same arguments. While fixupDepth is zero, anchors
     * that float over cells but don't size with cells along the changing axis are prepared before
     * rows or columns shift. Nested calls only raise the depth.
     */
    void beginFixup(final boolean row, final boolean col, final int position, final int count) throws RangeException {
        if (0 == fixupDepth) {
            // If not already happening, update anchors that float over cells.
            final RTree.Iterator iterator = m_anchors.getIterator(null, position, count, 1073741824, 32768);
            while (iterator.next()) {
                N_2 ax = (N_2)iterator.get();
                if (ax.floatsOverCells() && (row && !ax.sizesWithCells(false) || col && !ax.sizesWithCells(true)) ) {
                    ax.prepareForFixup(row, col, position, count);
                }
            }
            iterator.release();
        }
        ++fixupDepth;
    }
    void endFixup(final boolean row, final boolean col, final int position, final int count) {
        // Only the call that takes the depth back to zero does the work. Each matching anchor is
        // deleted from the list, fixed up, and then inserted again, so the list holds it under its
        // new cell position.
        if (1 == fixupDepth) {
            final RTree.VolatileIterator iterator = m_anchors.getVolatileIterator(null, count, position, 32767L, 1073741823L);
            while (iterator.next()) {
                final N_2 ax = (N_2)iterator.get();
                if (ax.floatsOverCells() && (row && !ax.sizesWithCells(false) || col && !ax.sizesWithCells(true)) ) {
                    m_anchors.delete(ax);
                    ax.fixup(row, col, position, count);
                    m_anchors.insert(ax);
                }
            }
        }
        --fixupDepth;
    }

    /**
     * Convert a column width using the sizing info of this worksheet.
     * @param width the width to be converted.
     * @param toPixel selects the direction of the conversion.
     * @return the converted width.
     */
    public long convertColWidth(final long width, final boolean toPixel) {
        // Both directions use the ratio (defaultStyle/256) / (dpi/1440), one multiplying by it and
        // the other dividing, and both round half up. With the defaults 7 and 96 the ratio is
        // about 0.41016. toPixel turns 1000 into 410 (410.16 + 0.5, truncated), and the other
        // direction turns 410 back into 1000 (999.62 + 0.5, truncated).
        return toPixel
            ? (long)((( colUnit / 256.0 / (dpi / 1440.0) ) * width) + 0.5)
            : (long)(((         dpi / 1440.0   / (colUnit / 256.0) ) * width) + 0.5) ;
    }

    /**
     * Convert pixel positions to a range of cells with offsets.
     * @param range store result here
     * @param x1 left position in pixels
     * @param y1 top position in pixels
     * @param w right position in pixels
     * @param h bottom position in pixels
     * */
    public void pixelsToRange(final UC range, final long x1, final long y1, final long w, final long h) {

        // w and h are the right and bottom pixel positions, not sizes. Each coordinate goes
        // through the row or column HeaderInfo in turn, and its index and offset are copied out
        // before the next call overwrites them. Offsets are stored narrowed to short.
        m_rowInfo.calcRCFromLPosPixels(y1);
        range.setRow1(m_rowInfo.index);
        range.m_nR1 = (short)m_rowInfo.offset;
        m_rowInfo.calcRCFromLPosPixels(h);
        range.setRow2(m_rowInfo.index);
        range.m_nR2 = (short)m_rowInfo.offset;

        m_colInfo.calcRCFromLPosPixels(x1);
        range.setCol1(m_colInfo.index);
        range.m_nC1 = (short)m_colInfo.offset;
        m_colInfo.calcRCFromLPosPixels(w);
        range.setCol2(m_colInfo.index);
        range.m_nC2 = (short)m_colInfo.offset;
    }

    /**
     * Convert emu positions to a range of cells with offsets.
     * @param range store result here
     * @param x1 left position in emus
     * @param y1 top position in emus
     * @param w right position in emus
     * @param h bottom position in emus
     * */
    public void emusToRange(final UC range, final long x1, final long y1, final long w, final long h) {

        // 635 emus per twip, rounded to the nearest twip
        final long x = (long)(x1/635.0 + 0.5);
        // Example: 6350 EMUs becomes 10 twips, and 952 EMUs becomes 1 twip (1.499 + 0.5 = 1.999,
        // truncated).
        final long wi = (long)(w/635.0 + 0.5);
        final long y = (long)(y1/635.0 + 0.5);
        final long he = (long)(h/635.0 + 0.5);

        // The same steps as pixelsToRange, but done in twips, using the values that were just
        // rounded.
        m_rowInfo.calcRCFromLPosTwips(y);
        range.setRow1(m_rowInfo.index);
        range.m_nR1 = (short)m_rowInfo.offset;
        m_rowInfo.calcRCFromLPosTwips(he);
        range.setRow2(m_rowInfo.index);
        range.m_nR2 = (short)m_rowInfo.offset;

        m_colInfo.calcRCFromLPosTwips(x);
        range.setCol1(m_colInfo.index);
        range.m_nC1 = (short)m_colInfo.offset;
        m_colInfo.calcRCFromLPosTwips(wi);
        range.setCol2(m_colInfo.index);
        range.m_nC2 = (short)m_colInfo.offset;
    }

    public DB getShape(final int shapeID) {
        return (DB)m_shapes.getObject(shapeID);
    }

    public void rcVisibilityChanged() {
        // Marks every SheetObject in the drawing as invalid after rows or columns are shown or
        // hidden. Shapes of other kinds are left alone, and without a drawing the method does
        // nothing.
        if (hasDrawing()) {
            final ShapeContainer shapes = getDrawingImpl();
            for (int i = 0; i < shapes.getShapeCount(); i++) {
                final DB shx = shapes.getShapeImpl(i);
                if (shx instanceof SheetObject) {
                    ((SheetObject)shx).invalidate2();
                }
            }
        }
    }

    public KC getCellFormat(final int r1, final int c1, final int r2, final int c2) throws ResourceException {
        return getCellFormat(new EK(r1, c1, r2, c2));
    }
    public KC getCellFormat(final GK rez) throws ResourceException {
        // The range must be on this sheet, because sheetIndex is passed as both the first and the
        // last sheet of the book-level lookup.
        return m_book.getCellFormat(sheetIndex, rez.getRow1(), rez.getCol1(), sheetIndex, rez.getRow2(), rez.getCol2());
    }

    /**
     * Get the first shape of a chart sheet's drawing as its chart.
     * @return the chart, or null if there is none.
     */
    public DJ getChartSheetFcChartImpl() {
        DJ fc = null;
        if (isChartSheet() && hasDrawing()) {
            // Any exception, such as a failed cast when the first shape isn't a ChartShape or an
            // empty drawing, is caught, and the method returns null.
            try {
                fc = (DJ)getDrawingImpl().getShapeImpl(0);
            } catch (final Exception ex) { }
        }
        return fc;
    }


    // *****************************************
    // Pivot table support.
    //
    private S_2 dataRanges = new S_2(XF.class);
    public int getDataRangeCount() {
        return dataRanges.getSize();
    }

    // PivotRange list.
    private S_2 pivotRanges;

    public void addPivotRange(final W.XF area) {
        pivotRanges.add(area);
    }
    public void removePivotRange(final W.XF area) {
        pivotRanges.remove(area);
    }
    public W.XF getPivotRangeImpl(final int index) {
        return (W.XF)pivotRanges.getObject(index);
    }
    public W.XF getPivotRangeImpl(final R_2 name) {
        W.XF area, prThisName = null;
        if (null != name) {
            // Searches from the last entry to the first, comparing names without regard to case,
            // and returns the first match found. A null name always gives null.
            for (int i = pivotRanges.getSize(); !(--i<0);) {
                area = (W.XF)pivotRanges.getObject(i);
                if (area.getName().equalsIgnoreCase(name)) {
                    prThisName = area;
                    break;
                }
            }
        }
        return prThisName;
    }
    public app.pivot.PivotTable getPivotRange(final int index) {
        return getPivotRangeImpl(index).getAPI();
    }
    public int getPivotRangeCount() {
        return pivotRanges.getSize();
    }
    public W.XF getPivotRange(final GK range) {
        W.XF pr;
        // An anchor of the pivot-range kind found at the range takes priority. Failing that, the
        // list is searched from last to first for a pivot whose page area contains the range.
        if (null != (pr = W.XF.fromAnchor((N_2)m_anchors.findItem(range, N_2.ePivotRange)))) {
            return pr;
        }
        for (int i = pivotRanges.getSize(); !(--i < 0); ) {
            pr =  (W.XF)pivotRanges.getObject(i);
            if (pr.pageAreaContains(range)) {
                return pr;
            }
        }
        return null;
    }

    public W.XF getPivotRange(final ID id){
        W.XF pr;
        for (int i = pivotRanges.getSize(); !(--i < 0); ) {
            pr =  (W.XF)pivotRanges.getObject(i);
            if(pr.isUsing(id))
                return pr;
        }
        return null;
    }

    public void getPivotRanges(final S_2 arr) {
        // Appends to arr in reverse list order, and never clears arr first.
        for (int i = pivotRanges.getSize(); !(--i < 0); ) {
            arr.add((W.XF)pivotRanges.getObject(i));
        }
    }
    public R_2 getPivotRangeDefaultName(final R_2 nestName) {
        R_2 defaultName = null;
        // A name that is given and not already in use is returned as it is. Otherwise a base name
        // from the pivot resources gets a counter starting at 1 until no pivot range has that
        // name. For example, if base+1 and base+2 exist, the result is base+3.
        if (null == nestName || null != getPivotRangeImpl(nestName)) {
            defaultName = new R_2(PivotResources.getResources(getBook().getGroup()).getString(1073741825));
            final R_2 search = new R_2(defaultName);
            int i = 1;
            do {
                search.init(defaultName);
                search.append(i++);
            } while (null != getPivotRangeImpl(search));
            defaultName = search;
        } else {
            defaultName = nestName;
        }
        return defaultName;
    }

    // *****************************************
    //


    public void editCopy(final int r1,final int c1,final int r2,final int c2) throws RangeException {
        // Anchors wholly inside the area are checked only if they copy with cells. Anchors that
        // only overlap it go to checkPartialChange, which can throw before anything reaches the
        // clipboard.
        final RTree.Iterator iterator = m_anchors.getIterator(null, r1, c1, r2, c2);
        m_book.beginUpdate();
        final N_2.Params params = N_2.Params.getEditCopyParams(this, r1, c1, r2, c2);

        while (iterator.next()) {
            final N_2 ax = (N_2)iterator.get();
            if (ax.isContainedBy(r1, c1,r2,c2)) {
                if (ax.copiesWithCells((short)7)) ax.checkEditCopy(params);
                continue;
            }
            ax.checkPartialChange(params);
        }
        m_book.m_cache.clipboard.copy(this,r1,c1,r2,c2);
        m_book.endUpdate();
        iterator.release();
    }

    public void editCut(final int r1,final int c1, final int r2, final int c2) throws RangeException, ResourceException {
        final RTree.Iterator i = m_anchors.getIterator(null, r1, c1, r2, c2);
        m_book.beginUpdate();
        try {

        // Protection is checked before any anchor is visited, so a locked range stops the cut
        // before the clipboard changes.
        checkLocked(r1,c1,r2,c2,(short)15);
        final N_2.Params params = N_2.Params.getEditCutParams(this,r1,c1,r2,c2);

        while (i.next()) {
            final N_2 ax = (N_2)i.get();
            if (ax.isContainedBy( r1, c1, r2, c2)) {
                // Only anchors that move with cells are checked for the cut. Partly covered
                // anchors may refuse the cut in the same way as in editCopy.
                if (ax.movesWithCells()) ax.checkEditCut(params);
                continue;
            }
            ax.checkPartialChange(params);
        }
        m_book.m_cache.clipboard.cut(this, r1, c1, r2, c2);
        } finally {
            m_book.endUpdate();
            i.release();
        }
    }

    public void editPaste(final int pasteStartRow, final int pasteStartCol, final int pasteEndRow, final int pasteEndCol, boolean clearClipAfterPaste) throws J_2, RangeException, ErrorTypes, ResourceException {
        m_book.beginUpdate();

        final T.NZ.Clipboard clip = m_book.m_cache.clipboard;
        boolean handled = false;
        // The first AxisLabel in the clipboard area whose onEditPaste returns true takes over the
        // paste, and the normal copy or move is then skipped. The clipboard is still cancelled as
        // the mode rules below require.
        final RTree.Iterator i = m_anchorsEx.getIterator(null, clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2());

        for (; !handled && i.next();) {
            if (((AxisLabel)i.get()).onEditPaste(pasteStartRow, pasteStartCol, pasteEndRow, pasteEndCol, clearClipAfterPaste)) {
                handled = true;
            }
        }
        i.release();
        // Mode 1 is copy and 2 is cut. Any other mode, including the empty clipboard that
        // canEditPaste rejects, throws InternalException.
        switch (clip.getMode()) {
            case 1: // copy
                if (!handled) {
                    if (!clearClipAfterPaste) {
                        // When a copy is pasted on its own sheet into a different area that
                        // overlaps the source, the paste is forced to clear the clipboard
                        // afterwards, because the source cells have been written over.
                        if (clip.getSheet() == this) {
                            m_tmpArea.set( pasteStartRow, pasteStartCol, pasteEndRow, pasteEndCol);
                            if (!m_tmpArea.equals(clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2())) {
                                clearClipAfterPaste = m_tmpArea.intersects(clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2());
                            }
                        }
                    }
                    copyRange( pasteStartRow, pasteStartCol, pasteEndRow, pasteEndCol, clip.getSheet(), clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2(), true, (short)7, false, true);
                }
                if (clearClipAfterPaste) clip.cancel();
                break;
            case 2: // cut
                if (!handled) {
                    if (clip.getSheet() == this) {
                        // A cut within the same sheet checks protection over a destination the
                        // size of the clipboard, then moves the source cells by the row and column
                        // distance to the paste start.
                        checkLocked( pasteStartRow, pasteStartCol, (pasteStartRow + clip.getNrRows() - 1), (pasteStartCol + clip.getNrCols() - 1), (short)15);
                        move(clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2(), pasteStartRow - clip.getRow1(), pasteStartCol - clip.getCol1(),
                            false, false, true, true, 0);
                    } else {
                        // A cut to another sheet ends at the paste start plus the clipboard size.
                        // For example, source rows 5..9 pasted at row 100 end at row 104. An end
                        // beyond the largest row or column index the code allows throws before any
                        // copy.
                        final int pasteEndRowWindow = clip.getRow2() - clip.getRow1() + pasteStartRow;
                        final int pasteEndColWindow = clip.getCol2() - clip.getCol1() + pasteStartCol;

                        if (pasteEndRowWindow > 1073741823 || pasteEndColWindow > 32767) {
                            throw new RangeException(RangeException.ePasteOverflowsSheet);
                        }
                        copyRange( pasteStartRow, pasteStartCol, pasteEndRowWindow, pasteEndColWindow, clip.getSheet(), clip.getRow1(), clip.getCol1(),
                                clip.getRow2(), clip.getCol2(), false, (short)7, true, true);
                        // After the cells are copied, ROWS is called on the source sheet over the
                        // clipboard area.
                        clip.getSheet().clearArea( clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2(),
                                false, (short)0, (short)7, false, true, true, true);
                    }
                }
                // A cut clipboard is always cancelled after a paste, whether or not an AxisLabel
                // handled it.
                clip.cancel();
                break;
            default: throw new InternalException();
        }
        m_book.endUpdate();
    }

    public void editPasteSpecial(final int pasteStartRow, final int pasteStartCol, final int pasteEndRow, final int pasteEndCol, final short dr) throws J_2, RangeException, ErrorTypes, ResourceException {
        // dr may use only its three lowest bits, and any other bit set raises ErrorTypes before
        // any update starts.
        if ((dr & ~7) != 0) throw new ErrorTypes(ErrorCode.eGeneric);

        m_book.beginUpdate();

        final T.NZ.Clipboard clip = m_book.m_cache.clipboard;
        boolean handled = false;
        final RTree.Iterator i = m_anchorsEx.getIterator(null, clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2());

        for (; !handled && i.next();) {
            if (((AxisLabel)i.get()).onEditPasteSpecial(pasteStartRow, pasteStartCol, pasteEndRow, pasteEndCol, dr)) {
                handled = true;
            }
        }
        i.release();
        // Paste special accepts only a copy clipboard, matching canEditPasteSpecial. A cut
        // clipboard throws InternalException, and the clipboard is left as it was.
        switch (clip.getMode()) {
            case 1: // copy
                if (!handled) {
                    copyRange( pasteStartRow, pasteStartCol, pasteEndRow, pasteEndCol, clip.getSheet(), clip.getRow1(), clip.getCol1(),
                            clip.getRow2(), clip.getCol2(), true, dr, false, true);
                }
                break;
            default: throw new InternalException();
        }
        m_book.endUpdate();
    }

    // **************************************************************

    // Resize the destination range to the clipboard's size, or to a whole multiple of it when pasting a copy.
    public boolean adjustPasteRange(final EK range) throws RangeException {

        final T.NZ.Clipboard clip = m_book.m_cache.clipboard;

        // An empty clipboard (mode 0), or a range that already matches it, leaves the range
        // unchanged and returns false.
        if (0 != clip.getMode()) {
            final int rows = (clip.getRow2() - clip.getRow1()) + 1;
            final int cols = (clip.getCol2() - clip.getCol1()) + 1;

            if (range.getNrRows() != rows || range.getNrCols() != cols) {
                int filledRows = rows;
                int filledCols = cols;
                // With a copy, a larger destination is cut down to a whole multiple of the
                // clipboard size. For a 2x3 clipboard and a 7x3 range, the rows become 7 - 7%2 = 6
                // and the columns stay 3. A cut, or a destination smaller than the clipboard, gets
                // exactly the clipboard size.
                if (clip.getMode() == 1 && rows < range.getNrRows()) {
                    filledRows = range.getNrRows() - (range.getNrRows() % rows);
                }
                if (clip.getMode() == 1 && cols < range.getNrCols()) {
                    filledCols = range.getNrCols() - (range.getNrCols() % cols);
                }
                // The new size is checked against the sheet limits before the range changes, so on
                // overflow the range is left as it was.
                if (range.getRow1() + filledRows > 1073741824
                || range.getCol1() + filledCols > 32768) {
                    throw new RangeException(RangeException.ePasteOverflowsSheet);
                }
                range.setRow2(range.getRow1() + filledRows - 1);
                range.setCol2(range.getCol1() + filledCols - 1);
                return true;
            }
        }
        return false;
    }

    public boolean canEditPaste() {
        return 0 != m_book.m_cache.clipboard.getMode();
    }

    public boolean canEditPasteSpecial() {
        return 1 == m_book.m_cache.clipboard.getMode();
    }

    public void cancelClipboard() {
        m_book.m_cache.clipboard.cancel();
    }


    // True if every cell in the range, except the target cell, is empty.
    private boolean allCellsEmptyExcept(final GK range, final CellRef target) {
        boolean allEmpty = true;
        final int endRow = range.getRow2();
        final int startCol = range.getCol1();
        final int endCol = range.getCol2();
        for (int r = range.getRow1(); r <= endRow; r++) {
            for (int c = startCol; c <= endCol; c++) {
                // The target cell is skipped, and a null target skips nothing. A cell that doesn't
                // exist counts as empty, and the first non-empty cell ends both loops.
                if (null == target || r != target.row || c != target.col) {
                    final DC cell = getCell(r,c);
                    if (null != cell) {
                        if (!cell.isEmpty()) {
                            allEmpty = false;
                            break;
                        }
                    }
                }
            }
            if (!allEmpty) {
                break;
            }
        }
        return allEmpty;
    }

    public boolean allCellsInRangeAreEmpty(final GK range) {
        return allCellsEmptyExcept(range, null);
    }

    // True if all cells around the given cell are empty.
    public boolean isLoneSingleCell(final CellRef hk) {
        int startRow = hk.row;
        // The 3x3 block around the cell is clipped at the sheet's first and last row and column. A
        // cell at (0,0) checks only (0,0)-(1,1) and leaves out the cell itself.
        if (startRow != 0) --startRow;
        int startCol = hk.col;
        if (startCol != 0) --startCol;
        int endRow = hk.row;
        if (endRow != 1073741823) ++endRow;
        int endCol = hk.col;
        if (endCol != 32767) ++endCol;

        return allCellsEmptyExcept(new EK(startRow, startCol, endRow, endCol), hk);
    }

    /**
     * Grow the range until no non-empty cell borders it.
     * @param range the range to grow, updated in place.
     * @param frameSize the lowest row the search starts from when the range starts at or above it.
     */
    public void growRange(final EK range, final int frameSize) {

        final int R_MAX = getLastRow();
        final int C_MAX = getLastCol();

        int startRow = range.getRow1();
        int startCol = range.getCol1();
        // The end is trimmed to the last used row or column only when the range runs past it and
        // still starts at or before it.
        int endRow = range.getRow2() > R_MAX && R_MAX >= startRow ? R_MAX : range.getRow2();
        int endCol = range.getCol2() > C_MAX && C_MAX >= startCol ? C_MAX : range.getCol2();

        boolean more;                                           // while expanding
        do {
            more = false;
            // The scan bounds are fixed for one pass; the range itself may grow during it.
            final int fromRow = startRow;
            final int fromCol = startCol;
            final int toRow = endRow;
            final int toCol = endCol;

            // Each pass scans a one-cell border around the range, but never goes above frameSize
            // and never past the sheet's edges. Example: from (5,5), with cells at (6,6) and (7,7)
            // filled, pass one reaches (6,6), pass two reaches (7,7), and pass three finds
            // nothing, leaving (5,5)-(7,7).
            for (int r = fromRow <= frameSize ? frameSize : fromRow - 1; r <= (toRow >= 1073741823 ? toRow : toRow + 1); ++r) {
                for (int c = fromCol <= 0 ? 0 : fromCol - 1; c <= (toCol >= 32767 ? toCol : toCol + 1); ++c) {
                    // Cells already inside the live bounds are skipped, and those bounds may have
                    // widened earlier in the same pass.
                    if (r < startRow || r > endRow || c < startCol || c > endCol) {
                        final DC cellx = getCell(r, c);
                        if (null != cellx && !cellx.isEmpty()) {
                            if (r < startRow) {
                                startRow = r;
                                more = true;
                            } else if (r > endRow) {
                                endRow = r;
                                more = true;
                            }
                            if (c < startCol) {
                                startCol = c;
                                more = true;
                            } else if (c > endCol) {
                                endCol = c;
                                more = true;
                            }
                        }
                    }
                }
            }
        } while (more);

        range.setRow1(startRow);
        range.setCol1(startCol);
        range.setRow2(endRow);
        range.setCol2(endCol);
    }

    YE createRange(final int r0,final int c0,int r1,int c1) {
        // Overwrites the shared m_tmpArea before building the range from it.
        this.m_tmpArea.set(r0, c0, r1, c1);
        return new YE(this, this.m_tmpArea);
    }

    public CellRange getRange(final int synopticRows, final int synopticCols, final int r1, final int c1) {
        return createRange(synopticRows, synopticCols, r1, c1).getRangeAPI();
    }

    public I_2 getAutoFilter() {
        if (hasDataFilter()) {
            final AutoFilterData da = getDataFilter();
            final I_2 af = da.getAPI();
            // A data filter with no filters counts as having no auto filter, so the method returns
            // null.
            return af.getNumFilters() != 0 ? af : null;
        }
        return null;
    }
    public boolean hasAutoFilter() {
        return getAutoFilter() != null;
    }
    public boolean isFiltering() {
        return hasDataFilter() && getDataFilter().isHidingData();
    }

    public void showAllData() throws ResourceException {
        if (hasDataFilter()) {
            getDataFilter().showAll(true);
        }
    }

    // Get the decoration of an anchor that covers the given cell, or null.
    public CellDecoration getCellDecoration(final int row, final int col) {
        // The iterator is released on both the found path and the not-found path. The first
        // covering anchor whose decoration hits the cell wins.
        final RTree.Iterator iter = m_anchors.getIterator(null, row, col, row, col);
        CellDecoration cc;
        while (iter.next()) {
            if (null != (cc = ((N_2)iter.get()).getCellDecoration()) && cc.hit(row, col)) {
                iter.release();
                return cc;
            }
        }
        iter.release();
        return null;
    }

    public void setAttentionFlag(final YE yp, final boolean flag) {
        int idx, r, c, cx, rx;

        for (idx = yp.getAreaCount(); !(--idx < 0);) {
            final GK range = yp.getAreaConst(idx);

            // Rows are capped at the last used row, and columns at each row's own last used
            // column. Cells that don't exist are skipped, not created.
            for (r = range.getRow1(), rx = Math.min(getLastRow(), range.getRow2()); r <= rx; ++r) {
                for (c = range.getCol1(), cx = Math.min(getLastColForRow(r), range.getCol2()); c <= cx; ++c) {
                    final DC cellx = getCell(r,c);
                    if (null != cellx) {
                        cellx.setNeedsAttention(flag);
                    }
                }
            }
        }
    }


    // *****************************************
    public void checkAnchors(final int iStartRow, final int iStartCol, final int iEndRow, final int iEndCol) throws RangeException {
        final app.shape.Worksheet.CheckAnchorVisitor rv = new Worksheet.CheckAnchorVisitor();
        checkAnchors(rv, iStartRow, iStartCol, iEndRow, iEndCol);
    }

    public void checkAnchors(final app.shape.Worksheet.CheckAnchorVisitor rv, final int iStartRow, final int iStartCol, final int iEndRow, final int iEndCol) throws RangeException {
        // Builds clear parameters over the given corners and visits with them.
        checkAnchors(rv, N_2.Params.getClearParams((short)6, this, iStartRow, iStartCol, iEndRow,iEndCol));
    }

    // Visit every anchor in the range until the visitor returns false.
    public void checkAnchors(final app.shape.Worksheet.CheckAnchorVisitor rv, final N_2.Params params) throws RangeException {
        final int r0 = params.getRow1();
        final int c0 = params.getCol1();
        final int r1 = params.getRow2();
        final int c1 = params.getCol2();

        final RTree.Iterator t = m_anchors.getIterator(null, r0, c0, r1, c1);
        // The loop ends when the anchors run out or when the visitor returns false, and the
        // iterator is released in both cases.
        while (t.next() && rv.visit((N_2)t.get(), params)) {
        }
        t.release();
    }

    /*
     * Holds one worksheet's cell-level state and the operations that change it: data validations,
     * sheet view records, protection flags, comment shapes, copying from another sheet, and clearing a
     * rectangular cell range. Validation edits always first strip the target areas from every existing
     * validation, then drop validations that end up with no areas or a zero type. Clearing is done in
     * two phases by the inner _Clear class: its constructor gathers the anchors the range affects and
     * checks locking, and applyClear then rewrites cells and formats, deletes the gathered anchors and
     * notifies the workbook. RWSheetImpl exposes the protection bits as locked/unlocked flags over
     * fields shared with the enclosing sheet.
     */

    /**
     * Copyable wrapper around its enclosing sheet, so a whole sheet can go through the generic
     * copy machinery that works on CopyContext.
     */
    public class CacheSheet extends CopyableObject { 
		public final Worksheet getSheet() { 
    		return Worksheet.this; 
    	}
    	
        @Override
		public KB createInstance(SI context) {
        	// Builds a new sheet with newInstance and then a CacheSheet bound to that new sheet,
        	// so the copy always wraps a different sheet than the original.
        	return ((Worksheet)getSheet().newInstance(context)).new CacheSheet(this, context);
        }
        
        @Override
		public void assign(X_2 other, SI context) {
        	// The context must be a SheetCopyInfo; any other CopyContext fails the cast.
        	ED info = (ED)context;
        	// A fresh copy info for the two sheets is used, and only the copy-entire-book flag is
        	// taken over from the caller's context.
        	ED copyInfo = new ED(getSheet(), ((CacheSheet)other).getSheet());
        	if (info.isCopyEntireBook())
        		copyInfo.setCopyEntireBook();
        	getSheet().copy(((CacheSheet)other).getSheet(), copyInfo);
        }
        
        @Override
		public int compare(X_2 other) {
        	// Only identity counts as equal; two wrappers around sheets with the same contents
        	// still compare as 1.
        	return (other == this ? 0 : 1);
        }
        
        CacheSheet() {
        	//nothing to do
        }
        
        protected CacheSheet(CacheSheet orig, SI context) { 
        	super(orig, context); 
        }
    }
    
    public static CacheSheet createCacheSheet(UI book) {
    	// The new sheet is created with index -1, then flagged internal and given sheet type 3
    	// before it is returned.
    	CacheSheet sh = (new Worksheet(book, -1, true)).new CacheSheet();
    	sh.getSheet().setInternal(true);
    	sh.getSheet().setSheetType((short) 3);
    	return sh;    	
    }
    
    /**
     * Copies everything from another sheet into this one, but keeps this sheet's own header text,
     * which is saved before copy and restored after it.
     */
    public void copyFrom(Worksheet from, boolean fixupRefs) {
    	ED info = new ED();
    	// the copied shapes and references to the source sheet belong to this one
    	info.setDstCopy(from, this);
    	// The sheet copier must be prepared with source and target before copy runs.
    	m_book.sheetCopier.prepare(from, this, null);
    	String s = name;
    	copy(from, info);
    	name = s; // keep this sheet's own header text
    	m_book.sheetsChanged();
    	// Map the source sheet to this one when fixing up the copied references.
    	if(fixupRefs) {
    		m_book.getCalcEngine().checkSupBooks();
			UI fromBook = from.m_book;
    		// The array is sized to the source book's sheet count and only the source sheet's slot
    		// is filled; every other slot stays null. For example, copying sheet 2 of a 4-sheet
    		// book gives {null, null, this, null}.
    		Worksheet[] fixupCopyWorksheets = new Worksheet[fromBook.getSheetCount()];
    		fixupCopyWorksheets[from.getSheetNumber()] = this;
			m_book.getCalcEngine().fixupCopySheets(fromBook, m_book, fixupCopyWorksheets);
    	}
	}

	public boolean isMatrixScriptInstance() {
		return matrixScriptInstance;
	}
	
	public void setIsMatrixScriptInstance(boolean scriptInstance) {
		matrixScriptInstance = scriptInstance;				
	}
    
	public boolean isRowOutlineSummaryBeforeDetail() {
		return m_rowInfo.summaryBeforeDetail;
	}
    
    public boolean isColOutlineSummaryBeforeDetail() {
    	return m_colInfo.summaryBeforeDetail;
    }
    
    /**
     * The new record starts from the headless view settings and is then stored in the collection.
     */
    public DK addSheetViewInfo(T.SZ r) {
    	DK sRec = new DK(this, r);
    	sRec.set(getHeadlessSheetViewInfo());
    	return sheetViewInfos.add2(sRec);
    }
    
	/**
	 * Looks the record up by the range key first; remove is handed whatever find returns,
	 * including null when no record matches.
	 */
	public void removeSheetViewInfo(T.SZ sk) {
		sheetViewInfos.remove(sheetViewInfos.find(sk));
	}
	
	public DK findSheetViewInfo(T.SZ sk) {
		return sheetViewInfos.find(sk);
	}
	
    /**
     * Never returns null for a missing key: a range without its own record falls back to the
     * headless view settings.
     */
    DK getSheetViewInfo(T.SZ sk) {
    	DK sRec = sheetViewInfos.find(sk);
    	return (sRec != null ? sRec :getHeadlessSheetViewInfo());
    }
    
	/**
	 * Only the locked flag is stored; the lock options argument is not read.
	 */
	void setSheetLocked(boolean locked, SheetLockOptions lockOptions) {
		sheetLocked = locked;
	}
	
    // Prepares copying the given sheet into this one.
    void copySheetInfo(Worksheet source, SI context) {
    	// The destination must be registered on the source and the drawing copy info prepared
    	// before the row and column layout is copied.
    	source.setDstCopy(this, context);        
        ShapeUtils.initCopyInfo(context, source.getDrawingImpl(), getDrawingImpl());
    	
    	m_rowInfo.copyFrom(source.m_rowInfo);
    	m_colInfo.copyFrom(source.m_colInfo);    	
    }
    
	public OD getValidation(int index) {
		return m_datavValidations.get(index);
	}
	
	public void removeDVRecord(OD ext) {
		m_datavValidations.remove(ext);
		
	}
	/**
	 * Searches from the last validation to the first, so when several validations cover the cell,
	 * the most recently added one wins.
	 */
	public OD getValidation(int sRow, int sCol) {
		int count = getValidationCount();
		for (int i = count;i-- > 0;) {
			OD dv = getValidation(i);
			if (dv.containsCell(sRow, sCol))
				return dv;
		}
		return null;
	}
	
    public void addValidation(OD dv) {
    	m_datavValidations.add(dv);
    }
    
    /**
     * Each area is removed in turn, so overlapping areas are just cleared more than once.
     */
    public void removeValidations(GK[] refs) {
    	for (int i = 0; i < refs.length; i++)
    		removeValidations(refs[i]);
    }
    
    public void removeValidations(GK ref) {
    	removeValidations(ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2());
    }

    /**
     * Rows are updated before the validations are trimmed; validations are then walked backwards
     * so that later removals cannot shift entries not yet visited.
     */
    public void removeValidations(int row1, int col1, int row2, int col2) {
    	updateRows(row1, row2, false, true);    	
		 
    	for (int i = getValidationCount() - 1;i >= 0; i--) {
    		OD dv = getValidation(i);
    		 
    		if (dv.intersectsArea(row1, col1, row2, col2)) {
    			dv.remove(row1, col1, row2, col2);
    		} 
    	}
		
    	removeEmptyValidations();
    }
    
    // Drops validations without areas or without a type.
    private void removeEmptyValidations() {
 		// Iterates from the end because removing an entry shifts all later indices down by one.
 		for (int i = getValidationCount() - 1; i >= 0; i--) {
 			OD dv = getValidation(i);  
 	     	
 	    	if(dv.getAreaCount() == 0 || dv.getType() == 0) {
 	    		m_datavValidations.remove(dv);
 	    	}      		
     	}    	
 	}

	/**
	 * Existing validations are always stripped of the given areas first, even when dv is null;
	 * only after that is dv merged or added.
	 */
	public void addValidation(OD dv, GK[] refs) { 
  		removeValidations(refs);  		  
  		
  		if(dv != null && refs != null) {
  			OD lastDV = null;  		
  			int size = getValidationCount();
    	
  			// Reuse an equal validation that still has room for more areas.
  			for (int i = 0;i < size; i++) {
  				OD newDV = getValidation(i);
    		
  				// An equal validation is reused only while it holds fewer than 432 areas; once
  				// full, dv is added as a separate entry.
  				if(newDV.equals(dv) && newDV.getAreaCount() < 432) { 
  					lastDV = newDV;
  					break;
  				}
  			}    	
    	
  			if(lastDV == null) {
  				lastDV = dv;
    		 
  				m_datavValidations.add(dv);
  			}
 		      
  			// Every given area goes into one list that is handed to the chosen validation in a
  			// single call.
  			AG ar = new AG();  
  	   	
  			for(int i=0;i< refs.length;i++) { 
  				ar.add(refs[i]);
  			} 
  	   	  	   	
  			lastDV.I(ar);
  		}
  	   	// Runs again because the removal step above may have emptied validations that are not
  	   	// reused.
  	   	removeEmptyValidations();  	  	 
    }
    
    /**
     * Adds without stripping the cell from other validations, so the cell can be covered by more
     * than one of them afterwards.
     */
    public void addValidation(OD dv, int sRow, int sCol) {
    	m_datavValidations.add(dv);
  	   	AG ar = new AG(); 
  	   	ar.add(new EK(sRow, sCol));
  	   	
  	   	dv.I(ar); 
    }
    
    public int getValidationCount() {
    	return m_datavValidations.getSize();
    }
   
	/**
	 * Searches in insertion order and returns the first validation that contains the whole area,
	 * or null.
	 */
	public OD getDVRecord(GK aRefs) {
		int count = getValidationCount();		
		
    	for (int i = 0;i < count; i++) {
    		OD dv = getValidation(i);
    		
			if (dv.containsArea(aRefs))
				return dv;
		}
		return null;
	}
	
	public void setDefaultRowHeight(int height) {
		m_rowInfo.defaultSize = height;
	}
	
	public void setDefRowHeightAuto(boolean autoheight_) { 
		m_rowInfo.defaultSizeAuto = autoheight_;
	}
	
	public void setDefaultColumnWidth(int width) {
		m_colInfo.setDefaultSize(width, false);
	}
	
    public XF makePivotRange() { 
        return new XF(m_book, this);
    }

    private byte[] sheetLayoutData;
    public byte[] getSheetLayoutData() {
		return sheetLayoutData;
	}
	
	public void setSheetLayoutData(byte[] buf) {
		sheetLayoutData = buf;
	}
	
	private int sheetTabColor;
	public int getSheetTabColor() {		
		return sheetTabColor;
	}
	
	public void setSheetTabColor(int nColor) {		
		sheetTabColor = nColor;
	}
	
	/**
	 * Each call returns a new view object; all views read and write the same fields of this sheet.
	 */
	public RWSheetImpl getRWSheet() 
	{
		return new RWSheetImpl();
	}
	
	public class RWSheetImpl
	{

		private RWSheetImpl() {}
		public boolean isObjectsLocked() 
		{
			// A set bit means the action is allowed, so the getter reports locked when the bit is
			// clear. For example, with protectionFlags 0x0005 objects and cell formatting are
			// unlocked and scenarios are locked.
			return ((protectionFlags & 0x0001) == 0);
		}

		public void setObjectsLocked(boolean lock) 
		{
			// Locking clears the bit and unlocking sets it; the other bits are left unchanged.
			// Every setter below follows this pattern with its own mask.
			if (lock)
				protectionFlags &= ~0x0001;
			else
				protectionFlags |= 0x0001;
		}

		public boolean isScenariosLocked() 
		{
			return ((protectionFlags & 0x0002) == 0);		
		}

		public void setScenariosLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0002;
			else
				protectionFlags |= 0x0002;
		}

		public boolean isAutoFilterLocked() 
		{
			return ((protectionFlags & 0x1000) == 0);
		}

		public void setAutoFilterLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x1000;
			else
				protectionFlags |= 0x1000;
		}

		public boolean isDeleteColumnsLocked() 
		{
			return ((protectionFlags & 0x0100) == 0);
		}

		public void setDeleteColumnsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0100;
			else
				protectionFlags |= 0x0100;
		}

		public boolean isDeleteRowsLocked() 
		{
			return ((protectionFlags & 0x0200) == 0);
		}

		public void setDeleteRowsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0200;
			else
				protectionFlags |= 0x0200;
		}

		public boolean isFormatCellsLocked() 
		{
			return ((protectionFlags & 0x0004) == 0);
		}

		public void setFormatCellsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0004;
			else
				protectionFlags |= 0x0004;
		}

		public boolean isFormatColumnsLocked() 
		{
			return ((protectionFlags & 0x0008) == 0);
		}

		public void setFormatColumnsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0008;
			else
				protectionFlags |= 0x0008;
		}

		public boolean isFormatRowsLocked() 
		{
			return ((protectionFlags & 0x0010) == 0);
		}

		public void setFormatRowsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0010;
			else
				protectionFlags |= 0x0010;
		}

		public boolean isInsertColumnsLocked() 
		{
			return ((protectionFlags & 0x0020) == 0);
		}

		public void setInsertColumnsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0020;
			else
				protectionFlags |= 0x0020;
		}

		public boolean isInsertHyperlinksLocked() 
		{
			return ((protectionFlags & 0x0080) == 0);
		}

		public void setInsertHyperlinksLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0080;
			else
				protectionFlags |= 0x0080;
		}

		public boolean isInsertRowsLocked() 
		{
			return ((protectionFlags & 0x0040) == 0);
		}

		public void setInsertRowsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0040;
			else
				protectionFlags |= 0x0040;
		}

		public boolean isPivotTablesLocked() 
		{
			return ((protectionFlags & 0x2000) == 0);
		}

		public void setPivotTablesLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x2000;
			else
				protectionFlags |= 0x2000;
		}

		public boolean isSelectLockedCellsLocked() 
		{
			return ((protectionFlags & 0x0400) == 0);
		}

		public void setSelectLockedCellsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0400;
			else
				protectionFlags |= 0x0400;
		}

		public boolean isSelectUnlockedCellsLocked() 
		{
			return ((protectionFlags & 0x4000) == 0);
		}

		public void setSelectUnlockedCellsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x4000;
			else
				protectionFlags |= 0x4000;
		}

		/**
		 * Unlike the other flags, this one is the separate sheetLocked field, not a bit of
		 * protectionFlags.
		 */
		public boolean isSheetLocked() 
		{
			return sheetLocked;
		}

		public void setSheetLocked(boolean lock) 
		{
			sheetLocked = lock;
		}

		public boolean isSortLocked() 
		{
			return ((protectionFlags & 0x0800) == 0);
		}

		public void setSortLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0800;
			else
				protectionFlags |= 0x0800;
		}

		public short getProtectionPassword() 
		{
			return protectionPassword;
		}

		public void setProtectionPassword( short passwd) 
		{
			protectionPassword = passwd;
		}

		public boolean isChartSheet() 
		{
			return Worksheet.this.isChartSheet();
		}	
	}
	
	private String controlsContent;
	public void setControlsContent(String request) {
		controlsContent = request;	
	}
	
	public String getControlsContent() {
		return controlsContent;
	}
	
	private HashMap controlsRels;
	public void setControlsRels(HashMap rels) {
		controlsRels = rels;
	}
	
	public HashMap getControlsRels() {
		return controlsRels;
	}
	
	private HeaderFooterShapes headerFooterShapes;

	/**
	 * Created on first request and then reused for later calls.
	 */
	public HeaderFooterShapes getHeaderFooterShapes()	{
		if(headerFooterShapes == null)
			headerFooterShapes = new HeaderFooterShapes(this);

		return headerFooterShapes;
	}
	
	public void clearAllComments() throws ShapeException, CI.MC {
		// The count is read once and the loop goes from the last shape down, so deleting a shape
		// never moves the lower indices still to be visited.
		int shapeCount = getDrawingImpl().getShapeCount();

		while(shapeCount>0) {

			DB st = getDrawingImpl().getShapeImpl(shapeCount -1);

			// shape type 4 marks a cell comment
			if(st instanceof AutoShapeImpl && st.m_eShape == 4)
				getDrawingImpl().deleteShape(st);

			shapeCount--;
		}
	}
	
	private ClearedCellSet listObjects;
	public ClearedCellSet getListObjects() 
	{
		// Created on first request so that sheets without list objects carry no set.
		if (listObjects == null)
			listObjects = new ClearedCellSet();
		
		return listObjects;		
	}	
	private class Fragmenter extends N_2.Fragmenter
    {
        @Override
        public void finish() 
        {
            // Whether anything was fragmented is read before super.finish, so the decision does
            // not depend on the state finish leaves behind.
            boolean fragmented = getCount() > 0;
            super.finish();
            if (fragmented)
                m_conditionalFormatInfos.update(); // Conditional formatting can be changed.
        }
    } 
	
	private class _Clear
    {
        /**
         * Phase one of a clear: records the range and options, gathers the anchors the range
         * affects, and checks the range against lockFlags. The actual change is made later by
         * applyClear.
         */
        _Clear(int startRow, int startCol, int endRow, int endCol, boolean wholeRows, short lockFlags, short clearMask, boolean adjustFormats,
           boolean handleAnchors, boolean skipAutoFilter, boolean movingAnchors) throws J_2,RangeException
        {
			int sRow1 = startRow;
			int sCol1 = startCol;
			int sRow2 = endRow;
			int sCol2 = endCol;
			this.startRow = sRow1;
            this.startCol = sCol1;
            this.endRow = sRow2;
            this.endCol = sCol2;
            this.wholeRows = wholeRows;
            this.lockFlags = lockFlags;
            this.clearMask = clearMask;
            this.adjustFormats = adjustFormats;
            this.handleAnchors = handleAnchors; 
            this.skipAutoFilter = skipAutoFilter;
            
            // A clear mask of exactly 1 also adds 0x4000 to the lock flags checked below.
            if(this.clearMask == 1)
            	this.lockFlags |= 0x4000;
            
            // Collect the anchors inside the range; anchors only partly inside are handled apart.
            if (handleAnchors)
            {
                params = N_2.Params.getClearParams(clearMask, 
                    Worksheet.this, sRow1, sCol1, sRow2, sCol2);

                // Repeats while the fragmenter reports more fragmenting, because fragmenting can
                // change the anchors in the range. Each pass therefore drops the hits of the pass
                // before and starts a new list.
                do
                {                    
                    if (hitAnchors != null)
                    {
                        hitAnchors.clearHits();
                        hitAnchors = null;
                    }
                    RTree.Iterator it = m_anchors.getIterator(null, sRow1, sCol1, sRow2, sCol2);
                    while (it.next())
                    {
                        N_2 anchor = (N_2)it.get();
                        
                        // With skipAutoFilter set, auto filter anchors are neither collected nor
                        // processed.
                        if(this.skipAutoFilter && anchor.getType() == N_2.eAutoFilter)
                 			continue;
                        
                        if (anchor.isContainedBy(sRow1, sCol1, sRow2, sCol2))
                        {
                            // When anchors are moving, those that move with cells are collected;
                            // otherwise those that die with the cleared content are collected,
                            // each after checkDie with the clear params.
                            if (movingAnchors ? anchor.movesWithCells() : anchor.diesWithCells(clearMask))
                            {
                                if (!movingAnchors)
                                    anchor.checkDie(params);
                                // Hits form a singly linked list through setNextHit, newest first,
                                // with hitAnchors as the head.
                                anchor.setNextHit(hitAnchors);
                                hitAnchors = anchor;
                            }
                        }
                        else
                            processAnchor(anchor);
                    }
                    it.release();
                } while (fragmenter.fragment(sRow1, sCol1, sRow2, sCol2));
            }
			
            // Locking is checked only after anchors have been gathered, using the lock flags as
            // given to the constructor.
            boolean done = false;
            try
            {
                checkLocked(sRow1, sCol1, sRow2, sCol2, lockFlags);
                done = true;
            }
            finally
            {
            
                if (!done)
                    reset();
            }
        }
        
        // Anchors only partly inside the range are checked and may be fragmented.
        private void processAnchor(N_2 anchor) throws RangeException
        {
            // Partial changes are always checked, but the anchor is queued for fragmenting only
            // when anchors are being handled and the anchor asks for it.
            anchor.checkPartialChange(params);
            if (handleAnchors && anchor.fragmentOnPartialChange())
                fragmenter.add(anchor);
        }
		
        /**
         * Phase two: applies the clear recorded by the constructor, then deletes the gathered
         * anchors, finishes fragmenting and notifies the workbook.
         */
        void applyClear()
        {
            int lastRow = endRow;
            // Row visits stop at the sheet's last row, so rows past it are never fetched.
            if (lastRow > getRow2()) 
                lastRow = getRow2();
            
            int rMark = 0;
            int cMark = 0;
            boolean clearFormat = (clearMask & 1) != 0;
            AS defaultFormat = (skipAutoFilter && sheetLocked 
                ? m_book.m_formats.derive(m_book.getDefaultFormat()) : m_book.getDefaultFormat());
            // A format clear over a full column span writes the default format into the column
            // info; otherwise cMark is set so per-cell formats are created later. Rows work the
            // same way with rMark.
            if (clearFormat)
            {
                // Whole columns: set the column format.
                if (startRow == 0 && endRow == 1073741823)
                    m_colInfo.setFormat(startCol, endCol, defaultFormat);
                else
                    cMark = 1;
                
                // Whole rows: set the row format.
                if (startCol == 0 && endCol == 32767)
                    m_rowInfo.setFormat(startRow, endRow, defaultFormat);
                else
                    rMark = 1;
            }

            // One change count is taken for the whole clear and stamped on every cell that is
            // touched.
            int changeCount = m_book.m_relatedBooks.getNewChangeCount();
            int sRow = startRow;
            while (sRow <= lastRow)
            {
                if (wholeRows)
                    clearRow(sRow);
                else
                {
                    KG row = m_rows.get(sRow);
                    if (row != null)
                    {
                        // Mask bits 1 and 2 together allow a bulk clear of endCol - startCol + 1
                        // cells, for example 4 cells for columns 2 to 5. This is only done when
                        // the default format is kept or formats are not being adjusted.
                        if ((clearMask & 3) == 3 && (defaultFormat == m_book.getDefaultFormat() || !adjustFormats))
                            row.clear(startCol, endCol - startCol + 1);
                        else
                        {
                            // Cells are visited only up to the smaller of the row's last cell and
                            // endCol.
                            int cell2 = row.getCell2();
                            if (cell2 > endCol) cell2 = endCol;
                            for (int i = startCol; i <= cell2; i++ ) 
                            {
                                DC dc = row.m_cells[i];
                                if (dc != null)
                                {
                                    dc.setLastChangeCount(changeCount);
                                    if ((clearMask & 1) != 0)
                                        dc.setFormat(defaultFormat);
                                    else
                                    {
                                        AS f2 = dc.getFormat();
                                        // When the mask has no format bit, a cell already in the
                                        // default format is removed entirely, an extended cell is
                                        // replaced by a plain one, and any other cell only loses
                                        // its value.
                                        if (f2 == defaultFormat)
                                            row.clear(i);
                                        else if (dc.isExtendedCell())
                                        {
                                            // Replace the extended cell by a plain cell with its format.
                                            row.clear(i);    
                                            dc = new DC(Worksheet.this, f2);
                                            row.setCell(i, dc);
                                        }
                                        else
                                            dc.clearValue();
                                    }
                                    // Resets the followed-link state of the cell that stays in the
                                    // row (the new cell when one was created).
                                    dc.setHyperlinkFollowed(false);
                                }
                            }
                        }
                        // The row is shrunk after each visit so trailing empty cells do not
                        // remain.
                        m_rows.shrink(sRow);
                    }
                }
                sRow++;
            }
            
            // Where a row or column keeps a format of its own, create cells with the cleared format.
            if (adjustFormats)
            {
                if (rMark != 0)
                {
                    // Walks row info one run at a time, jumping to the run's last index plus one.
                    // For example, clearing rows 3 to 10 with a formatted run over rows 0 to 5
                    // creates cells in rows 3 to 5, and the walk then resumes at row 6.
                    for (int sPos = startRow; sPos <= endRow;)
                    {
                        RowColInfo rt = getRowInfo(sPos);
                        if (rt.getFormat() != defaultFormat)
                        {
                            int last = rt.getLastRC();
                            if (last > endRow) 
                                last = endRow;

                            createNewValueCells(sPos, startCol, last, endCol, defaultFormat);
                        }
                        sPos = rt.getLastRC() + 1;
                    }
                }
                if (cMark != 0)
                {
                    // Same run-by-run walk as for rows, applied to column info and limited to
                    // endCol.
                    for (int sPos = startCol; sPos <= endCol;)
                    {
                        RowColInfo st = getColInfo(sPos);
                        if (st.getFormat() != defaultFormat)
                        {
                            int last = st.getLastRC();
                            if (last > endCol) 
                                last = endCol;
                            createNewValueCells(startRow, sPos, endRow, last, defaultFormat);
                        }
                        sPos = st.getLastRC() + 1;
                    }
                }
            }

            // Delete the collected anchors.
            N_2 xx = hitAnchors;
            // Each collected anchor is deleted in list order, newest first.
            while (xx!= null) 
            {
            	 xx.deleteAnchor(Worksheet.this, false);
                 xx = xx.getNextHit();
            }
            
            // Fragmenting finishes only after the collected anchors are deleted; this may also
            // refresh conditional formats.
            fragmenter.finish();
           
            shrink();
            
            m_book.m_relatedBooks.clearedCells();
            invalidateCalc();
            m_book.cellsChanged();
            // Rows are updated last, after the cells, anchors and calculation state have all been
            // changed.
            updateRows(startRow, endRow, false, true);
        }
        
        int startRow;
        int startCol;
        int endRow;
        int endCol;
        short lockFlags;
        short clearMask;
        N_2 hitAnchors;
        boolean wholeRows;
        boolean adjustFormats;
        boolean handleAnchors; 
        boolean skipAutoFilter;
        private final N_2.Fragmenter fragmenter = new Fragmenter();
        N_2.Params params;
        /**
         * Releases the collected anchor hits and drops the clear params.
         */
        void reset()
        {
            // Release the collected anchors.
            Q_2.clearAnchorHits(hitAnchors);
            params = null;
        }
    }

    /*
     * Keeps a sheet's rows, header info, anchors and range caches, and copies or moves a rectangular
     * range onto this sheet through the inner _CopyRange class. Building a _CopyRange first checks the
     * request: overlap rules on the same sheet, then locked cells. It then scans anchors and sorts
     * them into linked hit lists for copying, moving and deleting, and rescans while the fragmenter
     * keeps splitting anchors. copyCells uses those lists, writes cells row by row into this sheet
     * from the sheet held in targetHolder, and copies header info for whole rows and whole columns.
     * The Fragmenter subclass refreshes conditional formats after anchors have been fragmented.
     */

  // Copies a source area onto a target area: cells, formats, anchors and row and column headers.
  private class _CopyRange
  {
    /**
     * Private copy of the target area. It can be widened when expandTarget is set and a single
     * target cell receives a larger source.
     */
    EK targetRange;
    /**
     * In copyCells this holder supplies the source rows, header info and caches, and this
     * worksheet receives the data. Comparing it with Worksheet.this tells whether the copy stays
     * on one sheet.
     */
    DH targetHolder;
    GK sourceRange;
    DH sourceHolder;
    short flags;
    boolean expandTarget;
    /**
     * Bit 1 copies formulas, bit 2 copies values and bit 4 copies formats. copyCells forces bit 2
     * on whenever bit 1 is set, so a formula copy always carries values.
     */
    short copyFlags;
    boolean isMove;
    boolean skipDestNotify;
    /**
     * When true, the constructor skips the anchor scan entirely, and copyCells looks each new
     * format up in this book's format table.
     */
    private final boolean copyFormatNow;
    private final boolean targetNow;
    private final N_2.Fragmenter fragmenter;
    /**
     * Heads of singly linked anchor lists chained through setNextHit. Each anchor is pushed at the
     * head, so a list runs in reverse scan order. Dying anchors are deleted, copy hits are cloned
     * at every tile, and moving hits are cloned once and then deleted from the source sheet.
     */
    N_2 dyingHits;
    N_2 copyHits;
    N_2 movingHits;
    N_2.Params copyParams;

    /**
     * Runs at the start of each pass of the constructor's scan loop. It drops the lists from the
     * previous pass so that a rescan after fragmenting does not add the same anchors twice.
     */
    private void clearPendingHits()
    {
      // dispose of any pending anchor hits
      if (dyingHits != null)
      {
        dyingHits.clearHits();
        dyingHits = null;
      }
      if (copyHits != null)
      {
        copyHits.clearHits();
        copyHits = null;
      }
      if (movingHits != null)
      {
        movingHits.clearHits();
        movingHits = null;
      }
    }

    /**
     * Lets an anchor that overlaps the source or target only in part react through
     * checkPartialChange. Anchors that ask to fragment are queued, and the queue makes the
     * constructor's do-while loop scan again.
     */
    private void notifyPartialChange(N_2 anchor)
        throws RangeException
    {
      anchor.checkPartialChange(copyParams);
      if (anchor.fragmentOnPartialChange())
      {
        fragmenter.add(anchor);
      }
    }

    /**
     * Applies only to a copy within one sheet whose areas intersect. A size mismatch is allowed if
     * the target starts a whole number of source heights and widths away. For example, with a
     * 2-row source at row 0, a target starting at row 1 gives 1 % 2 = 1 and is rejected, while a
     * target starting at row 0 gives 0 and is allowed.
     */
    private void checkOverlap()
        throws RangeException, CopyPasteException
    {
      // if in same sheet and overlap
      if (targetHolder == Worksheet.this && sourceRange.intersects(targetRange))
      {
        // if the copy area does not match the source area
        if ((sourceRange.getNrCols() != targetRange.getNrCols()
             || sourceRange.getNrRows() != targetRange.getNrRows())
            &&
            // and does not align with the source area
            ((targetRange.getRow1() - sourceRange.getRow1()) % sourceRange.getNrRows() != 0
             || (targetRange.getCol1() - sourceRange.getCol1()) % sourceRange.getNrCols() != 0))
        {
          throw new CopyPasteException(CopyPasteException.eCopyPasteOverlap);
        }
        // check for partial array formula
        if (isPartialArrayFormula(sourceRange.getRow1(), sourceRange.getCol1(), sourceRange.getRow2(),
            sourceRange.getCol2()))
        {
          throw new RangeException(RangeException.ePartialArrayFormula);
        }
      }
    }

    /**
     * Writes the copy into this sheet in a fixed order. It places anchors first, then marks the
     * sheet dirty and sizes the rows, then copies cells row by row, then copies header info for
     * whole rows or columns, and finally finishes the fragmenter and invalidates calculation. It
     * uses the hit lists built by the constructor.
     */
    private void copyCells()
        throws J_2, RangeException, ErrorTypes
    {
      Worksheet targetHolder = (Worksheet)this.targetHolder;
      Worksheet sourceHolder = (Worksheet)this.sourceHolder;
      boolean anythingNew = false;
      boolean formulasChanged = false;
      boolean copyFormula = (copyFlags & 1) != 0;
      if (copyFormula)
      {
        copyFlags |= 2;
      }
      boolean copyValue = (copyFlags & 2) != 0;
      boolean copyFormat = (copyFlags & 4) != 0;
      ED copyContext = new ED(Worksheet.this, targetHolder);
      // One change count is taken for the whole copy, and every cell this copy touches is stamped
      // with it.
      int changeCount = m_book.m_relatedBooks.getNewChangeCount();
      // if copy formula and between calc engines
      if (copyFormula && copyContext.isCopyBetweenCalcEngines())
      {
        // Cross-engine formula copies first run checkEverything on the calc engine of the target
        // holder's book.
        targetHolder.m_book.getCalcEngine().checkEverything();
      }
      // if copying onto one 'target' cell
      if (targetRange.getNrRows() == 1 && targetRange.getNrCols() == 1 && expandTarget)
      {
        // blow up by number of cells in the source, within the sheet limits
        int lastRow = targetRange.getRow1() + sourceRange.getNrRows() - 1;
        // Limits the expansion to row index 1073741823 and column index 32767. For example, a
        // target at row 1073741820 with a 10-row source would reach 1073741829, so it is capped.
        if (lastRow > 1073741823)
        {
          lastRow = 1073741823;
        }
        targetRange.setRow2(lastRow);
        int lastCol = targetRange.getCol1() + sourceRange.getNrCols() - 1;
        if (lastCol > 32767)
        {
          lastCol = 32767;
        }
        targetRange.setCol2(lastCol);
      }
      // number of rows/columns in the range
      int nrRows = targetRange.getNrRows();
      int nrCols = targetRange.getNrCols();
      int srcNrRows = sourceRange.getNrRows();
      int srcNrCols = sourceRange.getNrCols();
      copySrcRange.copy(sourceRange);
      copyDestRange.copy(targetRange);
      // process anchors updating anchor positions
      for (int row = targetRange.getRow1(); row <= targetRange.getRow2(); row += sourceRange.getNrRows())
      {
        for (int col = targetRange.getCol1(); col <= targetRange.getCol2(); col += sourceRange.getNrCols())
        {
          copyContext.beginIteration();
          for (N_2 hit = copyHits; hit != null; hit = hit.getNextHit())
          {
            hit.cloneAtOffset(copyContext,
                row - sourceRange.getRow1(), col - sourceRange.getCol1()).insertAnchor(Worksheet.this, false);
          }
          copyContext.endIteration();
        }
      }
      // Moving hits are cloned once at the target offset and then removed from the holder they
      // were found on.
      for (N_2 hit = movingHits; hit != null; hit = hit.getNextHit())
      {
        hit.cloneAtOffset(copyContext,
            targetRange.getRow1() - sourceRange.getRow1(), targetRange.getCol1() - sourceRange.getCol1()).insertAnchor(Worksheet.this, false);
        hit.deleteAnchor(targetHolder, false);
      }
      for (N_2 hit = dyingHits; hit != null; hit = hit.getNextHit())
      {
        hit.deleteAnchor(Worksheet.this, false);
      }
      // update target dirty
      invalidate();
      invalidateCalc();
      updateRows(targetRange.getRow1(), targetRange.getRow2(), false, true);
      // number of rows to process
      int rowCount = nrRows;
      // if source and destination are the same size
      if (rowCount == srcNrRows)
      {
        // When sizes match, beyond is how far both ranges run past the getRow2() of their sheets.
        // Rows past both limits have nothing to copy. For example, with 10 rows where both
        // overruns are 4, 6 rows are copied; if both overrun by more than 10, no rows are copied.
        int beyond = Math.min(sourceRange.getRow2() - targetHolder.getRow2(),
            targetRange.getRow2() - Worksheet.this.getRow2());
        if (beyond > rowCount)
        {
          rowCount = 0;
        } else if (beyond > 0)
        {
          // copy just that part in the existing range
          rowCount -= beyond;
        }
      }
      if (rowCount > 0)
      {
        ensureRowsSized(targetRange.getRow1() + rowCount - 1, true);
      }
      QZ calcEngine = m_book.getCalcEngine();
      // determine if this copy is pushing over itself
      boolean rowsBackward = targetHolder == Worksheet.this && targetRange.getRow1() <= sourceRange.getRow2()
          && targetRange.getRow2() >= sourceRange.getRow2();
      int rowStart = rowsBackward ? rowCount - 1 : 0;
      int rowEnd = rowsBackward ? -1 : rowCount;
      byte rowStep = (byte)(rowsBackward ? -1 : 1);
      // for each row in range
      for (int y = rowStart; y != rowEnd; y += rowStep)
      {
        // make modulus the source table if sizes are different
        KG sourceRow = targetHolder.getRow(sourceRange.getRow1() + y % srcNrRows);
        int targetRow = targetRange.getRow1() + y;
        KG row = initRow(targetRow);
        int colCount = nrCols;
        if (colCount == srcNrCols)
        {
          // Column version of the row trimming, measured against the column counts of this source
          // row and this target row. A missing source row counts as zero columns.
          int beyond = Math.min(sourceRange.getCol2() - ((sourceRow == null ? 0 : sourceRow.getColCount()) - 1),
              targetRange.getCol2() - (row.getColCount() - 1));
          if (beyond > colCount)
          {
            colCount = 0;
          } else if (beyond > 0)
          {
            // copy just that part in the existing range
            colCount -= beyond;
          }
        }
        if (colCount > 0)
        {
          row.growCells(targetRange.getCol1() + colCount - 1, true);
        }
        // determine if this copy is pushing over itself
        boolean colsBackward = targetHolder == Worksheet.this && targetRange.getCol1() <= sourceRange.getCol2()
            && targetRange.getCol2() >= sourceRange.getCol2();
        int colStart = colsBackward ? colCount - 1 : 0;
        int colEnd = colsBackward ? -1 : colCount;
        byte colStep = (byte)(colsBackward ? -1 : 1);
        // for each column in range
        for (int x = colStart; x != colEnd; x += colStep)
        {
          int sourceCol = sourceRange.getCol1() + x % srcNrCols;
          DC sourceCell = sourceRow == null ? null : sourceRow.getCell(sourceCol);
          int targetCol = targetRange.getCol1() + x;
          DC targetCell = row.m_cells[targetCol];
          // 'cur'rent format of the target cell
          AS cur = targetCell == null ? m_book.getDefaultFormat() : targetCell.getFormat();
          AS newFormat = cur;
          PI textRuns = null;
          boolean formatNow = this.copyFormatNow;
          // if copying a format
          if (copyFormat)
          {
            // With no source cell, a format copy resets the target to the default format of the
            // target holder's book.
            newFormat = targetHolder.m_book.getDefaultFormat();
            if (sourceCell != null)
            {
              newFormat = sourceCell.getFormat();
              if (copyValue)
              {
                textRuns = sourceCell.getTextRuns();
              }
            }
            // Formats copied between books are converted through getDstCopy before they are looked
            // up or adopted here.
            if (copyContext.isCopyBetweenBooks())
            {
              newFormat = (AS)newFormat.getDstCopy(copyContext);
            }
            if (formatNow)
            {
              newFormat = m_book.m_formats.findFormat(newFormat, false);
            }
            if (sheetLocked && targetNow)
            {
              newFormat = m_book.m_formats.adoptFormat(newFormat);
            }
          }
          // determine if formula or matrix should remain
          boolean sourceIsFormula = sourceCell != null && sourceCell.isFormula();
          boolean targetIsFormula = targetCell != null && targetCell.isFormula();
          boolean sourceIsMatrix = sourceCell != null && sourceCell.isMatrix();
          boolean targetIsMatrix = targetCell != null && targetCell.isMatrix();
          // Records that formulas were overwritten, so that formulasChanged can be raised once at
          // the end of copyCells.
          formulasChanged |= targetIsFormula && copyFormula;
          // A formula cell is needed when formulas are copied and the source is a formula. A value
          // copy never keeps one. A format-only copy keeps the target's current kind. Matrix cells
          // are kept only by a format-only copy.
          boolean keepFormula = copyFormula ? sourceIsFormula : (copyValue ? false : targetIsFormula);
          boolean keepMatrix = copyFormula ? false : (copyValue ? false : targetIsMatrix);
          // if copying a formula
          // or the kind of cell changes
          if (copyFormula && sourceIsFormula || copyFormula && sourceIsMatrix || targetIsFormula != keepFormula
              || targetIsMatrix != keepMatrix ||
              // or the format changed
              copyFormat && cur != newFormat ||
              // or a value was written
              copyValue && sourceCell != null && sourceCell.isValue())
          {
            // keep the existing cell if it has the right kind
            if (targetCell != null && targetIsFormula == keepFormula && targetIsMatrix == keepMatrix)
            {
              if (copyFormula && sourceIsFormula)
              {
                targetCell.setFormula(getFormulaForCopy(targetRow, targetCol, sourceCell, copyContext));
              } else if (copyFormula && sourceIsMatrix && targetIsMatrix)
              {
                DC matrixSource = sourceCell;
                DC matrixTarget = targetCell;
              }
              if (copyFormat)
              {
                targetCell.setFormat(newFormat);
              }
              if (copyValue)
              {
                // if there is something to copy
                if (sourceCell != null)
                {
                  targetCell.copyValue(sourceCell);
                  if (textRuns != null)
                  {
                    targetCell.copyTextRuns(textRuns, copyContext);
                  }
                } else
                {
                  targetCell.clearValue();
                }
              }
            } else // create a new cell of appropriate type
            {
              // A new cell takes the new format only when formats are copied. Formula cells come
              // from the calc engine with the translated formula for this target position.
              DC newCell;
              if (keepFormula)
              {
                newCell = calcEngine.getFormulaCell(Worksheet.this, copyFormat ? newFormat : cur,
                    targetRow, targetCol, getFormulaForCopy(targetRow, targetCol, sourceCell, copyContext));
              } else
              {
                newCell = new DC(Worksheet.this, copyFormat ? newFormat : cur);
              }
              if (copyValue)
              {
                // if there is something to copy
                if (sourceCell != null)
                {
                  newCell.copyValue(sourceCell);
                  if (textRuns != null)
                  {
                    newCell.copyTextRuns(textRuns, copyContext);
                  }
                }
              } else if (targetCell != null)
              {
                // keep the existing value
                newCell.copyValue((CI.AS)targetCell);
              }
              // replace the existing cell
              targetCell = newCell;
              row.m_cells[targetCol] = newCell;
            }
            // Cells left with no value, no extended data and the default format are removed to
            // save memory, and the related books are told through clearedCells.
            if (targetCell != null)
            {
              targetCell.setLastChangeCount(changeCount);
              // if the cell is empty then
              if (!targetCell.isValue() && !targetCell.isExtendedCell()
                  && targetCell.getFormat() == m_book.getDefaultFormat())
              {
                // make undefined as to save memory
                row.m_cells[targetCol] = null;
                m_book.m_relatedBooks.clearedCells();
              }
            }
          } else if (targetCell != null)
          {
            if (sourceCell == null)
            {
              if (copyFlags == 7)
              {
                row.m_cells[targetCol] = null;
                m_book.m_relatedBooks.clearedCells();
                continue;
              }
              if (copyFormat)
              {
                targetCell.setFormat(m_book.getDefaultFormat());
              }
            }
            if (copyValue && targetCell.isValue())
            {
              targetCell.clearValue();
              targetCell.setLastChangeCount(changeCount);
            }
            // A cell counts as empty here when it has no value and uses the default format. Empty
            // cells are removed in the branches below.
            boolean empty = !targetCell.isValue() && targetCell.getFormat() == m_book.getDefaultFormat();
            if (targetCell.isFormula())
            {
              // if moving formulas,
              if (copyFormula)
              {
                if (empty)
                {
                  row.m_cells[targetCol] = null;
                  m_book.m_relatedBooks.clearedCells();
                  continue;
                }
                // replace by a plain cell keeping format and value
                DC plainCell = new DC(Worksheet.this, targetCell.getFormat());
                plainCell.copyValue((CI.AS)targetCell);
                row.m_cells[targetCol] = plainCell;
                plainCell.setLastChangeCount(changeCount);
              } else
              {
                targetCell.setLastChangeCount(changeCount);
              }
            } else if (targetCell.isMatrix())
            {
              // if moving formulas,
              if (copyFormula)
              {
                if (empty)
                {
                  row.m_cells[targetCol] = null;
                  m_book.m_relatedBooks.clearedCells();
                  continue;
                }
                // replace by a plain cell keeping format and value
                DC plainCell = new DC(Worksheet.this, targetCell.getFormat());
                plainCell.copyValue((CI.AS)targetCell);
                row.m_cells[targetCol] = plainCell;
                plainCell.setLastChangeCount(changeCount);
              } else
              {
                targetCell.setLastChangeCount(changeCount);
              }
            } else if (empty)
            {
              row.m_cells[targetCol] = null;
              m_book.m_relatedBooks.clearedCells();
            }
          }
          // The followed-hyperlink mark is carried over only on a full formula, value and format
          // copy onto a cell that exists.
          if (copyFormula && copyValue && copyFormat && sourceCell != null && sourceCell.isHyperlinkFollowed()
              && targetCell != null)
          {
            targetCell.setHyperlinkFollowed(true);
          }
        }
        // After each row, the row array is trimmed at that row so that cells removed above are not
        // kept as trailing empty space.
        m_rows.shrink(targetRow);
      }
      shrink();
      // Counts whether whole rows, whole columns, or both were copied. A value of 2 means the copy
      // covered the whole sheet, which also carries the top-left text.
      int wholeCount = 0; // count of whole rows/cols copied
      // if source and destination whole rows
      if (sourceRange.isWholeRows() && targetRange.isWholeRows())
      {
        if (copyFormat)
        {
          // Header info (row sizes and formats) is copied from the source holder, repeating its
          // rows over the target rows when the counts differ.
          m_rowInfo.copyFrom(targetRange.getRow1(),
              targetRange.getNrRows(), sourceRange.getRow1(),
              sourceRange.getNrRows(), targetHolder.m_rowInfo, this.copyFormatNow, copyContext);
        }
        if (copyValue)
        {
          rowTexts.copyFrom(targetRange.getRow1(), targetRange.getRow2(),
              targetHolder.rowTexts, sourceRange.getRow1(), sourceRange.getNrRows());
        }
        wholeCount++;
      }
      // if source and destination whole columns
      if (sourceRange.isWholeCols() && targetRange.isWholeCols())
      {
        if (copyFormat)
        {
          m_colInfo.copyFrom(targetRange.getCol1(),
              targetRange.getNrCols(), sourceRange.getCol1(),
              sourceRange.getNrCols(), targetHolder.m_colInfo, this.copyFormatNow, copyContext);
        }
        if (copyValue)
        {
          colTexts.copyFrom(targetRange.getCol1(), targetRange.getCol2(),
              targetHolder.colTexts, sourceRange.getCol1(), sourceRange.getNrCols());
        }
        wholeCount++;
      }
      if (wholeCount != 0)
      {
        invalidateAll(false, true);
        // if copying data for whole rows and columns
        if (copyValue && wholeCount == 2)
        {
          setTopLeftText(targetHolder.getTopLeftText());
        }
      }
      if (copyValue || copyFormula)
      {
        boolean notifyLinks = sourceHolder != null || isMove || this.copyFormatNow;
        Worksheet linkSheet = sourceHolder == null ? targetHolder : sourceHolder;
      }
      // changed is set to true here, so contentChanged is not called at this point.
      boolean changed = true;
      // Finishing the fragmenter triggers the conditional-format refresh in Fragmenter.finish when
      // any anchors were fragmented.
      fragmenter.finish();
      if (!changed)
      {
        m_book.contentChanged();
      }
      invalidateCalc();
      if (formulasChanged)
      {
        m_book.formulasChanged();
      }
    }

    /**
     * Unlike clearPendingHits, this uses AnchorList.clearAnchorHits on each list head and also
     * drops the copy parameters.
     */
    void releaseHits()
    {
      // dispose of any pending anchor hits
      Q_2.clearAnchorHits(dyingHits);
      Q_2.clearAnchorHits(copyHits);
      Q_2.clearAnchorHits(movingHits);
      copyParams = null;
    }

    /**
     * Stores the request and runs the checks in order: overlap first, then locked cells. It then
     * builds the hit lists unless copyFormatNow is set. Any of the checks can throw before anchors
     * are touched. copyCells relies on the lists and copyParams set up here.
     */
    _CopyRange(GK target, DH holder, GK source, DH sourceHolder,
               short flags, boolean expandTarget, short copyFlags, boolean isMove,
               boolean copyFormatNow, boolean targetNow)
        throws J_2, RangeException, CopyPasteException
    {
      fragmenter = new Fragmenter();
      targetRange = new EK(target);
      targetHolder = holder;
      sourceRange = source;
      this.sourceHolder = sourceHolder;
      this.flags = flags;
      this.expandTarget = expandTarget;
      this.copyFlags = copyFlags;
      this.isMove = isMove;
      this.copyFormatNow = copyFormatNow;
      this.targetNow = targetNow;
      if (this.copyFlags == 4)
      {
        this.flags |= 0x4000;
      }
      boolean done = false;
      try
      {
        // check for overlapping
        checkOverlap();
        // anything locked?
        checkLocked(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2(), flags);
        // setup anchor update
        Worksheet holderSheet = (Worksheet)holder;
        // dieFlags bit 1 is set for format copies, and bits 2 and 4 are set when formulas or values
        // are copied. These bits tell diesWithCells which target anchors a paste destroys.
        short dieFlags = 0;
        if ((this.copyFlags & 4) != 0)
        {
          dieFlags |= 1;
          // Pasting a single cell's format onto a target that is already exactly one merged area
          // drops the format bit from copyFlags. It also spares the anchors that die with formats,
          // so the existing merge is kept.
          if (source.isSingleCell())
          {
            DC first = getCell(target.getRow1(), target.getCol1());
            DC last = getCell(target.getRow2(), target.getCol2());
            if (first != null && last != null && first.m_format.m_bMergeCells && last.m_format.m_bMergeCells)
            {
              RTree.Iterator mergedIter = getMergedCellsIterator(target.getRow1(), target.getCol1(),
                  target.getRow2(), target.getCol2());
              MergedCell merged = (MergedCell)mergedIter.getNext();
              if (merged != null && merged.equals(target))
              {
                // the target is already merged
                this.copyFlags &= 0xfffb;
                dieFlags &= 0xfffe;
              }
              mergedIter.release();
            }
          }
        }
        if ((this.copyFlags & 3) != 0)
        {
          dieFlags |= 6;
        }
        // setup params
        if (!this.copyFormatNow)
        {
          copyParams = N_2.Params.getCopyParams(this.copyFlags, holderSheet, source.getRow1(), source.getCol1(),
              source.getRow2(), source.getCol2(), Worksheet.this, target.getRow1(), target.getCol1(), this.isMove);
          // setup list of anchors to clear/move
          do
          {
            clearPendingHits();
            // iterate over all anchors in moved range
            RTree.Iterator iter = m_anchors.getIterator(null, source, target);
            if (holderSheet == Worksheet.this)
            {
              while (iter.next())
              {
                N_2 anchor = (N_2)iter.get();
                // An anchor that lies only partly in the source or the target is notified as a
                // partial change. Whole containment decides whether it copies, moves or dies.
                boolean inSource = anchor.isContainedBy(source.getRow1(), source.getCol1(), source.getRow2(), source.getCol2());
                boolean inTarget = anchor.isContainedBy(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2());
                if (!inSource && anchor.intersects(source.getRow1(), source.getCol1(), source.getRow2(), source.getCol2()) ||
                    !inTarget && anchor.intersects(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2()))
                {
                  notifyPartialChange(anchor);
                }
                if (!anchor.isProtected())
                {
                  // does anchor copy with hits?
                  boolean copies = inSource && anchor.copiesWithCells(this.copyFlags);
                  // An anchor that both copies with the source and dies in the target (an
                  // overlapping copy on one sheet) goes to movingHits, so it is relocated instead of
                  // duplicated.
                  boolean dies = anchor.diesWithCells(dieFlags) && inTarget;
                  if (copies)
                  {
                    anchor.checkCopy(copyParams);
                    // and possibly die
                    if (dies)
                    {
                      anchor.checkDie(copyParams);
                      anchor.setNextHit(movingHits);
                      movingHits = anchor;
                      continue;
                    }
                    // insert into list of hits
                    anchor.setNextHit(copyHits);
                    copyHits = anchor;
                    continue;
                  }
                  if (dies)
                  {
                    // insert into dying list
                    anchor.checkDie(copyParams);
                    anchor.setNextHit(dyingHits);
                    dyingHits = anchor;
                  }
                }
              }
              iter.release();
            } else
            {
              // deal with anchors moving between sheets
              // look for anchors on source
              RTree.Iterator sourceIter = holderSheet.m_anchors.getIterator(null, source);
              while (sourceIter.next())
              {
                N_2 anchor = (N_2)sourceIter.get();
                if (anchor.isContainedBy(source.getRow1(), source.getCol1(), source.getRow2(), source.getCol2()))
                {
                  // look for not protected and copying with cells
                  if (!anchor.isProtected() && anchor.copiesWithCells(this.copyFlags)
                      && (!this.isMove || anchor.movesWithCells()))
                  {
                    anchor.checkCopy(copyParams);
                    if (this.isMove)
                    {
                      anchor.checkMove(copyParams);
                    }
                    anchor.setNextHit(copyHits);
                    copyHits = anchor;
                  }
                  continue;
                }
                notifyPartialChange(anchor);
              }
              sourceIter.release();
              // look for anchors at destination
              RTree.Iterator targetIter = m_anchors.getIterator(null, target);
              while (targetIter.next())
              {
                N_2 anchor = (N_2)targetIter.get();
                // look for not protected and overwritten at destination
                if (!anchor.isProtected()
                    && anchor.isContainedBy(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2()))
                {
                  if (anchor.diesWithCells(dieFlags))
                  {
                    // insert into dying list
                    anchor.checkDie(copyParams);
                    anchor.setNextHit(dyingHits);
                    dyingHits = anchor;
                  }
                  continue;
                }
                if (!skipDestNotify)
                {
                  notifyPartialChange(anchor);
                }
              }
              targetIter.release();
            }
          } while (fragmenter.fragment(source, target)); // keep going until we have it right
        }
        done = true;
      }
      finally
      {
        if (!done)
        {
          releaseHits();
        }
      }
    }
  }

    /*
     * Moves a rectangular block of sheet cells by a whole number of rows or columns, and keeps row
     * storage, header entries, caches and drawing anchors in step with it. Before the move runs, the
     * fields of a _Move describe the source rectangle and the offset, and hold the anchors it affects
     * in separate hit lists. applyMove clears the destination, shifts cell contents, fills or clears
     * the vacated area, and handles each anchor list in its own way. It then records the move and
     * invalidates the affected rows. Its finally block always flushes fragmented anchors, clears the
     * hit lists and ends the book's update.
     */

//////////////////////////////////////////////////////////////////////////////////
// insert/delete cells on sheet support functions

    /**
     * A single pending block move; the source rectangle (row1..row2, col1..col2, inclusive) is
     * shifted by add rows and addSize columns.
     */
	// for moving cells from one location to another
	private class _Move {

        /**
         * When true, applyMove returns at once and changes nothing.
         *
         * Set when both shifts are zero, in which case the constructor returns before setting any
         * other field.
         */
        private boolean noChange;			// does this operation cause any real change on this sheet

        private int row1;					// the range to be moved
        private int col1;
        private int row2;
        private int col2;

        /**
         * Row offset; moveCollection requires exactly one of add and addSize to be nonzero.
         */
        private int rowShift;				// the row amount of movement
        private int colShift;				// the column amount of movement
        /**
         * Append mode: the area opened by the move is filled from its neighbouring row or column,
         * and only in this mode may the clear and clearAnchorHits lists be non-empty; adds 128 to
         * the recorded flags.
         */
        private boolean inserting;
        /**
         * Chooses the column test when cropping checkSize anchors, satisfies moveCollection's mode
         * check, and adds 1 to the recorded flags.
         */
        private boolean deleting;
        private boolean moveOption;
        /**
         * With formatsMoving, clears the part of the source that the destination does not cover
         * when not appending.
         */
        private boolean partialOption;
        /**
         * Bit 0x10 asks for replication before the range and bit 0x20 after it, as read into
         * replicateBefore and replicateAfter below.
         *
         * ORed unchanged into the flags passed to recordMove.
         */
        private int	replicateFlags;
        // anchors collected during a pass, each list chained through setNextHit
        /**
         * Each Anchor field heads a chain of hits linked through getNextHit; applyMove walks each
         * chain separately and treats every chain differently.
         */
        private N_2 movedHits;
        private N_2 sizedHits;
        private N_2 appendReplicaHits;
        private N_2 prependReplicaHits;
        private N_2 diedHits;
        private N_2 deletedSizedHits;
        private N_2 constrainedHits;
        private N_2 overlapSizedHits;
        private N_2 floatingHits;
        /**
         * Parameters given to the anchor checks in fragmentAnchor and fragmentPartialAnchor;
         * dropped by releaseAnchors.
         */
        private N_2.Params moveParams;
        /**
         * Collects anchors that report fragmentOnPartialChange; applyMove flushes it in its
         * finally block.
         */
        private final N_2.Fragmenter fragmenter;		// anchors that are split on a partial change

		/**
		 * Classifies anchors for a shift of block r1..r2, c1..c2 by r rows and c columns;
		 * inserting and deleting pick the kind of change, and neither set means a plain move. Each
		 * anchor chosen for a hit list first gets the matching checkMove, checkSize,
		 * checkReplicate or checkDie call on moveParams, then is pushed onto the list head.
		 */
		_Move(int r1, int c1, int r2, int c2, int r, int c, boolean inserting, boolean deleting, boolean moveOption, boolean partialOption, int replicateFlags) throws RangeException {
			fragmenter = new Fragmenter();
			noChange = (r == 0 && c == 0);
			if (noChange)
				return;

			row1 = r1;
			col1 = c1;
			row2 = r2;
			col2 = c2;
			rowShift = r;
			colShift = c;
			this.inserting = inserting;
			this.deleting = deleting;
			this.moveOption = moveOption;
			this.partialOption = partialOption;
			this.replicateFlags = replicateFlags;

			boolean replicateBefore = ((replicateFlags & 0x10) != 0);
			boolean replicateAfter = ((replicateFlags & 0x20) != 0);

			EK oldRange;
			EK newRange;
			int newRow1, newCol1, newRow2, newCol2;
			// Any column shift makes this a column operation, so a shift with both r and c nonzero
			// is handled by column.
			boolean byColumn = (c != 0);

			// coordinate checks
			if (r1 < 0) r1 = 0;
			// Clamp to rows 0..1073741823 and columns 0..32767; a block left empty after clamping,
			// start past end, ends the operation at once.
			if (r2 > 1073741823) r2 = 1073741823;
			if (c1 < 0) c1 = 0;
			if (c2 > 32767) c2 = 32767;
			if (r1 > r2 || c1 > c2) {
				finish();
				return;
			}

			// new range map stuff
			newRow1 = r1 + r;
			// The target block is the source shifted; e.g. inserting with r = 3 at rows 5..10
			// gives a new block of rows 8..13.
			newRow2 = r2 + r;
			newCol1 = c1 + c;
			newCol2 = c2 + c;
			oldRange = new EK(r1, c1, r2, c2);
			newRange = new EK(newRow1, newCol1, newRow2, newCol2);
			moveParams= N_2.Params.getMoveParams(Worksheet.this,r1,c1,r2,c2,Worksheet.this,newRow1,newCol1,inserting,deleting);

			// Repeats the whole classification while the fragmenter reports that it split anchors;
			// resetHits empties the hit lists at the start of each pass so no anchor is listed
			// twice.
			do {
				resetHits();
				RTree.Iterator iterator = m_anchors.getIterator(null, oldRange, newRange);
				while (iterator.next()) {
					N_2 n = (N_2) iterator.get();
					boolean intersectsOldRange = n.isContainedBy(r1, c1, r2, c2);
					boolean intersectsNewRange = n.isContainedBy(newRow1, newCol1, newRow2, newCol2);
					if (inserting) {
						if (intersectsOldRange || intersectsNewRange) {
							// By rows the test region runs from r1 to the last row and from c1 to
							// newCol2; by columns it runs from c1 to the last column and rows
							// r1..newRow2.
							if (n.isContainedBy(r1, c1, byColumn ? newRow2 : 1073741823, byColumn ? 32767 : newCol2)) {
								boolean resizePrepend = (!replicateAfter && n.prependsByDefault(byColumn));
								boolean replicate = ((replicateBefore) || resizePrepend);
								// Replication or prepend sizing applies only when the anchor's
								// first row or column is exactly the insertion edge; any other
								// anchor moves or floats with the cells.
								boolean atStart = byColumn ? (n.getCol1() == c1) : (n.getRow1() == r1);
								if (atStart && replicate && n.replicatesWithCells(replicateMode())) {
									n.checkReplicate(moveParams);
									n.setNextHit(prependReplicaHits);
									prependReplicaHits = n;
								} else if (atStart && replicate && n.sizesWithPrepend(byColumn)) {
									n.checkSize(moveParams);
									n.setNextHit(sizedHits);
									sizedHits = n;
								} else
								if (n.movesWithCells()) {
									n.checkMove(moveParams);
									n.setNextHit(movedHits);
									movedHits = n;
								} else
								if (n.floatsOverCells()) {
									n.setNextHit(floatingHits);
									floatingHits = n;
								}
							}
						} else if (byColumn ? (n.getCol1() >= c1) : (n.getRow1() >= r1)) {
							// Anchors starting at or past the insertion edge but outside both
							// blocks are shifted outright and join no hit list.
							shiftAnchor(n);
						} else if (byColumn ? (n.getCol1() < c1 && n.getRow1() >= r1 && n.getRow2() <= r2) : (n.getRow1() < r1 && n.getCol1() >= c1 && n.getCol2() <= c2)) {
							if (n.sizesWithCells(byColumn)) {
								if (n.fragmentOnPartialChange()) {
									fragmenter.add(n);
								} else {
									n.checkSize(moveParams);
									n.setNextHit(sizedHits);
									sizedHits = n;
								}
							} else {
								processAnchor(n);
								if (n.floatsOverCells()) {
									n.setNextHit(floatingHits);
									floatingHits = n;
								}
							}
						} else
							processAnchor(n);

						// Overflow guard: with r = 3, a moved anchor ending at row 1073741822
						// fails, because 1073741823 - 3 = 1073741820 is below that row end.
						if (movedHits == n || sizedHits == n)
							if (!(byColumn ? (32767 - c >= n.getCol2()) : (1073741823 - r >= n.getRow2())))
								throw new RangeException(RangeException.eInsertShiftOffWorkbook);
					} else if (deleting) {
						if (intersectsOldRange || intersectsNewRange) {
							if (intersectsOldRange) {
								if (n.movesWithCells()) {
									n.checkMove(moveParams);
									n.setNextHit(movedHits);
									movedHits = n;
								} else if (n.floatsOverCells()) {
									n.setNextHit(floatingHits);
									floatingHits = n;
								}
							} else if (byColumn ? (n.getCol2() >= c1) : (n.getRow2() >= r1)) {
								if (n.sizesWithCells(byColumn)) {
									n.checkSize(moveParams);
									n.checkMove(moveParams);
									n.setNextHit(overlapSizedHits);
									overlapSizedHits = n;
								} else if (!n.floatsOverCells())
									processAnchor(n);
								else if (n.movesWithCells()) {
									n.checkMove(moveParams);
									n.setNextHit(constrainedHits);
									constrainedHits = n;
								} else {
									n.setNextHit(floatingHits);
									floatingHits = n;
								}
							} else {
								// The anchor touches the new block but ends before c1 (or r1):
								// replicating and dying anchors die, sizing ones are moved and
								// shrunk, moving ones are constrained.
								if (n.replicatesWithCells(replicateMode())) {
									n.checkDie(moveParams);
									n.setNextHit(diedHits);
									diedHits = n;
								} else if (n.diesWithCells((short) 7)) {
									n.checkDie(moveParams);
									n.setNextHit(diedHits);
									diedHits = n;
								} else if (n.sizesWithCells(byColumn)) {
									n.checkMove(moveParams);
									n.checkSize(moveParams);
									n.setNextHit(deletedSizedHits);
									deletedSizedHits = n;
								} else if (n.movesWithCells()) {
									n.checkMove(moveParams);
									n.setNextHit(constrainedHits);
									constrainedHits = n;
								} else if (n.floatsOverCells()) {
									n.setNextHit(floatingHits);
									floatingHits = n;
								}
							}
						} else if (byColumn ? (n.getCol1() >= newCol1) : (n.getRow1() >= newRow1)) {
							// Anchors at or past the start of the new block, outside both blocks,
							// are shifted directly.
							shiftAnchor(n);
						} else if (byColumn ? (n.getCol1() < newCol1 && n.getRow1() >= newRow1 && n.getRow2() <= newRow2) : (n.getRow1() < newRow1 && n.getCol1() >= newCol1 && n.getCol2() <= newCol2)) {
							if (n.sizesWithCells(byColumn)) {
								n.checkSize(moveParams);
								n.setNextHit(sizedHits);
								sizedHits = n;
							} else {
								processAnchor(n);
								if (n.floatsOverCells()) {
									n.setNextHit(floatingHits);
									floatingHits = n;
								}
							}
						} else
							processAnchor(n);
					} else {
						// A plain move carries unprotected anchors from the old block that move
						// with cells, and lets unprotected anchors at the destination die if their
						// flags allow; protected anchors are skipped entirely.
						if (intersectsOldRange) {
							if (n.isProtected())
								continue;
							if (!n.movesWithCells())
								continue;
							n.checkMove(moveParams);
							n.setNextHit(movedHits);
							movedHits = n;
						} else if (intersectsNewRange) {
							if (n.isProtected())
								continue;
							if (n.diesWithCells((short) 7)) {
								n.checkDie(moveParams);
								n.setNextHit(diedHits);
								diedHits = n;
							}
						} else
							processAnchor(n);
					}
				}
				iterator.release();

				// find anchors dependent on insert replication
				if (!inserting)
					continue;
				// Scans the single column left of c1 (rows r1..r2) or the single row above r1
				// (columns c1..c2); the containment test below keeps only anchors lying wholly
				// before the insertion edge, the candidates for appending.
				iterator = byColumn ? m_anchors.getIterator(null, r1, c1 - 1, r2, c1 - 1)
						: m_anchors.getIterator(null, r1 - 1, c1, r1 - 1, c2);
				while (iterator.next()) {
					N_2 n = (N_2) iterator.get();
					if (!(byColumn ? n.isContainedBy(r1, 0, r2, c1 - 1) :
							n.isContainedBy(0, c1, r1 - 1, c2)))
						continue;
					// Append applies when replication after was requested, or when neither
					// direction was requested and the anchor appends by default.
					boolean replicate = ((replicateAfter) || (!replicateBefore && n.appendsByDefault(byColumn)));
					if (!replicate)
						continue;
					if (n.replicatesWithCells(replicateMode())) {
						n.checkReplicate(moveParams);
						n.setNextHit(appendReplicaHits);
						appendReplicaHits = n;
					} else if (n.sizesWithAppend(byColumn)) {
						n.checkSize(moveParams);
						n.setNextHit(sizedHits);
						sizedHits = n;
					}
				}
				iterator.release();

			} while (fragmenter.fragment(oldRange, newRange));
		}

        /**
         * Reports the axis a move runs along; for example add=0, addSize=3 gives COLUMNS and
         * add=2, addSize=0 gives ROWS, while two zero or two nonzero offsets fail the check at 69.
         */
        private Axis replicateMode() {
            if (!inserting && !deleting) {
                throw new AssertionError();
            }
            if ((rowShift != 0 ? 1 : 0) == (colShift != 0 ? 1 : 0)) {
                throw new AssertionError();
            }
            return rowShift == 0 ? Axis.COLUMNS : Axis.ROWS;
        }

        /**
         * Calls clearHits on the head of each list and drops the reference, so later walks see
         * empty lists.
         */
        private void resetHits() {

            if (movedHits != null) {
                movedHits.clearHits();
                movedHits = null;
            }

            if (sizedHits != null) {
                sizedHits.clearHits();
                sizedHits = null;
            }

            if (appendReplicaHits != null) {
                appendReplicaHits.clearHits();
                appendReplicaHits = null;
            }

            if (prependReplicaHits != null) {
                prependReplicaHits.clearHits();
                prependReplicaHits = null;
            }

            if (diedHits != null) {
                diedHits.clearHits();
                diedHits = null;
            }

            if (deletedSizedHits != null) {
                deletedSizedHits.clearHits();
                deletedSizedHits = null;
            }

            if (constrainedHits != null) {
                constrainedHits.clearHits();
                constrainedHits = null;
            }

            if (overlapSizedHits != null) {
                overlapSizedHits.clearHits();
                overlapSizedHits = null;
            }

            if (floatingHits != null) {
                floatingHits.clearHits();
                floatingHits = null;
            }
        }

        /**
         * Shear-checks one anchor with cropLeft and queues it in cropRight if it must be split;
         * queued anchors are handled when cropRight is flushed.
         */
        private void shiftAnchor(N_2 anchor)
                throws RangeException {
            anchor.checkShear(moveParams);
            if (anchor.fragmentOnPartialChange()) {
                fragmenter.add(anchor);
            }
        }

        /**
         * Same as fragmentAnchor, but runs the partial-change check.
         */
        private void processAnchor(N_2 anchor)
                throws RangeException {
            anchor.checkPartialChange(moveParams);
            if (anchor.fragmentOnPartialChange()) {
                fragmenter.add(anchor);
            }
        }

        /**
         * Shifts the cells and then processes the anchor lists. The order matters: fixups are
         * prepared before any cell moves and completed after the block has landed.
         */
        void applyMove()
                throws J_2,
                RangeException,
                ErrorTypes {

            // An empty or inverted rectangle returns before the try block, so endUpdate,
            // releaseAnchors and the invalidation all stay uncalled.
            if (noChange || (row1 > row2) || (col1 > col2)) {
                return;
            }
            boolean rowMove = rowShift != 0, colMove = colShift != 0;
            // Old and new corners are taken before clamping; the unclamped old corners go to
            // recordMove, and the new ones drive the anchor fixups. For example rows 5..9 with
            // add=3 give newrow1 8 and newrow2 12.
            int oldrow1 = row1, oldrow2 = row2, oldcol1 = col1,
                    oldcol2 = col2, newrow1 = row1 + rowShift, newrow2 = row2 + rowShift,
                    newcol1 = col1 + colShift, newcol2 = col2 + colShift;
            row1 = (row1 < 0) ? 0 : row1;
            row2 = (row2 > 1073741823) ? 1073741823 : row2;
            col1 = (col1 < 0) ? 0 : col1;
            col2 = (col2 > 32767) ? 32767 : col2;
            EK oldr = new EK(row1, col1, row2, col2),
                    newr = new EK(newrow1, newcol1, newrow2, newcol2);
            int max_row = getRowCount();
            // A source spanning the whole clamped row range while columns move counts as whole
            // columns, and likewise for whole rows; whole moves relocate entire CellArray objects
            // and header entries.
            boolean whole_col = ((row1 == 0) && (row2 == 1073741823)
                    && (colShift != 0)),
                    whole_row = ((col1 == 0) && (col2 == 32767)
                    && (rowShift != 0));

            try {
                // Prepares the fixup at the low corner of the source and the destination together;
                // moving rows 10.. up by 2 prepares at row 8.
                for (N_2 anchor = floatingHits; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.prepareForFixup(rowMove, colMove,
                            (rowShift < 0) ? (row1 + rowShift) : row1,
                            (colShift < 0) ? (col1 + colShift) : col1);
                }
                // Only floating anchors are prepared, and at the destination corner.
                for (N_2 anchor = constrainedHits; anchor != null; anchor = anchor.getNextHit()) {
                    if (anchor.floatsOverCells()) {
                        anchor.prepareForFixup(rowMove, colMove,
                                row1 + rowShift,
                                col1 + colShift);
                    }
                }
                // Prepares only floating anchors that do not size with cells along the moving
                // axis; the same test gates their fixup after the move.
                for (N_2 anchor = movedHits; anchor != null; anchor = anchor.getNextHit()) {
                    if (anchor.floatsOverCells()
                            && ((rowMove && !anchor.sizesWithCells(false))
                            || (colMove && !anchor.sizesWithCells(true)))) {
                        anchor.prepareForFixup(rowMove, colMove, row1, col1);
                    }
                }

                // Destination parts outside the source are cleared before content lands there;
                // rows 5..9 moved by +3 leave rows 10..12 to clear.
                EK[] target = newr.subtract(oldr);

                for (int i = 0; i != target.length; i++) {
                    EK range = target[i];
                    Worksheet.this.clearArea(range.getRow1(), range.getCol1(),
                            range.getRow2(), range.getCol2(),
                            range.isWholeRows(),
                            (short) 6,
                            (short) 7, false, false,
                            true, false);
                }

                // If there's stuff hanging beyond the end of the sheet, crop the source range;
                // if there's _nothing_ to move, do nothing:
                if (oldr.getRow2() >= max_row) {
                    oldr.setRow2(max_row - 1);
                }
                // With max_row 100 and row2 1073741823, row2 becomes 99; a source starting at or
                // below max_row gives row2 < row1, and the copy loop is skipped.
                if (oldr.getRow2() >= oldr.getRow1()) {

                    ensureRowCapacity(oldr.getRow2() + rowShift);
                    // Walk from the far end of the range when moving down or right, so
                    // that overlapping source and target cells are moved before they
                    // are overwritten.
                    int rowincr = 1,
                            colincr = 1;

                    if (colShift > 0) {
                        oldr.reverseCols();
                        colincr = -1;
                    }

                    // Moving rows 5..9 by +3 walks 9,8,7,6,5, so row 8 has already gone to 11
                    // before row 5 overwrites it.
                    if (rowShift > 0) {
                        oldr.reverseRows();
                        rowincr = -1;
                    }

                    int row = oldr.getRow1();

                    while (true) {
                        KG thisRow = getRow(row);
                        // The whole row object is moved; the source slot is emptied first, so only
                        // the target keeps it.
                        if (whole_row) {
                            setRow(row, null);
                            setRow(row + rowShift, thisRow);
                        } else if (rowShift == 0) {
                            if (thisRow != null) {
                                thisRow.move(col1, col1 + colShift,
                                        col2 - col1 + 1);
                                thisRow.shrink();
                            }
                        } else {
                            // lastCol is limited to the row's last used cell; with col1=2, col2=10
                            // and getCell2 6, lastCol is 6. A missing row or one with no cells
                            // from col1 onward only clears the target span.
                            int lastCol = -1;

                            if (thisRow != null) {
                                lastCol = col2;
                                if (lastCol > thisRow.getCell2()) {
                                    lastCol = thisRow.getCell2();
                                }
                            }

                            if (lastCol < col1) {
                                KG targetRow = getRow(row + rowShift);
                                if (targetRow != null) {
                                    targetRow.clear(col1 + colShift,
                                            col2 - col1 + 1);
                                }
                            } else {
                                // The target row is created if needed and grown to hold
                                // lastCol+addSize before cells are placed.
                                KG targetRow = initRow(row + rowShift);
                                targetRow.growCells(lastCol + colShift);
                                int target_col = oldr.getCol1(),
                                        target_colend = oldr.getCol2();
                                DC glue;
                                while (true) {
                                    // Each cell is detached from the source before it is placed,
                                    // and an empty source slot clears its target slot, so stale
                                    // target content never survives.
                                    if ((glue = thisRow.getCell(target_col)) != null) {
                                        thisRow.setCell(target_col, null);
                                        targetRow.setCell(target_col + colShift,
                                                glue);
                                    } else {
                                        targetRow.clear(target_col + colShift);
                                    }
                                    if (target_col == target_colend) {
                                        break;
                                    }
                                    target_col += colincr;
                                }
                            }
                            m_rows.shrink(row);
                            m_rows.shrink(row + rowShift);
                        }
                        // The walk ends at getRow2, which after reversal is the near end of the
                        // range.
                        if (row == oldr.getRow2()) {
                            break;
                        } else {
                            row += rowincr;
                        }
                    }
                    shrink();
                    setCellPositions(Math.min(oldr.getRow1(), oldr.getRow2()) + rowShift,
                            Math.max(oldr.getRow1(), oldr.getRow2()) + rowShift);
                }
                if (whole_row) {
                    // Rows 5..9 with add=3 call move(5,8,5) on the cache but moveEntries(8,5,5),
                    // because moveEntries takes the destination first.
                    rowTexts.move(row1, row1 + rowShift,
                            row2 - row1 + 1);
                    rowTexts.shrink();

                    m_rowInfo.moveEntries(row1 + rowShift, row1,
                            row2 - row1 + 1);
                }
                if (whole_col) {
                    colTexts.move(col1, col1 + colShift,
                            col2 - col1 + 1);
                    colTexts.shrink();

                    m_colInfo.moveEntries(col1 + colShift, col1,
                            col2 - col1 + 1);
                }

                // Restores the clamped source, since cropping and reversal altered oldr; the
                // subtraction and the row updates below need it.
                oldr.set(row1, col1, row2, col2);

                if (inserting) {
                    // When appending, copy the neighbouring row or column over the
                    // area that the move has opened:
                    boolean copy = false;
                    EK copyFrom = new EK(row1, col1, row2, col2),
                            copyTo = new EK(copyFrom);
                    // Rows: copyTo is the row above the source and copyFrom spans the opened rows,
                    // so row1=5 with add=3 gives copyTo row 4 and copyFrom rows 5..7. With row1 or
                    // col1 at 0 there is no neighbour and nothing is copied.
                    if (rowShift != 0) {
                        if (row1 != 0) {
                            copyTo.setRows(row1 - 1, row1 - 1);
                            copyFrom.setRow2(row1 + rowShift - 1);
                            copy = true;
                        }
                    } else {
                        if (col1 != 0) {
                            copyTo.setCols(col1 - 1, col1 - 1);
                            copyFrom.setCol2(col1 + colShift - 1);
                            copy = true;
                        }
                    }
                    if (copy) {
                        try {
                            copyRange(copyFrom,
                                    Worksheet.this,
                                    copyTo,
                                    null,
                                    (short) 0, false,
                                    (short) 4,
                                    false, true);
                        } catch (RangeCopyException invalidFormula) {
                            // Turns the checked copy failure into an unchecked one; the finally
                            // block still ends the update.
                            throw new WrappedException(invalidFormula);
                        }
                        // The flag is true for a row move.
                        new RangeFill(Worksheet.this, copyFrom,
                                rowShift != 0).apply(false);
                    }
                } else if (!deleting && Worksheet.this.sheetLocked && partialOption) {
                    // Format the part that's not been processed by the rows/columns:
                    EK[] son = oldr.subtract(newr);

                    for (int i = 0; i != son.length; i++) {
                        EK range = son[i];
                        Worksheet.this.clearArea(range.getRow1(), range.getCol1(),
                                range.getRow2(), range.getCol2(),
                                range.isWholeRows(),
                                (short) 0,
                                (short) 7, true, false,
                                true, false);
                    }
                }
                // Like every loop below, removes each anchor before changing it and inserts it
                // again afterwards; this one shifts the anchor by the move and completes the fixup
                // prepared at 176.
                for (N_2 anchor = movedHits; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.deleteAnchor(Worksheet.this, true);
                    anchor.offset(rowShift, colShift);
                    if (anchor.floatsOverCells()
                            && ((rowMove && !anchor.sizesWithCells(false))
                            || (colMove && !anchor.sizesWithCells(true)))) {
                        anchor.fixup(rowMove, colMove, newrow1, newcol1);
                    }
                    anchor.insertAnchor(Worksheet.this, true);
                }
                // Anchors lying wholly before the source start are cropped to end before the new
                // start; with row1=5, add=3, an anchor at rows 2..4 gets cropBottom(7). All others
                // grow by the offsets.
                for (N_2 anchor = sizedHits; anchor != null; anchor = anchor.getNextHit()) {
                    if (anchor.replicatesWithCells(replicateMode())) {
                        throw new AssertionError();
                    }
                    anchor.deleteAnchor(Worksheet.this, true);
                    if ((deleting && colMove)
                            ? (anchor.getCol2() < col1) : (anchor.getRow2() < row1)) {
                        if (colMove) {
                            anchor.cropRight(newcol1 - 1);
                        } else {
                            anchor.cropBottom(newrow1 - 1);
                        }
                    } else {
                        anchor.addSize(rowShift, colShift);
                    }
                    anchor.insertAnchor(Worksheet.this,
                            true);
                }
                if ((appendReplicaHits != null) && !inserting) {
                    throw new AssertionError();
                }
                // Each anchor must be one row or column thick on the moving axis; with add=3,
                // copies are inserted at offsets +3, +2 and +1.
                for (N_2 anchor = appendReplicaHits; anchor != null; anchor = anchor.getNextHit()) {
                    {
                        if (colMove ? (anchor.getCol2()
                                != anchor.getCol1()) : (anchor.getRow2()
                                != anchor.getRow1())) {
                            throw new AssertionError();
                        }
                    }
                    for (int incr = colMove ? colShift : rowShift; incr > 0; incr--) {
                        N_2 n2 = anchor.replicate(replicateMode(), false);
                        n2.offset(colMove ? 0 : incr,
                                colMove ? incr : 0);
                        n2.insertAnchor(Worksheet.this, false);
                    }
                }

                if ((prependReplicaHits != null) && !inserting) {
                    throw new AssertionError();
                }
                // Must also be one row or column thick and not floating; the anchor itself shifts,
                // and with add=3 copies go at -3, -2 and -1 from its new place.
                for (N_2 anchor = prependReplicaHits; anchor != null; anchor = anchor.getNextHit()) {
                    {
                        if (colMove ? (anchor.getCol2()
                                != anchor.getCol1()) : (anchor.getRow2()
                                != anchor.getRow1())) {
                            throw new AssertionError();
                        }
                    }
                    if (anchor.floatsOverCells()) {
                        throw new AssertionError();
                    }
                    anchor.offset(rowShift, colShift);
                    for (int incr = colMove ? -colShift : -rowShift;
                            incr < 0; incr++) {
                        N_2 n2 = anchor.replicate(replicateMode(), true);
                        n2.offset(colMove ? 0 : incr,
                                colMove ? incr : 0);
                        n2.insertAnchor(Worksheet.this, false);
                    }
                }

                // Both crops use the new start boundary, one on each side.
                for (N_2 anchor = deletedSizedHits; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.deleteAnchor(Worksheet.this, true);
                    if (colMove) {
                        anchor.cropLeft(newcol1);
                        anchor.cropRight(newcol1 - 1);
                    } else {
                        anchor.cropTop(newrow1);
                        anchor.cropBottom(newrow1 - 1);
                    }
                    anchor.insertAnchor(Worksheet.this, true);
                }

                // Crops to begin at the destination start, then finishes the floating fixup
                // prepared at 169.
                for (N_2 anchor = constrainedHits; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.deleteAnchor(Worksheet.this, true);
                    if (colMove) {
                        anchor.cropLeft(newcol1);
                    } else {
                        anchor.cropTop(newrow1);
                    }
                    if (anchor.floatsOverCells()) {
                        anchor.fixup(rowMove, colMove, newrow1, newcol1);
                    }
                    anchor.insertAnchor(Worksheet.this,
                            true);
                }
                // Shifted with the block, then cropped to begin at the destination start.
                for (N_2 anchor = overlapSizedHits; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.deleteAnchor(Worksheet.this, true);
                    anchor.offset(rowShift, colShift);
                    if (colMove) {
                        anchor.cropLeft(newcol1);
                    } else {
                        anchor.cropTop(newrow1);
                    }
                    anchor.insertAnchor(Worksheet.this, true);
                }
                // Completes the fixup prepared in the first loop of the try block.
                for (N_2 anchor = floatingHits; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.deleteAnchor(Worksheet.this, true);
                    anchor.fixup(rowMove, colMove, newrow1, newcol1);
                    anchor.insertAnchor(Worksheet.this, true);
                }
                // These anchors are removed and never inserted again.
                for (N_2 anchor = diedHits; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.deleteAnchor(Worksheet.this, false);
                }
                // Recorded only for a nonzero offset; for example append mode with checkDie false
                // and checkReplicate 0 gives flags 128.
                if (moveOption && ((rowShift | colShift) != 0)) {
                    recordMove(Worksheet.this.m_book,
                            Worksheet.this.sheetIndex, oldrow1, oldcol1,
                            Worksheet.this.sheetIndex, oldrow2, oldcol2,
                            Worksheet.this.m_book,
                            Worksheet.this.sheetIndex, oldrow1 + rowShift, oldcol1 + colShift,
                            Worksheet.this.sheetIndex, oldrow2 + rowShift, oldcol2 + colShift,
                            (inserting ? 128 : 0)
                            | (deleting ? 1 : 0)
                            | replicateFlags, true);
                }
            } finally {
                // Runs even when a copy failure or an assertion escapes, so fragments are applied,
                // the hit chains are cleared and the book's update always ends.
                fragmenter.finish();
                releaseAnchors();
                Worksheet.this.m_book.endUpdate();
            }

            // Whole rows or columns invalidate everything; otherwise the source rows and then the
            // shifted, constrained rows are updated, for example 5..9 and then 8..12.
            if (whole_col | whole_row) {
                Worksheet.this.invalidateAll(false, true);
            } else {
                Worksheet.this.updateRows(oldr.getRow1(), oldr.getRow2(), false,
                        true);
                oldr.add(rowShift, colShift);
                oldr.constrain();
                Worksheet.this.updateRows(oldr.getRow1(), oldr.getRow2(), false,
                        true);
            }
            // Recalculation, related books and the change notice are reached only when the move
            // completed without an exception.
            Worksheet.this.invalidateCalc();
            Worksheet.this.m_book.m_relatedBooks.clearedCells();
            Worksheet.this.m_book.notifyChanged();
        }

        // Ends a move that has nothing to do, so applyMove returns at once.
        private void finish() {
            noChange = true;
            fragmenter.finish();
        }

        /**
         * Clears the hit chains through AnchorList but keeps the list fields set, unlike
         * releaseHits; only cropLeft is dropped.
         */
        void releaseAnchors() {
            Q_2.clearAnchorHits(movedHits);
            Q_2.clearAnchorHits(sizedHits);
            Q_2.clearAnchorHits(appendReplicaHits);
            Q_2.clearAnchorHits(prependReplicaHits);
            Q_2.clearAnchorHits(diedHits);
            Q_2.clearAnchorHits(deletedSizedHits);
            Q_2.clearAnchorHits(constrainedHits);
            Q_2.clearAnchorHits(overlapSizedHits);
            Q_2.clearAnchorHits(floatingHits);
            moveParams = null;
        }
	}

    /*
     * Keeps a worksheet's shapes and their cell anchors consistent when cells shift or shapes change.
     * _Move sorts every anchor touched by an insert, delete or move of a cell block into linked hit
     * lists. It repeats that pass while the fragmenter keeps splitting anchors. DrawingClientImpl is
     * the drawing layer's view of the sheet: it converts anchors between cell positions, pixels and
     * EMUs, checks protection, hands out shape ids from maxShapeId, and keeps m_shapes and m_anchors
     * in step as shapes are added, deleted, grouped or placed. CacheSheet and DrawingClientImpl both
     * route copying back to the enclosing worksheet, so a copy carries its anchors, shapes and id
     * counter together.
     */

	public class CalcDataExtensionFixup {
	}


	/**
	 * Drawing layer's callback interface onto the enclosing sheet; every method reads or writes
	 * Worksheet.this state.
	 */
	private class DrawingClientImpl extends JD implements ClientSheet {
		Worksheet getWorksheet() { return Worksheet.this; }

		public boolean hasDstCopy(SI si) { return Worksheet.this.hasDstCopy(si); }
		/**
		 * Reuses the drawing client of the sheet's existing destination copy when there is one,
		 * otherwise clones this client.
		 */
		public UF getDstCopy(SI si) { return Worksheet.this.hasDstCopy(si) ? (((Worksheet)Worksheet.this.getDstCopy(si)).getDrawingClient()) : (DrawingClientImpl)clone(si);
		}
		public void setDstCopy(UF uf, SI si) { Worksheet.this.setDstCopy(((DrawingClientImpl)uf).getWorksheet(), si); }

		@Override
		public KB newInstance(SI si) {
			return (KB)((Worksheet)Worksheet.this.newInstance(ED.getCopyInfo(si,(FormShapeCollection) Worksheet.this.drawingHolder.getObjectIfThere()))).getDrawingClient();
		}

		@Override
		public void copy(X_2 x_, SI si) {
			super.copy(x_, si);
			Worksheet ws = ((DrawingClientImpl) x_).getWorksheet();
			// Anchor lists are copied directly and shapes shallowly, and maxShapeId is copied too,
			// so ids handed out after the copy stay clear of copied shapes.
			Worksheet.this.m_anchors.directCopy(ws.m_anchors, si);
			Worksheet.this.m_anchorsEx.directCopy(ws.m_anchorsEx, si);
			Worksheet.this.m_shapes.shallowCopy(ws.m_shapes, si);
			Worksheet.this.maxShapeId = ws.maxShapeId;

		}

		public void checkAllowNewShapes() throws J_2 {
			if (!Worksheet.this.isAllowed(1)) {
				throw new J_2(J_2.eSheetIsProtected);
			}
		}

		public void checkAllowSelection(DB db, short flagsProt) throws J_2 {
			boolean okSelect = false;
			// For flag 5 only a shape with a client text box can pass, and for 0 only a shape not
			// marked noSelect; in both, sheet permission or an unlocked object is enough, and
			// every other value throws.
			switch (flagsProt) {
				case 5:
					if ( db.hasClientTextbox() ) {
						TextFrame text = db.m_ct;
						okSelect = (Worksheet.this.isAllowed(1)) || !text.locked;
					} break;
				case 0:
					Shape pShapeObj = db.m_cd;
					if (!pShapeObj.noSelect)
						okSelect = (Worksheet.this.isAllowed(1)) || !pShapeObj.locked;
					break;
				default:
					break;
			}
			if (!okSelect) {
				throw new J_2(J_2.eSheetIsProtected);
			}
		}

		public void checkAllowChanges(DB db) throws J_2 {
		}

		public ShapeContainer createDrawing(DrawingGroup dg) {
			return new FormShapeCollection(this, dg);
		}

		public ShapeContainer createDrawing(DrawingGroup dg, int incRef, LoadContext holder) {
			return new FormShapeCollection(this, dg, incRef, holder);
		}

		public ClientAnchor getClientAnchor(long left, long top, long right, long bottom) {
			UC anch = new UC();
			Worksheet.this.emusToRange(anch, left, top, right, bottom);
			return anch;
		}

		public ClientAnchor getClientAnchor(ClientAnchor pAnchor, ClientAnchorSpecRef pAnchDrag) {
			// With no existing anchor a new one is built from the drag spec; otherwise the given
			// anchor is overwritten in place and that same object returned.
			if (pAnchor == null) {
				return new UC((ShapeAnchor) pAnchDrag, Worksheet.this);
			}
			((UC) pAnchor).copy((ShapeAnchor) pAnchDrag, Worksheet.this);
			return pAnchor;
		}

		public ClientAnchorSpecRef getShapeAnchor(ClientAnchor pAnchor) {
			return new ShapeAnchor((UC) pAnchor, Worksheet.this);
		}

		public void getRectPixels(ClientAnchor pAnchor, PaintRectLong rect) {
			UC anch = (UC) pAnchor;
			// Each edge is a row or column index plus the anchor's offset within it (m_nR1 and so
			// on), turned into a position by the header info.
			rect.top = Worksheet.this.m_rowInfo.getLPosPixels(anch.getRow1(), anch.m_nR1);
			rect.bottom = Worksheet.this.m_rowInfo.getLPosPixels(anch.getRow2(), anch.m_nR2);
			rect.left = Worksheet.this.m_colInfo.getLPosPixels(anch.getCol1(), anch.m_nC1);
			rect.right = Worksheet.this.m_colInfo.getLPosPixels(anch.getCol2(), anch.m_nC2);
		}

		public void getRectEMUs(ClientAnchor pAnchor, PaintRectLong rect) {
			UC anch = (UC) pAnchor;
			// Twip positions are multiplied by 635, the number of EMUs per twip.
			rect.top = Worksheet.this.m_rowInfo.getLPosTwips(anch.getRow1(), anch.m_nR1) * 635L;
			rect.bottom = Worksheet.this.m_rowInfo.getLPosTwips(anch.getRow2(), anch.m_nR2) * 635L;
			rect.left = Worksheet.this.m_colInfo.getLPosTwips(anch.getCol1(), anch.m_nC1) * 635L;
			rect.right = Worksheet.this.m_colInfo.getLPosTwips(anch.getCol2(), anch.m_nC2) * 635L;
		}

		public void getSizePixels(ClientAnchor pAnchor, PaintSizeLong m) {
			getRectPixels(pAnchor, m_tmpLRect);
			m.cx = m_tmpLRect.getWidth();
			m.cy = m_tmpLRect.getHeight();
		}

		public void getSizeEMUs(ClientAnchor pAnchor, PaintSizeLong m) {
			getRectEMUs(pAnchor, m_tmpLRect);
			m.cx = m_tmpLRect.getWidth();
			m.cy = m_tmpLRect.getHeight();
		}

		public void setRectPixels(ClientAnchor pAnchor, PaintRectLong rect) {
			UC anch = (UC) pAnchor;
			Worksheet.this.pixelsToRange(anch, rect.left, rect.top, rect.right, rect.bottom);
		}

		public void setRectEMUs(ClientAnchor pAnchor, PaintRectLong rect) {
			UC anch = (UC) pAnchor;
			Worksheet.this.emusToRange(anch, rect.left, rect.top, rect.right, rect.bottom);
		}

		/**
		 * Keeps the top-left corner and moves only the far edges; e.g. left 100, top 20, cx 40, cy
		 * 10 gives right 140 and bottom 30, which setRectPixels maps back into the anchor.
		 */
		public void setSizePixels(ClientAnchor pAnchor, long cx, long cy) {
			getRectPixels(pAnchor, m_tmpLRect);
			m_tmpLRect.right = m_tmpLRect.left + cx;
			m_tmpLRect.bottom = m_tmpLRect.top + cy;
			setRectPixels(pAnchor, m_tmpLRect);
		}

		public void setSizeEMUs(ClientAnchor pAnchor, long cx, long cy) {
			getRectEMUs(pAnchor, m_tmpLRect);
			m_tmpLRect.right = m_tmpLRect.left + cx;
			m_tmpLRect.bottom = m_tmpLRect.top + cy;
			setRectEMUs(pAnchor, m_tmpLRect);
		}

		/**
		 * Creates the client shape data if the shape has none, then pre-increments maxShapeId, so
		 * each new id is one above the highest recorded.
		 */
		public void initNewShape(DB db) {
			Shape pShapeObj = db.m_cd;
			if (pShapeObj == null) {
				pShapeObj = new Shape(db);
				db.m_cd = pShapeObj;
			}
			pShapeObj.shapeId = (++Worksheet.this.maxShapeId);
		}

		public void onAddShape(DB db) {
			if (db.m_dg != Worksheet.this.drawingHolder.getObjectIfThere()) {
				return;
			}
			// a shape new to the sheet gets its sheet data and id first
			if (db.m_cd == null) {
				initNewShape(db);
			}
			Shape pShapeObj = db.m_cd;
			// growSize to id + 1 makes slot id valid; e.g. id 7 needs a size of at least 8.
			Worksheet.this.m_shapes.growSize(pShapeObj.shapeId + 1);
			Worksheet.this.m_shapes.setObject(pShapeObj.shapeId, db);

			// A shape added with an id above the counter raises it, keeping later ids from
			// initNewShape unique.
			if (pShapeObj.shapeId > Worksheet.this.maxShapeId) {
				Worksheet.this.maxShapeId = pShapeObj.shapeId;
			}
			if (db.isTopLevel()) {
				Worksheet.this.m_anchors.insert(pShapeObj.getAnchor());
			}
		}

		public void onDeleteShape(DB db) {
			if (db.m_dg != Worksheet.this.drawingHolder.getObjectIfThere()) {
				return;
			}
			Shape pShapeObj = db.m_cd;
			// The slot is cleared but maxShapeId is not lowered, so initNewShape never hands out a
			// deleted shape's id again.
			Worksheet.this.m_shapes.setObject(pShapeObj.shapeId, null);

			if (db.isTopLevel()) {
				Worksheet.this.m_anchors.delete(pShapeObj.getAnchor());
			}
		}

		public void onGroupShape(DB db) {
			if (db.m_dg != Worksheet.this.drawingHolder.getObjectIfThere()) {
				return;
			}
			Shape pShapeObj = db.m_cd;
			// Removes the anchor from m_anchors; onUngroupShape reinserts it, so the two calls
			// must pair up or the list gains or loses an entry.
			Worksheet.this.m_anchors.delete(pShapeObj.getAnchor());
		}

		public void onPlacingShape(DB db) {
			// The anchor is removed here and reinserted by onPlacedShape, so the two must bracket
			// the placement for m_anchors to hold it once.
			if (db.isTopLevel() && db.m_dg == Worksheet.this.drawingHolder.getObjectIfThere()) {
				Shape pShapeObj = db.m_cd;
				if (pShapeObj != null) {
					Worksheet.this.m_anchors.delete(pShapeObj.getAnchor());
				}
			}
		}

		public void onPlacedShape(DB db) {
			if (db.isTopLevel() && db.m_dg == Worksheet.this.drawingHolder.getObjectIfThere()) {
				Shape pShapeObj = db.m_cd;
				if (pShapeObj != null) {
					Worksheet.this.m_anchors.insert(pShapeObj.getAnchor());
				}
			}
		}

		public void onUngroupShape(DB db) {
			if (db.m_dg != Worksheet.this.drawingHolder.getObjectIfThere()) {
				return;
			}
			Shape pShapeObj = db.m_cd;
			Worksheet.this.m_anchors.insert(pShapeObj.getAnchor());
		}

		public void setModified() { Worksheet.this.setModified(); }
		public TextFrame createClientTextbox() {
			TextFrame text = new TextFrame();
			// The text box is tied to this sheet's workbook before being handed back.
			text.setWorkbook(m_book);
			return text;
		}

		public ShapeFormatImpl createShapeFormat(DrawingGroup dg) {
			return new ShapeFormat(Worksheet.this, dg);
		}
	}

    /*
     * Worksheet keeps per-sheet view state, such as the active cell, zoom, sheet index, selection and
     * merge caches, for a sheet that belongs to a workbook, and takes part in the copy framework. The
     * nested Array keeps a typed view of the sheet slots and uses a custom strategy: outside undo, it
     * reuses existing targets of the same class and renumbers each copy to its slot. During undo, it
     * builds a new instance for every slot. The inner view-info collection stores Row entries by sheet
     * index, and its first entry is created for the owning worksheet. Copying that collection clones
     * entries when both sides share a workbook and otherwise rebuilds them from this workbook's
     * sheets.
     */

    public static class Array extends S_2 {
        private Worksheet[] sheets;

        public static class CustomStrategy extends KB.ArrayStrategy {
            @Override
            public void deepNewInstance(Object[] objects, Object[] objects2, int i, CI.OD objectBaseMemberSet,
                    int i2, SI copyContext) {
                Worksheet[] sheetArr = (Worksheet[]) objects;
                Worksheet[] sheetArr2 = (Worksheet[]) objects2;
                // A null context takes this reuse path too, so calling the strategy outside any
                // copy operation still works.
                if (copyContext == null || !copyContext.isUndo()) {
                    for (int i3 = 0; i3 < i; i3++) {
                        Worksheet sheet = sheetArr[i3];
                        if (sheet == null) {
                            sheetArr2[i3] = null;
                        } else {
                            Worksheet worksheet = sheetArr2[i3];
                            Object dstCopy = sheet.getDstCopy(copyContext);
                            // When the slot already holds this sheet's destination copy, nothing
                            // is done, and that copy's sheetIndex is left as it was.
                            if (worksheet != dstCopy) {
                                // Reuse an existing target of the same class, otherwise create a fresh copy
                                if (worksheet != null && worksheet.getClass() == sheet.getClass()) {
                                    // The existing target keeps its identity in the destination
                                    // array; only its state is brought over from the source.
                                    sheet.copyState(worksheet, copyContext, false);
                                    worksheet.applyState(sheet, copyContext);
                                } else {
                                    worksheet = (Worksheet) sheet.newInstance(copyContext);
                                    sheetArr2[i3] = worksheet;
                                }
                                // The index follows the slot, so a copy placed in slot 2 gets
                                // sheetIndex 2 whatever the source's index was.
                                worksheet.sheetIndex = i3;
                            }
                        }
                    }
                    return;
                }
                // On undo, every slot is replaced through InstanceFactory, without reuse, null
                // checks or renumbering.
                for (int i4 = 0; i4 < i; i4++) {
                    objects2[i4] = InstanceFactory.newInstance(sheetArr[i4], copyContext);
                }
            }
        }

        public Array() {
            super(Worksheet.class, new CustomStrategy());
        }

        // Each entry gives the new position of the sheet at that index; the high bit is ignored
        void reorder(int[] iArr) {
            // For example, iArr {2,0,1} moves sheet 0 to position 2, sheet 1 to 0 and sheet 2 to
            // 1. Positions no entry targets end up null, and a later duplicate target overwrites
            // an earlier one.
            Worksheet[] sheetArr = new Worksheet[this.sheets.length];
            for (int i = 0; i < iArr.length; i++) {
                sheetArr[0x7fffffff & iArr[i]] = this.sheets[i];
            }
            // The result is written back into the existing array rather than replacing the
            // reference, so the array given to setItems still holds the sheets.
            System.arraycopy(sheetArr, 0, this.sheets, 0, this.sheets.length);
        }

        @Override
        protected void setItems(Object[] objects) {
            super.setItems(objects);
            // This is a typed alias of the same array handed to the base class; get and reorder
            // read through it.
            this.sheets = (Worksheet[]) objects;
        }

        public Worksheet get(int i) {
            return this.sheets[i];
        }

        @Override
        public KB newInstance(SI copyContext) {
            return new Array();
        }
    }

    private final class SheetViewInfoCollection extends JD {
        private final S_2 store = new S_2(DK.class);

        // One entry per book view; the headless view's is slot 0.
        DK add2(DK dk) {
            // A second entry for the same book view replaces the first.
            int i = indexOf(dk.G());
            if (i < 0) {
                i = size();
            }
            this.store.growAndSetObject(i, dk);
            return dk;
        }

        void remove(DK dk) {
            // Clearing a slot does not shrink the store, so size() still counts it.
            if (dk != null) {
                this.store.setObject(indexOf(dk.G()), null);
            }
        }

        private int indexOf(T.SZ view) {
            for (int i = 0; i < size(); i++) {
                DK dk = getRow2(i);
                if (dk != null && dk.G() == view) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public KB newInstance(SI copyContext) {
            // Binding the new collection to the owner's destination copy makes its outer worksheet
            // the copy, not the source.
            return ((Worksheet) Worksheet.this.getDstCopy(copyContext)).new SheetViewInfoCollection();
        }

        DK getRow2(int i) {
            return (DK) this.store.getObject(i);
        }

        // The record kept for the book view, or null.
        DK find(T.SZ view) {
            int i = indexOf(view);
            return i >= 0 ? getRow2(i) : null;
        }

        DK getFirst() {
            return getRow2(0);
        }

        int size() {
            return this.store.getSize();
        }

        @Override
        public void copy(X_2 other, SI copyContext) {
            SheetViewInfoCollection sheetViewInfoCollection = (SheetViewInfoCollection) other;
            if (copyContext.isUndo()) {
                this.store.copy(sheetViewInfoCollection.store, copyContext);
                return;
            }
            // Slot 0 is copied in place and is assumed to exist on both sides.
            getRow2(0).copy(sheetViewInfoCollection.getRow2(0), copyContext);
            if (sheetViewInfoCollection.owner().m_book == Worksheet.this.m_book) {
                for (int i = 1; i < sheetViewInfoCollection.size(); i++) {
                    DK row2 = sheetViewInfoCollection.getRow2(i);
                    this.store.growAndSetObject(i, row2 == null ? null : row2.clone(copyContext));
                }
                // For example, if the source has 3 slots and this store has 5, slots 3 and 4 are
                // nulled, and the size stays 5.
                for (int size = sheetViewInfoCollection.size(); size < size(); size++) {
                    this.store.setObject(size, null);
                }
                return;
            }
            // Copying from another workbook: the views of this workbook make their entries when
            // they show the sheet (SZ.refreshSelection, UI.getSheetViewInfo).
        }

        SheetViewInfoCollection() {
            add2(new DK(Worksheet.this, Worksheet.this.m_book.viewOptions));
        }

        private Worksheet owner() {
            return Worksheet.this;
        }
    }
}
