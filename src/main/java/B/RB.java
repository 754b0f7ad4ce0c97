package B;

import app.chart.layout.PlotAxesGroup;
import CI.FJ;
import CI.KB;
import CI.S_2;
import CI.SI;
import CI.X_2;

/**
 * The series of one chart type on an axes group, with the options they share: stacking, varied
 * colours, the gap between bar clusters (getXGapRatio, percent of a bar) and the overlap of bars
 * (m_iBarGapRatio, -100..100), stock options and the size of a secondary pie. Groups sort by
 * type. update() works out the plot values of the group's series.
 */
public class RB extends FJ implements Comparable
{
    public boolean m_bStacked;
    public boolean m_bPercent;
    public boolean m_bVaryColors;
    public int m_iBarGapRatio;
    private PlotAxesGroup owner;
    private short type;
    private int gapWidth;
    private int secondarySizePercent;
    private S_2 series;
    private YD stock;
    private FC seriesLines;
    private boolean stockChart;
    private boolean clustered;
    private int gapDepth;
    private int bubbleSize;
    private int holeSize;
    private int startAngle;
    private boolean barOfPie;
    private boolean autoSplit;
    private short splitType;
    private int splitPosition;
    private double splitValue;
    private int splitPercent;
    private final java.util.BitSet customSplit = new java.util.BitSet();

    public RB(PlotAxesGroup owner)
    {
        this.owner = owner;
        series = new S_2(QD.class);
    }

    protected RB(RB source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new RB(this, si);
    }

    protected void copyFrom(X_2 source, SI si)
    {
        RB other = (RB) source;
        m_bStacked = other.m_bStacked;
        m_bPercent = other.m_bPercent;
        m_bVaryColors = other.m_bVaryColors;
        m_iBarGapRatio = other.m_iBarGapRatio;
        type = other.type;
        gapWidth = other.gapWidth;
        secondarySizePercent = other.secondarySizePercent;
        stockChart = other.stockChart;
        clustered = other.clustered;
        gapDepth = other.gapDepth;
        bubbleSize = other.bubbleSize;
        holeSize = other.holeSize;
        startAngle = other.startAngle;
        barOfPie = other.barOfPie;
        autoSplit = other.autoSplit;
        splitType = other.splitType;
        splitPosition = other.splitPosition;
        splitValue = other.splitValue;
        splitPercent = other.splitPercent;
        customSplit.or(other.customSplit);
        owner = (PlotAxesGroup) LZ.getDstCopy(other.owner, si);
        super.copyFrom(source, si);
        series = new S_2(QD.class);
        for (int i = 0; i < other.series.getSize(); i++)
            series.add(LZ.getDstCopy(other.series.getObject(i), si));
        stock = (YD) LZ.clone(other.stock, si);
        seriesLines = (FC) LZ.clone(other.seriesLines, si);
    }

    public int compareTo(Object other)
    {
        return type - ((RB) other).type;
    }

    public void init()
    {
        m_bStacked = m_bPercent = m_bVaryColors = false;
        m_iBarGapRatio = 0;
        gapWidth = 150;
        secondarySizePercent = 75;
        stockChart = false;
        clustered = true;
        gapDepth = 150;
        bubbleSize = 100;
        holeSize = 50;
        startAngle = 0;
        barOfPie = false;
        autoSplit = true;
        splitType = 0;
        splitPosition = 2;
        splitValue = 0;
        splitPercent = 10;
        customSplit.clear();
        series.clear();
        stock = new YD(this);
        stock.I();
        seriesLines = new FC(J().chart);
        seriesLines.B();
    }

    public short getType()
    {
        return type;
    }

    public void setType(short type)
    {
        this.type = type;
        m_bVaryColors = type == 6 || type == 7 || type == 10;
        for (int i = 0; i < series.getSize(); i++)
            getSeriesImpl(i).setType(type);
    }

