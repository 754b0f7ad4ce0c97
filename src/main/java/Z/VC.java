/*
 * Holds an area reference as two corners, each row and column of which is independently relative
 * or absolute. getArea resolves and orders the corners for a given cell, and setArea stores new
 * corners back in each part's own form. The whole-row and whole-column tests let the unparser
 * choose a shorter text form.
 */
package Z;

import CI.SI;
import app.shape.Worksheet;

/**
 * An area reference: 0x25 (reference class), 0x45 (value class), or 0x3B when it names a sheet.
 * Whole columns are kept as absolute rows 0 to T.GK.MAX_ROW, whole rows as absolute columns 0 to
 * T.GK.MAX_COL.
 */
public class VC extends RefBase {
    public int m_row1, m_col1, m_row2, m_col2;
    public boolean m_row1Rel, m_col1Rel, m_row2Rel, m_col2Rel;

    public VC(final Worksheet sheet, final int row1, final int col1, final int row2, final int col2,
              final boolean row1Rel, final boolean col1Rel, final boolean row2Rel, final boolean col2Rel) {
        super(sheet == null ? 0x25 : 0x3B, sheet);
        m_row1 = row1;
        m_col1 = col1;
        m_row2 = row2;
        m_col2 = col2;
        m_row1Rel = row1Rel;
        m_col1Rel = col1Rel;
        m_row2Rel = row2Rel;
        m_col2Rel = col2Rel;
    }

    public void getArea(final int row, final int col, final int[] area) {
        int r1 = resolve(m_row1, m_row1Rel, row), r2 = resolve(m_row2, m_row2Rel, row);
        int c1 = resolve(m_col1, m_col1Rel, col), c2 = resolve(m_col2, m_col2Rel, col);
        // The resolved corners are ordered so that callers always get the low corner first. For
        // example, a relative row1 of 2 and an absolute row2 of 1, seen from row 0, give area[0] =
        // 1 and area[2] = 2.
        area[0] = Math.min(r1, r2);
        area[1] = Math.min(c1, c2);
        area[2] = Math.max(r1, r2);
        area[3] = Math.max(c1, c2);
    }

    public void setArea(final int row, final int col, final int row1, final int col1, final int row2, final int col2) {
        m_row1 = m_row1Rel ? row1 - row : row1;
        m_col1 = m_col1Rel ? col1 - col : col1;
        m_row2 = m_row2Rel ? row2 - row : row2;
        m_col2 = m_col2Rel ? col2 - col : col2;
    }

    /**
     * Compares the stored values, not the resolved ones, so a relative 0 and an absolute 5 seen
     * from row 5 do not count as a single cell.
     */
    public boolean isSingleCell() {
        return m_row1 == m_row2 && m_col1 == m_col2 && m_row1Rel == m_row2Rel && m_col1Rel == m_col2Rel;
    }

    /**
     * True only when both rows are absolute and span 0 to T.GK.MAX_ROW, which is how whole columns
     * are stored.
     */
    public boolean isWholeCols() {
        return !m_row1Rel && !m_row2Rel && m_row1 == 0 && m_row2 == T.GK.MAX_ROW;
    }

    public boolean isWholeRows() {
        return !m_col1Rel && !m_col2Rel && m_col1 == 0 && m_col2 == T.GK.MAX_COL;
    }

    public TC copy(final SI context) {
        final VC t = new VC((Worksheet)CI.JC.getDstCopy(m_sheet, context), m_row1, m_col1, m_row2, m_col2,
                            m_row1Rel, m_col1Rel, m_row2Rel, m_col2Rel);
        // Keeps the source id, for example 0x45, instead of the reference-class id the constructor
        // sets.
        t.m_eToken = m_eToken;
        return t;
    }

    public boolean same(final TC other) {
        if (!(other instanceof VC))
            return false;
        final VC a = (VC)other;
        // Compares the sheet object, corners and flags; the token id is not compared.
        return sameSheet(a) && a.m_row1 == m_row1 && a.m_col1 == m_col1 && a.m_row2 == m_row2 && a.m_col2 == m_col2
            && a.m_row1Rel == m_row1Rel && a.m_col1Rel == m_col1Rel && a.m_row2Rel == m_row2Rel && a.m_col2Rel == m_col2Rel;
    }
}
