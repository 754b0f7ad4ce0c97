package W;

import app.shape.Worksheet;

/**
 * The controller of the pivot tables a sheet view shows: a double click on a cell of a pivot
 * table selects the whole table; a press and a drag select cells as on the rest of the sheet.
 */
public class BC extends N.SI {
    private final T.KL view;
    private final SelectTable select;

    public BC(T.SD controller, T.KL view) {
        super(view);
        this.view = view;
        this.select = new SelectTable(controller);
    }

    protected boolean I(N.V_2[] hit) {
        if (select.hit()) {
            hit[0] = select;
            return true;
        }
        return false;
    }

    private final class SelectTable extends T.HA {
        private XF table;

        SelectTable(T.SD controller) {
            super(controller, (short) 0, false);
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

        public boolean dblClk() {
            T.EK bounds = table.getBounds();
            view.getSelection().setSelection(bounds.getRow1(), bounds.getCol1(), bounds.getRow2(), bounds.getCol2());
            view.invalidateSelection();
            return true;
        }
    }
}
