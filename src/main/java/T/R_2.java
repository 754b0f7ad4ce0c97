package T;

import CI.KB;
import CI.SI;
import app.shape.AxisLabel;
import app.shape.Worksheet;

/**
 * An anchor over a range of cells of one sheet, such as a merged cell, a link or a pivot range.
 */
public class R_2 extends AxisLabel {
    private final Worksheet sheet;

    public R_2(final Worksheet sheet, final int row1, final int col1, final int row2, final int col2, final N_2.EAnchorType type, final int flags) {
        super(type, row1, col1, row2, col2, flags);
        this.sheet = sheet;
    }

    /** The sheet the range belongs to, whether or not the anchor is on it now. */
    public Worksheet getSheet() {
        return sheet;
    }

    public Worksheet getOwnerSheet() {
        return sheet;
    }

    /** A range anchor of the same kind, on the destination sheet of a copy between sheets. */
    public KB newInstance(final SI si) {
        final Worksheet dst = si instanceof ED && ((ED)si).isCopyBetweenSheets() ? ((ED)si).getDstSheet() : sheet;
        return new R_2(dst, 0, 0, 0, 0, getType(), getFlags());
    }
}
