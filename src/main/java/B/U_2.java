/*
 * Lays out and draws a bubble series: layout turns each plottable point into a square of four
 * corners around its position, sized by the point's size against the series' largest absolute
 * size, and draw paints an oval in each square's bounds. Points left with no corners by layout are
 * skipped when drawing, so layout must run before draw.
 */
package B;

import app.chart.layout.ChartArea;
import P.CZ;
import P.L_2;
import P.RZ;

/**
 * The layout of a bubble series: a circle on each point whose area follows the point's size;
 * the largest bubble of the series is a quarter of the plot's shorter side across.
 */
class U_2 extends M_2
{
    U_2(ChartArea painter)
    {
        super(painter);
    }

    public boolean checkType(QD series)
    {
        return series.getType() == 9;
    }

    public void layout(L_2 dc)
    {
        F_2 xs = getXPoints();
        F_2 ys = getYPoints();
        RZ area = F();
        double largest = 0;
        for (int i = 0; i < getSize(); i++)
            largest = Math.max(largest, Math.abs(getDataPoint(i).getSize()));
        double maxRadius = Math.min(area.width, area.height) / 8.0;
        YB plotValues = getPlotValues();
        for (int i = 0; i < getSize(); i++)
        {
            CZ shape = getPointInfo(i).m_shape;
            shape.npoints = 0;
            QI point = getDataPoint(i);
            if (!point.isPlottable() || largest == 0)
                continue;
            XB value = plotValues.getValue(i);
            int x = xs.getPointOfValue(value.getXValue(), false);
            int y = ys.getPointOfValue(value.getYValue(), false);
            // The radius grows with the square root of the size, so bubble area follows size: for
            // a 400 by 300 rectangle maxRadius is 37.5, and a size of 25 against a largest of 100
            // gives round(37.5 * 0.5) = 19; the radius is never below 1.
            int r = Math.max((int) Math.round(maxRadius * Math.sqrt(Math.abs(point.getSize()) / largest)), 1);
            shape.addPoint(x - r, y - r);
            shape.addPoint(x + r, y - r);
            shape.addPoint(x + r, y + r);
            shape.addPoint(x - r, y + r);
            getPointLabelInfo(i).layoutCentered(dc, x, y);
        }
    }

    void Z(L_2 dc)
    {
        calculateErrorBars(dc);
        calculateTrendLines(dc);
    }

    public void draw(L_2 dc)
    {
        for (int i = 0; i < getSize(); i++)
        {
            CZ shape = getPointInfo(i).m_shape;
            if (shape.npoints == 0)
                continue;
            applyFormat(dc, i);
            RZ bounds = shape.getBounds();
            dc.oval(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }
}
