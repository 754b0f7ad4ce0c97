/*
 * Maps an axis scale's percentages onto a device span between start and end, and lays out and
 * paints the axis line, ticks, grid lines, labels and title against that span. The caller must
 * follow an order. setAxis comes first. measure then fills the label texts and sizes the title.
 * setExtent and setAxisPosition fix the span and the line's position, and only after them can
 * layoutLabels place the boxes. The draw methods read what these steps stored. With a null device,
 * drawAxis and drawTitle hit-test instead of painting and register a selectable part.
 */
package B;

import app.chart.layout.AxisLabel;
import app.chart.layout.AxisScale;
import app.chart.layout.ChartArea;
import CI.NZ;
import CI.S_2;
import P.L_2;
import P.RZ;
import P.VZ;

/**
 * An axis as laid out in a 2D plot: the device positions its scale maps to (start for 0 %, end
 * for 100 %), where its line lies across the plot, its tick labels and title, and the stock
 * decorations of a value axis. A vertical axis runs upwards.
 */
public class F_2
{
    public ChartArea m_painter;
    public B_2 I;
    public D_2 m_axis;
    public AxisScale m_scale;
    public boolean m_bReversed;
    public boolean m_bVertical;
    public boolean m_bVerticalForTickLabels;
    /**
     * A secondary axis puts its ticks, labels and title on the side where away is +1; a primary
     * one uses -1.
     */
    private boolean secondary;
    private int start;
    private int end;
    private int axisPos;
    /**
     * Paint only every labelStep-th label. Both measure and layoutLabels reset it to 1, and
     * thinLabels doubles it.
     */
    private int labelStep = 1;
    /**
     * The largest size of one label along the axis, which layoutLabels uses to decide the
     * thinning.
     */
    private int labelExtent;
    private final S_2 labels = new S_2(NZ.class);
    private final AxisLabel labelBox;
    private final AxisLabel titleBox;
    private final IF stock;

    F_2(B_2 format, ChartArea painter, boolean secondary)
    {
        I = format;
        m_painter = painter;
        this.secondary = secondary;
        labelBox = new AxisLabel(this, false);
        titleBox = new AxisLabel(this, true);
        stock = new IF(this);
    }

    void setAxis(D_2 axis)
    {
        m_axis = axis;
        m_scale = axis.m_scale;
        m_bReversed = m_scale.isReverseOrder();
        m_bVertical = axis.isVertical();
        m_bVerticalForTickLabels = m_bVertical;
    }

    // The 2D painter of the plot.
    B.L_2 I()
    {
        return (B.L_2) m_painter.getChartPainter();
    }

    boolean isValueAxis()
    {
        return m_scale.getType() == 1;
    }

    // ------------------------------------------------------------------------
    // Mapping values to positions.
    // ------------------------------------------------------------------------

    // Lays the axis along the rectangle's side: bottom to top, or left to right.
    void setExtent(RZ inner)
    {
        // A vertical axis starts at the bottom edge because device y grows downward. For example,
        // a horizontal span of x=100 and width 400 gives start 100 and end 500; reversed, start is
        // 500 and end is 100.
        int low = m_bVertical ? inner.bottom() : inner.x;
        int high = m_bVertical ? inner.y : inner.right();
        start = m_bReversed ? high : low;
        end = m_bReversed ? low : high;
    }

    private int toDevice(double percent)
    {
        // Linear interpolation between start and end. With start 100 and end 500, 25 % maps to
        // 200; reversed, it maps to 400.
        return (int) Math.round(start + percent * (end - start));
    }

    public int getPointOfValue(double value, boolean clamp)
    {
        return toDevice(m_scale.getPercentOfValue(value, clamp));
    }

    /**
     * Where division d starts: on a category axis the edge before category d, on a value axis
     * the d-th major value.
     */
    public int getPointOfDivision(double division)
    {
        // Value axes look up the major value at that index and map it with clamping.
        if (isValueAxis())
            return getPointOfValue(majorValue((int) division), true);
        // Category axes split the span evenly; division 1 of 4 divisions is 25 %.
        return toDevice(division / m_scale.getMajorDivisionsForLayout());
    }

    public double getLengthOfDivision(double division)
    {
        // Value axes report no division length. On a category axis a 400-unit span with 4
        // divisions gives 100.
        if (isValueAxis())
            return 0;
        return Math.abs(end - start) / (double) m_scale.getMajorDivisionsForLayout();
    }

    // Where the other axis crosses this one.
    public int getPointOfIntersection()
    {
        if (isValueAxis())
            return getPointOfValue(m_scale.getIntersectionForLayout(), true);
        return getPointOfDivision(m_scale.getIntersectionForLayout());
    }

