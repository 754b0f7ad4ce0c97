package B;

import P.H_2;
import app.drawing.MsoBrush;
import app.gradient.GradientStops;
import app.graphics.Brush;
import app.graphics.PatternBrush;

/**
 * Fill format of a chart item: pattern (0 none, 1 solid, 2 and up the preset patterns of the
 * drawing format, 2 + preset index), fore and back colour indexes, and whether the fill is
 * automatic, that is painted in a colour the item chooses. A gradient read from a file is kept as
 * its XML beside the solid colour of its first stop; gradient stops come only from the legacy
 * format's drawing fills.
 */
public class JZ
{
    private int pattern;
    private int foreColor;
    private int backColor;
    private boolean auto;
    private String gradientText;
    private GradientStops gradient;
    private final H_2 brush = new H_2();

    public JZ()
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
        gradientText = null;
        gradient = null;
    }

    public void setNone()
    {
        pattern = 0;
        auto = false;
        gradientText = null;
        gradient = null;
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
        gradientText = null;
        gradient = null;
    }

    public String getGradientString()
    {
        return gradientText;
    }

    public void setGradientString(String text)
    {
        gradientText = text;
    }

    public GradientStops getGradientStops()
    {
        return gradient;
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

    /**
     * How the fill paints, as the drawing formats see it: an automatic fill paints solid.
     */
    public Brush getBrush()
    {
        if (auto)
            return new Brush(1);
        if (gradient != null)
            return new MsoBrush(gradient);
        if (pattern >= 2)
            return new PatternBrush(pattern - 2);
        return new Brush(pattern);
    }

    public void copy(JZ fill)
    {
        pattern = fill.pattern;
        foreColor = fill.foreColor;
        backColor = fill.backColor;
        auto = fill.auto;
        gradientText = fill.gradientText;
        gradient = fill.gradient;
    }

    boolean equals(JZ fill)
    {
        return pattern == fill.pattern && foreColor == fill.foreColor && backColor == fill.backColor && auto == fill.auto
            && (gradientText == null ? fill.gradientText == null : gradientText.equals(fill.gradientText)) && gradient == fill.gradient;
    }
}
