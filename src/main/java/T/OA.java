/*
 * Lets the user drag the header pane's corner. hit accepts a press within cornerOffset pixels of
 * the corner and records the press point and the current header sizes. up turns the drag into new
 * header sizes on the controller's action. up relies on the fields hit set.
 */
package T;

/**
 * Resizes the headers by dragging the bottom right corner of the box where the row and column
 * headers meet: the row headers get wider and the column headers higher.
 */
class OA extends HA {
    private static final int cornerOffset = 4;
    private int startX;
    private int startY;
    private int width;
    private int height;

    OA(SD controller) {
        super(controller, (short) 27, false);
    }

    public boolean hit() {
        KL view = getView();
        if (view.getPane(getX(), getY()) != 3) {
            return false;
        }
        XA painter = view.getPainter(3, 127);
        EE cols = painter.m_colList;
        EE rows = painter.m_rowList;
        if (Math.abs(getX() - cols.P) > cornerOffset || Math.abs(getY() - rows.P) > cornerOffset) {
            return false;
        }
        startX = getX();
        startY = getY();
        width = cols.P - cols.O;
        height = rows.P - rows.O;
        return true;
    }

    public boolean down() {
        return true;
    }

    public boolean up() {
        KL view = getView();
        UI book = view.getBook();
        int scale = view.getSheetViewInfo().getScale();
        // The drag delta is added to the starting size and clamped at zero: width 40, pressed at x
        // 100 and let go at x 130, gives 70 pixels.
        int pixelsX = Math.max(width + getX() - startX, 0);
        int pixelsY = Math.max(height + getY() - startY, 0);
        // The long casts keep pixels times 144000 from overflowing int, and Math.max stops a zero
        // char width from dividing by zero.
        int headerWidth = book.isColWidthInTwips()
                ? (int) ((long) pixelsX * 1440 * 100 / ((long) book.getDefaultFontUnit() * scale))
                : pixelsX * 256 / Math.max(view.getSheet().getDefaultCharWidth(view.getSheetViewInfo()), 1);
        SheetAction action = controller().getAction();
        action.setHeaderWidth(headerWidth);
        action.setHeaderHeight((int) ((long) pixelsY * 1440 * 100 / ((long) book.getRowUnit() * scale)));
        view.invalidate();
        return true;
    }
}
