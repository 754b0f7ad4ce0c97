/*
 * Holds one sheet of a workbook: rows of cells in m_rows, row and column info, default formats,
 * names, drawing and filter pools, and a dirty row range. Cells are created or reused through
 * newCell, which picks a starting format from the existing cell or from the row and column
 * formats, then updates merged rows when editing. Layout changes are wrapped in
 * beginFixup/endFixup and reported through notifyChanged. writeTabbedText exports a range as
 * comma-separated text, either into a CharSegment or as encoded bytes.
 */
package app.shape;

import T.DC;
import T.DH;
import T.EK;
import T.Q_2;
import T.XB;
import CI.R_2;
import CI.SI;
import CI.UF;
import CI.CB;
import app.core.LockableGroup;
import CI.S_2;
import app.core.ObjectPool;
import app.core.PoolObject;
import app.core.ResourceException;
import app.core.SheetBase;
import CI.XJ;
import CI.NZ;
import CI.IS;
import U.AutoFilterData;
import app.graphics.DrawingGroup;
import app.graphics.ShapeContainer;
import app.graphics.ShapeImpl;
import app.hyperlink.Hyperlink;
import app.io.ByteOutput;
import W.XF;

public class Worksheet extends SheetBase implements DH, WorkbookComponent {
    public XJ m_tmpStringParser;
    CellFormat[] formats;
    CellFormat[] colFormats;
    CellFormat[] ROWS;
    private DC addHyperlink;
    /**
     * One-element array; nothing in this class reads or writes it after it is created.
     */
    short[] addOldPicture = new short[1];
    private EK append = new EK();
    private EK arraycopy = new EK();
    /**
     * Stays null throughout this class.
     */
    private _Move assign;
    Worksheet beginIteration;
    /**
     * Not assigned anywhere in this class.
     */
    int borrowed;
    int borrowedFinal;
    private int calcRCFromLPosPixels;
    /**
     * Not assigned anywhere in this class.
     */
    int dirtyRowStart;
    int colCount;
    public final Workbook m_book;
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
    ZJ calcRCFromLPosTwips;
    int sheetIndex;
    boolean formatsMoving;
    int printFlags;
    boolean gridVisible;
    short orientation;
    /**
     * Starts at 255 in the instance initializer and is only ever raised, by setCheckAnchorsMin.
     */
    private int checkAnchors;
    short paperSize;
    String checkCodeName;
    RowColMerges rangeCacheA;
    RowColMerges colIndexCache;
    /**
     * Compared and updated through isPrevSheetName and setPrevSheetName.
     */
    String headerText;
    String sheetName;
    public RowColInfo2 m_rowInfo;
    public RowColInfo2 m_colInfo;
    public KG.Array m_rows;
    private final DC.Factory checkEditCopy;
    int sheetMode;
    /**
     * Pool whose objects are new DrawingImpl instances registered with the book's drawing group.
     */
    private ObjectPool checkEditCut;
    private S_2 checkForInterrupt;
    private S_2 checkLocked;
    PageSetup localeInfo;
    /**
     * Pool whose objects are DataFilter instances bound to this sheet.
     */
    private ObjectPool checkMultiSheetCellEdit;
    private boolean checkNewArrayFormula;
    private final SheetViewInfoCollection checkPartialChange;
    CellFormat colFormat;
    CellFormat rowFormat;
    /**
     * Together with colFormat and rowFormat, set to one shared format by initDefaultFormats and
     * nulled by invalidateRowInfo.
     */
    CellFormat blankFormat;
    public final S_2 m_shapes;
    public final Q_2 m_anchors;
    public final Q_2 m_anchorsEx;
    boolean checkRowsAndCols;

    {
        // Runs before either constructor body, so both the new and the copied sheet start with
        // these caches, an empty row array and the default cell factory.
        checkAnchors = 255;
        rangeCacheA = new RowColMerges();
        colIndexCache = new RowColMerges();
        m_rows = new KG.Array();
        checkEditCopy = new DC.Factory();
    }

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
    private void addOldPicture() {
        m_tmpStringParser = new XJ(m_book.getGroup());
        int i = 0;
        formats = new CellFormat[3];
        colFormats = new CellFormat[3];
        ROWS = new CellFormat[3];
        while (i < 3) {
            formats[i] = new CellFormat();
            ++i;
        }
    }

