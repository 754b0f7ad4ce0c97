package B;

import app.chart.layout.ChartArea;
import P.CZ;
import P.L_2;

/**
 * The layout of an area series: one closed polygon (I) along the series' values and back along
 * its base, I() vertices per point.
 */
class Z_2 extends M_2
{
    final CZ I = new CZ();

    Z_2(ChartArea painter)
    {
        super(painter);
    }

    public boolean checkType(QD series)
    {
        return series.getType() == 2;
    }

    // The axis the values are placed along, and the one they rise on.
    F_2 Z()
    {
        return getXPoints();
    }

    F_2 C()
    {
        return getYPoints();
    }

    // Vertices per point: one on the values and one on the base.
    short I()
    {
        return 2;
    }

    // Makes the polygon hold I() vertices per point, then lays it out.
    void I(L_2 dc)
    {
        int count = getSize() * I();
        I.npoints = 0;
        for (int i = 0; i < count; i++)
            I.addPoint(0, 0);
        layout(dc);
    }

    public void layout(L_2 dc)
    {
        F_2 base = Z();
        F_2 values = C();
        boolean vertical = getLayout().m_bVertical;
        YB plotValues = getPlotValues();
        int n = getSize();
        for (int i = 0; i < n; i++)
        {
            XB value = plotValues.getValue(i);
            int along = base.getPointOfValue(value.getXValue(), false);
            int top = values.getPointOfValue(value.getYValue(), true);
            int bottom = values.getPointOfValue(value.getExtraValue(), true);
            I.xpoints[i] = vertical ? along : top;
            I.ypoints[i] = vertical ? top : along;
            I.xpoints[2 * n - 1 - i] = vertical ? along : bottom;
            I.ypoints[2 * n - 1 - i] = vertical ? bottom : along;
            getPointLabelInfo(i).layoutCentered(dc, vertical ? along : (top + bottom) / 2, vertical ? (top + bottom) / 2 : along);
        }
    }

    void Z(L_2 dc)
    {
        calculateErrorBars(dc);
        calculateTrendLines(dc);
    }

    public void draw(L_2 dc)
    {
        if (I.npoints == 0)
            return;
        dc.setFill(m_series.getFill().getBrush(getAutoFill(0)));
        SC line = m_series.getLineStyle();
        if (line.isAuto())
            dc.setPen(1, 0, 8);
        else
            dc.setPen(line);
        dc.polygon(I);
    }

    // A hit anywhere in the area selects the series.
    void I(ND sel)
    {
        if (sel.isAPIMode())
            sel.checkAPISelection(this);
        else if (I.contains(sel.m_x, sel.m_y))
            compareGUISelection(sel, null);
    }

    public void getSelectionRgn(P.TZ region)
    {
        ND.getSelRgn4Polygon(region, I);
    }
}
