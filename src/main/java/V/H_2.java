package V;

/**
 * Drags a copy of the selected cells with the right mouse button: pressed on the frame of the
 * selection, the cells are copied to where the button is let go.
 */
public class H_2 extends T.HA {
    private final T.HK start = new T.HK();
    private final T.HK current = new T.HK();

    public H_2(T.SD controller) {
        super(controller, (short) 30, true);
    }

    public boolean hit() {
        return getButton() == 3 && !controller().isEditing() && onSelectionFrame(2);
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
        T.KL view = getView();
        T.RG sel = view.getSelection();
        int deltaRow = current.getRow() - start.getRow();
        int deltaCol = current.getCol() - start.getCol();
        if (start.getRow() < 0 || start.getCol() < 0 || current.getRow() < 0 || current.getCol() < 0
                || (deltaRow == 0 && deltaCol == 0) || sel.getAreaCount() != 1) {
            return true;
        }
        T.GK src = sel.getAreaConst(0);
        T.EK dest = new T.EK(src.getRow1() + deltaRow, src.getCol1() + deltaCol, src.getRow2() + deltaRow,
                src.getCol2() + deltaCol);
        if (dest.getRow1() < 0 || dest.getCol1() < 0) {
            return true;
        }
        try {
            controller().getAction().copyRange(dest, new T.EK(src), (short) 15, false, (short) 7);
            sel.setSelection(dest.getRow1(), dest.getCol1(), dest.getRow2(), dest.getCol2());
        } catch (app.core.ResourceException e) {
            view.showError(e);
        }
        return true;
    }
}
