package T;

import CI.ES;
import CI.R_2;
import CI.XJ;
import app.core.LockableGroup;
import app.shape.ErrorTypes;
import app.shape.KG;
import app.shape.ValueRange;
import app.shape.Worksheet;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.WeakHashMap;
import Z.EI;
import Z.ErrToken;
import Z.Evaluator;
import Z.NameToken;
import Z.Parser;
import Z.RefBase;
import Z.TC;
import Z.Unparser;
import Z.VC;

/**
 * The calc engine of a group's books (T.QZ; the book cache T.NZ makes one). It parses formula text
 * into Z.EI formulas and back, evaluates them to CalcValue, and recalculates books: a recalculation
 * visits every formula cell and calculates the cells a formula refers to first, so the order
 * follows the references. A circular reference keeps the value the cell had; with iteration on,
 * the book is calculated again until no result changes by more than the book's maximum change,
 * at most the book's maximum count of times. A book needs recalculation when one of its cells
 * took a new change count (T.EG) since the last one, or when it was invalidated.
 */
public class CalcEngine implements QZ {
    private NZ m_cache;
    private LockableGroup m_group;
    private final WeakHashMap m_states = new WeakHashMap();
    private boolean m_bGCScheduled;
    private VZ m_fields, m_groups, m_vnames;
    private app.shape.NameResolver.BuilderListener m_resolver;
    private boolean m_bFixingUp;

    /** What the engine keeps per book. */
    private static final class BookState {
        boolean m_bInvalid = true;
        int m_calcedChangeCount = -1;
        /** The formula cells calculated in this pass, and those being calculated. */
        final IdentityHashMap m_calced = new IdentityHashMap();
        final IdentityHashMap m_inProgress = new IdentityHashMap();
        boolean m_bRunning;
        boolean m_bCircular;
        /** The other books this book's formulas refer to; null until known. */
        ArrayList m_supBooks;
        EG m_relatedBooks;
        /** The names of the external books its file numbers, the first is number 1. */
        final ArrayList m_externalBooks = new ArrayList();
    }

    private BookState state(final UI book) {
        BookState s = (BookState)m_states.get(book);
        if (s == null) {
            s = new BookState();
            m_states.put(book, s);
        }
        return s;
    }

    public void init(final NZ options, final LockableGroup cache) {
        m_cache = options;
        m_group = cache;
    }

    // ---- recalculation

    public boolean isNeedsRecalc(final UI book) {
        final BookState s = state(book);
        final EG related = getRelatedBooks(book);
        return s.m_bInvalid || related.takeLookAtStableCells() || related.getChangeCount() != s.m_calcedChangeCount;
    }

    public void invalidateRecalc(final UI book) {
        state(book).m_bInvalid = true;
    }

    /** The order of calculation comes from the references each time, so this only invalidates. */
    public void invalidateOrder(final UI book) {
        state(book).m_bInvalid = true;
    }

    public void checkRecalc(final UI book, final boolean error, final boolean yield) throws InterruptedException {
        if (book.isAutoRecalc() && isNeedsRecalc(book))
            recalc(book, error, yield);
    }

