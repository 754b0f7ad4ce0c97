package S;

import P.QZ;
import app.graphics.ClientAnchor;
import app.graphics.PatriarchGroup;
import app.graphics.ShapeParent;
import app.paint.PaintRectLong;

/**
 * Paints the drawing of a view: one view per shape, built from the top group down, painted back
 * to front. A change of the drawing group's layout count makes it rebuild the views.
 */
public class YZ implements ShapeParent {
   public final TB m_view;
   private SZ root;
   private int layoutCount;
   private final PaintRectLong pixels = new PaintRectLong();

   public YZ(TB view) {
      this.m_view = view;
   }

   public void paint(P.L_2 graphics) {
      PatriarchGroup patriarch = this.m_view.getDrawing().getPatriarchGroupShape();
      int layout = this.m_view.getDrawing().m_dgg.getLayoutCount();
      if (this.root == null) {
         this.root = (SZ)patriarch.createView();
         this.root.init(patriarch, false, this, (SZ)null);
      } else if (layout != this.layoutCount) {
         this.root.resetList();
         this.root.invalidateView();
      }

      this.layoutCount = layout;
      this.root.ensureShapes();
      this.root.getShapePainter().paintView(graphics, this.root);
   }

   // The client sheet places the anchor; a shape without one (the top group) has no rectangle.
   public void getShapeRect(DB shape, QZ rect) {
      ClientAnchor anchor = shape.getClientAnchorReadOnly();
      if (anchor == null) {
         rect.set(0, 0, 0, 0);
      } else {
         shape.m_dg.getClient().getRectPixels(anchor, this.pixels);
         rect.set((int)this.pixels.left, (int)this.pixels.top, (int)this.pixels.right, (int)this.pixels.bottom);
      }
   }
}
