package T;

import app.core.LockableGroup;
import app.core.ResourceException;
import app.shape.AdvancedFilterTarget;
import app.shape.ComboBoxShape;
import app.shape.Worksheet;

/**
 * The view of a book: which sheet shows, its panes, where they are scrolled to and what is
 * selected, and the pixel geometry of the cells at the view's zoom. It listens to the book and
 * lays the panes out in its client rectangle; without a component (no adapter given) it keeps
 * all of that and shows nothing.
 */
public class KL extends N.TI implements IZ, S.L_2 {
    private UI book;
    private SZ bookViewInfo;
    private CZ model;
    private YF editInfo;
    private final XA[] painters = new XA[4];
    private S.TB drawingView;
    private S.YZ drawingPainter;
    // The views of the charts on the shown sheet, by chart shape, while a component shows them.
    private final java.util.HashMap<DJ, B.OF> chartViews = new java.util.HashMap<DJ, B.OF>();
    // The views of the drop-down buttons on the shown sheet, by shape, while a component shows them.
    private final java.util.HashMap<ComboBoxShape, ComboBoxShape.View> comboViews = new java.util.HashMap<>();
    // The edit bar's entry field and the band of the sheet tabs, with a component.
    private ZI.D_2 editBarField;
    private final P.QZ tabBand = new P.QZ();
    // The right end of each tab as last painted, by sheet; 0 for a tab not painted.
    private int[] tabEnds = new int[0];
    private int charWidth = 1;
    private java.awt.Graphics2D measure;
    private boolean eatingSelection;

    /** The edit bar view, when the component shows one. */
    RF M_3;
    /** The controllers of the drawing and of the pivot tables, with the edit bar's. */
    S.O_2 drawingController;
    W.BC pivotController;
    /** Whether the view takes input for its own cells (not only picks references). */
    boolean O = true;
    /** True while the view updates the edit fields and their selection events are not input. */
    boolean m_bInEatSelectionChanged;

    public KL(UI book, Object adapter) {
        super(book, adapter instanceof N.Z_2 ? (N.Z_2) adapter : null);
        if (getAdapter() == null) {
            headless = new HeadlessAdapter();
        }
        getAdapter().C = this;
        for (int i = 0; i < 4; i++) {
            painters[i] = new XA(this, i);
        }
        if (headless == null) {
            M_3 = new RF(this, getAdapter());
        }
        open(book);
    }

    // A view shown by a component.
    private boolean hasComponent() {
        return headless == null;
    }

    /**
     * With a component, the edit bar comes with the controller: its hit tester and the field the
     * active cell's entry is edited in.
     */
    public void setController(N.SI controller) {
        super.setController(controller);
        if (M_3 != null && controller instanceof SD && M_3.getController() == null) {
            SD sd = (SD) controller;
            M_3.setController(sd.createEditBarController());
            addOverlay(0, M_3);
            drawingController = sd.createDrawingController();
            pivotController = sd.createPivotRangeController();
            editBarField = getAdapter().createTextArea(M_3.Z(), 1);
            if (editBarField != null) {
                getAdapter().add(editBarField.getNativeComponent(), false, -1);
                sd.setActiveEditor(editBarField);
            }
        }
    }

    // A view without a component: no device, no user to ask.
    private final class HeadlessAdapter extends N.Z_2 {
        public LockableGroup getGroup() {
            return book.getGroup();
        }
    }

    private N.Z_2 headless;

    public N.Z_2 getAdapter() {
        N.Z_2 adapter = super.getAdapter();
        return adapter != null ? adapter : headless;
    }

    // Shows the book from the view settings it keeps for new views.
    private void open(UI book) {
        this.book = book;
        bookViewInfo = new SZ(book, this);
        bookViewInfo.copy(book.getHeadlessBookViewInfo());
        bookViewInfo.setCopyNumber(book.getBookListenerCount());
        book.addBookListener(this);
        book.m_cache.setCurrentBookListener(this);
        bookViewInfo.refreshSelection();
        drawingView = null;
    }

    // Leaves the book; the view infos of this window go from the sheets.
    private void close() {
        if (book == null) {
            return;
        }
        book.removeBookListener(this);
        if (book.m_cache.getCurrentBookListener() == this) {
            book.m_cache.setCurrentBookListener(null);
        }
        bookViewInfo.detachViews();
        bookViewInfo.clearListener();
        drawingView = null;
    }

    public void attach(UI book) {
        UI old = this.book;
        getLock();
        try {
            close();
            open(book);
            invalidate();
        } finally {
            old.releaseLock();
        }
    }

    // Shows the open book of that name.
    public void attach(String bookName) throws ResourceException {
        for (int i = 0; i < book.m_cache.getBookCount(); i++) {
            UI b = book.m_cache.getBook(i);
            if (bookName.equals(b.getName())) {
                attach(b);
                return;
            }
        }
        throw new CI.MC();
    }

    public void destroy() {
        close();
        super.destroy();
    }

    /**
     * Keeps the view settings in the book, so that the next view (or the file) shows them.
     */
    public void saveViewInfo() {
        book.setHeadlessBookViewInfo(bookViewInfo);
        for (int i = 0; i < book.getSheetCount(); i++) {
            book.getSheetImpl(i).setHeadlessSheetViewInfo(book.I(bookViewInfo, i));
        }
    }

    void I(CZ model) {
        this.model = model;
    }

