package Z;

import app.shape.Worksheet;

/**
 * Base of cell and area references. A relative row or column is kept as the offset from the
 * formula's own cell, an absolute one as the index itself, so a formula copied elsewhere keeps
 * pointing at the same relative place. m_sheet is null for the formula's own sheet.
 */
public abstract class RefBase extends TC {
    public Worksheet m_sheet;

    protected RefBase(final int eToken, final Worksheet sheet) {
        super(eToken);
        m_sheet = sheet;
    }

    /** The index a row or column part resolves to from the given base. */
    static int resolve(final int value, final boolean relative, final int base) {
        return relative ? base + value : value;
    }

    /** Returns the first row, first column, last row and last column seen from (row, col). */
    public abstract void getArea(int row, int col, int[] area);

    /**
     * Sets the corners seen from (row, col), keeping each part relative or absolute as it is.
     */
    public abstract void setArea(int row, int col, int row1, int col1, int row2, int col2);

    public abstract boolean isSingleCell();

    protected boolean sameSheet(final RefBase other) {
        return other.m_sheet == m_sheet;
    }
}
