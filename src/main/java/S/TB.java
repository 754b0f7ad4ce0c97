package S;

import app.graphics.ShapeContainer;

/**
 * A view onto a drawing for a client (the sheet or chart view showing it), with the client's
 * selection of shapes.
 */
public class TB {
   public final L_2 C;
   private final ShapeContainer drawing;
   private final TC selection;

   public TB(ShapeContainer drawing, L_2 client) {
      this.drawing = drawing;
      this.C = client;
      this.selection = new TC(drawing);
   }

   public ShapeContainer getDrawing() {
      return this.drawing;
   }

   public TC getSelection() {
      return this.selection;
   }

   // Shapes deleted since the last layout leave the selection.
   public void checkLayout() {
      for(int i = this.selection.getSize(); i-- > 0;) {
         if (this.selection.getSelection(i).deleted) {
            this.selection.delete(i, 1);
         }
      }
   }

   // A new view for the shape.
   GB I(DB shape) {
      return shape.createView();
   }
}
