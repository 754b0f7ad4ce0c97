package T;

/**
 * A rectangle of cells that is read only: rows row1 to row2 and columns col1 to col2, both ends
 * included.
 */
public interface GK {
    /** The last row and column of a sheet. */
    int MAX_ROW = 65535;
    int MAX_COL = 255;

    int getRow1();

    int getCol1();

    int getRow2();

    int getCol2();

    int getNrRows();

    int getNrCols();

    /** Whether the rows of this area lie within rows x1 to x2. */
    boolean isWithinRows(int x1, int x2);

    boolean isWithinCols(int x1, int x2);

    boolean isSingleRow();

    boolean isSingleCol();

    /** Whether the area spans every column, so it is made of whole rows. */
    boolean isWholeRows();

    boolean isWholeCols();

    boolean isSingleCell();

    boolean contains(int row, int col);

    boolean contains(GK area);

    boolean intersects(GK area);

    boolean intersects(int row1, int col1, int row2, int col2);
}
