package B;

import app.chart.layout.ChartArea;
import app.core.ResourceException;
import CI.S_2;
import P.CZ;
import P.L_2;
import P.RZ;
import P.TZ;

/**
 * The layout of one series in a plot: a point info (shape and label box) per data point. It is
 * the selectable for the series. Layout runs in two passes, I(dc) and Z(dc); painting runs the
 * shapes (I(dc, sel)), leader lines (Z), series lines (C) and labels (paintLabels). Without a
 * device the paint passes hit-test instead.
 */
public abstract class RD implements LD
{
    public QD m_series;
    public ChartArea m_painter;
    private final S_2 points = new S_2(RI.class);

    protected RD(ChartArea painter)
    {
        m_painter = painter;
    }

    public abstract boolean checkType(QD series);

    public abstract void layout(L_2 dc);

    /**
     * Binds the layout to the series, with a point info per data point.
     */
    public void init(QD series)
    {
        bindPoints(series, 0, series.getDataPointCount());
    }

    // Binds the layout to count points of the series from first on.
    void bindPoints(QD series, int first, int count)
    {
        m_series = series;
        int oldCount = points.getSize();
        points.setSize(count);
        for (int i = oldCount; i < count; i++)
            points.setObject(i, createDataPointInfo());
        for (int i = 0; i < count; i++)
            getPointInfo(i).set(first + i, series.getDataPoint(first + i));
    }

    public RI createDataPointInfo()
    {
        return new RI(this);
    }

    public int getSize()
    {
        return points.getSize();
    }

    public int getPointCount()
    {
        return getSize();
    }

    public RI getPointInfo(int index)
    {
        return (RI) points.getObject(index);
    }

    public NI getPointLabelInfo(int index)
    {
        return getPointInfo(index).I;
    }

    public QI getDataPoint(int index)
    {
        return getPointInfo(index).m_dataPoint;
    }

    public YB getPlotValues()
    {
        return m_series.getPlotValues();
    }

    public UB getPlotInfo()
    {
        return m_painter.getChartPainter();
    }

    public RB getPlotGroup()
    {
        return m_series.getPlotGroup();
    }

    public TB getPlot()
    {
        return m_series.C();
    }

    public II_2 getChart()
    {
        return m_series.I;
    }

    public boolean isPaintable()
    {
        return getSize() > 0 && getPlotInfo().isPaintable();
    }

    boolean usesLeaderLines()
    {
        return getChart().usesDataLabelLines() && getPlot().doDataLabelLines();
    }

    // The area labels are offset within, in tenths of a percent.
    public RZ F()
    {
        return getPlotInfo();
    }

    // Painting is clipped to the series' area (B) until D.
    void B(L_2 dc)
    {
        dc.saveClip();
        dc.clip(F());
    }

    void D(L_2 dc)
    {
        dc.restoreClip();
    }

    // ------------------------------------------------------------------------
    // Colours.
    // ------------------------------------------------------------------------

    // The automatic fill of a point: by point when the group varies colours, else by series.
    int getAutoFill(int point)
    {
        RB group = getPlotGroup();
        return LZ.getSeriesAutoPaletteIndex(group != null && group.m_bVaryColors ? point : m_series.getIndex(), false);
    }

    int getAutoLine(int point)
    {
        RB group = getPlotGroup();
        return LZ.getSeriesAutoPaletteIndex(group != null && group.m_bVaryColors ? point : m_series.getIndex(), true);
    }

    // Sets the point's brush and pen; an automatic border is thin and black. The automatic fill
    // goes by the point's place in the series, which a secondary pie starts part way through.
    void applyFormat(L_2 dc, int point)
    {
        QI format = getDataPoint(point);
        dc.setFill(format.getFill().getBrush(getAutoFill(getPointInfo(point).m_index)));
        SC line = format.getLineStyle();
        if (line.isAuto())
            dc.setPen(1, 0, 8);
        else
            dc.setPen(line);
    }

    // ------------------------------------------------------------------------
    // Layout and paint passes.
    // ------------------------------------------------------------------------

    void I(L_2 dc)
    {
        layout(dc);
    }

    // The second layout pass, for what depends on every series' layout.
    void Z(L_2 dc)
    {
    }

    void I(L_2 dc, ND sel)
    {
        if (dc == null)
            I(sel);
        else if (isPaintable())
            draw(dc);
    }

    /**
     * Fills and frames the shape of every plottable point.
     */
    public void draw(L_2 dc)
    {
        for (int i = 0; i < getSize(); i++)
        {
            RI point = getPointInfo(i);
            if (point.m_shape.npoints > 0 && point.m_dataPoint.isPlottable())
            {
                applyFormat(dc, i);
                dc.polygon(point.m_shape);
            }
        }
    }

    // Draws the leader lines of the labels.
    void Z(L_2 dc, ND sel)
    {
        if (dc == null)
            return;
        for (int i = 0; i < getPointCount(); i++)
        {
            NI label = getPointLabelInfo(i);
            P.BZ line = label != null ? label.getVisiblePolyline() : null;
            if (line != null)
            {
                SC format = getPlot().getDataLabelLines().m_line;
                if (format.isAuto())
                    dc.setPen(1, 0, 8);
                else
                    dc.setPen(format);
                dc.polyLine(line.xpoints, line.ypoints, line.npoints);
            }
        }
    }

