package B;

import app.core.ResourceException;
import CI.MC;
import P.QI;
import P.T_2;
import P.UI;

/**
 * Carries the format of selected chart items: font (C), text style (I), number format (D), fill
 * and line. Colours may be given as actual RGB values; values2Indexes maps them to the palette.
 */
public class HZ implements CI.LZ
{
    public final EZ C;
    public final TextFormat I;
    public final IB D;
    public final JZ m_fill;
    public final SC m_line;
    private final II_2 chart;
    private boolean fillDefined;
    private boolean lineDefined;

    public HZ(II_2 chart)
    {
        this.chart = chart;
        C = new EZ(this);
        I = new TextFormat(this);
        D = new IB(this);
        m_fill = new JZ();
        m_line = new SC();
    }

    public II_2 getChart()
    {
        return chart;
    }

    /**
     * Takes the font with its colour; the colour index is kept apart, as labels hold it apart.
     */
    public void addFont(T_2 font)
    {
        C.set(font);
    }

    public int getFontColorIndex()
    {
        return C.getColorIndex();
    }

    public void setValueFormatLinkedToDataSource(boolean linked)
    {
        D.setLinkedToDataSource(linked);
    }

    void setFill(JZ fill)
    {
        m_fill.copy(fill);
        fillDefined = true;
    }

    void setLine(SC line)
    {
        m_line.copy(line);
        lineDefined = true;
    }

    boolean isFillDefined()
    {
        return fillDefined;
    }

    boolean isLineDefined()
    {
        return lineDefined;
    }

    /**
     * Replaces colours given as actual RGB values with the nearest palette entry.
     */
    public void values2Indexes()
    {
        UI palette = chart.getModelSource().getPalette();
        if (C.isDefineProp(EZ.eColor))
            C.setColorIndex(toIndex(palette, C.getColorIndex()));
        if (fillDefined && !m_fill.isAuto())
            m_fill.set(m_fill.getPattern(), toIndex(palette, m_fill.getForeColor()), toIndex(palette, m_fill.getBackColor()));
        if (lineDefined && !m_line.isAuto())
            m_line.set(m_line.getStyle(), toIndex(palette, m_line.getColor()), m_line.getWeight(), false);
    }

    private static int toIndex(UI palette, int color)
    {
        if (color >= 0 && color < UI.getNumColors())
            return color;
        int rgb = color & 0xFFFFFF;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < UI.getNumColors(); i++)
        {
            int entry = palette.getRGB(i);
            int dr = UI.getRValue(entry) - UI.getRValue(rgb);
            int dg = UI.getGValue(entry) - UI.getGValue(rgb);
            int db = UI.getBValue(entry) - UI.getBValue(rgb);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance)
            {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * The text style part of a chart format.
     */
    public static class TextFormat extends CI.MZ
    {
        public static final EProperty eStyle = new EProperty();

        private final QI style = new QI();

        TextFormat(HZ owner)
        {
            super(owner);
        }

        /**
         * Takes the style; an orientation type below 0 is refused.
         */
        public void set(QI source) throws ResourceException
        {
            if (source.getOrientationType() < 0)
                throw new MC();
            style.copy(source, null);
            setDefineProp(eStyle, true);
        }

        public void get(QI target)
        {
            if (isDefineProp(eStyle))
                target.copy(style, null);
        }

        public void validateProperty(CI.LZ.EProperty property) throws MC
        {
            if (property != eStyle)
                throw new MC();
        }

        public static final class EProperty extends CI.LZ.EProperty
        {
            private static int count = 0;

            public int getNextPosition()
            {
                return count++;
            }
        }
    }
}
