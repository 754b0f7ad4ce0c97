package T;

import app.core.InvalidOperationException;
import app.core.LockableGroup;
import app.core.Member;
import app.core.ResourceException;
import app.core.StructureException;
import app.graphics.DrawingGroup;
import app.pivot.PivotCacheSet2;
import app.shape.AutoFiller;
import app.shape.CellRange;
import app.shape.DocumentSaveContext;
import app.shape.OperationException;
import app.shape.PasswordEncryptor;
import app.shape.ValueRange;
import app.shape.Workbook;
import app.shape.Worksheet;
import CI.CB;
import CI.E_2;
import CI.GC;
import CI.GS;
import CI.IS;
import CI.KB;
import CI.MC;
import CI.R_2;
import CI.SI;
import CI.X_2;
import K.B_2;
import P.T_2;
import W.UZ;
import paint.DeviceContext;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The book: its sheets, the tables of formats, fonts, value formats and validation rules the cells
 * share, the defined names, the palette, protection, the calculation settings, and reading and
 * writing files. The books of one lockable group share a cache (NZ) with the calc engine and the
 * clipboard. Callers hold the group's lock.
 */
public class UI extends CI.FJ implements Workbook, Member {
    // change kinds told to the book listeners, as the book views use them
    static final int eBookChanged = 262146;
    // screen resolution the sizes of rows and columns are converted with
    private static final int DPI = 96;
    // the 56 colours of the default palette, entries 8 to 63; 0 to 7 repeat the first eight
    private static final int[] s_defaultColors = {
        0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
        0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
        0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
        0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
        0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
        0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
        0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333
    };

    /** The group the book is locked and localised through; also the pool of string parsers. */
    public LockableGroup pool;
    public NZ m_cache;
    public EG m_relatedBooks;
    /** Cell formats; index 0 is the default format. */
    public Table<AS> m_formats;
    /** Fonts; index 0 is the default font. */
    public Table<T_2> m_fonts;
    /** Value (number) formats by their number; 0 is General. */
    public Table<GS> m_valFormats;
    /** Validation rules; index 0 is the rule that checks nothing. */
    public Table<SL> m_validationRules;
    /** The formats of the named cell styles. */
    public Table<AS> S_3;
    /** The defined names. */
    IF J;
    /** The window settings of the book when no view shows it; sheets take their first view from it. */
    public SZ viewOptions;
    public final SheetCopier sheetCopier = new SheetCopier();
    /** True while a read fills the book; formula changes are then not passed to dependents. */
    public boolean loading;
    /** Set for books that only hold copies and never calculate. */
    public boolean m_bNeverRecalc;

    private Worksheet.Array m_sheets;
    private final ArrayList listeners = new ArrayList();
    private final P.UI palette = new P.UI();
    private DrawingGroup drawingGroup;
    private PivotCacheSet2 pivotGroup;
    private AutoFiller autoFiller;
    private DeviceContext textLayout;
    private SI nullCopyInfo;
    private FG readResults;
    // the file the book was read from, kept as the template of a save
    public B_2 templateFile;
    private B_2 workingFile;
    private String name;
    private String codeName;
    private String hyperlinkBase;
    private String connectionTarget;
    private ZipArchiveItem macroZipItem;
    private String themeContent;
    private boolean inited;
    private boolean autoRecalc;
    private boolean iterationEnabled;
    private int iterationMax;
    private double iterationMaxChange;
    private boolean precisionAsDisplayed;
    private short colWidthUnits;
    private long modifiedCount;
    private boolean bookProtected;
    private short protectionPassword;
    private int protectionFlags;
    private int updateLevel;
    private int pendingKind;
    private int pendingData;
    private int viewSerial;

    /**
     * A new book with one sheet, in group; without a group the book gets one of its own.
     */
    public UI(LockableGroup group) {
        if (group == null)
            group = new LockableGroup();
        group.add(this);
        initTables();
        viewOptions = new SZ(this);
        init();
    }

    /** A copy of src for the copy context ctx (see copyFrom); it stays outside the cache. */
    protected UI(UI src, SI ctx) {
        super(src, ctx);
        pool = src.pool;
        m_cache = src.m_cache;
        initTables();
        viewOptions = new SZ(this);
        m_sheets = new Worksheet.Array();
        J = new IF();
        readResults = new FG();
        m_relatedBooks = new EG();
    }

    protected KB createCopy(SI ctx) {
        return new UI(this, ctx);
    }

    /**
     * Takes the state of another book: settings, tables, names and sheets. Formats and other shared
     * items are copied first, so the copied cells find their copies through ctx.
     */
    protected void copyFrom(X_2 source, SI ctx) {
        UI src = (UI) source;
        ctx.setDstCopy(src, this);
        m_fonts.copyItems(src.m_fonts, ctx);
        m_valFormats.copyItems(src.m_valFormats, ctx);
        m_validationRules.copyItems(src.m_validationRules, ctx);
        m_formats.copyItems(src.m_formats, ctx);
        S_3.copyItems(src.S_3, ctx);
        for (int i = 0; i < 56; i++)
            palette.setRGB(8 + i, src.palette.getRGB(8 + i));
        name = src.name;
        codeName = src.codeName;
        hyperlinkBase = src.hyperlinkBase;
        autoRecalc = src.autoRecalc;
        iterationEnabled = src.iterationEnabled;
        iterationMax = src.iterationMax;
        iterationMaxChange = src.iterationMaxChange;
        precisionAsDisplayed = src.precisionAsDisplayed;
        colWidthUnits = src.colWidthUnits;
        bookProtected = src.bookProtected;
        protectionPassword = src.protectionPassword;
        protectionFlags = src.protectionFlags;
        m_sheets.copy(src.m_sheets, ctx);
        J.copy(src.J, ctx);
        if (src.pivotGroup != null)
            pivotGroup = (PivotCacheSet2) src.pivotGroup.clone(ctx);
        super.copyFrom(source, ctx);
        Worksheet[] sheetMap = new Worksheet[src.getSheetCount()];
        for (int i = 0; i < sheetMap.length; i++)
            sheetMap[i] = getSheetImpl(i);
        if (src.m_cache == m_cache)
            getCalcEngine().fixupCopySheets(src, this, sheetMap);
    }

    // The tables with what every book starts from.
    private void initTables() {
        m_fonts = new Table<T_2>(T_2.class) {
            boolean same(T_2 x, T_2 y) {
                return x.m_name.equalsIgnoreCase(y.m_name) && x.m_nHeight == y.m_nHeight && x.m_bBold == y.m_bBold
                        && x.m_bItalic == y.m_bItalic && x.m_bUnderline == y.m_bUnderline
                        && x.m_bStrikeout == y.m_bStrikeout && x.getColor().getIndex() == y.getColor().getIndex();
            }

            void setNewIndex(T_2 item, int index) {
                item.setLegacyNewIndex(index);
            }

            void setUnused(T_2 item) {
                item.setUnusedIndexFlag();
            }

            T_2 copyItem(T_2 item, SI ctx) {
                T_2 font = new T_2(pool);
                font.copy(item);
                return font;
            }
        };
        m_valFormats = new Table<GS>(GS.class) {
            void setNewIndex(GS item, int index) {
                item.setLegacyNewIndex(index);
            }

            void setUnused(GS item) {
                item.setUnusedIndexFlag();
            }
        };
        m_validationRules = new Table<SL>(SL.class) {
            void setNewIndex(SL item, int index) {
                item.setLegacyNewIndex(index);
            }

            void setUnused(SL item) {
                item.setUnusedIndexFlag();
            }
        };
        m_formats = newFormatTable();
        S_3 = newFormatTable();
    }

