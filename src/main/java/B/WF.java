package B;

import app.chart.layout.PlotAxesGroup;
import app.chart.layout.TimeScale;
import CI.KB;
import CI.SI;

/**
 * The X axis: categories, or values on scatter and bubble charts.
 */
public class WF extends D_2
{
    public WF(PlotAxesGroup owner)
    {
        super(owner);
    }

    protected WF(WF source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new WF(this, si);
    }

    public short getType()
    {
        return 0;
    }

    /**
     * Keeps a scale of the right kind: a value scale when the chart's X values are numbers,
     * otherwise a category scale, of which a date scale is one.
     */
    public void createDefaultScale()
    {
        if (I.isXValueScale())
        {
            if (!(m_scale instanceof NF))
                m_scale = new NF(this);
        }
        else if (!(m_scale instanceof X_2) && !(m_scale instanceof TimeScale))
            m_scale = new X_2(this);
    }

    // Categories run down the side when the plot's bars lie flat.
    public boolean isVertical()
    {
        return !I.m_plot.isVertical();
    }

    public double getValueMin(boolean includeExtended)
    {
        return getAxes().getCategoryLimit(true, includeExtended);
    }

    public double getValueMax(boolean includeExtended)
    {
        return getAxes().getCategoryLimit(false, includeExtended);
    }
}
