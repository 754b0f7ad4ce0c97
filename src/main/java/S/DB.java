package S;

import A.I_2;
import CI.FJ;
import CI.JC;
import CI.MC;
import CI.SI;
import CI.X_2;
import app.core.EncryptionException;
import app.core.ResourceException;
import app.graphics.AutoShapeType;
import app.graphics.ClientAnchor;
import app.graphics.ClientAnchorSpecRef;
import app.graphics.ExtendedFeatures;
import app.graphics.PatriarchGroup;
import app.graphics.RegroupItem;
import app.graphics.ShapeApi;
import app.graphics.ShapeContainer;
import app.graphics.ShapeParent;
import app.graphics.ShapeRangeImpl;
import app.graphics.ShapeRecord;
import app.graphics.ShapeType;
import app.graphics.ShapeUtils;
import app.graphics.ZOrderValue;

/**
 * A shape of a drawing. Its z-order position is its index in the group that holds it (m_parent);
 * index 0 is at the back. Colours are kept packed the way ShapeUtils reads them.
 */
public abstract class DB extends FJ {
   public ShapeRecord record;
   public boolean deleted;
   // 1 auto shape, 2 form control, 3 picture, 4 group: the codes ShapeUtils.getEShape takes
   public short m_eType;
   // For auto shapes: 0 rectangle, 1 oval, 2 line, 3 text box (ShapeUtils.getEAutoShape)
   public short m_eShape;
   public ShapeContainer m_dg;
   public PatriarchGroup m_parent;
   public int m_fillColor;
   public int m_lineColor;
   // Shapes ungrouped together share an id of the drawing's regroup table; 0 is none.
   public short m_regroupID;
   protected ClientAnchor m_anchor;
   protected boolean m_bFlipH;
   protected boolean m_bFlipV;
   protected double m_rotation;
   protected String m_name;
   protected String m_text;
   // The text box text a client of the drawing shows, or null.
   public app.shape.TextFrame m_ct;
   // What the sheet keeps of the shape, or null.
   public app.shape.Shape m_cd;
   private API api;

   // A new shape takes the next record of the drawing's handle factory.
   protected DB(ShapeContainer container, ClientAnchor anchor, short eType) {
      this.m_dg = container;
      this.m_anchor = anchor;
      this.m_eType = eType;
      this.record = container.getHandleFactory().newShapeRecord();
   }

   protected DB(DB source, SI si) {
      super(source, si);
      this.m_dg = (ShapeContainer)source.m_dg.getDstCopy(si);
   }

   protected void copyFrom(X_2 source, SI si) {
      super.copyFrom(source, si);
      DB shape = (DB)source;
      this.record = (ShapeRecord)JC.clone(shape.record, si);
      this.deleted = shape.deleted;
      this.m_eType = shape.m_eType;
      this.m_eShape = shape.m_eShape;
      this.m_fillColor = shape.m_fillColor;
      this.m_lineColor = shape.m_lineColor;
      this.m_regroupID = shape.m_regroupID;
      this.m_anchor = (ClientAnchor)JC.clone(shape.m_anchor, si);
      this.m_bFlipH = shape.m_bFlipH;
      this.m_bFlipV = shape.m_bFlipV;
      this.m_rotation = shape.m_rotation;
      this.m_name = shape.m_name;
      this.m_text = shape.m_text;
      this.m_cd = shape.m_cd == null ? null : shape.m_cd.copyFor(this);
   }

   public ShapeApi getAPI() {
      if (this.api == null) {
         this.api = new API();
      }

      return this.api;
   }

   /**
    * The name given to the shape, or else the name of its kind from the resources (the group's UI
    * locale when none are given) followed by its id.
    */
   public String getName(I_2 resources) {
      if (this.m_name != null) {
         return this.m_name;
      } else {
         if (resources == null) {
            resources = I_2.getResources(this.m_dg.m_dgg.getGroup());
         }

         String kind = resources.getString(this.getNameId());
         return kind != null ? kind + " " + this.getID() : Integer.toString(this.getID());
      }
   }

