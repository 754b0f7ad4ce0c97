package B;

import app.chart.layout.ChartArea;
import app.core.ResourceException;
import CI.S_2;
import P.L_2;
import P.QZ;
import P.RZ;
import P.TZ;

/**
 * The axes of one Y axis slot of a 2D plot: the X axis (I), the primary Y axis (Z) and, on the
 * first slot, the secondary Y axis (C), around the inner rectangle B that the series fill.
 */
public class B_2 extends RZ
{
    public RZ B;
    public F_2 I;
    public F_2 Z;
    public F_2 C;
    private final ChartArea m_painter;

    B_2(ChartArea painter)
    {
        m_painter = painter;
        B = new RZ();
        I = new F_2(this, painter, false);
        Z = new F_2(this, painter, false);
    }

    // Whether the slot shows the secondary Y axis as well.
    void I(boolean secondary)
    {
        if (!secondary)
            C = null;
        else if (C == null)
            C = new F_2(this, m_painter, true);
    }

    // Binds the slot to its Y axis, the X axis of the same axes group and the secondary axis.
    void I(D_2 yAxis)
    {
        Z.setAxis(yAxis);
        I.setAxis(yAxis.getAxes().getXAxisImpl());
        if (C != null)
            C.setAxis(m_painter.getChartModel().m_plot.getYAxis(1));
    }

    boolean C()
    {
        return !B.isEmpty();
    }

    // Adds what the slot paints, labels included, to r.
    void I(RZ r)
    {
        r.add(B);
        I.addPaintRect(r);
        Z.addPaintRect(r);
        if (C != null)
            C.addPaintRect(r);
    }

    /**
     * Adds the room the labels and titles need around the slot to the insets: the value axis
     * beside the plot, the category axis below it (the other way round for bars).
     */
    void I(L_2 dc, QZ insets)
    {
        int category = I.measure(dc);
        int value = Z.measure(dc);
        int secondary = C != null ? C.measure(dc) : 0;
        if (Z.m_bVertical)
        {
            insets.left = Math.max(insets.left, value);
            insets.right = Math.max(insets.right, Math.max(secondary, m_painter.m_iX144));
            insets.bottom = Math.max(insets.bottom, category);
            insets.top = Math.max(insets.top, m_painter.m_iY144);
        }
        else
        {
            insets.bottom = Math.max(insets.bottom, value);
            insets.top = Math.max(insets.top, Math.max(secondary, m_painter.m_iY144));
            insets.left = Math.max(insets.left, category);
            insets.right = Math.max(insets.right, m_painter.m_iX144);
        }
    }

    // First pass of the bounds: the labels are measured for the slot.
    void I(L_2 dc, P.ZZ extent)
    {
        I.measure(dc);
        Z.measure(dc);
        if (C != null)
            C.measure(dc);
    }

    // Second pass: the slot's area is the series' area, and each axis lies along it.
    void Z(L_2 dc, P.ZZ extent)
    {
        B.setBounds(this);
        I.setExtent(B);
        Z.setExtent(B);
        if (C != null)
            C.setExtent(B);
        Z.setAxisPosition(I.getPointOfIntersection());
        I.setAxisPosition(Z.getPointOfIntersection());
        if (C != null)
            C.setAxisPosition(Z.m_bVertical ? B.right() : B.y);
    }

    // Places the labels, then the stock decorations of the value axes.
    void I(L_2 dc)
    {
        I.layoutLabels(dc);
        Z.layoutLabels(dc);
        if (C != null)
            C.layoutLabels(dc);
        layoutStock(dc, Z);
        if (C != null)
            layoutStock(dc, C);
    }

    private void layoutStock(L_2 dc, F_2 axis)
    {
        axis.getStockLayout().update();
        axis.getStockLayout().layoutBars(dc);
    }

    void I(S_2 list, boolean titles)
    {
        I.collectLabels(list, titles);
        Z.collectLabels(list, titles);
        if (C != null)
            C.collectLabels(list, titles);
    }

    // ------------------------------------------------------------------------
    // Paint passes.
    // ------------------------------------------------------------------------

    /**
     * The plot area's fill; without a device a hit in the area selects the plot area.
     */
    void C(L_2 dc, ND sel)
    {
        MZ plot = m_painter.getChartModel().m_plot.m_label;
        if (dc == null)
        {
            PlotArea area = new PlotArea(this);
            if (sel.isAPIMode())
                sel.checkAPISelection(area);
            else if (B.contains(sel.m_x, sel.m_y))
                sel.setNewSelectable(area);
            return;
        }
        JZ fill = plot.getFill();
        if (!fill.isNone())
        {
            dc.setNullPen();
            dc.setFill(fill.getBrush(22));
            dc.rectangle(B);
        }
    }

    // Grid lines: the minor ones first, then the major ones.
    void I(L_2 dc, ND sel, boolean minor)
    {
        I.drawGrid(dc, B, !minor);
        Z.drawGrid(dc, B, !minor);
        if (C != null)
            C.drawGrid(dc, B, !minor);
    }

    // Drop lines, high-low lines and up and down bars.
    void I(L_2 dc, ND sel)
    {
        Z.getStockLayout().paint(dc, sel);
        if (C != null)
            C.getStockLayout().paint(dc, sel);
    }

    void B(L_2 dc, ND sel)
    {
        I.drawAxis(dc, sel);
        Z.drawAxis(dc, sel);
        if (C != null)
            C.drawAxis(dc, sel);
    }

    void Z(L_2 dc, ND sel)
    {
        I.drawTitle(dc, sel);
        Z.drawTitle(dc, sel);
        if (C != null)
            C.drawTitle(dc, sel);
    }

    /**
     * The plot area as a selectable part.
     */
    private static class PlotArea implements LD
    {
        private final B_2 format;

        PlotArea(B_2 format)
        {
            this.format = format;
        }

        private TB plot()
        {
            return format.m_painter.getChartModel().m_plot;
        }

        public void delete()
        {
            plot().delete();
        }

        public void getAPISelectionParams(int[] params)
        {
        }

        public void getSelectionRgn(TZ region)
        {
            ND.fillSelectionRgn(region, format.B);
        }

        public HZ getSelectedFormat()
        {
            return plot().getFormat();
        }

        public Object getSelectedItem()
        {
            return plot();
        }

        public String getSelectedTip()
        {
            return format.m_painter.getRscString(1073741833);
        }

        public short getSelectedType()
        {
            return 2;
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
            plot().setFormat(format);
        }

        public ZZ createSelectionDraggable(YC tracker)
        {
            return null;
        }
    }
}
