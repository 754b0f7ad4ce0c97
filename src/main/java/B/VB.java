package B;

import CI.KB;
import CI.SI;

/**
 * The label of the plot area; it takes its font from the chart's label.
 */
public class VB extends MZ
{
    VB(II_2 chart)
    {
        super(chart);
    }

    protected VB(VB source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new VB(this, si);
    }

    protected MZ getParentLabel()
    {
        return I.m_label;
    }
}
