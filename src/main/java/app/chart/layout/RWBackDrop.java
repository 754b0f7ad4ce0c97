package app.chart.layout;

import B.II_2;
import B.JZ;
import B.SC;
import app.drawing.Fill;
import app.drawing.Pen;

/**
 * The fill, line and shadow of a chart item as the file formats read and write them. Lines
 * have no fill. The chart, when given, is laid out again when the shadow changes.
 */
public class RWBackDrop
{
    private final II_2 chart;
    private final JZ fill;
    private final SC line;

    public RWBackDrop(II_2 chart, JZ fill, SC line)
    {
        this.chart = chart;
        this.fill = fill;
        this.line = line;
    }

    public boolean isFillUsed()
    {
        return fill != null;
    }

    public boolean isLineUsed()
    {
        return line != null;
    }

    public Fill getFill()
    {
        return new Fill(fill);
    }

    public Pen getPen()
    {
        return line;
    }

    public boolean isShadow()
    {
        return line != null && line.isShadow();
    }

    public void setShadow(boolean shadow)
    {
        if (line != null && line.isShadow() != shadow)
        {
            line.setShadow(shadow);
            if (chart != null)
                chart.C(3);
        }
    }

    // Automatic fill and line and no shadow.
    public boolean isDefaultFormat()
    {
        return (fill == null || fill.isAuto()) && (line == null || line.isAuto()) && !isShadow();
    }
}
