package T;

import app.shape.Worksheet;
import CI.JD;
import CI.SI;

import P.Y_2;

/**
 * Custom cell format.
 * <p/>
 * Please see {@link CI.KB} for details.
 */
public class GD extends JD {

    /**
     * Transient, so the parent sheet is not serialized with the format.
     */
    private final transient Worksheet sheet;

    private final P.E_2 border = new P.E_2();

    // flags and attributes
    private boolean pivotRangeButton;

    private boolean alignDefined;

    private boolean hAlignDefined;

    private boolean vAlignDefined;

    private boolean wrapDefined;

    private boolean rotateDefined;

    private boolean readingOrderDefined;

    private boolean justifyDefined;

    private boolean indentDefined;

    private boolean shrinkToFitDefined;

    private int hAlignment;

    private int vAlignment;

    private boolean wrap;

    private int rotation;

    private int readingOrder;

    private int indent;

    private boolean shrinkToFit;

    private boolean valueFormatDefined;

    private boolean customValueFormat;

    private CI.GS valueFormat;

    private boolean fontDefined;

    private boolean fontStyleDefined;

    private boolean fontItalicDefined;

    private boolean fontItalic;

    private boolean fontBoldDefined;

    private boolean fontBold;

    private boolean fontStrikeoutDefined;

    private boolean fontStrikeout;

    private boolean fontUnderlineDefined;

    private boolean fontSizeDefined;

    private int fontSizeTwips;

    private short fontUnderline;

    private boolean isFontColorDefined;

    private int fontColor;

    private boolean borderDefined;

    private boolean topBorderDefined;

    private boolean leftBorderDefined;

    private boolean bottomBorderDefined;

    private boolean rightBorderDefined;

    private boolean patternDefined;

    private boolean fillPatternDefined;

    private boolean patternFGDefined;

    private boolean patternBGDefined;

    private byte fillPattern;

    private P.SZ fgColor;

    private P.SZ bgColor;

    private boolean protectDefined;

    private boolean lockedDefined;

    private boolean hiddenDefined;

    private boolean locked;

    private boolean hidden;

    /**
     * Constructor.
     *
     * @param sheet Parent sheet
     */
    public GD(Worksheet sheet) {
        // Both pattern colors start as color 0 so they are never null before a setter runs.
        fgColor = new P.SZ(0x0000);
        bgColor = new P.SZ(0x0000);
        this.sheet = sheet;
    }

    // for each custom/def format we need new (empty instance)
    public CI.KB newInstance(SI source) {
        ED edit = (ED) source;
        // A copy between sheets must point at the destination sheet, or the new format would
        // resolve its book and palette through the source sheet.
        return new GD(edit.isCopyBetweenSheets() ?
                edit.getDstSheet() : sheet);
    }

    // takes over the attributes of the other custom format
    public void copy(CI.X_2 other, SI source) {
        // The copy is done by copying fields, so the other object must be a GD or the cast fails
        // with ClassCastException.
        setCustomFormat((GD) other);
    }

