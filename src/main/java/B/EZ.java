/*
 * Keeps a font together with one defined flag per font property, so a format can carry only some
 * of them. set copies a whole font and marks all seven properties defined. get then writes only
 * the defined ones into a target, so the undefined ones keep the target's values. isDefined is
 * true as soon as any one flag is set.
 */
package B;

import CI.MC;
import P.SZ;
import P.T_2;

/**
 * The font part of a chart format: each font property is carried only when defined.
 */
public class EZ extends CI.MZ
{
    /**
     * Each property is a distinct instance. validateProperty accepts only instances of this
     * class's EProperty.
     */
    public static final EProperty eName = new EProperty();
    public static final EProperty eHeight = new EProperty();
    public static final EProperty eBold = new EProperty();
    public static final EProperty eItalic = new EProperty();
    public static final EProperty eUnderline = new EProperty();
    public static final EProperty eStrikeout = new EProperty();
    public static final EProperty eColor = new EProperty();

    private final T_2 font;

    EZ(HZ owner)
    {
        super(owner);
        font = new T_2(null);
    }

    public boolean isDefined()
    {
        return isDefineProp(eName) || isDefineProp(eHeight) || isDefineProp(eBold) || isDefineProp(eItalic)
            || isDefineProp(eUnderline) || isDefineProp(eStrikeout) || isDefineProp(eColor);
    }

    /**
     * Takes every property of the font.
     */
    public void set(T_2 source)
    {
        font.copy(source);
        setDefineProp(eName, true);
        setDefineProp(eHeight, true);
        setDefineProp(eBold, true);
        setDefineProp(eItalic, true);
        setDefineProp(eUnderline, true);
        setDefineProp(eStrikeout, true);
        setDefineProp(eColor, true);
    }

    /**
     * Writes the defined properties into target; the others keep their values.
     */
    public void get(T_2 target)
    {
        if (isDefineProp(eName))
            target.m_name = font.m_name;
        if (isDefineProp(eHeight))
            target.m_nHeight = font.m_nHeight;
        if (isDefineProp(eBold))
            target.m_bBold = font.m_bBold;
        if (isDefineProp(eItalic))
            target.m_bItalic = font.m_bItalic;
        if (isDefineProp(eUnderline))
            target.m_bUnderline = font.m_bUnderline;
        if (isDefineProp(eStrikeout))
            target.m_bStrikeout = font.m_bStrikeout;
        // A new SZ is built from the stored index, so the target never shares the font's color
        // object.
        if (isDefineProp(eColor))
            target.setColor(new SZ(font.getColor().getIndex()));
    }

    int getColorIndex()
    {
        return font.getColor().getIndex();
    }

    /**
     * Replaces the stored color but leaves the defined flags as they are.
     */
    void setColorIndex(int color)
    {
        font.setColor(new SZ(color));
    }

    public void validateProperty(CI.LZ.EProperty property) throws MC
    {
        if (!(property instanceof EZ.EProperty))
            throw new MC();
    }

    public static final class EProperty extends CI.LZ.EProperty
    {
        /**
         * The counter is static, so every EProperty created anywhere draws from one running
         * sequence of positions.
         */
        private static int count = 0;

        public int getNextPosition()
        {
            return count++;
        }
    }
}
