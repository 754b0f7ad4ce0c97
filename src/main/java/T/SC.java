package T;

/**
 * Strategy for a single axis, so range and point code can be written once for rows and columns.
 * There are exactly two instances, because the private constructor allows only these nested
 * subclasses.
 */
abstract public class SC {
    public static final SC ROWS = new SC() {
        public boolean isRows() { return true; }
        public SC other()
        {
            return COLUMNS;
        }
        // Each method in ROWS forwards to the row form of the call; the matching method in COLUMNS
        // forwards to the column form, so the two instances must stay in step.
        int getIndex(final KK where) { return where.getRow(); }
        boolean isInvalid(final KK where) { return where.isRowInvalid(); }
        int add(final HK where, final int delta) { return where.addRow(delta); }
        int dec(final HK where) { return where.decRow(); }
        int inc(final HK where) { return where.incRow(); }
        void set(final HK where, final int newPos) { where.setRow(newPos); }
        boolean isWithin(final GK where, final int x1, final int x2) { return where.isWithinRows(x1, x2); }
        int getFirst(final GK range) { return range.getRow1(); }
        int getLast(final GK range) { return range.getRow2(); }
        int getCount(final GK range) { return range.getNrRows(); }
        boolean isSingle(final GK range) { return range.isSingleRow(); }
        boolean isWhole(final GK range) { return range.isWholeRows(); }
        void check(final EK range, final int x1, final int x2) throws app.core.ResourceException { range.checkRows(x1, x2); }
        void setFirst(final EK range, final int x) { range.setRow1(x); }
        void setLast(final EK range, final int x) { range.setRow2(x); }
        void setRange(final EK range, final int x1, final int x2) { range.setRows(x1, x2); }
        // Normalizes only the row coordinates of the range; COLUMNS uses S for the column
        // coordinates.
        void normalize(final EK range) { range.J(); }
    };
    public static final SC COLUMNS = new SC() {
        public boolean isRows() { return false; }
        public SC other()
        {
            return ROWS;
        }
        int getIndex(final KK where) { return where.getCol(); }
        boolean isInvalid(final KK where) { return where.isColInvalid(); }
        int add(final HK where, final int delta) { return where.addCol(delta); }
        int dec(final HK where) { return where.decCol(); }
        int inc(final HK where) { return where.incCol(); }
        void set(final HK where, final int newPos) { where.setCol(newPos); }
        boolean isWithin(final GK where, final int x1, final int x2) { return where.isWithinCols(x1, x2); }
        int getFirst(final GK range) { return range.getCol1(); }
        int getLast(final GK range) { return range.getCol2(); }
        int getCount(final GK range) { return range.getNrCols(); }
        boolean isSingle(final GK range) { return range.isSingleCol(); }
        boolean isWhole(final GK range) { return range.isWholeCols(); }
        void check(final EK range, final int x1, final int x2) throws app.core.ResourceException { range.checkCols(x1, x2); }
        void setFirst(final EK range, final int x) { range.setCol1(x); }
        void setLast(final EK range, final int x) { range.setCol2(x); }
        void setRange(final EK range, final int x1, final int x2) { range.setCols(x1, x2); }
        // Normalizes only the column coordinates of the range, the counterpart of J in ROWS.
        void normalize(final EK range) { range.S(); }
    };

    /**
     * Being private, this constructor stops any subclass outside this file, so ROWS and COLUMNS
     * are the only orientations and can be compared by identity.
     */
    private SC() {}

    /** @return {@code true} for rows, {@code false} for columns. */
    public abstract boolean isRows();
    /** @return The other orientation: {@link #ROWS} &harr; {@link #COLUMNS}. */
    public abstract SC other();

    /** Gets the coordinate from a point. */
    abstract int getIndex(final KK where);
    /** Checks whether the coordinate in a point is invalid. */
    abstract boolean isInvalid(final KK where);
    /** Adds a delta to the coordinate and returns the result. */
    abstract int add(final HK where, final int delta);
    /** Decrements the coordinate. */
    abstract int dec(final HK where);
    /** Increments the coordinate. */
    abstract int inc(final HK where);
    /** Sets a coordinate to the value. */
    abstract void set(final HK where, final int newPos);
    /** Checks whether a coordinate is within a range. */
    abstract boolean isWithin(final GK where, final int x1, final int x2);
    /** Gets the first of the coordinates. */
    abstract int getFirst(final GK range);
    /** Gets the last of the coordinates. */
    abstract int getLast(final GK range);
    /** Gets the number of coordinates. */
    abstract int getCount(final GK range);
    /** Checks if both coordinates are the same. */
    abstract boolean isSingle(final GK range);
    /** Checks if the range covers whole rows or columns. */
    abstract boolean isWhole(final GK range);
    /** Checks whether the coordinates are valid. */
    abstract void check(final EK range, final int x1, final int x2) throws app.core.ResourceException;
    /** Sets the first of the coordinates. */
    abstract void setFirst(final EK range, final int x);
    /** Sets the last of the coordinates. */
    abstract void setLast(final EK range, final int x);
    /** Sets the coordinates. */
    abstract void setRange(final EK range, final int x1, final int x2);
    /** Normalizes the coordinates of the range. */
    abstract void normalize(final EK range);
}
