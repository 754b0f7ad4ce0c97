package T;

import app.shape.Worksheet;
import CI.SI;
import CI.UD;

/**
 * How one book view (SZ) shows one sheet: display settings, zoom, panes and the selection of
 * each pane. Panes are numbered as in the file formats: 0 bottom right, 1 top right, 2 bottom
 * left, 3 top left. Without a split only pane 3 shows; a row split adds the bottom panes, a
 * column split the right ones. Frozen panes split at a row and column; other splits at a
 * position in twips.
 */
public class DK extends CI.FJ implements app.shape.BookView, app.shape.HeadingSettings {
    // Bits of allowFlags: what the user may do in the view.
    static final int ALLOW_SELECTIONS = 1, ALLOW_CELL_TEXT_DLG = 2, ALLOW_TABS = 4, ALLOW_ARROWS = 8,
            ALLOW_DELETE = 16, ALLOW_RESIZE = 32, ALLOW_FORMULAS = 64, ALLOW_AUTO_FILL = 128,
            ALLOW_LOCKED_CELLS_MSG = 256, ALLOW_EDIT_HEADERS = 512, ALLOW_IN_CELL_EDITING = 1024;

    private final Worksheet sheet;
    private final SZ bookView;
    private boolean selected;
    private final RG[] selections = new RG[4];
    private int activePane;
    private short scale;
    private short pageLayoutScale;
    private boolean pageLayout;
    private boolean breakPreview;
    private boolean showFormulas;
    private boolean showGridLines;
    private boolean showHeadings;
    private boolean showZeros;
    private boolean defaultGridColor;
    private boolean rightToLeft;
    private boolean showOutlineSymbols;
    private short showHScrollbar;
    private short showVScrollbar;
    private short showSelections;
    private int allowFlags;
    private boolean frozen;
    private boolean frozenNoSplit;
    // Frozen panes: first row and column of the bottom and right panes (0 for no split).
    private int splitRow;
    private int splitCol;
    // Other splits: height of the top panes and width of the left panes, in twips.
    private int splitX;
    private int splitY;
    // First row of the top [0] and bottom [1] panes, first column of the left [0] and right [1].
    private final int[] topRow = new int[2];
    private final int[] leftCol = new int[2];
    private final API api = new API();

    public DK(Worksheet sheet, SZ bookView) {
        this.sheet = sheet;
        this.bookView = bookView;
        for (int i = 0; i < 4; i++) {
            selections[i] = new RG(this);
        }
        setDefaults();
    }

    private void setDefaults() {
        activePane = 3;
        scale = 100;
        pageLayoutScale = 100;
        pageLayout = false;
        breakPreview = false;
        showFormulas = false;
        showGridLines = true;
        showHeadings = true;
        showZeros = true;
        defaultGridColor = true;
        rightToLeft = false;
        showOutlineSymbols = true;
        showHScrollbar = 2;
        showVScrollbar = 2;
        showSelections = 1;
        allowFlags = -1;
        frozen = false;
        frozenNoSplit = false;
        splitRow = splitCol = splitX = splitY = 0;
        topRow[0] = topRow[1] = leftCol[0] = leftCol[1] = 0;
    }

    // ------------------------------------------------------------------------
    // Copying.
    // ------------------------------------------------------------------------

    protected CI.KB createCopy(SI si) {
        return new DK((Worksheet) sheet.getDstCopy(si), bookView);
    }