   // The resource ids of the shape names follow the 48 pattern names.
   private int getNameId() {
      switch(this.m_eType) {
      case 1:
         return this.m_eShape >= 0 && this.m_eShape <= 3 ? 1073741873 + this.m_eShape : 1073741872;
      case 3:
         return 1073741878;
      case 4:
         return 1073741877;
      default:
         return 1073741872;
      }
   }

   public boolean hasClientTextbox() {
      return this.m_ct != null;
   }

   // The fill and line colours in the palette's form, as actual colours.
   public int getFillColor() {
      return ShapeUtils.getRGB(this.m_dg.m_dgg.getPalette(), this.m_fillColor, 16777215) | 16777216;
   }

   public int getLineColor() {
      return ShapeUtils.getRGB(this.m_dg.m_dgg.getPalette(), this.m_lineColor, 0) | 16777216;
   }

   // Shapes draw their lines in the default width, 3/4 point (9525 EMUs).
   public int getLineWidth() {
      return 9525;
   }

   public int getID() {
      return this.record.getId();
   }

   // The drawing's views lay the shapes out again.
   public void invalidate() {
      this.m_dg.invalidateObjLayout();
   }

   protected void changed() {
      this.invalidate();
      this.m_dg.setModified();
   }

   public boolean isTransient() {
      return false;
   }

   // A new shape is filled with the window colour and outlined in the window text colour.
   public void initProperties() {
      this.m_fillColor = 134217793;
      this.m_lineColor = 134217792;
   }

   public ClientAnchor getClientAnchorReadOnly() {
      return this.m_anchor;
   }

   public void setClientAnchorDirect(ClientAnchor anchor) {
      this.m_anchor = anchor;
      this.changed();
   }

   public int getRegroupID() {
      return this.m_regroupID;
   }

   public boolean isTopLevel() {
      return this.m_parent != null && this.m_parent == this.m_dg.getPatriarchGroupShape();
   }

   public boolean isHorizontalFlip() {
      return this.m_bFlipH;
   }

   public boolean isVerticalFlip() {
      return this.m_bFlipV;
   }

   public void flipHorizontal() throws EncryptionException {
      this.m_dg.getClient().checkAllowChanges(this);
      this.m_bFlipH = !this.m_bFlipH;
      this.changed();
   }

   public void flipVertical() throws EncryptionException {
      this.m_dg.getClient().checkAllowChanges(this);
      this.m_bFlipV = !this.m_bFlipV;
      this.changed();
   }

   public void setRotation(double rotation) throws EncryptionException {
      this.m_dg.getClient().checkAllowChanges(this);
      this.m_rotation = rotation;
      this.changed();
   }

   public int getZOrderPosition() throws ResourceException {
      return this.m_parent.getZOrderPosition(this);
   }

   public short setZOrder(ZOrderValue position) throws EncryptionException, ResourceException {
      this.m_dg.getClient().checkAllowChanges(this);
      short result = this.m_parent.setZOrder(this, position);
      this.changed();
      return result;
   }

   public void delete() throws EncryptionException, ResourceException {
      this.m_dg.getClient().checkAllowChanges(this);
      this.detachChildren();
      this.m_dg.deleteShape(this);
   }

   // Deletes the shape without asking the client whether the sheet allows changes.
   public void deleteNoCheck() throws ResourceException {
      this.detachChildren();
      this.m_dg.deleteShape(this);
   }

   // Groups let the client forget their shapes before they go themselves.
   protected void detachChildren() {
   }

   // Only groups come apart.
   public void ungroupShapes(ExtendedFeatures extendedFeatures) throws EncryptionException, ResourceException {
   }

   /**
    * Groups again the top-level shapes that were ungrouped together with this one's regroup id
    * (id 0 takes the latest ungroup). The new group gets back the regroup id the old group had,
    * and the table entry goes.
    */
   public DB regroupShapes(ExtendedFeatures extendedFeatures) throws EncryptionException, ResourceException {
      RegroupItem item = this.m_dg.getRegroupItem(this.m_regroupID);
      if (item == null) {
         throw new MC();
      } else {
         ShapeRangeImpl range = new ShapeRangeImpl(this.m_dg);

         for(int i = 0; i < this.m_dg.getShapeCount(); ++i) {
            DB shape = this.m_dg.getShapeImpl(i);
            if (shape.m_regroupID == item.m_fridNew) {
               range.add(shape);
            }
         }

         DB group = range.groupShapes(extendedFeatures);
         group.m_regroupID = item.m_fridOld;

         for(int i = 0; i < range.getSize(); ++i) {
            ((DB)range.getObject(i)).m_regroupID = 0;
         }

         this.m_dg.removeRegroupItem(item);
         return group;
      }
   }

