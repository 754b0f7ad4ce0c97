package app.drawing;

import app.graphics.Brush;
import app.gradient.GradientStops;

/**
 * A brush of an Office drawing fill that is neither solid nor a pattern: a gradient, whose fill
 * type (msofillType) is the drawing format's shade type 7.
 */
public class MsoBrush extends Brush
{
    private final GradientStops stops;

    public MsoBrush(GradientStops stops)
    {
        super(3);
        this.stops = stops;
    }

    public int msofillType()
    {
        return 7;
    }

    public GradientStops getGradientStops()
    {
        return stops;
    }
}
