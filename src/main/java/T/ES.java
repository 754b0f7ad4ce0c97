package T;

import app.shape.KG;
import app.shape.RowColInfo;
import app.shape.Worksheet;

import java.util.IdentityHashMap;

/**
 * Applies a format change to the cells of a range. Each format met is cloned, changed by
 * changeFormat and replaced by the book's shared record of the result. While a cell is changed,
 * C is the range, D and F its row and column and J the cell (null for a row or column format).
 * Changes that do not depend on the position are made once per source format; with
 * m_bCheckEveryFormat set, every cell is changed on its own.
 */
public abstract class ES {
    protected final EK C = new EK();
    protected int D;
    protected int F;
    protected DC J;
    protected boolean m_bCheckEveryFormat;
    private Worksheet sheet;
    private final IdentityHashMap done = new IdentityHashMap();

    public abstract void changeFormat(AS dst);

    /**
     * Changes the stored cells of the range. Cells missing in a range that is not whole rows or
     * columns are made, with the changed format of their position. Whole columns or rows change
     * the column or row formats too. relayout updates the rows' text layout afterwards.
     */
    protected void I(Worksheet sheet, int row1, int col1, int row2, int col2, boolean relayout)
        throws app.core.ResourceException {
        this.sheet = sheet;
        C.set(row1, col1, row2, col2);
        done.clear();
        boolean whole = C.isWholeCols() || C.isWholeRows();
        int lastRow = whole ? Math.min(row2, sheet.getRowCount() - 1) : row2;
        for (D = row1; D <= lastRow; D++) {
            KG row = sheet.getRow(D);
            int lastCol = col2;
            if (whole) {
                if (row == null) {
                    continue;
                }
                lastCol = Math.min(col2, row.getSize() - 1);
            }
            for (F = col1; F <= lastCol; F++) {
                J = row == null ? null : row.getCell(F);
                if (J != null) {
                    J.setFormat(change(J.getFormat(), true));
                } else {
                    sheet.setTextAndFormat(D, F, null, change(sheet.getTmpFormat(D, F, 0), false), false);
                }
            }
        }
        J = null;
        if (C.isWholeCols()) {
            D = row1;
            for (F = col1; F <= col2; ) {
                RowColInfo info = sheet.getColInfo(F);
                int last = Math.min(info.getLastRC(), col2);
                sheet.setColFormat(F, last, change(info.getFormat(), true));
                F = last + 1;
            }
        }
        if (C.isWholeRows()) {
            F = col1;
            for (D = row1; D <= row2; ) {
                RowColInfo info = sheet.getRowInfo(D);
                int last = Math.min(info.getLastRC(), row2);
                sheet.setRowFormat(D, last, change(info.getFormat(), true));
                D = last + 1;
            }
        }
        sheet.updateRows(row1, Math.min(row2, Math.max(sheet.getRowCount() - 1, row1)), false, relayout, true);
    }

    // Changes one format that is not a cell's (a header format); relayout is left to the caller.
    protected AS I(Worksheet sheet, AS format, boolean relayout) {
        this.sheet = sheet;
        J = null;
        return change(format, false);
    }

    // A shared source format is changed once, unless every cell must be checked; scratch formats
    // (from getTmpFormat) change with their position and are never reused.
    private AS change(AS source, boolean shared) {
        boolean reuse = shared && !m_bCheckEveryFormat;
        if (reuse) {
            AS known = (AS)done.get(source);
            if (known != null) {
                return known;
            }
        }
        AS dst = (AS)source.clone(sheet.m_book.getNullCopyInfo());
        changeFormat(dst);
        AS result = sheet.m_book.newFormat(dst);
        if (reuse) {
            done.put(source, result);
        }
        return result;
    }
}
