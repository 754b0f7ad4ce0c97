package S;

import P.QZ;

/**
 * The view of one shape in a drawing view. Views of one group are chained through getNext. A
 * view keeps the shape's pixel rectangle until it is invalidated, and, while the shape is dragged,
 * the rectangle the shape would take (its private state).
 */
public class GB {
   private DB shape;
   private YZ painter;
   private GB next;
   private boolean selected;
   private boolean valid;
   private final QZ bounds = new QZ();
   private QZ track;
   private P_2 shapePainter;

   // parent, the group view that lists this view, is not kept.
   void init(DB shape, boolean selected, YZ painter, SZ parent) {
      this.shape = shape;
      this.selected = selected;
      this.painter = painter;
      this.valid = false;
   }

   // The view stays in its list; removeFromList takes it out.
   void uninit() {
      this.shape = null;
      this.painter = null;
      this.shapePainter = null;
      this.track = null;
      this.valid = false;
   }

   DB getShape() {
      return this.shape;
   }

   YZ getPainter() {
      return this.painter;
   }

   public GB getNext() {
      return this.next;
   }

   public P_2 getShapePainter() {
      if (this.shapePainter == null) {
         this.shapePainter = this.shape.createPainter(this.painter);
      }

      return this.shapePainter;
   }

   static GB findInList(GB first, DB shape) {
      for(GB view = first; view != null; view = view.next) {
         if (view.shape == shape) {
            return view;
         }
      }

      return null;
   }

   // Unlinks this view from the list that starts at first and returns the list's first view.
   GB removeFromList(GB first) {
      if (first == this) {
         first = this.next;
      } else {
         for(GB view = first; view != null; view = view.next) {
            if (view.next == this) {
               view.next = this.next;
               break;
            }
         }
      }

      this.next = null;
      return first;
   }

   // Links this view in after previous, or at the front when previous is null.
   GB addToList(GB first, GB previous) {
      if (previous == null) {
         this.next = first;
         return this;
      } else {
         this.next = previous.next;
         previous.next = this;
         return first;
      }
   }

   void setSelected(boolean selected) {
      this.selected = selected;
   }

   boolean isSelected() {
      return this.selected;
   }

   void validateView() {
      if (!this.valid) {
         this.painter.getShapeRect(this.shape, this.bounds);
         this.valid = true;
      }
   }

   public void invalidateView() {
      this.valid = false;
   }

   boolean isPaintOnBottom() {
      return false;
   }

   boolean isPaintOnTop() {
      return false;
   }

   void clearPrivateState() {
      this.track = null;
   }

   // Null unless the shape is being dragged.
   QZ getTrackRect() {
      return this.track;
   }

   public boolean isGroupView() {
      return false;
   }

   public boolean hit(int x, int y) {
      this.validateView();
      return x >= this.bounds.left && x < this.bounds.right && y >= this.bounds.top && y < this.bounds.bottom;
   }

   public void viewScaleChanged() {
      this.invalidateView();
   }

   // The API object of this view's shape, when the key is that shape.
   public Object getAPIObject(Object key) {
      return key == this.shape ? this.shape.getAPI() : null;
   }

   // Dragging: the shape's rectangle moved by offset.
   void I(P_2 painter, P.ZZ offset, P.YZ transform) {
      this.validateView();
      this.track = new QZ();
      this.track.set(this.bounds.left + offset.x, this.bounds.top + offset.y, this.bounds.right + offset.x, this.bounds.bottom + offset.y);
   }

   // Sizing: the shape's rectangle scaled about origin, by scale[0] across and scale[1] down.
   void I(P_2 painter, short handle, double[] scale, P.ZZ origin) {
      this.validateView();
      this.track = new QZ();
      this.track.set(scaled(this.bounds.left, origin.x, scale[0]), scaled(this.bounds.top, origin.y, scale[1]), scaled(this.bounds.right, origin.x, scale[0]), scaled(this.bounds.bottom, origin.y, scale[1]));
   }

   private static int scaled(int value, int origin, double scale) {
      return (int)Math.round(origin + (value - origin) * scale);
   }

   // Rotating: the box around the shape's rectangle turned by angle degrees about its centre.
   void I(P_2 painter, double angle, P.YZ transform) {
      this.validateView();
      double radians = Math.toRadians(angle);
      double width = this.bounds.getWidth();
      double height = this.bounds.getHeight();
      double halfWidth = (Math.abs(width * Math.cos(radians)) + Math.abs(height * Math.sin(radians))) / 2.0;
      double halfHeight = (Math.abs(width * Math.sin(radians)) + Math.abs(height * Math.cos(radians))) / 2.0;
      double centerX = (this.bounds.left + this.bounds.right) / 2.0;
      double centerY = (this.bounds.top + this.bounds.bottom) / 2.0;
      this.track = new QZ();
      this.track.set((int)Math.round(centerX - halfWidth), (int)Math.round(centerY - halfHeight), (int)Math.round(centerX + halfWidth), (int)Math.round(centerY + halfHeight));
   }
}
