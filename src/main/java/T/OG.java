package T;

/**
 * While a formula is edited (in this view or in the one with the focus), picks its reference:
 * the cells pressed and dragged over are selected, and their reference goes into the formula
 * when the button is let go.
 */
class OG extends HA {
    OG(SD controller) {
        super(controller, (short) 0, true);
    }

    // The controller with the formula edit, or null.
    private SD editing() {
        SD own = controller();
        if (own.activeEditor != null && own.activeEditor.C()) {
            return own;
        }
        IZ current = own.getBookUI().m_cache.getCurrentBookListener();
        if (current instanceof KL) {
            SD other = (SD) ((KL) current).getController();
            if (other != null && other.activeEditor != null && other.activeEditor.C()) {
                return other;
            }
        }
        return null;
    }

    public boolean hit() {
        HK cell = new HK();
        return editing() != null && cellAt(cell, false) && cell.getRow() >= 0 && cell.getCol() >= 0;
    }

    public boolean down() {
        HK cell = new HK();
        if (!cellAt(cell, false) || cell.getRow() < 0 || cell.getCol() < 0) {
            return false;
        }
        getView().getSelection().setSelection(cell.getRow(), cell.getCol());
        getView().invalidateSelection();
        return true;
    }

    public boolean up() {
        SD owner = editing();
        if (owner != null) {
            owner.commitCellEdit();
        }
        return true;
    }
}
