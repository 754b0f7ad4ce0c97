package T;

import CI.AS;
import CI.ES;
import CI.R_2;
import CI.S_2;
import app.core.CellGrid;
import app.core.ResourceException;
import app.shape.ValueRange;
import app.shape.Worksheet;

/**
 * The value of a formula (the calc engine's app.shape.ValueRange): empty, a number, a text, a
 * logical, an error, or a reference to a cell, an area or a region (several areas) of a sheet, or
 * an array. A reference's values are read from the sheet's cells when asked for.
 */
public class CalcValue implements ValueRange {
    static final int eEmpty = 0, eNumber = 1, eText = 2, eLogical = 3, eError = 4, eCell = 5, eArea = 6, eRegion = 7, eArray = 8;

    int m_kind;
    double m_number;
    String m_text;
    Worksheet m_sheet;
    int m_row1, m_col1, m_row2, m_col2;
    AG m_region;
    ES m_array;

    public void setEmpty() {
        m_kind = eEmpty;
        m_text = null;
        m_sheet = null;
        m_region = null;
        m_array = null;
    }

    public void setNumber(final double number) {
        setEmpty();
        m_kind = eNumber;
        m_number = number;
    }

    public void setValue(final int i) {
        setNumber(i);
    }

    public void setLogical(final boolean value) {
        setEmpty();
        m_kind = eLogical;
        m_number = value ? 1 : 0;
    }

    public void setError(final short error) {
        setEmpty();
        m_kind = eError;
        m_number = error;
    }

    public void setText(final String s) {
        setEmpty();
        m_kind = eText;
        m_text = s;
    }

    public void setValue(final R_2 text) {
        setText(text.toString());
    }

    public void setCell(final Worksheet sheet, final int row, final int col) {
        setEmpty();
        m_kind = eCell;
        m_sheet = sheet;
        m_row1 = m_row2 = row;
        m_col1 = m_col2 = col;
    }

    public void setArea(final Worksheet sheet, final int row1, final int col1, final int row2, final int col2) {
        setCell(sheet, row1, col1);
        m_kind = row1 == row2 && col1 == col2 ? eCell : eArea;
        m_row2 = row2;
        m_col2 = col2;
    }

    public void setRegion(final AG region) {
        setEmpty();
        m_kind = eRegion;
        m_region = region;
        m_sheet = region.m_sheet;
    }

    public void setArray(final ES array) {
        setEmpty();
        m_kind = eArray;
        m_array = array;
    }

    /** Takes a plain value: empty, number, text, logical or error. */
    public void setValue(final AS value) {
        switch (value.getType()) {
        case AS.eNumber: setNumber(value.getNumber()); break;
        case AS.eText: setText(value.getText()); break;
        case AS.eLogical: setLogical(value.getNumber() != 0); break;
        case AS.eError: setError((short)value.getNumber()); break;
        default: setEmpty(); break;
        }
    }

    public void copy(final ValueRange valuerange) {
        final CalcValue v = (CalcValue)valuerange;
        m_kind = v.m_kind;
        m_number = v.m_number;
        m_text = v.m_text;
        m_sheet = v.m_sheet;
        m_row1 = v.m_row1;
        m_col1 = v.m_col1;
        m_row2 = v.m_row2;
        m_col2 = v.m_col2;
        m_region = v.m_region;
        m_array = v.m_array;
    }

    public boolean isEmpty() {
        return m_kind == eEmpty;
    }

    public boolean isNumber() {
        return m_kind == eNumber;
    }

    public boolean isText() {
        return m_kind == eText;
    }

    public boolean isLogical() {
        return m_kind == eLogical;
    }

    public boolean isError() {
        return m_kind == eError;
    }

    public boolean isCell() {
        return m_kind == eCell;
    }

    public boolean isArea() {
        return m_kind == eArea;
    }

    public boolean isRegion() {
        return m_kind == eRegion;
    }

    /** A cell, area or region. */
    public boolean isReference() {
        return m_kind == eCell || m_kind == eArea || m_kind == eRegion;
    }

    public boolean isEitherArray() {
        return m_kind == eArray;
    }

    public boolean isROArray() {
        return m_kind == eArray;
    }

    /** Arrays of formula results are never written back, so no value is a read-write array. */
    public boolean isRWArray() {
        return false;
    }

    public double getNumber() {
        return m_number;
    }

    public short getError() {
        return (short)m_number;
    }

    public String getTextValue() {
        return m_text;
    }

    public boolean isTrue() {
        return (m_kind == eNumber || m_kind == eLogical) && m_number != 0;
    }

    public Worksheet getSheet() {
        return m_sheet;
    }