    TB J()
    {
        return owner.getPlot();
    }

    /**
     * Something about the group changed: the plot is laid out again; when flag is set the plot
     * values are worked out again as well.
     */
    void C(boolean flag)
    {
        if (flag)
            J().chart.m_bDataSourceNeedsValidated = true;
        J().markLayoutChanged(flag);
    }

    // ------------------------------------------------------------------------
    // Series.
    // ------------------------------------------------------------------------

    public void addSeries(QD item)
    {
        if (!contains(item))
            series.add(item);
        item.setType(type);
    }

    public boolean removeSeries(QD item)
    {
        return series.remove(item);
    }

    boolean contains(QD item)
    {
        return series.find(item) != -1;
    }

    public boolean isSeriesEmpty()
    {
        return series.isEmpty();
    }

    public int getSeriesCount()
    {
        return series.getSize();
    }

    public QD getSeriesImpl(int index)
    {
        return (QD) series.getObject(index);
    }

    public int getPlottableSeriesCount()
    {
        int count = 0;
        for (int i = 0; i < getSeriesCount(); i++)
        {
            if (getSeriesImpl(i).m_bVisible)
                count++;
        }
        return count;
    }

    // The plot values are dropped.
    public void reset()
    {
        for (int i = 0; i < getSeriesCount(); i++)
            getSeriesImpl(i).U();
    }

    // The series are put back in the order of their indexes.
    public void refresh()
    {
        JI order = new JI();
        order.setSortSeriesByIndex();
        series.sort(order);
    }

    /**
     * Works out the plot values of every series: X is the category (counted from 0) or the
     * point's X value, the base is 0 or, stacked, the sum of the series before on the same side
     * of 0, and Y is the base plus the value. Percent stacking scales each category to 100.
     */
    public void update(boolean flag)
    {
        boolean stack = doStack();
        boolean percent = doPercent();
        boolean xValues = J().chart.isXValueScale();
        int categories = 0;
        for (int i = 0; i < getSeriesCount(); i++)
            categories = Math.max(categories, getSeriesImpl(i).getDataPointCount());
        double[] positive = new double[categories];
        double[] negative = new double[categories];
        double[] total = new double[categories];
        if (percent)
        {
            for (int i = 0; i < getSeriesCount(); i++)
            {
                QD item = getSeriesImpl(i);
                for (int k = 0; k < item.getDataPointCount(); k++)
                    total[k] += item.m_bVisible ? item.getDataPoint(k).getYValueAbsolute() : 0;
            }
        }
        for (int i = 0; i < getSeriesCount(); i++)
        {
            QD item = getSeriesImpl(i);
            YB values = item.getPlotValues();
            values.I(item.getDataPointCount(), true, false);
            for (int k = 0; k < item.getDataPointCount(); k++)
            {
                QI point = item.getDataPoint(k);
                XB row = values.getValue(k);
                double value = point.isPlottable() ? point.m_dValue : 0.0;
                if (percent)
                    value = total[k] > 0 ? value * 100.0 / total[k] : 0.0;
                double base = 0.0;
                if (stack && item.m_bVisible)
                {
                    base = value >= 0 ? positive[k] : negative[k];
                    if (value >= 0)
                        positive[k] += value;
                    else
                        negative[k] += value;
                }
                row.setXValue(xValues ? point.m_dXValue : k);
                row.setExtraValue(base);
                row.setYValue(base + value);
            }
        }
    }

    /**
     * The least (min) or greatest plot value, bases included; a log axis counts only values
     * above 0.
     */
    public double getValueLimit(boolean min, boolean positiveOnly)
    {
        double limit = LZ.initLimit(min);
        for (int i = 0; i < getSeriesCount(); i++)
        {
            QD item = getSeriesImpl(i);
            if (!item.m_bVisible)
                continue;
            YB values = item.getPlotValues();
            for (int k = 0; k < values.getValueCount(); k++)
            {
                if (!item.getDataPoint(k).isPlottable())
                    continue;
                XB row = values.getValue(k);
                limit = limit(limit, row.getYValue(), min, positiveOnly);
                limit = limit(limit, row.getExtraValue(), min, positiveOnly);
            }
        }
        return limit;
    }