    /**
     * Copies every font, border, pattern, rotation, reading order, wrap, alignment and value
     * format field; the justify, indent, shrink to fit, protection and pivot button fields
     * are not copied.
     */
    public void setCustomFormat(GD gd) {
        fontDefined = gd.fontDefined;
        fontStyleDefined = gd.fontStyleDefined;

        fontItalicDefined = gd.fontItalicDefined;
        fontItalic = gd.fontItalic;
        fontBoldDefined = gd.fontBoldDefined;

        fontBold = gd.fontBold;

        fontStrikeoutDefined = gd.fontStrikeoutDefined;
        fontStrikeout = gd.fontStrikeout;

        fontUnderlineDefined = gd.fontUnderlineDefined;
        fontUnderline = gd.fontUnderline;

        fontSizeDefined = gd.fontSizeDefined;
        fontSizeTwips = gd.fontSizeTwips;

        isFontColorDefined = gd.isFontColorDefined;
        fontColor = gd.fontColor;

        borderDefined = gd.borderDefined;
        topBorderDefined = gd.topBorderDefined;

        leftBorderDefined = gd.leftBorderDefined;

        bottomBorderDefined = gd.bottomBorderDefined;
        rightBorderDefined = gd.rightBorderDefined;
        // The border values are copied into this object's own border, which is final and never
        // replaced.
        border.copy(gd.border);

        patternDefined = gd.patternDefined;
        fillPatternDefined = gd.fillPatternDefined;
        patternFGDefined = gd.patternFGDefined;
        patternBGDefined = gd.patternBGDefined;
        fillPattern = gd.fillPattern;
        // The colors are shared by reference, not copied, so changing one of them in place affects
        // both formats.
        fgColor = gd.fgColor;
        bgColor = gd.bgColor;

        rotateDefined = gd.rotateDefined;
        rotation = gd.rotation;

        readingOrderDefined = gd.readingOrderDefined;
        readingOrder = gd.readingOrder;

        wrapDefined = gd.wrapDefined;
        wrap = gd.wrap;

        alignDefined = gd.alignDefined;

        hAlignDefined = gd.hAlignDefined;
        hAlignment = gd.hAlignment;

        vAlignDefined = gd.vAlignDefined;
        vAlignment = gd.vAlignment;

        valueFormatDefined = gd.valueFormatDefined;
        customValueFormat = gd.customValueFormat;
        valueFormat = gd.valueFormat;
    }

    /**
     * Returns <TRUE> if both formats are the same.
     */
    public boolean equals(CI.X_2 other) {
        // Any object that is not a GD, including null, is never equal to this one.
        if (!(other instanceof GD)) {
            return false;
        }
        GD gd = (GD) other;

        // Compares only font, border and pattern attributes; alignment, value format and
        // protection do not take part.
        return fontDefined == gd.fontDefined
                && fontStyleDefined == gd.fontStyleDefined
                && fontItalicDefined == gd.fontItalicDefined
                && fontItalic == gd.fontItalic
                && fontBoldDefined == gd.fontBoldDefined
                && fontBold == gd.fontBold
                && fontStrikeoutDefined == gd.fontStrikeoutDefined
                && fontStrikeout == gd.fontStrikeout
                && fontUnderlineDefined == gd.fontUnderlineDefined
                && fontUnderline == gd.fontUnderline
                && isFontColorDefined == gd.isFontColorDefined
                && fontColor == gd.fontColor
                && borderDefined == gd.borderDefined
                && topBorderDefined == gd.topBorderDefined
                && leftBorderDefined == gd.leftBorderDefined
                && bottomBorderDefined == gd.bottomBorderDefined
                && rightBorderDefined == gd.rightBorderDefined
                && border.equals(gd.border)
                && patternDefined == gd.patternDefined
                && fillPatternDefined == gd.fillPatternDefined
                && patternFGDefined == gd.patternFGDefined
                && patternBGDefined == gd.patternBGDefined
                && fillPattern == gd.fillPattern
                && sameColor(fgColor, gd.fgColor)
                && sameColor(bgColor, gd.bgColor);
    }

    private static boolean sameColor(P.SZ a, P.SZ b) {
        return a == b || a != null && b != null && a.getIndex() == b.getIndex() && a.getRGB() == b.getRGB();
    }

    /**
     * return border
     */
    public P.E_2 getBorder() {
        return border;
    }

    /**
     * Returns parent sheet.
     *
     * @return Parent sheet
     */
    public Worksheet getSheet() {
        return sheet;
    }

    /**
     * Returns parent book.
     *
     * @return Parent book
     */
    public UI getBook() {
        // This needs a non-null parent sheet; a format built with a null sheet fails here.
        return getSheet().m_book;
    }

    /**
     * Checks if the range is a pivot range button.
     *
     * @return <TRUE> if the range is a pivot range button
     */
    public boolean isPivotRangeButton() {
        return pivotRangeButton;
    }

    /**
     * Sets or resets the flag that the range is a pivot range button
     *
     * @param pivotRangeButton <TRUE> if the range is a pivot range button
     */
    public void setIsPivotRangeButton(boolean pivotRangeButton) {
        this.pivotRangeButton = pivotRangeButton;
    }

    /**
     * Sets whether alignment is defined.
     *
     * @param alignDefined a <code>boolean</code> value
     */
    public void setIsAlignDefined(boolean alignDefined) {
        this.alignDefined = alignDefined;
    }

