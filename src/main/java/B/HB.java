package B;

import app.chart.layout.ChartArea;
import app.chart.layout.ChartOnlyPainter;
import CI.S_2;
import P.L_2;
import P.RZ;
import P.TZ;

/**
 * The layout of a pie series: a slice per point, its angle following its share of the total,
 * starting at the top and going round clockwise, pulled out by its explosion. In a pie of pie
 * the secondary points have no slice of their own; the last point's slice stands for all of
 * them.
 */
public class HB extends RD
{
    KB I;
    private final S_2 wedges = new S_2(LB.class);

    public HB(ChartArea painter)
    {
        super(painter);
        I = new KB(this);
    }

    public boolean checkType(QD series)
    {
        return series.getType() == 6 || series.getType() == 7;
    }

    public void init(QD series)
    {
        super.init(series);
        sizeWedges();
    }

    void sizeWedges()
    {
        int oldCount = wedges.getSize();
        wedges.setSize(getSize());
        for (int i = oldCount; i < getSize(); i++)
            wedges.setObject(i, new LB());
    }

    // The slice of point index.
    LB Z(int index)
    {
        return (LB) wedges.getObject(index);
    }

    RI I(int index)
    {
        return getPointInfo(index);
    }

    // The painter that gives pies their place.
    ChartOnlyPainter C()
    {
        return (ChartOnlyPainter) getPlotInfo();
    }

    // Whether the secondary plot of a pie of pie is drawn as a bar; here it is a pie.
    boolean Z()
    {
        return false;
    }

    // The angle the first slice starts at, in degrees counter-clockwise from the right.
    public int getStartAngleForLayout()
    {
        return 90;
    }

    public void layout(L_2 dc)
    {
        I.sizeLabels(dc);
        C().getTile(I, dc);
        I(dc, true);
    }

    // What a slice stands for.
    double sliceValue(int index)
    {
        QI point = getDataPoint(index);
        if (getChart().isBopPop() && point.isSecondaryValue())
            return index == m_series.getDataPointCount() - 1 ? m_series.getAbsoluteTotal() - primaryTotal() : 0;
        return point.isPlottable() ? point.getYValueAbsolute() : 0;
    }

    private double primaryTotal()
    {
        double total = 0;
        for (int i = 0; i < m_series.getDataPointCount(); i++)
        {
            QI point = m_series.getDataPoint(i);
            if (point.isPlottable() && !point.isSecondaryValue())
                total += point.getYValueAbsolute();
        }
        return total;
    }

    /**
     * Lays the slices out round the pie in I.m_rect, with their labels.
     */
    void I(L_2 dc, boolean primary)
    {
        double total = 0;
        for (int i = 0; i < getSize(); i++)
            total += sliceValue(i);
        I.m_dAbsoluteSeriesYValueTotal = total;
        double angle = getStartAngleForLayout();
        for (int i = 0; i < getSize(); i++)
        {
            double sweep = total > 0 ? 360.0 * sliceValue(i) / total : 0;
            layoutSlice(dc, i, angle, sweep, getDataPoint(i).getExplosionForLayout());
            angle -= sweep;
        }
    }

    /**
     * Lays the point's slice out again with the given explosion, keeping its angles.
     */
    void I(L_2 dc, RI point, LB wedge, double explosion)
    {
        double[] angles = anglesOf(point.m_index);
        layoutSlice(dc, point.m_index, angles[0], angles[1], (int) explosion);
    }

    private double[] anglesOf(int index)
    {
        double total = I.m_dAbsoluteSeriesYValueTotal;
        double angle = getStartAngleForLayout();
        for (int i = 0; i < index; i++)
            angle -= total > 0 ? 360.0 * sliceValue(i) / total : 0;
        return new double[] {angle, total > 0 ? 360.0 * sliceValue(index) / total : 0};
    }

