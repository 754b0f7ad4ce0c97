package S;

import P.L_2;
import P.QZ;
import P.UI;
import app.graphics.ShapeParent;
import app.graphics.ShapeUtils;

/**
 * Paints the view of a shape: onPaintStart takes the pen and brush from the shape's colours, paint
 * draws the shape's outline, and onPaintEnd drops pen and brush again. A dragged view is painted
 * where the drag would put it.
 */
public class P_2 {
   protected final ShapeParent parent;
   private final QZ rect = new QZ();

   protected P_2(ShapeParent parent) {
      this.parent = parent;
   }

   public void paintView(L_2 graphics, GB view) {
      this.onPaintStart(graphics, view);
      this.paint(graphics, view);
      this.onPaintEnd(graphics, view);
   }

   protected void onPaintStart(L_2 graphics, GB view) {
      DB shape = view.getShape();
      UI palette = graphics.getPalette();
      graphics.setFill(toDevice(ShapeUtils.getRGB(palette, shape.m_fillColor, 16777215)));
      graphics.setPen(toDevice(ShapeUtils.getRGB(palette, shape.m_lineColor, 0)));
   }

   // Ovals and lines have their own outline; every other shape paints as its rectangle.
   protected void paint(L_2 graphics, GB view) {
      DB shape = view.getShape();
      QZ r = view.getTrackRect();
      if (r == null) {
         this.parent.getShapeRect(shape, this.rect);
         r = this.rect;
      }

      if (shape.m_eType == 1 && shape.m_eShape == 1) {
         graphics.oval(r.left, r.top, r.getWidth(), r.getHeight());
      } else if (shape.m_eType == 1 && shape.m_eShape == 2) {
         // A line runs from corner to corner; one flip makes it rise instead of fall.
         if (shape.m_bFlipH != shape.m_bFlipV) {
            graphics.line(r.left, r.bottom, r.right, r.top);
         } else {
            graphics.line(r.left, r.top, r.right, r.bottom);
         }
      } else {
         graphics.rectangle(r.left, r.top, r.getWidth(), r.getHeight());
      }

      // A text box shows its text inside the outline.
      if (shape.m_ct != null) {
         graphics.drawText(shape.m_ct.getMFText(), new QZ(r.left + 2, r.top + 2, r.right - 2, r.bottom - 2), 0L);
      }
   }

   protected void onPaintEnd(L_2 graphics, GB view) {
      graphics.setNullFill();
      graphics.setNullPen();
   }

   // An RGB as a colour value the device never takes for a palette index.
   private static int toDevice(int rgb) {
      return UI.getActualRGB(UI.getRValue(rgb), UI.getGValue(rgb), UI.getBValue(rgb));
   }
}
