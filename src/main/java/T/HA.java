package T;

/**
 * Base of the mouse trackers over a sheet view. By itself it selects: a press on a cell selects
 * it (Control adds an area, Shift extends the selection), a press on a header selects the whole
 * rows or columns (on the corner the whole sheet), and moving with the button down extends the
 * selection.
 */
public abstract class HA extends N.V_2 {
    private final HK cell = new HK();

    protected HA(SD controller, short mode, boolean autoScroll) {
        super(controller, mode, autoScroll);
    }

    public KL getView() {
        return ((SD) A).getSSView();
    }

    protected SD controller() {
        return (SD) A;
    }

    // Over a pane of the view.
    public boolean hit() {
        return getView().getPane(getX(), getY()) >= 0;
    }

    /**
     * The cell under the mouse (row or column -1 over a header); false outside the panes.
     */
    protected boolean cellAt(HK cell, boolean beyond) {
        return getView().getCellAt(getX(), getY(), cell, beyond);
    }

    // The pixel rectangle of a selection of one area, when it shows.
    protected boolean selectionRect(P.QZ rect) {
        RG sel = getView().getSelection();
        if (sel.getAreaCount() != 1) {
            return false;
        }
        GK area = sel.getAreaConst(0);
        return getView().rangeToPixels(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), rect) == 1;
    }

    // Whether the mouse is on the frame of the selection, within tolerance pixels.
    protected boolean onSelectionFrame(int tolerance) {
        P.QZ rect = new P.QZ();
        if (!selectionRect(rect)) {
            return false;
        }
        int x = getX();
        int y = getY();
        boolean inside = x >= rect.left - tolerance && x <= rect.right + tolerance && y >= rect.top - tolerance
                && y <= rect.bottom + tolerance;
        boolean onEdge = Math.abs(x - rect.left) <= tolerance || Math.abs(x - rect.right) <= tolerance
                || Math.abs(y - rect.top) <= tolerance || Math.abs(y - rect.bottom) <= tolerance;
        return inside && onEdge;
    }

    public boolean down() {
        if (!cellAt(cell, false)) {
            return false;
        }
        KL view = getView();
        RG sel = view.getSelection();
        if (cell.getRow() < 0 && cell.getCol() < 0) {
            // The corner where the headers meet: the whole sheet.
            sel.setSelection(0, 0, GK.MAX_ROW, GK.MAX_COL, view.getTopRow(), view.getLeftCol(), GK.MAX_ROW, GK.MAX_COL);
        } else if (cell.getRow() < 0 || cell.getCol() < 0) {
            // A header: whole columns or whole rows.
            int row1 = cell.getRow() < 0 ? 0 : cell.getRow();
            int col1 = cell.getCol() < 0 ? 0 : cell.getCol();
            int row2 = cell.getRow() < 0 ? GK.MAX_ROW : cell.getRow();
            int col2 = cell.getCol() < 0 ? GK.MAX_COL : cell.getCol();
            sel.setSelection(row1, col1, row2, col2, row1 == 0 ? view.getTopRow() : row1,
                    col1 == 0 ? view.getLeftCol() : col1, row2, col2);
        } else if (isControlDown()) {
            sel.add(cell.getRow(), cell.getCol());
            sel.setActive(cell.getRow(), cell.getCol());
        } else if (A.isShiftDown()) {
            controller().extendSelectionTo(cell.getRow(), cell.getCol(), true);
        } else {
            view.I(cell.getRow(), cell.getCol(), cell.getRow(), cell.getCol(), cell.getRow(), cell.getCol(),
                    cell.getRow(), cell.getCol(), true);
        }
        view.invalidateSelection();
        return true;
    }

    public boolean move() {
        if (cellAt(cell, true) && cell.getRow() >= 0 && cell.getCol() >= 0) {
            controller().extendSelectionTo(cell.getRow(), cell.getCol(), getView().getActivePane());
        }
        return true;
    }

    public boolean up() {
        return true;
    }
}
