package T;

import CI.LZ;
import CI.SI;

/**
 * the alignment attributes of the cell format:
 * horizontal alignment, indent, merge cells and shrink to fit.
 */
public class H_2 extends P.A_2 implements G_2 {
    protected H_2(H_2 that, SI copyContext) {
        super(that, copyContext);
    }

    public H_2(P.CI_2 aBook) {
        super(aBook);
    }

    /**
     * After base initialization, the horizontal alignment starts as general.
     */
    public void init() {
        super.init();
        I = eHorizontalGeneral;
    }

    public CI.KB newInstance(SI copyContext) {
        return new H_2(this, copyContext);
    }

    public void copy(CI.X_2 source, SI copyContext) {
        H_2 that = (H_2)source;
        mergeCells = that.mergeCells;
        shrinkToFit = that.shrinkToFit;
        indent = that.indent;
        super.copy(source, copyContext);
    }

    public boolean isShrinkToFit() {
        return shrinkToFit;
    }

    public void setShrinkToFit(boolean value) {
        shrinkToFit = value;
        setDefineProp(eWordWrap, true);
    }

    public boolean isMergeCells() {
        return mergeCells;
    }

    public void setMergeCells(boolean value) {
        mergeCells = value;
        setDefineProp(eMergeCells, true);
    }

    public int getIndent() {
        return indent;
    }

    /**
     * Clamps the value to 0..250, so 300 becomes 250 and -5 becomes 0. A nonzero indent with a
     * defined alignment other than left or right switches the alignment to left, and that call
     * does not come back here.
     */
    public void setIndent(int value) {
        indent = Math.max(0, Math.min(value, 250));
        setDefineProp(eIndent, true);
        if (indent != 0 && isDefineProp(eHorizontalAlignment) && I != eHorizontalLeft && (I != eHorizontalRight)) {
            setHorizontalAlignment(eHorizontalLeft);
        }

    }

    /**
     * Conversely, choosing an alignment other than left or right resets a defined nonzero indent
     * to 0, and setIndent(0) then leaves the alignment alone.
     */
    public void setHorizontalAlignment(P.S_2.EHorizontal eHorizontal) {
        super.setHorizontalAlignment(eHorizontal);
        if (eHorizontal != eHorizontalLeft && eHorizontal != eHorizontalRight && (isDefineProp(eIndent)) && indent != 0) {
            setIndent(0);
        }

    }

    public String toString() {
        return super.toString();
    }

    /**
     * Base validation failures are swallowed for S_2.EProperty keys and rethrown for every other
     * key.
     */
    public void validateProperty(LZ.EProperty eProperty) throws CI.MC {
        try {
            super.validateProperty(eProperty);
        }
        catch (CI.MC e) {
            if ( eProperty instanceof P.S_2.EProperty ) {
                return;
            }

            throw e;
        }
    }

    /**
     * Codes 0, 4 and 6 map here to general, fill and center across cells; any other code goes to
     * the base lookup, which may throw.
     */
    public P.S_2.EHorizontal getEHorizontal(short measure) throws app.core.ResourceException {
        P.S_2.EHorizontal result;
        switch (measure) {
            case 0:
                result = eHorizontalGeneral;
                break;
            case 4:
                result = eHorizontalFill;
                break;
            case 6:
                result = eHorizontalCenterAcrossCells;
                break;
            default:
                result = super.getEHorizontal(measure);
        }

        return result;
    }

    private boolean mergeCells;
    private boolean shrinkToFit;
    private int indent;
}
