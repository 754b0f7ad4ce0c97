package B;

import app.drawing.Pen;

/**
 * Line format of a chart item: style (1 solid, 0xFF none), colour index, weight in twips and
 * whether the line is automatic, that is drawn in a colour the item chooses. The item's shadow
 * is kept with its line.
 */
public class SC extends Pen
{
    private boolean shadow;

    public SC()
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

    public boolean isShadow()
    {
        return shadow;
    }

    public void setShadow(boolean shadow)
    {
        this.shadow = shadow;
    }

    public void copy(SC line)
    {
        set(line.getStyle(), line.getColor(), line.getWeight(), line.isAuto());
        shadow = line.shadow;
    }

    boolean equals(SC line)
    {
        return getStyle() == line.getStyle() && getColor() == line.getColor() && getWeight() == line.getWeight() && isAuto() == line.isAuto()
            && shadow == line.shadow;
    }
}