    protected void copyFrom(CI.X_2 source, SI si) {
        DK src = (DK) source;
        for (int i = 0; i < 4; i++) {
            selections[i].silentCopy(src.selections[i], si);
        }
        selected = src.selected;
        activePane = src.activePane;
        scale = src.scale;
        pageLayoutScale = src.pageLayoutScale;
        pageLayout = src.pageLayout;
        breakPreview = src.breakPreview;
        showFormulas = src.showFormulas;
        showGridLines = src.showGridLines;
        showHeadings = src.showHeadings;
        showZeros = src.showZeros;
        defaultGridColor = src.defaultGridColor;
        rightToLeft = src.rightToLeft;
        showOutlineSymbols = src.showOutlineSymbols;
        showHScrollbar = src.showHScrollbar;
        showVScrollbar = src.showVScrollbar;
        showSelections = src.showSelections;
        allowFlags = src.allowFlags;
        frozen = src.frozen;
        frozenNoSplit = src.frozenNoSplit;
        splitRow = src.splitRow;
        splitCol = src.splitCol;
        splitX = src.splitX;
        splitY = src.splitY;
        System.arraycopy(src.topRow, 0, topRow, 0, 2);
        System.arraycopy(src.leftCol, 0, leftCol, 0, 2);
    }

    // Takes the settings and selections of sh, as the sheet's saved view.
    public void set(DK sh) {
        copyFrom(sh, new SI());
    }

    // Follows the view of the active sheet: grouped sheets show the same selection and panes.
    void Z(DK current) {
        for (int i = 0; i < 4; i++) {
            selections[i].silentCopy(current.selections[i], null);
        }
        activePane = current.activePane;
    }

    public void clear() {
        for (int i = 0; i < 4; i++) {
            selections[i].clear();
        }
    }

    public void init() {
        clear();
        setDefaults();
    }

    // A chart sheet shows no grid and no headings.
    public void initChartView() {
        showGridLines = false;
        showHeadings = false;
    }

    // ------------------------------------------------------------------------
    // Owner, book view and sheet selection.
    // ------------------------------------------------------------------------

    public Worksheet getSheet() {
        return sheet;
    }

    app.core.LockableGroup getGroup() {
        return sheet.getGroup();
    }

    public SZ G() {
        return bookView;
    }

    boolean F() {
        return selected;
    }

    void I(boolean selected, boolean notify) {
        this.selected = selected;
        if (notify) {
            notifyChanged();
        }
    }

    // Drops the sheets the selections were extended over; the sheet is no longer grouped.
    void Z() {
        for (int i = 0; i < 4; i++) {
            selections[i].clearSheets();
        }
    }

    void notifyChanged() {
        if (bookView != null) {
            bookView.notifyChanged();
        }
    }

    public app.shape.SheetView getAPI() {
        return api;
    }

    // ------------------------------------------------------------------------
    // Selections and panes.
    // ------------------------------------------------------------------------

    public RG getSelection() {
        return selections[activePane];
    }

    public RG getSelection(int pane) {
        return selections[pane];
    }

    // The pane's own selection, for loading.
    public RG getSelectionDirect(int pane) {
        return selections[pane];
    }

    // Puts the selection into the pane and makes it the active one.
    public void I(int pane, RG selection) {
        selections[pane].silentCopy(selection, null);
        activePane = pane;
        notifyChanged();
    }

    public int getActivePane() {
        return activePane;
    }

    void setActivePane(int pane) {
        activePane = pane;
    }

    public boolean isFrozenPanes() {
        return frozen;
    }

    boolean isFrozenNoSplit() {
        return frozenNoSplit;
    }

    public int getFrozenRow() {
        return splitRow;
    }

    public int getFrozenCol() {
        return splitCol;
    }

    int getSplitX() {
        return splitX;
    }

    int getSplitY() {
        return splitY;
    }

    boolean hasRowSplit() {
        return frozen ? splitRow > 0 : splitY > 0;
    }

    boolean hasColSplit() {
        return frozen ? splitCol > 0 : splitX > 0;
    }

    static boolean isTopPane(int pane) {
        return pane == 1 || pane == 3;
    }

    static boolean isLeftPane(int pane) {
        return pane == 2 || pane == 3;
    }

    boolean isPaneVisible(int pane) {
        return (isTopPane(pane) || hasRowSplit()) && (isLeftPane(pane) || hasColSplit());
    }

    int getTopRow(int pane) {
        return topRow[isTopPane(pane) ? 0 : 1];
    }

    int getLeftCol(int pane) {
        return leftCol[isLeftPane(pane) ? 0 : 1];
    }