    private Table<AS> newFormatTable() {
        return new Table<AS>(AS.class) {
            void setNewIndex(AS item, int index) {
                item.setLegacyNewIndex(index);
            }

            void setUnused(AS item) {
                item.setUnusedIndexFlag();
            }
        };
    }

    /**
     * Puts the book into its initial state: one empty sheet, the default font, formats, value
     * formats and palette, no names, automatic calculation.
     */
    private void init() {
        inited = false;
        if (m_sheets != null)
            for (int i = 0; i < getSheetCount(); i++)
                m_cache.clipboard.cancelFor(getSheetImpl(i));
        m_sheets = new Worksheet.Array();
        J = new IF();
        m_fonts.clear();
        m_valFormats.clear();
        m_validationRules.clear();
        m_formats.clear();
        S_3.clear();
        m_fonts.add(new T_2(pool));
        for (int i = 0; i < 50; i++)
            makeValueFormat(i, i, false);
        m_validationRules.add(new SL());
        AS format = new AS();
        format.m_eVAlignment = 2;
        format.setFont(getFont(0));
        format.I(getDefaultValueFormat());
        format.setValidationRule(getDefaultValidationRule());
        format.m_bLocked = true;
        m_formats.add(format);
        for (int i = 0; i < 64; i++)
            palette.setRGB(i, s_defaultColors[i < 8 ? i : i - 8]);
        drawingGroup = null;
        pivotGroup = null;
        readResults = new FG();
        templateFile = null;
        workingFile = null;
        connectionTarget = null;
        macroZipItem = null;
        themeContent = null;
        name = null;
        codeName = null;
        hyperlinkBase = null;
        autoRecalc = true;
        iterationEnabled = false;
        iterationMax = 100;
        iterationMaxChange = 0.001;
        precisionAsDisplayed = false;
        colWidthUnits = 0;
        bookProtected = false;
        protectionPassword = 0;
        protectionFlags = 0;
        m_relatedBooks = new EG();
        QZ engine = getCalcEngine();
        engine.invalidateOrder(this);
        engine.invalidateRecalc(this);
        insertSheetsImpl(0, 1);
        viewOptions.init();
        modifiedCount = 0;
        inited = true;
    }

    public void initBook() {
        init();
        sheetsChanged();
    }

    // ---- group, lock and cache

    public LockableGroup getGroup() {
        return pool;
    }

    public void getLock() {
        pool.getLock();
    }

    public void releaseLock() {
        pool.releaseLock();
    }

    /** Called by the group when the book joins it (group) or leaves it (null). */
    public void setGroup(LockableGroup group) {
        if (m_cache != null)
            m_cache.removeBook(this);
        pool = group;
        m_cache = group == null ? null : NZ.getCache(group);
        if (m_cache != null) {
            m_cache.addBook(this);
            if (m_sheets != null) {
                // the book now belongs to the calc engine of the new group
                getCalcEngine().invalidateOrder(this);
                getCalcEngine().invalidateRecalc(this);
            }
        }
    }

    public String getGroupName() {
        return pool.getName();
    }

    public void setGroupName(String groupName) throws ResourceException {
        pool.setName(groupName, this);
    }

    /** Leaves the group; the book goes on in a group of its own. */
    public void quitGroup() {
        pool.remove(this);
        new LockableGroup().add(this);
    }

    public QZ getCalcEngine() {
        return m_cache.getCalcEngine();
    }

    public Workbook findBook(String name) {
        for (int i = 0; i < m_cache.getBookCount(); i++) {
            UI book = m_cache.getBook(i);
            if (book.name != null && pool.equalsIgnoreCase(book.name, name))
                return book;
        }
        return null;
    }

    public SI getNullCopyInfo() {
        if (nullCopyInfo == null)
            nullCopyInfo = new SI();
        else
            nullCopyInfo.reset();
        return nullCopyInfo;
    }

    public boolean isInited() {
        return inited;
    }

    /** True while view notifications wait: the book is being read. */
    boolean M() {
        return loading;
    }

    /** The serial number of the next window (book view) on the book. */
    int P() {
        return ++viewSerial;
    }

    /** The view settings of sheet i in the window view. */
    DK I(SZ view, int i) {
        Worksheet sheet = getSheetImpl(i);
        DK info = sheet.findSheetViewInfo(view);
        return info != null ? info : sheet.addSheetViewInfo(view);
    }

    // ---- listeners and change notices

    public void addBookListener(IZ listener) {
        listeners.add(listener);
    }

    public void removeBookListener(IZ listener) {
        listeners.remove(listener);
    }

    public int getBookListenerCount() {
        return listeners.size();
    }

    public IZ getBookListener(int i) {
        return (IZ) listeners.get(i);
    }

    /** Notices are held back until the outermost endUpdate and then told once. */
    public void beginUpdate() {
        ++updateLevel;
    }

    public void endUpdate() {
        --updateLevel;
        flush();
    }

    public void beginBatchUpdate() {
        beginUpdate();
    }

    public void endBatchUpdate() {
        endUpdate();
    }

    private void fire(int kind, int data) {
        pendingKind |= kind;
        pendingData |= data;
        flush();
    }

    // Tells the listeners the notices held back, unless an update or a read is still going on.
    private void flush() {
        if (updateLevel > 0 || loading || pendingKind == 0)
            return;
        int kind = pendingKind;
        int data = pendingData;
        pendingKind = pendingData = 0;
        for (int i = 0; i < listeners.size(); i++)
            ((IZ) listeners.get(i)).modified(kind, data);
    }

    /** The book changed; with notify the views are told at once. */
    public void modified(boolean notify) {
        ++modifiedCount;
        if (notify)
            fire(eBookChanged, 0);
    }

    /**
     * Cells of the sheets sheet1..sheet2, rows row1..row2, columns col1..col2 changed in the ways
     * the masks tell; the views are told the masks and read the changed rows from the sheets.
     */
    public void notifyModified(int objectMask, int updateMask, int sheet1, int row1, int col1, int sheet2, int row2, int col2) {
        chartsChanged();
        fire(objectMask, updateMask);
    }

