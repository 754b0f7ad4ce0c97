package T;

import app.graphics.PictureImpl;

import java.io.StringWriter;

/**
 * Writes a picture as a DrawingML xdr:pic in a two-cell anchor. The image becomes a media part:
 * its relationship goes to the drawing's relationships and its bytes wait in the context until
 * the drawing part is finished.
 */
public class LI extends OF
{
   public void Serialize(StringWriter writer, S.DB shape, NL context)
   {
      PictureImpl picture = (PictureImpl)shape;
      byte[] image = picture.getImage();
      if (image == null)
      {
         image = picture.getImageData();
      }
      String part = context.GeneratePicturesName(imageFormat(image));
      String id = context.drawingRelations.Add(new FI.B_2("/" + part,
         "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image"));
      context.imageStreams.put(id, picture);

      writer.write("<xdr:twoCellAnchor editAs=\"oneCell\">");
      I(shape, writer, context);
      writer.write("<xdr:pic><xdr:nvPicPr>");
      I(writer, shape, context);
      writer.write("<xdr:cNvPicPr><a:picLocks noChangeAspect=\"1\" /></xdr:cNvPicPr></xdr:nvPicPr>");
      writer.write("<xdr:blipFill><a:blip xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" r:embed=\""
         + id + "\" /><a:stretch><a:fillRect /></a:stretch></xdr:blipFill>");
      writer.write("<xdr:spPr><a:prstGeom prst=\"rect\"><a:avLst /></a:prstGeom></xdr:spPr>");
      writer.write("</xdr:pic>");
      writer.write("<xdr:clientData />");
      writer.write("</xdr:twoCellAnchor>");
   }

   /**
    * The picture format code that GeneratePicturesName takes, from the image's signature: -1 GIF,
    * 5 JPEG, 6 PNG, 7 BMP. Anything else is written as PNG.
    */
   static int imageFormat(byte[] image)
   {
      if (image != null && image.length >= 4)
      {
         if ((image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8)
         {
            return 5;
         }
         if (image[0] == 'G' && image[1] == 'I' && image[2] == 'F')
         {
            return -1;
         }
         if (image[0] == 'B' && image[1] == 'M')
         {
            return 7;
         }
      }
      return 6;
   }
}
