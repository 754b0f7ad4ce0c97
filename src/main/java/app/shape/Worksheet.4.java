/*
 * Provides a worksheet's cell-level services: reading and writing cell values, text and formulas,
 * resolving effective formats from row, column and conditional rules, working out print regions,
 * and sorting a block of cells in place. Rows are held sparsely in m_rows and created on demand by
 * initRow, while row and column defaults come from m_rowInfo and m_colInfo. Most writes go through
 * the owning m_book, which parses formulas, supplies formats and receives change notifications.
 * Sorting shares state with sortIndices through the sortArea, sortKeys, sortOrder and
 * sortByColumns fields, which are only valid while sort runs and are cleared afterwards.
 */
package app.shape;

import T.AG;
import T.DC;
import T.DH;
import T.EK;
import T.RangeException;
import T.XB;
import CI.E_2;
import CI.AS;
import CI.R_2;
import app.core.LockableGroup;
import CI.S_2;
import app.core.ResourceException;
import app.core.SheetBase;
import CI.XJ;
import app.core.ValueFormat;
import app.graphics.ShapeContainer;
import app.hyperlink.HyperlinkCollection;
import app.text.TextSource;

public class Worksheet extends SheetBase implements DH, Fragmentable {
    /**
     * Per-slot scratch formats returned by getTmpFormat; each slot holds the merge of the column
     * format cached in tmpColFormats and the row format cached in beginClear at the same index.
     */
    CellFormat[] formats;
    CellFormat[] beginClear;
    CellFormat[] tmpColFormats;
    EK sortArea;
    boolean sortByColumns;

    /**
     * Key positions for the running sort, 1-based within the sort area; the sign is ignored when
     * range-checking and when matching formula positions.
     */
    int[] sortKeys;
    /**
     * Row or column indices in their sorted order, filled by sortIndices and read when cells are
     * moved; null outside sort.
     */
    int[] sortOrder;

    int sortKeyCount;
    private DC cachedCell;
    /**
     * One-element out-parameter that the calc engine's parse fills with a value format index;
     * setFormula resets it to -1 before each parse.
     */
    short[] parsedFormatIndex = new short[1];
    private _Move move;
    int savedRow;
    int savedCol;
    int dirtyRowStart;
    int colCount;

    public final Workbook m_book;
    int sheetIndex;

    private int threshold = 255;

    /**
     * Both caches are trimmed along with the rows in shrink.
     */
    RowColMerges rangeCacheA = new RowColMerges();
    RowColMerges colIndexCache = new RowColMerges();

    public RowColInfo2 m_rowInfo;
    public RowColInfo2 m_colInfo;

    public KG.Array m_rows = new KG.Array();

    private final DC.Factory cellFactory = new DC.Factory();

    public final XB.Array m_conditionalFormatInfos = new XB.Array();