    /**
     * Returns <TRUE> if align is defined
     *
     * @return <TRUE> if align is defined
     */
    public boolean isAlignDefined() {
        return alignDefined;
    }

    /**
     * Sets whether horizontal alignment is defined.
     * @param defined boolean
     */
    public void setIsHAlignDefined(boolean defined) {
        hAlignDefined = defined;
    }

    /**
     * Returns whether horizontal alignment is defined.
     * @return boolean
     */
    public boolean isHAlignDefined() {
        return hAlignDefined;
    }

    /**
     * Sets whether vertical alignment is defined.
     * @param defined boolean
     */
    public void setIsVAlignDefined(boolean defined) {
        vAlignDefined = defined;
    }

    /**
     * Returns whether vertical alignment is defined.
     * @return boolean
     */
    public boolean isVAlignDefined() {
        return vAlignDefined;
    }

    /**
     * Sets whether text wrapping is defined.
     * @param defined boolean
     */
    public void setIsWrapDefined(boolean defined) {
        wrapDefined = defined;
    }

    /**
     * Returns whether text wrapping is defined.
     * @return boolean
     */
    public boolean isWrapDefined() {
        return wrapDefined;
    }

    /**
     * Sets whether text rotation is defined.
     * @param defined boolean
     */
    public void setIsRotateDefined(boolean defined) {
        rotateDefined = defined;
    }

    /**
     * Returns whether text rotation is defined.
     * @return boolean
     */
    public boolean isRotateDefined() {
        return rotateDefined;
    }

    /**
     * Sets whether reading order is defined.
     * @param defined boolean
     */
    public void setIsReadingOrderDefined(boolean defined) {
        readingOrderDefined = defined;
    }

    /** Sets whether justification is defined.
     *
     * @param justifyDefined jd
     */
    public void setIsJustifyDefined(boolean justifyDefined) {
        this.justifyDefined = justifyDefined;
    }

    /** Returns whether justification is defined.
     *
     * @return justifyDefined
     */
    public boolean isJustifyDefined() {
        return justifyDefined;
    }

    /** Sets whether the indent is defined.
     * @param indentDefined id
     */
    public void setIsIndentDefined(boolean indentDefined) {
        this.indentDefined = indentDefined;
    }

    /** Returns whether the indent is defined.
     * @return the indentDefined
     */
    public boolean isIndentDefined() {
        return indentDefined;
    }

    /** Sets whether shrink to fit is defined.
     *
     * @param shrinkToFitDefined stf
     */
    public void setIsShrinkToFitDefined(boolean shrinkToFitDefined) {
        this.shrinkToFitDefined = shrinkToFitDefined;
    }

    /** Returns whether shrink to fit is defined.
     *
     * @return the shrinkToFitDefined
     */
    public boolean isShrinkToFitDefined() {
        return shrinkToFitDefined;
    }

    /**
     * horizontal cell alignment.
     *
     * @param hAlignment hal
     */
    public void setHAlignment(int hAlignment) {
        this.hAlignment = hAlignment;
    }

    /**
     * horizontal cell alignment.
     *
     * @return the hAlignment
     */
    public int getHAlignment() {
        return hAlignment;
    }

    /**
     * vertical cell alignment.
     *
     * @param vAlignment val
     */
    public void setVAlignment(int vAlignment) {
        this.vAlignment = vAlignment;
    }

    /**
     * vertical cell alignment.
     *
     * @return the vAlignment
     */
    public int getVAlignment() {
        return vAlignment;
    }

    /**
     * Set/unset a value indicating whether text has to be wrapped inside a cell.
     *
     * @param wrap a {@link boolean} value
     */
    public void setIsWrap(boolean wrap) {
        this.wrap = wrap;
    }

    /**
     * Returns whether text is wrapped inside a cell.
     *
     * @return a {@link boolean} value
     */
    public boolean isWrap() {
        return wrap;
    }

    /**
     * Set the attribute for rotation.
     *
     * @param rotation to show
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * provide the rotation attribute.
     *
     * @return rotation int
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * Set the attribute for reading order.
     *
     * @param readingOrder to show
     */
    public void setReadingOrder(int readingOrder) {
        this.readingOrder = readingOrder;
    }