    public CZ getBookModel() {
        return model;
    }

    // ------------------------------------------------------------------------
    // Lock, book and sheet.
    // ------------------------------------------------------------------------

    public LockableGroup getGroup() {
        return book.getGroup();
    }

    public void getLock() {
        book.getLock();
    }

    public void releaseLock() {
        book.releaseLock();
    }

    public P.UI getPalette() {
        return book.getPalette();
    }

    public UI getBook() {
        return book;
    }

    public SZ getBookViewInfo() {
        return bookViewInfo;
    }

    public DK getSheetViewInfo() {
        return bookViewInfo.getActiveSheetViewInfo();
    }

    public Worksheet getSheet() {
        return bookViewInfo.getActiveSheet();
    }

    public void setSheet(DH sheet) {
        bookViewInfo.setActiveSheet(Worksheet.fromAPI(sheet).getSheetNumber());
        drawingView = null;
        invalidate();
    }

    public boolean isChartSheet() {
        return getSheet().isChartSheet();
    }

    // Number of selected sheets.
    int A() {
        return bookViewInfo.getSelectedSheetCount();
    }

    public RG getSelection() {
        return getSheetViewInfo().getSelection();
    }

    public int getActiveRow() {
        return getSelection().getActiveRow();
    }

    public int getActiveCol() {
        return getSelection().getActiveCol();
    }

    /**
     * The active cell as a range on the selected sheets, for its entry.
     */
    public AdvancedFilterTarget getActiveCellRange() {
        YE range = new YE(getGroup());
        I(range, false, true, false, true);
        return range.getRangeAPI();
    }

    /**
     * Sets cr from the view: the selected sheets (or the sheet shown), then the active cell or
     * the selected areas, and the header flags.
     */
    void I(YE cr, boolean areas, boolean sheets, boolean headers, boolean activeCell) {
        RG sel = getSelection();
        cr.clear();
        I(cr, sheets);
        if (activeCell) {
            cr.add(sel.getActiveRow(), sel.getActiveCol());
        } else if (areas) {
            for (int i = 0; i < sel.getAreaCount(); i++) {
                cr.add(sel.getAreaConst(i));
            }
        }
        if (headers) {
            cr.setColHeaderSelected(sel.isColHeaderSelected());
            cr.setRowHeaderSelected(sel.isRowHeaderSelected());
            cr.setTopLeftHeaderSelected(sel.isTopLeftHeaderSelected());
        }
    }

    // Ranges made for the view take its undo and its messages, and the selected sheets, the shown
    // one first.
    void I(YE cr) {
        I(cr, true);
    }

    // Adds the selected sheets (with sheets) and the shown one, which add() puts first.
    private void I(YE cr, boolean sheets) {
        cr.setInfo(getController(), this);
        if (sheets) {
            for (int i = book.getSheetCount(); i-- > 0;) {
                if (bookViewInfo.isSheetSelected(i) && i != getSheet().getSheetNumber()) {
                    cr.add(book.getSheetImpl(i));
                }
            }
        }
        cr.add(getSheet());
    }

    /**
     * Selects the ranges of a reference text such as "A2,$B$3:C4,$b:$b" or "R2C2".
     */
    public void setSelection(String text, CI.E_2 locale) throws ResourceException {
        CI.XJ parser = new CI.XJ(getGroup());
        parser.init(text);
        U_2 ref = new U_2();
        RG sel = getSelection();
        sel.beginSheetRefresh();
        try {
            boolean first = true;
            while (true) {
                if (!ref.cvtArea(parser, true)) {
                    throw new CI.MC();
                }
                int row2 = ref.I ? ref.C[1] : ref.C[0];
                int col2 = ref.I ? ref.B[1] : ref.B[0];
                if (first) {
                    sel.setSelection(ref.C[0], ref.B[0], row2, col2);
                    first = false;
                } else {
                    sel.add(Math.min(ref.C[0], row2), Math.min(ref.B[0], col2), Math.max(ref.C[0], row2),
                            Math.max(ref.B[0], col2));
                }
                if (parser.m_nNext >= parser.m_nLength || parser.m_chars[parser.m_nNext] != ',') {
                    break;
                }
                parser.m_nNext++;
            }
            if (parser.m_nNext != parser.m_nLength) {
                throw new CI.MC();
            }
        } finally {
            sel.endSheetRefresh();
        }
    }

    /**
     * Selects an area with its active cell and extent and shows it; false when a protected sheet
     * does not let the active cell be selected. A cell in a merged range selects the range.
     */
    boolean I(int row1, int col1, int row2, int col2, int activeRow, int activeCol, int extentRow,
            int extentCol, boolean noScroll) {
        Worksheet sheet = getSheet();
        if (sheet.isProtected()) {
            boolean locked = sheet.getTmpFormat(sheet.getCell(activeRow, activeCol), activeRow, activeCol, 0).isLocked();
            if (!sheet.isAllowed(locked ? 1024 : 16384)) {
                return false;
            }
        }
        EK merged = sheet.getMergedCell(activeRow, activeCol);
        if (merged != null) {
            row1 = Math.min(row1, merged.getRow1());
            col1 = Math.min(col1, merged.getCol1());
            row2 = Math.max(row2, merged.getRow2());
            col2 = Math.max(col2, merged.getCol2());
        }
        getSelection().setSelection(row1, col1, row2, col2, activeRow, activeCol, extentRow, extentCol);
        if (!noScroll) {
            showCell(activeRow, activeCol);
        }
        return true;
    }