    // Series lines; only series that join their points to another plot have them.
    void C(L_2 dc, ND sel)
    {
    }

    public void paintLabels(L_2 dc, ND sel)
    {
        if (dc == null)
        {
            C(sel);
            return;
        }
        for (int i = 0; i < getPointCount(); i++)
        {
            NI label = getPointLabelInfo(i);
            if (label != null)
                label.draw(dc);
        }
    }

    /**
     * Runs every paint pass of the series: shapes, series lines, leader lines and labels.
     */
    public void paint(L_2 dc, ND sel)
    {
        I(dc, sel);
        C(dc, sel);
        Z(dc, sel);
        paintLabels(dc, sel);
    }

    // Hit test of the points.
    void I(ND sel)
    {
        for (int i = 0; i < getSize(); i++)
        {
            RI point = getPointInfo(i);
            if (sel.isAPIMode())
                sel.checkAPISelection(point);
            else if (point.m_shape.contains(sel.m_x, sel.m_y))
                compareGUISelection(sel, point);
        }
        if (sel.isAPIMode())
            sel.checkAPISelection(this);
    }

    // Hit test of the labels.
    void C(ND sel)
    {
        for (int i = 0; i < getPointCount(); i++)
        {
            NI label = getPointLabelInfo(i);
            if (label == null || !label.isVisible())
                continue;
            if (sel.isAPIMode())
                sel.checkAPISelection(label);
            else if (label.contains(sel.m_x, sel.m_y))
                compareDataLabelGUISelection(sel, label);
        }
    }

    /**
     * A first click selects the series; a click on a point of the selected series, or while a
     * point is selected, selects the point.
     */
    public void compareGUISelection(ND sel, RI point)
    {
        Object selected = sel.Z();
        boolean own = sel.S() || selected == m_series;
        for (int i = 0; !own && i < getSize(); i++)
            own = selected == getDataPoint(i);
        if (point != null && own)
            sel.setNewSelectable(point);
        else
            sel.setNewSelectable(this);
    }

    /**
     * A click on a label selects it when the series' labels or one of them is selected;
     * otherwise the plot decides.
     */
    public void compareDataLabelGUISelection(ND sel, NI label)
    {
        Object selected = sel.Z();
        boolean own = sel.S() || selected == m_series.getDataLabel();
        for (int i = 0; !own && i < getSize(); i++)
            own = selected == getDataPoint(i).getDataLabel();
        if (own)
            sel.setNewSelectable(label);
        else
            getPlotInfo().I(sel, this);
    }

    // ------------------------------------------------------------------------
    // Labels.
    // ------------------------------------------------------------------------

    // Fills the list with the visible labels.
    void I(PD list)
    {
        CI.OD labels = list.I();
        labels.setSize(countVisibleLabels(), true);
        int k = 0;
        for (int i = 0; i < getPointCount(); i++)
        {
            NI label = getPointLabelInfo(i);
            if (label.isVisible())
                labels.setObject(k++, label);
        }
    }

    int countVisibleLabels()
    {
        int count = 0;
        for (int i = 0; i < getPointCount(); i++)
        {
            if (getPointLabelInfo(i).isVisible())
                count++;
        }
        return count;
    }

    /**
     * Puts a square marker of the automatic size (in twips) centred on the point.
     */
    protected void layoutMarker(L_2 dc, int index, int x, int y)
    {
        int half = Math.max(dc.twips2DeviceX(LZ.getMarkerAutoSize()) / 2, 1);
        CZ shape = getPointInfo(index).m_shape;
        shape.npoints = 0;
        shape.addPoint(x - half, y - half);
        shape.addPoint(x + half, y - half);
        shape.addPoint(x + half, y + half);
        shape.addPoint(x - half, y + half);
    }

    protected RZ getPointBounds(int index)
    {
        return getPointInfo(index).m_shape.getBounds();
    }

    // ------------------------------------------------------------------------
    // Selection of the series.
    // ------------------------------------------------------------------------

    public boolean isDataPointSelectionDraggable()
    {
        return false;
    }

    public ZZ createSelectionDraggable(YC tracker, RI point)
    {
        return null;
    }

    public void getSelectionRgn4DataPoint(TZ region, int index)
    {
        ND.getSelRgn4Polygon(region, getPointInfo(index).m_shape);
    }

    public void getSelectionRgn(TZ region)
    {
        for (int i = 0; i < getSize(); i++)
            getSelectionRgn4DataPoint(region, i);
    }

    public void delete()
    {
        m_series.delete();
    }

    public void getAPISelectionParams(int[] params)
    {
        params[0] = m_series.getIndex();
    }

    public HZ getSelectedFormat()
    {
        return m_series.getFormat();
    }

    public Object getSelectedItem()
    {
        return m_series;
    }

    public String getSelectedTip()
    {
        return m_painter.formatRscString(1073741824, m_series.getName());
    }

    public short getSelectedType()
    {
        return 3;
    }

    public boolean isSelectionDraggable()
    {
        return false;
    }

    public boolean isSelectionPaintable()
    {
        return true;
    }

    public void setSelectedFormat(HZ format) throws ResourceException
    {
        m_series.setFormat(format);
    }

    public ZZ createSelectionDraggable(YC tracker)
    {
        return null;
    }
}