    public int getRow1() {
        return m_kind == eRegion ? m_region.getArea(0).getRow1() : m_row1;
    }

    public int getCol1() {
        return m_kind == eRegion ? m_region.getArea(0).getCol1() : m_col1;
    }

    public int getRow2() {
        return m_kind == eRegion ? m_region.getArea(0).getRow2() : m_row2;
    }

    public int getCol2() {
        return m_kind == eRegion ? m_region.getArea(0).getCol2() : m_col2;
    }

    public int getRowCount() {
        if (m_kind == eArray)
            return m_array.getRowCount();
        if (m_kind == eCell || m_kind == eArea || m_kind == eRegion)
            return getRow2() - getRow1() + 1;
        return 1;
    }

    public int getColCount() {
        if (m_kind == eArray)
            return m_array.getColCount();
        if (m_kind == eCell || m_kind == eArea || m_kind == eRegion)
            return getCol2() - getCol1() + 1;
        return 1;
    }

    /** For a cell or area, the reference with its sheet; otherwise null. */
    public CG getRangeRef() {
        if (m_kind == eCell || m_kind == eArea)
            return new CG(m_row1, m_col1, m_row2, m_col2, m_sheet);
        if (m_kind == eRegion)
            return new CG(m_region.getArea(0), m_sheet);
        return null;
    }

    /** True when the value is a cell, area or region on the given sheet. */
    public boolean getRange(final Worksheet range) {
        return isReference() && m_sheet == range;
    }

    public boolean getArea(final EK area) {
        if (m_kind != eCell && m_kind != eArea)
            return false;
        area.set(m_row1, m_col1, m_row2, m_col2);
        return true;
    }

