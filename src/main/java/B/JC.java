package B;

import app.chart.layout.ChartArea;
import P.CZ;
import P.L_2;

/**
 * The layout of a line or scatter series: a marker on each point, joined by a line (lines only
 * join in the order of the points).
 */
class JC extends M_2
{
    private int[] xs = new int[0];
    private int[] ys = new int[0];
    private boolean[] placed = new boolean[0];

    JC(ChartArea painter)
    {
        super(painter);
    }

    public boolean checkType(QD series)
    {
        return series.getType() == 1 || series.getType() == 8;
    }

    public void layout(L_2 dc)
    {
        F_2 categories = getXPoints();
        F_2 values = getYPoints();
        boolean vertical = getLayout().m_bVertical;
        int count = getSize();
        xs = new int[count];
        ys = new int[count];
        placed = new boolean[count];
        YB plotValues = getPlotValues();
        for (int i = 0; i < count; i++)
        {
            getPointInfo(i).m_shape.npoints = 0;
            if (!getDataPoint(i).isPlottable())
                continue;
            XB value = plotValues.getValue(i);
            int along = categories.getPointOfValue(value.getXValue(), false);
            int across = values.getPointOfValue(value.getYValue(), false);
            xs[i] = vertical ? along : across;
            ys[i] = vertical ? across : along;
            placed[i] = true;
            layoutMarker(dc, i, xs[i], ys[i]);
            getPointLabelInfo(i).layoutBeside(dc, xs[i], ys[i], 0);
        }
    }

    void Z(L_2 dc)
    {
        calculateErrorBars(dc);
        calculateTrendLines(dc);
    }

    /**
     * The line in the series' line format (automatic lines take the series colour), then the
     * markers in the automatic marker colours.
     */
    public void draw(L_2 dc)
    {
        SC line = m_series.getLineStyle();
        if (!line.isNone())
        {
            if (line.isAuto())
                dc.setPen(1, 30, getAutoLine(0));
            else
                dc.setPen(line);
            int[] runX = new int[xs.length];
            int[] runY = new int[ys.length];
            int run = 0;
            for (int i = 0; i <= xs.length; i++)
            {
                if (i < xs.length && placed[i])
                {
                    runX[run] = xs[i];
                    runY[run] = ys[i];
                    run++;
                }
                else
                {
                    if (run > 1)
                        dc.polyLine(runX, runY, run);
                    run = 0;
                }
            }
        }
        int index = m_series.getIndex();
        for (int i = 0; i < getSize(); i++)
        {
            CZ marker = getPointInfo(i).m_shape;
            if (marker.npoints == 0)
                continue;
            int background = LZ.getMarkerAutoBackground(index);
            if (background == -1)
                dc.setNullFill();
            else
                dc.setFill(background);
            dc.setPen(1, 0, LZ.getMarkerAutoForeground(index));
            m_painter.getGlobalMarkerPainter().paint(dc, marker.getBounds(), LZ.getMarkerAutoStyle(index));
        }
    }

    // Where the point is across the category axis, for a chart with X values; -1 when it has none.
    int B(int index)
    {
        return index < placed.length && placed[index] ? (getLayout().m_bVertical ? ys[index] : xs[index]) : -1;
    }

    // The same for the point in the category; -1 when there is none.
    int C(int category)
    {
        int index = getLayoutIndexOfDataPointAtCategory(category);
        return index < 0 ? -1 : B(index);
    }

    // Where the point is along the category axis.
    int D(int index)
    {
        return getLayout().m_bVertical ? xs[index] : ys[index];
    }
}
