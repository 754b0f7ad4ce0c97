package T;

import java.io.StringWriter;

/**
 * Writes back a drawing shape kept as the DrawingML it was read from, in a two-cell anchor at
 * the shape's current place.
 */
public class W_2 extends OF
{
   public void Serialize(StringWriter writer, S.DB shape, NL context)
   {
      writer.write("<xdr:twoCellAnchor>");
      I(shape, writer, context);
      writer.write(((app.graphics.AutoShapeImpl)shape).getOpenXMLStringBuffer());
      writer.write("<xdr:clientData />");
      writer.write("</xdr:twoCellAnchor>");
   }
}
