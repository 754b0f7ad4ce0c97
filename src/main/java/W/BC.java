package W;

import app.shape.Worksheet;

/**
 * The controller of the pivot tables a sheet view shows: a double click on a cell of a pivot
 * table selects the whole table.
 */
public class BC extends N.SI {
    private final T.KL view;
    private final SelectTable select = new SelectTable();

    public BC(T.SD controller, T.KL view) {
        super(view);
        this.view = view;
    }

    protected boolean I(N.V_2[] hit) {
        if (select.hit()) {
            hit[0] = select;
            return true;
        }
        return false;
    }

    private final class SelectTable extends N.V_2 {
        private XF table;

        SelectTable() {
            super(BC.this, (short) 0, false);
        }

        public boolean hit() {
            T.HK cell = new T.HK();
            Worksheet sheet = view.getSheet();
            table = null;
            if (sheet.getPivotRangeCount() > 0 && view.getCellAt(getX(), getY(), cell, false) && cell.getRow() >= 0
                    && cell.getCol() >= 0) {
                table = sheet.getPivotRange(new T.EK(cell.getRow(), cell.getCol(), cell.getRow(), cell.getCol()));
            }
            return table != null;
        }

        // A single press is left to the sheet's own selection.
        public boolean down() {
            return false;
        }

        public boolean dblClk() {
            T.EK bounds = table.getBounds();
            view.getSelection().setSelection(bounds.getRow1(), bounds.getCol1(), bounds.getRow2(), bounds.getCol2());
            view.invalidateSelection();
            return true;
        }
    }
}
