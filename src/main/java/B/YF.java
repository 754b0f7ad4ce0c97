/*
 * Axis group of type 2 that reports itself invisible and not vertical, with index 0, a minimum and
 * maximum of 0, and no reversed order. createDefaultScale keeps an existing series scale and
 * otherwise installs a plain UD.
 */
package B;

import app.chart.layout.PlotAxesGroup;

public class YF extends D_2
{
    public YF(PlotAxesGroup owner)
    {
        super(owner);
    }

    protected YF(YF src, CI.SI referenceMap)
    {
        super(src, referenceMap);
    }

    public CI.KB createCopy(CI.SI referenceMap)
    {
        return new YF(this, referenceMap);
    }

    public void copyFrom(CI.X_2 src, CI.SI referenceMap)
    {
        super.copyFrom(src, referenceMap);
    }

    public void createDefaultScale()
    {
        // A missing scale, or any scale when isSeriesScale() is false, is replaced by a new UD
        // bound to this group.
        if (m_scale == null || !isSeriesScale())
            m_scale = new UD(this);
    }

    public boolean getDefaultScaleReverseOrder()
    {
        return false;
    }

    public int getIndex()
    {
        return 0;
    }

    public short getType()
    {
        return 2;
    }

    public double getValueMax(boolean includeExtended)
    {
        return 0;
    }

    public double getValueMin(boolean includeExtended)
    {
        return 0;
    }

    public boolean isVertical()
    {
        return false;
    }

    public boolean isVisible()
    {
        return false;
    }
}
