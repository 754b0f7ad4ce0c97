package B;

import app.chart.layout.ChartArea;
import app.core.ResourceException;
import CI.NZ;
import CI.R_2;
import P.L_2;
import P.RZ;
import P.TZ;

/**
 * A boxed part of a chart, such as a title, the legend or a data label: a rectangle in device
 * units, its label (font, text style, back drop) and text Z, and its place in the model. Model
 * units are 1/4000 of the chart's inner size.
 */
public abstract class KC extends RZ implements LD
{
    public ChartArea m_painter;
    public NZ Z;
    private L_2 measureDC;

    protected KC(ChartArea painter)
    {
        m_painter = painter;
        Z = new NZ();
    }

    protected abstract MZ getLabel();

    protected P_2 getBackDrop()
    {
        return getLabel();
    }

    protected HC getModelLocation()
    {
        return getLabel().getLocation();
    }

    public boolean isVisible()
    {
        return true;
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    // The text of the part, from its label.
    NZ getValueBuffer()
    {
        return getLabel().valueToBuffer(m_painter.getGlobalBuffer());
    }

    // Takes the text again.
    protected void E()
    {
        NZ text = getValueBuffer();
        Z.clear();
        Z.append(text.m_chars, 0, text.m_nLength);
    }

    /**
     * Sizes the part to its text, wrapped within maxWidth by maxHeight (percents of the chart's
     * inner size when percent is set), clamped to them when clamp is set. The text is measured on
     * a context of its own, so nothing is drawn.
     */
    protected void I(L_2 dc, int maxWidth, int maxHeight, R_2 text, boolean percent, boolean clamp)
    {
        L_2 measure = m_painter.getMeasureDC(dc);
        m_painter.drawWrappedText(measure, getLabel(), this, text, maxWidth, maxHeight, -1, percent, clamp);
        if (width > 0)
            grow(m_painter.m_iX36, m_painter.m_iY36);
    }

    // A context like dc for measuring text, kept by the painter.
    public L_2 getMeasureDC(L_2 dc)
    {
        if (measureDC == null)
            measureDC = dc.createBufferedImageDC();
        measureDC.setPixelRes(dc.getActualPixelsX(), dc.getActualPixelsY());
        measureDC.setScale(dc.getScale());
        return measureDC;
    }

    /**
     * Draws the back drop and the text, which sits in the box less its margin.
     */
    protected void I(L_2 dc, R_2 text)
    {
        drawBackground(dc, this);
        RZ box = m_painter.getGlobalRectangle(this);
        box.grow(-m_painter.m_iX36, -m_painter.m_iY36);
        MZ label = getLabel();
        m_painter.selectFontForPaint(dc, label, label.getFont().m_nHeight);
        dc.drawText(text, box, label.getTextStyle());
        m_painter.releaseGlobalRectangle();
        drawChart(dc, this);
    }

    /**
     * Draws the part, or with no device offers it to the hit test when the point is on it.
     */
    public void paint(L_2 dc, ND sel)
    {
        if (!isVisible())
            return;
        if (dc != null)
            I(dc, Z);
        else if (sel.isAPIMode())
            sel.checkAPISelection(this);
        else if (contains(sel.m_x, sel.m_y))
            sel.setNewSelectable(this);
    }

    /**
     * Fills the rectangle as the back drop says; an automatic fill is white (palette index 9).
     */
    public void drawBackground(L_2 dc, RZ rect)
    {
        JZ fill = getBackDrop().getFill();
        if (!fill.isNone())
        {
            dc.setNullPen();
            dc.setFill(fill.getBrush(9));
            dc.rectangle(rect);
        }
    }

    /**
     * Frames the rectangle as the back drop says; an automatic line is thin and black (8).
     */
    public void drawChart(L_2 dc, RZ rect)
    {
        SC line = getBackDrop().getLineStyle();
        if (!line.isNone())
        {
            if (line.isAuto())
                dc.setPen(1, 0, 8);
            else
                dc.setPen(line);
            dc.setNullFill();
            dc.rectangle(rect);
        }
    }

    // ------------------------------------------------------------------------
    // Model location.
    // ------------------------------------------------------------------------

    // Stores the part's place in the model.
    // Model places are taken from the chart's own top left corner.
    public void view2Model()
    {
        P.ZZ inner = m_painter.getGlobalPoint();
        m_painter.getInnerSize(inner);
        if (inner.x > 0 && inner.y > 0)
        {
            getModelLocation().setBounds((x - m_painter.x - m_painter.m_iX72) * 4000 / inner.x, (y - m_painter.y - m_painter.m_iY72) * 4000 / inner.y,
                width * 4000 / inner.x, height * 4000 / inner.y);
        }
        m_painter.releaseGlobalPoint();
    }

    // Takes the part's place from the model, when the model holds one.
    public void model2View()
    {
        HC location = getModelLocation();
        if (!location.Z())
            return;
        P.ZZ inner = m_painter.getGlobalPoint();
        m_painter.getInnerSize(inner);
        RZ bounds = location.getBounds();
        x = m_painter.x + m_painter.m_iX72 + bounds.x * inner.x / 4000;
        y = m_painter.y + m_painter.m_iY72 + bounds.y * inner.y / 4000;
        if (!location.isAutoSize())
        {
            width = bounds.width * inner.x / 4000;
            height = bounds.height * inner.y / 4000;
        }
        m_painter.releaseGlobalPoint();
    }

    // ------------------------------------------------------------------------
    // Selection.
    // ------------------------------------------------------------------------

    public void delete()
    {
        getBackDrop().delete();
    }

    public void getAPISelectionParams(int[] params)
    {
    }

    public void getSelectionRgn(TZ region)
    {
        ND.fillSelectionRgn(region, this);
    }

    public HZ getSelectedFormat()
    {
        return getLabel().getFormat();
    }

    public Object getSelectedItem()
    {
        return getLabel();
    }

    public String getSelectedTip()
    {
        return Z.toString();
    }

    public short getSelectedType()
    {
        return 0;
    }

    // A boxed part is moved by dragging it (createSelectionDraggable).
    public boolean isSelectionDraggable()
    {
        return true;
    }

    public boolean isSelectionPaintable()
    {
        return true;
    }

    public void setSelectedFormat(HZ format) throws ResourceException
    {
        getLabel().setFormat(format);
    }

    public ZZ createSelectionDraggable(YC tracker)
    {
        return new Mover();
    }

    /**
     * Drags the part; where it is let go becomes its place in the model.
     */
    private class Mover implements ZZ
    {
        private int lastX;
        private int lastY;

        public void startDrag(int x, int y)
        {
            lastX = x;
            lastY = y;
        }

        public void drag(int x, int y)
        {
            translate(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
        }

        public void endDrag()
        {
            getModelLocation().setAutoLocation(false);
            view2Model();
            getLabel().I.C(0x3);
        }

        public int getUndoID()
        {
            return 1073741827;
        }
    }
}
