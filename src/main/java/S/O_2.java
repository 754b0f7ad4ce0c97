package S;

import app.graphics.ShapeContainer;
import app.paint.PaintRectLong;

/**
 * The controller of a sheet view's drawing: a press on a shape selects it (Shift adds it to the
 * selection). Shape rectangles are the pixels the sheet gives for their anchors.
 */
public class O_2 extends N.SI {
    private final TB drawingView;
    private final Select select = new Select();

    public O_2(T.SD controller, TB drawingView) {
        super(controller.getView());
        this.drawingView = drawingView;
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
        ShapeContainer drawing = drawingView.getDrawing();
        PaintRectLong rect = new PaintRectLong();
        for (int i = drawing.getShapeCount(); i-- > 0;) {
            DB shape = drawing.getShapeImpl(i);
            drawing.getClient().getRectPixels(shape.getClientAnchorReadOnly(), rect);
            if (x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom) {
                return shape;
            }
        }
        return null;
    }

    private final class Select extends N.V_2 {
        private DB shape;

        Select() {
            super(O_2.this, (short) 0, false);
        }

        public boolean hit() {
            shape = shapeAt(getX(), getY());
            return shape != null;
        }

        public boolean down() {
            TC selection = drawingView.getSelection();
            if (!O_2.this.isShiftDown()) {
                selection.clear();
            }
            if (!selection.isSelected(shape)) {
                selection.add(shape);
            }
            return true;
        }
    }
}
