/*
 * Wraps a JZ fill and shows it in the terms of the drawing file formats: automatic, transparent,
 * solid, pattern or gradient. Each query and setter forwards to the wrapped fill, and pattern
 * numbers are moved by 2 between the two numberings.
 */
package app.drawing;

import B.JZ;
import app.gradient.GradientStops;

/**
 * A chart item's fill as the drawing file formats see it: automatic, transparent, solid, one of
 * the 48 preset patterns (0 pct5 .. 47 solidDmnd) or a gradient. Colours are palette indexes.
 */
public class Fill
{
    private final JZ fill;

    public Fill(JZ fill)
    {
        this.fill = fill;
    }

    public boolean isAuto()
    {
        return fill.isAuto();
    }

    public boolean isTransparent()
    {
        return fill.isNone();
    }

    public boolean isSolid()
    {
        // A fill that has gradient stops is not reported as solid, even when the wrapped fill says
        // it is.
        return fill.isSolid() && fill.getGradientStops() == null;
    }

    public boolean isPattern()
    {
        return fill.getBrush().isPattern();
    }

    public boolean isGradient()
    {
        // A gradient is recognised by its brush being an MsoBrush.
        return fill.getBrush() instanceof MsoBrush;
    }

    public GradientStops getGradientStops()
    {
        return fill.getGradientStops();
    }

    public String getGradientString()
    {
        return fill.getGradientString();
    }

    public void setGradientString(String text)
    {
        fill.setGradientString(text);
    }

    public int getPattern()
    {
        // For example, a stored pattern 2 reads here as 0 (pct5), and setPattern adds the 2 back.
        return fill.getPattern() - 2;
    }

    public int getForegroundColor()
    {
        return fill.getForeColor();
    }

    public int getBackgroundColor()
    {
        return fill.getBackColor();
    }

    public void setSolid(int color)
    {
        // Keeps the fill's current back colour.
        fill.setSolid(color, fill.getBackColor());
    }

    public void setPattern(int pattern, int foreColor, int backColor)
    {
        fill.set(pattern + 2, foreColor, backColor);
    }

    public void setTransparent()
    {
        fill.setNone();
    }
}
