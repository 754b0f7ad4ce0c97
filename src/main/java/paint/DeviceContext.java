package paint;

import P.T_2;
import app.core.LockableGroup;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * Measures text in the book's fonts for the sizing of rows and columns, in pixels of a 96 dpi
 * screen. It needs no window.
 */
public class DeviceContext
{
    private static final FontRenderContext context = new FontRenderContext(null, true, true);
    private Font font;

    /** Takes the font at the zoom, in percent, for the widths that follow. */
    public void setFont(T_2 font, LockableGroup group, int scale)
    {
        int style = (font.m_bBold ? Font.BOLD : 0) | (font.m_bItalic ? Font.ITALIC : 0);
        // m_nHeight is in twips: 20 a point, and a point is 96/72 pixels.
        float size = font.m_nHeight / 20f * 96f / 72f * scale / 100f;
        this.font = new Font(font.m_name, style, 1).deriveFont(size);
    }

    /** The width of the character in the font, rounded to whole pixels. */
    public int width(char c)
    {
        return (int) Math.round(font.getStringBounds(String.valueOf(c), context).getWidth());
    }

    public void releaseFont()
    {
        font = null;
    }
}
