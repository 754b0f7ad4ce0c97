package T;

import CI.GS;
import CI.SI;
import P.E_2;
import P.SZ;
import P.T_2;

/**
 * The format record of a cell, a row or a column: font, value format, validation rule,
 * alignment, borders, fill and protection. The book keeps one shared record for each distinct
 * format. Each group (font, value format, alignment and wrap, border, pattern, locked and hidden)
 * has a use flag telling whether the format sets it itself.
 */
public class AS extends CI.FJ {
    // The run of format reads the check marks belong to. Clearing a mark starts a new run, so the
    // marks of scratch formats, which the book does not list, are cleared as well.
    private static int checkRun = 1;

    public T_2 m_font;
    public GS m_valueFormat;
    public SL validation;

    public boolean m_bUseAlignmentAndWrap;
    public boolean m_bUseBorder;
    public boolean m_bUseFont;
    public boolean m_bUseFormat;
    public boolean m_bUseLockedAndHidden;
    public boolean m_bUsePattern;

    private short horizontalAlignment;
    // 0 top, 1 centre, 2 bottom, 3 justify, 4 distributed
    public short m_eVAlignment = 2;
    public short m_eOrientation;
    public short m_eReadingOrder;
    private int indent;
    public boolean m_bWrap;
    public boolean m_bShrinkToFit;
    public boolean m_bMergeCells;

    public E_2 m_border = new E_2();
    public byte m_nFillPattern;
    public SZ m_nFGColor = new SZ(0);
    public SZ m_nBGColor = new SZ(1);
    public int gradientStyle;
    public int gradientVar;
    public boolean m_isPivotRangeButton;

    public boolean m_bLocked = true;
    public boolean m_bHidden;
    // text entered with a leading apostrophe
    private boolean prefix123;
    // the style format this one derives from; 4095 for none
    private int parentStyle = 4095;

    // set by the book's format table
    public boolean pooled;
    public boolean inUse;
    // the index the record takes in the book being written to; -1 until it is given one
    private int legacyNewIndex = -1;
    private int checkedRun;

    public AS() {
    }

    public void init(T_2 font, GS valueFormat, SL validationRule, boolean useAlignmentAndWrap, boolean useBorder,
            boolean useFormat, boolean usePattern, int parentStyle, E_2 border, short vAlignment, int orientation,
            boolean wrap, short readingOrder, short hAlignment, boolean shrinkToFit, short indent,
            boolean mergeCells, boolean locked, boolean hidden, boolean prefix123, boolean useFont,
            boolean pivotRangeButton, int fillPattern, int fgColor, int bgColor, boolean useLockedAndHidden) {
        m_font = font;
        m_valueFormat = valueFormat;
        validation = validationRule;
        m_bUseAlignmentAndWrap = useAlignmentAndWrap;
        m_bUseBorder = useBorder;
        m_bUseFormat = useFormat;
        m_bUsePattern = usePattern;
        this.parentStyle = parentStyle;
        m_border = new E_2();
        if (border != null) {
            m_border.copy(border);
        }
        m_eVAlignment = vAlignment;
        m_eOrientation = (short)orientation;
        m_bWrap = wrap;
        m_eReadingOrder = readingOrder;
        horizontalAlignment = hAlignment;
        m_bShrinkToFit = shrinkToFit;
        this.indent = indent;
        m_bMergeCells = mergeCells;
        m_bLocked = locked;
        m_bHidden = hidden;
        this.prefix123 = prefix123;
        m_bUseFont = useFont;
        m_isPivotRangeButton = pivotRangeButton;
        m_nFillPattern = (byte)fillPattern;
        m_nFGColor = new SZ(fgColor);
        m_nBGColor = new SZ(bgColor);
        m_bUseLockedAndHidden = useLockedAndHidden;
    }

    protected CI.KB createCopy(SI copyContext) {
        return new AS();
    }

