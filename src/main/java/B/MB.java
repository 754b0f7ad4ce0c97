package B;

import app.chart.layout.ChartArea;
import P.L_2;
import P.RZ;

/**
 * A field button of a pivot chart: the name of the pivot field it stands for, in a raised box.
 * A button without a field takes no room.
 */
class MB extends RZ
{
    private final ChartArea chart;
    private S.DB field;
    private String name;

    MB(ChartArea chart)
    {
        this.chart = chart;
    }

    void setField(S.DB field, String name)
    {
        this.field = field;
        this.name = name;
    }

    // Sizes the button to its name.
    void Z(L_2 dc)
    {
        if (field == null)
        {
            setBounds(0, 0, 0, 0);
            return;
        }
        chart.selectFontForLayout(dc, chart.getChartModel().m_label);
        setSize(dc.getTextWidth(name) + 2 * chart.m_iX72, dc.getTextHeight() + chart.m_iY72);
    }

    private void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    void I(L_2 dc)
    {
        if (isEmpty())
            return;
        dc.paint3dRect(x, y, width, height, true);
        chart.selectFontForPaint(dc, chart.getChartModel().m_label, chart.getChartModel().m_label.getFont().m_nHeight);
        dc.textOut(x + chart.m_iX72, y + chart.m_iY72 / 2, false, null, new CI.R_2(name));
    }

    // Draws the button; a click on a button selects the chart.
    void I(L_2 dc, ND sel)
    {
        if (dc != null)
            I(dc);
        else if (!isEmpty() && contains(sel.m_x, sel.m_y))
            sel.setNewSelectable(chart);
    }
}