    public boolean getRegion(final AG region) {
        if (m_kind == eCell || m_kind == eArea) {
            region.clear();
            region.m_sheet = m_sheet;
            region.add(m_row1, m_col1, m_row2, m_col2);
            return true;
        }
        if (m_kind == eRegion) {
            region.clear();
            region.m_sheet = m_sheet;
            for (int i = 0; i < m_region.getAreaCount(); i++) {
                final EK a = m_region.getArea(i);
                region.add(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
            }
            return true;
        }
        return false;
    }

    public AG getRegion() {
        if (m_kind == eRegion)
            return m_region;
        final AG region = new AG();
        return getRegion(region) ? region : null;
    }

    /** The value itself, or for a reference the value of its first cell. */
    public void getValue(final AS cell) {
        switch (m_kind) {
        case eNumber: cell.setNumber(m_number); break;
        case eText: cell.setText(m_text); break;
        case eLogical: cell.setValue(m_number != 0); break;
        case eError: cell.setError((int)m_number); break;
        case eCell:
        case eArea:
        case eRegion: readCell(m_sheet, getRow1(), getCol1(), cell); break;
        case eArray:
            if (m_array.getRowCount() > 0 && m_array.getColCount() > 0)
                cell.copy(m_array.getValue(0, 0));
            else
                cell.setEmpty();
            break;
        default: cell.setEmpty(); break;
        }
    }

    static void readCell(final Worksheet sheet, final int row, final int col, final AS out) {
        final DC cell = sheet == null ? null : sheet.getCell(row, col);
        if (cell == null)
            out.setEmpty();
        else
            out.copy(cell);
    }

    public void getText(final R_2 charsegment) {
        final AS v = new AS();
        getValue(v);
        charsegment.clear();
        charsegment.append(getText(v));
    }

    /** The text of a plain value as the formula's text functions see it. */
    public static String getText(final AS v) {
        switch (v.getType()) {
        case AS.eNumber: return Z.Unparser.formatNumber(v.getNumber());
        case AS.eText: return v.getText();
        case AS.eLogical: return v.getNumber() != 0 ? "TRUE" : "FALSE";
        case AS.eError: return Z.Parser.getErrorText((int)v.getNumber());
        default: return "";
        }
    }

    public CellGrid getEitherArray() {
        return getROArray();
    }

    /** The array, or for a cell or area the grid of its values. */
    public CellGrid getROArray() {
        if (m_kind == eArray)
            return m_array;
        if (m_kind != eCell && m_kind != eArea)
            return null;
        final ES grid = new ES();
        grid.setSize(getRowCount(), getColCount());
        for (int r = 0; r < getRowCount(); r++)
            for (int c = 0; c < getColCount(); c++)
                readCell(m_sheet, m_row1 + r, m_col1 + c, grid.getValue(r, c));
        return grid;
    }

    // Data points run through the cells area by area, each area row by row.
    private int getPointCount() {
        if (m_kind == eArray)
            return m_array.getRowCount() * m_array.getColCount();
        if (m_kind == eRegion) {
            int n = 0;
            for (int i = 0; i < m_region.getAreaCount(); i++) {
                final EK a = m_region.getArea(i);
                n += a.getNrRows() * a.getNrCols();
            }
            return n;
        }
        if (m_kind == eCell || m_kind == eArea)
            return getRowCount() * getColCount();
        return m_kind == eEmpty ? 0 : 1;
    }

    // The row and column of point i of a reference, or false when i is out of range.
    private boolean getPointCell(int i, final int[] rc) {
        if (m_kind == eCell || m_kind == eArea) {
            final int nCols = getColCount();
            if (i < 0 || i >= getPointCount())
                return false;
            rc[0] = m_row1 + i / nCols;
            rc[1] = m_col1 + i % nCols;
            return true;
        }
        if (m_kind == eRegion)
            for (int k = 0; k < m_region.getAreaCount(); k++) {
                final EK a = m_region.getArea(k);
                final int n = a.getNrRows() * a.getNrCols();
                if (i < n) {
                    rc[0] = a.getRow1() + i / a.getNrCols();
                    rc[1] = a.getCol1() + i % a.getNrCols();
                    return true;
                }
                i -= n;
            }
        return false;
    }

    public boolean isDataPointVisible(final int position) {
        final int[] rc = new int[2];
        if (!getPointCell(position, rc))
            return true;
        return !m_sheet.isRowHidden(rc[0]) && !m_sheet.isColHidden(rc[1]);
    }

    /** The number of points; with visibleOnly, points in hidden rows and columns are left out. */
    public int getDataPointCount(final boolean visibleOnly, final boolean ignoreHidden) {
        final int n = getPointCount();
        if (!visibleOnly || !isReference())
            return n;
        int visible = 0;
        for (int i = 0; i < n; i++)
            if (isDataPointVisible(i))
                visible++;
        return visible;
    }

    /**
     * Point i; with visibleOnly the index counts only visible points. A point past the end is
     * null.
     */
    public AS getDataPoint(final int i, final boolean visibleOnly, final boolean useFilteredPoints) {
        final AS point = new AS();
        if (m_kind == eArray) {
            if (i >= getPointCount())
                return null;
            point.copy(m_array.getValue(i / m_array.getColCount(), i % m_array.getColCount()));
            return point;
        }
        if (!isReference()) {
            if (i != 0 || m_kind == eEmpty)
                return null;
            getValue(point);
            return point;
        }
        int k = i;
        if (visibleOnly) {
            // the i-th visible point
            int seen = -1;
            for (k = 0; k < getPointCount(); k++)
                if (isDataPointVisible(k) && ++seen == i)
                    break;
        }
        final int[] rc = new int[2];
        if (!getPointCell(k, rc))
            return null;
        readCell(m_sheet, rc[0], rc[1], point);
        return point;
    }

    /** Several levels: an area or array with more than one row and more than one column. */
    public boolean isMultipleLevels(final boolean xValueColumn) {
        return getRowCount() > 1 && getColCount() > 1;
    }

    /**
     * Makes values hold one S_2 of pointCount points per level (null past the data): the rows of
     * the grid when byRows (the points run along a row), else its columns. With visibleOnly,
     * points in hidden rows or columns are left out.
     */
    public void getMultiLevelDataPoints(final S_2 values, final int pointCount, final boolean byRows, final boolean visibleOnly) {
        values.setSize(0, true);
        final CellGrid grid = getROArray();
        if (grid == null)
            return;
        final int levels = byRows ? grid.getRowCount() : grid.getColCount();
        final int points = byRows ? grid.getColCount() : grid.getRowCount();
        for (int l = 0; l < levels; l++) {
            final S_2 level = new S_2(AS.class);
            level.setSize(pointCount, true);
            int n = 0;
            for (int p = 0; p < points && n < pointCount; p++) {
                if (visibleOnly && m_kind != eArray && (byRows ? m_sheet.isColHidden(m_col1 + p) : m_sheet.isRowHidden(m_row1 + p)))
                    continue;
                level.setObject(n++, byRows ? grid.getValue(l, p) : grid.getValue(p, l));
            }
            values.add(level);
        }
    }

    /** Appends a point to the value, which becomes a one-row array. */
    public void putDataPoint(final R_2 charsegment) throws ResourceException {
        appendPoint().setText(charsegment.toString());
    }

    public void putDataPoint(final double d) throws ResourceException {
        appendPoint().setNumber(d);
    }

    private AS appendPoint() {
        if (m_kind != eArray) {
            setArray(new ES());
        }
        final int n = m_array.getColCount();
        m_array.setSize(1, n + 1);
        return m_array.getValue(0, n);
    }
}