    // How many points a curve along this axis is drawn through.
    public int getNumTrendLinePoints()
    {
        // One curve point per 4 device units, so a 400-unit span gives 100 points.
        return Math.abs(end - start) / 4;
    }

    private double majorValue(int index)
    {
        return m_scale.getValue(0, index).getNumber();
    }

    void setAxisPosition(int position)
    {
        axisPos = position;
    }

    // ------------------------------------------------------------------------
    // Labels.
    // ------------------------------------------------------------------------

    boolean hasLabels()
    {
        return m_axis.isVisible() && m_axis.getLabelPosition() != 0;
    }

    private int tickLength()
    {
        return m_axis.m_majorTick.isVisible() ? (m_bVertical ? m_painter.m_iX72 : m_painter.m_iY72) : 0;
    }

    /**
     * Takes the label texts from the scale and measures them; returns the room they take across
     * the axis, with the ticks and the title.
     */
    int measure(L_2 dc)
    {
        // Clears the results of any earlier measure, so the method can be called again for each
        // layout pass.
        labels.clear();
        labelStep = 1;
        labelExtent = 0;
        int across = 0;
        L_2 measure = m_painter.getMeasureDC(dc);
        if (hasLabels())
        {
            m_painter.selectFontForLayout(measure, m_axis.m_labels);
            VZ size = m_painter.getGlobalSize();
            int count = m_scale.getLabelCountForLayout();
            for (int i = 0; i < count; i++)
            {
                NZ text = new NZ();
                m_scale.valueToBufferForLayout(0, m_scale.getLabelIndexFromLayoutIndex(i), text);
                labels.add(text);
                measure.getTextExtent(text, size);
                // labelExtent keeps the largest size along the axis and across keeps the largest
                // size across it.
                labelExtent = Math.max(labelExtent, m_bVertical ? size.cy : size.cx);
                across = Math.max(across, m_bVertical ? size.cx : size.cy);
            }
            m_painter.releaseGlobalSize();
            // Adds the tick length and a gap, but only when labels exist.
            across += tickLength() + (m_bVertical ? m_painter.m_iX36 : m_painter.m_iY36);
        }
        String title = m_axis.m_title.getText();
        // The title box is reset to an empty box at the origin; layoutLabels later moves it by
        // translate, relative to this origin.
        titleBox.setBounds(0, 0, 0, 0);
        if (m_axis.isVisible() && title != null)
        {
            m_painter.selectFontForLayout(measure, m_axis.m_title);
            titleBox.width = measure.getTextExtentX(title);
            titleBox.height = measure.getTextHeight();
            across += (m_bVertical ? titleBox.width + m_painter.m_iX72 : titleBox.height + m_painter.m_iY72);
        }
        return across;
    }

    /**
     * Places the label and title boxes beside the axis line, away from the plot, and shows
     * every n-th label only when the labels would run into each other.
     */
    void layoutLabels(L_2 dc)
    {
        int count = labels.getSize();
        // room is the span each label gets; there is no room when there are no labels.
        int room = count > 0 ? Math.abs(end - start) / count : 0;
        labelStep = 1;
        if (count > 1 && labelExtent > 0 && !isValueAxis())
            labelStep = Math.max(1, (labelExtent + m_painter.m_iX36) / Math.max(room, 1) + 1);
        int away = secondary ? 1 : -1;
        int gap = tickLength() + (m_bVertical ? m_painter.m_iX36 : m_painter.m_iY36);
        m_painter.selectFontForLayout(m_painter.getMeasureDC(dc), m_axis.m_labels);
        if (m_bVertical)
        {
            int width = 0;
            for (int i = 0; i < count; i++)
                width = Math.max(width, m_painter.getMeasureDC(dc).getTextExtentX(label(i)));
            // The primary side is left of the line, with the labels right-aligned against it; the
            // secondary side is right of it.
            int x = away < 0 ? axisPos - gap - width : axisPos + gap;
            labelBox.setBounds(x, Math.min(start, end), width, Math.abs(end - start));
            // The title goes one margin beyond the label box on the away side and is centred along
            // the span.
            titleBox.translate((away < 0 ? labelBox.x - m_painter.m_iX72 - titleBox.width : labelBox.right() + m_painter.m_iX72) - titleBox.x,
                (start + end - titleBox.height) / 2 - titleBox.y);
        }
        else
        {
            int height = labelExtent > 0 ? m_painter.getMeasureDC(dc).getTextHeight() : 0;
            // The primary side is below the line (larger y) and the secondary side is above it.
            int y = away < 0 ? axisPos + gap : axisPos - gap - height;
            labelBox.setBounds(Math.min(start, end), y, Math.abs(end - start), height);
            titleBox.translate((start + end - titleBox.width) / 2 - titleBox.x,
                (away < 0 ? labelBox.bottom() + m_painter.m_iY72 : labelBox.y - m_painter.m_iY72 - titleBox.height) - titleBox.y);
        }
    }