   public GB createView() {
      return new GB();
   }

   public P_2 createPainter(ShapeParent parent) {
      return new P_2(parent);
   }

   /**
    * Each call takes the drawing lock for its own work.
    */
   public class API implements ShapeApi {
      private final DB shape = DB.this;

      public void bringForward() throws EncryptionException, ResourceException {
         this.setZOrder(eBringForward);
      }

      public void bringToFront() throws EncryptionException, ResourceException {
         this.setZOrder(eBringToFront);
      }

      public void sendBackward() throws EncryptionException, ResourceException {
         this.setZOrder(eSendBackward);
      }

      public void sendToBack() throws EncryptionException, ResourceException {
         this.setZOrder(eSendToBack);
      }

      public short setZOrder(ZOrderValue position) throws EncryptionException, ResourceException {
         this.shape.m_dg.getLock();
         try {
            return this.shape.setZOrder(position);
         } finally {
            this.shape.m_dg.releaseLock();
         }
      }

      public boolean canChangeType() {
         return this.shape.m_eType == 1;
      }

      // Form controls keep their look.
      public boolean canFlip() {
         return this.shape.m_eType != 2;
      }

      public boolean canUngroup() {
         return this.shape.m_eType == 4;
      }

      public AutoShapeType getAutoShapeType() throws ResourceException {
         return ShapeUtils.getEAutoShape(this.shape.m_eType == 1 ? this.shape.m_eShape : -1);
      }

      public void setAutoShapeType(AutoShapeType type) {
         this.shape.m_dg.getLock();
         try {
            if (this.canChangeType()) {
               this.shape.m_eShape = type.getValue();
               this.shape.changed();
            }
         } finally {
            this.shape.m_dg.releaseLock();
         }
      }

      public ShapeType getType() throws ResourceException {
         return ShapeUtils.getEShape(this.shape.m_eType);
      }

      public String getName() throws ResourceException {
         this.shape.m_dg.getLock();
         try {
            return this.shape.getName((I_2)null);
         } finally {
            this.shape.m_dg.releaseLock();
         }
      }

      public void setName(String name) {
         this.shape.m_dg.getLock();
         try {
            this.shape.m_name = name;
            this.shape.m_dg.setModified();
         } finally {
            this.shape.m_dg.releaseLock();
         }
      }

      public String getText() {
         return this.shape.m_text != null ? this.shape.m_text : "";
      }

      public void setText(String text) {
         this.shape.m_dg.getLock();
         try {
            this.shape.m_text = text;
            this.shape.changed();
         } finally {
            this.shape.m_dg.releaseLock();
         }
      }

      public boolean hasText() {
         return this.shape.m_text != null && this.shape.m_text.length() > 0;
      }

      // Auto shapes other than lines hold text.
      public boolean isAllowText() {
         return this.shape.m_eType == 1 && this.shape.m_eShape != 2;
      }

      public ClientAnchorSpecRef getShapeAnchor() {
         this.shape.m_dg.getLock();
         try {
            return this.shape.m_dg.getClient().getShapeAnchor(this.shape.m_anchor);
         } finally {
            this.shape.m_dg.releaseLock();
         }
      }

      public void setShapeAnchor(ClientAnchorSpecRef anchor) throws EncryptionException {
         this.shape.m_dg.getLock();
         try {
            this.shape.m_dg.getClient().checkAllowChanges(this.shape);
            this.shape.setClientAnchorDirect(this.shape.m_dg.getClient().getClientAnchor(this.shape.m_anchor, anchor));
         } finally {
            this.shape.m_dg.releaseLock();
         }
      }
   }
}