    /**
     * The slice runs clockwise from start through sweep degrees; an explosion of 100 pulls it out
     * by the radius. Explosions shrink the pie so that pulled slices stay in the square.
     */
    private void layoutSlice(L_2 dc, int index, double start, double sweep, int explosion)
    {
        RZ rect = I.m_rect;
        int most = m_series.C().getExplosionForLayout();
        for (int i = 0; i < getSize(); i++)
            most = Math.max(most, getDataPoint(i).getExplosionForLayout());
        double radius = rect.halfWidth() * 100.0 / (100.0 + most);
        double middle = Math.toRadians(start - sweep / 2);
        double pull = radius * explosion / 100.0;
        double cx = rect.x + rect.width / 2.0 + pull * Math.cos(middle);
        double cy = rect.y + rect.height / 2.0 - pull * Math.sin(middle);
        LB wedge = Z(index);
        RI point = getPointInfo(index);
        if (sweep <= 0)
        {
            wedge.npoints = 0;
            point.m_shape.npoints = 0;
            return;
        }
        wedge.set(cx, cy, radius, start - sweep, sweep);
        point.m_shape.set(wedge);
        NI label = point.I;
        if (!label.isVisible())
            return;
        if (label.getCurrentPosition() == 1 || label.getCurrentPosition() == 9)
        {
            int x = (int) Math.round(cx + (radius + m_painter.m_iX72) * Math.cos(middle));
            int y = (int) Math.round(cy - (radius + m_painter.m_iY72) * Math.sin(middle));
            label.layoutOutside(dc, (int) cx, (int) cy, x, y, Math.toDegrees(middle));
        }
        else
        {
            double at = label.getCurrentPosition() == 2 ? radius * 0.75 : radius / 2;
            label.layoutCentered(dc, (int) Math.round(cx + at * Math.cos(middle)), (int) Math.round(cy - at * Math.sin(middle)));
        }
    }

    public void add2PlotPaintRect(RZ r)
    {
        r.add(I.m_rect);
    }

    public void draw(L_2 dc)
    {
        for (int i = 0; i < getSize(); i++)
        {
            LB wedge = Z(i);
            if (wedge.npoints > 0)
            {
                applyFormat(dc, i);
                dc.polygon(wedge);
            }
        }
    }

    public void getSelectionRgn(TZ region, boolean withSecondary)
    {
        getSelectionRgn(region);
    }

    // Slices are pulled out by dragging them.
    public boolean isDataPointSelectionDraggable()
    {
        return true;
    }

    public ZZ createSelectionDraggable(YC tracker, RI point)
    {
        return new Exploder(point);
    }

    /**
     * Pulls a slice out by as much of the radius as it was dragged away from the centre.
     */
    private class Exploder implements ZZ
    {
        private final RI point;
        private int startX;
        private int startY;
        private int lastX;
        private int lastY;

        Exploder(RI point)
        {
            this.point = point;
        }

        public void startDrag(int x, int y)
        {
            startX = lastX = x;
            startY = lastY = y;
        }

        public void drag(int x, int y)
        {
            lastX = x;
            lastY = y;
        }

        public void endDrag()
        {
            double[] angles = anglesOf(point.m_index);
            double middle = Math.toRadians(angles[0] - angles[1] / 2);
            double moved = (lastX - startX) * Math.cos(middle) - (lastY - startY) * Math.sin(middle);
            int most = m_series.C().getExplosionForLayout();
            for (int i = 0; i < getSize(); i++)
                most = Math.max(most, getDataPoint(i).getExplosionForLayout());
            double radius = I.m_rect.halfWidth() * 100.0 / (100.0 + most);
            int explosion = (int) Math.round(moved * 100.0 / Math.max(radius, 1));
            point.m_dataPoint.setExplosion(M.Z_2.bound(0, point.m_dataPoint.getExplosion() + explosion, 400));
        }

        public int getUndoID()
        {
            return 1073741873;
        }
    }
}
