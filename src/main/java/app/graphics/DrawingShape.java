package app.graphics;

import app.core.CopyContext;
import app.core.LockableGroup;
import core.UndoTarget;

import color.Palette;

import shape.UndoClient;

/**
 * Lets a drawing shape reach its group, palette and undo machinery.
 */
public interface DrawingShape  extends UndoTarget
{
   LockableGroup getGroup();
   Palette getPalette();
   UndoableObject getUndoableObject();
   UndoClient getUndoClient(Drawing drawing);
   
   DrawingShape makeDrawingClipboardInstance(ShapeContainer shapeContainer, CopyContext cc);
}
