/*
 * Holds an ordered selection of drawing shapes and exposes it through an inner API that applies
 * shape operations to all of them, or to a single one, under the container's lock. A range can be
 * built from a container or from a selector; with a selector, the focused shape is moved to the
 * end, and several API getters read only that last shape. Most API methods take the lock first and
 * release it in a finally block or before each return or throw. Grouping removes the selected
 * shapes from the container's top-level list and puts one new group shape in their place.
 */
package app.graphics;

import S.DB;
import S.TC;
import core.BoundsException;
import CI.SI;
import app.core.EncryptionException;
import CI.S_2;
import CI.KB;
import app.core.ResourceException;

public class ShapeRangeImpl extends S_2
{
   /**
    * Typed view of the superclass item array, kept in step by setItems; loops bounded by
    * shapes.length skip null slots, while API loops stop at getSize.
    */
   DB[] shapes;
   ShapeContainer drawing;
  
   private API api;
   /**
    * Class object for S.DB, looked up on first construction and handed to the superclass
    * constructor.
    */
   static Class shapeImplClass;
   
   public ShapeRangeImpl(ShapeContainer drawing)
   {
      // The lookup result is stored in the static field so later constructions reuse it;
      // classForName turns a missing class into NoClassDefFoundError.
      super(shapeImplClass == null ? (shapeImplClass = classForName("S.DB")) : shapeImplClass);
      this.drawing = drawing;
      createAPI();
   }
   
   public ShapeRangeImpl(TC selector)
   {
      super(shapeImplClass == null ? (shapeImplClass = classForName("S.DB")) : shapeImplClass);
      drawing = selector.container;
      createAPI();
      loadSelection(selector);
   }
   
   @Override
   public KB newInstance(SI cc)
   {
      // The copy is bound to this container's counterpart in the copy context; no selection is
      // loaded into it here.
      ShapeContainer dst = (ShapeContainer)drawing.getDstCopy(cc);
      return new ShapeRangeImpl(dst);
   }
   
   /**
    * Clears the range and adds the selector's shapes in selection order, skipping the focus, then
    * adds the focus last; e.g. selection A, B, C with focus B gives A, C, B. With no focus, the
    * order is unchanged.
    */
   void loadSelection(TC selector)
   {
      clear();
      DB focus = selector.getFocus();
      DB si;
      for(int i = 0;i<selector.getSelectionCount();++i)
      {
         si = selector.getSelection(i);
         if(si!=focus)
            add(si);
      }
      if(focus != null)
         add(focus);
   }
   
   public void createAPI()
   {
      api = new API();
   }  
   
   public ShapeRangeImpl.API getAPI()
   {
      return api;
   }
   
   /**
    * Returns the range that created the given API object.
    */
   public static ShapeRangeImpl fromShapeRange(ShapeRangeImpl.API shapeRange)
   {
      return shapeRange.getShapeRangeImpl();
   }
   
   /**
    * Starts from a clone of the first shape's read-only anchor and unions each later shape's
    * anchor into that clone, giving one anchor that covers the whole range. Needs at least one
    * shape, because shapes[0] is read unconditionally.
    */
   public ClientAnchor getClientAnchor()
   {
      ClientAnchor shapeAnchor = (ClientAnchor)shapes[0].getClientAnchorReadOnly().clone(drawing.m_dgg.getNullCopyInfo());
      for(int i = 1;i<getSize();++i)
         shapeAnchor.union(shapes[i].getClientAnchorReadOnly());
      return shapeAnchor;      
   }
   
