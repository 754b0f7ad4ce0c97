package T;

import app.shape.Worksheet;

/**
 * Holds one formula outside a cell, such as a chart's series or title formula, so the formula
 * can be found, swapped and evaluated on its sheet.
 */
public interface TZ {
    RZ getFormula();

    Worksheet getSheet();

    /** Puts the new formula in and gives back the old one. */
    RZ swapFormula(RZ formula);

    boolean hasChangeCount();

    void setLastChangeCount(int count);
}
