package B;

import app.chart.layout.MarkerFormat;
import app.chart.layout.PlotAxesGroup;
import app.core.ResourceException;
import CI.AS;
import CI.EJ;
import CI.KB;
import CI.S_2;
import CI.SI;
import CI.X_2;

/**
 * A series of the plot: its data points as read from the data source, its format and markers,
 * the axes group and plot group it belongs to, and the plot values (Y top, X, base) its layout
 * draws. 3D bars have a number of sides (4 a box, more a cylinder) and a top as wide as the base
 * in percent (less than 100 a pyramid or cone); pies split their last points off into a
 * secondary plot, and each slice is pulled out by the series' explosion.
 */
public class QD extends P_2
{
    public boolean m_bVisible;
    public MarkerFormat m_marker;
    private int index;
    private int displayOrder;
    private short type;
    private int axesIndex;
    private int numSides;
    private int topRatio;
    private int explosion;
    private boolean invertNegative;
    private int secondaryCount;
    private AS name;
    private S_2 dataPoints;
    private S_2 trendLines;
    private S_2 errorBars;
    private MI dataLabel;
    private YB plotValues;

    QD(II_2 chart, int index)
    {
        super(chart);
        this.index = index;
        dataPoints = new S_2(QI.class);
        trendLines = new S_2(AF.class);
        errorBars = new S_2(CZ.class);
        plotValues = new YB(3);
    }

    protected QD(QD source, SI si)
    {
        super(source, si);
        plotValues = new YB(3);
    }

    protected KB createCopy(SI si)
    {
        return new QD(this, si);
    }

    protected void copyFrom(X_2 source, SI si)
    {
        QD other = (QD) source;
        m_bVisible = other.m_bVisible;
        index = other.index;
        displayOrder = other.displayOrder;
        type = other.type;
        axesIndex = other.axesIndex;
        numSides = other.numSides;
        topRatio = other.topRatio;
        explosion = other.explosion;
        invertNegative = other.invertNegative;
        secondaryCount = other.secondaryCount;
        name = other.name;
        super.copyFrom(source, si);
        dataPoints = (S_2) LZ.clone(other.dataPoints, si);
        trendLines = (S_2) LZ.clone(other.trendLines, si);
        errorBars = (S_2) LZ.clone(other.errorBars, si);
        dataLabel = (MI) LZ.clone(other.dataLabel, si);
        m_marker = (MarkerFormat) LZ.clone(other.m_marker, si);
    }

    // ------------------------------------------------------------------------
    // Lifecycle, as driven by the plot.
    // ------------------------------------------------------------------------

    // A new series: automatic format, shown, on the primary axes, of the chart's type.
    void K()
    {
        B();
        m_bVisible = true;
        axesIndex = 0;
        type = I.getChartType();
        secondaryCount = 2;
        displayOrder = index;
        numSides = 4;
        topRatio = 100;
        dataLabel = new MI(this, null);
        m_marker = new MarkerFormat(I);
    }

    // Leaves the plot groups, before the series is dropped.
    void M()
    {
        PlotAxesGroup axes = getAxes();
        axes.removeSeriesFromGroups(this);
        axes.removeEmptyPlotGroups();
    }

    // The labels of the series and its points take sizes from their font bases again.
    void N()
    {
        if (dataLabel.hasLabel())
            dataLabel.getLabelImpl().updateFontSize();
        for (int i = 0; i < getDataPointCount(); i++)
        {
            MI label = getDataPoint(i).getDataLabel();
            if (label.hasLabel())
                label.getLabelImpl().updateFontSize();
        }
    }

    // The labels are placed by layout again.
    void O()
    {
        if (dataLabel.hasLabel())
            dataLabel.getLabelImpl().clearLocation();
        for (int i = 0; i < getDataPointCount(); i++)
        {
            MI label = getDataPoint(i).getDataLabel();
            if (label.hasLabel())
                label.getLabelImpl().clearLocation();
        }
    }

    // The name and the values are read again from the data source.
    void L()
    {
        Q();
    }

