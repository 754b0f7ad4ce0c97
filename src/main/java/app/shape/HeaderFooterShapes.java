package app.shape;

import CI.MC;
import app.core.ResourceException;
import app.graphics.PictureImpl;

import java.util.ArrayList;

/**
 * The pictures of a sheet's page headers and footers, each named by the place it goes (such as
 * "LH", the left header). They belong to no drawing of the sheet.
 */
public class HeaderFooterShapes
{
	private final Worksheet sheet;
	private final ArrayList pictures = new ArrayList();
	private final ArrayList places = new ArrayList();

	public HeaderFooterShapes(Worksheet sheet)
	{
		this.sheet = sheet;
	}

	/**
	 * Sets the picture of the place, replacing one that is there. index and isMetafile tell
	 * where the image came from; the image data itself says its format.
	 */
	public void SetPicture(String place, byte[] image, int index, boolean isMetafile)
	{
		int old = places.indexOf(place);
		if (old >= 0)
		{
			places.remove(old);
			pictures.remove(old);
		}
		PictureImpl picture = new PictureImpl(sheet.getDrawingImpl(), null);
		try
		{
			picture.getAPI().setName(place);
		}
		catch (ResourceException e)
		{
			// Only ranges of shapes refuse a name; a picture takes it.
		}
		try
		{
			picture.setPictureData(image);
		}
		catch (MC e)
		{
			// A place without image data gets no picture.
			return;
		}
		places.add(place);
		pictures.add(picture);
	}

	public int getSize()
	{
		return pictures.size();
	}

	public PictureImpl get(int index)
	{
		return (PictureImpl) pictures.get(index);
	}
}
