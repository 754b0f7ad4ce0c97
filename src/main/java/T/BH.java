package T;

import java.io.StringWriter;

/**
 * Base of the shape writers of the drawing and VML parts. A VML writer also writes the shape type
 * its shapes refer to; DrawingML writers have none, so by default no type is written.
 */
public abstract class BH
{
   public abstract void Serialize(StringWriter writer, S.DB shape, NL context);

   public void SerializeShapeType(StringWriter writer)
   {
   }

   /**
    * The x:Anchor text of a VML client data: left column, left offset, top row, top offset, right
    * column, right offset, bottom row, bottom offset, with the offsets in pixels.
    */
   public static String GetAnchorValue(S.DB shape)
   {
      UC anchor = (UC)shape.getClientAnchorReadOnly();
      P.QZ offsets = new P.QZ();
      shape.m_dg.convertShapeOffsetsToEmus(anchor, offsets);
      StringBuffer sb = new StringBuffer();
      sb.append(anchor.getCol1()).append(", ").append(offsets.left / 9525).append(", ");
      sb.append(anchor.getRow1()).append(", ").append(offsets.top / 9525).append(", ");
      sb.append(anchor.getCol2()).append(", ").append(offsets.right / 9525).append(", ");
      sb.append(anchor.getRow2()).append(", ").append(offsets.bottom / 9525);
      return sb.toString();
   }
}