    /**
     * Reads the series from the data source: shown or not, its name, and each point's value
     * (slot 0), X value (slot 1) and size (slot 2). Text counts as zero and anything else as
     * empty; empty points are interpolated when the plot says so.
     */
    void Q()
    {
        UI source = I.getDataSource();
        m_bVisible = source.isDataSeriesVisible(index);
        name = source.getSeriesNameValue(index);
        int count = Math.min(source.getDataPointCount(index), I.getMaxDataPointCountAllowed());
        int oldCount = dataPoints.getSize();
        dataPoints.setSize(count);
        for (int i = oldCount; i < count; i++)
            dataPoints.setObject(i, new QI(this, i));
        CI.GS format = I.getModelSource().getDefaultValueFormat();
        for (int i = 0; i < count; i++)
        {
            QI point = getDataPoint(i);
            AS value = source.getDataPointValue(index, i, 0);
            point.m_bEmpty = value == null || (value.getType() != AS.eNumber && value.getType() != AS.eText);
            point.m_dValue = value != null && value.getType() == AS.eNumber ? value.getNumber() : 0.0;
            AS x = source.getDataPointValue(index, i, 1);
            point.m_dXValue = x != null && x.getType() == AS.eNumber ? x.getNumber() : i + 1;
            AS size = source.getDataPointValue(index, i, 2);
            point.m_dSize = size != null && size.getType() == AS.eNumber ? size.getNumber() : 1.0;
            point.m_bInterpolated = false;
            point.m_valueFormat = format;
            point.m_categoryFormat = format;
        }
        if (C().getEmptyValuesType() == 2)
            interpolate();
        plotValues.I(count, true, false);
    }

    // Empty points between two values take the value on the straight line between them.
    private void interpolate()
    {
        int last = -1;
        for (int i = 0; i < getDataPointCount(); i++)
        {
            QI point = getDataPoint(i);
            if (point.m_bEmpty)
                continue;
            if (last >= 0 && i - last > 1)
            {
                double from = getDataPoint(last).m_dValue;
                for (int k = last + 1; k < i; k++)
                {
                    QI gap = getDataPoint(k);
                    gap.m_dValue = from + (point.m_dValue - from) * (k - last) / (i - last);
                    gap.m_bInterpolated = true;
                }
            }
            last = i;
        }
    }

    // The plot values are dropped; the plot group works them out again.
    void U()
    {
        plotValues.I(0, false, true);
    }

    /**
     * Follows a change of the chart type; with reset the series takes the automatic format and
     * hides its labels.
     */
    void I(short baseType, short chartType, boolean reset)
    {
        if (reset)
        {
            B();
            dataLabel.getStyleImpl().m_sType = 0;
        }
        if (chartType != 0 && chartType != 4)
        {
            numSides = 4;
            topRatio = 100;
        }
    }

    // Moves the series to another axes group, into a plot group of its type there.
    void I(int axesIndex, boolean notify)
    {
        if (this.axesIndex != axesIndex)
        {
            M();
            this.axesIndex = axesIndex;
            getAxes().addSeriesToPlotGroup(this, type);
            if (notify)
                I.C(0x602);
        }
    }

    // Gives the series another type, moving it to the plot group of that type.
    void I(short type, boolean notify)
    {
        if (this.type != type)
        {
            M();
            getAxes().addSeriesToPlotGroup(this, type);
            if (notify)
                I.C(0x602);
        }
    }

    void setType(short type)
    {
        this.type = type;
    }

    // Collects the fonts of the labels.
    void I(EJ fonts)
    {
        if (dataLabel.hasLabel())
            dataLabel.getLabelImpl().addFontTo(fonts);
    }

    // The labels take the default font again.
    void I()
    {
        if (dataLabel.hasLabel())
            dataLabel.getLabelImpl().resetFont();
    }

    // ------------------------------------------------------------------------
    // Formats.
    // ------------------------------------------------------------------------

    // Writes the series format and its labels' font into the format.
    void I(HZ format)
    {
        Z(format);
        dataLabel.getLabel().writeFont(format);
    }

    // Gives every point the series format.
    void C(HZ format)
    {
        for (int i = 0; i < getDataPointCount(); i++)
            getDataPoint(i).init(this);
    }

    // Lines and points have no fill, so a fill is dropped from the format for them.
    void D(HZ format)
    {
        if (type == 1 || type == 8)
            format.m_fill.setNone();
    }

    // ------------------------------------------------------------------------
    // Properties.
    // ------------------------------------------------------------------------

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public short getType()
    {
        return type;
    }

    public PlotAxesGroup getAxes()
    {
        return C().getAxesImpl(axesIndex);
    }

    public int getAxesIndex()
    {
        return axesIndex;
    }

    public int getYAxisIndex()
    {
        return axesIndex;
    }

    // Whether the series sits in a plot group.
    boolean H()
    {
        return getPlotGroup() != null;
    }

    public boolean isPlotted()
    {
        return m_bVisible && H();
    }

    public RB getPlotGroup()
    {
        if (axesIndex >= C().getAxesCount())
            return null;
        PlotAxesGroup axes = getAxes();
        for (int i = 0; i < axes.getPlotGroupCount(); i++)
        {
            RB group = axes.getPlotGroupImpl(i);
            if (group.contains(this))
                return group;
        }
        return null;
    }

    // The place of the series among the plotted series of its plot group.
    public int getPlottablePlotGroupIndex()
    {
        RB group = getPlotGroup();
        int place = 0;
        for (int i = 0; i < group.getSeriesCount(); i++)
        {
            QD series = group.getSeriesImpl(i);
            if (series == this)
                break;
            if (series.m_bVisible)
                place++;
        }
        return place;
    }

