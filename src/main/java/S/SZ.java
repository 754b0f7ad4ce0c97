/*
 * Keeps the view of a group of shapes as a singly linked list of child GB views, headed by
 * firstChild and walked through getNext. The addToList flag marks the list as stale. resetList
 * sets it on this view and on every nested group view, and ensureShapes then rebuilds the list
 * through updateChildren before a scale change or an API lookup reads it. Painting, hit tests and
 * invalidation go to each child in list order.
 */
package S;

import app.graphics.PatriarchGroup;

public class SZ extends GB {
   /**
    * Head of the child list; it is null when the group shows nothing, or when no drawing was
    * active at the last rebuild.
    */
   private GB firstChild;
   boolean paintOnBottom;
   boolean paintOnTop;
   /**
    * Starts true, so a newly created group view fills its list on first use; updateChildren clears
    * it at the end of each rebuild.
    */
   boolean addToList = true;

   public GB getFirstShapeView() {
      return this.firstChild;
   }

   public void invalidateView() {
      GB gb = this.firstChild;

      while(gb != null) {
         gb.invalidateView();
         gb = gb.getNext();
      }

      super.invalidateView();
   }

   public boolean isGroupView() {
      return true;
   }

   void I(P_2 painter, P.ZZ zz, P.YZ yz) {
      for(GB child = this.firstChild; child != null; child = child.getNext()) {
         child.I(painter, zz, yz);
      }
   }

   void I(P_2 painter, short mode, double[] values, P.ZZ zz) {
      for(GB child = this.firstChild; child != null; child = child.getNext()) {
         child.I(painter, mode, values, zz);
      }
   }

   void I(P_2 painter, double value, P.YZ yz) {
      for(GB child = this.firstChild; child != null; child = child.getNext()) {
         child.I(painter, value, yz);
      }
   }

   // Rebuilds the child views only when they have been marked stale.
   void ensureShapes() {
      if (this.addToList) {
         this.updateChildren();
      }
   }

   /**
    * Only marks this view and every nested group view as stale; the next ensureShapes call does
    * the rebuilding.
    */
   void resetList() {
      GB child;
      for(child = this.firstChild; child != null; child = child.getNext()) {
         if (child.isGroupView()) {
            ((SZ)child).resetList();
         }
      }

      this.addToList = true;
   }

   // Rebuilds the child view list, reusing existing views and releasing the ones no longer shown.
   void updateChildren() {
      YZ painter = this.getPainter();
      TB view = painter.m_view;
      view.checkLayout();
      TC selection = view.getSelection();
      // The old list is detached here. Views still wanted are moved out of it below, and whatever
      // is left at the end is uninitialized.
      GB oldList = this.firstChild;
      this.firstChild = null;
      GB previous = null;
      if (view.C.hasActiveDrawing()) {
         PatriarchGroup group = (PatriarchGroup)this.getShape();
         this.paintOnTop = false;
         this.paintOnBottom = false;

         for(int i = 0; i < group.getShapeCount(); ++i) {
            DB shape = group.getShapeImpl(i);
            boolean selected = selection.isSelected(shape);
            // A shape gets a view when it is selected or when I(DB) accepts it, and I(DB) returns
            // true in this class.
            if (selected || this.I(shape)) {
               // An existing view for the shape is reused and taken out of the old list; otherwise
               // view.I creates one, and init ties it to this group.
               GB child = GB.findInList(oldList, shape);
               if (child == null) {
                  child = view.I(shape);
                  child.init(shape, selected, painter, this);
               } else {
                  oldList = child.removeFromList(oldList);
               }

               // Inserting after previous keeps the new list in the group's shape order; addToList
               // returns the list head.
               this.firstChild = child.addToList(this.firstChild, previous);
               previous = child;
               child.setSelected(selection.isSelected(child.getShape()));
               child.validateView();
               // The flags are ORed, so the group paints on top or on bottom if any child does.
               this.paintOnBottom |= child.isPaintOnBottom();
               this.paintOnTop |= child.isPaintOnTop();
               // A nested group rebuilds only if it is stale; a view created just above always is,
               // because its flag starts true.
               if (child.isGroupView()) {
                  ((SZ)child).ensureShapes();
               }
            }
         }

         int selectionCount = selection.getSelectionCount();

         // Private state survives only for a child that is the sole selection: with one selected
         // child that child keeps it, and with two or more selected every child clears it.
         for(GB child = this.firstChild; child != null; child = child.getNext()) {
            if (!child.isSelected() || selectionCount > 1) {
               child.clearPrivateState();
            }
         }
      }

      // Views left in the old list belong to shapes no longer shown; when no drawing is active,
      // this loop releases every previous child.
      while(oldList != null) {
         oldList.uninit();
         oldList = oldList.removeFromList(oldList);
      }

      this.addToList = false;
   }

   public boolean hit(int x, int y) {
      GB child = this.firstChild;

      while(child != null) {
         if (child.hit(x, y)) {
            return true;
         }

         child = child.getNext();
      }

      return false;
   }

   protected boolean I(DB shape) {
      return true;
   }

   public void viewScaleChanged() {
      // Rebuilding first means that views created for new shapes also receive the scale change.
      this.ensureShapes();

      for(GB child = this.firstChild; child != null; child = child.getNext()) {
         child.viewScaleChanged();
      }

      super.viewScaleChanged();
   }

   public Object getAPIObject(Object key) {
      Object result = null;
      this.ensureShapes();

      // Returns the first non-null answer in list order, or null if no child has one.
      for(GB child = this.firstChild; result == null && child != null; child = child.getNext()) {
         result = child.getAPIObject(key);
      }

      return result;
   }
}