    /**
     * Both pools are anonymous subclasses that build their objects on demand. Row and column info
     * must exist before append(), which sets their defaults.
     */
    protected Worksheet(Workbook book, int index, boolean checkRowsAndCols) {
        checkEditCut = new ObjectPool() {

            @Override
            protected PoolObject createObject() {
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
        checkForInterrupt = new Hyperlink.Array();
        checkLocked = new S_2(XF.class);
        checkMultiSheetCellEdit = new ObjectPool() {

            @Override
            protected PoolObject createObject() {
                return new AutoFilterData(Worksheet.this);
            }
        };
        m_shapes = new S_2(ShapeImpl.class);
        m_anchors = new Q_2();
        m_anchorsEx = new Q_2();
        this.m_book = book;
        checkPartialChange = new SheetViewInfoCollection();
        addOldPicture();
        this.checkRowsAndCols = checkRowsAndCols;
        sheetIndex = index;
        sheetName = "";
        headerText = "";
        m_rowInfo = new RowColInfo2(this, false);
        m_colInfo = new RowColInfo2(this, true);
        append();
        localeInfo = new PageSetup(this);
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
        checkEditCut = new ObjectPool() {

            @Override
            protected PoolObject createObject() {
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
        checkForInterrupt = new Hyperlink.Array();
        checkLocked = new S_2(XF.class);
        checkMultiSheetCellEdit = new ObjectPool() {

            @Override
            protected PoolObject createObject() {
                return new AutoFilterData(Worksheet.this);
            }
        };
        m_shapes = new S_2(ShapeImpl.class);
        m_anchors = new Q_2();
        m_anchorsEx = new Q_2();
        m_book = (Workbook)source.m_book.getDstCopy(params);
        checkPartialChange = new SheetViewInfoCollection();
        addOldPicture();
        if (!params.isUndo()) {
            // The flag comes from the destination book, not from the source sheet.
            checkRowsAndCols = m_book.m_bNeverRecalc;
            headerText = source.headerText;
            sheetName = source.sheetName;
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
                    ShapeImpl shapeImpl = drawingImpl.getShapeImpl(i);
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
                conditionalFormatInfo.updateFormulas();
            }
        }
    }

    /**
     * Marks every cell, shape data, row and column format, the three sheet default formats and
     * every pivot range as used.
     */
    public void setUsed() {
        int a;
        CellIterator cellIterator = new CellIterator(this);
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
        colFormat.setUsed();
        rowFormat.setUsed();
        blankFormat.setUsed();
        a = 0;
        while (a < getPivotRangeCount()) {
            getPivotRangeImpl(a).setUsed();
            ++a;
        }
    }

    /**
     * Sets default row and column info, then marks the whole row span, 0 to 1073741823, as dirty.
     */
    void append() {
        m_rowInfo.setDefaults(1073741823, 255, 255, true);
        m_colInfo.setDefaults(32767, 2342, 1600, false);
        clearCells(0, 1073741823);
    }

    /**
     * Returns the sheet to default settings and names. The three default formats are rebuilt only
     * when clearFormats is true, so otherwise they stay null.
     */
    void invalidateRowInfo(boolean clearFormats) {
        Row headlessSheetViewInfo = getHeadlessSheetViewInfo();
        append();
        sheetMode = 0;
        paperSize = 0;
        formatsMoving = false;
        printFlags = 17408;
        gridVisible = false;
        checkNewArrayFormula = false;
        orientation = 0;
        blankFormat = null;
        rowFormat = null;
        colFormat = null;
        headlessSheetViewInfo.init();
        localeInfo.init(CB.getBasicLocaleInfo(m_book.getGroup()));
        sheetName = getNextAvailableSheetName(false, true);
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
    private void arraycopy(boolean clear) {
        super.clear();
        if (clear) {
            checkCodeName = null;
            m_rowInfo.clear();
            m_colInfo.clear();
            append();
            getHeadlessSheetViewInfo().clear();
            rangeCacheA.clear();
            colIndexCache.clear();
            localeInfo.clear();
            sheetName = "";
            headerText = "";
            checkForInterrupt.clear();
        }
    }

    void setRow(int index, KG row) {
        m_rows.setObject(index, row);
    }

    /**
     * Precondition: the row already exists and col is within its m_cells array; nothing is grown
     * here.
     */
    void assign(int row, int col, DC cell) {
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
        if (minVal > checkAnchors) {
            checkAnchors = minVal;
        }
    }

    /**
     * Case-insensitive comparison through the book's group, against headerText; isNameUsed does
     * the same against sheetName.
     */
    boolean isPrevSheetName(String name) {
        return getBook().getGroup().equalsIgnoreCase(headerText, name);
    }

    boolean isNameUsed(String name) {
        return getBook().getGroup().equalsIgnoreCase(sheetName, name);
    }

    void setPrevSheetName(String name, boolean invalidate, boolean collapseRanges) {
        // Change test that allows nulls: null to null is no change, null to "A" is a change, and
        // "A" to "A" is no change.
        if ((headerText == null) != (name == null) || name != null && !name.equals(headerText)) {
            headerText = name;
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
        if (colFormat == null) {
            CellFormat initialFormat = new CellFormat();
            initialFormat.init(m_book.getFont(0), m_book.getDefaultValueFormat(), m_book.getDefaultValidationRule(), false, false, false, false, 4095, null, (short) 2, 0, false, (short) 1, (short) 0, false, (short) 0, false, true, false, false, true, false, 0, 14, 0, false);
            CellFormat finalFormat = m_book.getFormat(m_book.m_formats.makeNewIndex(initialFormat));
            blankFormat = finalFormat;
            rowFormat = finalFormat;
            colFormat = finalFormat;
        }
    }

    /**
     * Returns customFormat unless it is the book default, in which case defaultFormat wins. When
     * both are non-default and differ, a clone of customFormat merged with defaultFormat is
     * registered as a new book format; the original is left as it was.
     */
    CellFormat resolveFormat(CellFormat defaultFormat, CellFormat customFormat) {
        CellFormat resolvedFormat = customFormat;
        if (resolvedFormat != m_book.getDefaultFormat()) {
            if (defaultFormat != m_book.getDefaultFormat() && defaultFormat != resolvedFormat) {
                resolvedFormat = (CellFormat)resolvedFormat.clone(m_book.getNullCopyInfo());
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
    CellFormat getFormatAt(int row, int col) {
        CellFormat rowFormat = m_rowInfo.getInfo(row).getFormat();
        CellFormat colFormat = m_colInfo.getInfo(col).getFormat();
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
        addHyperlink = null;
        RelatedBooks workbook = m_book.m_relatedBooks;
        // An empty position uses the book's cleared-cells count instead of a cell's own count.
        int changeCount = cell1 == null ? workbook.m_iCellsClearedChangeCount : cell1.getLastChangeCount();
        if (changeCount <= 1) {
            workbook.setLookAtStableCells();
        }
        if (cell1 != null && preserveIfHyperlink) {
            if (cell1.shouldPreserve()) {
                addHyperlink = cell1;
                // A preserved cell is never reused, but existingCell still keeps it, so its format
                // is carried over.
                cell1 = null;
            }
        }
        if (cell1 == null || !cellFactory.canReuse(cell1)) {
            CellFormat defaultFormat;
            if (existingCell == null) {
                defaultFormat = useRowColFormat ? getFormatAt(row, col) : m_book.getDefaultFormat();
            } else {
                defaultFormat = existingCell.getFormat();
            }
            cell1 = cellFactory.createCell(this, defaultFormat, row, col);
            if (existingCell != null) {
                if (addHyperlink != null) {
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
            beginIteration(row, col, cell1);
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
        return newCell(row, col, preserveIfHyperlink, useRowColFormat, forEditing, checkEditCopy);
    }

    public DC newCalcCell(int row, int col, boolean preserveIfHyperlink, boolean useRowColFormat, boolean forEditing) {
        return newCell(row, col, preserveIfHyperlink, useRowColFormat, forEditing, m_book.getCalcEngine().getCellFactory());
    }

    /**
     * For a merged cell the update runs through the merge's last row, for example rows 4..6 for a
     * merge starting at row 4.
     */
    private void beginIteration(int row, int col, DC cell) {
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
        if (calcRCFromLPosTwips == null) {
            calcRCFromLPosTwips = new ZJ();
        }
        calcRCFromLPosTwips.clear();
        return calcRCFromLPosTwips;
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
    void borrowedFinal(int row, int col) {
        m_book.getCalcEngine().recalc(this, row, col);
    }

    /**
     * Marks the book modified before changing the column info.
     */
    void setColInfoFormat(int col1, int col2, boolean hidden, int width, CellFormat colFormat, int formatFlags, boolean collapsed, boolean thickTop) throws ResourceException {
        m_book.modified(false);
        m_colInfo.setInfo(col1, col2, hidden, false, width, colFormat, formatFlags, collapsed, thickTop);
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

    public void setRowInfo(int row1, int row2, boolean updateLayout, boolean useLevel, int level, CellFormat rowFormat, int formatFlags, boolean thickTop, boolean thickBottom) throws ResourceException {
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
    boolean calcRCFromLPosPixels(int row, int col) {
        DC cell = getCell(row, col);
        return cell != null && cell.isValue();
    }

    /**
     * Updates layout for a single row.
     */
    void calcRCFromLPosTwips(int row, boolean toggleExpand, boolean updateLayout) {
        updateRows(row, row, toggleExpand, updateLayout);
    }
}