    /**
     * Selects text in the active cell: mode 0 none, 1 from the offset, 2 up to the offset.
     */
    void Z(int mode, int charOffset) {
        RG sel = getSelection();
        if (mode == 1) {
            sel.C = sel.B = charOffset;
        } else if (mode == 2 && sel.C >= 0) {
            sel.B = Math.max(charOffset, sel.C);
            sel.C = Math.min(charOffset, sel.C);
        } else {
            sel.C = sel.B = -1;
        }
        invalidateSelection();
    }

    public void invalidateSelection() {
        invalidate();
    }

    // ------------------------------------------------------------------------
    // Edits in progress.
    // ------------------------------------------------------------------------

    void I(YF edit) {
        editInfo = edit;
    }

    YF getEditInfo() {
        return editInfo;
    }

    // The in-cell editor changed its font: it is laid out again.
    void Z() {
        ((SD) getController()).layoutEditor();
    }

    // Lays the panes out before the editor is placed over them.
    void D() {
        checkLayout();
    }

    public void updateGUI() {
        m_bInEatSelectionChanged = true;
        try {
            if (getController() != null) {
                ((SD) getController()).refreshIfNeeded();
            }
            super.updateGUI();
        } finally {
            m_bInEatSelectionChanged = false;
        }
    }

    public void modified(int kind, int data) {
        onResize();
        invalidate();
        if (getController() != null) {
            ((SD) getController()).invalidateEdit();
        }
    }

    public int messageBox(String text, String caption, short style) {
        return getAdapter().messageBox(text, caption, style);
    }

    public boolean isActive() {
        return book.m_cache.getCurrentBookListener() == this;
    }

    public boolean isFocus() {
        return getAdapter().isFocus();
    }

    public void requestFocus() {
        book.m_cache.setCurrentBookListener(this);
    }

    // The component shows the native component over the view, at the layer given, and sends its
    // input here when asked; without one it only gets the input.
    void add(Object component, boolean listen, int layer) {
        getAdapter().add(component, listen, layer);
    }

    void remove(Object component, boolean listen) {
        getAdapter().remove(component, listen);
    }

    /**
     * The listener of a drop-down shown on the sheet: the filter's for a filter column, the pivot
     * table's for a page field, otherwise the plain one of the control.
     */
    public DB getComboBoxListener(app.shape.ComboBoxShape.View view) {
        Worksheet sheet = getSheet();
        DB listener = sheet.hasDataFilter() ? sheet.getDataFilter().getComboBoxListener(view) : null;
        W.XF pivot = listener == null ? sheet.getPivotRange((GK) view.m_comboBox.getClientAnchorReadOnly()) : null;
        listener = pivot != null ? pivot.getFilterControlListener(view) : listener;
        return listener != null ? listener : new DB(view);
    }

    // Shows the changes now rather than later.
    public void updateDisplay() {
        invalidate();
        updateGUI();
    }

    // ------------------------------------------------------------------------
    // Sub-views.
    // ------------------------------------------------------------------------

    // What shows the drawing: this view.
    S.L_2 getClientView() {
        return this;
    }

    // The shown sheet has a drawing to show.
    public boolean hasActiveDrawing() {
        return getSheet().hasDrawing();
    }

    // The view of the shown sheet's drawing.
    public S.TB getDrawingView() {
        if (drawingView == null || drawingView.getDrawing() != getSheet().getDrawingImpl()) {
            drawingView = new S.TB(getSheet().getDrawingImpl(), this);
        }
        return drawingView;
    }

    // Paints the drawing of the shown sheet.
    S.YZ getDrawingPainter() {
        if (drawingPainter == null || drawingPainter.m_view != getDrawingView()) {
            drawingPainter = new S.YZ(getDrawingView());
        }
        return drawingPainter;
    }

    // The pivot tables show in the sheet's cells, so this view shows them.
    KL getPivotRangeView() {
        return this;
    }

    // The sheet tabs show the sheet names.
    KL getTabModel() {
        return this;
    }

    void getTabText(int index, CI.R_2 text) {
        text.init(book.getSheetImpl(index).getName());
    }

    void setTabText(int index, String text) throws ResourceException {
        book.getSheetImpl(index).setName(text);
    }

    /**
     * The tab at a pixel, as last painted: its sheet's index, the sheet count past the last tab,
     * -1 off the tab band.
     */
    public int getTabAt(int x, int y) {
        if (!tabBand.ptInRect(x, y)) {
            return -1;
        }
        int i = bookViewInfo.getFirstShownSheetTab();
        while (i < tabEnds.length && tabEnds[i] > 0 && x >= tabEnds[i]) {
            i++;
        }
        return i;
    }

    // The tab of the sheet is scrolled into the tab bar.
    void ensureVisibleTab(int index) {
        if (index < bookViewInfo.getFirstShownSheetTab()) {
            bookViewInfo.setFirstShownSheetTab(index);
        }
    }

    // ------------------------------------------------------------------------
    // Sizes.
    // ------------------------------------------------------------------------

    private int getScale() {
        return getSheetViewInfo().getScale();
    }

    private int twipsToPixels(int twips, int unit) {
        return (int) Math.round((double) twips * unit * getScale() / (1440.0 * 100.0));
    }

