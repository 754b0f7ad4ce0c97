package B;

import P.H_2;

/**
 * Fill format of a chart item: pattern (0 none, 1 solid, others patterns), fore and back colour
 * indexes, and whether the fill is automatic, that is painted in a colour the item chooses.
 */
public class JZ
{
    private int pattern;
    private int foreColor;
    private int backColor;
    private boolean auto;
    private final H_2 brush = new H_2();

    JZ()
    {
        setAuto();
    }

    public boolean isAuto()
    {
        return auto;
    }

    public boolean isSolid()
    {
        return !auto && pattern == 1;
    }

    public boolean isNone()
    {
        return !auto && pattern == 0;
    }

    public int getForeColor()
    {
        return foreColor;
    }

    public int getBackColor()
    {
        return backColor;
    }

    public int getPattern()
    {
        return pattern;
    }

    public void setAuto()
    {
        pattern = 1;
        auto = true;
    }

    public void setNone()
    {
        pattern = 0;
        auto = false;
    }

    public void setSolid(int foreColor, int backColor)
    {
        set(1, foreColor, backColor);
    }

    public void set(int pattern, int foreColor, int backColor)
    {
        this.pattern = pattern;
        this.foreColor = foreColor;
        this.backColor = backColor;
        auto = false;
    }

    /**
     * The brush to paint with; an automatic fill paints solid in autoColor. The brush is shared,
     * so it must be applied before the next call.
     */
    public H_2 getBrush(int autoColor)
    {
        if (auto)
            brush.set(1, autoColor, autoColor, true);
        else
            brush.set(pattern, foreColor, backColor, false);
        return brush;
    }

    void copy(JZ fill)
    {
        pattern = fill.pattern;
        foreColor = fill.foreColor;
        backColor = fill.backColor;
        auto = fill.auto;
    }

    boolean equals(JZ fill)
    {
        return pattern == fill.pattern && foreColor == fill.foreColor && backColor == fill.backColor && auto == fill.auto;
    }
}