   /**
    * Checks that new shapes are allowed, then walks the container's top-level shapes; each one in
    * this range is removed from the patriarch group's list and added to a new PatriarchGroup. The
    * group is then inserted at spId, which ends as the index where the last matching shape was
    * found, or as the starting shape count if nothing matched, and the layout is marked invalid.
    */
   public DB groupShapes(ExtendedFeatures extendedFeatures) throws EncryptionException, ResourceException
   {
      drawing.getClient().checkAllowNewShapes();
      int spId = drawing.getShapeCount();
      PatriarchGroup group = new PatriarchGroup(drawing);
      DB si;
      for(int i = 0;i<drawing.getShapeCount();++i)
      {
         si = drawing.getShapeImpl(i);
         if(si!=null && contains(si))
         {
            spId = i;
            // spId is taken before the deletion, so it names the slot the group will fill; i--
            // makes the loop look at the same index again after the entry is removed.
            drawing.getPatriarchGroupShape().m_shapes.delete(i--, 1);
            group.addShape(si, extendedFeatures);
         }
      }
      drawing.addShape(group, spId);
      DB __group = group;
      drawing.invalidateObjLayout();
      return __group;
   }
   
   /**
    * Scans from the end for the non-null shape with the smallest positive regroup ID, starting
    * from the first non-null shape met, and asks that shape to regroup. A later candidate replaces
    * the pick only if its ID is above 0 and below the pick's ID; e.g. IDs 4, 0, 2 scanned from the
    * end pick the shape with 2, because 0 is not positive and 4 is not smaller. Needs at least one
    * non-null entry.
    */
   public DB regroupShapes(ExtendedFeatures extendedFeatures) throws EncryptionException, ResourceException
   {
      DB si, group = null;
      for(int i = shapes.length;i-->0;)
      {
         si = shapes[i];
         if(si!=null)
         {
            if(group == null)
               group = si;
            else
            {
               int regroupId = si.getRegroupID();
               if(regroupId>0 && regroupId<group.getRegroupID())
                  group = si;
            }
         }
      }
      
      return group.regroupShapes(extendedFeatures);
   }
   
   /**
    * Asks each non-null shape to ungroup itself, going from the last array slot to the first.
    */
   public void ungroupShapes(ExtendedFeatures extendedFeatures) throws EncryptionException, ResourceException
   {
      DB si;
      for(int i = shapes.length;i-->0;)
      {
         si = shapes[i];
         if(si!=null)
            si.ungroupShapes(extendedFeatures);
      }
   }
   
   /**
    * Points the typed field at the same array the superclass now holds; the cast needs an array
    * whose runtime component type is DB or a subtype.
    */
   protected void setItems(Object[] array) 
   {
      super.setItems(array);
      this.shapes = (DB[]) (Object[]) array;
   }
   
