package B;

/**
 * What changed in a chart, as bits: 0x1 repaint the chart, 0x2 lay the chart out, 0x4 repaint the
 * plot, 0x8 the legend, 0x10 the title, 0x20 the series, 0x40 a data point; 0x80 lay out the
 * plot, 0x100 the legend, 0x200 the series, 0x400 a data point; 0x800 start the plot layout over.
 */
public class Y_2
{
    private final int flags;

    Y_2(int flags)
    {
        this.flags = flags;
    }

    public boolean isRepaintChart()
    {
        return (flags & 0x1) != 0;
    }

    public boolean isLayoutChart()
    {
        return (flags & 0x2) != 0;
    }

    public boolean isRepaintPlot()
    {
        return (flags & 0x4) != 0;
    }

    public boolean isRepaintLegend()
    {
        return (flags & 0x8) != 0;
    }

    public boolean isRepaintTitle()
    {
        return (flags & 0x10) != 0;
    }

    public boolean isRepaintSeries()
    {
        return (flags & 0x20) != 0;
    }

    public boolean isRepaintDataPoint()
    {
        return (flags & 0x40) != 0;
    }

    public boolean isLayoutPlot()
    {
        return (flags & 0x80) != 0;
    }

    public boolean isLayoutLegend()
    {
        return (flags & 0x100) != 0;
    }

    public boolean isLayoutSeries()
    {
        return (flags & 0x200) != 0;
    }

    public boolean isLayoutDataPoint()
    {
        return (flags & 0x400) != 0;
    }

    public boolean isInitPlotLayout()
    {
        return (flags & 0x800) != 0;
    }
}
