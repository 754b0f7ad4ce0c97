package T;

/**
 * A cell position that can be moved.
 */
public class HK implements KK {
    private int row;
    private int col;

    public HK() {}

    public HK(final int row, final int col) {
        this.row = row;
        this.col = col;
    }

    public HK(final KK cell) {
        this(cell.getRow(), cell.getCol());
    }

    public void set(final int row, final int col) {
        this.row = row;
        this.col = col;
    }

    public void copy(final KK cell) {
        set(cell.getRow(), cell.getCol());
    }

    /** Takes the other position off this one, leaving the offset between them. */
    public void subtract(final KK cell) {
        row -= cell.getRow();
        col -= cell.getCol();
    }

    public int getRow() { return row; }

    public int getCol() { return col; }

    public boolean isRowInvalid() { return row < 0; }

    public boolean isColInvalid() { return col < 0; }

    public void setRow(final int row) { this.row = row; }

    public void setCol(final int col) { this.col = col; }

    /** Each of these returns the new coordinate. */
    public int addRow(final int delta) { return row += delta; }

    public int addCol(final int delta) { return col += delta; }

    public int incRow() { return ++row; }

    public int incCol() { return ++col; }

    public int decRow() { return --row; }

    public int decCol() { return --col; }
}