    // Shows half as many labels.
    public void thinLabels()
    {
        labelStep *= 2;
    }

    private NZ label(int index)
    {
        return (NZ) labels.getObject(index);
    }

    // Where label i sits along the axis: category labels in their category, values on their tick.
    private int labelPosition(int index)
    {
        // Value labels sit on their major value. Category labels map their label index through the
        // scale as a value, with clamping.
        if (isValueAxis())
            return getPointOfValue(majorValue(m_scale.getLabelIndexFromLayoutIndex(index)), true);
        return getPointOfValue(m_scale.getLabelIndexFromLayoutIndex(index), true);
    }

    void collectLabels(S_2 list, boolean titles)
    {
        if (titles)
        {
            if (!titleBox.isEmpty())
                list.add(titleBox);
        }
        else if (!labelBox.isEmpty())
            list.add(labelBox);
    }

    void addPaintRect(RZ r)
    {
        if (!labelBox.isEmpty())
            r.add(labelBox);
        if (!titleBox.isEmpty())
            r.add(titleBox);
    }

    // ------------------------------------------------------------------------
    // Painting.
    // ------------------------------------------------------------------------

    private void setLinePen(L_2 dc, SC line)
    {
        // An automatic line gets a fixed default pen instead of its own format.
        if (line.isAuto())
            dc.setPen(1, 0, 8);
        else
            dc.setPen(line);
    }

    /**
     * Grid lines across the plot at the major or minor ticks.
     */
    void drawGrid(L_2 dc, RZ inner, boolean major)
    {
        FC grid = major ? m_axis.m_majorGrid : m_axis.m_minorGrid;
        // Grid lines are never hit-tested, so a call without a device does nothing.
        if (dc == null || !m_axis.isVisible() || !grid.isVisible())
            return;
        setLinePen(dc, grid.m_line);
        int count = ticks(major);
        for (int i = 0; i < count; i++)
        {
            int p = tickPosition(i, major);
            // A vertical axis draws horizontal grid lines across the full width of the inner
            // rectangle, and a horizontal axis draws vertical ones.
            if (m_bVertical)
                dc.drawLine(inner.x, p, inner.right(), p);
            else
                dc.drawLine(p, inner.y, p, inner.bottom());
        }
    }

    private int ticks(boolean major)
    {
        return m_scale.getTickCountForLayout(major);
    }

    private int tickPosition(int index, boolean major)
    {
        int tick = m_scale.getTickIndexFromLayoutIndex(index, major);
        // Category ticks fall on division edges. Value ticks fall on the major values or, for
        // minor ticks, on the scale's minor values.
        if (!isValueAxis())
            return getPointOfDivision(tick);
        return getPointOfValue(major ? majorValue(tick) : m_scale.getMinorValues().getValue(tick), true);
    }

    /**
     * The axis line, its tick marks, labels and title; without a device, a hit on the labels or
     * the line selects the axis and a hit on the title selects the title.
     */
    void drawAxis(L_2 dc, ND sel)
    {
        if (!m_axis.isVisible())
            return;
        if (dc == null)
        {
            // In API mode there is no hit test at all.
            if (sel.isAPIMode())
                return;
            // A hit counts as on the line within 2 device units of the line's position and within
            // the span.
            boolean onLine = m_bVertical ? Math.abs(sel.m_x - axisPos) <= 2 && between(sel.m_y) : Math.abs(sel.m_y - axisPos) <= 2 && between(sel.m_x);
            if (onLine || labelBox.contains(sel.m_x, sel.m_y))
                sel.setNewSelectable(new Selection(this));
            return;
        }
        setLinePen(dc, m_axis.m_majorTick.m_line);
        if (m_bVertical)
            dc.drawLine(axisPos, start, axisPos, end);
        else
            dc.drawLine(start, axisPos, end, axisPos);
        int tick = tickLength();
        int away = secondary ? 1 : -1;
        if (tick > 0)
        {
            for (int i = 0; i < ticks(true); i++)
            {
                int p = tickPosition(i, true);
                // Vertical ticks point in x toward the away side. Horizontal ticks use -away
                // because y grows downward, so primary ticks point down, toward the labels.
                if (m_bVertical)
                    dc.drawLine(axisPos, p, axisPos + away * tick, p);
                else
                    dc.drawLine(p, axisPos, p, axisPos - away * tick);
            }
        }
        if (labels.getSize() > 0)
        {
            m_painter.selectFontForPaint(dc, m_axis.m_labels, m_axis.m_labels.getFont().m_nHeight);
            VZ size = m_painter.getGlobalSize();
            // Only every labelStep-th label is painted, starting with the first.
            for (int i = 0; i < labels.getSize(); i += labelStep)
            {
                NZ text = label(i);
                dc.getTextExtent(text, size);
                int p = labelPosition(i);
                // Vertical labels are centred on their position; they are right-aligned for a
                // primary axis and left-aligned for a secondary one. Horizontal labels are centred
                // horizontally at the top of the label box.
                int x = m_bVertical ? (away < 0 ? labelBox.right() - size.cx : labelBox.x) : p - size.cx / 2;
                int y = m_bVertical ? p - size.cy / 2 : labelBox.y;
                dc.textOut(x, y, false, null, text);
            }
            m_painter.releaseGlobalSize();
        }
    }

