package B;

import app.chart.layout.AxisContext;
import app.chart.layout.AxisScale;
import app.chart.layout.PlotAxesGroup;
import CI.EJ;
import CI.FJ;
import CI.SI;
import CI.X_2;

/**
 * An axis of an axes group: its scale, title, tick labels, grid lines and tick marks. Tick labels
 * sit by label position: 0 none, 1 low, 2 high, 3 next to the axis.
 */
public abstract class D_2 extends FJ
{
    public II_2 I;
    public AxisScale m_scale;
    public N_2 m_title;
    public NZ m_labels;
    public FC m_majorGrid;
    public FC m_minorGrid;
    public FC m_majorTick;
    public FC m_minorTick;
    private PlotAxesGroup owner;
    private boolean visible;
    private int lengthRatio;
    private short labelPosition;

    D_2(PlotAxesGroup owner)
    {
        this.owner = owner;
        I = owner.getPlot().chart;
        m_title = new N_2(this);
        m_labels = new NZ(I, (short) 0);
        m_majorGrid = new FC(I);
        m_minorGrid = new FC(I);
        m_majorTick = new FC(I);
        m_minorTick = new FC(I);
        init(new AxisContext(true));
    }

    protected D_2(D_2 source, SI si)
    {
        super(source, si);
    }

    protected void copyFrom(X_2 source, SI si)
    {
        D_2 other = (D_2) source;
        owner = (PlotAxesGroup) LZ.getDstCopy(other.owner, si);
        I = (II_2) LZ.getDstCopy(other.I, si);
        visible = other.visible;
        lengthRatio = other.lengthRatio;
        labelPosition = other.labelPosition;
        super.copyFrom(source, si);
        m_scale = (AxisScale) LZ.clone(other.m_scale, si);
        m_title = (N_2) LZ.clone(other.m_title, si);
        m_labels = (NZ) LZ.clone(other.m_labels, si);
        m_majorGrid = (FC) LZ.clone(other.m_majorGrid, si);
        m_minorGrid = (FC) LZ.clone(other.m_minorGrid, si);
        m_majorTick = (FC) LZ.clone(other.m_majorTick, si);
        m_minorTick = (FC) LZ.clone(other.m_minorTick, si);
    }

    public abstract short getType();

    public abstract void createDefaultScale();

    public abstract double getValueMin(boolean includeExtended);

    public abstract double getValueMax(boolean includeExtended);

    public abstract boolean isVertical();

    public PlotAxesGroup getAxes()
    {
        return owner;
    }

    public II_2 getChart()
    {
        return I;
    }

    public int getIndex()
    {
        return owner.getIndex();
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        if (this.visible != visible)
        {
            this.visible = visible;
            Z(true);
        }
    }

    public boolean getDefaultScaleReverseOrder()
    {
        return false;
    }

    public boolean isSeriesScale()
    {
        return m_scale != null && m_scale.getType() == 2;
    }

    public boolean isValueScale()
    {
        return m_scale != null && m_scale.getType() == 1;
    }

    public int getLengthRatioForLayout()
    {
        return lengthRatio;
    }

    public short getLabelPosition()
    {
        return labelPosition;
    }

    public boolean doStockOptions()
    {
        for (int i = 0; i < owner.getPlotGroupCount(); i++)
        {
            if (owner.getPlotGroupImpl(i).doStockOptions())
                return true;
        }
        return false;
    }

    // The axis changed: the chart is laid out again, from the start when flag is set.
    void Z(boolean flag)
    {
        I.Z(flag);
    }

    /**
     * Defaults: visible, labels next to the axis, a fresh scale, and grid lines on the value
     * axis of cartesian charts only.
     */
    public void init(AxisContext context)
    {
        visible = true;
        lengthRatio = 1;
        labelPosition = 3;
        m_scale = null;
        createDefaultScale();
        m_scale.Z();
        m_title.init(true, true);
        m_labels.init(true, false);
        m_majorGrid.B();
        m_minorGrid.B();
        m_majorTick.B();
        m_minorTick.B();
        m_majorTick.setVisible(true);
        m_majorGrid.setVisible(getType() == 1 && context.isCartesian());
    }

    // Collects the fonts of the title and the tick labels.
    public void handleEvent(EJ fonts)
    {
        m_title.addFontTo(fonts);
        m_labels.addFontTo(fonts);
    }

    // The data changed: the scale reads its range again.
    public void reset()
    {
        m_scale.updateData();
    }

    public void validate()
    {
        m_scale.validate();
    }

    // Takes the grid lines and tick marks away and drops the title's text.
    public void clear()
    {
        m_majorGrid.setVisible(false);
        m_minorGrid.setVisible(false);
        m_majorTick.setVisible(false);
        m_minorTick.setVisible(false);
        m_title.Z = null;
    }

    // Takes the title again from the data source.
    public void prepare()
    {
        m_title.refresh();
    }

    // The plot turned to or from 3D: the title is placed again and the scale recomputed.
    public void apply(boolean threeD)
    {
        m_title.m_location.setAuto(true);
        m_scale.updateData();
    }

    /**
     * A new chart type may need another kind of scale, such as a value scale for the X axis of a
     * scatter chart; the scale is made again when its kind changes.
     */
    public void changeChartType(short baseType, short type, boolean b)
    {
        AxisScale old = m_scale;
        createDefaultScale();
        if (m_scale != old)
            m_scale.Z();
        Z(true);
    }
}