    // Cell values changed: the charts over cells read them again when they are next drawn.
    private void chartsChanged() {
        for (int i = 0; i < getSheetCount(); i++) {
            Worksheet sheet = getSheetImpl(i);
            if (!sheet.hasDrawing())
                continue;
            app.graphics.ShapeContainer drawing = sheet.getDrawingImpl();
            for (int j = 0; j < drawing.getShapeCount(); j++) {
                if (drawing.getShapeImpl(j) instanceof DJ)
                    ((DJ) drawing.getShapeImpl(j)).cellsChanged();
            }
        }
    }

    public void invalidate(int what) {
        fire(what, 0);
    }

    public void notifyChanged() {
        modified(false);
        fire(eBookChanged, 0);
    }

    /** Sheets were added, removed, moved or renamed: the windows check their selections. */
    public void sheetsChanged() {
        if (inited)
            viewOptions.refreshSelection();
        fire(eBookChanged, 0);
    }

    public void sheetVisibilityChanged() {
        sheetsChanged();
    }

    public void invalidateRecalc() {
        getCalcEngine().invalidateRecalc(this);
    }

    public void invalidateCalcChain() {
        getCalcEngine().invalidateOrder(this);
    }

    public void invalidateSupBooks() {
        getCalcEngine().invalidateSupBooks();
    }

    /** Cells were cleared. */
    public void cellsChanged() {
        invalidateRecalc();
    }

    /** Cell values were copied in. */
    public void contentChanged() {
        invalidateRecalc();
    }

    /** Formulas were copied in: the order and the values are to be worked out again. */
    public void formulasChanged() {
        invalidateCalcChain();
        invalidateRecalc();
    }

    /** A formula cell got another formula. */
    public void formulaReplaced() {
        invalidateCalcChain();
    }

    public void handleOutOfMemory() {
        gc(true, true);
    }

    /** Ends a read: dependents are worked out again and the views are told. */
    public void finishLoad() {
        loading = false;
        invalidateCalcChain();
        invalidateRecalc();
        sheetsChanged();
        flush();
    }

    /** Ends a read through the .xlsx reader: the book counts as unchanged. */
    void I() {
        finishLoad();
        modifiedCount = 0;
    }

    public long getModifiedCount() {
        return modifiedCount;
    }

    public void setModifiedCount(long count) {
        modifiedCount = count;
    }

    /** Asks the listeners what to do with an entry the validation rule refused. */
    public short checkValidation(Worksheet sheet, int row, int col, short kind, R_2 entry, R_2 message) {
        // No view asks the user in this build: the entry is refused and the message reported.
        return 1;
    }

    // ---- sheets

    public int getSheetCount() {
        return m_sheets.getSize();
    }

    public Worksheet getSheet(int index) {
        return getSheetImpl(index);
    }

    public Worksheet getSheetImpl(int index) {
        return m_sheets.get(index);
    }

    void checkSheets(int sheet1, int sheet2) throws MC {
        if (sheet1 < 0 || sheet1 > sheet2 || sheet2 >= getSheetCount())
            throw new MC();
    }

    public Worksheet findSheet(String name) {
        for (int i = 0; i < getSheetCount(); i++)
            if (getSheetImpl(i).getName() != null && pool.equalsIgnoreCase(getSheetImpl(i).getName(), name))
                return getSheetImpl(i);
        return null;
    }

    public Worksheet findSheetByCodeName(String name) {
        for (int i = 0; i < getSheetCount(); i++)
            if (getSheetImpl(i).getCodeName() != null && pool.equalsIgnoreCase(getSheetImpl(i).getCodeName(), name))
                return getSheetImpl(i);
        return null;
    }

    /** Throws when a sheet other than sheet, or the book, has the code name. */
    public void checkCodeName(String name, Worksheet sheet) throws ResourceException {
        Worksheet other = findSheetByCodeName(name);
        if (other != null && other != sheet || codeName != null && pool.equalsIgnoreCase(codeName, name))
            throw new app.shape.DuplicateNameException(app.shape.DuplicateNameException.eDuplicateSheetName);
    }

    public void insertSheets(int index, int nr) throws ResourceException {
        if (index < 0 || index > getSheetCount() || nr < 1)
            throw new CI.PC();
        insertSheetsImpl(index, nr);
        modified(false);
        sheetsChanged();
    }

    private void insertSheetsImpl(int index, int nr) {
        int count = getSheetCount();
        int[] fixUp = new int[count];
        for (int i = 0; i < count; i++)
            fixUp[i] = i < index ? i : i + nr;
        Worksheet[] added = new Worksheet[nr];
        for (int k = 0; k < nr; k++) {
            added[k] = new Worksheet(this, index + k, true);
            m_sheets.insert(index + k, added[k]);
        }
        renumber(index);
        // names and defaults only when all are in place, so each finds the next free name
        for (int k = 0; k < nr; k++)
            added[k].invalidateRowInfo(true);
        if (count > 0)
            getCalcEngine().fixupSheets(this, fixUp);
    }

    public void deleteSheets(int index, int nr) throws ResourceException {
        int count = getSheetCount();
        if (index < 0 || nr < 1 || index + nr > count)
            throw new CI.PC();
        if (nr == count)
            throw new OperationException();
        int[] fixUp = new int[count];
        for (int i = 0; i < count; i++)
            fixUp[i] = i < index ? i : i < index + nr ? -1 : i - nr;
        for (int i = index; i < index + nr; i++) {
            Worksheet sheet = getSheetImpl(i);
            m_cache.clipboard.cancelFor(sheet);
            for (int n = J.getSize(); n-- > 0;)
                if (J.getDefinedName(n).m_sheet == sheet)
                    deleteName(n);
        }
        m_sheets.delete(index, nr);
        renumber(index);
        getCalcEngine().fixupSheets(this, fixUp);
        modified(false);
        sheetsChanged();
    }

    public void setNumSheets(int count) throws ResourceException {
        if (count < 1)
            throw new MC();
        if (count > getSheetCount())
            insertSheets(getSheetCount(), count - getSheetCount());
        else if (count < getSheetCount())
            deleteSheets(count, getSheetCount() - count);
    }

    /** Inserts as many sheets as view has selected, before the first selected one. */
    public void insertSheet(DZ view) throws OperationException, StructureException, J_2 {
        checkProhibited(Integer.MIN_VALUE);
        boolean[] selected = SZ.fromAPI(view).getSheetsSelected();
        int first = -1;
        int n = 0;
        for (int i = 0; i < selected.length; i++)
            if (selected[i]) {
                if (first < 0)
                    first = i;
                ++n;
            }
        if (n == 0)
            throw new OperationException();
        try {
            insertSheets(first, n);
        } catch (ResourceException e) {
            throw new StructureException(ResourceException.eGeneric);
        }
    }

    public void deleteSheet(DZ view) throws OperationException, StructureException, J_2 {
        deleteSheets(SZ.fromAPI(view).getSheetsSelected());
    }

    public void deleteSheet(CellRange range) throws OperationException, StructureException, J_2 {
        deleteSheets(sheetsOf(range));
    }