    // Column widths in characters are shown with the width of the default font's '0'.
    private void refreshUnits() {
        charWidth = Math.max(getSheet().getDefaultCharWidth(getSheetViewInfo()), 1);
    }

    int rowPixels(int row) {
        Worksheet sheet = getSheet();
        return sheet.isRowHidden(row) ? 0 : twipsToPixels(sheet.getRowHeight(row), book.getRowUnit());
    }

    int colPixels(int col) {
        Worksheet sheet = getSheet();
        if (sheet.isColHidden(col)) {
            return 0;
        }
        int size = colUnitsToPixels(sheet.getColWidth(col));
        return getSheetViewInfo().isShowFormulas() ? size * 2 : size;
    }

    private int colUnitsToPixels(int size) {
        return book.isColWidthInTwips() ? twipsToPixels(size, book.getDefaultFontUnit()) : size * charWidth / 256;
    }

    private int headerWidth() {
        return getSheetViewInfo().isShowRowHeading(0) ? colUnitsToPixels(getSheet().getHeaderWidth()) : 0;
    }

    private int headerHeight() {
        return getSheetViewInfo().isShowColHeading(0) ? twipsToPixels(getSheet().getHeaderHeight(), book.getRowUnit()) : 0;
    }

    // ------------------------------------------------------------------------
    // Panes.
    // ------------------------------------------------------------------------

    /**
     * Lays the panes out in the client rectangle: the header bands at the top and left, the
     * split after the frozen rows and columns (or at the split position), and the rows and
     * columns each pane shows.
     */
    public void layoutView() {
        refreshUnits();
        fitAutomaticRows();
        DK dk = getSheetViewInfo();
        P.RZ client = new P.RZ();
        getClientRect(client);
        // With a component the edit bar takes a band at the top and the sheet tabs one at the
        // bottom.
        if (M_3 != null && bookViewInfo.isShowEditBar()) {
            client.y += EDIT_BAR_HEIGHT;
            client.height = Math.max(client.height - EDIT_BAR_HEIGHT, 0);
        }
        tabBand.set(0, 0, 0, 0);
        if (hasComponent() && bookViewInfo.getShowTabs() != 0) {
            client.height = Math.max(client.height - TAB_HEIGHT, 0);
            tabBand.set(client.x, client.bottom(), client.right(), client.bottom() + TAB_HEIGHT);
        }
        int x0 = client.x + headerWidth();
        int y0 = client.y + headerHeight();
        int right = client.right();
        int bottom = client.bottom();
        int splitX = right;
        int splitY = bottom;
        if (dk.hasColSplit()) {
            splitX = Math.min(right, x0 + (dk.isFrozenPanes() ? painters[3].m_colList.sizeOf(dk.getLeftCol(3), dk.getFrozenCol() - 1)
                    : twipsToPixels(dk.getSplitX(), book.getDefaultFontUnit())));
        }
        if (dk.hasRowSplit()) {
            splitY = Math.min(bottom, y0 + (dk.isFrozenPanes() ? painters[3].m_rowList.sizeOf(dk.getTopRow(3), dk.getFrozenRow() - 1)
                    : twipsToPixels(dk.getSplitY(), book.getRowUnit())));
        }
        for (int pane = 0; pane < 4; pane++) {
            XA p = painters[pane];
            p.m_dpi = book.getRowUnit() * dk.getScale() / 100;
            boolean top = DK.isTopPane(pane);
            boolean left = DK.isLeftPane(pane);
            if (!dk.isPaneVisible(pane)) {
                p.N.set(0, 0, 0, 0);
                p.m_rowList.layout(0, 0, 0, dk.getTopRow(pane));
                p.m_colList.layout(0, 0, 0, dk.getLeftCol(pane));
                continue;
            }
            int paneTop = top ? client.y : splitY;
            int paneBottom = top ? splitY : bottom;
            int paneLeft = left ? client.x : splitX;
            int paneRight = left ? splitX : right;
            p.N.set(paneLeft, paneTop, paneRight, paneBottom);
            p.m_rowList.layout(paneTop, top ? y0 : paneTop, paneBottom, dk.getTopRow(pane));
            p.m_colList.layout(paneLeft, left ? x0 : paneLeft, paneRight, dk.getLeftCol(pane));
        }
        if (hasComponent()) {
            updateChartViews();
            updateComboViews();
        }
        super.layoutView();
        if (editBarField != null) {
            editBarField.setBounds(M_3.textField.x, M_3.textField.y, M_3.textField.width, M_3.textField.height);
        }
    }

    // Each automatic row of the shown sheet takes the height of its tallest cell.
    private void fitAutomaticRows() {
        Worksheet sheet = getSheet();
        for (int row = sheet.getRow1(); row <= sheet.getRow2(); row++) {
            if (sheet.isRowHeightAutomatic(row)) {
                try {
                    setRowHeightAuto(sheet, row, 0, row, sheet.getLastColForRow(row), true);
                } catch (ResourceException e) {
                    // The row keeps its height.
                }
            }
        }
    }

    static final int EDIT_BAR_HEIGHT = 24;
    static final int TAB_HEIGHT = 20;

