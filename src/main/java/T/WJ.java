/*
 * Adds a pivot-range button flag to the fill group of P.R_2; init clears it, copy takes it from
 * another WJ, and the setter marks ePivotRangeButton defined.
 */
package T;

import CI.SI;

/**
 * The fill group of a cell format: the pattern of P.R_2 and the pivot-range button.
 */
public class WJ extends P.R_2 implements VJ {
    private boolean pivotRangeButton;

    public WJ(P.CI_2 book) {
        super(book);
    }

    protected WJ(WJ that, SI copyContext) {
        super(that, copyContext);
    }

    public void init() {
        super.init();
        pivotRangeButton = false;
    }

    public CI.KB newInstance(SI copyContext) {
        return new WJ(this, copyContext);
    }

    public void copy(CI.X_2 source, SI copyContext) {
        // source must be a WJ or the cast throws ClassCastException.
        pivotRangeButton = ((WJ)source).pivotRangeButton;
        super.copy(source, copyContext);
    }

    public boolean isPivotRangeButton() {
        return pivotRangeButton;
    }

    public void setPivotRangeButton(boolean value) {
        pivotRangeButton = value;
        // The property is marked defined on every call, including a call with false.
        setDefineProp(ePivotRangeButton, true);
    }
}
