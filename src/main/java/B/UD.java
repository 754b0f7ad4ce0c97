package B;

import app.chart.layout.AxisScale;
import app.core.ResourceException;
import CI.AS;
import CI.FZ;
import CI.GS;
import CI.KB;
import CI.NZ;
import CI.SI;
import CI.X_2;

/**
 * A scale of categories, numbered from 0: the categories of the X axis or the series of the Z
 * axis (scale type 3). Labels come from the data source; a category without one is labelled by
 * its number. The scale keeps the frequencies of tick labels and tick marks that the file formats
 * give.
 */
public class UD extends AxisScale
{
    private final CI.S_2 labels = new CI.S_2(CI.S_2.class);
    private final FZ noMinorValues = new FZ();
    private int tickLabelFrequency;
    private int tickFrequency;

    protected UD(D_2 owner)
    {
        super(owner);
    }

    protected UD(UD source, SI si)
    {
        super(source, si);
    }

    public KB newInstance(SI si)
    {
        return new UD(this, si);
    }

    public void copy(CI.X_2 source, SI si)
    {
        UD other = (UD) source;
        tickLabelFrequency = other.tickLabelFrequency;
        tickFrequency = other.tickFrequency;
        super.copy(source, si);
    }

    public short getType()
    {
        return 3;
    }

    public boolean doCrossBetween()
    {
        return true;
    }

    /**
     * The number of categories: series for the Z axis, data points for the X axis.
     */
    public int getValueCount()
    {
        return getAxisType() == 2 ? G().getPlottableSeriesCount() : D().getCategoryDisplayValueCount();
    }

    // Whether the categories sit on exact positions, so none lies between two divisions.
    boolean K()
    {
        return D().isXValueScale();
    }

    // How far into its division a category sits, in divisions.
    double I()
    {
        return 0.5;
    }

    public int getMajorDivisionsForLayout()
    {
        int count = getValueCount();
        return doCrossBetween() ? count : Math.max(count - 1, 1);
    }

    public double getIntersectionForLayout()
    {
        return m_bCrossMax ? getMajorDivisionsForLayout() : 0.0;
    }

    /**
     * Where the category lies along the axis, from 0 to 1.
     */
    public double getPercentOfValue(double value, boolean clamp)
    {
        double percent = (value + I()) / getMajorDivisionsForLayout();
        return clamp ? M.Z_2.bound(0.0, percent, 1.0) : percent;
    }

    public int getLabelCountForLayout()
    {
        return getValueCount();
    }

    public int getLabelIndexFromLayoutIndex(int index)
    {
        return index;
    }

    public int getTickCountForLayout(boolean major)
    {
        return major ? getMajorDivisionsForLayout() + 1 : 0;
    }

    public int getTickIndexFromLayoutIndex(int index, boolean major)
    {
        return index;
    }

    public boolean isScaledForLayout()
    {
        return false;
    }

    public FZ getMinorValues()
    {
        return noMinorValues;
    }

    public void updateData()
    {
        J().getAxisScaleValues(getAxisType(), C(), labels);
    }

    public void validate()
    {
    }

    public NZ valueToBufferForLayout(int row, int column, NZ buffer)
    {
        return Z(row, column, buffer);
    }

    /**
     * The data source's label of the category, or its number counted from 1.
     */
    protected AS Z(int row, int column)
    {
        AS value = null;
        if (row < labels.getSize())
        {
            CI.S_2 level = (CI.S_2) labels.getObject(row);
            if (column < level.getSize())
                value = (AS) level.getObject(column);
        }
        if (value == null || value.isEmpty())
        {
            value = new AS();
            value.setNumber(column + 1);
        }
        return value;
    }

    // Categories take the number format of the first series' categories.
    protected GS C(int index)
    {
        TB plot = G();
        if (plot.getSeriesCount() > 0)
        {
            QD series = plot.getFirstSeries();
            if (series.getDataPointCount() > 0)
                return series.F().D();
        }
        return null;
    }

    public void Z()
    {
        super.Z();
        tickLabelFrequency = tickFrequency = 1;
    }

    public void init(UD source)
    {
        super.init(source);
        tickLabelFrequency = source.tickLabelFrequency;
        tickFrequency = source.tickFrequency;
    }

    public int getTickLabelFrequency()
    {
        return tickLabelFrequency;
    }

    public void setTickLabelFrequency(int frequency)
    {
        tickLabelFrequency = frequency;
        Z(false);
    }

    public int getTickFrequency()
    {
        return tickFrequency;
    }

    public void setTickFrequency(int frequency)
    {
        tickFrequency = frequency;
        Z(false);
    }

    // A series scale has no label offset: -1.
    public int getOffset()
    {
        return -1;
    }

    public void setOffset(int offset) throws ResourceException
    {
        throwBadArgument();
    }
}