    /**
     * Inclusive test that works whichever of start and end is larger, so it also holds on reversed
     * axes.
     */
    private boolean between(int p)
    {
        return p >= Math.min(start, end) && p <= Math.max(start, end);
    }

    void drawTitle(L_2 dc, ND sel)
    {
        String title = m_axis.m_title.getText();
        // An empty title box means measure found no title, or the axis was hidden, so there is
        // nothing to paint or hit.
        if (!m_axis.isVisible() || title == null || titleBox.isEmpty())
            return;
        if (dc == null)
        {
            if (!sel.isAPIMode() && titleBox.contains(sel.m_x, sel.m_y))
                sel.setNewSelectable(new TitleSelection(this));
            return;
        }
        m_painter.selectFontForPaint(dc, m_axis.m_title, m_axis.m_title.getFont().m_nHeight);
        dc.textOut(titleBox.x, titleBox.y, false, null, new CI.R_2(title));
    }

    IF getStockLayout()
    {
        return stock;
    }

    /**
     * The axis as a selectable part.
     */
    private static class Selection implements LD
    {
        private final F_2 info;

        Selection(F_2 info)
        {
            this.info = info;
        }

        public void delete()
        {
            info.m_axis.setVisible(false);
        }

        /**
         * Fills the axis type and index, so params must hold at least two entries.
         */
        public void getAPISelectionParams(int[] params)
        {
            params[0] = info.m_axis.getType();
            params[1] = info.m_axis.getIndex();
        }

        /**
         * The highlighted region is the label box only, although a hit on the line also selects
         * the axis.
         */
        public void getSelectionRgn(P.TZ region)
        {
            ND.addRectRegion(region, info.labelBox);
        }

        public HZ getSelectedFormat()
        {
            return info.m_axis.m_labels.getFormat();
        }

        public Object getSelectedItem()
        {
            return info.m_axis;
        }

        public String getSelectedTip()
        {
            return info.m_painter.getRscString(info.isValueAxis() ? 1073741845 : 1073741846);
        }

        public short getSelectedType()
        {
            return 7;
        }

        public boolean isSelectionDraggable()
        {
            return false;
        }

        public boolean isSelectionPaintable()
        {
            return true;
        }

        public void setSelectedFormat(HZ format) throws app.core.ResourceException
        {
            info.m_axis.m_labels.setFormat(format);
        }

        public ZZ createSelectionDraggable(YC tracker)
        {
            return null;
        }
    }

    /**
     * The axis title as a selectable part.
     */
    private static class TitleSelection extends Selection
    {
        private final F_2 info;

        TitleSelection(F_2 info)
        {
            super(info);
            this.info = info;
        }

        public void delete()
        {
            // Empties the title by clearing its Z, then calls C with the same code 3 that a line
            // change sends its chart.
            info.m_axis.m_title.Z = null;
            info.m_axis.I.C(0x3);
        }

        public void getSelectionRgn(P.TZ region)
        {
            ND.addRectRegion(region, info.titleBox);
        }

        public HZ getSelectedFormat()
        {
            return info.m_axis.m_title.getFormat();
        }

        public Object getSelectedItem()
        {
            return info.m_axis.m_title;
        }

        public String getSelectedTip()
        {
            return info.m_painter.getRscString(1073741850);
        }

        public short getSelectedType()
        {
            return 8;
        }

        public void setSelectedFormat(HZ format) throws app.core.ResourceException
        {
            info.m_axis.m_title.setFormat(format);
        }
    }
}
