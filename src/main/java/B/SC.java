package B;

/**
 * Line format of a chart item: style (1 solid, 0xFF none), colour index, weight in twips and
 * whether the line is automatic, that is drawn in a colour the item chooses.
 */
public class SC extends P.IZ
{
    SC()
    {
        set(1, 0, 0, true);
    }

    public boolean isSolid()
    {
        return getStyle() == 1;
    }

    public boolean isNone()
    {
        return !isAuto() && getStyle() == 0xFF;
    }

    public void setNone()
    {
        set(0xFF, getColor(), getWeight(), false);
    }

    public void setAuto()
    {
        set(1, getColor(), getWeight(), true);
    }

    public void setStyle(int style)
    {
        set(style, getColor(), getWeight(), false);
    }

    void copy(SC line)
    {
        set(line.getStyle(), line.getColor(), line.getWeight(), line.isAuto());
    }

    boolean equals(SC line)
    {
        return getStyle() == line.getStyle() && getColor() == line.getColor() && getWeight() == line.getWeight() && isAuto() == line.isAuto();
    }
}
