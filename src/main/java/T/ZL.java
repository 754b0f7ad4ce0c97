package T;

import app.shape.ComboBoxShape;

import java.io.StringWriter;

/**
 * Writes back a form control kept as the VML it was read from; its x:Anchor is replaced by the
 * control's current place.
 */
public class ZL extends BH
{
   public void Serialize(StringWriter writer, S.DB shape, NL context)
   {
      String xml = ((ComboBoxShape)shape).getOpenXMLStringBuffer();
      int start = xml.indexOf("<x:Anchor>");
      int end = xml.indexOf("</x:Anchor>");
      if (start >= 0 && end > start)
      {
         xml = xml.substring(0, start + "<x:Anchor>".length()) + GetAnchorValue(shape) + xml.substring(end);
      }
      writer.write(xml);
   }
}
