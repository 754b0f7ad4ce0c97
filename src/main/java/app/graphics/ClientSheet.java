package app.graphics;

import CI.SI;
import CI.UF;
import S.DB;
import app.core.EncryptionException;
import app.paint.PaintRectLong;

/**
 * The sheet that holds a drawing. It places anchors, rules on what may change, and hears of the
 * shapes that come and go.
 */
public interface ClientSheet extends UF
{
   UF getDstCopy(SI si);

   // Fills anchor from spec and returns it; a null anchor gives a new one.
   ClientAnchor getClientAnchor(ClientAnchor anchor, ClientAnchorSpecRef spec);

   ClientAnchorSpecRef getShapeAnchor(ClientAnchor anchor);

   // The anchor's rectangle in pixels.
   void getRectPixels(ClientAnchor anchor, PaintRectLong rect);

   void checkAllowNewShapes() throws EncryptionException;

   void checkAllowChanges(DB shape) throws EncryptionException;

   void checkAllowSelection(DB shape, short flags) throws EncryptionException;

   // A shape was added to the top level of the drawing.
   void onAddShape(DB shape);

   // A top-level shape went into a group.
   void onGroupShape(DB shape);

   // A shape came out of a group to the top level.
   void onUngroupShape(DB shape);

   void onDeleteShape(DB shape);

   void setModified();

   ShapeFormatImpl createShapeFormat(DrawingGroup drawingGroup);

   // The text of a new text box, tied to the sheet's book.
   app.shape.TextFrame createClientTextbox();
}
