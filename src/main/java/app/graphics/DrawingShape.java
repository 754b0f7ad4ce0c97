/*
 * Declares an undo-aware drawing shape that exposes its group, palette and undo objects, and can
 * make a clipboard copy of itself inside a container.
 */
package app.graphics;

import CI.SI;
import app.core.LockableGroup;
import core.UndoTarget;

import P.UI;

import shape.UndoClient;

public interface DrawingShape  extends UndoTarget
{
   LockableGroup getGroup();
   UI getPalette();
   UndoableObject getUndoableObject();
   UndoClient getUndoClient(Drawing drawing);
   
   DrawingShape makeDrawingClipboardInstance(ShapeContainer shapeContainer, SI cc);
}
