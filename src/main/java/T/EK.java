package T;

import app.shape.ErrorTypes;

/**
 * A rectangle of cells that can be changed. Every change goes through set(int, int, int, int), so
 * a subclass sees each one.
 */
public class EK implements GK, CI.X_2 {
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

    /** The single cell at row, col. */
    public EK(final int row, final int col) {
        this(row, col, row, col);
    }

    /** The area as A1 text, such as B2:D9 (one cell as B2): the filter engines take it so. */
    public String toString() {
        final CI.R_2 text = new CI.R_2();
        WS.formatArea(row1, col1, row2, col2, false, false, false, false, false, text);
        return text.toString();
    }

    public void set(final int row1, final int col1, final int row2, final int col2) {
        this.row1 = row1;
        this.col1 = col1;
        this.row2 = row2;
        this.col2 = col2;
    }

    public void set(final int row, final int col) {
        set(row, col, row, col);
    }

    /** The single cell. */
    public void set(final KK cell) {
        set(cell.getRow(), cell.getCol());
    }

    /** The area between the two cells, which may come in any order. */
    public void set(final KK cell1, final KK cell2) {
        set(Math.min(cell1.getRow(), cell2.getRow()), Math.min(cell1.getCol(), cell2.getCol()),
            Math.max(cell1.getRow(), cell2.getRow()), Math.max(cell1.getCol(), cell2.getCol()));
    }

