package app.graphics;

/**
 * How a fill paints: hollow (style 0), solid (1), in a pattern (2), or in a fill of the drawing
 * format that is none of these (3).
 */
public class Brush
{
    private final int style;

    public Brush(int style)
    {
        this.style = style;
    }

    public boolean isHollow()
    {
        return style == 0;
    }

    public boolean isSolid()
    {
        return style == 1;
    }

    public boolean isPattern()
    {
        return style == 2;
    }
}
