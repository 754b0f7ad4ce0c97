package P;

import app.core.LockableGroup;

/**
 * Font description: name, height in twips, style flags and colour.
 */
public class T_2 {
    public String m_name = "Arial";
    public int m_nHeight = 200;
    public boolean m_bBold;
    public boolean m_bItalic;
    public boolean m_bUnderline;
    public boolean m_bStrikeout;
    public boolean m_bShadow;
    public int m_iCharSet;
    private SZ color = new SZ(0);
    private U_2 fontBasis;
    private LockableGroup group;

    /**
     * Set once the font is used by an item, so it is kept when fonts are collected.
     */
    public boolean m_bUsed;

    // The index this font has in the book being written to; -1 until it is given one.
    private int legacyNewIndex = -1;

    public T_2(LockableGroup group) {
        this.group = group;
    }

    public SZ getColor() {
        return this.color;
    }

    public void setColor(SZ color) {
        this.color = color;
    }

    public void copy(T_2 font) {
        this.m_name = font.m_name;
        this.m_nHeight = font.m_nHeight;
        this.m_bBold = font.m_bBold;
        this.m_bItalic = font.m_bItalic;
        this.m_bUnderline = font.m_bUnderline;
        this.m_bStrikeout = font.m_bStrikeout;
        this.m_bShadow = font.m_bShadow;
        this.m_iCharSet = font.m_iCharSet;
        this.color = font.color;
        if (font.fontBasis == null) {
            this.fontBasis = null;
        } else {
            // Each font keeps its own basis, so a copy can be rescaled alone.
            if (this.fontBasis == null) {
                this.fontBasis = new U_2();
            }
            this.fontBasis.copy(font.fontBasis);
        }
    }

    public void setUsed() {
        this.m_bUsed = true;
    }

    public void setFont(int height, String name, boolean bold, boolean italic) {
        this.m_nHeight = height;
        this.m_name = name;
        this.m_bBold = bold;
        this.m_bItalic = italic;
    }

    public void setSize(short height) {
        this.m_nHeight = height;
    }

    public void setFontName(String name) {
        this.m_name = name;
    }

    public void setCharSet(int charSet) {
        this.m_iCharSet = charSet;
    }

    public boolean isFontBasis() {
        return this.fontBasis != null;
    }

    public U_2 getFontBasis() {
        return this.fontBasis;
    }

    /**
     * Starts a basis at the current height; the item size is recorded later.
     */
    public void initFontBasis() {
        this.fontBasis = new U_2();
        this.fontBasis.m_sFontHeight = (short) this.m_nHeight;
    }

    public void clearFontBasis() {
        this.fontBasis = null;
    }

    public boolean isUnusedIndexFlag() {
        return this.legacyNewIndex == -1;
    }

    public void setUnusedIndexFlag() {
        this.legacyNewIndex = -1;
    }

    public int getLegacyNewIndex() {
        return this.legacyNewIndex;
    }

    public void setLegacyNewIndex(int index) {
        this.legacyNewIndex = index;
    }
}
