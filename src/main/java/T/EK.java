package T;

import app.shape.ErrorTypes;

/**
 * A rectangle of cells that can be changed.
 */
public class EK implements GK {
    private int row1;
    private int col1;
    private int row2;
    private int col2;

    public EK() {}

    public EK(final int row1, final int col1, final int row2, final int col2) {
        set(row1, col1, row2, col2);
    }

    public EK(final GK area) {
        this(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
    }

    public void set(final int row1, final int col1, final int row2, final int col2) {
        this.row1 = row1;
        this.col1 = col1;
        this.row2 = row2;
        this.col2 = col2;
    }

    public int getRow1() { return row1; }

    public int getCol1() { return col1; }

    public int getRow2() { return row2; }

    public int getCol2() { return col2; }

    public void setRow1(final int row) { row1 = row; }

    public void setCol1(final int col) { col1 = col; }

    public void setRow2(final int row) { row2 = row; }

    public void setCol2(final int col) { col2 = col; }

    public void setRows(final int row1, final int row2) {
        this.row1 = row1;
        this.row2 = row2;
    }

    public void setCols(final int col1, final int col2) {
        this.col1 = col1;
        this.col2 = col2;
    }

    public int getNrRows() { return row2 - row1 + 1; }

    public int getNrCols() { return col2 - col1 + 1; }

    public boolean isWithinRows(final int x1, final int x2) { return x1 <= row1 && row2 <= x2; }

    public boolean isWithinCols(final int x1, final int x2) { return x1 <= col1 && col2 <= x2; }

    public boolean isSingleRow() { return row1 == row2; }

    public boolean isSingleCol() { return col1 == col2; }

    public boolean isWholeRows() { return col1 == 0 && col2 == MAX_COL; }

    public boolean isWholeCols() { return row1 == 0 && row2 == MAX_ROW; }

    /** Refuses rows x1 to x2 unless they are in order and on the sheet. */
    public void checkRows(final int x1, final int x2) throws ErrorTypes {
        if (x1 < 0 || x1 > x2 || x2 > MAX_ROW)
            throw new ErrorTypes(ErrorTypes.eBadRC);
    }

    public void checkCols(final int x1, final int x2) throws ErrorTypes {
        if (x1 < 0 || x1 > x2 || x2 > MAX_COL)
            throw new ErrorTypes(ErrorTypes.eBadRC);
    }

    /** Puts the rows in order. */
    public void J() {
        if (row1 > row2)
            setRows(row2, row1);
    }

    /** Puts the columns in order. */
    public void S() {
        if (col1 > col2)
            setCols(col2, col1);
    }
}