    protected void copyFrom(CI.X_2 source, SI copyContext) {
        AS that = (AS)source;
        m_font = that.m_font;
        m_valueFormat = that.m_valueFormat;
        validation = that.validation;
        copyAlignment(that);
        copyBorder(that);
        copyPattern(that);
        copyProtection(that);
        m_bUseFont = that.m_bUseFont;
        m_bUseFormat = that.m_bUseFormat;
        prefix123 = that.prefix123;
        parentStyle = that.parentStyle;
    }

    private void copyAlignment(AS that) {
        horizontalAlignment = that.horizontalAlignment;
        m_eVAlignment = that.m_eVAlignment;
        m_eOrientation = that.m_eOrientation;
        m_eReadingOrder = that.m_eReadingOrder;
        indent = that.indent;
        m_bWrap = that.m_bWrap;
        m_bShrinkToFit = that.m_bShrinkToFit;
        m_bMergeCells = that.m_bMergeCells;
        m_bUseAlignmentAndWrap = that.m_bUseAlignmentAndWrap;
    }

    private void copyBorder(AS that) {
        m_border = new E_2();
        m_border.copy(that.m_border);
        m_bUseBorder = that.m_bUseBorder;
    }

    private void copyPattern(AS that) {
        m_nFillPattern = that.m_nFillPattern;
        m_nFGColor = that.m_nFGColor;
        m_nBGColor = that.m_nBGColor;
        gradientStyle = that.gradientStyle;
        gradientVar = that.gradientVar;
        m_isPivotRangeButton = that.m_isPivotRangeButton;
        m_bUsePattern = that.m_bUsePattern;
    }

    private void copyProtection(AS that) {
        m_bLocked = that.m_bLocked;
        m_bHidden = that.m_bHidden;
        m_bUseLockedAndHidden = that.m_bUseLockedAndHidden;
    }

    /**
     * Takes from other every group that other sets itself (row format over column format).
     */
    public void mergeFrom(AS other) {
        if (other.m_bUseFont) {
            m_font = other.m_font;
            m_bUseFont = true;
        }
        if (other.m_bUseFormat) {
            m_valueFormat = other.m_valueFormat;
            m_bUseFormat = true;
        }
        if (other.m_bUseAlignmentAndWrap) {
            copyAlignment(other);
        }
        if (other.m_bUseBorder) {
            copyBorder(other);
        }
        if (other.m_bUsePattern) {
            copyPattern(other);
        }
        if (other.m_bUseLockedAndHidden) {
            copyProtection(other);
        }
    }

    /**
     * Takes from other the groups that this format does not set itself.
     */
    public void merge(AS other) {
        if (!m_bUseFont && other.m_bUseFont) {
            m_font = other.m_font;
            m_bUseFont = true;
        }
        if (!m_bUseFormat && other.m_bUseFormat) {
            m_valueFormat = other.m_valueFormat;
            m_bUseFormat = true;
        }
        if (!m_bUseAlignmentAndWrap && other.m_bUseAlignmentAndWrap) {
            copyAlignment(other);
        }
        if (!m_bUseBorder && other.m_bUseBorder) {
            copyBorder(other);
        }
        if (!m_bUsePattern && other.m_bUsePattern) {
            copyPattern(other);
        }
        if (!m_bUseLockedAndHidden && other.m_bUseLockedAndHidden) {
            copyProtection(other);
        }
    }

    public T_2 getFont() {
        return m_font;
    }

    public void setFont(T_2 font) {
        m_font = font;
    }

    public GS getValueFormat() {
        return m_valueFormat;
    }

    public void I(GS valueFormat) {
        m_valueFormat = valueFormat;
    }

    public void setValidationRule(SL rule) {
        validation = rule;
    }

    // A code of P.S_2.EHorizontal (0 general ... 6 centre across cells, 7 distributed).
    public short getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(short value) {
        horizontalAlignment = value;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int value) {
        indent = value;
    }