    /**
     * Provide the reading order attribute.
     *
     * @return readingOrder int
     */
    public int getReadingOrder() {
        return readingOrder;
    }

    /**
     * Set the attribute for indent.
     * @param indent indent value
     */
    public void setIndent(int indent) {
        this.indent = indent;
    }

    /**
     * provide the indent attribute.
     * @return the indent
     */
    public int getIndent() {
        return indent;
    }

    /**
     * Set the attribute for shrink to fit.
     * @param shrinkToFit shrinkToFit value
     */
    public void setIsShrinkToFit(boolean shrinkToFit) {
        this.shrinkToFit = shrinkToFit;
    }

    /**
     * provide the shrinkToFit attribute.
     * @return the shrinkToFit
     */
    public boolean isShrinkToFit() {
        return shrinkToFit;
    }

    /**
     * Returns whether value format is defined.
     *
     * @return <TRUE> if value format is defined
     */
    public boolean isValueFormatDefined() {
        return valueFormatDefined;
    }

    /**
     * Sets whether number format is defined or not.
     *
     * @param valueFormatDefined indicates if number format is defined
     */
    public void setIsValueFormatDefined(boolean valueFormatDefined) {
        this.valueFormatDefined = valueFormatDefined;
    }

    /**
     * Returns whether custom value format is set.
     *
     * @return a {@link boolean} value
     */
    public boolean isCustomValueFormat() {
        return customValueFormat;
    }

    /**
     * Sets/Unset whether custom value format is used.
     *
     * @param customFormat a <code>boolean</code> value
     */
    public void setIsCustomValueFormat(boolean customFormat) {
        customValueFormat = customFormat;
    }

    /**
     * Sets or resets the category format.
     *
     * @param category new range category format
     */
    public void setValueFormat(CI.GS category) {
        valueFormat = category;
    }

    /**
     * Returns the category format.
     *
     * @return range category format
     */
    public CI.GS getValueFormat() {
        return valueFormat;
    }

    /**
     * Set or unset if font is set inside the cell.
     *
     * @param state a {@link boolean} value
     */
    public void setIsFontDefined(boolean state) {
        fontDefined = state;
    }

    /**
     * Returns whether the font is set inside the cell.
     *
     * @return <TRUE> if the font is set inside the cell
     */
    public boolean isFontDefined() {
        return fontDefined;
    }

    /**
     * Set or unset if the font style is set inside the cell.
     *
     * @param state a {@link boolean} value
     */
    public void setIsFontStyleDefined(boolean state) {
        fontStyleDefined = state;
    }

    /**
     * Returns whether the font style is set inside the cell.
     *
     * @return <TRUE> if the font style is set inside the cell
     */
    public boolean isFontStyleDefined() {
        return fontStyleDefined;
    }

    /**
     * Set or unset if the italics flag is set inside the cell.
     *
     * @param state a {@link boolean} value
     */
    public void setIsFontItalicDefined(boolean state) {
        fontItalicDefined = state;
    }

    /**
     * Returns whether the italics flag is set inside the cell.
     *
     * @return <TRUE> if the italics flag is set inside the cell
     */
    public boolean isFontItalicDefined() {
        return fontItalicDefined;
    }

    /**
     * Set whether the italics flag is set inside the cell.
     *
     * @param state a {@link boolean} value
     */
    public void setIsFontItalic(boolean state) {
        fontItalic = state;
        // Setting the value also marks italic as defined; strikeout, by contrast, needs its
        // defined flag set separately.
        setIsFontItalicDefined(true);
    }

    /**
     * Returns whether the italics flag is set inside the cell.
     *
     * @return <TRUE> if the italics flag is set inside the cell
     */
    public boolean isFontItalic() {
        return fontItalic;
    }

    /**
     * Set or unset if the bold flag is set inside the cell.
     *
     * @param state a {@link boolean} value
     */
    public void setIsFontBoldDefined(boolean state) {
        fontBoldDefined = state;
    }

    /**
     * Returns whether the bold flag is set inside the cell.
     *
     * @return <TRUE> if the bold flag is set inside the cell
     */
    public boolean isFontBoldDefined() {
        return fontBoldDefined;
    }

