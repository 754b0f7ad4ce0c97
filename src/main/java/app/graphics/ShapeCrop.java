/*
 * Declares the four crop edges of a shape as get/set pairs, each setter able to throw
 * PropertyException, plus one property key per edge.
 */
package app.graphics;

import CI.LZ;
import core.PropertyException;

public interface ShapeCrop extends LZ
{
   public static final ShapeCrop.EProperty eCropBottom = new ShapeCrop.EProperty();
   public static final ShapeCrop.EProperty eCropLeft = new ShapeCrop.EProperty();
   public static final ShapeCrop.EProperty eCropRight = new ShapeCrop.EProperty();
   public static final ShapeCrop.EProperty eCropTop = new ShapeCrop.EProperty();
   
   public double getCropBottom();
   public void setCropBottom(double value) throws PropertyException;
   
   public double getCropLeft();
   public void setCropLeft(double value) throws PropertyException;
   
   public double getCropRight();
   public void setCropRight(double value) throws PropertyException;
   
   public double getCropTop();
   public void setCropTop(double value) throws PropertyException; 
   
   final class EProperty extends LZ.EProperty
   {
      private static int nextPos;
   
      /**
       * Returns the shared static counter and then increments it, so successive calls across all
       * instances yield 0, 1, 2 and so on.
       */
      public int getNextPosition()
      {
         return nextPos++;
      }
   }
}
