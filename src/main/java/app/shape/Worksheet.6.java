/*
 * Keeps one sheet's cells in per-row arrays and layers merged ranges, conditional formats and
 * hyperlinks over them, sending recalculation and repaint requests to the owning workbook.
 * Delimited text enters through loadText, which makes three passes over the scanner: pick the
 * separator, size the target span, then parse each field into a cell. A move is split into
 * prepareForMove, finishMove and cleanupMove, which share the pending move. Hyperlinks live in one
 * list, and every insert first removes the links it overlaps. Array formulas being copied are cut
 * down to the copy's source and destination bounds.
 */
package app.shape;

import T.AG;
import T.DC;
import T.DH;
import T.EK;
import T.GK;
import T.N_2;
import T.Q_2;
import T.RangeException;
import T.SheetException;
import T.XB;
import P.RTree;
import app.core.ErrorCode;
import app.core.LockableGroup;
import CI.S_2;
import app.core.ObjectSet;
import app.core.ResourceException;
import app.core.SheetBase;
import CI.XJ;
import app.core.ValueFormat;
import app.hyperlink.Hyperlink;
import app.hyperlink.HyperlinkCollection;
import app.util.CharScanner;
import app.util.IteratorUtil;
import java.util.HashMap;

public class Worksheet extends SheetBase implements DH, Fragmentable {

    public final Workbook2 m_book;
    public HeaderInfo m_colInfo;
    int linkedRow;
    int linkedCol;
    Worksheet linkedSheet;

    boolean suppressInvalidate;
    /**
     * Bounds of the copy in progress; getFormulaForCopy uses them to cut array formulas down to
     * what is actually copied.
     */
    private EK copyDestRange = new EK();
    private EK copySrcRange = new EK();
    public KG.Array m_rows = new KG.Array();

    private final DC.Factory cellFactory = new DC.Factory();
    private S_2 entries;

    public final XB.Array m_conditionalFormatInfos = new XB.Array();
    private ObjectSet primarySet;
    private S_2 hyperlinks;
    private final SheetViewInfoCollection viewInfos;
    private ObjectSet secondarySet;

    CellFormat topLeftHeaderFormat;
    CellFormat rowHeaderFormat;
    CellFormat colHeaderFormat;
    CellFormatCache formatCache;

    public final Q_2 m_anchors;

    CellFormat[] formats;

    private boolean stateFlag;
    String label;

    private final DrawingClientImpl drawingClient = new DrawingClientImpl();
    private int flags = 0xff;
    int dirtyRowMin;
    int dirtyRowStart;

    int colCount;

    private HeaderFooterShapes headerFooterShapes;

    /**
     * Move set by prepareForMove and used by finishMove; it stays null while no move is pending.
     */
    private _Move pendingMove;

    private HashMap objectMap;

    private DC workCell;

    /**
     * Shares, clones or looks up a formula for the copy of cell placed at (row, col). Example: an
     * array over rows 5..7 whose copy source starts at row 6 is cut to rows 6..7. Only the source
     * cell at the cut top-left clones the formula and gives it the shifted, destination-cut range.
     * Every other member reads the formula back from the destination cell at that top-left. So
     * that cell must already be copied before the rest of the array.
     */
    private Formula getFormulaForCopy(int row, int col, DC cell, UndoCopyContext context) {
        Formula formula = cell.getFormula();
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
            Formula copy = formula.clone(context);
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
                                    CellFormat format) {
        int newChangeCount = m_book.m_relatedBooks.getNewChangeCount();
        // Rows must exist up to row2 before initRow, and growCells makes index col2 valid in each
        // row array.
        ensureRows(row2);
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
    boolean hasOtherColFormat(CellFormat format) {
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
        this.pendingMove = new _Move(srcRow1, srcCol1, srcRow2, srcCol2, dstRow,
                dstCol, a, b, c, d, mode);
    }

    /**
     * Releases the anchors held by the pending move and forgets the move; does nothing when no
     * move is pending.
     */
    public void cleanupMove() {
        if (this.pendingMove != null) {
            this.pendingMove.releaseAnchors();
            this.pendingMove = null;
        }
    }

    public void move(int srcRow1, int srcCol1, int srcRow2, int srcCol2,
                     int dstRow, int dstCol, boolean a, boolean b, boolean c, boolean d,
                     int mode) throws ProtectionException, RangeException, SheetException {
        this.prepareForMove(srcRow1, srcCol1, srcRow2, srcCol2, dstRow, dstCol,
                a, b, c, d, mode);
        this.finishMove();
    }

    /**
     * Needs a prior prepareForMove. If applyMove throws, cleanupMove is skipped and the move stays
     * pending until cleanupMove is called.
     */
    public void finishMove() throws ProtectionException, RangeException, SheetException {
        this.pendingMove.applyMove();
        this.cleanupMove();
    }

    /**
     * Reuses a registered conditional format whose conditions equal fcs, or else builds and
     * registers one holding all of them. The chosen format is then given a new area list made from
     * areas. Null or empty fcs, or null areas, does nothing.
     */
    void addConditionalFormat(FormatCondition[] fcs, GK[] areas) {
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

        result.setAreas(axisList);

    }

    /**
     * Parses tab- or comma-separated text into the span starting at its top-left, writing
     * row2/col2 of the span. With asValues, cells are built directly with the format at each
     * position. Otherwise newCell creates them. growSize also decides whether a value format
     * recognised in the text is applied.
     */
    void loadText(RangeSpan span, CharScanner scanner, boolean growSize,
                  boolean asValues) throws Exception {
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
        Workbook2 book = this.m_book;
        int changeCount = book.m_relatedBooks.getNewChangeCount();
        try {
            scanner.restart();
            ensureRows(span.getRow2());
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
                                    || !next.stringToNumber(book.parserPool, sp, growSize ? null : fillCells))
                                next.setValue(sp);
                            ca.setCell(col, next);
                        } else {
                            next = newCell(row, col, false, true, false);
                            if (check || next.m_format.m_valueFormat.getType() == 8
                                    || !next.stringToNumber(book.parserPool, sp, growSize ? null : fillCells))
                                next.setValue(sp);
                        }
                        // Applies the recognised value format to this one cell only, and only if
                        // it differs from the cell's current one.
                        if (!growSize && fillCells[0] >= 0) {
                            // apply the value format recognized in the text
                            ValueFormat vf = book.getValueFormat(fillCells[0]);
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
            book.parserPool.release(sp);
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

    public CellFormat getTopLeftHeaderFormat() {
        return topLeftHeaderFormat;
    }

    public CellFormat getRowHeaderFormat() {
        return rowHeaderFormat;
    }

    public CellFormat getColHeaderFormat() {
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
                cell.m_format = m_book.m_formats.intern(cell.m_format, true);
            }
        }
        MergedCell merge = new MergedCell(this, row1, col1, row2, col2);
        merge.insertAnchor(this, false);
        if (refresh)
            updateRows(row1, col1, row2, col2, false, false);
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
            if (conditionalFormat.covers(r)) {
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
        SheetUtil.checkRowsAndCols(row1, col1, row2, col2);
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
    public HyperlinkApi[] getHyperlinks() {
        HyperlinkApi[] links = null;
        int count = getHyperlinkCount();
        if (count > 0) {
            links = new HyperlinkApi[count];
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
                    .clone(new UndoCopyContext());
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
}
