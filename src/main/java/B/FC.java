package B;

import app.chart.layout.RWBackDrop;
import app.core.ResourceException;
import CI.FJ;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * A line of a chart, such as grid lines or drop lines: its line format and whether it shows.
 */
public class FC extends FJ
{
    public SC m_line;
    private boolean visible;
    private II_2 chart;

    FC()
    {
        m_line = new SC();
    }

    FC(II_2 chart)
    {
        this();
        this.chart = chart;
    }

    protected FC(FC source, SI si)
    {
        super(source, si);
        m_line = new SC();
    }

    protected KB createCopy(SI si)
    {
        return new FC(this, si);
    }

    protected void copyFrom(X_2 source, SI si)
    {
        FC other = (FC) source;
        m_line.copy(other.m_line);
        visible = other.visible;
        super.copyFrom(source, si);
        chart = (II_2) LZ.getDstCopy(other.chart, si);
    }

    II_2 getChart()
    {
        return chart;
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
            D();
        }
    }

    // Hidden, with an automatic line.
    void B()
    {
        m_line.setAuto();
        visible = false;
    }

    // Takes the other line's format and visibility.
    void I(FC line)
    {
        m_line.copy(line.m_line);
        visible = line.visible;
    }

    // Tells the chart that the line changed.
    void D()
    {
        if (getChart() != null)
            getChart().C(3);
    }

    public HZ getFormat()
    {
        HZ format = new HZ(getChart());
        format.setLine(m_line);
        return format;
    }

    public void setFormat(HZ format) throws ResourceException
    {
        format.values2Indexes();
        if (format.isLineDefined())
            m_line.copy(format.m_line);
        D();
    }

    // Deleting a line hides it.
    public void delete()
    {
        setVisible(false);
    }

    // The line as the file formats read and write it.
    public RWLineImpl getRWLine()
    {
        return new RWLineImpl();
    }

    public class RWLineImpl extends RWBackDrop
    {
        RWLineImpl()
        {
            super(FC.this.getChart(), null, FC.this.m_line);
        }

        public void setVisible(boolean visible)
        {
            FC.this.setVisible(visible);
        }
    }
}