    public void copy(final GK area) {
        set(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
    }

    public CI.X_2 clone(final CI.SI si) {
        return new EK(this);
    }

    public int getRow1() { return row1; }

    public int getCol1() { return col1; }

    public int getRow2() { return row2; }

    public int getCol2() { return col2; }

    public void setRow1(final int row) { set(row, col1, row2, col2); }

    public void setCol1(final int col) { set(row1, col, row2, col2); }

    public void setRow2(final int row) { set(row1, col1, row, col2); }

    public void setCol2(final int col) { set(row1, col1, row2, col); }

    public void setRows(final int row1, final int row2) {
        set(row1, col1, row2, col2);
    }

    public void setCols(final int col1, final int col2) {
        set(row1, col1, row2, col2);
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

    public boolean isSingleCell() { return row1 == row2 && col1 == col2; }

    /** An area with a negative coordinate or with its ends out of order, such as -1..-1. */
    private static boolean invalid(final GK a) {
        return a.getRow1() < 0 || a.getCol1() < 0 || a.getRow1() > a.getRow2() || a.getCol1() > a.getCol2();
    }

    public boolean isInvalid() {
        return row1 < 0 || col1 < 0 || row1 > row2 || col1 > col2;
    }

    public boolean contains(final int row, final int col) {
        return row1 <= row && row <= row2 && col1 <= col && col <= col2;
    }

    public boolean contains(final KK cell) {
        return contains(cell.getRow(), cell.getCol());
    }

    public boolean contains(final GK area) {
        return row1 <= area.getRow1() && area.getRow2() <= row2 && col1 <= area.getCol1() && area.getCol2() <= col2;
    }

    public boolean intersects(final int row1, final int col1, final int row2, final int col2) {
        return this.row1 <= row2 && row1 <= this.row2 && this.col1 <= col2 && col1 <= this.col2;
    }

    public boolean intersects(final GK area) {
        return intersects(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
    }

    /** Shrinks this area to its overlap with the other one; false, and no change, when they do not meet. */
    public boolean intersect(final GK area) {
        if (!intersects(area))
            return false;
        set(Math.max(row1, area.getRow1()), Math.max(col1, area.getCol1()), Math.min(row2, area.getRow2()), Math.min(col2, area.getCol2()));
        return true;
    }

    /** Sets this area to the overlap of the two; false, and no change, when they do not meet. */
    public boolean intersect(final GK a, final GK b) {
        if (!a.intersects(b))
            return false;
        set(Math.max(a.getRow1(), b.getRow1()), Math.max(a.getCol1(), b.getCol1()), Math.min(a.getRow2(), b.getRow2()), Math.min(a.getCol2(), b.getCol2()));
        return true;
    }

    /** Sets this area to the smallest one that holds both. */
    public void union(final GK a, final GK b) {
        // an empty (invalid) area adds nothing
        if (invalid(b)) {
            set(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
            return;
        }
        if (invalid(a)) {
            set(b.getRow1(), b.getCol1(), b.getRow2(), b.getCol2());
            return;
        }
        set(Math.min(a.getRow1(), b.getRow1()), Math.min(a.getCol1(), b.getCol1()), Math.max(a.getRow2(), b.getRow2()), Math.max(a.getCol2(), b.getCol2()));
    }

    /** Moves the area by rows and cols. */
    public void add(final int rows, final int cols) {
        set(row1 + rows, col1 + cols, row2 + rows, col2 + cols);
    }

    /** Pulls the area back onto the sheet. */
    public void constrain() {
        set(Math.max(0, Math.min(row1, MAX_ROW)), Math.max(0, Math.min(col1, MAX_COL)),
            Math.max(0, Math.min(row2, MAX_ROW)), Math.max(0, Math.min(col2, MAX_COL)));
    }

    /** Swaps the two row ends, so that a walk from row1 to row2 runs backwards. */
    public void reverseRows() {
        set(row2, col1, row1, col2);
    }

    public void reverseCols() {
        set(row1, col2, row2, col1);
    }

    /** Swaps rows and columns. */
    public void transpose() {
        set(col1, row1, col2, row2);
    }

    /**
     * The parts of this area that the other one does not cover: up to four areas, the full-width
     * bands above and below it and the pieces left and right of it.
     */
    public EK[] subtract(final GK area) {
        if (!intersects(area))
            return new EK[] { new EK(this) };
        final java.util.ArrayList parts = new java.util.ArrayList(4);
        final int top = Math.max(row1, area.getRow1());
        final int bottom = Math.min(row2, area.getRow2());
        if (row1 < area.getRow1())
            parts.add(new EK(row1, col1, area.getRow1() - 1, col2));
        if (area.getRow2() < row2)
            parts.add(new EK(area.getRow2() + 1, col1, row2, col2));
        if (col1 < area.getCol1())
            parts.add(new EK(top, col1, bottom, area.getCol1() - 1));
        if (area.getCol2() < col2)
            parts.add(new EK(top, area.getCol2() + 1, bottom, col2));
        return (EK[])parts.toArray(new EK[parts.size()]);
    }

    /**
     * Cuts this area along the edges of the given rectangle: the part inside it first, then the
     * parts outside it as subtract gives them.
     */
    public Array fragment(final int row1, final int col1, final int row2, final int col2) {
        final Array fragments = new Array();
        final EK cut = new EK(row1, col1, row2, col2);
        final EK inside = new EK(this);
        if (inside.intersect(cut))
            fragments.add(inside);
        final EK[] outside = subtract(cut);
        for (int i = 0; i < outside.length; i++)
            fragments.add(outside[i]);
        return fragments;
    }

    public boolean equals(final int row1, final int col1, final int row2, final int col2) {
        return this.row1 == row1 && this.col1 == col1 && this.row2 == row2 && this.col2 == col2;
    }

    /** Widens the area to take in the other one; an invalid area becomes the other. */
    public void union(final int row1, final int col1, final int row2, final int col2) {
        if (isInvalid())
            set(row1, col1, row2, col2);
        else
            set(Math.min(this.row1, row1), Math.min(this.col1, col1), Math.max(this.row2, row2), Math.max(this.col2, col2));
    }

    public boolean equals(final Object other) {
        if (!(other instanceof EK))
            return false;
        final EK area = (EK)other;
        return row1 == area.row1 && col1 == area.col1 && row2 == area.row2 && col2 == area.col2;
    }

    public int hashCode() {
        return ((row1 * 31 + col1) * 31 + row2) * 31 + col2;
    }

    /** A typed list of areas. */
    public static class Array extends CI.S_2 {
        public Array() {
            super(EK.class);
        }

        public EK get(final int index) {
            return (EK)getObject(index);
        }

        public CI.KB newInstance(final CI.SI si) {
            return new Array();
        }
    }
}
