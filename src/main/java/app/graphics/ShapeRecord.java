package app.graphics;

import app.core.CopyContext;
import app.core.Copyable;
import app.core.GroupBase;
import app.core.ObjectInstance;
import core.UndoTarget;

final class ShapeRecord extends GroupBase
{
   private final int typeId;
   private final RecordContainer parent;
   
   ShapeRecord(int typeId, RecordContainer parent)
   {
      this.typeId = typeId;
      this.parent = parent;
      // Registers the ID under the parent's current index. A record made by copying does not
      // register again.
      parent.getIdRegistry().register(getId());
   }
 
   protected ShapeRecord(ShapeRecord src, CopyContext cc)
   {
      super(src, cc);
      this.typeId = src.typeId;
      this.parent = (RecordContainer)src.parent.getDstCopy(cc);
   }
   
   protected ObjectInstance cloneFor(CopyContext cc)
   {
      return new ShapeRecord(this, cc);
   }
   
   protected void copyFrom(Copyable source, CopyContext cc)
   {
      final ShapeRecord src = (ShapeRecord)source;
      super.copyFrom(source, cc);
   }
   
   protected boolean isRecordable(CopyContext cc)
   {
      // Records are made only for changes that are not themselves undo operations.
      return cc.isUndo() == false;
   }
   
   protected UndoTarget createRecord(CopyContext cc)
   {
      return ((FontManager)parent.getOwner().getDstCopy(cc)).getUndoTarget();
   }
   
   // container index in the upper bits, type id in the lower 10 bits
   int getId()
   {
      // typeId must stay below 1024 to avoid running into the index bits. For example, index 3 and
      // type 5 give (3<<10)|5 = 3077.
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
