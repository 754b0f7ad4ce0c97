package S;

import app.graphics.ShapeContainer;

/**
 * The shapes selected in a drawing, in the order they were selected; the last one has the focus.
 */
public class TC extends CI.S_2 {
   public final ShapeContainer container;

   public TC(ShapeContainer container) {
      super(DB.class);
      this.container = container;
   }

   public boolean isSelected(DB shape) {
      return this.contains(shape);
   }

   public int getSelectionCount() {
      return this.getSize();
   }

   public DB getSelection(int index) {
      return (DB)this.getObject(index);
   }

   public DB getFocus() {
      return this.getSize() > 0 ? (DB)this.getObject(this.getSize() - 1) : null;
   }
}