    private S_2 objectList;
    private final SheetViewInfoCollection sheetViewInfos;
    ChartBase chart;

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
        this.getPrintRegionFromName(area);
        if (area.getAreaCount() == 0) {
            EK range = new EK();
            this.getActiveRange(range);
            EK drawingBounds = new EK();
            if (this.hasDrawing()) {
                ShapeContainer drawingImpl = this.getDrawingImpl();
                // Only the far corner of each anchor matters, since the region is later forced to
                // start at the origin anyway.
                for (int i = 0; i < drawingImpl.getShapeCount(); ++i) {
                    ClientAnchor toponchor = (ClientAnchor)drawingImpl.getShapeImpl(i).getClientAnchorReadOnly();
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
        final DefinedName definitionName = this.m_book.findBestDefinedName(DefinedName.builtIn(6), this);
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
        final DefinedName definitionName = this.m_book.findBestDefinedName(DefinedName.builtIn(7), this);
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

    public Drawing getHeadlessSheetViewInfo() {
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
    public CellFormat getTmpFormat(int row, final int col, final int slot) {
        final CellFormat format = this.m_rowInfo.getInfo(row).getFormat();
        final CellFormat format2 = this.m_colInfo.getInfo(col).getFormat();
        CellFormat cellFormat;
        if (format2 != this.m_book.getDefaultFormat() && format != this.m_book.getDefaultFormat() && format != format2) {
            final CellFormat cellFormat2 = this.formats[slot];
            if (this.tmpColFormats[slot] == format2 && this.beginClear[slot] == format) {
                cellFormat = cellFormat2;
            }
            else {
                this.tmpColFormats[slot] = format2;
                cellFormat2.copy(format2, this.m_book.getNullCopyInfo());
                this.beginClear[slot] = format;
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
    CellFormat applyConditionalFormats(final DC cell, final int row, final int col, final CellFormat cellFormat) {
        CellFormat result = cellFormat;
        int conditionalFormatInfoCount = this.getConditionalFormatInfoCount();
        nextInfo:
        while (conditionalFormatInfoCount-- > 0) {
            final XB conditionalFormatInfo = this.m_conditionalFormatInfos.getInfo(conditionalFormatInfoCount);
            // Cheap rejection before scanning the info's areas one by one.
            if (!conditionalFormatInfo.mayContain(row, col)) {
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
                final ConditionalFormat conditionalFormat = conditionalFormatInfo.getConditionalFormat(i);
                if (conditionalFormat.matches(cell, row, col)) {
                    try {
                        result = (CellFormat)cellFormat.clone(this.m_book.getNullCopyInfo());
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
    public void getValue(final int row, final int col, final AS value) {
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
        CellFormat cellFormat;
        if (cell != null) {
            cellFormat = cell.m_format;
        }
        else {
            final CellFormat format = this.m_colInfo.getInfo(col).getFormat();
            if (format != this.m_book.getDefaultFormat() && format.m_bUseFormat) {
                cellFormat = format;
            }
            else {
                cellFormat = this.m_rowInfo.getInfo(row).getFormat();
            }
        }
        return cellFormat.m_valueFormat.getType();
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
            final Rect formula = cell.getFormula();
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
    public boolean quickGetNumber(final int row, final int col, final AS value) {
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
     * Any exception raised while loading the text is swallowed, so the caller gets no signal of
     * failure.
     */
    public void setClipText(final String text, final CellRange range, final boolean insert, final boolean select) {
        final TextSource loadContext = new TextSource(text);
        try {
            this.loadText(range, loadContext, insert, select);
            loadContext.release();
        }
        catch (final Exception ex) {}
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
    private int storeFormula(final int row, final int col, final Rect formula, final int formatIndex) throws ProtectionException, RangeException, ErrorTypes, ResourceException {
        int result = 0x40;
        DC cell = this.getCell(row, col);
        if (cell != null && cell.isFormula()) {
            cell.setLastChangeCount(this.m_book.m_relatedBooks.getNewChangeCount());
            this.m_book.formulaReplaced();
        }
        else {
            cell = this.newCalcCell(row, col, false, true, false);
        }
        final ValueFormat valueFormat = cell.getValueFormat();
        if (formatIndex >= 0) {
            final ValueFormat valueFormat2 = this.m_book.getValueFormat(formatIndex);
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
        final Rect formula = this.m_book.getCalcEngine().parse(parser, this.m_book, this, row, col, 0x3000 | (arrayFormula ? 16384 : 0), this.parsedFormatIndex, basicLocaleInfo);
        if (!arrayFormula && this.isBuffering()) {
            final ZJ entry = this.borrowEntry();
            entry.setFormula(formula);
            if (this.addEntry(row, col, entry, true)) {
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
    public void setTextAndFormat(final int row, final int col, final R_2 value, final CellFormat format, final boolean update) {
        final DC cell = this.newCell(row, col, false, false, update);
        if (value != null) {
            cell.setValue(value);
        }
        cell.setFormat(format);
    }

    public void setNumberAndFormat(final int row, final int col, final double value, final CellFormat format, final boolean update) {
        final DC cell = this.newCell(row, col, false, false, update);
        cell.setValue(value);
        cell.setFormat(format);
    }

    public void setErrorAndFormat(final int row, final int col, final short error, final CellFormat format, final boolean update) {
        final DC cell = this.newCell(row, col, false, false, update);
        cell.setError(error);
        cell.setFormat(format);
    }

    public void setValFormat(final EK area, final ValueFormat format) {
        new ValueFormatApplier(this, area, format).apply(false);
    }

    @Override
    public void shrink() {
        super.shrink();
        this.m_rows.shrinkArrayOfArrays();
        this.rangeCacheA.shrink();
        this.colIndexCache.shrink();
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
        final CellIterator iterator = new CellIterator(this, this.sortArea);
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
                this.sortIndices(this.sortOrder.clone(), this.sortOrder, 0, nrRows);
            }
            final RelatedBooks relatedBooks = this.m_book.m_relatedBooks;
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
}
