package B;

import app.chart.layout.MarkerFormat;
import CI.GS;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * A data point of a series: its values as read from the data source, its format and labels, and
 * how far its pie slice is pulled out. The point always carries a format; it has a format of
 * its own (a back drop), a marker and an invert flag of its own only when given them, and
 * otherwise follows the series.
 */
public class QI extends P_2
{
    QD series;
    public MI m_dataLabel;
    private int index;
    private int explosion;
    private boolean ownFormat;
    private MarkerFormat marker;
    private boolean invertNegativeSet;
    private boolean invertNegative;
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
        m_dataLabel = new MI(series, this);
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
        ownFormat = other.ownFormat;
        invertNegativeSet = other.invertNegativeSet;
        invertNegative = other.invertNegative;
        m_dValue = other.m_dValue;
        m_dXValue = other.m_dXValue;
        m_dSize = other.m_dSize;
        m_bEmpty = other.m_bEmpty;
        m_bInterpolated = other.m_bInterpolated;
        m_valueFormat = other.m_valueFormat;
        m_categoryFormat = other.m_categoryFormat;
        super.copyFrom(source, si);
        m_dataLabel = (MI) LZ.clone(other.m_dataLabel, si);
        marker = (MarkerFormat) LZ.clone(other.marker, si);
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
     * The point's own explosion added to its series' and the plot's, limited to 0..1000 for
     * layout.
     */
    public int getExplosionForLayout()
    {
        return M.Z_2.bound(0, explosion + series.getExplosion() + C().getExplosionForLayout(), 1000);
    }

    public MI getDataLabel()
    {
        return m_dataLabel;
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

    // ------------------------------------------------------------------------
    // As the file formats read and write the point.
    // ------------------------------------------------------------------------

    public boolean hasExplosion()
    {
        return explosion != 0;
    }

    public boolean hasBackDrop()
    {
        return ownFormat;
    }

    // The point takes a format of its own, starting from the series'.
    public void createBackDrop()
    {
        if (!ownFormat)
        {
            init(series);
            ownFormat = true;
        }
    }

    public P_2 getBackDropImpl()
    {
        return this;
    }

    // The point follows the series' format again.
    public void clearFormat()
    {
        init(series);
        ownFormat = false;
    }

    public boolean hasMarker()
    {
        return marker != null;
    }

    public MarkerFormat getMarker()
    {
        return marker;
    }

    public MarkerFormat createMarker()
    {
        if (marker == null)
            marker = new MarkerFormat(I);
        return marker;
    }

    public boolean hasInvertNegative()
    {
        return invertNegativeSet;
    }

    public boolean isInvertNegative()
    {
        return invertNegativeSet ? invertNegative : series.isInvertNegative();
    }

    public void setInvertNegative(boolean invert)
    {
        invertNegativeSet = true;
        invertNegative = invert;
        I.C(3);
    }
}
