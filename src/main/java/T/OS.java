package T;

import app.graphics.PictureImpl;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.imageio.ImageIO;

/**
 * Writes a header or footer picture as a VML picture-frame shape. The shape's id is the name of
 * its place in the header or footer (such as "LH" or "CF"); the image becomes a media part whose
 * relationship goes to the context's drawing relationships.
 */
public class OS extends BH
{
   public void SerializeShapeType(StringWriter writer)
   {
      writer.write("<v:shapetype id=\"_x0000_t75\" coordsize=\"21600,21600\" o:spt=\"75\" o:preferrelative=\"t\" path=\"m,l,21600r21600,l21600,xe\" filled=\"f\" stroked=\"f\" />");
   }

   public void Serialize(StringWriter writer, S.DB shape, NL context)
   {
      PictureImpl picture = (PictureImpl)shape;
      byte[] image = picture.getImage();
      if (image == null)
      {
         image = picture.getImageData();
      }
      String part = context.GeneratePicturesName(LI.imageFormat(image));
      // Relative to the VML part in xl/drawings, as the VML reader resolves it.
      String id = context.drawingRelations.Add(new FI.B_2("../" + part.substring(3),
         "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image"));
      context.imageStreams.put(id, picture);

      String name = picture.getName((A.I_2)null);
      writer.write("<v:shape id=\"" + IM.encodeXML(name) + "\" type=\"#_x0000_t75\" style=\"position:absolute;margin-left:0;margin-top:0"
         + size(image) + ";z-index:1\">");
      writer.write("<v:imagedata o:relid=\"" + id + "\" o:title=\"" + IM.encodeXML(name) + "\" />");
      writer.write("<o:lock v:ext=\"edit\" rotation=\"t\" />");
      writer.write("</v:shape>");
   }

   // The image's size in points, when the image can be decoded.
   private static String size(byte[] image)
   {
      try
      {
         java.awt.image.BufferedImage bi = ImageIO.read(new ByteArrayInputStream(image));
         if (bi != null)
         {
            return ";width:" + (bi.getWidth() * 0.75) + "pt;height:" + (bi.getHeight() * 0.75) + "pt";
         }
      }
      catch (Exception e)
      {
      }
      return "";
   }
}