    // The edit bar takes its band, a chart the pixels of its shape.
    protected void placeOverlay(N.TI overlay, P.RZ rect) {
        if (overlay == M_3) {
            rect.height = bookViewInfo.isShowEditBar() ? EDIT_BAR_HEIGHT : 0;
        } else if (overlay instanceof B.OF) {
            for (java.util.Map.Entry<DJ, B.OF> entry : chartViews.entrySet()) {
                if (entry.getValue() == overlay) {
                    P.QZ r = new P.QZ();
                    shapeToPixels(entry.getKey(), r);
                    rect.setBounds(r.left, r.top, r.getWidth(), r.getHeight());
                }
            }
        }
    }

    /**
     * The pixels of a shape in the pane that shows its top left corner: its anchor's place on
     * the sheet, from the first row and column the pane shows, at the view's zoom.
     */
    public void shapeToPixels(S.DB shape, P.QZ rect) {
        UC anchor = (UC) shape.getClientAnchorReadOnly();
        anchorToPixels(anchor, painters[getSheetViewInfo().pickActivePane(anchor.getRow1(), anchor.getCol1())], rect);
    }

    // On the pane's grid, so that shapes keep to the cells at any zoom.
    private void anchorToPixels(UC anchor, XA p, P.QZ rect) {
        rect.set(edge(p.m_colList, anchor.getCol1(), anchor.m_nC1, 1024), edge(p.m_rowList, anchor.getRow1(), anchor.m_nR1, 256),
                edge(p.m_colList, anchor.getCol2(), anchor.m_nC2, 1024), edge(p.m_rowList, anchor.getRow2(), anchor.m_nR2, 256));
    }

    // The pixel of a cell's start plus an offset in parts of the cell's size.
    private static int edge(EE list, int index, int offset, int parts) {
        return list.P + list.offsetOf(index) + list.sizeOf(index, index) * offset / parts;
    }

    // Each chart of the shown sheet gets a view over its shape, with the controller that selects
    // and drags its parts; views of charts gone go.
    private void updateChartViews() {
        updateViews(chartViews, shape -> shape instanceof DJ, chart -> {
            B.OF view = new B.OF(chart.getChart(), getAdapter());
            view.setViewSource(new ChartHost(chart));
            view.setController(new B.AI(view));
            return view;
        });
    }

    // Each drop-down button of the shown sheet gets a view, which paints it and opens its list.
    private void updateComboViews() {
        // Check boxes read from a file are kept as ComboBoxShapes of another control kind.
        updateViews(comboViews, shape -> shape instanceof ComboBoxShape && ((ComboBoxShape) shape).m_eControl == 20,
                combo -> new ComboBoxShape.View(new app.shape.FormControlView(combo, this, (S.WI.Adapter) getAdapter())));
    }

    // Each shape of the shown sheet that wanted takes gets an overlay view made by make; the views
    // of shapes gone go.
    @SuppressWarnings("unchecked")
    private <K extends S.DB, V extends N.TI> void updateViews(java.util.HashMap<K, V> views,
            java.util.function.Predicate<S.DB> wanted, java.util.function.Function<K, V> make) {
        app.graphics.ShapeContainer drawing = getSheet().getDrawingImpl();
        java.util.HashSet<K> shapes = new java.util.HashSet<K>();
        for (int i = 0; i < drawing.getShapeCount(); i++) {
            if (wanted.test(drawing.getShapeImpl(i))) {
                shapes.add((K) drawing.getShapeImpl(i));
            }
        }
        for (java.util.Iterator<java.util.Map.Entry<K, V>> it = views.entrySet().iterator(); it.hasNext();) {
            java.util.Map.Entry<K, V> entry = it.next();
            if (!shapes.contains(entry.getKey())) {
                removeOverlay(entry.getValue());
                entry.getValue().destroy();
                it.remove();
            }
        }
        for (K shape : shapes) {
            if (!views.containsKey(shape)) {
                V view = make.apply(shape);
                views.put(shape, view);
                addOverlay(getOverlayCount(), view);
            }
        }
    }

    B.OF getChartView(DJ chart) {
        return chartViews.get(chart);
    }

    /**
     * The sheet as the place a chart shows: the chart's parts may be selected where the view
     * allows selections; the chart's own drawing is not edited on a sheet.
     */
    private final class ChartHost implements B.RF {
        private final DJ chart;

        ChartHost(DJ chart) {
            this.chart = chart;
        }

        public S.DI_2 createDrawingModelImpl(B.OF view) {
            throw new UnsupportedOperationException();
        }

        public S.TB getDrawingView(Object drawingGroup, B.OF view) {
            throw new UnsupportedOperationException();
        }

        public S.GB createShapeView(S.DB drawing, N.Z_2 adapter) {
            throw new UnsupportedOperationException();
        }

        public boolean isDrawingClient() {
            return false;
        }

        public boolean isAllowSelection() {
            return getSheetViewInfo().isAllowSelections();
        }