    // Deletes the sheets marked in selected; one sheet at least must stay.
    private void deleteSheets(boolean[] selected) throws OperationException, StructureException, J_2 {
        checkProhibited(Integer.MIN_VALUE);
        int n = 0;
        for (int i = 0; i < selected.length; i++)
            if (selected[i])
                ++n;
        if (n == 0 || n >= getSheetCount())
            throw new OperationException();
        try {
            for (int i = Math.min(selected.length, getSheetCount()); i-- > 0;)
                if (selected[i])
                    deleteSheets(i, 1);
        } catch (OperationException e) {
            throw e;
        } catch (ResourceException e) {
            throw new StructureException(ResourceException.eGeneric);
        }
    }

    public void moveSheet(int index, DZ view) throws StructureException {
        moveSheets(index, SZ.fromAPI(view).getSheetsSelected());
    }

    public void moveSheet(int index, CellRange range) throws StructureException {
        moveSheets(index, sheetsOf(range));
    }

    /**
     * Moves the sheets marked in selected, in their order, to the place before sheet insertAt (the
     * sheet count for the end).
     */
    private void moveSheets(int insertAt, boolean[] selected) throws StructureException {
        checkStructure(insertAt);
        int count = getSheetCount();
        Worksheet[] order = new Worksheet[count];
        int[] fixUp = new int[count];
        int n = 0;
        for (int i = 0; i < count && i < insertAt; i++)
            if (!isSelected(selected, i))
                order[fixUp[i] = n++] = getSheetImpl(i);
        for (int i = 0; i < count; i++)
            if (isSelected(selected, i))
                order[fixUp[i] = n++] = getSheetImpl(i);
        for (int i = insertAt; i < count; i++)
            if (!isSelected(selected, i))
                order[fixUp[i] = n++] = getSheetImpl(i);
        boolean moved = false;
        for (int i = 0; i < count; i++)
            moved |= fixUp[i] != i;
        if (!moved)
            return;
        for (int i = 0; i < count; i++)
            m_sheets.setObject(i, order[i]);
        renumber(0);
        getCalcEngine().fixupSheets(this, fixUp);
        modified(false);
        sheetsChanged();
    }

    public void copySheet(int index, DZ view) throws StructureException {
        copySheets(index, SZ.fromAPI(view).getSheetsSelected());
    }

    public void copySheet(int index, CellRange range) throws StructureException {
        copySheets(index, sheetsOf(range));
    }

    // Copies the sheets marked in selected, in their order, to the place before sheet insertAt.
    private void copySheets(int insertAt, boolean[] selected) throws StructureException {
        checkStructure(insertAt);
        ArrayList sources = new ArrayList();
        for (int i = 0; i < getSheetCount(); i++)
            if (isSelected(selected, i))
                sources.add(getSheetImpl(i));
        try {
            for (int k = 0; k < sources.size(); k++) {
                insertSheets(insertAt + k, 1);
                getSheetImpl(insertAt + k).copyFrom((Worksheet) sources.get(k), true);
            }
        } catch (ResourceException e) {
            throw new StructureException(ResourceException.eGeneric);
        }
    }

    private void checkStructure(int insertAt) throws StructureException {
        if (insertAt < 0 || insertAt > getSheetCount() || isProhibited(Integer.MIN_VALUE))
            throw new StructureException(ResourceException.eGeneric);
    }

    private static boolean isSelected(boolean[] selected, int i) {
        return i < selected.length && selected[i];
    }

    // The sheets of a range, as marks by sheet number.
    private boolean[] sheetsOf(CellRange range) throws StructureException {
        boolean[] selected = new boolean[getSheetCount()];
        try {
            for (int i = 0; i < range.getSheetCount(); i++)
                selected[Worksheet.fromAPI(range.getSheet(i)).getSheetNumber()] = true;
        } catch (ResourceException e) {
            throw new StructureException(ResourceException.eGeneric);
        }
        return selected;
    }

    private void renumber(int from) {
        for (int i = from; i < getSheetCount(); i++)
            getSheetImpl(i).setSheetNumber(i);
    }

    /**
     * Copies the book-level data of one sheet that goes with a copy of the sheet: the names only
     * the source sheet knows are defined once more for the target.
     */
    public class SheetCopier {
        public void prepare(Worksheet src, Worksheet dst, ED ctx) {
            for (int i = 0, n = J.getSize(); i < n; i++) {
                XD nm = J.getDefinedName(i);
                if (nm.m_sheet == src && findName(nm.getName(), dst) == null) {
                    XD copy = new XD(UI.this, nm.getName(), dst, nm.getFormula() == null ? null : nm.getFormula().clone(ctx));
                    copy.setHidden(nm.isHidden());
                    J.add(copy);
                }
            }
        }
    }

    // ---- formats, fonts, value formats, validation rules, palette

    public AS getDefaultFormat() {
        return getFormat(0);
    }

    public AS getFormat(int i) {
        return (AS) m_formats.getObject(i);
    }

    /** The format of the table equal to format, which is added when there is none. */
    public AS newFormat(AS format) {
        return m_formats.intern(format, true);
    }

    public T_2 getDefaultFont() {
        return getFont(0);
    }

    public T_2 getFont(int i) {
        return (T_2) m_fonts.getObject(i);
    }

    public int getFontCount() {
        return m_fonts.getSize();
    }

    /** The book's font equal to font; a copy of font is added when there is none. */
    public T_2 newFont(T_2 font) {
        int i = m_fonts.findSame(font);
        if (i < 0) {
            T_2 f = new T_2(pool);
            f.copy(font);
            m_fonts.add(f);
            i = m_fonts.getSize() - 1;
        }
        return getFont(i);
    }

    /** Makes the book know font, as the font of text that keeps its own font object. */
    void I(T_2 font) {
        m_fonts.makeNewIndex(font);
    }

    /**
     * Sets the default font; style holds 1 for bold, 2 for italic, 4 for underline and 8 for
     * strikeout. All sheets are laid out again.
     */
    public void setDefaultFont(String name, int points, int style) {
        T_2 font = getDefaultFont();
        font.m_name = name;
        font.m_nHeight = points * 20;
        font.m_bBold = (style & 1) != 0;
        font.m_bItalic = (style & 2) != 0;
        font.m_bUnderline = (style & 4) != 0;
        font.m_bStrikeout = (style & 8) != 0;
        textLayout = null;
        for (int i = 0; i < getSheetCount(); i++)
            getSheetImpl(i).invalidateAll(false, true);
        modified(true);
    }

    public GS getDefaultValueFormat() {
        return getValueFormat(0);
    }

    /** The value format number i; null where there is none. */
    public GS getValueFormat(int i) {
        return i >= 0 && i < m_valFormats.getSize() ? (GS) m_valFormats.getObject(i) : null;
    }

    public GS getValueFormat(short i) {
        return getValueFormat((int) i);
    }