    public double getCategoryLimit(boolean min, boolean positiveOnly)
    {
        double limit = LZ.initLimit(min);
        for (int i = 0; i < getSeriesCount(); i++)
        {
            QD item = getSeriesImpl(i);
            if (!item.m_bVisible)
                continue;
            YB values = item.getPlotValues();
            for (int k = 0; k < values.getValueCount(); k++)
                limit = limit(limit, values.getValue(k).getXValue(), min, positiveOnly);
        }
        return limit;
    }

    // Series are numbered along the Z axis from 0.
    public double getSeriesLimit(boolean min)
    {
        int count = getPlottableSeriesCount();
        if (count == 0)
            return LZ.initLimit(min);
        return min ? 0 : count - 1;
    }

    private static double limit(double limit, double value, boolean min, boolean positiveOnly)
    {
        if (positiveOnly && value <= 0)
            return limit;
        return min ? Math.min(limit, value) : Math.max(limit, value);
    }

    // ------------------------------------------------------------------------
    // Options.
    // ------------------------------------------------------------------------

    // Bars, lines and areas stack; pies and points do not.
    public boolean doStack()
    {
        return (m_bStacked || m_bPercent) && (type <= 4);
    }

    public boolean doPercent()
    {
        return m_bPercent && doStack();
    }

    public boolean isAreaOrLine()
    {
        return type == 1 || type == 2;
    }

    public int getXGapRatio()
    {
        return gapWidth;
    }

    public void setGapWidth(int gapWidth)
    {
        if (this.gapWidth != gapWidth)
        {
            this.gapWidth = gapWidth;
            C(false);
        }
    }

    public int getBOPPOPSizePercent()
    {
        return secondarySizePercent;
    }

    public void setBarGapRatio(int ratio)
    {
        if (m_iBarGapRatio != ratio)
        {
            m_iBarGapRatio = ratio;
            C(false);
        }
    }

    public void setPercent(boolean percent)
    {
        if (m_bPercent != percent)
        {
            m_bPercent = percent;
            C(true);
        }
    }

    public void setStacked(boolean stacked)
    {
        if (m_bStacked != stacked)
        {
            m_bStacked = stacked;
            C(true);
        }
    }

    public void setVaryColors(boolean varyColors)
    {
        if (m_bVaryColors != varyColors)
        {
            m_bVaryColors = varyColors;
            C(false);
        }
    }

    public FC getSeriesLines()
    {
        return seriesLines;
    }

    // Lines carry the stock options: drop lines, high-low lines and up and down bars.
    public boolean usesStockOptions()
    {
        return type == 1;
    }

    public boolean doStockOptions()
    {
        return usesStockOptions() && stock.Z();
    }

    public FC getStockDropLines()
    {
        return stock.m_dropLines;
    }

    public FC getStockHighLowLines()
    {
        return stock.m_highLowLines;
    }

    public P_2 getStockUpBars()
    {
        return stock.m_upBars;
    }

    public P_2 getStockDownBars()
    {
        return stock.m_downBars;
    }

    public boolean isStockOpenCloseBarsVisible()
    {
        return stock.isOpenCloseBarsVisible();
    }

    // ------------------------------------------------------------------------
    // As the file formats read and write the group.
    // ------------------------------------------------------------------------

    public PlotAxesGroup getAxes()
    {
        return owner;
    }

    public void setAxes(PlotAxesGroup axes)
    {
        owner = axes;
    }

    // The plot, and so each of its groups, is drawn in 3D or flat.
    public boolean do3Dimensional()
    {
        return J().do3Dimensional();
    }

