package app.drawing;

import P.IZ;

/**
 * A line format as the drawing file formats see it: a pen whose style 0xFF is no line at all
 * (transparent). Setting a style makes the line no longer automatic.
 */
public class Pen extends IZ
{
    public boolean isTransparent()
    {
        return isNull();
    }

    public void setTransparent()
    {
        set(0xFF, getColor(), getWeight(), false);
    }

    public void setStyle(int style)
    {
        set(style, getColor(), getWeight(), false);
    }
}
