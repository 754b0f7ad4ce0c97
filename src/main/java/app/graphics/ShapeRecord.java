/*
 * Identifies a record by a type id inside a parent container and registers its combined id with
 * the container's registry on construction. Copies map the parent to its counterpart in the copy
 * context, and undo records go to the font manager that owns the parent, but only outside an undo.
 */
package app.graphics;

import CI.SI;
import CI.X_2;
import CI.FJ;
import CI.KB;
import core.UndoTarget;

public final class ShapeRecord extends FJ
{
   private final int typeId;
   private final RecordContainer parent;
   
   ShapeRecord(int typeId, RecordContainer parent)
   {
      this.typeId = typeId;
      this.parent = parent;
      parent.getIdRegistry().register(getId());
   }
 
   protected ShapeRecord(ShapeRecord src, SI cc)
   {
      super(src, cc);
      this.typeId = src.typeId;
      this.parent = (RecordContainer)src.parent.getDstCopy(cc);
   }
   
   protected KB createCopy(SI cc)
   {
      return new ShapeRecord(this, cc);
   }
   
   protected void copyFrom(X_2 source, SI cc)
   {
      final ShapeRecord src = (ShapeRecord)source;
      super.copyFrom(source, cc);
   }
   
   protected boolean isRecordable(SI cc)
   {
      return cc.isUndo() == false;
   }
   
   protected UndoTarget createRecord(SI cc)
   {
      return ((FontManager)parent.getOwner().getDstCopy(cc)).getUndoTarget();
   }
   
   // container index in the upper bits, type id in the lower 10 bits
   public int getId()
   {
      // E.g. container index 3 and type id 5 give 3072 | 5 = 3077.
      return (parent.getIndex()<<10)|typeId;
   }
   
   int getIndex()
   {
      return typeId;
   }
   
   RecordContainer getOwner()
   {
      return parent;
   }
}