    public void set3D(boolean threeD)
    {
        J().set3Dimensional(threeD, true);
    }

    public boolean isStacked()
    {
        return m_bStacked;
    }

    public boolean isPercent()
    {
        return m_bPercent;
    }

    public boolean isVaryColors()
    {
        return m_bVaryColors;
    }

    // Bars of a group that is not stacked stand side by side (clustered) or one behind another.
    public boolean isClustered()
    {
        return clustered;
    }

    public void setClustered(boolean clustered)
    {
        if (this.clustered != clustered)
        {
            this.clustered = clustered;
            C(false);
        }
    }

    public int getBarGapRatio()
    {
        return m_iBarGapRatio;
    }

    // The gap between rows of 3D bars, lines or areas, in percent of a bar.
    public int getGapDepth()
    {
        return gapDepth;
    }

    public void setGapDepth(int gapDepth)
    {
        if (this.gapDepth != gapDepth)
        {
            this.gapDepth = gapDepth;
            C(false);
        }
    }

    // The size of the bubbles, in percent of the default size.
    public int getBubbleSize()
    {
        return bubbleSize;
    }

    public void setBubbleScale(int bubbleSize)
    {
        if (this.bubbleSize != bubbleSize)
        {
            this.bubbleSize = bubbleSize;
            C(false);
        }
    }

    // The hole of a doughnut, in percent of its size.
    public int getDoughnutPercent()
    {
        return holeSize;
    }

    public void setHoleSize(int holeSize)
    {
        if (this.holeSize != holeSize)
        {
            this.holeSize = holeSize;
            C(false);
        }
    }

    // Where the first slice of a pie starts, in degrees clockwise from the top.
    public int getStartAngle()
    {
        return startAngle;
    }

    public void setFirstSliceAngle(int startAngle)
    {
        if (this.startAngle != startAngle)
        {
            this.startAngle = startAngle;
            C(false);
        }
    }

    // A line group that is a stock chart.
    public boolean isStock()
    {
        return stockChart;
    }

    public void setStock()
    {
        stockChart = true;
    }

    public void setUpDownBarsVisible(boolean visible)
    {
        stock.setOpenCloseBarsVisible(visible);
    }

    /**
     * The secondary plot of a pie of pie or bar of pie: a bar or a pie, its size in percent of the
     * primary, and which points it takes: split by type 0 position (the last n points), 1 value
     * (points below it), 2 percent (points below that share), 3 custom (the points marked), or
     * automatically.
     */
    public boolean isBOPPOPTypeBar()
    {
        return barOfPie;
    }

    public void setBarOfPie(boolean barOfPie)
    {
        this.barOfPie = barOfPie;
        C(false);
    }

    public void setSecondPieSize(int percent)
    {
        secondarySizePercent = percent;
        C(false);
    }

    public boolean isBOPPOPAutoSplit()
    {
        return autoSplit;
    }

    public void setAutoSplit(boolean autoSplit)
    {
        this.autoSplit = autoSplit;
        C(true);
    }

    public short getBOPPOPSplitType()
    {
        return splitType;
    }

    public void setSplitType(short splitType)
    {
        this.splitType = splitType;
        autoSplit = false;
        C(true);
    }

    public int getBOPPOPSplitPosition()
    {
        return splitPosition;
    }

    public void setSplitPosition(int position)
    {
        splitPosition = position;
        C(true);
    }

    public double getBOPPOPSplitValue()
    {
        return splitValue;
    }

    public void setSplitValue(double value)
    {
        splitValue = value;
        C(true);
    }

    public int getBOPPOPSplitPercent()
    {
        return splitPercent;
    }

    public void setSplitPercent(int percent)
    {
        splitPercent = percent;
        C(true);
    }

    public boolean isCustomSplit(int point)
    {
        return customSplit.get(point);
    }

    public void setCustomSplit(int point)
    {
        customSplit.set(point);
        C(true);
    }
}
