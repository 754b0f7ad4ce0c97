package T;

/**
 * Moves the selected cells by dragging the frame of the selection; with Control held they are
 * copied instead.
 */
public class XJ extends HA {
    private final HK start = new HK();
    private final HK current = new HK();

    XJ(SD controller) {
        this(controller, (short) 28);
    }

    protected XJ(SD controller, short id) {
        super(controller, id, true);
    }

    public boolean hit() {
        return getButton() == 1 && onFrame();
    }

    // On the selection's frame, but not on the fill handle's corner, while no cell is edited.
    protected boolean onFrame() {
        return !controller().isEditing() && onSelectionFrame(2) && !controller().fillHandleHit.hit();
    }

    public boolean down() {
        if (!cellAt(start, true)) {
            return false;
        }
        current.set(start.getRow(), start.getCol());
        return true;
    }

    public boolean move() {
        cellAt(current, true);
        return true;
    }

    public boolean up() {
        int deltaRow = current.getRow() - start.getRow();
        int deltaCol = current.getCol() - start.getCol();
        KL view = getView();
        RG sel = view.getSelection();
        if (start.getRow() < 0 || start.getCol() < 0 || current.getRow() < 0 || current.getCol() < 0
                || (deltaRow == 0 && deltaCol == 0) || sel.getAreaCount() != 1) {
            return true;
        }
        GK src = sel.getAreaConst(0);
        EK dest = new EK(src.getRow1() + deltaRow, src.getCol1() + deltaCol, src.getRow2() + deltaRow,
                src.getCol2() + deltaCol);
        if (dest.getRow1() < 0 || dest.getCol1() < 0) {
            return true;
        }
        try {
            drop(view, sel, src, dest);
        } catch (app.core.ResourceException e) {
            view.showError(e);
        }
        return true;
    }

    // Moves the cells to dest, or copies them there with Control held, as one undoable edit.
    protected void drop(KL view, RG sel, GK src, EK dest) throws app.core.ResourceException {
        SD s = controller();
        TK undo = s.wantsUndoableEdit() ? TK.getRegionEdit(view, 1073741925) : null;
        if (isControlDown()) {
            s.getAction().copyRange(dest, new EK(src), (short) 15, false, (short) 7);
        } else {
            s.getAction().moveRange(src.getRow1(), src.getCol1(), src.getRow2(), src.getCol2(), dest.getRow1() - src.getRow1(),
                    dest.getCol1() - src.getCol1(), false, false, 0);
        }
        sel.setSelection(dest.getRow1(), dest.getCol1(), dest.getRow2(), dest.getCol2());
        s.fireUndoableEdit(undo);
    }
}
