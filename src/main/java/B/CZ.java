package B;

import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * Error bars of a series, along Y or, for X values, along X: index 0 X plus, 1 X minus, 2 Y plus,
 * 3 Y minus. Their size (types: 1 percent of the value, 2 fixed value, 3 standard deviations,
 * 4 standard error) goes above or below, with tees at the ends when asked for. They are hidden
 * until shown.
 */
public class CZ extends FC
{
    private QD series;
    private int index;
    private boolean xDirection;
    private short type;
    private double amount;
    private boolean plus;
    private boolean minus;
    private boolean teeTop;

    CZ(QD series, int index, boolean xDirection)
    {
        super(series.I);
        this.series = series;
        this.index = index;
        this.xDirection = xDirection;
        type = 2;
        amount = 1.0;
        plus = index % 2 == 0;
        minus = !plus;
        teeTop = true;
        m_line.setAuto();
    }

    protected CZ(CZ source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new CZ(this, si);
    }

    protected void copyFrom(X_2 source, SI si)
    {
        CZ other = (CZ) source;
        series = (QD) LZ.getDstCopy(other.series, si);
        index = other.index;
        xDirection = other.xDirection;
        type = other.type;
        amount = other.amount;
        plus = other.plus;
        minus = other.minus;
        teeTop = other.teeTop;
        super.copyFrom(source, si);
    }

    public boolean isXDirection()
    {
        return xDirection;
    }

    public boolean isTeeTop()
    {
        return teeTop;
    }

    // The width of a tee, in twips.
    public int getTeeTopSize()
    {
        return 120;
    }

    public int getSeriesIndex()
    {
        return series.getIndex();
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * One row per bar: X and Y of the point, and in the extra slot where the bar ends.
     */
    public YB getPlotValues()
    {
        YB values = series.getPlotValues();
        YB result = new YB(3);
        double spread = type == 3 || type == 4 ? deviation() : 0;
        for (int i = 0; i < values.getValueCount(); i++)
        {
            if (!series.getDataPoint(i).isPlottable())
                continue;
            XB row = values.getValue(i);
            double base = xDirection ? row.getXValue() : row.getYValue();
            double size;
            switch (type)
            {
                case 1:
                    size = Math.abs(base) * amount / 100.0;
                    break;
                case 3:
                    size = spread * amount;
                    break;
                case 4:
                    size = spread / Math.sqrt(values.getValueCount());
                    break;
                default:
                    size = amount;
            }
            if (plus)
                add(result, row, base + size);
            if (minus)
                add(result, row, base - size);
        }
        return result;
    }

    private static void add(YB result, XB row, double end)
    {
        result.I(row.getXValue(), row.getYValue());
        result.getValue(result.getValueCount() - 1).setExtraValue(end);
    }

    // The standard deviation of the series' values.
    private double deviation()
    {
        int n = series.getDataPointCount();
        if (n < 2)
            return 0;
        double sum = 0;
        for (int i = 0; i < n; i++)
            sum += series.getDataPoint(i).getValue();
        double mean = sum / n;
        double squares = 0;
        for (int i = 0; i < n; i++)
            squares += Math.pow(series.getDataPoint(i).getValue() - mean, 2);
        return Math.sqrt(squares / (n - 1));
    }

    // ------------------------------------------------------------------------
    // As the file formats read and write the bars.
    // ------------------------------------------------------------------------

    public int getSource()
    {
        return type;
    }

    public void setValueType(int type)
    {
        this.type = (short) type;
        D();
    }

    public double getValue()
    {
        return amount;
    }

    public void setValue(double value)
    {
        amount = value;
        D();
    }

    public void setShowEndCap(boolean show)
    {
        teeTop = show;
        D();
    }
}
