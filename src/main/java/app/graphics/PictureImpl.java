package app.graphics;

import CI.KB;
import CI.MC;
import CI.SI;
import CI.X_2;
import S.DB;
import core.PropertyException;

/**
 * A picture. Each crop is the part of the picture cut away on that side, as a fraction of its
 * width or height; the two crops of one direction must leave some of the picture.
 */
public class PictureImpl extends DB implements ShapeCrop
{
    private byte[] data;
    private OldPictureAnchor oldAnchor;
    private double cropTop;
    private double cropLeft;
    private double cropRight;
    private double cropBottom;

    public PictureImpl(ShapeContainer container, ClientAnchor anchor)
    {
        super(container, anchor, (short)3);
    }

    protected PictureImpl(PictureImpl source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new PictureImpl(this, si);
    }

    protected void copyFrom(X_2 source, SI si)
    {
        super.copyFrom(source, si);
        PictureImpl picture = (PictureImpl)source;
        data = picture.data;
        oldAnchor = picture.oldAnchor;
        cropTop = picture.cropTop;
        cropLeft = picture.cropLeft;
        cropRight = picture.cropRight;
        cropBottom = picture.cropBottom;
    }

    // Null data, as from a stream that could not be read, is refused.
    public void setPictureData(byte[] data) throws MC
    {
        if (data == null)
        {
            throw new MC();
        }

        this.data = data;
    }

    public byte[] getImage()
    {
        return data;
    }

    // The bytes of the picture as they are written to a file.
    public byte[] getImageData()
    {
        return data;
    }

    public void setOldPictureAnchor(OldPictureAnchor anchor)
    {
        oldAnchor = anchor;
    }

    private static void checkCrop(double value, double opposite) throws PropertyException
    {
        if (!(value >= 0.0 && value + opposite < 1.0))
        {
            throw new PropertyException();
        }
    }

    public double getCropBottom()
    {
        return cropBottom;
    }

    public void setCropBottom(double value) throws PropertyException
    {
        checkCrop(value, cropTop);
        cropBottom = value;
        changed();
    }

    public double getCropLeft()
    {
        return cropLeft;
    }

    public void setCropLeft(double value) throws PropertyException
    {
        checkCrop(value, cropRight);
        cropLeft = value;
        changed();
    }

    public double getCropRight()
    {
        return cropRight;
    }

    public void setCropRight(double value) throws PropertyException
    {
        checkCrop(value, cropLeft);
        cropRight = value;
        changed();
    }

    public double getCropTop()
    {
        return cropTop;
    }

    public void setCropTop(double value) throws PropertyException
    {
        checkCrop(value, cropBottom);
        cropTop = value;
        changed();
    }
}