    /**
     * Set the bold flag inside the cell.
     *
     * @param state a {@link boolean} value
     */
    public void setIsFontBold(boolean state) {
        fontBold = state;
        // Setting bold also marks bold as defined.
        setIsFontBoldDefined(true);
    }

    /**
     * Returns whether the bold flag is set inside the cell.
     *
     * @return <TRUE> if the bold flag is set inside the cell
     */
    public boolean isFontBold() {
        return fontBold;
    }

    /**
     * Set or unset if strikeout is set inside the cell.
     *
     * @param state a {@link boolean} value
     */
    public void setIsFontStrikeoutDefined(boolean state) {
        fontStrikeoutDefined = state;
    }

    /**
     * Returns whether strikeout is set inside the cell.
     *
     * @return <TRUE> if strikeout is set inside the cell
     */
    public boolean isFontStrikeoutDefined() {
        return fontStrikeoutDefined;
    }

    /**
     * Set the font strikeout flag.
     *
     * @param state a {@link boolean} value
     */
    public void setIsFontStrikeout(boolean state) {
        // This does not set fontStrikeoutDefined, so the value is ignored by getCellFormat until
        // that flag is set.
        fontStrikeout = state;
    }

    /**
     * Returns the font strikeout flag.
     *
     * @return <TRUE> if strikeout is set inside the cell
     */
    public boolean isFontStrikeout() {
        return fontStrikeout;
    }

    /**
     * Set or unset if underline is set inside the cell.
     *
     * @param state a {@link boolean} value
     */
    public void setIsFontUnderlineDefined(boolean state) {
        fontUnderlineDefined = state;
    }

    /**
     * Returns whether underline is set inside the cell.
     *
     * @return <TRUE> if underline is set inside the cell
     */
    public boolean isFontUnderlineDefined() {
        return fontUnderlineDefined;
    }

    /**
     * Set or unset if size is set inside the cell.
     *
     * @param state a {@link boolean} value
     */
    public void setIsFontSizeDefined(boolean state) {
        fontSizeDefined = state;
    }

    /**
     * Returns whether size is set inside the cell.
     *
     * @return <TRUE> if size is set inside the cell
     */
    public boolean isFontSizeDefined() {
        return fontSizeDefined;
    }

    /**
     * set font height
     * @param height height value
     */
    public void setFontSizeTwips(int height) {
        fontSizeTwips = height;
    }

    /**
     * get font height
     * @return font height
     */
    public int getFontSizeTwips() {
        return fontSizeTwips;
    }

    /**
     * set font size in points; stored rounded as twips (1/20 point).
     *
     * @param size double
     */
    public void setFontSizePoints(double size) {
        // Rounds to the nearest twip, 1/20 point; for example 10.5 pt becomes (int)(210 + 0.5) =
        // 210 twips and 10.53 pt becomes (int)(210.6 + 0.5) = 211.
        setFontSizeTwips((int) (size * 20.0 + 0.5));
    }

    /**
     * Set the font underline flag.
     *
     * @param underline a {@link short} value
     */
    public void setFontUnderline(short underline) {
        // Any nonzero value counts as underlined when the cell format is built.
        fontUnderline = underline;
    }

    /**
     * Returns the font underline flag.
     *
     * @return font underline
     */
    public short getFontUnderline() {
        return fontUnderline;
    }

    /**
     * Set whether color is set inside the cell.
     *
     * @param isFontColorDefined a {@link boolean} value
     */
    public void setIsFontColorDefined(boolean isFontColorDefined) {
        this.isFontColorDefined = isFontColorDefined;
    }

    /**
     * Returns true if color is set inside the cell.
     *
     * @return <TRUE> if color is set inside the cell
     */
    public boolean isFontColorDefined() {
        return isFontColorDefined;
    }

    /**
     * Set the font color.
     *
     * @param fontColor a int value
     */
    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * Returns the font color.
     *
     * @return font color
     */
    public int getFontColor() {
        return fontColor;
    }

    /**
     * Set that border is set inside the cell.
     *
     * @param isBorderDefined <TRUE> if border is set inside the cell
     */
    public void setIsBorderDefined(boolean isBorderDefined) {
        borderDefined = isBorderDefined;
    }

