/*
 * Handles a drag that starts near a row header edge: hit finds the row and remembers where on the
 * edge the pointer grabbed it, move follows the pointer, and up turns the new pixel height into a
 * row height and applies it as one undoable edit. The calls come in the order hit, down, move, up,
 * and up relies on the fields that hit set.
 */
package T;

/**
 * Resizes row heights by dragging the bottom edge of a row header; rows whose headers are
 * selected as whole rows change together.
 */
class LG extends HA {
    /**
     * Pixel tolerance around the edge; above the edge it is capped at half the row's height, e.g.
     * a row 6 pixels tall is hit from 3 above its edge to 4 below.
     */
    private static final int headerOffset = 4;
    private int rowIndex;
    private int rowStart;
    private int rowHeight;
    private int dragY;
    /**
     * The pointer's offset from the edge at hit time, kept so the edge moves by exactly the drag
     * distance.
     */
    private int hitDelta;

    LG(SD controller) {
        super(controller, (short) 26, false);
    }

    public boolean hit() {
        KL view = getView();
        int pane = view.getPane(getX(), getY());
        if (pane < 0 || controller().isEditing()) {
            return false;
        }
        XA painter = view.getPainter(pane, 127);
        EE cols = painter.m_colList;
        EE rows = painter.m_rowList;
        if (getX() < cols.O || getX() >= cols.P) {
            return false;
        }
        // The first row whose edge band holds the pointer wins.
        for (int i = 0; i < rows.z; i++) {
            EE.Item item = rows.J[i];
            hitDelta = getY() - item.Z;
            if (hitDelta >= -Math.min(headerOffset, item.I() / 2) && hitDelta <= headerOffset) {
                rowIndex = item.C;
                rowStart = dragY = item.Z;
                rowHeight = item.I();
                return true;
            }
        }
        return false;
    }

    public boolean down() {
        return true;
    }

    public boolean move() {
        dragY = getY() - hitDelta;
        return true;
    }

    public boolean up() {
        KL view = getView();
        SD s = controller();
        // Dragging above the row's start by more than its height would give a negative size, so it
        // is clamped to 0.
        int pixels = Math.max(rowHeight + dragY - rowStart, 0);
        // Long arithmetic keeps pixels times 144000 from overflowing; e.g. 20 pixels with a row
        // unit of 15 and a scale of 100 give 20*144000/1500 = 1920.
        int height = (int) ((long) pixels * 1440 * 100 / ((long) view.getBook().getRowUnit() * view.getSheetViewInfo().getScale()));
        RG sel = view.getSelection();
        try {
            // The undo edit is made before any height changes and fired only after they succeed;
            // on failure the error is shown and nothing is fired.
            TK undo = s.wantsUndoableEdit() ? TK.getRegionEdit(view, 1073741918) : null;
            boolean selected = false;
            for (int i = 0; i < sel.getAreaCount(); i++) {
                GK area = sel.getAreaConst(i);
                if (area.isWholeRows() && area.getRow1() <= rowIndex && rowIndex <= area.getRow2()) {
                    selected = true;
                }
            }
            // When the dragged row lies in a whole-row selection area, every whole-row area is
            // resized, not only that one; otherwise just the dragged row changes.
            if (selected) {
                for (int i = 0; i < sel.getAreaCount(); i++) {
                    GK area = sel.getAreaConst(i);
                    if (area.isWholeRows()) {
                        s.getAction().setRowHeight(area.getRow1(), area.getRow2(), height, false, true);
                    }
                }
            } else {
                s.getAction().setRowHeight(rowIndex, rowIndex, height, false, true);
            }
            s.fireUndoableEdit(undo);
        } catch (app.core.ResourceException e) {
            view.showError(e);
        }
        return true;
    }
}
