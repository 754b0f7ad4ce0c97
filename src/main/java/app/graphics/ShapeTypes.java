/*
 * Four shared ShapeType constants with codes 1 to 4: auto shape, form control, picture and group.
 */
package app.graphics;

public interface ShapeTypes
{
   public static final ShapeType eAutoShape = new ShapeType((short)1);
   public static final ShapeType eFormControl = new ShapeType((short)2);
   public static final ShapeType ePicture = new ShapeType((short)3);
   public static final ShapeType eGroup = new ShapeType((short)4);
}
