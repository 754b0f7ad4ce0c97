package T;

/**
 * Fills from the selection by dragging the fill handle at its bottom right corner: the cells
 * dragged over, down or across, continue the series of the selected ones.
 */
class LA extends HA {
    private final HK current = new HK();

    LA(SD controller) {
        super(controller, (short) 29, true);
    }

    public boolean hit() {
        P.QZ rect = new P.QZ();
        return !controller().isEditing() && selectionRect(rect) && Math.abs(getX() - rect.right) <= 3
                && Math.abs(getY() - rect.bottom) <= 3;
    }

    public boolean down() {
        current.set(-1, -1);
        return true;
    }

    public boolean move() {
        cellAt(current, true);
        return true;
    }

    public boolean up() {
        KL view = getView();
        RG sel = view.getSelection();
        if (current.getRow() < 0 || current.getCol() < 0 || sel.getAreaCount() != 1) {
            return true;
        }
        GK src = sel.getAreaConst(0);
        // The fill goes the way the mouse went further beyond the selection.
        int below = current.getRow() - src.getRow2();
        int right = current.getCol() - src.getCol2();
        int row2 = src.getRow2();
        int col2 = src.getCol2();
        if (below >= right && below > 0) {
            row2 = current.getRow();
        } else if (right > 0) {
            col2 = current.getCol();
        } else {
            return true;
        }
        SD s = controller();
        try {
            TK undo = s.wantsUndoableEdit() ? TK.getRegionEdit(view, 1073741925) : null;
            s.getAction().autoFill(src.getRow1(), src.getCol1(), src.getRow2(), src.getCol2(), row2, col2, 0);
            sel.setSelection(src.getRow1(), src.getCol1(), row2, col2);
            s.fireUndoableEdit(undo);
        } catch (app.core.ResourceException e) {
            view.showError(e);
        }
        return true;
    }
}