    public void checkInvokeLater(final UI book) {
        if (!book.isAutoRecalc() || !isNeedsRecalc(book))
            return;
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                book.getLock();
                try {
                    checkRecalc(book, false, true);
                }
                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                finally {
                    book.releaseLock();
                }
            }
        });
    }

    /**
     * Calculates every formula of the book. The books it refers to are brought up to date first.
     * With yield set, the thread yields after each sheet and an interrupt stops the recalculation.
     */
    public void recalc(final UI book, final boolean error, final boolean yield) throws InterruptedException {
        final BookState s = state(book);
        if (s.m_bRunning)
            return;
        s.m_bRunning = true;
        try {
            for (int i = 0; i < getSupBooks(book).size(); i++) {
                final UI other = (UI)getSupBooks(book).get(i);
                if (isNeedsRecalc(other) && !state(other).m_bRunning)
                    recalc(other, error, yield);
            }
            final ArrayList cells = new ArrayList();
            for (int i = 0, n = book.getSheetCount(); i < n; i++) {
                collectFormulaCells(book.getSheet(i), cells);
                if (yield) {
                    Thread.yield();
                    if (Thread.interrupted())
                        throw new InterruptedException();
                }
            }
            final int max = book.isIterationEnabled() ? Math.max(1, book.getIterationMax()) : 1;
            final double maxChange = book.getIterationMaxChange();
            for (int iteration = 0; iteration < max; iteration++) {
                s.m_calced.clear();
                s.m_bCircular = false;
                double change = 0;
                for (int i = 0; i < cells.size(); i++) {
                    final DC cell = (DC)cells.get(i);
                    if (s.m_calced.containsKey(cell))
                        continue;
                    final double before = cell.getType() == CI.AS.eNumber ? cell.getNumber() : 0;
                    calcCell(cell, s);
                    final double after = cell.getType() == CI.AS.eNumber ? cell.getNumber() : 0;
                    change = Math.max(change, Math.abs(after - before));
                }
                if (!s.m_bCircular || change <= maxChange)
                    break;
            }
            s.m_calcedChangeCount = getRelatedBooks(book).getChangeCount();
            // every cell was calculated, the stable ones too
            getRelatedBooks(book).takeLookAtStableCells();
            s.m_bInvalid = false;
        }
        finally {
            s.m_bRunning = false;
            s.m_calced.clear();
        }
    }

    private static void collectFormulaCells(final Worksheet sheet, final ArrayList cells) {
        for (int r = 0, nRows = sheet.getRowCount(); r < nRows; r++) {
            final KG row = sheet.getRow(r);
            if (row == null)
                continue;
            for (int c = 0, nCols = row.getColCount(); c < nCols; c++) {
                final DC cell = row.getCell(c);
                if (cell != null && cell.isFormula())
                    cells.add(cell);
            }
        }
    }

    public void recalc(final Worksheet sheet, final int row, final int col) {
        final DC cell = sheet.getCell(row, col);
        if (cell != null && cell.isFormula()) {
            final BookState s = state(sheet.m_book);
            calcCell(cell, s);
            if (!s.m_bRunning)
                s.m_calced.remove(cell);
        }
    }

    // Calculates one formula cell and stores the result; a cell met again while it is being
    // calculated is a circular reference and keeps its value.
    private void calcCell(final DC cell, final BookState s) {
        if (s.m_inProgress.containsKey(cell)) {
            s.m_bCircular = true;
            return;
        }
        s.m_inProgress.put(cell, cell);
        try {
            final EI f = (EI)cell.getFormula();
            final int row = cell.getRow(), col = cell.getCol();
            final Worksheet sheet = cell.m_sheet;
            // the references of an array formula are seen from its top left cell
            final Evaluator ev = new Evaluator(this, sheet.m_book, sheet, f.isArrayFormula() ? f.getArrayRow1() : row,
                                               f.isArrayFormula() ? f.getArrayCol1() : col, f.isArrayFormula(), null);
            final CalcValue v = ev.evaluate(f);
            final CI.AS result = new CI.AS();
            if (f.isArrayFormula()) {
                final ES grid = ev.toGrid(v);
                int r = row - f.getArrayRow1(), c = col - f.getArrayCol1();
                if (grid.getRowCount() == 1)
                    r = 0;
                if (grid.getColCount() == 1)
                    c = 0;
                if (r < grid.getRowCount() && c < grid.getColCount())
                    result.copy(grid.getValue(r, c));
                else
                    result.setError(7);
            }
            else
                ev.scalar(v).getValue(result);
            // a reference to an empty cell gives 0
            if (result.isEmpty())
                result.setNumber(0);
            // the result goes into the cell's value without taking a change count
            cell.m_eType = result.getType();
            cell.m_nNumber = result.getNumber();
            cell.m_text = result.getText();
        }
        finally {
            s.m_inProgress.remove(cell);
            s.m_calced.put(cell, cell);
        }
    }

    /**
     * The value of a cell for a formula; while its book recalculates, a formula cell not yet
     * calculated in this pass is calculated first.
     */
    public void getCellValue(final DC cell, final CI.AS out) {
        if (cell.isFormula()) {
            final BookState s = state(cell.m_sheet.m_book);
            if (s.m_bRunning && !s.m_calced.containsKey(cell))
                calcCell(cell, s);
        }
        out.copy(cell);
    }

    // ---- supporting books: the other books a book's formulas refer to

    private ArrayList getSupBooks(final UI book) {
        final BookState s = state(book);
        if (s.m_supBooks == null) {
            s.m_supBooks = new ArrayList();
            for (int i = 0, n = book.getSheetCount(); i < n; i++) {
                final ArrayList cells = new ArrayList();
                collectFormulaCells(book.getSheet(i), cells);
                for (int k = 0; k < cells.size(); k++)
                    for (TC t = ((EI)((DC)cells.get(k)).getFormula()).m_firstToken; t != null; t = t.m_next)
                        if (t instanceof RefBase && ((RefBase)t).m_sheet != null) {
                            final UI other = ((RefBase)t).m_sheet.m_book;
                            if (other != book && !s.m_supBooks.contains(other))
                                s.m_supBooks.add(other);
                        }
            }
        }
        return s.m_supBooks;
    }

    public void invalidateSupBooks() {
        for (final java.util.Iterator i = m_states.values().iterator(); i.hasNext();)
            ((BookState)i.next()).m_supBooks = null;
    }

    /** Works out again which books each book refers to. */
    public void checkSupBooks() {
        invalidateSupBooks();
        for (int i = 0; m_cache != null && i < m_cache.getBookCount(); i++)
            getSupBooks(m_cache.getBook(i));
    }

    /** The pivot data extension sources must not stay set outside a resolve or fixup. */
    public void checkSharedFields() {
        if (m_resolver == null && !m_bFixingUp) {
            m_fields = null;
            m_groups = null;
            m_vnames = null;
        }
    }

    /**
     * Checks every book of the group: references to sheets no longer in a book become #REF!, the
     * supporting books are worked out again and each book is to be recalculated.
     */
    public void checkEverything() {
        for (int i = 0; m_cache != null && i < m_cache.getBookCount(); i++) {
            final UI book = m_cache.getBook(i);
            replaceLostSheets(book);
            invalidateRecalc(book);
        }
        checkSupBooks();
        checkSharedFields();
    }

    void addExternalBook(final UI book, final String name) {
        state(book).m_externalBooks.add(name);
    }

    /**
     * The open book of the group that an external reference of the book names: by its number
     * in the book's file ("1") or by its name. Null when it is not open.
     */
    public UI findExternalBook(final UI book, String name) {
        final ArrayList names = state(book).m_externalBooks;
        if (name.matches("[0-9]+")) {
            final int i = Integer.parseInt(name) - 1;
            if (i < 0 || i >= names.size())
                return null;
            name = (String)names.get(i);
        }
        for (int i = 0; m_cache != null && i < m_cache.getBookCount(); i++) {
            final UI other = m_cache.getBook(i);
            final String otherName = other.getName();
            if (otherName != null && (otherName.equalsIgnoreCase(name) || name.endsWith("/" + otherName) || name.endsWith("\\" + otherName)))
                return other;
        }
        return null;
    }

    /** The book's change counter, made on the first request; the book keeps it as m_relatedBooks. */
    public EG getRelatedBooks(final UI book) {
        final BookState s = state(book);
        if (s.m_relatedBooks == null)
            s.m_relatedBooks = book.m_relatedBooks != null ? book.m_relatedBooks : new EG();
        return s.m_relatedBooks;
    }

    // ---- garbage collection: states of books that left the group are dropped

    public void gc() {
        m_bGCScheduled = false;
        final ArrayList keep = new ArrayList();
        for (int i = 0; m_cache != null && i < m_cache.getBookCount(); i++)
            keep.add(m_cache.getBook(i));
        for (final java.util.Iterator i = m_states.keySet().iterator(); i.hasNext();)
            if (!keep.contains(i.next()))
                i.remove();
    }

    public void scheduleGC() {
        if (m_bGCScheduled)
            return;
        m_bGCScheduled = true;
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                gc();
            }
        });
    }

    public void checkGC(final boolean bImmediate) throws InterruptedException {
        if (bImmediate)
            gc();
        else
            scheduleGC();
    }

    // ---- parsing and unparsing

    public RZ parse(final String s, final UI book, final Worksheet sheet, final int row, final int col, final int flags, final short[] dumpConstants, final CI.E_2 curNameUser) throws ErrorTypes {
        // the formula gives no number format for the cell
        if (dumpConstants != null)
            dumpConstants[0] = -1;
        return new Parser(s, book, sheet, row, col, null).parse();
    }

    public RZ parse(final XJ ref, final UI book, final Worksheet sheet, final int row, final int col, final int flags, final short[] dumpConstants, final CI.E_2 curNameUser) throws ErrorTypes {
        final String text = ref.toString();
        final RZ f = parse(text, book, sheet, row, col, flags, dumpConstants, curNameUser);
        ref.skip(text.length());
        return f;
    }

    public RZ parse(final R_2 s, final UI book, final Worksheet sheet, final int row, final int col, final int flags, final short[] dumpConstants, final CI.E_2 curNameUser) throws ErrorTypes {
        return parse(s.toString(), book, sheet, row, col, flags, dumpConstants, curNameUser);
    }

    public RZ parse(final R_2 s, final UI book, final IA rangeRef, final short[] dumpConstants, final CI.E_2 curNameUser) throws ErrorTypes {
        if (dumpConstants != null)
            dumpConstants[0] = -1;
        return new Parser(s.toString(), book, null, 0, 0, rangeRef).parse();
    }

    public R_2 unparse(final boolean enableFormulaLF, final RZ formula, final UI book, final Worksheet sheet, final int row, final int col, final CI.E_2 curNameUser) {
        return Unparser.unparse((EI)formula, book, baseRow(formula, row), baseCol(formula, col), null, book.getGroup());
    }

    public R_2 unparse(final RZ formula, final UI book, final Worksheet sheet, final int row, final int col, final CI.E_2 curNameUser) {
        return Unparser.unparse((EI)formula, book, baseRow(formula, row), baseCol(formula, col), null, book.getGroup());
    }

    /** The text is the same for every export preference. */
    public R_2 unparse(final RZ formula, final UI book, final Worksheet sheet, final int row, final int col, final CI.E_2 curNameUser, final int flags) {
        return Unparser.unparse((EI)formula, book, baseRow(formula, row), baseCol(formula, col), null, book.getGroup());
    }

    public R_2 unparse(final RZ formula, final UI book, final Worksheet sheet, final int row, final int col, final CI.E_2 curNameUser, final int flags, final UZ rowColTrack) {
        return Unparser.unparse((EI)formula, book, baseRow(formula, row), baseCol(formula, col), null, book.getGroup());
    }

    public R_2 unparse(final RZ formula, final UI book, final IA rangeRef, final CI.E_2 curNameUser) {
        return Unparser.unparse((EI)formula, book, 0, 0, rangeRef, book.getGroup());
    }

    // An array formula is seen from the top left cell of its block, whichever cell holds it.
    private static int baseRow(final RZ formula, final int row) {
        return formula.isArrayFormula() ? formula.getArrayRow1() : row;
    }

    private static int baseCol(final RZ formula, final int col) {
        return formula.isArrayFormula() ? formula.getArrayCol1() : col;
    }

    public String getFunctionName(final int lcid, final short id) {
        return Z.Functions.getName(id);
    }

    public boolean isValidNameFirstChar(final CI.MS pCharTable, final short ch) {
        return Character.isLetter((char)ch) || ch == '_' || ch == '\\';
    }

    public boolean isValidNameChar(final CI.MS pCharTable, final short ch) {
        return Character.isLetterOrDigit((char)ch) || ch == '_' || ch == '\\' || ch == '.' || ch == '?';
    }

    // ---- evaluation

    public ValueRange evaluate(final RZ formula, final Worksheet sheet, final int row, final int col, final boolean allowArrays) {
        return evaluate(formula, sheet, row, col, allowArrays, false);
    }

    /** With linkLocation set, a HYPERLINK formula gives the link's location rather than its text. */
    public ValueRange evaluate(final RZ formula, final Worksheet sheet, final int row, final int col, final boolean allowArrays, final boolean linkLocation) {
        final Evaluator evaluator = new Evaluator(this, sheet == null ? null : sheet.m_book, sheet, baseRow(formula, row), baseCol(formula, col),
                             allowArrays || formula.isArrayFormula(), null);
        evaluator.m_linkLocation = linkLocation;
        return evaluator.evaluate((EI)formula);
    }

    public ValueRange evaluate(final String str, final Worksheet sheet, final int row, final int col, final boolean allowArrays, final CI.E_2 curNameUser) throws ErrorTypes {
        return evaluate(new Parser(str, sheet.m_book, sheet, row, col, null).parse(), sheet, row, col, allowArrays);
    }

    public ValueRange evaluate(final RZ formula, final Worksheet sheet, final IA rangeRef) {
        return new Evaluator(this, sheet == null ? null : sheet.m_book, sheet, 0, 0, false, rangeRef).evaluate((EI)formula);
    }

    public ValueRange getValue() {
        return new CalcValue();
    }

    /** Values are not pooled; a released value is simply dropped. */
    public void release(final ValueRange value) {
    }

    // ---- formulas made from objects

    private static EI formula(final TC token) {
        return new EI(token);
    }

    public RZ numberToFormula(final double value) throws ErrorTypes {
        return formula(new Z.NumToken(value));
    }

    public RZ valueToFormula(final CI.AS value) throws ErrorTypes {
        switch (value.getType()) {
        case CI.AS.eNumber: return formula(new Z.NumToken(value.getNumber()));
        case CI.AS.eLogical: return formula(new Z.BoolToken(value.getNumber() != 0));
        case CI.AS.eError: return formula(new ErrToken((short)value.getNumber()));
        case CI.AS.eText: return formula(new C.VI(value.getText()));
        default: return formula(new C.VI(""));
        }
    }

    public RZ arrayToFormula(final ES formulaStr) throws app.core.ResourceException {
        final ES array = new ES();
        array.copy(formulaStr);
        return formula(new Z.ArrayToken(array));
    }

    private static VC areaToken(final Worksheet sheet, final GK a) {
        return new VC(sheet, a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), false, false, false, false);
    }

    public RZ areaToFormula(final EK range) {
        return formula(areaToken(null, range));
    }

    public RZ areaToFormula(final Worksheet sheet, final UI refBook, final EK range) {
        return formula(areaToken(sheet, range));
    }

    public RZ nameToFormula(final XD name) {
        final NameToken t = new NameToken(name.getName(), name.m_sheet);
        t.m_definedName = name;
        return formula(t);
    }

    public RZ nameToFormula(final UI book, final UI refBook, final XD name) {
        return nameToFormula(name);
    }

    // Several areas are joined by the union operator inside parentheses, as (A1:B2,D4).
    private static RZ areasToFormula(final Worksheet sheet, final B_2 region) {
        final int n = region.getAreaCount();
        TC first = null, last = null;
        for (int i = 0; i < n; i++) {
            final TC t = areaToken(sheet, region.getAreaConst(i));
            if (first == null)
                first = t;
            else
                last.m_next = t;
            last = t;
            if (i > 0) {
                last.m_next = new Z.OpToken(Z.OpToken.eUnion);
                last = last.m_next;
            }
        }
        if (n > 1) {
            last.m_next = new Z.OpToken(Z.OpToken.eParen);
        }
        return formula(first != null ? first : new ErrToken((short)4));
    }

    public RZ regionToFormula(final B_2 region) throws ErrorTypes, app.core.ResourceException {
        return areasToFormula(null, region);
    }

    public RZ regionToFormula(final Worksheet sheet, final UI refBook, final B_2 region) throws ErrorTypes {
        return areasToFormula(sheet, region);
    }

    /** The areas of the range on its first sheet. */
    public RZ rangeToFormula(final UI refBook, final YE range) {
        return areasToFormula(range.getSheetCount() > 0 ? range.getSheet(0) : null, range);
    }

    // ---- cells

    // Every cell can hold a formula, so formula cells are the sheet's own kind of cell.
    private final DC.Factory m_cellFactory = new DC.Factory();

    public DC.Factory getCellFactory() {
        return m_cellFactory;
    }

    public DC getFormulaCell(final Worksheet sheet, final AS cellcache, final int row, final int col, final RZ formula) {
        final DC cell = m_cellFactory.createCell(sheet, cellcache, row, col);
        cell.setFormula(formula);
        return cell;
    }

    /** Cells are not pooled; a released cell is simply dropped. */
    public void release(final DC cell) {
    }

    // ---- readers and writers

    public WZ getReader(final UI book, final short ver, final boolean fNeedsUpdate) {
        return new WZ(this, book);
    }

    public CC getWriter(final UI book, final short ver, final boolean fNeedsXLS) {
        return new CC(this, book);
    }

    /** Readers are not pooled. */
    public void release(final WZ reader) {
    }

    /** Writers are not pooled. */
    public void release(final CC writer) {
    }

    // ---- fixups

    /**
     * Fixes references after the cells of columns col1..col2, rows row1..row2 of sheets sheet1 to
     * sheet2 of srcBook moved by rowDelta, colDelta (onto the sheets from dstSheet1 on). The
     * destination area is given too. It must be called after the cells moved. References into
     * the moved block move with it; references to cells the block covered now are #REF!. An area
     * moves corner by corner when the block spans whole rows or columns (rows or columns inserted
     * or deleted); otherwise only an area inside the block moves. Formulas that moved keep
     * pointing where they pointed.
     */
    public void fixup(final UI srcBook, final int col1, final int row1, final int col2, final int row2, final int sheet1, final int sheet2,
                      final UI dstBook, final int dstCol1, final int dstRow1, final int dstCol2, final int dstRow2, final int dstSheet1,
                      final int rowDelta, final int colDelta) {
        if (srcBook != dstBook || sheet1 != dstSheet1)
            return;
        final Move move = new Move(srcBook, sheet1, sheet2, row1, col1, row2, col2, rowDelta, colDelta);
        for (int b = 0; m_cache != null && b < m_cache.getBookCount(); b++) {
            final UI book = m_cache.getBook(b);
            unshareFormulas(book);
            final IdentityHashMap done = new IdentityHashMap();
            for (int i = 0, n = book.getSheetCount(); i < n; i++) {
                final ArrayList cells = new ArrayList();
                final Worksheet sheet = book.getSheet(i);
                collectFormulaCells(sheet, cells);
                for (int k = 0; k < cells.size(); k++) {
                    final DC cell = (DC)cells.get(k);
                    final EI f = (EI)cell.getFormula();
                    if (done.put(f, f) != null)
                        continue;
                    final int row = f.isArrayFormula() ? f.getArrayRow1() : cell.getRow();
                    final int col = f.isArrayFormula() ? f.getArrayCol1() : cell.getCol();
                    final boolean moved = move.isMovedSheet(sheet) && move.inDestination(row, col);
                    final int oldRow = moved ? row - rowDelta : row, oldCol = moved ? col - colDelta : col;
                    move.fixFormula(f, sheet, oldRow, oldCol, row, col);
                    if (moved && f.isArrayFormula())
                        f.setArrayRange(this, f.getArrayRow1() + rowDelta, f.getArrayCol1() + colDelta,
                                        f.getArrayRow2() + rowDelta, f.getArrayCol2() + colDelta);
                }
            }
            invalidateRecalc(book);
        }
    }

    // Cells that share one formula (other than an array formula) get their own copies, because
    // their relative references may change differently.
    private void unshareFormulas(final UI book) {
        final IdentityHashMap seen = new IdentityHashMap();
        for (int i = 0, n = book.getSheetCount(); i < n; i++) {
            final ArrayList cells = new ArrayList();
            collectFormulaCells(book.getSheet(i), cells);
            for (int k = 0; k < cells.size(); k++) {
                final DC cell = (DC)cells.get(k);
                final RZ f = cell.getFormula();
                if (seen.put(f, f) != null && !f.isArrayFormula())
                    cell.setFormula(f.clone(null));
            }
        }
    }

    private static final class Move {
        final UI m_book;
        final int m_sheet1, m_sheet2, m_row1, m_col1, m_row2, m_col2, m_dr, m_dc;
        final boolean m_wholeRows, m_wholeCols;

        Move(final UI book, final int sheet1, final int sheet2, final int row1, final int col1, final int row2, final int col2, final int dr, final int dc) {
            m_book = book;
            m_sheet1 = sheet1;
            m_sheet2 = sheet2;
            m_row1 = Math.max(row1, 0);
            m_col1 = Math.max(col1, 0);
            m_row2 = Math.min(row2, GK.MAX_ROW);
            m_col2 = Math.min(col2, GK.MAX_COL);
            m_dr = dr;
            m_dc = dc;
            m_wholeRows = m_col1 == 0 && m_col2 == GK.MAX_COL;
            m_wholeCols = m_row1 == 0 && m_row2 == GK.MAX_ROW;
        }

        boolean isMovedSheet(final Worksheet sheet) {
            if (sheet == null || sheet.m_book != m_book)
                return false;
            final int n = sheet.getSheetNumber();
            return n >= m_sheet1 && n <= m_sheet2;
        }

        boolean inSource(final int row, final int col) {
            return row >= m_row1 && row <= m_row2 && col >= m_col1 && col <= m_col2;
        }

        boolean inDestination(final int row, final int col) {
            return inSource(row - m_dr, col - m_dc);
        }

        // covered by the block but not part of it: those cells are gone
        boolean isOverwritten(final int row, final int col) {
            return inDestination(row, col) && !inSource(row, col);
        }

        /** Fixes the references of a formula at (row, col) that stood at (oldRow, oldCol). */
        void fixFormula(final EI f, final Worksheet own, final int oldRow, final int oldCol, final int row, final int col) {
            TC prev = null;
            boolean changed = false;
            for (TC t = f.m_firstToken; t != null; prev = t, t = t.m_next) {
                if (!(t instanceof RefBase))
                    continue;
                final RefBase ref = (RefBase)t;
                final int[] a = new int[4];
                ref.getArea(oldRow, oldCol, a);
                boolean lost = false;
                if (isMovedSheet(ref.m_sheet != null ? ref.m_sheet : own)) {
                    if (ref.isSingleCell() && t instanceof Z.RefToken) {
                        if (inSource(a[0], a[1])) {
                            a[0] += m_dr;
                            a[1] += m_dc;
                        }
                        else if (isOverwritten(a[0], a[1]))
                            lost = true;
                        a[2] = a[0];
                        a[3] = a[1];
                    }
                    else
                        lost = fixArea(a);
                }
                if (!lost) {
                    ref.setArea(row, col, a[0], a[1], a[2], a[3]);
                    final int[] check = new int[4];
                    ref.getArea(row, col, check);
                    lost = check[0] < 0 || check[1] < 0 || check[2] > GK.MAX_ROW || check[3] > GK.MAX_COL;
                }
                if (lost) {
                    final TC err = new ErrToken((short)4);
                    err.m_next = t.m_next;
                    if (prev == null)
                        f.m_firstToken = err;
                    else
                        prev.m_next = err;
                    t = err;
                }
                changed = true;
            }
            if (changed)
                f.tokensChanged();
        }

        // Returns true when the area is gone.
        private boolean fixArea(final int[] a) {
            if (isOverwritten(a[0], a[1]) && isOverwritten(a[2], a[3]))
                return true;
            final boolean inside = inSource(a[0], a[1]) && inSource(a[2], a[3]);
            // cells shifted to or from the sheet's end (insert, delete) also stretch or shrink the
            // areas across the shift that lie within its columns (rows)
            final boolean rowShift = m_dr != 0 && (m_wholeRows || m_row2 == GK.MAX_ROW && a[1] >= m_col1 && a[3] <= m_col2);
            final boolean colShift = m_dc != 0 && (m_wholeCols || m_col2 == GK.MAX_COL && a[0] >= m_row1 && a[2] <= m_row2);
            if (inside || rowShift || colShift) {
                // corners moved one by one, or cut back to the edge of a gone part
                final int r1 = a[0], c1 = a[1], r2 = a[2], c2 = a[3];
                if (inSource(r1, c1) || inside) {
                    a[0] += m_dr;
                    a[1] += m_dc;
                }
                else if (isOverwritten(r1, c1)) {
                    a[0] = m_row1 + m_dr;
                    a[1] = m_col1 + m_dc;
                    if (m_dr == 0)
                        a[0] = r1;
                    if (m_dc == 0)
                        a[1] = c1;
                }
                if (inSource(r2, c2) || inside) {
                    a[2] += m_dr;
                    a[3] += m_dc;
                }
                else if (isOverwritten(r2, c2)) {
                    a[2] = m_dr != 0 ? m_row1 + m_dr - 1 : r2;
                    a[3] = m_dc != 0 ? m_col1 + m_dc - 1 : c2;
                }
                return a[0] > a[2] || a[1] > a[3];
            }
            return false;
        }
    }

    /** References to the name: tokens stop holding it; the names are found again by their text. */
    public void fixupRefsTo(final XD name) {
        for (int b = 0; m_cache != null && b < m_cache.getBookCount(); b++) {
            final UI book = m_cache.getBook(b);
            for (int i = 0, n = book.getSheetCount(); i < n; i++) {
                final ArrayList cells = new ArrayList();
                collectFormulaCells(book.getSheet(i), cells);
                for (int k = 0; k < cells.size(); k++)
                    for (TC t = ((EI)((DC)cells.get(k)).getFormula()).m_firstToken; t != null; t = t.m_next)
                        if (t instanceof NameToken && ((NameToken)t).m_definedName == name)
                            ((NameToken)t).m_definedName = null;
            }
            invalidateRecalc(book);
        }
    }

    /** References hold their sheets, so only references to sheets that were deleted change. */
    public void fixupSheets(final UI book, final int[] fixUp) {
        checkEverything();
    }

    public void fixupSheets(final UI book, final int operation, final int sheet1, final int sheet2) {
        checkEverything();
    }

    /** References of the copied sheets to the source sheets that were copied go to the copies. */
    public void fixupCopySheets(final UI srcRefs, final UI dstRefs, final Worksheet[] sheetMap) {
        for (int i = 0; i < sheetMap.length; i++) {
            final Worksheet copy = sheetMap[i];
            if (copy == null)
                continue;
            final ArrayList cells = new ArrayList();
            collectFormulaCells(copy, cells);
            for (int k = 0; k < cells.size(); k++)
                for (TC t = ((EI)((DC)cells.get(k)).getFormula()).m_firstToken; t != null; t = t.m_next)
                    if (t instanceof RefBase) {
                        final Worksheet s = ((RefBase)t).m_sheet;
                        if (s != null && s.m_book == srcRefs && s.getSheetNumber() < sheetMap.length && sheetMap[s.getSheetNumber()] != null)
                            ((RefBase)t).m_sheet = sheetMap[s.getSheetNumber()];
                    }
        }
        invalidateRecalc(dstRefs);
    }

    // References to sheets that are no longer in their book become #REF!.
    private void replaceLostSheets(final UI book) {
        for (int i = 0, n = book.getSheetCount(); i < n; i++) {
            final ArrayList cells = new ArrayList();
            collectFormulaCells(book.getSheet(i), cells);
            for (int k = 0; k < cells.size(); k++) {
                final EI f = (EI)((DC)cells.get(k)).getFormula();
                TC prev = null;
                for (TC t = f.m_firstToken; t != null; prev = t, t = t.m_next) {
                    final Worksheet s = t instanceof RefBase ? ((RefBase)t).m_sheet : t instanceof NameToken ? ((NameToken)t).m_sheet : null;
                    if (s == null || isInBook(s))
                        continue;
                    final TC err = new ErrToken((short)4);
                    err.m_next = t.m_next;
                    if (prev == null)
                        f.m_firstToken = err;
                    else
                        prev.m_next = err;
                    t = err;
                    f.tokensChanged();
                }
            }
        }
    }

    private static boolean isInBook(final Worksheet sheet) {
        final int n = sheet.getSheetNumber();
        return n >= 0 && n < sheet.m_book.getSheetCount() && sheet.m_book.getSheet(n) == sheet;
    }

    // ---- pivot data extensions

    public VZ makeNewFieldSource(final VZ source) {
        return new VZ(source);
    }

    public VZ makeNewGroupingSource(final VZ source) {
        return new VZ(source);
    }

    public VZ makeNewVirtualNameSource(final VZ source) {
        return new VZ(source);
    }

    public void invalidateAllDataExtensions() {
        invalidateSharedFields();
        invalidateSharedGroupings();
        invalidateSharedVirtualNames();
    }

    public void invalidateSharedFields() {
        if (m_fields != null)
            m_fields.invalidate();
    }

    public void invalidateSharedGroupings() {
        if (m_groups != null)
            m_groups.invalidate();
    }

    public void invalidateSharedVirtualNames() {
        if (m_vnames != null)
            m_vnames.invalidate();
    }

    public void beginResolveDataExtensions(final app.shape.NameResolver.BuilderListener resolver, final VZ fields, final VZ groups, final VZ vnames) {
        m_resolver = resolver;
        m_fields = fields;
        m_groups = groups;
        m_vnames = vnames;
    }

    public void endResolveDataExtensions() {
        m_resolver = null;
        checkSharedFields();
    }

    public boolean isResolvingDataExtensions() {
        return m_resolver != null;
    }

    public void beginDataExtensionFixup(final VZ fields, final VZ groups, final VZ vnames) {
        m_bFixingUp = true;
        m_fields = fields;
        m_groups = groups;
        m_vnames = vnames;
    }

    public void endDataExtensionFixup() {
        m_bFixingUp = false;
        checkSharedFields();
    }

    public boolean isFixingUpDataExtensions() {
        return m_bFixingUp;
    }

    public void setEverythingToUnused() {
        if (m_vnames != null)
            m_vnames.setAllUnused();
    }

    public app.shape.NameResolver[] getUsedVirtualReferences() {
        return m_vnames == null ? new app.shape.NameResolver[0] : m_vnames.getUsedEntries();
    }

    // ---- consolidation ranges, undo, databases, filters

    public PZ getConsolidationRange(final Worksheet sheet, final RZ pRngStra, final boolean bReference, final boolean bWarnSmall) throws CI.MC, CA {
        final CalcValue v = (CalcValue)evaluate(pRngStra, sheet, 0, 0, false);
        if (!v.isCell() && !v.isArea())
            throw new ErrorTypes(ErrorTypes.eIllegalRange);
        // a source needs a row of field names and at least one record
        if (bWarnSmall && v.getRowCount() < 2)
            throw new CA();
        return new PZ(sheet.m_book, pRngStra.clone(null), sheet);
    }

    public PZ getConsolidationRange(final UI book, final String pcName, final EK sFormula) {
        final Worksheet sheet = Parser.findSheet(book, pcName);
        return new PZ(book, areaToFormula(sheet, book, sFormula), sheet);
    }

    public XZ getUndoableBookEdit(final UI book) {
        return new XZ(book, null);
    }

    public XZ getUndoableSheetEdit(final UI book, final YE area) {
        return new XZ(book, area);
    }

    public RD createDatabase() {
        return new Z.Database();
    }

    public U.P_2 createFilterProducer() {
        return new U.P_2();
    }
}
