package S;

import app.graphics.ShapeContainer;
import app.paint.PaintRectLong;

/**
 * The controller of a sheet view's drawing: a press on a shape selects it (Shift adds it to the
 * selection) and a drag moves it. Shapes lie where the view shows their anchors, in the drawing
 * of the sheet it shows now.
 */
public class O_2 extends N.SI {
    private final T.KL view;
    private final Select select = new Select();

    public O_2(T.SD controller, TB drawingView) {
        super(controller.getView());
        this.view = controller.getSSView();
    }

    protected boolean I(N.V_2[] hit) {
        if (select.hit()) {
            hit[0] = select;
            return true;
        }
        return false;
    }

    // The top shape under the mouse, or null.
    DB shapeAt(int x, int y) {
        ShapeContainer drawing = view.getDrawingView().getDrawing();
        P.QZ rect = new P.QZ();
        for (int i = drawing.getShapeCount(); i-- > 0;) {
            DB shape = drawing.getShapeImpl(i);
            view.shapeToPixels(shape, rect);
            if (x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom) {
                return shape;
            }
        }
        return null;
    }

    private final class Select extends N.V_2 {
        private DB shape;
        // The shape's anchor and the mouse when pressed.
        private T.UC from;
        private int pressX;
        private int pressY;

        Select() {
            super(O_2.this, (short) 0, false);
        }

        public boolean hit() {
            shape = shapeAt(getX(), getY());
            return shape != null;
        }

        public boolean down() {
            TC selection = view.getDrawingView().getSelection();
            if (!O_2.this.isShiftDown()) {
                selection.clear();
            }
            if (!selection.isSelected(shape)) {
                selection.add(shape);
            }
            from = (T.UC) ((T.UC) shape.getClientAnchorReadOnly()).clone(null);
            pressX = getX();
            pressY = getY();
            view.invalidate();
            return true;
        }

        // A double click on a text box edits its text in an area over the box.
        public boolean dblClk() {
            if (shape.m_ct == null) {
                return false;
            }
            P.QZ rect = new P.QZ();
            view.shapeToPixels(shape, rect);
            ((T.SD) view.getController()).startEditTextbox(shape.m_ct, rect);
            return true;
        }

        // The shape moves as far as the mouse, in the sheet's pixels at 100%.
        public boolean move() {
            int scale = view.getSheetViewInfo().getScale();
            long dx = (getX() - pressX) * 100L / scale;
            long dy = (getY() - pressY) * 100L / scale;
            PaintRectLong rect = new PaintRectLong();
            shape.m_dg.getClient().getRectPixels(from, rect);
            T.UC to = (T.UC) from.clone(null);
            view.getSheet().pixelsToRange(to, rect.left + dx, rect.top + dy, rect.right + dx, rect.bottom + dy);
            shape.setClientAnchorDirect(to);
            view.invalidate();
            return true;
        }
    }
}
