package T;

/**
 * Extends the selection from the active cell to the cell pressed with Shift held, and on to the
 * cells the mouse moves over.
 */
class NG extends HA {
    NG(SD controller) {
        super(controller, (short) 0, true);
    }

    public boolean hit() {
        return A.isShiftDown() && !controller().isEditing() && getView().getPane(getX(), getY()) >= 0;
    }

    public boolean down() {
        HK cell = new HK();
        if (!cellAt(cell, false) || cell.getRow() < 0 || cell.getCol() < 0) {
            return false;
        }
        controller().extendSelectionTo(cell.getRow(), cell.getCol(), getView().getActivePane());
        return true;
    }
}
