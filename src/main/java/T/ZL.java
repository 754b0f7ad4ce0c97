package T;

import app.shape.ComboBoxShape;

import java.io.StringWriter;

/**
 * Writes back a form control kept as the VML it was read from, after the shape type its markup
 * refers to; its x:Anchor, and a drop-down's x:Sel, are replaced by the control's current place
 * and selection.
 */
public class ZL extends BH
{
   public void Serialize(StringWriter writer, S.DB shape, NL context)
   {
      ComboBoxShape box = (ComboBoxShape)shape;
      String xml = box.getOpenXMLStringBuffer();
      int type = xml.indexOf("type=\"#");
      if (type >= 0)
      {
         // the control shape type that RC writes, under the id the markup names
         StringWriter shapeType = new StringWriter();
         new RC().SerializeShapeType(shapeType);
         writer.write(shapeType.toString().replace("_x0000_t201", xml.substring(type + 7, xml.indexOf('"', type + 7))));
      }
      xml = put(xml, "x:Anchor", GetAnchorValue(shape));
      if (box.m_eControl == 20)
      {
         xml = put(xml, "x:Sel", String.valueOf(((ComboBoxShape.Model)box.getModel()).getSelection()));
      }
      writer.write(xml);
   }

   // The element's text replaced, or the element added at the end of x:ClientData.
   private static String put(String xml, String tag, String value)
   {
      int start = xml.indexOf("<" + tag + ">");
      int end = xml.indexOf("</" + tag + ">");
      if (start < 0 || end < start)
      {
         start = end = xml.indexOf("</x:ClientData>");
      }
      else
      {
         end += tag.length() + 3;
      }
      return xml.substring(0, start) + "<" + tag + ">" + value + "</" + tag + ">" + xml.substring(end);
   }
}
