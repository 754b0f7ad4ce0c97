package T;

import app.shape.Worksheet;
import CI.SI;

/**
 * The selection of one pane of a sheet view: its areas, the active cell (F) and the cell the
 * selection was extended to (D). C and B are the first and last selected characters when only
 * part of the active cell's text is selected, -1 otherwise.
 */
public class RG extends YE {
    final DK J;
    final HK F = new HK();
    final HK D = new HK();
    int C = -1;
    int B = -1;
    private int refreshDepth;
    private YE extraRange;

    public RG(DK owner) {
        super(owner.getGroup());
        J = owner;
    }

    protected CI.KB createCopy(SI si) {
        return new RG(J);
    }

    // From a plain range (as CZ.setSelectedCells gives) the active cell is its first cell.
    protected void copyFrom(CI.X_2 source, SI si) {
        super.copyFrom(source, si);
        if (!(source instanceof RG)) {
            GK first = getAreaCount() > 0 ? getAreaConst(0) : null;
            setActive(first != null ? first.getRow1() : 0, first != null ? first.getCol1() : 0);
            C = B = -1;
            return;
        }
        RG src = (RG) source;
        F.set(src.F.getRow(), src.F.getCol());
        D.set(src.D.getRow(), src.D.getCol());
        C = src.C;
        B = src.B;
    }

    // A copy that belongs to the given view.
    public RG clone(DK owner) {
        RG copy = new RG(owner);
        copy.silentCopy(this, null);
        return copy;
    }

    // Copies without telling the view.
    public void silentCopy(RG source, SI si) {
        refreshDepth++;
        try {
            copy(source, si);
        } finally {
            refreshDepth--;
        }
    }

    // A selection has no hooks to route.
    protected void checkNeedsHooked() {
    }

    // The selection's hook over pivot tables rebuilds it from their parts.
    protected W.WJ createCheckHooks() {
        return new W.PS(this);
    }

    /**
     * The cells that go with the selected parts of a pivot table without being selected, such as
     * the data of a selected label.
     */
    public YE getExtraRange() {
        if (extraRange == null) {
            extraRange = new YE(getGroup());
        }
        return extraRange;
    }

    protected void invalidate() {
        if (refreshDepth == 0 && J != null) {
            J.notifyChanged();
        }
    }

    public void beginSheetRefresh() {
        refreshDepth++;
    }

    public void endSheetRefresh() {
        if (--refreshDepth == 0) {
            invalidate();
        }
    }

    // ------------------------------------------------------------------------
    // Active cell and extent.
    // ------------------------------------------------------------------------

    public KK getActiveCellConst() {
        return F;
    }

    public int getActiveRow() {
        return F.getRow();
    }

    public int getActiveCol() {
        return F.getCol();
    }

    public int getExtentRow() {
        return D.getRow();
    }

    public int getExtentCol() {
        return D.getCol();
    }

    public void setSelection(int row, int col) {
        setSelection(row, col, row, col, row, col, row, col);
    }

    public void setSelection(int row1, int col1, int row2, int col2) {
        setSelection(row1, col1, row2, col2, row1, col1, row2, col2);
    }

