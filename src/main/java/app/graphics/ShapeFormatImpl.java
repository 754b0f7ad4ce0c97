package app.graphics;

import CI.MC;
import P.UI;
import S.DB;

/**
 * The fill and line colours of a range of shapes. Colours are given in the palette's form (an
 * index, or an actual RGB) and read back as RGB.
 */
public class ShapeFormatImpl implements ShapeFormat
{
    private final UI palette;
    private int fillColor;
    private int lineColor;

    public ShapeFormatImpl(DrawingGroup drawingGroup)
    {
        palette = drawingGroup.getPalette();
    }

    // Takes the colours of the range's last shape, its focus.
    void readFrom(ShapeRangeImpl range) throws MC
    {
        if (range.getSize() == 0)
        {
            throw new MC();
        }

        DB shape = range.shapes[range.getSize() - 1];
        fillColor = shape.m_fillColor;
        lineColor = shape.m_lineColor;
    }

    void applyTo(ShapeRangeImpl range)
    {
        for (int i = 0; i < range.getSize(); ++i)
        {
            DB shape = range.shapes[i];
            shape.m_fillColor = fillColor;
            shape.m_lineColor = lineColor;
            shape.invalidate();
        }
    }

    public int getFillColor()
    {
        return ShapeUtils.getRGB(palette, fillColor, 0);
    }

    public void setFillColor(int color)
    {
        fillColor = ShapeUtils.getMsoColor(palette, color);
    }

    public int getLineColor()
    {
        return ShapeUtils.getRGB(palette, lineColor, 0);
    }

    public void setLineColor(int color)
    {
        lineColor = ShapeUtils.getMsoColor(palette, color);
    }
}
