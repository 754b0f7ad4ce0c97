package T;

import CI.SI;
import app.shape.Worksheet;

/**
 * A parsed formula (app.shape.Formula and app.shape.Rect are this class). The calc engine makes
 * them; Z.EI is the concrete one.
 */
public abstract class RZ {
    /** Returns a copy; sheets and names are mapped through the copy context. */
    public abstract RZ clone(SI context);

    public abstract boolean isArrayFormula();

    public abstract int getArrayRow1();

    public abstract int getArrayCol1();

    public abstract int getArrayRow2();

    public abstract int getArrayCol2();

    /** Makes this an array formula over the given block. */
    public abstract void setArrayRange(QZ engine, int row1, int col1, int row2, int col2);

    /** True when the formula's result comes from the HYPERLINK function. */
    public abstract boolean isHyperlink();

    /**
     * For a formula that is one cell or area reference, fills the area (seen from A1) and
     * returns true; otherwise returns false.
     */
    public abstract boolean getRange(EK area);

    /** The sheet of a formula that is one reference; the reference's own sheet or null. */
    public abstract Worksheet get3dSheet();

    /** For a formula that is one defined name, the name; otherwise null. */
    public abstract XD getName();

    /** Marks what the formula uses (its defined names) as used, before a book is written. */
    public abstract void setUsed();
}