    void setTopRow(int pane, int row) {
        topRow[isTopPane(pane) ? 0 : 1] = row;
    }

    void setLeftCol(int pane, int col) {
        leftCol[isLeftPane(pane) ? 0 : 1] = col;
    }

    // Frozen top panes and frozen left panes do not scroll.
    boolean isRowScrolling(int pane) {
        return !(frozen && isTopPane(pane) && hasRowSplit());
    }

    boolean isColScrolling(int pane) {
        return !(frozen && isLeftPane(pane) && hasColSplit());
    }

    public int getTopRowInActivePane() {
        return getTopRow(activePane);
    }

    public int getLeftColInActivePane() {
        return getLeftCol(activePane);
    }

    /**
     * The pane a cell shows in: with frozen panes the one its row and column fall in, otherwise
     * the active pane, which can scroll to any cell.
     */
    public int pickActivePane(int row, int col) {
        if (!frozen) {
            return activePane;
        }
        boolean top = !hasRowSplit() || row < splitRow;
        boolean left = !hasColSplit() || col < splitCol;
        return top ? (left ? 3 : 1) : (left ? 2 : 0);
    }

    /**
     * Sets the panes as the file formats store them: frozen panes split after ySplit rows and
     * xSplit columns of the top left pane, other splits at xSplit, ySplit twips; topRow and
     * leftCol are the first cell of the bottom right pane.
     */
    public void setPane(boolean frozen, boolean frozenNoSplit, int xSplit, int ySplit, int topRow,
            int leftCol, int pane) {
        this.frozen = frozen;
        this.frozenNoSplit = frozen && frozenNoSplit;
        if (frozen) {
            splitRow = ySplit > 0 ? this.topRow[0] + ySplit : 0;
            splitCol = xSplit > 0 ? this.leftCol[0] + xSplit : 0;
            splitX = splitY = 0;
            this.topRow[1] = Math.max(topRow, splitRow);
            this.leftCol[1] = Math.max(leftCol, splitCol);
        } else {
            splitRow = splitCol = 0;
            splitX = Math.max(xSplit, 0);
            splitY = Math.max(ySplit, 0);
            this.topRow[1] = topRow;
            this.leftCol[1] = leftCol;
        }
        RG sel = getSelection();
        activePane = isPaneVisible(pane) ? pane : 3;
        if (selections[activePane] != sel && selections[activePane].getAreaCount() == 0) {
            selections[activePane].silentCopy(sel, null);
        }
        notifyChanged();
    }

    // Back to one pane, keeping the top left cell.
    void unfreeze() {
        RG sel = getSelection();
        frozen = frozenNoSplit = false;
        splitRow = splitCol = splitX = splitY = 0;
        if (selections[3] != sel) {
            selections[3].silentCopy(sel, null);
        }
        activePane = 3;
        notifyChanged();
    }

    // ------------------------------------------------------------------------
    // Display settings.
    // ------------------------------------------------------------------------

    /**
     * Loads the window settings: formulas, grid lines, headings, frozen, zero values, default
     * grid colour, right to left, outline symbols, frozen without split, selected; then the top
     * left cell.
     */
    public void I(boolean showFormulas, boolean showGridLines, boolean showHeadings, boolean frozen,
            boolean showZeros, boolean defaultGridColor, boolean rightToLeft, boolean showOutlineSymbols,
            boolean frozenNoSplit, boolean selected, int topRow, int leftCol, UD target) {
        this.showFormulas = showFormulas;
        this.showGridLines = showGridLines;
        this.showHeadings = showHeadings;
        this.frozen = frozen;
        this.showZeros = showZeros;
        this.defaultGridColor = defaultGridColor;
        this.rightToLeft = rightToLeft;
        this.showOutlineSymbols = showOutlineSymbols;
        this.frozenNoSplit = frozenNoSplit;
        this.selected = selected;
        this.topRow[0] = topRow;
        this.leftCol[0] = leftCol;
    }

