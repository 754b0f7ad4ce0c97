/*
 * Lays out column and bar series: for each plottable point it builds a rectangle in device units
 * and places the point's label. The category axis gives each point's slot, and the value axis
 * gives the bar's two ends, from the point's extra value to its y value. Unstacked series share a
 * slot side by side, while stacked series each fill one full-width position.
 */
package B;

import app.chart.layout.ChartArea;
import P.CZ;
import P.L_2;

/**
 * The layout of a column or bar series: a bar per point in its category, beside the bars of the
 * other series (overlapping by the group's overlap) or stacked on them.
 */
class T_2 extends M_2
{
    T_2(ChartArea painter)
    {
        super(painter);
    }

    public boolean checkType(QD series)
    {
        return series.getType() == 0 || series.getType() == 4;
    }

    public void layout(L_2 dc)
    {
        F_2 categories = getXPoints();
        F_2 values = getYPoints();
        RB group = getPlotGroup();
        boolean stacked = group.doStack();
        boolean vertical = getLayout().m_bVertical;
        // When stacked, every series uses position 0 of a single-bar cluster; otherwise the
        // series' plottable index picks its place among at least one bar.
        int count = stacked ? 1 : Math.max(group.getPlottableSeriesCount(), 1);
        int slot = stacked ? 0 : m_series.getPlottablePlotGroupIndex();
        double gap = group.getXGapRatio() / 100.0;
        double overlap = group.m_iBarGapRatio / 100.0;
        YB plotValues = getPlotValues();
        for (int i = 0; i < getSize(); i++)
        {
            CZ shape = getPointInfo(i).m_shape;
            // Clearing the shape leaves non-plottable points with no corners, so the shape drawing
            // skips them.
            shape.npoints = 0;
            if (!getDataPoint(i).isPlottable())
                continue;
            XB value = plotValues.getValue(i);
            int a = categories.getPointOfDivision(value.getXValue());
            int b = categories.getPointOfDivision(value.getXValue() + 1);
            double low = Math.min(a, b);
            double length = Math.abs(b - a);
            // With length 100, two series, overlap 0 and gap 0.5, the bar is 100 / 2.5 = 40 wide
            // and the cluster 80, so slot 0 spans 10 to 50 and slot 1 spans 50 to 90.
            double bar = length / (count - (count - 1) * overlap + gap);
            double cluster = bar * (count - (count - 1) * overlap);
            double at = low + (length - cluster) / 2 + slot * bar * (1 - overlap);
            // On a reversed category axis the bar's offset within its category is mirrored.
            if (categories.m_bReversed)
                at = low + length - (at - low) - bar;
            int c1 = (int) Math.round(at);
            int c2 = (int) Math.round(at + bar);
            int v1 = values.getPointOfValue(value.getExtraValue(), true);
            int v2 = values.getPointOfValue(value.getYValue(), true);
            if (vertical)
            {
                // Taking min and max keeps the corners ordered whether the bar runs up or down.
                addRect(shape, c1, Math.min(v1, v2), c2, Math.max(v1, v2));
                layoutLabel(dc, i, (c1 + c2) / 2, v2, v2 <= v1, true);
            }
            else
            {
                addRect(shape, Math.min(v1, v2), c1, Math.max(v1, v2), c2);
                layoutLabel(dc, i, v2, (c1 + c2) / 2, v2 >= v1, false);
            }
        }
    }

    private static void addRect(CZ shape, int left, int top, int right, int bottom)
    {
        shape.addPoint(left, top);
        shape.addPoint(right, top);
        shape.addPoint(right, bottom);
        shape.addPoint(left, bottom);
    }

    // A label sits beyond the end of its bar, or in its middle when centred.
    private void layoutLabel(L_2 dc, int index, int x, int y, boolean forward, boolean vertical)
    {
        NI label = getPointLabelInfo(index);
        if (!label.isVisible())
            return;
        label.computeSize(dc);
        // Outside labels sit half their size plus the painter's fixed offset past the bar's value
        // end.
        if (label.getCurrentPosition() == 3)
        {
            RI point = getPointInfo(index);
            label.layoutCentered(dc, point.m_shape.getBounds().midX(), point.m_shape.getBounds().midY());
        }
        else if (vertical)
            label.layoutCentered(dc, x, forward ? y - m_painter.m_iY72 - label.halfHeight() : y + m_painter.m_iY72 + label.halfHeight());
        else
            label.layoutCentered(dc, forward ? x + m_painter.m_iX72 + label.halfWidth() : x - m_painter.m_iX72 - label.halfWidth(), y);
    }

    void Z(L_2 dc)
    {
        // Error bars and trend lines come in the second pass, after layout has set the bar shapes.
        calculateErrorBars(dc);
        calculateTrendLines(dc);
    }
}
