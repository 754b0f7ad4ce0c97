/*
 * The Y axis of an axes group: it always keeps a value scale and runs vertically when the plot
 * does, the opposite of the X axis. It takes its limits from the axes group's value limits, asking
 * for the minimum with true and the maximum with false.
 */
package B;

import app.chart.layout.PlotAxesGroup;
import CI.KB;
import CI.SI;

/**
 * The value (Y) axis of an axes group.
 */
public class XF extends D_2
{
    public XF(PlotAxesGroup owner)
    {
        super(owner);
    }

    protected XF(XF source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new XF(this, si);
    }

    public short getType()
    {
        return 1;
    }

    public void createDefaultScale()
    {
        if (!(m_scale instanceof NF))
            m_scale = new NF(this);
    }

    public boolean isVertical()
    {
        return I.m_plot.isVertical();
    }

    public double getValueMin(boolean includeExtended)
    {
        return getAxes().getAxesValueLimit(true, includeExtended);
    }

    public double getValueMax(boolean includeExtended)
    {
        return getAxes().getAxesValueLimit(false, includeExtended);
    }
}