   /**
    * Wraps ClassNotFoundException in NoClassDefFoundError with the original exception as its
    * cause, so the failure surfaces as an unchecked error.
    */
   static Class classForName(String className)
   {
      try 
      {
         return Class.forName(className);
      } 
      catch (ClassNotFoundException e)
      {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * Facade over the enclosing range; its getLock and releaseLock delegate to the container, and
    * calls to them are paired per method.
    */
   public class API implements ShapeApi
   {
      private final ShapeRangeImpl owner;
      
      public void bringForward() throws EncryptionException, ResourceException
      {
         getLock();
         try
         {
            for(int i = 0;i<owner.getSize();++i)
               getShape(i).bringForward();
         }
         finally
         {
            releaseLock();
         }
      }
      
      public void bringToFront() throws EncryptionException, ResourceException
      {
         getLock();
         try
         {
            for(int i = 0;i<owner.getSize();++i)
               getShape(i).bringToFront();
         }
         finally
         {
            releaseLock();
         }
      }
      
      /**
       * Returns true as soon as one shape can change type; a BoundsException from getShape ends
       * the scan and yields false.
       */
      public boolean canChangeType()
      {
         getLock();
         for(int i = 0;i<owner.getSize();++i)
         {
            try
            {
               if(getShape(i).canChangeType()==true)
               {
                  releaseLock();
                  return true;
               }
            }
            catch(BoundsException e)
            {
               break;
            }
         }
         releaseLock();
         return false;
      }
      
      /**
       * Same early-exit scan as canChangeType, using canFlip.
       */
      public boolean canFlip()
      {
         getLock();
         for(int i = 0;i<owner.getSize();++i)
         {
            try
            {
               if(getShape(i).canFlip()==true)
               {
                  releaseLock();
                  return true;
               }
            }
            catch(BoundsException e)
            {
               break;
            }
         }
         releaseLock();
         return false;
      }
      
      /**
       * Answers for the whole container, not only for the shapes in this range.
       */
      public boolean canRegroup()
      {
         getLock();
         boolean result = owner.drawing.hasRegroupItems();
         releaseLock();
         return result;
      }
      
      /**
       * Same early-exit scan as canChangeType, using canUngroup.
       */
      public boolean canUngroup()
      {
         getLock();
         for(int i = 0;i<owner.getSize();++i)
         {
            try
            {
               if(getShape(i).canUngroup()==true)
               {
                  releaseLock();
                  return true;
               }
            }
            catch(BoundsException e)
            {
               break;
            }
         }
         releaseLock();
         return false;
      }
      
      /**
       * Checks first that every shape is top level and throws before any deletion, so a range
       * containing a grouped shape deletes nothing.
       */
      public void delete() throws EncryptionException, ShapeException, ResourceException
      {
         getLock();
         for(int i = 0;i<owner.getSize();++i)
         {
            if(owner.shapes[i].isTopLevel()==false)
            {
               releaseLock();
               throw new ShapeException(ShapeException.eNotSupportedByGroupedShape);
            }
         }
         try
         {
            for(int i = 0;i<owner.getSize();++i)
            {
               owner.shapes[i].delete();
            }
         }
         finally
         {
            releaseLock();
         }
      }
      
      public void flipHorizontal() throws EncryptionException, ShapeException
      {
         getLock();
         try
         {
            for(int i = 0;i<owner.getSize();++i)
            {
               owner.shapes[i].flipHorizontal();
            }
         }
         finally
         {
            releaseLock();
         }
      }
      
      public void flipVertical() throws EncryptionException, ShapeException
      {
         getLock();
         try
         {
            for(int i = 0;i<owner.getSize();++i)
            {
               owner.shapes[i].flipVertical();
            }
         }
         finally
         {
            releaseLock();
         }
      }
      
      /**
       * Reports only the last shape's type, which for a range built from a selector with a focus
       * is the focused shape.
       */
      public AutoShapeType getAutoShapeType() throws ResourceException
      {
         getLock();
         AutoShapeType result = lastShape().getAPI().getAutoShapeType();
         releaseLock();
         return result;
      }
      
      /**
       * Builds a new format read from the whole range; a ResourceException while creating or
       * reading it yields null rather than an exception.
       */
      public ShapeFormat getFormat()
      {
         getLock();
         ShapeFormat result = null;
         try
         {
            ShapeFormatImpl newFormat = owner.drawing.getClient().createShapeFormat(owner.drawing.m_dgg);
            newFormat.readFrom(owner);
            result = (ShapeFormat)newFormat;
         }
         catch (ResourceException e)
         {
         }
         
         releaseLock();
         return result;
      }
      
      /**
       * Only a one-shape range has an ID; any other size, including zero, throws
       * eNotSupportedByShapeRange after the lock is released. getName, getText, hasText,
       * isAllowText, setName and setText follow the same rule.
       */
      public int getID() throws ShapeException
      {
         getLock();
         if(owner.getSize() == 1)
         {
            int result = owner.shapes[0].getID();
            releaseLock();
            return result;
         }
         releaseLock();
         throw new ShapeException(ShapeException.eNotSupportedByShapeRange);
      }
      
      public void getLock()
      {
         owner.drawing.getLock();
      }
      
      public String getName() throws ShapeException, ResourceException 
      {
         getLock();
         if(owner.getSize() == 1)
         {
            String name =  owner.shapes[0].getAPI().getName();
            releaseLock();
            return name;
         }
         releaseLock();
         throw new ShapeException(ShapeException.eNotSupportedByShapeRange);
      }
      
      /**
       * Valid indices run from 0 to getSize()-1; outside that range, BoundsException is thrown
       * after the lock is released.
       */
      public ShapeApi getShape(int index) throws BoundsException
      {
         getLock();
         if(index<0 || index >= owner.getSize())
         {
            releaseLock();
            throw new BoundsException();
         }
      
         ShapeApi api = owner.shapes[index].getAPI();
         releaseLock();
         return api;
      }
      
      /**
       * Merges all shapes' anchors through getClientAnchor and has the container's client turn the
       * result into a spec; the range must not be empty.
       */
      public ClientAnchorSpecRef getShapeAnchor()
      {
         getLock();
         ClientAnchor shapeAnchor = owner.getClientAnchor();
         ClientAnchorSpecRef anchorSpec = owner.drawing.getClient().getShapeAnchor(shapeAnchor);
         releaseLock();
         return anchorSpec;
      }
      
      public int getShapeCount()
      {
         getLock();
         int result = owner.getSize();
         releaseLock();
         return result;
      }
      
      public String getText() throws ShapeException, ResourceException
      {
         getLock();
         if(owner.getSize() == 1)
         {
            String text = owner.shapes[0].getAPI().getText();
            releaseLock();
            return text;
         }
         releaseLock();
         throw new ShapeException(ShapeException.eNotSupportedByShapeRange);
      }
      
      public ShapeType getType() throws ResourceException
      {
         getLock();
         ShapeType type = lastShape().getAPI().getType();
         releaseLock();
         return type;
      }
      
      public int getZOrderPosition() throws ResourceException
      {
         getLock();
         int result = lastShape().getZOrderPosition();
         releaseLock();
         return result;
      }
      
      public boolean hasText() throws ShapeException, ResourceException
      {
         getLock();
         if(owner.getSize() == 1)
         {
            boolean result = owner.shapes[0].getAPI().hasText();
            releaseLock();
            return result;
         }
         releaseLock();
         throw new ShapeException(ShapeException.eNotSupportedByShapeRange);
      }
      
      /**
       * True only if the client's change check passes for every shape; the first
       * EncryptionException yields false.
       */
      public boolean isAllowChanges()
      {
         getLock();
         try
         {
            for(int i = 0;i<owner.getSize();++i)
               owner.drawing.getClient().checkAllowChanges(owner.shapes[i]);
         }
         catch(EncryptionException ee)
         {
            releaseLock();
            return false;
         }
         releaseLock();
         return true;
      }
      
      /**
       * Same pattern as isAllowChanges, but with the client's selection check and a flag of 0.
       */
      public boolean isAllowSelection()
      {
         getLock();
         try
         {
            for(int i = 0;i<owner.getSize();++i)
               owner.drawing.getClient().checkAllowSelection(owner.shapes[i], (short)0);
         }
         catch(EncryptionException ee)
         {
            releaseLock();
            return false;
         }
         releaseLock();
         return true;
      }
      
      public boolean isAllowText() throws ShapeException, ResourceException
      {
         getLock();
         if(owner.getSize() == 1)
         {
            boolean result = owner.shapes[0].getAPI().isAllowText();
            releaseLock();
            return result;
         }
         releaseLock();
         throw new ShapeException(ShapeException.eNotSupportedByShapeRange);
      }
      
      /**
       * Reads only the last shape, like isVerticalFlip below.
       */
      public boolean isHorizontalFlip()
      {
         getLock();
         boolean result = lastShape().isHorizontalFlip();
         releaseLock();
         return result;
      }
      
      public boolean isVerticalFlip()
      {
         getLock();
         boolean result = lastShape().isVerticalFlip();
         releaseLock();
         return result;
      }
      
      public void releaseLock()
      {
         owner.drawing.releaseLock();
      }
      
      /**
       * Walks from the last shape to the first, the reverse of the order used by bringForward and
       * bringToFront.
       */
      public void sendBackward() throws EncryptionException, ResourceException 
      {
         getLock();
         try
         {
            for(int i = owner.getSize();i-->0;)
               getShape(i).sendBackward();
         }
         finally
         {
            releaseLock();
         }
      }
      
      public void sendToBack() throws EncryptionException, ResourceException
      {
         getLock();
         try
         {
            for(int i = owner.getSize();i-->0;)
               getShape(i).sendToBack();
         }
         finally
         {
            releaseLock();
         }
      }
      
      /**
       * Sets the type on each shape in turn through its own API.
       */
      public void setAutoShapeType(AutoShapeType autoShapeType)
      {
         getLock();
         for(int i = 0;i<owner.getSize();++i)
            owner.shapes[i].getAPI().setAutoShapeType(autoShapeType);
         releaseLock();
      }
      
      /**
       * Expects a ShapeFormatImpl, such as one returned by getFormat; it is applied to the range
       * and the container is marked modified.
       */
      public void setFormat(ShapeFormat format)
      {
         getLock();
         ((ShapeFormatImpl)format).applyTo(owner);
         owner.drawing.setModified();
         releaseLock();         
      }
      
      public void setName(String name) throws ShapeException, ResourceException
      {
         getLock();
         if(owner.getSize() == 1)
         {
            owner.shapes[0].getAPI().setName(name);
            releaseLock();
            return;
         }
         releaseLock();
         throw new ShapeException(ShapeException.eNotSupportedByShapeRange);
      }
      
      public void setRotation(double rotation) throws EncryptionException
      {
         getLock();
         try
         {
            for(int i = 0;i<owner.getSize();++i)
            {
               owner.shapes[i].setRotation(rotation);
            }
         }
         finally
         {
            releaseLock();
         }
      }
      
      /**
       * More than one shape throws, and an empty range does nothing; a single shape gets a new
       * anchor that the client derives from its current anchor and the given spec.
       */
      public void setShapeAnchor(ClientAnchorSpecRef anchor) throws EncryptionException, AnchorException, ShapeException
      {
         getLock();
         if(owner.getSize()>1)
         {
            releaseLock();
            throw new ShapeException(ShapeException.eNotSupportedByShapeRange); 
         }
         if(owner.getSize()==1)
         {
            owner.shapes[0].setClientAnchorDirect(owner.drawing.getClient().getClientAnchor(owner.shapes[0].getClientAnchorReadOnly(), anchor));
         }
         releaseLock();
      }
      
      public void setText(String text) throws ShapeException, ResourceException 
      {
         getLock();
         if(owner.getSize() == 1)
         {
            owner.shapes[0].getAPI().setText(text);
            releaseLock();
            return;
         }
         releaseLock();
         throw new ShapeException(ShapeException.eNotSupportedByShapeRange);
      }
      
      /**
       * Sets the z-order of the last shape only; the finally block releases the lock after the
       * return value has been computed.
       */
      public short setZOrder(ZOrderValue position) throws EncryptionException, ResourceException 
      {
         getLock();
         try
         {
            return lastShape().getAPI().setZOrder(position);
         }
         finally
         {
            releaseLock();
         }
      }

      public ShapeRangeImpl getShapeRangeImpl() 
      {
         return owner;
      }
      
      /**
       * Last element by getSize, so the range must not be empty.
       */
      private DB lastShape() 
      {
         return owner.shapes[owner.getSize()-1];
      }
      
      /**
       * Binds to the enclosing range; createAPI makes one of these, and getAPI returns the one
       * from the latest createAPI call.
       */
      public API() 
      {
         owner = ShapeRangeImpl.this;
      }
   }
}