    // Loads the zoom.
    public void I(short scale, UD target) {
        this.scale = scale;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        if (this.scale != scale) {
            this.scale = (short) scale;
            notifyChanged();
        }
    }

    // Page layout view and its zoom.
    public void I(short pageLayoutScale, boolean pageLayout) {
        this.pageLayoutScale = pageLayoutScale;
        this.pageLayout = pageLayout;
        notifyChanged();
    }

    public boolean A() {
        return pageLayout;
    }

    // Page break preview; the normal view turns page layout off.
    public void Z(boolean notify, boolean breakPreview) {
        this.breakPreview = breakPreview;
        if (breakPreview) {
            pageLayout = false;
        }
        if (notify) {
            notifyChanged();
        }
    }

    public boolean S() {
        return breakPreview;
    }

    public boolean isShowFormulas() {
        return showFormulas;
    }

    public boolean isShowGridLines() {
        return showGridLines;
    }

    public void setShowGridLines(boolean show) {
        showGridLines = show;
        notifyChanged();
    }

    public boolean isShowZeroValues() {
        return showZeros;
    }

    public void setShowZeroValues(boolean show) {
        showZeros = show;
        notifyChanged();
    }

    public boolean isShowColHeading(int index) {
        return showHeadings;
    }

    public boolean isShowRowHeading(int index) {
        return showHeadings;
    }

    public short getShowHScrollbar() {
        return showHScrollbar;
    }

    public void setShowHScrollbar(short show) {
        showHScrollbar = show;
        notifyChanged();
    }

    public short getShowVScrollbar() {
        return showVScrollbar;
    }

    public void setShowVScrollbar(short show) {
        showVScrollbar = show;
        notifyChanged();
    }

    public short getShowSelections() {
        return showSelections;
    }

    public int getMaxRow() {
        return GK.MAX_ROW;
    }

    public int getMaxCol() {
        return GK.MAX_COL;
    }

    // ------------------------------------------------------------------------
    // What the user may do.
    // ------------------------------------------------------------------------

    private boolean isAllowed(int flag) {
        return (allowFlags & flag) != 0;
    }

    public boolean isAllowSelections() {
        return isAllowed(ALLOW_SELECTIONS);
    }

    public boolean isAllowCellTextDlg() {
        return isAllowed(ALLOW_CELL_TEXT_DLG);
    }

    public boolean isAllowTabs() {
        return isAllowed(ALLOW_TABS);
    }

    public boolean isAllowArrows() {
        return isAllowed(ALLOW_ARROWS);
    }

    public boolean isAllowDelete() {
        return isAllowed(ALLOW_DELETE);
    }

    public boolean isAllowResize() {
        return isAllowed(ALLOW_RESIZE);
    }

    public boolean isAllowFormulas() {
        return isAllowed(ALLOW_FORMULAS);
    }

    public boolean isAllowAutoFill() {
        return isAllowed(ALLOW_AUTO_FILL);
    }

    public boolean isAllowLockedCellsErrMsg() {
        return isAllowed(ALLOW_LOCKED_CELLS_MSG);
    }

    public boolean isAllowEditHeaders() {
        return isAllowed(ALLOW_EDIT_HEADERS);
    }

    // In-cell editing needs a sheet that is not a chart sheet.
    public boolean checkAllowInCellEditing() {
        return isAllowed(ALLOW_IN_CELL_EDITING) && !sheet.isChartSheet();
    }

    /**
     * The sheet as one view of a book view shows it.
     */
    private final class API implements app.shape.SheetView {
        public Worksheet getSheet() {
            return sheet;
        }

        public app.shape.BookView getBookView() {
            return DK.this;
        }

        public boolean isSheetSelected() {
            getGroup().getLock();
            try {
                return selected;
            } finally {
                getGroup().releaseLock();
            }
        }

        public void setSheetSelected(boolean flag) {
            getGroup().getLock();
            try {
                bookView.setSheetSelected(sheet.getSheetNumber(), flag);
            } finally {
                getGroup().releaseLock();
            }
        }
    }
}
