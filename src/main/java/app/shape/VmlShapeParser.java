/*
 * Reads VML shape elements from a worksheet's legacy drawing part. ParseShape follows the image
 * data's relationship to a package part, reads all of its bytes and hands them to the worksheet's
 * header/footer shapes under the shape id. ParseShapeType only records the shape type id in the
 * content object.
 */
package app.shape;

import T.NL;
import S.DB;

import FI.G_2;
import FI.B_2;
import FI.J_2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.w3c.dom.Element;

public class VmlShapeParser
{
	protected Worksheet drawingContext;

	public boolean ParseShape(G_2 zipReader, Element xmlShape, Worksheet drawingContext,
			Hashtable rels)
	{
		String id = null;
		if (J_2.hasAttribute(xmlShape, "id"))
			id = J_2.getAttribute(xmlShape, "id");
		Element imgData = J_2.getChildNodeByTagName(xmlShape,
				"v:imagedata");
		String relId = null;
		if (J_2.hasAttribute(imgData, "o:relid"))
			relId = J_2.getAttribute(imgData, "o:relid");
		// relId stays null when the image data has no o:relid attribute, and that null is then
		// used as the lookup key.
		String targetType = ((B_2)rels.get(relId)).getTarget();
		targetType = resolvePartPath(targetType);
		byte[] pic = null;
		InputStream stream = null;
		try
		{
			stream = zipReader.GetPart(targetType);
			pic = new byte[stream.available()];
			ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int inRead;
			// The part is copied in 2048-byte chunks until read returns -1, and the collected
			// bytes replace the array first sized from available().
			while ((inRead = stream.read(buf)) != -1)
				tempStream.write(buf, 0, inRead);
			pic = tempStream.toByteArray();
		} catch (Exception e)
		{
			// A read failure is only printed; the picture is still registered with whatever pic
			// holds.
			e.printStackTrace();
		} finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		boolean isWMF = (targetType.endsWith(".emf"));
		drawingContext.getHeaderFooterShapes().SetPicture(id, pic, -1, isWMF);
		return true;
	}

	/**
	 * Relative targets are resolved against "/xl/". Each leading "../" drops one trailing piece of
	 * the directory: "../media/image1.png" leaves directory "/xl" and gives
	 * "/xl/media/image1.png". Paths starting with "/" are returned unchanged.
	 */
	private String resolvePartPath(String path)
	{
		String directory = "/xl/", referenceDirectory = "", retval = "";
		while (path.startsWith("../"))
		{
			int i = directory.lastIndexOf(47); // '/'
			if (i < 0)
				break;
			path = path.substring(3);
			directory = directory.substring(0, i);
		}
		if (!path.startsWith("/"))
		{
			referenceDirectory = directory;
			retval = referenceDirectory + '/' + path;
		}
		else
			retval = path;
		return retval;
	}

	public DB ParseShapeType(Element xPic, Worksheet drawingContext,
			NL content)
	{
		this.drawingContext = drawingContext;
		String id = J_2.getAttribute(xPic, "id");
		// Stores the type id with the value "75" and returns null; the worksheet is kept in the
		// drawingContext field.
		content.shapeTypeIds.put(id, "75");
		return null;

	}
}
