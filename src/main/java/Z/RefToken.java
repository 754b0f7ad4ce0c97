/*
 * Holds one cell reference whose row and column are each stored as an offset (relative) or as an
 * index (absolute) and resolved against the formula's cell through RefBase.resolve. getArea and
 * setArea convert between that stored form and actual cells, so each part keeps its relativity.
 */
package Z;

import CI.SI;
import app.shape.Worksheet;

/** A cell reference: 0x24, or 0x3A when it names a sheet. */
public class RefToken extends RefBase {
    public int m_row;
    public int m_col;
    public boolean m_rowRel;
    public boolean m_colRel;

    public RefToken(final Worksheet sheet, final int row, final int col, final boolean rowRel, final boolean colRel) {
        super(sheet == null ? 0x24 : 0x3A, sheet);
        m_row = row;
        m_col = col;
        m_rowRel = rowRel;
        m_colRel = colRel;
    }

    public int getRow(final int baseRow) {
        return resolve(m_row, m_rowRel, baseRow);
    }

    public int getCol(final int baseCol) {
        return resolve(m_col, m_colRel, baseCol);
    }

    public void getArea(final int row, final int col, final int[] area) {
        area[0] = area[2] = getRow(row);
        area[1] = area[3] = getCol(col);
    }

    public void setArea(final int row, final int col, final int row1, final int col1, final int row2, final int col2) {
        // Only row1 and col1 are used. For example, a relative row set at row 5 to point at row 8
        // stores 3, which getRow(5) turns back into 8.
        m_row = m_rowRel ? row1 - row : row1;
        m_col = m_colRel ? col1 - col : col1;
    }

    public boolean isSingleCell() {
        return true;
    }

    public TC copy(final SI context) {
        final RefToken t = new RefToken((Worksheet)CI.JC.getDstCopy(m_sheet, context), m_row, m_col, m_rowRel, m_colRel);
        // The constructor chooses 0x24 or 0x3A from the mapped sheet, so the source token's id is
        // put back here.
        t.m_eToken = m_eToken;
        return t;
    }

    public boolean same(final TC other) {
        if (!(other instanceof RefToken))
            return false;
        final RefToken r = (RefToken)other;
        // Compares the sheet object, positions and flags; the token id is not compared.
        return sameSheet(r) && r.m_row == m_row && r.m_col == m_col && r.m_rowRel == m_rowRel && r.m_colRel == m_colRel;
    }
}