    /** Makes value format number index, the built-in format number id. */
    public GS makeValueFormat(int index, int id, boolean b) {
        GS format = new GS(id, b);
        if (index >= m_valFormats.getSize())
            m_valFormats.setSize(index + 1);
        m_valFormats.setObject(index, format);
        return format;
    }

    /** The book's value format equal to format, which is added when there is none. */
    public GS newValueFormat(GS format) {
        return m_valFormats.intern(format, true);
    }

    public SL getDefaultValidationRule() {
        return getValidationRule(0);
    }

    public SL getValidationRule(int i) {
        return (SL) m_validationRules.getObject(i);
    }

    public int getValidationRuleCount() {
        return m_validationRules.getSize();
    }

    public P.UI getPalette() {
        return palette;
    }

    /** Clears the marks the reading of range formats sets on the formats it has compared. */
    void S() {
        for (int i = 0; i < m_formats.getSize(); i++)
            getFormat(i).clearMark();
    }

    /** Brings the values up to date before formats are read: conditional formats depend on them. */
    void J() {
        checkRecalc(false);
    }

    /** Brings the values up to date before a write: the file keeps the values of formulas. */
    void O() {
        checkRecalc(false);
    }

    /** Puts the font, value format and validation rule of every format into their tables. */
    void A() {
        for (int i = 0; i < m_formats.getSize(); i++) {
            AS format = getFormat(i);
            if (format.getFont() != null)
                m_fonts.makeNewIndex(format.getFont());
            if (format.getValueFormat() != null)
                m_valFormats.makeNewIndex(format.getValueFormat());
            if (format.validation != null)
                m_validationRules.makeNewIndex(format.validation);
        }
    }

    public KC getCellFormat(int sheet1, int row1, int col1, int sheet2, int row2, int col2) throws ResourceException {
        return new KC(this, sheet1, row1, col1, sheet2, row2, col2);
    }

    public String[] getValueFormats(int formatId, E_2 bli) {
        GS format = getValueFormat(formatId);
        return format == null ? new String[0] : getValueFormats(format.getType(), 0);
    }

    /**
     * The codes of the value formats of a type; group 1 takes only the built-in formats (numbers
     * below 50), 2 only the others, any other value all.
     */
    public String[] getValueFormats(int type, int group) {
        ArrayList codes = new ArrayList();
        for (int i = 0; i < m_valFormats.getSize(); i++) {
            GS format = getValueFormat(i);
            if (format != null && format.getType() == type && (group != 1 || i < 50) && (group != 2 || i >= 50))
                codes.add(format.getFormatCode());
        }
        return (String[]) codes.toArray(new String[codes.size()]);
    }

    // ---- sizes

    public DeviceContext getTextLayout() {
        if (textLayout == null)
            textLayout = new DeviceContext();
        return textLayout;
    }

    /** Pixels per inch across, the unit column widths in twips are shown with. */
    public int getDefaultFontUnit() {
        return DPI;
    }

    /** Pixels per inch down, the unit row heights are shown with. */
    public int getRowUnit() {
        return DPI;
    }

    public short getColWidthUnits() {
        return colWidthUnits;
    }

    public boolean isColWidthInTwips() {
        return colWidthUnits == 1;
    }

    /** Converts a column width between 1/256 characters and twips, with the first sheet's sizes. */
    public int convertColWidth(int value, boolean toTwips) {
        return (int) getSheetImpl(0).convertColWidth(value, toTwips);
    }

    // ---- names, print areas and titles

    public int getDefinedNameCount() {
        return J.getSize();
    }

    public XD getDefinedName(int i) {
        return J.getDefinedName(i);
    }

    // The name defined for scope: a sheet, or the book when null.
    private XD findName(String name, Worksheet scope) {
        for (int i = 0; i < J.getSize(); i++) {
            XD nm = J.getDefinedName(i);
            if (nm.m_sheet == scope && pool.equalsIgnoreCase(nm.getName(), name))
                return nm;
        }
        return null;
    }

    /** The name as known on sheet: the sheet's own one before the book's one; null for none. */
    public XD findDefinedName(String name, Worksheet sheet) {
        XD nm = sheet == null ? null : findName(name, sheet);
        return nm != null ? nm : findName(name, null);
    }

    /** The book-level name. */
    public XD findDefinedName(String name) {
        return findName(name, null);
    }

    public XD findBestDefinedName(String name, Worksheet sheet) {
        return findDefinedName(name, sheet);
    }

    /**
     * For a name, the text of its formula at row, col of the first sheet; for a reference, the name
     * whose formula is the same reference. Null when neither is found.
     */
    public String getDefinedName(String nameOrRange, int row, int col) throws ResourceException {
        Worksheet sheet = getSheetImpl(0);
        E_2 bli = pool.getBasicLocaleInfo();
        XD nm = findDefinedName(nameOrRange);
        if (nm != null)
            return nm.getFormula() == null ? null : unparse(nm.getFormula(), nm.m_sheet != null ? nm.m_sheet : sheet, row, col, bli);
        String text = unparse(parse(nameOrRange, sheet, row, col, bli), sheet, row, col, bli);
        for (int i = 0; i < J.getSize(); i++) {
            nm = J.getDefinedName(i);
            if (nm.getFormula() != null && text.equalsIgnoreCase(unparse(nm.getFormula(), sheet, row, col, bli)))
                return nm.getName();
        }
        return null;
    }

    public void setDefinedName(String name, String formula, int row, int col) throws ResourceException {
        defineName(name, formula, null, row, col, false);
    }

    public void setDefinedName(String name, String formula, int row, int col, short visible) throws ResourceException {
        defineName(name, formula, null, row, col, visible == 0);
    }

    public void setDefinedName(String name, String formula, int row, int col, boolean xlDefined, boolean xlHidden, short visible) throws ResourceException {
        defineName(name, formula, null, row, col, xlHidden || visible == 0);
    }

    public void setDefinedName(String name, String formula, Worksheet sheet, int row, int col) throws ResourceException {
        defineName(name, formula, sheet, row, col, false);
    }

    public void setDefinedName(String name, String formula, Worksheet sheet, int row, int col, short visible) throws ResourceException {
        defineName(name, formula, sheet, row, col, visible == 0);
    }

    public void setDefinedName(String name, String formula, Worksheet sheet, int row, int col, boolean xlDefined, boolean xlHidden, short visible) throws ResourceException {
        defineName(name, formula, sheet, row, col, xlHidden || visible == 0);
    }

    /**
     * Defines the book-level name with formula, read at row, col of sheet (the first sheet when
     * null). An empty formula deletes the name.
     */
    private void defineName(String name, String formula, Worksheet sheet, int row, int col, boolean hidden) throws ResourceException {
        if (formula == null || formula.length() == 0) {
            deleteDefinedName(name);
            return;
        }
        if (!isValidName(name))
            throw new app.shape.ErrorTypes(app.shape.ErrorTypes.eBadName);
        if (sheet == null)
            sheet = getSheetImpl(0);
        setName(name, null, parse(formula, sheet, row, col, pool.getBasicLocaleInfo()), hidden);
    }

