package app.graphics;

/**
 * The auto shape types; the values are the codes ShapeUtils.getEAutoShape takes.
 */
public interface ShapeTypeConstants
{
   public static final AutoShapeType eShapeRectangle = new AutoShapeType((short)0);
   public static final AutoShapeType eShapeOval = new AutoShapeType((short)1);
   public static final AutoShapeType eShapeLine = new AutoShapeType((short)2);
   public static final AutoShapeType eShapeTextBox = new AutoShapeType((short)3);
}
