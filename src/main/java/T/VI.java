package T;

import app.shape.KG;
import app.shape.Worksheet;

/**
 * Walks the cells of a sheet, or of an area of it, row by row. getFirst and getNext each move to
 * the next cell that exists and tell whether there was one; m_cell, m_nRow and m_nCol are that
 * cell and where it is.
 */
public class VI {
    public DC m_cell;
    public int m_nRow;
    public int m_nCol;

    private final Worksheet sheet;
    private final int row1;
    private final int col1;
    private final int row2;
    private final int col2;

    /** Walks the whole sheet. */
    public VI(final Worksheet sheet) {
        this(sheet, 0, 0, GK.MAX_ROW, GK.MAX_COL);
    }

    public VI(final Worksheet sheet, final GK area) {
        this(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
    }

    public VI(final Worksheet sheet, final int row1, final int col1, final int row2, final int col2) {
        this.sheet = sheet;
        this.row1 = row1;
        this.col1 = col1;
        this.row2 = row2;
        this.col2 = col2;
    }

    public boolean getFirst() {
        m_nRow = row1;
        m_nCol = col1 - 1;
        return getNext();
    }

    public boolean getNext() {
        final int lastRow = Math.min(row2, sheet.getRowCount() - 1);
        while (m_nRow <= lastRow) {
            final KG row = sheet.getRow(m_nRow);
            if (row != null) {
                final int lastCol = Math.min(col2, row.getCell2());
                while (++m_nCol <= lastCol) {
                    final DC cell = row.getCell(m_nCol);
                    if (cell != null) {
                        m_cell = cell;
                        return true;
                    }
                }
            }
            m_nRow++;
            m_nCol = col1 - 1;
        }
        m_cell = null;
        return false;
    }
}
