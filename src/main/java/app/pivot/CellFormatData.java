/*
 * Holds the format settings for one pivot area and turns them into a cell format that is written
 * to sheet areas. getCellFormat starts from the superclass format and switches on all formats.
 * Then, holding the book lock, it adds inside horizontal and vertical border style and color when
 * their flags are set. applyAreas sends that format to the areas in one call when the copy flag is
 * true, or area by area on the pivot area's sheet otherwise. newInstance and copy work as a pair:
 * newInstance builds an instance for the pivot area returned by getDstCopy, and copy then fills in
 * the source's fields.
 */
package app.pivot;

import W.CS;
import W.XF;
import CI.SI;
import CI.X_2;
import CI.KB;
import app.core.ResourceException;
import CI.GS;

import T.GK;
import T.YE;
import T.KZ;
import T.KC;
import T.HZ;
import T.GD;

import P.UI;

public class CellFormatData extends GD implements CS.Data {
    private final XF pivotArea;
    private CS styleData;
    /**
     * Chooses how applyAreas writes the format; it starts true in the constructor and copy takes
     * it from the source.
     */
    private boolean copy;

    //Inside border settings
    private boolean horizontalBorderDefined; // True if inside horizontal border is defined
    /**
     * The style and color bytes of each direction are applied only while the matching defined flag
     * is true.
     */
    private byte horizontalStyle;
    private byte horizontalColor;
    private boolean verticalBorderDefined; // True if inside vertical border is defined
    private byte verticalStyle;
    private byte verticalColor;
    /**
     * Set only by setDifferentialFormat, which also passes the same object to setCustomFormat.
     */
    private GD differentialFormat;

    public CellFormatData(XF _pa) {
        super(_pa.getSheet());
        pivotArea = _pa;
        copy = true;
    }

    /**
     * Builds the new instance on the pivot area mapped through getDstCopy for this copy context,
     * so the constructor takes its sheet from that area.
     */
    public KB newInstance(SI si) {
        return new CellFormatData((XF) pivotArea.getDstCopy(si));
    }

    public void copy(X_2 _src, SI si) {
        CellFormatData src = (CellFormatData) _src;

        // The style data is mapped through JC.getDstCopy for the context, while the flags and
        // bytes below are plain values taken as they are; super.copy runs last.
        styleData = (CS) CI.JC.getDstCopy(src.styleData, si);
        copy = src.copy;
        horizontalBorderDefined = src.horizontalBorderDefined;
        horizontalStyle = src.horizontalStyle;
        horizontalColor = src.horizontalColor;
        verticalBorderDefined = src.verticalBorderDefined;
        verticalStyle = src.verticalStyle;
        verticalColor = src.verticalColor;
        super.copy(_src, si);
    }

    protected CS getStyleData() {
        return styleData;
    }

    public void setStyleData(CS _styleData) throws PivotStyleException {
        styleData = _styleData;
    }

    public boolean isCopy() {
        return copy;
    }

    public void setCopy(boolean _copy) {
        copy = _copy;
    }

    protected void setHorizontalInsideBorderDefined(boolean _is) {
        horizontalBorderDefined = _is;
    }

    public boolean isHorizontalInsideBorderDefined() {
        return horizontalBorderDefined;
    }

    protected void setHorizontalStyle(byte horizontalStyle_) {
        horizontalStyle = horizontalStyle_;
    }

    protected byte getHorizontalStyle() {
        return horizontalStyle;
    }

    protected void setHorizontalColor(byte horizontalColor_) {
        horizontalColor = horizontalColor_;
    }

    protected byte getHorizontalColor() {
        return horizontalColor;
    }

    public void setIsVerticalInsideBorderDefined(boolean _is) {
        verticalBorderDefined = _is;
    }

    public boolean isVerticalInsideBorderDefined() {
        return verticalBorderDefined;
    }

    protected void setVerticalStyle(byte verticalStyle_) {
        verticalStyle = verticalStyle_;
    }

    protected byte getVerticalStyle() {
        return verticalStyle;
    }

    protected void setVerticalColor(byte verticalColor_) {
        verticalColor = verticalColor_;
    }

    protected byte getVerticalColor() {
        return verticalColor;
    }

    public KC getCellFormat() {
        final T.UI book = getBook();

        // The lock is taken before the superclass format is built and released only after the
        // border work, so the whole build runs while holding it.
        book.getLock();

        KC result = super.getCellFormat();

        result.useAllFormats();

        try {
            // Inside borders are added only when isBorderDefined is true, and each direction then
            // needs its own flag. Style bytes widen to short with their sign kept, so a style of 2
            // is set as 2, and color bytes go through the palette's getRGB.
            if (isBorderDefined()) {
                KZ borderFormat = result.getBorderFormat();
                UI palette = book.getPalette();

                if (isHorizontalInsideBorderDefined()) {
                    borderFormat.setStyle(
                            HZ.eBorderInsideHoriz,
                            (short) getHorizontalStyle());
                    borderFormat.setColor(
                            HZ.eBorderInsideHoriz,
                            palette.getRGB(getHorizontalColor()));
                }

                if (isVerticalInsideBorderDefined()) {
                    borderFormat.setStyle(
                            HZ.eBorderInsideVert,
                            (short) getVerticalStyle());
                    borderFormat.setColor(
                            HZ.eBorderInsideVert,
                            palette.getRGB(getVerticalColor()));
                }
            }
        } catch (Throwable e) {
            //Ignored
        }

        // Any Throwable from the border steps is swallowed above, so this release still runs and
        // the caller gets the format with whatever borders were set before the failure.
        book.releaseLock();
        return result;
    }

    public void markValueFormatUsed() {
        // Marks the value format used only when one is defined and getValueFormat returns
        // non-null; otherwise nothing happens.
        if (isValueFormatDefined()) {
            GS vf = getValueFormat();

            if (vf != null) {
                vf.setUsed();
            }
        }
    }

    public void applyAreas(YE af) throws ResourceException {
        // With copy set, the whole area collection is passed in one call; otherwise each area is
        // written by its row and column bounds on the pivot area's sheet. getCellFormat is called
        // again for every area, taking the lock and rebuilding the borders each time, and an empty
        // collection writes nothing.
        if (isCopy()) {
            getCellFormat().setCellFormats(af);
        } else {
            for (int i = 0, count = af.getAreaCount(); i < count; ++i) {
                GK area = af.getAreaConst(i);
                getCellFormat().setCellFormats(pivotArea.getSheet(), area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
            }
        }
    }

    public void setDifferentialFormat(GD _diff) {
        differentialFormat = _diff;
        setCustomFormat(_diff);
    }
}