    /**
     * Returns whether border is set inside the cell.
     *
     * @return <TRUE> if border is set inside the cell
     */
    public boolean isBorderDefined() {
        return borderDefined;
    }

    /**
     * Set that top border is set inside the cell.
     *
     * @param isTopBorderDefined <TRUE> if top border is
     *                           set inside the cell
     */
    public void setIsTopBorderDefined(boolean isTopBorderDefined) {
        topBorderDefined = isTopBorderDefined;
    }

    /**
     * Returns whether top border is set inside the cell.
     *
     * @return <TRUE> if top border is set inside the cell
     */
    public boolean isTopBorderDefined() {
        return topBorderDefined;
    }

    /**
     * Set that left border is set inside the cell.
     *
     * @param isLeftBorderDefined <TRUE> if left border is
     *                            set inside the cell
     */
    public void setIsLeftBorderDefined(boolean isLeftBorderDefined) {
        leftBorderDefined = isLeftBorderDefined;
    }

    /**
     * Returns true if left border is set inside the cell.
     *
     * @return <TRUE> if left border is set inside the cell
     */
    public boolean isLeftBorderDefined() {
        return leftBorderDefined;
    }

    /**
     * Set that bottom border is set inside the cell.
     *
     * @param isBottomBorderDefined <TRUE> if bottom border is set inside the cell
     */
    public void setIsBottomBorderDefined(boolean isBottomBorderDefined) {
        bottomBorderDefined = isBottomBorderDefined;
    }

    /**
     * Returns whether bottom border is set inside the cell.
     *
     * @return <TRUE> if bottom border is set inside the cell
     */
    public boolean isBottomBorderDefined() {
        return bottomBorderDefined;
    }

    /**
     * Set if right border is set inside the cell.
     *
     * @param isRightBorderDefined <TRUE> if right border is set
     *                             inside the cell
     */
    public void setIsRightBorderDefined(boolean isRightBorderDefined) {
        rightBorderDefined = isRightBorderDefined;
    }

    /**
     * Returns whether right border is set inside the cell.
     *
     * @return <TRUE> if right border is set inside the cell
     */

    public boolean isRightBorderDefined() {
        return rightBorderDefined;
    }

    /**
     * Set if pattern is set inside the cell.
     *
     * @param isPatternDefined <TRUE> if pattern is set inside the cell
     */
    public void setIsPatternDefined(boolean isPatternDefined) {
        patternDefined = isPatternDefined;
    }

    /**
     * Returns true if pattern is set inside the cell.
     *
     * @return <TRUE> if pattern is set inside the cell
     */
    public boolean isPatternDefined() {
        return patternDefined;
    }

    /**
     * Set if fill pattern is set inside the cell.
     *
     * @param isFillPatternDefined <TRUE> is fill pattern is set
     *                             inside the cell
     */
    public void setIsFillPatternDefined(boolean isFillPatternDefined) {
        fillPatternDefined = isFillPatternDefined;
    }

    /**
     * Returns whether fill pattern is set inside the cell.
     *
     * @return <TRUE> if fill pattern is set inside the
     *         cell, otherwise <FALSE>
     */
    public boolean isFillPatternDefined() {
        return fillPatternDefined;
    }

    /**
     * Set if pattern foreground color is set inside the cell.
     *
     * @param isPatternFGDefined <TRUE> if pattern foreground color
     *                           is set inside the cell
     */
    public void setIsPatternFGDefined(boolean isPatternFGDefined) {
        patternFGDefined = isPatternFGDefined;
    }

    /**
     * Returns whether pattern foreground color is set inside the cell.
     *
     * @return <TRUE> if pattern foreground color is set inside
     *         the cell
     */
    public boolean isPatternFGDefined() {
        return patternFGDefined;
    }

    /**
     * set pattern background color set inside the cell.
     *
     * @param isPatternBGDefined <TRUE> if pattern background
     *                           color is set inside the cell
     */
    public void setIsPatternBGDefined(boolean isPatternBGDefined) {
        patternBGDefined = isPatternBGDefined;
    }

