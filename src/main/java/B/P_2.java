package B;

import app.core.ResourceException;
import CI.FJ;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * The back drop of a chart item: its fill and its border line.
 */
public class P_2 extends FJ
{
    public JZ m_fill;
    public SC m_line;
    public II_2 I;

    P_2(II_2 chart)
    {
        I = chart;
        m_fill = new JZ();
        m_line = new SC();
    }

    protected P_2(P_2 source, SI si)
    {
        super(source, si);
        m_fill = new JZ();
        m_line = new SC();
    }

    protected KB createCopy(SI si)
    {
        return new P_2(this, si);
    }

    protected void copyFrom(X_2 source, SI si)
    {
        P_2 other = (P_2) source;
        m_fill.copy(other.m_fill);
        m_line.copy(other.m_line);
        super.copyFrom(source, si);
        I = (II_2) LZ.getDstCopy(other.I, si);
    }

    /**
     * Items inside another item start with no fill and no border; the others are automatic.
     */
    public void init(boolean bSubItem)
    {
        if (bSubItem)
        {
            m_fill.setNone();
            m_line.setNone();
        }
        else
            B();
    }

    public void init(P_2 item)
    {
        m_fill.copy(item.m_fill);
        m_line.copy(item.m_line);
    }

    public boolean equals(P_2 item)
    {
        return m_fill.equals(item.m_fill) && m_line.equals(item.m_line);
    }

    // Makes fill and border automatic.
    void B()
    {
        m_fill.setAuto();
        m_line.setAuto();
    }

    public JZ getFill()
    {
        return m_fill;
    }

    public SC getLineStyle()
    {
        return m_line;
    }

    public II_2 getOwner()
    {
        return I;
    }

    TB C()
    {
        return I.m_plot;
    }

    public HZ getFormat()
    {
        HZ format = new HZ(I);
        Z(format);
        return format;
    }

    public void setFormat(HZ format) throws ResourceException
    {
        format.values2Indexes();
        B(format);
        I.C(3);
    }

    // Deleting a back drop gives it the automatic format again.
    public void delete()
    {
        B();
        I.C(3);
    }

    void Z(HZ format)
    {
        format.setFill(m_fill);
        format.setLine(m_line);
    }

    void B(HZ format)
    {
        if (format.isFillDefined())
            m_fill.copy(format.m_fill);
        if (format.isLineDefined())
            m_line.copy(format.m_line);
    }
}