    /**
     * One area, with the active cell and the cell it extends to.
     */
    public void setSelection(int row1, int col1, int row2, int col2, int activeRow, int activeCol,
            int extentRow, int extentCol) {
        refreshDepth++;
        try {
            clearAreas();
            add(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2));
            F.set(activeRow, activeCol);
            D.set(extentRow, extentCol);
            C = B = -1;
        } finally {
            refreshDepth--;
        }
        invalidate();
    }

    // Moves the active cell alone, as a file states it.
    public void setActive(int row, int col) {
        F.set(row, col);
        D.set(row, col);
    }

    /**
     * Inside the selection only the active cell moves; elsewhere the cell becomes the selection.
     */
    public void setActiveCell(int row, int col) {
        if (areaIndexOf(row, col) < 0) {
            setSelection(row, col);
        } else {
            F.set(row, col);
            C = B = -1;
            invalidate();
        }
    }

    // The area holding the cell, or -1.
    private int areaIndexOf(int row, int col) {
        for (int i = 0; i < getAreaCount(); i++) {
            GK a = getAreaConst(i);
            if (row >= a.getRow1() && row <= a.getRow2() && col >= a.getCol1() && col <= a.getCol2()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The area with the active cell (or the last area) now spans from the active cell to the
     * given cell.
     */
    public void extend(int row, int col) {
        int index = areaIndexOf(F.getRow(), F.getCol());
        if (index < 0) {
            index = getAreaCount() - 1;
        }
        if (index < 0) {
            setSelection(row, col);
            return;
        }
        setArea(index, new EK(Math.min(row, F.getRow()), Math.min(col, F.getCol()),
                Math.max(row, F.getRow()), Math.max(col, F.getCol())));
        D.set(row, col);
    }

    /**
     * Moves the active cell one step along the row (or down the column), backwards when asked.
     * A single cell moves the selection; otherwise the active cell walks through the areas in
     * order and wraps.
     */
    public void advanceActiveCell(boolean alongRow, boolean backward) {
        int count = getAreaCount();
        if (count == 0) {
            return;
        }
        int step = backward ? -1 : 1;
        int row = F.getRow();
        int col = F.getCol();
        int index = Math.max(areaIndexOf(row, col), 0);
        GK a = getAreaConst(index);
        if (count == 1 && a.getRow1() == a.getRow2() && a.getCol1() == a.getCol2()) {
            if (alongRow) {
                col = Math.max(0, Math.min(GK.MAX_COL, col + step));
            } else {
                row = Math.max(0, Math.min(GK.MAX_ROW, row + step));
            }
            setSelection(row, col);
            return;
        }
        boolean wrapped;
        if (alongRow) {
            col += step;
            wrapped = col < a.getCol1() || col > a.getCol2();
            if (wrapped) {
                col = backward ? a.getCol2() : a.getCol1();
                row += step;
                wrapped = row < a.getRow1() || row > a.getRow2();
            }
        } else {
            row += step;
            wrapped = row < a.getRow1() || row > a.getRow2();
            if (wrapped) {
                row = backward ? a.getRow2() : a.getRow1();
                col += step;
                wrapped = col < a.getCol1() || col > a.getCol2();
            }
        }
        if (wrapped) {
            a = getAreaConst((index + step + count) % count);
            row = backward ? a.getRow2() : a.getRow1();
            col = backward ? a.getCol2() : a.getCol1();
        }
        F.set(row, col);
        C = B = -1;
        invalidate();
    }

    // ------------------------------------------------------------------------
    // State.
    // ------------------------------------------------------------------------

    public boolean isEmptySelection() {
        return getAreaCount() == 0;
    }

    // Whether the active cell can be shown: the selection has one and its row and column are
    // not hidden.
    public boolean isShowableSelection() {
        Worksheet sheet = J.getSheet();
        return getAreaCount() > 0 && !sheet.isRowHidden(F.getRow()) && !sheet.isColHidden(F.getCol());
    }

    public boolean hasTextSelection(Worksheet sheet) {
        return C >= 0 && B >= C && sheet.getCell(F.getRow(), F.getCol()) != null;
    }

    /**
     * Keeps what a protected sheet lets the user select: nothing when the active cell may not
     * be selected, only the active cell when locked cells may not be.
     */
    public void checkProtection() {
        Worksheet sheet = J.getSheet();
        if (!sheet.isProtected() || getAreaCount() == 0) {
            return;
        }
        int row = F.getRow();
        int col = F.getCol();
        boolean locked = sheet.getTmpFormat(sheet.getCell(row, col), row, col, 0).isLocked();
        // 1024: locked cells may be selected, 16384: unlocked cells may be.
        if (!sheet.isAllowed(locked ? 1024 : 16384)) {
            clearAreas();
        } else if (!sheet.isAllowed(1024)) {
            setSelection(row, col);
        }
    }
}