    /**
     * Returns whether pattern background color is set inside the cell.
     *
     * @return <TRUE> if pattern background color is set inside
     *         the cell
     */
    public boolean isPatternBGDefined() {
        return patternBGDefined;
    }

    /**
     * set pattern for the cell.
     *
     * @param fillPattern a {@link byte} value
     */
    public void setFillPattern(byte fillPattern) {
        this.fillPattern = fillPattern;
    }

    /**
     * Returns fill pattern.
     *
     * @return fill pattern used
     */
    public byte getFillPattern() {
        return fillPattern;
    }

    /**
     * Sets pattern foreground color.
     *
     * @param fgColor a {@link SZ} value
     */
    public void setFGColor(P.SZ fgColor) {
        this.fgColor = fgColor;
    }

    /**
     * Returns pattern foreground color.
     *
     * @return pattern foreground color
     */
    public P.SZ getFGColor() {
        return fgColor;
    }

    /**
     * Sets pattern background color.
     *
     * @param bgColor a {@link SZ} value
     */
    public void setBGColor(P.SZ bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Returns pattern background color.
     *
     * @return pattern background color
     */
    public P.SZ getBGColor() {
        return bgColor;
    }

    /**
     * Set that protection attributes are defined.
     *
     * @param isProtectDefined <TRUE> if protection attributes
     *                         are defined
     */
    public void setIsProtectDefined(boolean isProtectDefined) {
        protectDefined = isProtectDefined;
    }

    /**
     * Returns whether protection attributes are defined.
     *
     * @return <TRUE> if protection attributes are defined
     */
    public boolean isProtectDefined() {
        return protectDefined;
    }

    /**
     * Set locked attribute.
     *
     * @param locked a {@link boolean} value
     */
    public void setIsLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Returns whether locked attribute is set.
     *
     * @return <TRUE> if locked attribute is set
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Set hidden attribute.
     *
     * @param hidden a {@link boolean} value
     */
    public void setIsHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Returns whether hidden attribute is set.
     *
     * @return Whether hidden attribute is set
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Set or unset if locked attribute has been changed from default.
     *
     * @param locked a {@link boolean} value
     */
    public void setIsLockedDefined(boolean locked) {
        lockedDefined = locked;
    }

    /**
     * Returns whether locked attribute has been changed from default.
     *
     * @return <FALSE> if locked attribute is default
     */
    public boolean isLockedDefined() {
        return lockedDefined;
    }

    /**
     * Set or unset if hidden attribute has been changed from default.
     *
     * @param hidden a {@link boolean} value
     */
    public void setIsHiddenDefined(boolean hidden) {
        hiddenDefined = hidden;
    }

    /**
     * Returns whether hidden attribute has been changed from default.
     *
     * @return <FALSE> if hidden attribute is default
     */
    public boolean isHiddenDefined() {
        return hiddenDefined;
    }

    /**
     * Builds a cell format from the defined attributes.
     *
     * @return The new cell format
     */
    public KC getCellFormat() {
        UI book = getBook();
        book.getLock();
        KC format = new KC(book);
        // The book lock is taken before the format is built and released after the try block, so
        // every attribute below is applied under one lock; any exception inside the block is
        // swallowed, leaving a partially filled format that is still returned.
        try {
            // Undefined attributes must be allowed on the new format, because each section below
            // only sets values whose "defined" flag is on and leaves the rest untouched.
            format.setUndefinedAlwaysAllowed(true);
            P.UI palette = book.getPalette();

            // value format
            if (isValueFormatDefined()) {
                format.setValueFormat(getValueFormat());
            }

            // font
            if (isFontDefined()) {
                Y_2 font = format.getFontFormat();

                if (isFontSizeDefined()) {
                    font.setSizeTwips(getFontSizeTwips());
                }

                // Italic and bold are applied only when both the style flag and their own flag are
                // set; a set italic flag alone does nothing if fontStyleDefined is false.
                if (isFontStyleDefined()) {
                    if (isFontItalicDefined()) {
                        font.setItalic(isFontItalic());
                    }

                    if (isFontBoldDefined()) {
                        font.setBold(isFontBold());
                    }
                }

                if (isFontStrikeoutDefined()) {
                    format.setFontStrikeout(isFontStrikeout());
                }

                if (isFontUnderlineDefined()) {
                    // The stored underline is a short, but the target takes a boolean, so any
                    // nonzero underline kind becomes "underlined" and the kind itself is lost.
                    format.setFontUnderline(getFontUnderline() != 0);
                }

                if (isFontColorDefined()) {
                    // Font and border colors are held as palette indices and turned into RGB
                    // through the book palette here, so the same index can give a different color
                    // in another book.
                    font.setColor(palette.getRGB(getFontColor()));
                }
            }

            // cell alignment
            if (isAlignDefined()) {
                // Every sub-attribute of alignment is gated by alignDefined first; setting
                // hAlignDefined without alignDefined has no effect here.
                H_2 align = (H_2) format.align();

                if (isHAlignDefined()) {
                    // Alignment, rotation and pattern values are stored as int or byte and
                    // narrowed to short; values outside the short range would wrap.
                    align.setHorizontalAlignment((short) getHAlignment());
                }

                if (isVAlignDefined()) {
                    align.setVerticalAlignment((short) getVAlignment());
                }

                if (isWrapDefined()) {
                    align.setWordWrap(isWrap());
                }

                if (isRotateDefined()) {
                    align.setRotation((short) getRotation());
                }
            }

            // border
            if (isBorderDefined()) {
                // Border sides are read from the shared border object; each side is applied only
                // when borderDefined and its own side flag are both set.
                P.E_2 border = getBorder();
                if (isTopBorderDefined()) {
                    format.getBorderFormat().setStyle(HZ.eBorderTop, (short) border.m_nTopStyle);
                    format.getBorderFormat().setColor(HZ.eBorderTop, palette.getRGB(border.m_nTopColor));
                }

                if (isLeftBorderDefined()) {
                    format.getBorderFormat().setStyle(HZ.eBorderLeft, (short) border.m_nLeftStyle);
                    format.getBorderFormat().setColor(HZ.eBorderLeft, palette.getRGB(border.m_nLeftColor));
                }

                if (isBottomBorderDefined()) {
                    format.getBorderFormat().setStyle(HZ.eBorderBottom, (short) border.m_nBottomStyle);
                    format.getBorderFormat().setColor(HZ.eBorderBottom, palette.getRGB(border.m_nBottomColor));
                }

                if (isRightBorderDefined()) {
                    format.getBorderFormat().setStyle(HZ.eBorderRight, (short) border.m_nRightStyle);
                    format.getBorderFormat().setColor(HZ.eBorderRight, palette.getRGB(border.m_nRightColor));
                }
            }

            // fill pattern
            if (isFillPatternDefined()) {
                format.setPattern((short) getFillPattern());
            }
            // The foreground color goes to both the pattern foreground and the plain foreground of
            // the format, so the two always agree after this call.
            if (isPatternFGDefined()) {
                format.setPatternFG(getFGColor());
                format.setFG(getFGColor());
            }
            // The background color is written to both the pattern and the plain background, just
            // as the foreground is above.
            if (isPatternBGDefined()) {
                format.setPatternBG(getBGColor());
                format.setBG(getBGColor());
            }

            // protection
            if (isProtectDefined()) {
                DE prot = format.protection();
                if (isLockedDefined()) {
                    prot.setLocked(isLocked());
                }
                if (isHiddenDefined()) {
                    prot.setHidden(isHidden());
                }
            }

            // The pivot range button flag is only ever switched on here, never explicitly off.
            if (isPivotRangeButton()) {
                format.setPivotRangeButton(true);
            }
        }
        catch (Throwable e) {
        }
        // release for the locked object
        book.releaseLock();

        return format;
    }

    /**
     * Clear only the orientation of the custom cell format.
     */
    public void clearOrientation() {
        // Both the align and rotate flags are switched on, so the neutral orientation is written
        // out and overrides any inherited rotation instead of being skipped.
        setIsAlignDefined(true);
        setIsRotateDefined(true);
        setRotation(G_2.eOrientationNone.getValue());
    }

    /**
     * Returns a <code>String</code> describing this instance.
     *
     * @return a <code>String</code> describing this instance
     */
    public String toString() {
        // Uses the inherited text; none of this class's attributes appear in it.
        return super.toString();
    }
}
