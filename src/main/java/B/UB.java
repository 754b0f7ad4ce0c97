package B;

import app.chart.layout.ChartArea;
import CI.S_2;
import P.L_2;
import P.QZ;
import P.RZ;
import P.ZZ;

/**
 * Paints the plot: the rectangle it takes in the chart and a series layout for each plotted
 * series. Auto layout sizes the plot from the chart's inner area (preLayoutAutoFirst, then
 * preLayoutAutoLast for what the plot needs around it) and stores it in the model (view2Model);
 * manual layout takes it from the model (model2View). The series are laid out when the plot is
 * first painted after a change.
 */
public abstract class UB extends RZ
{
    public ChartArea m_painter;
    public S_2 m_seriesInfos;
    public boolean m_bVertical;
    private boolean initialized;
    private boolean laidOut;

    protected UB(ChartArea painter)
    {
        m_painter = painter;
        m_seriesInfos = new S_2(RD.class);
    }

    public abstract boolean checkType(short type);

    // The layout for a series of the type, or null when this painter draws no such series.
    public abstract RD createSeriesInfo(short type);

    public abstract void drawElements(L_2 dc, ND sel);

    public abstract void layout(L_2 dc);

    public boolean isPaintable()
    {
        return true;
    }

    public TB getPlot()
    {
        return m_painter.getChartModel().m_plot;
    }

    public short getChartType()
    {
        return m_painter.getChartModel().getChartType();
    }

    public boolean do3Dimensional()
    {
        return getPlot().do3Dimensional();
    }

    public int getSize()
    {
        return m_seriesInfos.getSize();
    }

    public RD getSeriesInfo(int index)
    {
        return (RD) m_seriesInfos.getObject(index);
    }

    /**
     * Makes a series layout for every plotted series, keeping the layouts that still fit.
     */
    public void init()
    {
        m_bVertical = getPlot().isVertical();
        S_2 series = getPlot().getPlottableSeries(true);
        S_2 infos = new S_2(RD.class);
        for (int i = 0; i < series.getSize(); i++)
        {
            QD item = (QD) series.getObject(i);
            RD info = i < getSize() ? getSeriesInfo(i) : null;
            if (info == null || !info.checkType(item))
                info = createSeriesInfo(item.getType());
            if (info != null)
            {
                info.init(item);
                infos.add(info);
            }
        }
        m_seriesInfos.directCopy(infos, null);
    }

    public void checkInit()
    {
        if (!initialized)
        {
            init();
            initialized = true;
        }
    }

    // The plot is set up and laid out again before it is next painted.
    public void resetLayout()
    {
        initialized = false;
        laidOut = false;
    }

    public void prepare(L_2 dc)
    {
        checkInit();
        if (!laidOut)
        {
            layout(dc);
            laidOut = true;
        }
    }

    public void paintPlot(L_2 dc, ND sel)
    {
        if (dc != null)
            prepare(dc);
        else
            checkInit();
        drawElements(dc, sel);
    }

    // Adds what the plot paints to r.
    public void add2PlotPaintRect(RZ r)
    {
        r.add(this);
    }

    public RZ getInvalidRect(RZ r)
    {
        r.setBounds(this);
        add2PlotPaintRect(r);
        return r;
    }

    // Moves the insets in: left, top, right and bottom are the widths taken off each side.
    public void inset(QZ insets)
    {
        x += insets.left;
        y += insets.top;
        width -= insets.left + insets.right;
        height -= insets.top + insets.bottom;
    }

    public void moveY(int dy)
    {
        y += dy;
        height -= dy;
    }

    // ------------------------------------------------------------------------
    // Auto and manual layout.
    // ------------------------------------------------------------------------

    // The plot starts as the chart's inner area.
    public void preLayoutAutoFirst(L_2 dc)
    {
        checkInit();
        QZ inner = m_painter.getGlobalRect();
        m_painter.getClientRect(inner);
        setBounds(inner.left, inner.top, inner.getWidth(), inner.getHeight());
        m_painter.releaseGlobalRect();
        laidOut = false;
    }

    public void preLayoutAutoLast(L_2 dc)
    {
        checkInit();
    }

    // Stores the plot's place in the model, in 1/4000 of the chart's inner size.
    public void view2Model()
    {
        ZZ inner = m_painter.getGlobalPoint();
        m_painter.getInnerSize(inner);
        if (inner.x > 0 && inner.y > 0)
        {
            getPlot().m_label.m_location.setBounds((x - m_painter.m_iX72) * 4000 / inner.x, (y - m_painter.m_iY72) * 4000 / inner.y,
                width * 4000 / inner.x, height * 4000 / inner.y);
        }
        m_painter.releaseGlobalPoint();
    }

    public void model2View()
    {
        checkInit();
        ZZ inner = m_painter.getGlobalPoint();
        m_painter.getInnerSize(inner);
        RZ bounds = getPlot().m_label.m_location.getBounds();
        setBounds(m_painter.m_iX72 + bounds.x * inner.x / 4000, m_painter.m_iY72 + bounds.y * inner.y / 4000,
            bounds.width * inner.x / 4000, bounds.height * inner.y / 4000);
        m_painter.releaseGlobalPoint();
        laidOut = false;
    }

    // ------------------------------------------------------------------------
    // Passes over the series.
    // ------------------------------------------------------------------------

    // The second layout pass of the series.
    void Z(L_2 dc)
    {
        for (int i = 0; i < getSize(); i++)
            getSeriesInfo(i).Z(dc);
    }

    // Series lines.
    void F(L_2 dc, ND sel)
    {
        for (int i = 0; i < getSize(); i++)
            getSeriesInfo(i).C(dc, sel);
    }

    // Error bars.
    void D(L_2 dc, ND sel)
    {
        for (int i = 0; i < getSize(); i++)
        {
            if (getSeriesInfo(i) instanceof M_2)
                ((M_2) getSeriesInfo(i)).paintErrorBars(dc, sel);
        }
    }

    // Trend lines.
    void B(L_2 dc, ND sel)
    {
        for (int i = 0; i < getSize(); i++)
        {
            if (getSeriesInfo(i) instanceof M_2)
                ((M_2) getSeriesInfo(i)).paintTrendLines(dc, sel);
        }
    }

    // Data labels.
    void C(L_2 dc, ND sel)
    {
        for (int i = 0; i < getSize(); i++)
            getSeriesInfo(i).paintLabels(dc, sel);
    }

    // Where the plot's back drop lies.
    RZ paintRect()
    {
        return this;
    }

    // The plot's border, over what was painted in it; an automatic border is thin and grey (23).
    void I(L_2 dc, ND sel)
    {
        SC line = getPlot().m_label.getLineStyle();
        if (dc == null || line.isNone() || do3Dimensional())
            return;
        if (line.isAuto())
            dc.setPen(1, 0, 23);
        else
            dc.setPen(line);
        dc.setNullFill();
        dc.rectangle(paintRect());
    }

    // A label click the series did not take selects the series' labels as a whole.
    void I(ND sel, RD info)
    {
        sel.setNewSelectable(info);
    }
}