    public boolean isCylinder()
    {
        return numSides > 4;
    }

    public void setCylinder(boolean cylinder)
    {
        numSides = cylinder ? 20 : 4;
    }

    public boolean isPyramid()
    {
        return topRatio < 100;
    }

    // How wide the top of a bar is against its base, in percent.
    public int getTopRatio()
    {
        return topRatio;
    }

    public void setTopRatio(int topRatio)
    {
        this.topRatio = topRatio;
        I.C(0x404);
    }

    public int getNumSides()
    {
        return numSides;
    }

    public void setNumSides(int numSides)
    {
        this.numSides = numSides;
        I.C(0x404);
    }

    public String getName()
    {
        if (name != null && name.getType() == AS.eText)
            return name.getText();
        if (name != null && name.getType() == AS.eNumber)
            return new CI.GS().format(name.getNumber(), new CI.R_2()).toString();
        return I.getDefaultSeriesName(index).toString();
    }

    // Appends the label of the point's category, as the X axis shows it.
    CI.NZ appendCategory(int point, CI.NZ buffer)
    {
        return getAxes().getXAxisImpl().m_scale.valueToBufferForLayout(0, point, buffer);
    }

    int getSecondaryCount()
    {
        return Math.min(secondaryCount, getDataPointCount());
    }

    double getAbsoluteTotal()
    {
        double total = 0;
        for (int i = 0; i < getDataPointCount(); i++)
        {
            QI point = getDataPoint(i);
            if (point.isPlottable())
                total += point.getYValueAbsolute();
        }
        return total;
    }

    public YB getPlotValues()
    {
        return plotValues;
    }

    public int getDataPointCount()
    {
        return dataPoints.getSize();
    }

    public QI getDataPoint(int index)
    {
        return (QI) dataPoints.getObject(index);
    }

    public QI getDataPointImpl(int index)
    {
        return getDataPoint(index);
    }

    QI F()
    {
        return getDataPoint(0);
    }

    public MI getDataLabel()
    {
        return dataLabel;
    }

    public int getTrendLineCount()
    {
        return trendLines.getSize();
    }

    public AF getTrendLine(int index)
    {
        return (AF) trendLines.getObject(index);
    }

    public AF getTrendLineImpl(int index)
    {
        return getTrendLine(index);
    }

    // The error bars that show.
    public S_2 getPlottableErrorBars()
    {
        S_2 result = new S_2(CZ.class);
        for (int i = 0; i < errorBars.getSize(); i++)
        {
            CZ bars = (CZ) errorBars.getObject(i);
            if (bars.isVisible())
                result.add(bars);
        }
        return result;
    }

    // ------------------------------------------------------------------------
    // As the file formats read and write the series.
    // ------------------------------------------------------------------------

    // The place of the series in the order the plot shows series in.
    public int getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(int order) throws ResourceException
    {
        displayOrder = order;
    }

    public P_2 getBackDrop()
    {
        return this;
    }

    public boolean isDefaultMarker()
    {
        return m_marker.isAuto() && m_marker.getRWMarker(index).isDefaultFormat();
    }

    public int getExplosion()
    {
        return explosion;
    }

    public boolean isDefaultExplosion()
    {
        return explosion == 0;
    }

    public void setExplosion(int explosion)
    {
        this.explosion = explosion;
        I.C(0x404);
    }

    // Whether a bar with a negative value is filled in the inverse colour.
    public boolean isInvertNegative()
    {
        return invertNegative;
    }

    public void setInvertNegative(boolean invert)
    {
        invertNegative = invert;
        I.C(3);
    }

    // The point at index, made with the points before it when the series has fewer.
    public QI createDataPoint(int index)
    {
        for (int i = dataPoints.getSize(); i <= index; i++)
            dataPoints.add(new QI(this, i));
        return getDataPoint(index);
    }

    public MI createDataLabel(int index)
    {
        return createDataPoint(index).getDataLabel();
    }

    // A new linear trend line.
    public AF addTrendline()
    {
        AF line = new AF(this, (short) -1);
        trendLines.add(line);
        return line;
    }

    // Error bars from 1: 1 X plus, 2 X minus, 3 Y plus, 4 Y minus.
    public CZ getErrorBar(int which)
    {
        return getErrorBarsImpl(which - 1);
    }

    // Error bars from 0: 0 X plus, 1 X minus, 2 Y plus, 3 Y minus; hidden until shown.
    public CZ getErrorBarsImpl(int index)
    {
        for (int i = errorBars.getSize(); i <= index; i++)
            errorBars.add(new CZ(this, i, i < 2));
        return (CZ) errorBars.getObject(index);
    }
}