    // A name starts and goes on with the characters the engine takes, and does not read as a cell
    // or area reference.
    private boolean isValidName(String name) {
        QZ engine = getCalcEngine();
        CI.MS table = CI.WeightTable.getWeightTable(pool);
        for (int i = 0; i < name.length(); i++) {
            short ch = (short) name.charAt(i);
            if (!(i == 0 ? engine.isValidNameFirstChar(table, ch) : engine.isValidNameChar(table, ch)))
                return false;
        }
        CI.XJ parser = new CI.XJ(pool);
        parser.init(name);
        return name.length() > 0 && !(new U_2().cvtArea(parser, false) && parser.atEnd());
    }

    /**
     * Defines a built-in name on sheet (for the book when global) with the formula rect.
     */
    public void setDefinedName(Worksheet sheet, RZ rect, String name, boolean global, boolean hidden) {
        setName(name, global ? null : sheet, rect, hidden);
    }

    private void setName(String name, Worksheet scope, RZ formula, boolean hidden) {
        XD nm = findName(name, scope);
        if (nm == null) {
            nm = new XD(this, name, scope, formula);
            J.add(nm);
        } else {
            nm.setFormula(formula);
        }
        nm.setHidden(hidden);
        formulasChanged();
        modified(false);
    }

    public void deleteDefinedName(String name) throws ResourceException {
        for (int i = 0; i < J.getSize(); i++)
            if (J.getDefinedName(i).m_sheet == null && pool.equalsIgnoreCase(J.getDefinedName(i).getName(), name)) {
                deleteName(i);
                formulasChanged();
                modified(false);
                return;
            }
        throw new MC();
    }

    // Removes name i; the formulas that use it are told first.
    private void deleteName(int i) {
        XD nm = J.getDefinedName(i);
        nm.setFormula(null);
        getCalcEngine().fixupRefsTo(nm);
        J.delete(i, 1);
    }

    public String getPrintArea(Worksheet sheet, E_2 bli) throws ResourceException {
        return getBuiltinName(sheet, 6, bli);
    }

    public void setPrintArea(Worksheet sheet, String area, E_2 bli) throws ResourceException {
        setBuiltinName(sheet, 6, area, bli);
    }

    public String getPrintTitles(Worksheet sheet, E_2 bli) throws ResourceException {
        return getBuiltinName(sheet, 7, bli);
    }

    public void setPrintTitles(Worksheet sheet, String titles, E_2 bli) throws ResourceException {
        setBuiltinName(sheet, 7, titles, bli);
    }

    // The text of built-in name n of sheet, "" when it has none; its parts on the sheet itself
    // show without the sheet's name, as they are set (a file names the sheet in each).
    private String getBuiltinName(Worksheet sheet, int n, E_2 bli) {
        XD nm = findName(XD.builtinName(n), sheet);
        String own = "," + Z.Unparser.sheetPrefix(sheet, this);
        return nm == null || nm.getFormula() == null ? "" : ("," + unparse(nm.getFormula(), sheet, 0, 0, bli)).replace(own, ",").substring(1);
    }

    // Sets built-in name n of sheet from text; empty text removes it.
    private void setBuiltinName(Worksheet sheet, int n, String text, E_2 bli) throws ResourceException {
        if (text == null || text.length() == 0) {
            for (int i = J.getSize(); i-- > 0;)
                if (J.getDefinedName(i).m_sheet == sheet && pool.equalsIgnoreCase(J.getDefinedName(i).getName(), XD.builtinName(n)))
                    deleteName(i);
            modified(false);
            return;
        }
        setName(XD.builtinName(n), sheet, parse(text, sheet, 0, 0, bli), false);
    }

    private RZ parse(String text, Worksheet sheet, int row, int col, E_2 bli) throws ResourceException {
        // the same parse options the sheet uses for the names of its filter ranges
        return getCalcEngine().parse(text, this, sheet, row, col, 1085440, null, bli);
    }

    private String unparse(RZ formula, Worksheet sheet, int row, int col, E_2 bli) {
        return getCalcEngine().unparse(formula, this, sheet, row, col, bli).toString();
    }

    /** The area text refers to, read at row, col of sheet number sheetIndex. */
    public EK getRegion(String text, int sheetIndex, int row, int col, E_2 bli) throws ResourceException {
        Worksheet sheet = getSheetImpl(sheetIndex);
        ValueRange value = getCalcEngine().evaluate(text, sheet, row, col, false, bli);
        EK area = new EK();
        boolean isArea = value != null && value.getArea(area);
        if (value != null)
            getCalcEngine().release(value);
        if (!isArea)
            throw new MC();
        return area;
    }

    public String formatRCNr(int row, int col, boolean absRow, boolean absCol) {
        R_2 text = new R_2();
        WS.formatRCNr(row, col, absRow, absCol, text);
        return text.toString();
    }

    // ---- calculation

    public boolean isAutoRecalc() {
        return autoRecalc;
    }

    public void setAutoRecalc(boolean on) {
        // values are calculated when read; they are brought up to date before they stay as they are
        if (!on)
            checkRecalc(false);
        autoRecalc = on;
        modified(false);
        if (on)
            checkRecalc(false);
    }

    public void checkRecalc() {
        checkRecalc(false);
    }