    public void setPattern(int pattern, SZ fg, SZ bg) {
        m_nFillPattern = (byte)pattern;
        if (fg != null) {
            m_nFGColor = fg;
        }
        if (bg != null) {
            m_nBGColor = bg;
        }
    }

    public boolean isLocked() {
        return m_bLocked;
    }

    public boolean isUseLockedAndHidden() {
        return m_bUseLockedAndHidden;
    }

    public boolean is123Prefix() {
        return prefix123;
    }

    public void set123Prefix(boolean prefix) {
        prefix123 = prefix;
    }

    // Marks the format and its font as used, so collecting unused formats keeps them.
    public void setUsed() {
        inUse = true;
        if (m_font != null) {
            m_font.setUsed();
        }
    }

    public void setUnusedIndexFlag() {
        legacyNewIndex = -1;
    }

    public void setLegacyNewIndex(int index) {
        legacyNewIndex = index;
    }

    // Clears the check mark that reading the formats of a range sets.
    public void clearMark() {
        checkedRun = 0;
        checkRun++;
    }

    // Whether the format was already compared in this run (D for cell formats, S for row formats).
    public boolean D() {
        return checkedRun == checkRun;
    }

    public boolean S() {
        return checkedRun == checkRun;
    }

    // Marks the format compared in this run (F for cell formats, A for row formats).
    public void F() {
        checkedRun = checkRun;
    }

    public void A() {
        checkedRun = checkRun;
    }

    // Two records are equal when every value and use flag is equal; fonts, value formats and
    // rules are shared by the book, so they are compared by identity.
    public boolean equals(Object other) {
        if (!(other instanceof AS)) {
            return false;
        }
        AS that = (AS)other;
        return m_font == that.m_font && m_valueFormat == that.m_valueFormat && validation == that.validation
            && m_bUseAlignmentAndWrap == that.m_bUseAlignmentAndWrap && m_bUseBorder == that.m_bUseBorder
            && m_bUseFont == that.m_bUseFont && m_bUseFormat == that.m_bUseFormat
            && m_bUseLockedAndHidden == that.m_bUseLockedAndHidden && m_bUsePattern == that.m_bUsePattern
            && horizontalAlignment == that.horizontalAlignment && m_eVAlignment == that.m_eVAlignment
            && m_eOrientation == that.m_eOrientation && m_eReadingOrder == that.m_eReadingOrder
            && indent == that.indent && m_bWrap == that.m_bWrap && m_bShrinkToFit == that.m_bShrinkToFit
            && m_bMergeCells == that.m_bMergeCells && m_border.equals(that.m_border)
            && m_nFillPattern == that.m_nFillPattern && m_nFGColor.getIndex() == that.m_nFGColor.getIndex()
            && m_nBGColor.getIndex() == that.m_nBGColor.getIndex() && gradientStyle == that.gradientStyle
            && gradientVar == that.gradientVar && m_isPivotRangeButton == that.m_isPivotRangeButton
            && m_bLocked == that.m_bLocked && m_bHidden == that.m_bHidden && prefix123 == that.prefix123
            && parentStyle == that.parentStyle;
    }

    public int hashCode() {
        int h = System.identityHashCode(m_font);
        h = h * 31 + System.identityHashCode(m_valueFormat);
        h = h * 31 + System.identityHashCode(validation);
        h = h * 31 + horizontalAlignment;
        h = h * 31 + m_eVAlignment;
        h = h * 31 + m_eOrientation;
        h = h * 31 + indent;
        h = h * 31 + m_border.hashCode();
        h = h * 31 + m_nFillPattern;
        h = h * 31 + m_nFGColor.getIndex();
        h = h * 31 + m_nBGColor.getIndex();
        h = h * 31 + (m_bWrap ? 1 : 0) + (m_bLocked ? 2 : 0) + (m_bHidden ? 4 : 0) + (m_bMergeCells ? 8 : 0);
        return h;
    }
}
