package B;

import CI.GS;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * A data point of a series: its values as read from the data source, its format and labels, and
 * how far its pie slice is pulled out.
 */
public class QI extends P_2
{
    QD series;
    private int index;
    private int explosion;
    private MI dataLabel;
    double m_dValue;
    double m_dXValue;
    double m_dSize;
    boolean m_bEmpty;
    boolean m_bInterpolated;
    GS m_valueFormat;
    GS m_categoryFormat;

    QI(QD series, int index)
    {
        super(series.I);
        this.series = series;
        this.index = index;
        dataLabel = new MI(series, this);
        init(series);
    }

    protected QI(QI source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new QI(this, si);
    }

    protected void copyFrom(X_2 source, SI si)
    {
        QI other = (QI) source;
        series = (QD) LZ.getDstCopy(other.series, si);
        index = other.index;
        explosion = other.explosion;
        m_dValue = other.m_dValue;
        m_dXValue = other.m_dXValue;
        m_dSize = other.m_dSize;
        m_bEmpty = other.m_bEmpty;
        m_bInterpolated = other.m_bInterpolated;
        m_valueFormat = other.m_valueFormat;
        m_categoryFormat = other.m_categoryFormat;
        super.copyFrom(source, si);
        dataLabel = (MI) LZ.clone(other.dataLabel, si);
    }

    public int getIndex()
    {
        return index;
    }

    public double getValue()
    {
        return m_dValue;
    }

    public double getSize()
    {
        return m_dSize;
    }

    public int getExplosion()
    {
        return explosion;
    }

    public void setExplosion(int explosion)
    {
        if (this.explosion != explosion)
        {
            this.explosion = explosion;
            I.C(0x404);
        }
    }

    /**
     * The point's own explosion added to the plot's, limited to 0..1000 for layout.
     */
    public int getExplosionForLayout()
    {
        return M.Z_2.bound(0, explosion + C().getExplosionForLayout(), 1000);
    }

    public MI getDataLabel()
    {
        return dataLabel;
    }

    // The value format (F) and the category format (D) of the point.
    public GS F()
    {
        return m_valueFormat;
    }

    public GS D()
    {
        return m_categoryFormat;
    }

    public XB getPlotValue()
    {
        return series.getPlotValues().getValue(index);
    }

    public double getYValueAbsolute()
    {
        return Math.abs(m_dValue);
    }

    // The point's share of its series' total, from 0 to 1.
    public double getPercent()
    {
        double total = series.getAbsoluteTotal();
        return total > 0 ? getYValueAbsolute() / total : 0;
    }

    /**
     * Whether the point has a value to plot: an empty point is plotted only as zero or when
     * interpolated.
     */
    public boolean isPlottable()
    {
        return !m_bEmpty || C().getEmptyValuesType() == 1 || m_bInterpolated;
    }

    public boolean isInterpolatedPlotValue()
    {
        return m_bInterpolated;
    }

    // In a pie or bar of pie the last points go to the secondary plot.
    public boolean isSecondaryValue()
    {
        return I.isBopPop() && index >= series.getDataPointCount() - series.getSecondaryCount();
    }
}