    /** Recalculates what changed, when the book calculates automatically. */
    public void checkRecalc(boolean error) {
        if (!autoRecalc || m_bNeverRecalc || !inited)
            return;
        try {
            getCalcEngine().checkRecalc(this, error, false);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void recalc() throws ResourceException {
        try {
            getCalcEngine().recalc(this, true, false);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ResourceException(e);
        }
        chartsChanged();
        fire(eBookChanged, 0);
    }

    /** Recalculates every formula, changed or not. */
    public void forceRecalc() {
        invalidateCalcChain();
        invalidateRecalc();
        try {
            getCalcEngine().recalc(this, true, false);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        chartsChanged();
        fire(eBookChanged, 0);
    }

    public boolean isIterationEnabled() {
        return iterationEnabled;
    }

    public void setIterationEnabled(boolean on) {
        iterationEnabled = on;
        modified(false);
    }

    public int getIterationMax() {
        return iterationMax;
    }

    public void setIterationMax(int count) {
        iterationMax = count;
        modified(false);
    }

    public double getIterationMaxChange() {
        return iterationMaxChange;
    }

    public void setIterationMaxChange(double change) {
        iterationMaxChange = change;
        modified(false);
    }

    public boolean isPrecisionAsDisplayed() {
        return precisionAsDisplayed;
    }

    public void setPrecisionAsDisplayed(boolean on) {
        precisionAsDisplayed = on;
        modified(false);
    }

    /**
     * Whether the cells may hold array formulas. The sheets do not report array formulas to the
     * book, so the answer is always yes and the checks for them always run.
     */
    public boolean hasArrayFormulas() {
        return true;
    }

    public void gc(boolean data, boolean formatCon) {
        if (data)
            getCalcEngine().gc();
        if (formatCon) {
            m_formats.shrink();
            m_fonts.shrink();
            m_valFormats.shrink();
            m_validationRules.shrink();
        }
    }

    public RD createDatabase() {
        return getCalcEngine().createDatabase();
    }

    public AutoFiller getAutoFiller() {
        if (autoFiller == null)
            autoFiller = new AutoFiller(this);
        return autoFiller;
    }

    // ---- book properties

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        modified(false);
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) throws ResourceException {
        if (findSheetByCodeName(codeName) != null)
            throw new app.shape.DuplicateNameException(app.shape.DuplicateNameException.eDuplicateSheetName);
        this.codeName = codeName;
        modified(false);
    }

    public String getHyperlinkBase() {
        return hyperlinkBase;
    }

    public void setHyperlinkBase(String base) {
        hyperlinkBase = base;
        modified(false);
    }

    public SZ getHeadlessBookViewInfo() {
        return viewOptions;
    }

    public void setHeadlessBookViewInfo(SZ info) {
        viewOptions.copy(info);
        modified(false);
    }

    public DrawingGroup getDrawingGroup() {
        return getDrawingGroupImpl();
    }

    public DrawingGroup getDrawingGroupImpl() {
        if (drawingGroup == null)
            drawingGroup = new DrawingGroup(pool, palette);
        return drawingGroup;
    }

    public boolean hasDrawingGroup() {
        return drawingGroup != null;
    }

    public W.IF getPivotGroup() {
        return getPivotGroupImpl().getAPI();
    }

    public PivotCacheSet2 getPivotGroupImpl() {
        if (pivotGroup == null)
            pivotGroup = new PivotCacheSet2(this);
        return pivotGroup;
    }

    public boolean hasPivotGroup() {
        return pivotGroup != null;
    }

    public UZ makePivotCache() {
        return getPivotGroupImpl().addCache();
    }

    public UZ getPivotCache(int i) {
        return getPivotGroupImpl().getCacheImpl(i);
    }

    public void removePivotCache(UZ cache) {
        getPivotGroupImpl().remove(cache);
    }

    /** The theme part of the file the book was read from, written back unchanged. */
    public void setThemeContent(String content) {
        themeContent = content;
    }

    public String getThemeContent() {
        return themeContent;
    }

    /** The target of the external connection of the file read. */
    public void setConnectionTarget(String target) {
        connectionTarget = target;
    }

    /** The macro part of the file read, written back unchanged. */
    public void setMacroZipItem(ZipArchiveItem item) {
        macroZipItem = item;
    }

    public ZipArchiveItem getMacroZipItem() {
        return macroZipItem;
    }

    public DocumentSaveContext getDocument() {
        return new DocumentSaveContext(this);
    }

    public FG getReadResults() {
        return readResults;
    }

    /**
     * The file the book was read from, kept as template for a save; with exists, only when it can
     * still be opened.
     */
    public B_2 getExcelTemplate(boolean exists) {
        if (exists && templateFile != null) {
            try {
                templateFile.getJavaInputStream().close();
            } catch (IOException e) {
                return null;
            }
        }
        return templateFile;
    }

    public void setExcelTemplate(B_2 template) {
        templateFile = template;
    }

    public B_2 getWorkingFile() {
        return workingFile;
    }

    public void setWorkingFile(B_2 file) {
        workingFile = file;
    }

    // ---- protection

    /**
     * Protects the book (prot) or removes its protection; flags tell the protected actions. A book
     * protected with a password takes off its protection only with the same password.
     */
    public void setProtection(boolean prot, String password, int flags) throws ResourceException {
        short hash = 0;
        if (password != null && password.length() > 0) {
            IS converter = CB.getTextConverter(pool);
            R_2 text = new R_2(password);
            byte[] buffer = new byte[password.length() * 2];
            int length = converter.fromUnicode(buffer, text, 0, text.m_nLength);
            hash = PasswordEncryptor.encryptPassword(buffer, length, false);
        }
        if (bookProtected && protectionPassword != 0 && protectionPassword != hash)
            throw new J_2(app.core.EncryptionException.eInvalidPassword);
        bookProtected = prot;
        protectionFlags = prot ? flags : 0;
        protectionPassword = prot ? hash : 0;
        modified(true);
    }

    public boolean isProtected() {
        return bookProtected;
    }

    public boolean isPasswordProtected() {
        return bookProtected && protectionPassword != 0;
    }

    public int getProtectionFlags() {
        return protectionFlags;
    }

    public boolean isProhibited(int action) {
        return bookProtected && (protectionFlags & action) != 0;
    }

    public void checkProhibited(int action) throws J_2 {
        if (isProhibited(action))
            throw new J_2(J_2.eBookIsProtected);
    }

    // ---- reading and writing

    public short read(byte[] buffer) throws ResourceException {
        return read(buffer, new DG()).getFileType();
    }

    public FG read(byte[] buffer, DG hints) throws ResourceException {
        try {
            return read(new ByteArrayInputStream(buffer), null, hints);
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    public short read(InputStream stream) throws IOException, ResourceException {
        return read(stream, new DG()).getFileType();
    }

    public FG read(InputStream stream, DG hints) throws IOException, ResourceException {
        return read(stream, null, hints);
    }

    /** Reads the stream, which must hold a file of type fileFormat. */
    public short read(InputStream stream, short fileFormat) throws IOException, ResourceException {
        FG results = read(stream, null, new DG());
        if (results.getFileType() != fileFormat)
            throw new MC();
        return fileFormat;
    }

    public short read(String file) throws IOException, ResourceException {
        return read(file, new DG()).getFileType();
    }

    public FG read(String file, DG hints) throws IOException, ResourceException {
        InputStream in = new FileInputStream(file);
        try {
            FG results = read(in, null, hints);
            templateFile = B_2.getARL(file);
            return results;
        } finally {
            in.close();
        }
    }

    public short readFromBlob(byte[] blob) throws IOException, ResourceException {
        return read(blob);
    }

    public FG readFromBlob(byte[] blob, DG hints) throws IOException, ResourceException {
        return read(blob, hints);
    }

    /**
     * Reads a book: an Office Open XML workbook (a zip package), a compound file holding one in an
     * encrypted container opened with the password of hints, or a compound file holding a legacy
     * (97) workbook stream. src, when given, becomes the template of a later save.
     */
    public FG read(InputStream stream, B_2 src, DG hints) throws IOException, ResourceException {
        BufferedInputStream in = new BufferedInputStream(stream);
        in.mark(8);
        byte[] head = new byte[8];
        int n = in.readNBytes(head, 0, 8);
        in.reset();
        boolean zip = n >= 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        boolean compound = n == 8 && (head[0] & 0xFF) == 0xD0 && (head[1] & 0xFF) == 0xCF && (head[2] & 0xFF) == 0x11
                && (head[3] & 0xFF) == 0xE0;
        if (!zip && !compound)
            throw new MC();
        String password = hints != null ? hints.getPassword() : null;
        CZ reader = new CZ(this);
        loading = true;
        short type = 15;
        try {
            if (zip)
                reader.readXLSX(in);
            else {
                K.D_2 file = new K.D_2(in);
                K.ZZ storage = L.I_2.openStorage(file, 16);
                try {
                    if (java.util.Arrays.asList(storage.getElementNames()).contains("Workbook")) {
                        type = 11;
                        initBook();
                        new HI(this, storage).read();
                    } else
                        reader.readXLSX(new ByteArrayInputStream(file.toByteArray()), password);
                } finally {
                    storage.release();
                }
            }
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new ResourceException(e);
        } catch (ResourceException e) {
            // an encrypted container that does not open as a workbook
            throw compound && type == 15 && password == null ? new InvalidOperationException() : e;
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new ResourceException(e);
        } finally {
            if (loading)
                finishLoad();
            reader.destroy();
        }
        if (src != null)
            templateFile = src;
        readResults = new FG(type, password, 0);
        modifiedCount = 0;
        // the views show the sheets read, with the view settings of the file
        Object[] views = listeners.toArray();
        for (int i = 0; i < views.length; i++)
            if (views[i] instanceof KL)
                ((KL) views[i]).attach(this);
        return readResults;
    }

    public byte[] write(Worksheet sheet, short fileFormat) throws ResourceException {
        return write(sheet, new OL(fileFormat));
    }

    public byte[] write(Worksheet sheet, OL hints) throws ResourceException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            write(sheet, out, hints);
        } catch (IOException e) {
            throw new ResourceException(e);
        }
        return out.toByteArray();
    }

    public boolean write(Worksheet sheet, OutputStream stream, short fileFormat) throws IOException, ResourceException {
        return write(sheet, stream, new OL(fileFormat));
    }

    public boolean write(Worksheet sheet, OutputStream stream, short fileFormat, short extractBitmap) throws IOException, ResourceException {
        return write(sheet, stream, new OL(fileFormat));
    }

    public boolean write(Worksheet sheet, String file, short fileFormat) throws IOException, ResourceException {
        return write(sheet, file, new OL(fileFormat));
    }

    public boolean write(Worksheet sheet, String file, OL hints) throws IOException, ResourceException {
        OutputStream out = new FileOutputStream(file);
        try {
            return write(sheet, out, hints);
        } finally {
            out.close();
        }
    }

    /**
     * Writes the book as an Office Open XML workbook, as a legacy (97) workbook in a compound file,
     * or the sheet (the first when null) as comma separated text. The Excel 5 formats have no
     * writer in this build.
     */
    public boolean write(Worksheet sheet, OutputStream stream, OL hints) throws IOException, ResourceException {
        EF type = EF.forCode(hints.I);
        if (type == null)
            throw new MC();
        if (type.isLegacyExcel() && hints.I > 12)
            throw new InvalidOperationException();
        if (type.I()) {
            if (sheet == null)
                sheet = getSheetImpl(0);
            checkRecalc(false);
            try {
                sheet.writeTabbedText(0, 0, GK.MAX_ROW, GK.MAX_COL, type.C(), stream::write, null, (short) (type.Z() ? 1200 : 0));
            } catch (IOException | ResourceException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new ResourceException(e);
            }
        } else if (type.isLegacyExcel()) {
            checkRecalc(false);
            K.D_2 file = new K.D_2(new K.UI(stream));
            try {
                app.shape.TemplateAwareWriter writer = new app.shape.TemplateAwareWriter(this, file, null);
                try {
                    writer.write();
                } finally {
                    writer.close();
                }
            } catch (IOException | ResourceException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new ResourceException(e);
            } finally {
                file.release();
            }
        } else {
            CZ writer = new CZ(this);
            try {
                writer.writeXLSX(stream);
            } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
                throw new ResourceException(e);
            } finally {
                writer.destroy();
            }
        }
        modifiedCount = 0;
        return true;
    }

    /** The book as an Office Open XML workbook. */
    public byte[] writeToBlob() throws ResourceException {
        return write(null, new OL((short) 15));
    }

    public byte[] writeToBlob(Worksheet sheet, OL hints) throws ResourceException {
        return write(sheet, hints);
    }

    /**
     * Makes this book a copy of src: sheets, names, formats and settings.
     */
    public void copyAll(Workbook src) throws ResourceException {
        UI book = (UI) src;
        if (book == this)
            return;
        m_cache.clipboard.cancel();
        copy(book, new app.shape.BookCopyContext(this, book));
        renumber(0);
        viewOptions.init();
        modified(false);
        sheetsChanged();
    }

    /**
     * A table of items the cells share (formats, fonts ...). An item is found by its contents, so
     * equal items are kept once. While a file is written each item carries its index in the file
     * (setNewIndex); setNewIndexToUnused marks all of them as not yet given one.
     */
    public abstract static class Table<T> extends GC {
        Table(Class itemClass) {
            super(itemClass);
        }

        boolean same(T a, T b) {
            return a.equals(b);
        }

        abstract void setNewIndex(T item, int index);

        abstract void setUnused(T item);

        T copyItem(T item, SI ctx) {
            return (T) ((X_2) item).clone(ctx);
        }

        T item(int i) {
            return (T) getObject(i);
        }

        int findSame(T item) {
            for (int i = 0; i < getSize(); i++)
                if (item(i) != null && (item(i) == item || same(item(i), item)))
                    return i;
            return -1;
        }

        /** The index of the item equal to item; item itself is added when there is none. */
        public int makeNewIndex(T item) {
            int i = findSame(item);
            return i >= 0 ? i : makeNew(item);
        }

        /** The table's item equal to item; with add, item is added when there is none. */
        public T intern(T item, boolean add) {
            int i = findSame(item);
            if (i >= 0)
                return item(i);
            if (add)
                add(item);
            return item;
        }

        public T findFormat(T item, boolean add) {
            return intern(item, add);
        }

        /** Takes item into the table, unless an equal one is there, which is returned instead. */
        public T adoptFormat(T item) {
            return intern(item, true);
        }

        /** A new item with the contents of item, not in the table. */
        public T derive(T item) {
            return (T) ((X_2) item).clone(null);
        }

        public void setNewIndexToIdentity() {
            for (int i = 0; i < getSize(); i++)
                if (item(i) != null)
                    setNewIndex(item(i), i);
        }

        public void setNewIndexToUnused() {
            for (int i = 0; i < getSize(); i++)
                if (item(i) != null)
                    setUnused(item(i));
        }

        // Takes copies of the items of src, which the copy context maps the items of src to.
        void copyItems(Table<T> src, SI ctx) {
            clear();
            for (int i = 0; i < src.getSize(); i++) {
                T item = src.item(i);
                T copy = item == null ? null : copyItem(item, ctx);
                if (item != null)
                    ctx.setDstCopy(item, copy);
                add(copy);
            }
        }
    }
}
