package B;

import app.chart.layout.AxisScale;
import CI.NZ;

/**
 * The labels of a value axis part: its scale's major values.
 */
public class MF extends S_2
{
    public MF(LD owner)
    {
        super(owner);
    }

    private AxisScale scale()
    {
        return ((D_2) owner.getSelectedItem()).m_scale;
    }

    public int getLabelCount()
    {
        return scale().getLabelCountForLayout();
    }

    public NZ getLabel(int index, NZ buffer)
    {
        return scale().valueToBufferForLayout(0, scale().getLabelIndexFromLayoutIndex(index), buffer);
    }
}
