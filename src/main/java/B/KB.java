package B;

import P.L_2;
import P.RZ;

/**
 * Where a pie lies (m_rect, a square) and the total of its slices' values.
 */
public class KB
{
    public final RZ m_rect = new RZ();
    double m_dAbsoluteSeriesYValueTotal;
    // How far labels outside the pie reach, in device units.
    public int m_iLabelRoom;
    private final HB layout;

    KB(HB layout)
    {
        this.layout = layout;
    }

    public HB getLayout()
    {
        return layout;
    }

    // Measures the visible labels, which must fit around the pie.
    void sizeLabels(L_2 dc)
    {
        m_iLabelRoom = 0;
        for (int i = 0; i < layout.getSize(); i++)
        {
            NI label = layout.getPointLabelInfo(i);
            if (label.isVisible())
            {
                label.computeSize(dc);
                m_iLabelRoom = Math.max(m_iLabelRoom, Math.max(label.width, label.height));
            }
        }
    }
}
