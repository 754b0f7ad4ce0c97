package app.gradient;

/**
 * The colours of a linear gradient: each stop has a position from 0 to 100000 (thousandths of a
 * percent along the gradient) and an RGB colour; the angle is in 60000ths of a degree.
 */
public class GradientStops
{
    private final int[] positions;
    private final int[] colors;
    private final int angle;

    public GradientStops(int[] positions, int[] colors, int angle)
    {
        this.positions = positions;
        this.colors = colors;
        this.angle = angle;
    }

    public int getCount()
    {
        return positions.length;
    }

    public int getPosition(int index)
    {
        return positions[index];
    }

    public int getColor(int index)
    {
        return colors[index];
    }

    public int getAngle()
    {
        return angle;
    }
}
