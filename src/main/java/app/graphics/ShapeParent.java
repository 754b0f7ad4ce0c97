package app.graphics;

import P.QZ;
import S.DB;

/**
 * What shape painters paint for: it places shapes on the device.
 */
public interface ShapeParent
{
   // The shape's rectangle in device pixels.
   void getShapeRect(DB shape, QZ rect);
}
