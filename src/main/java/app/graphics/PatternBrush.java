package app.graphics;

/**
 * A brush that paints one of the 48 preset patterns of the drawing format (0 pct5 .. 47
 * solidDmnd) in the fill's fore and back colours.
 */
public class PatternBrush extends Brush
{
    private final int pattern;

    public PatternBrush(int pattern)
    {
        super(2);
        this.pattern = pattern;
    }

    public int getPattern()
    {
        return pattern;
    }
}
