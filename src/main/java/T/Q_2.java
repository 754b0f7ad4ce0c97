package T;

import CI.SI;

/**
 * Range arena whose anchors are cloned through {@link N_2}.  Further
 * documentation is available in the {@link P.NZ superclass}.
 */
public class Q_2 extends P.RTree {
    // ATTRIBUTES
    app.paint.PaintRectLong clearHits = new app.paint.PaintRectLong();

    // CONSTRUCTION/DESTRUCTION METHODS

    /** Default constructor. */
    public Q_2() {}

    /** Protected copy constructor for creating clones. */
    protected Q_2(final Q_2 o, final SI si) {
        // Passes the clone info through unchanged; this class adds no copied state of its own
        // beyond the superclass.
        super(o, si);
    }

    // PUBLIC METHODS

    /** The clone method calls the protected copy constructor of this class. */
    public CI.KB newInstance(final SI si) {
        return new Q_2(this, si);
    }

    /** Standard copy method. */
    public void copy(final CI.X_2 obj, final SI si) {
        super.copy(obj, si);
    }

    /** Clones the anchor of an item. */
    protected P.RTree.Item cloneItem(final P.RTree.Item me, final SI cloneInfo) {
        // Every item stored in this arena must be an N_2, otherwise this cast fails with a
        // ClassCastException during cloning.
        return ((N_2)me).getClonedAnchor(cloneInfo);
    }

    // INTERNAL STATIC METHODS

    /** Returns the long corresponding to an integer. */
    public static long makeLeft(final int i) {
        // Left and top edges are inclusive, so the index is used unchanged, only widened to long.
        return i;
    }

    /** Returns the long corresponding to an integer. */
    public static long makeTop(final int i) {
        return i;
    }

    /** Returns the long following an integer. */
    public static long makeRight(final int i) {
        // Right and bottom edges are exclusive, one past the last column or row, so a single cell
        // at column 5 spans 5 to 6. Widening to long first keeps Integer.MAX_VALUE from wrapping
        // to a negative bound.
        return ((long)i) + 1;
    }

    /** Returns the long following an integer. */
    public static long makeBottom(final int i) {
        return ((long)i) + 1;
    }

    // PUBLIC METHODS

    /** Find an Item with the specified anchor. */
    public P.RTree.Item findItem(final int row, final int col, final P.RTree.Item.EType type) {
        // Arguments come in row, column order, but the arena takes left, top, right, bottom, so
        // columns go first here.
        return findItem(makeLeft(col), makeTop(row), makeRight(col), makeBottom(row), type);
    }

    /** Find an Item with the specified anchor. */
    public P.RTree.Item findItem(final GK range, final P.RTree.Item.EType type) {
        return findItem(makeLeft(range.getCol1()), makeTop(range.getRow1()), makeRight(range.getCol2()), makeBottom(range.getRow2()), type);
    }

    /** Find an Item with the specified anchor. */
    public P.RTree.Item findItem(final int row1, final int col1, final int row2, final int col2, final P.RTree.Item.EType type) {
        return findItem(makeLeft(col1), makeTop(row1), makeRight(col2), makeBottom(row2), type);
    }

    // INHERITANCE

    /** Iterate only over items intersecting with the specified range. */
    public P.RTree.Iterator getIterator(final P.RTree.Item.EType type, final GK range) {
        // The range's last row and column are inclusive; makeRight and makeBottom turn them into
        // the exclusive bounds the arena expects.
        return getIterator(type,
            makeLeft(range.getCol1()), makeTop(range.getRow1()),
            makeRight(range.getCol2()), makeBottom(range.getRow2()));
    }

    /** Iterate only over items intersecting with the specified ranges. */
    public P.RTree.Iterator getIterator(final P.RTree.Item.EType type, final GK range1, final GK range2) {
        // Both ranges are converted the same way and passed on together to the two-range overload.
        return getIterator(type,
            makeLeft(range1.getCol1()), makeTop(range1.getRow1()),
            makeRight(range1.getCol2()), makeBottom(range1.getRow2()),
            makeLeft(range2.getCol1()), makeTop(range2.getRow1()),
            makeRight(range2.getCol2()), makeBottom(range2.getRow2()));
    }

    /** Iterate only over items intersecting with the specified range. */
    public P.RTree.Iterator getIterator(final P.RTree.Item.EType type, final int row1, final int col1, final int row2, final int col2) {
        return getIterator(type, makeLeft(col1), makeTop(row1), makeRight(col2), makeBottom(row2));
    }

    // PUBLIC STATIC METHODS

    /** Clears the hits of the anchor, if any. */
    public static void clearAnchorHits(final N_2 anchor) {
        // A null anchor is ignored, so callers need not test for one first.
        if (anchor != null)
            anchor.clearHits();
    }

    // INNER CLASSES

    /**
     * All objects that the arena needs to work on must implement this method.
     */
    public static interface Item extends P.RTree.Item {
        public EK getRangeDirect();
    }
}
