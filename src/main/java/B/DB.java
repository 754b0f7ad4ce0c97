package B;

import app.chart.layout.ChartArea;
import P.L_2;
import P.RZ;

/**
 * The secondary pie of a pie of pie: the series' secondary points, in a smaller pie to the right
 * of the primary one, sized by the group's secondary size percent.
 */
class DB extends HB
{
    private final JB owner;

    DB(ChartArea painter, JB owner)
    {
        super(painter);
        this.owner = owner;
    }

    // Binds the secondary points; asBar would draw them as a bar, which this plot does not do.
    void init(QD series, boolean asBar)
    {
        int count = series.getSecondaryCount();
        bindPoints(series, series.getDataPointCount() - count, count);
        sizeWedges();
    }

    double sliceValue(int index)
    {
        QI point = getDataPoint(index);
        return point.isPlottable() ? point.getYValueAbsolute() : 0;
    }

    public void layout(L_2 dc)
    {
        RZ primary = owner.I.m_rect;
        int side = primary.width * getPlotGroup().getBOPPOPSizePercent() / 100;
        I.m_rect.setBounds(primary.right() + primary.width / 2, primary.midY() - side / 2, side, side);
        I(dc, false);
    }

    // The secondary points' values (their sizes), in order.
    YB getPlotValues(boolean absolute)
    {
        YB values = new YB(3);
        for (int i = 0; i < getSize(); i++)
            values.I(i, sliceValue(i));
        return values;
    }
}