        // The chart goes from the sheet's drawing.
        public void deleteChart() {
            try {
                getSheet().getDrawingImpl().deleteShape(chart);
            } catch (app.core.ResourceException e) {
                showError(e);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Painting.
    // ------------------------------------------------------------------------

    /**
     * Paints the panes (the top left one last, as it holds the headers' corner), the lines
     * between frozen panes, the charts over the cells, the edit bar and the sheet tabs.
     */
    public void paint(P.L_2 dc, int x, int y, int width, int height) {
        layoutView();
        dc.saveClipArea();
        dc.setClipRect(x, y, width, height);
        P.RZ client = new P.RZ();
        getClientRect(client);
        dc.setFill(XA.HEADER);
        dc.fillRect(client.x, client.y, client.width, client.height);
        for (int pane = 0; pane < 4; pane++) {
            if (isVisiblePane(pane)) {
                painters[pane].paint(dc);
            }
        }
        DK dk = getSheetViewInfo();
        XA cells = painters[3];
        int bottom = tabBand.getHeight() > 0 ? tabBand.top : client.bottom();
        dc.setPen(XA.TEXT);
        if (dk.hasColSplit()) {
            int split = painters[1].N.left;
            dc.line(split - 1, cells.N.top, split - 1, bottom - 1);
        }
        if (dk.hasRowSplit()) {
            int split = painters[2].N.top;
            dc.line(cells.N.left, split - 1, client.right() - 1, split - 1);
        }
        dc.setClipRect(cells.m_colList.P, cells.m_rowList.P, client.right() - cells.m_colList.P,
                Math.max(0, bottom - cells.m_rowList.P));
        for (B.OF chart : chartViews.values()) {
            chart.checkLayout();
            chart.paint(dc, x, y, width, height);
        }
        // A button paints from its own top left corner.
        for (ComboBoxShape.View combo : new java.util.ArrayList<>(comboViews.values())) {
            P.QZ r = combo.getViewRect();
            dc.translate(r.left, r.top);
            combo.paint(dc, 0, 0, r.getWidth(), r.getHeight());
            dc.translate(-r.left, -r.top);
        }
        dc.setClipRect(x, y, width, height);
        if (M_3 != null && bookViewInfo.isShowEditBar()) {
            M_3.paint(dc, x, y, width, height);
        }
        paintTabs(dc);
        dc.restoreClipArea();
    }

    // The tab of each sheet from the first one shown, the active one white.
    private void paintTabs(P.L_2 dc) {
        if (tabBand.getHeight() <= 0) {
            return;
        }
        dc.setFill(XA.HEADER);
        dc.fillRect(tabBand.left, tabBand.top, tabBand.getWidth(), tabBand.getHeight());
        dc.setScale(100);
        dc.setFont(book.getDefaultFont());
        dc.setTextColor(XA.TEXT);
        dc.setPen(XA.HEADER_LINE);
        dc.line(tabBand.left, tabBand.top, tabBand.right, tabBand.top);
        int x = tabBand.left + 4;
        tabEnds = new int[book.getSheetCount()];
        for (int i = bookViewInfo.getFirstShownSheetTab(); i < book.getSheetCount() && x < tabBand.right; i++) {
            char[] name = book.getSheetImpl(i).getName().toCharArray();
            int w = dc.getTextWidth(name, 0, name.length) + 16;
            boolean active = i == bookViewInfo.getActiveSheetIndex();
            dc.setFill(active ? XA.WINDOW : (bookViewInfo.isSheetSelected(i) ? XA.HEADER_SELECTED : XA.HEADER));
            dc.fillRect(x, tabBand.top, w, tabBand.getHeight() - 2);
            dc.setPen(XA.HEADER_LINE);
            dc.line(x, tabBand.top, x, tabBand.bottom - 2);
            dc.line(x + w, tabBand.top, x + w, tabBand.bottom - 2);
            dc.line(x, tabBand.bottom - 2, x + w, tabBand.bottom - 2);
            dc.drawText(name, 0, name.length, x + 8, tabBand.top + (tabBand.getHeight() - dc.getTextHeight()) / 2 + dc.getTextAscent());
            x += w;
            tabEnds[i] = x;
        }
    }

    public XA getPainter(int pane, int bits) {
        layoutView();
        return painters[pane];
    }

    public int getActivePane() {
        return getSheetViewInfo().getActivePane();
    }

    public void setActivePane(int pane) {
        if (isVisiblePane(pane)) {
            getSheetViewInfo().setActivePane(pane);
            invalidateSelection();
        }
    }

    public boolean isVisiblePane(int pane) {
        return pane >= 0 && pane < 4 && getSheetViewInfo().isPaneVisible(pane);
    }

    /**
     * The cell at a pixel (row or column -1 over a header); false outside the panes.
     */
    public boolean getCellAt(int x, int y, HK cell, boolean beyond) {
        int pane = getPane(x, y);
        if (pane < 0) {
            return false;
        }
        painters[pane].I(x, y, cell, beyond, false);
        return true;
    }

    // Activates the pane, showing its active cell when asked.
    void C(int pane, boolean show) {
        setActivePane(pane);
        if (show) {
            showActiveCell();
        }
    }

    // The pane at a pixel, or -1.
    public int getPane(int x, int y) {
        layoutView();
        for (int pane = 0; pane < 4; pane++) {
            if (isVisiblePane(pane) && painters[pane].N.ptInRect(x, y)) {
                return pane;
            }
        }
        return -1;
    }

    /**
     * Freezes the panes: the top left pane shows from topRow and leftCol up to the split before
     * frozenRow and frozenCol (0 for no split in that direction).
     */
    public void setFrozen(int topRow, int leftCol, int frozenRow, int frozenCol, boolean noSplit) {
        DK dk = getSheetViewInfo();
        dk.setTopRow(3, topRow);
        dk.setLeftCol(3, leftCol);
        int pane = frozenRow > 0 ? (frozenCol > 0 ? 0 : 2) : 1;
        dk.setPane(true, noSplit, frozenCol > 0 ? frozenCol - leftCol : 0, frozenRow > 0 ? frozenRow - topRow : 0,
                dk.getTopRow(0), dk.getLeftCol(0), pane);
        invalidate();
    }

    public void unfreeze() {
        getSheetViewInfo().unfreeze();
        invalidate();
    }

    // ------------------------------------------------------------------------
    // Scrolling.
    // ------------------------------------------------------------------------

    // The pane that scrolls when the active one is frozen in that direction.
    int rowScrollPane(int pane) {
        return getSheetViewInfo().isRowScrolling(pane) ? pane : pane - 1;
    }

    int colScrollPane(int pane) {
        return getSheetViewInfo().isColScrolling(pane) ? pane : pane & ~2;
    }

    public int getTopRow() {
        return getSheetViewInfo().getTopRow(rowScrollPane(getActivePane()));
    }

    public void setTopRow(int row) {
        DK dk = getSheetViewInfo();
        dk.setTopRow(rowScrollPane(getActivePane()), Math.max(row, dk.isFrozenPanes() ? dk.getFrozenRow() : 0));
        invalidate();
    }

    public int getLeftCol() {
        return getSheetViewInfo().getLeftCol(colScrollPane(getActivePane()));
    }

    public void setLeftCol(int col) {
        DK dk = getSheetViewInfo();
        dk.setLeftCol(colScrollPane(getActivePane()), Math.max(col, dk.isFrozenPanes() ? dk.getFrozenCol() : 0));
        invalidate();
    }

    public void showActiveCell() {
        showCell(getActiveRow(), getActiveCol());
    }

    public void showCell(int row, int col) {
        showCell(getSheetViewInfo().pickActivePane(row, col), row, col);
    }

    /**
     * Scrolls the pane (in the directions it scrolls) so that the cell shows in full, or at its
     * top left when it is larger than the pane.
     */
    public void showCell(int pane, int row, int col) {
        DK dk = getSheetViewInfo();
        XA p = getPainter(pane, 127);
        if (dk.isRowScrolling(pane)) {
            EE rows = p.m_rowList;
            if (row < rows.Z()) {
                dk.setTopRow(pane, row);
            } else if (row > rows.B()) {
                dk.setTopRow(pane, firstToShow(rows, row));
            }
        }
        if (dk.isColScrolling(pane)) {
            EE cols = p.m_colList;
            if (col < cols.Z()) {
                dk.setLeftCol(pane, col);
            } else if (col > cols.B()) {
                dk.setLeftCol(pane, firstToShow(cols, col));
            }
        }
        invalidate();
    }

    // The first index that shows index at the end of the pane.
    private static int firstToShow(EE list, int index) {
        int extent = list.W - list.P;
        int first = index;
        int used = list.sizeOf(index, index);
        while (first > list.Z() && used + list.sizeOf(first - 1, first - 1) <= extent) {
            used += list.sizeOf(--first, first);
        }
        return first;
    }

    /**
     * Scrolls the active pane: mode 0 a line on, 1 a line back, 2 a page on, 3 a page back, 4 to
     * the index amount. With moveActiveCell the active cell keeps its place in the pane.
     */
    void I(boolean vertical, boolean moveActiveCell, int mode, int amount, boolean update) {
        int pane = vertical ? rowScrollPane(getActivePane()) : colScrollPane(getActivePane());
        XA p = getPainter(pane, 127);
        EE list = vertical ? p.m_rowList : p.m_colList;
        int first = list.Z();
        int target;
        switch (mode) {
        case 0:
            target = list.I(first, first + 1);
            break;
        case 1:
            target = list.I(first, first - 1);
            break;
        case 2:
            target = list.I(first, Math.max(list.B(), first + 1));
            break;
        case 3:
            target = Math.max(0, first - (list.B() - first + 1));
            break;
        default:
            target = amount;
            break;
        }
        DK dk = getSheetViewInfo();
        int min = dk.isFrozenPanes() ? (vertical ? dk.getFrozenRow() : dk.getFrozenCol()) : 0;
        target = Math.max(target, min);
        if (vertical) {
            dk.setTopRow(pane, target);
        } else {
            dk.setLeftCol(pane, target);
        }
        if (moveActiveCell && target != first) {
            RG sel = getSelection();
            int row = sel.getActiveRow() + (vertical ? target - first : 0);
            int col = sel.getActiveCol() + (vertical ? 0 : target - first);
            sel.setSelection(Math.max(row, 0), Math.max(col, 0));
        }
        if (update) {
            invalidate();
        }
    }

    // ------------------------------------------------------------------------
    // Geometry.
    // ------------------------------------------------------------------------

    /**
     * The pixel rectangle of a range in the pane that shows its first cell; 1 when some of it
     * shows, 0 otherwise.
     */
    public int rangeToPixels(int row1, int col1, int row2, int col2, P.QZ rect) {
        int pane = getSheetViewInfo().pickActivePane(row1, col1);
        XA p = getPainter(pane, 127);
        int left = p.m_colList.P + p.m_colList.offsetOf(col1);
        int top = p.m_rowList.P + p.m_rowList.offsetOf(row1);
        rect.set(left, top, left + p.m_colList.sizeOf(col1, col2), top + p.m_rowList.sizeOf(row1, row2));
        return isShown(p, rect) ? 1 : 0;
    }

    private boolean isShown(XA p, P.QZ rect) {
        return isVisiblePane(p.pane) && rect.right > p.m_colList.P && rect.left < p.N.right
                && rect.bottom > p.m_rowList.P && rect.top < p.N.bottom;
    }

    /**
     * The pixel rectangle of an object whose corners are at column x and row y positions, as
     * CZ.addObject takes them and HS.getPos gives them, in the pane that shows its first corner;
     * 1 when some of it shows, 0 otherwise.
     */
    public int objectPosToPixels(double x1, double y1, double x2, double y2, P.QZ rect) {
        UC anchor = new UC();
        anchor.setPosition(x1, y1, x2, y2);
        XA p = getPainter(getSheetViewInfo().pickActivePane(anchor.getRow1(), anchor.getCol1()), 127);
        anchorToPixels(anchor, p, rect);
        return isShown(p, rect) ? 1 : 0;
    }

    // ------------------------------------------------------------------------
    // Fitting sizes to the cells.
    // ------------------------------------------------------------------------

    // Fits the widths of the columns to the cells of the rows, on the shown sheet.
    public void setColWidthAuto(int row1, int col1, int row2, int col2, boolean bOn) throws ResourceException {
        setColumnWidthAuto(getSheet(), row1, col1, row2, col2, bOn);
    }

    private java.awt.FontMetrics metrics(P.T_2 font) {
        if (measure == null) {
            measure = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics();
        }
        int style = (font.m_bBold ? java.awt.Font.BOLD : 0) | (font.m_bItalic ? java.awt.Font.ITALIC : 0);
        // Font heights are in twips; measured at 100% on a 96 dpi screen.
        return measure.getFontMetrics(new java.awt.Font(font.m_name, style, Math.max(1, font.m_nHeight * 96 / 1440)));
    }

    /**
     * Each column gets the width of its widest formatted text in the rows, plus a margin; empty
     * columns keep theirs. Widths are set in the sheet's units.
     */
    public boolean setColumnWidthAuto(Worksheet sheet, int row1, int col1, int row2, int col2, boolean bOn)
            throws ResourceException {
        int unit = Math.max(sheet.getDefaultCharWidth(book.I(bookViewInfo, sheet.getSheetNumber())), 1);
        int lastRow = Math.min(row2, sheet.getLastRow());
        int lastCol = Math.min(col2, sheet.getLastCol());
        for (int col = col1; col <= lastCol; col++) {
            int widest = 0;
            for (int row = row1; row <= lastRow; row++) {
                DC cell = sheet.getCell(row, col);
                if (cell == null) {
                    continue;
                }
                String text = sheet.getFormattedText(row, col);
                if (text.length() == 0) {
                    continue;
                }
                java.awt.FontMetrics fm = metrics(sheet.getTmpFormat(cell, row, col, 0).getFont());
                for (String line : text.split("\n")) {
                    widest = Math.max(widest, fm.stringWidth(line));
                }
            }
            if (widest > 0) {
                // Measured at 100%; the character width is at the view's zoom.
                int pixels = widest * getScale() / 100 + unit / 2 + 1;
                int width = book.isColWidthInTwips() ? pixels * 1440 * 100 / (book.getDefaultFontUnit() * getScale())
                        : pixels * 256 / unit;
                sheet.setColWidth(col, col, Math.min(width, 65280), bOn);
            }
        }
        return true;
    }

    // The pixels of a column of the sheet at 100%, as that sheet's view shows it.
    private int colPixelsAt100(Worksheet sheet, int col) {
        if (sheet.isColHidden(col)) {
            return 0;
        }
        DK dk = book.I(bookViewInfo, sheet.getSheetNumber());
        int size = sheet.getColWidth(col);
        int pixels = book.isColWidthInTwips() ? (int) Math.round((double) size * book.getDefaultFontUnit() / 1440.0)
                : size * Math.max(sheet.getDefaultCharWidth(dk), 1) * 100 / (256 * dk.getScale());
        return dk.isShowFormulas() ? pixels * 2 : pixels;
    }

    /**
     * Each row gets the height of its highest font times its lines of text; wrapped text counts
     * the lines it wraps to in its column.
     */
    public boolean setRowHeightAuto(Worksheet sheet, int row1, int col1, int row2, int col2, boolean bOn)
            throws ResourceException {
        refreshUnits();
        int lastRow = Math.min(row2, sheet.getLastRow());
        for (int row = row1; row <= lastRow; row++) {
            int highest = 0;
            int lastCol = Math.min(col2, sheet.getLastColForRow(row));
            for (int col = col1; col <= lastCol; col++) {
                DC cell = sheet.getCell(row, col);
                if (cell == null) {
                    continue;
                }
                AS format = sheet.getTmpFormat(cell, row, col, 0);
                String text = sheet.getFormattedText(row, col);
                int lines = text.split("\n", -1).length;
                if (format.m_bWrap) {
                    int width = Math.max(colPixelsAt100(sheet, col), 1);
                    lines = Math.max(lines, (metrics(format.getFont()).stringWidth(text) + width - 1) / width);
                }
                // A line is 1.275 times the font height, as 10 points give 12.75.
                highest = Math.max(highest, (int) Math.ceil(format.getFont().m_nHeight * 1.275) * lines);
            }
            // A row that already fits is left alone, so laying out does not report a change.
            if (highest > 0 && (highest != sheet.getRowHeight(row) || !sheet.isRowHeightAutomatic(row))) {
                sheet.setRowHeight(row, row, highest, true, bOn);
            }
        }
        return true;
    }
}
