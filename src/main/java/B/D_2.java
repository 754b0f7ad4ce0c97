package B;

import app.chart.layout.AxisContext;
import app.chart.layout.AxisScale;
import app.chart.layout.PlotAxesGroup;
import app.chart.layout.TimeScale;
import CI.EJ;
import CI.FJ;
import CI.SI;
import CI.X_2;

/**
 * An axis of an axes group: its scale, title, tick labels, grid lines and tick marks. Tick labels
 * sit by label position: 0 none, 1 low, 2 high, 3 next to the axis. Tick marks have a style:
 * 0 none, 1 inside, 2 outside, 3 crossing the axis. Scales are of type 0 category, 1 value,
 * 2 date, 3 series.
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
    private short majorTickStyle;
    private short minorTickStyle;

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
        majorTickStyle = other.majorTickStyle;
        minorTickStyle = other.minorTickStyle;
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
        return m_scale != null && m_scale.getType() == 3;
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
        majorTickStyle = 3;
        minorTickStyle = 0;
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

    // ------------------------------------------------------------------------
    // As the file formats read and write the axis.
    // ------------------------------------------------------------------------

    public AxisScale getScale()
    {
        return m_scale;
    }

    /**
     * Gives the axis a scale of the type, with its defaults, unless it has one of that type.
     */
    public void setScaleType(short type)
    {
        if (m_scale.getType() == type)
            return;
        switch (type)
        {
            case 0:
                m_scale = new B.X_2(this);
                break;
            case 1:
                m_scale = new NF(this);
                break;
            case 2:
                m_scale = new TimeScale(this);
                break;
            default:
                m_scale = new UD(this);
        }
        m_scale.Z();
        Z(true);
    }

    public B.X_2 getCategoryScale()
    {
        return (B.X_2) m_scale;
    }

    public B.X_2 getCategoryScaleImpl()
    {
        return getCategoryScale();
    }

    public NF getValueScale()
    {
        return (NF) m_scale;
    }

    public NF getValueScaleImpl()
    {
        return getValueScale();
    }

    public TimeScale getTimeScale()
    {
        return (TimeScale) m_scale;
    }

    public TimeScale getTimeScaleImpl()
    {
        return getTimeScale();
    }

    // The scale of a category, date or series axis.
    public UD getSeriesScale()
    {
        return (UD) m_scale;
    }

    public N_2 getTitle()
    {
        return m_title;
    }

    public NZ getLabels()
    {
        return m_labels;
    }

    public FC getMajorGrid()
    {
        return m_majorGrid;
    }

    public FC getMinorGrid()
    {
        return m_minorGrid;
    }

    // The axis line is drawn with the line of the major tick marks.
    public FC.RWLineImpl getRWLine()
    {
        return m_majorTick.getRWLine();
    }

    public Tick getMajorTick()
    {
        return new Tick(true);
    }

    public Tick getMinorTick()
    {
        return new Tick(false);
    }

    // Style 0 hides the tick marks.
    public void setMajorTickStyle(short style)
    {
        majorTickStyle = style;
        m_majorTick.setVisible(style != 0);
    }

    public void setMinorTickStyle(short style)
    {
        minorTickStyle = style;
        m_minorTick.setVisible(style != 0);
    }

    public void setTickLabelPosition(short position)
    {
        if (labelPosition != position)
        {
            labelPosition = position;
            Z(true);
        }
    }

    /**
     * The major or minor tick marks: their style and where the tick labels sit. The default
     * style is the one the file formats assume: crossing for major, none for minor marks.
     */
    public class Tick
    {
        private final boolean major;

        Tick(boolean major)
        {
            this.major = major;
        }

        public short getStyle()
        {
            return major ? majorTickStyle : minorTickStyle;
        }

        public boolean isDefaultStyle()
        {
            return getStyle() == (major ? 3 : 0);
        }

        public short getLabelPosition()
        {
            return labelPosition;
        }
    }
}
