package B;

/**
 * The plot of a pivot chart as its field buttons see it: type 1 when the chart has no axes, so
 * only the category field applies, 0 otherwise.
 */
public class OZ
{
    private final II_2 chart;
    private short type;

    OZ(II_2 chart)
    {
        this.chart = chart;
    }

    public void validate()
    {
        type = (short) (chart.usesAxes() ? 0 : 1);
    }

    public short getType()
    {
        return type;
    }
}
