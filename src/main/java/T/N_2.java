package T;

import CI.KB;
import CI.SI;
import CI.X_2;
import P.KI;
import P.RTree;
import app.paint.PaintRectLong;
import app.shape.Axis;
import app.shape.CellDecoration;
import app.shape.Worksheet;

/**
 * Base of the anchors a sheet keeps in its arenas: an area of cells with an anchor type and flags
 * that say what the anchor does when its cells change. In the arena the area spans its columns
 * and rows up to the edges after the last ones, which are left out, so anchors on neighbouring
 * cells do not intersect.
 */
public abstract class N_2 extends EK implements Q_2.Item, KB {
    // The flags: what the anchor does when its cells change.
    // Plain moves of cells leave the anchor where it is.
    protected static final int PROTECTED = 0x01;
    // The anchor floats over its cells: fixup puts it back over the same cells.
    protected static final int FLOATS = 0x02;
    protected static final int COPIES = 0x04;
    protected static final int DIES = 0x08;
    protected static final int MOVES = 0x10;
    // Rows or columns inserted or deleted inside the anchor make it grow or shrink.
    protected static final int SIZES = 0x20;
    // Rows or columns inserted right after (before) the anchor make it grow.
    protected static final int APPENDS = 0x40;
    protected static final int PREPENDS = 0x80;
    // A region of cells such as a link: it copies and dies with its cells and splits when a change
    // covers part of it.
    protected static final int FRAGMENTS = 0x100;

    /** The kind of an anchor; the kinds that handle cell edits live in the sheet's m_anchorsEx. */
    public static class EAnchorType extends RTree.Item.EType {
        private final boolean handlesEdits;
        private final boolean cellOccupant;

        public EAnchorType(final boolean handlesEdits, final boolean cellOccupant) {
            this.handlesEdits = handlesEdits;
            this.cellOccupant = cellOccupant;
        }

        /** Whether the anchor takes up its cells as contents do, so they count as used. */
        public boolean isCellOccupant() {
            return cellOccupant;
        }
    }

    public static final EAnchorType eMergedCell = new EAnchorType(false, true);
    public static final EAnchorType eHyperlink = new EAnchorType(false, false);
    public static final EAnchorType eConditionalFormat = new EAnchorType(false, false);
    public static final EAnchorType eDataValidation = new EAnchorType(false, false);
    public static final EAnchorType eAutoFilter = new EAnchorType(false, true);
    public static final EAnchorType ePivotRange = new EAnchorType(false, true);
    public static final EAnchorType ePivotRangeBody = new EAnchorType(true, true);
    public static final EAnchorType ePivotRangePage = new EAnchorType(true, true);
    public static final EAnchorType eShape = new EAnchorType(false, false);

    private final EAnchorType type;
    private final int flags;
    private N_2 nextHit;
    // The arena that holds the anchor, as the arena tells through rtOnAdd and rtOnRemove; null
    // while the anchor is off the sheet.
    private RTree arena;
    // The sheet the anchor was last put on by insertAnchor.
    private Worksheet sheet;
    // The area that prepareForFixup saw, for fixup to go back to.
    private EK fixupArea;

    protected N_2(final EAnchorType type, final int row1, final int col1, final int row2, final int col2) {
        this(type, row1, col1, row2, col2, MOVES);
    }

    protected N_2(final EAnchorType type, final int row1, final int col1, final int row2, final int col2, final int flags) {
        super(row1, col1, row2, col2);
        this.type = type;
        this.flags = flags;
    }

    public EK getRangeDirect() {
        return this;
    }

    public EAnchorType getType() {
        return type;
    }

    protected int getFlags() {
        return flags;
    }

    /** Sets the area while the anchor is off the sheet. */
    public void init(final GK area) {
        copy(area);
    }

    /** A change of the area of an anchor on the sheet is taken into its arena. */
    public void set(final int row1, final int col1, final int row2, final int col2) {
        final RTree tree = arena;
        if (tree == null) {
            super.set(row1, col1, row2, col2);
            return;
        }
        tree.delete(this);
        super.set(row1, col1, row2, col2);
        tree.insert(this);
    }

    private Q_2 getArena(final Worksheet sheet) {
        return type.handlesEdits ? sheet.m_anchorsEx : sheet.m_anchors;
    }

    // HITS

    public N_2 getNextHit() {
        return nextHit;
    }

    public void setNextHit(final N_2 next) {
        nextHit = next;
    }

    /** Unlinks the chain of hits that starts at this anchor. */
    public void clearHits() {
        N_2 anchor = this;
        while (anchor != null) {
            final N_2 next = anchor.nextHit;
            anchor.nextHit = null;
            anchor = next;
        }
    }

    // BEHAVIOUR

    public boolean isContainedBy(final int row1, final int col1, final int row2, final int col2) {
        return row1 <= getRow1() && getRow2() <= row2 && col1 <= getCol1() && getCol2() <= col2;
    }

    public boolean isProtected() {
        return (flags & PROTECTED) != 0;
    }

    public boolean floatsOverCells() {
        return (flags & FLOATS) != 0;
    }

    public boolean movesWithCells() {
        return (flags & MOVES) != 0;
    }

    public boolean sizesWithCells(final boolean byColumn) {
        return (flags & SIZES) != 0;
    }

    public boolean sizesWithPrepend(final boolean byColumn) {
        return (flags & PREPENDS) != 0 && sizesWithCells(byColumn);
    }

    public boolean sizesWithAppend(final boolean byColumn) {
        return (flags & APPENDS) != 0 && sizesWithCells(byColumn);
    }

    public boolean prependsByDefault(final boolean byColumn) {
        return (flags & PREPENDS) != 0;
    }

    public boolean appendsByDefault(final boolean byColumn) {
        return (flags & APPENDS) != 0;
    }

    /** Whether inserting at the anchor's edge makes copies of it rather than growing it. */
    public boolean replicatesWithCells(final Axis axis) {
        return false;
    }

    /** what holds the kinds of content copied: 1 formats, 2 values, 4 the rest. */
    public boolean copiesWithCells(final short what) {
        return (flags & (COPIES | FRAGMENTS)) != 0 && what != 0;
    }

    /** what holds the kinds of content cleared, as for copiesWithCells. */
    public boolean diesWithCells(final short what) {
        return (flags & (DIES | FRAGMENTS)) != 0 && what != 0;
    }

    public boolean fragmentOnPartialChange() {
        return (flags & FRAGMENTS) != 0;
    }

    /** The decoration the anchor draws in its cells; none by default. */
    public CellDecoration getCellDecoration() {
        return null;
    }

    // CHECKS: each may throw to refuse the change it is told of. By default nothing is refused.

    public void checkMove(final Params params) throws RangeException {}

    public void checkSize(final Params params) throws RangeException {}

    public void checkDie(final Params params) throws RangeException {}

    public void checkCopy(final Params params) throws RangeException {}

    public void checkReplicate(final Params params) throws RangeException {}

    public void checkEditCopy(final Params params) throws RangeException {}

    public void checkEditCut(final Params params) throws RangeException {}

    /** A change that covers part of the anchor; one that cannot split is sheared. */
    public void checkPartialChange(final Params params) throws RangeException {
        if (!fragmentOnPartialChange())
            checkShear(params);
    }

    public void checkShear(final Params params) throws RangeException {}

    // CHANGES

    /** Moves the anchor by rows and cols. */
    public void offset(final int rows, final int cols) {
        add(rows, cols);
    }

    /** Moves the far edges by rows and cols. */
    public void addSize(final int rows, final int cols) {
        set(getRow1(), getCol1(), getRow2() + rows, getCol2() + cols);
    }

    public void cropTop(final int row) {
        if (getRow1() < row)
            setRow1(row);
    }

    public void cropBottom(final int row) {
        if (getRow2() > row)
            setRow2(row);
    }

    public void cropLeft(final int col) {
        if (getCol1() < col)
            setCol1(col);
    }

    public void cropRight(final int col) {
        if (getCol2() > col)
            setCol2(col);
    }

    /** Notes the area before rows or columns change under a floating anchor. */
    public void prepareForFixup(final boolean rows, final boolean cols, final int position, final int count) {
        fixupArea = new EK(this);
    }

    /** Puts a floating anchor back over the cells it covered when prepareForFixup ran. */
    public void fixup(final boolean rows, final boolean cols, final int position, final int count) {
        if (fixupArea == null)
            return;
        if (rows)
            setRows(fixupArea.getRow1(), fixupArea.getRow2());
        if (cols)
            setCols(fixupArea.getCol1(), fixupArea.getCol2());
        fixupArea = null;
    }

    /** A copy of the anchor, off the sheet, for replicating it along axis. */
    public N_2 replicate(final Axis axis, final boolean before) {
        return (N_2)clone(new ED());
    }

    // SHEET

    public boolean isOnSheet() {
        return arena != null;
    }

    /**
     * Puts the anchor into the sheet's arena. update is set when an anchor that was taken off for
     * a change comes back, or a region's area is added: the owner then hears that the anchor
     * moved.
     */
    public void insertAnchor(final Worksheet sheet, final boolean update) {
        if (arena == null)
            getArena(sheet).insert(this);
        this.sheet = sheet;
        if (update)
            onMove();
    }

    /**
     * Takes the anchor out of the sheet's arena. With temporary set it comes back after a change;
     * otherwise it is gone, and its owner lets go of it through detach.
     */
    public void deleteAnchor(final Worksheet sheet, final boolean temporary) {
        if (arena != null)
            arena.delete(this);
        if (!temporary)
            detach();
    }

    // HOOKS

    /** The anchor came back to the sheet after a change of its area. */
    protected void onMove() {}

    /** The anchor left the sheet for good: its owner lets go of it. */
    protected void detach() {}

    /** Merges the anchor with its owner's other areas; the anchor that holds it after, or null. */
    protected N_2 coalesceAnchor() {
        return null;
    }

    /** Cuts the anchor along the rectangle into new anchors, off the sheet; null when it cannot split. */
    protected EK.Array split(final int row1, final int col1, final int row2, final int col2) {
        return null;
    }

    /** The copy that a copy of the anchor's cells makes of the anchor. */
    protected X_2 copyTo(final SI si) {
        return clone(si);
    }

    // COPY

    /** A copy of the anchor, off the sheet, moved by rows and cols. */
    public N_2 cloneAtOffset(final SI si, final int rows, final int cols) {
        final N_2 copy = (N_2)copyTo(si);
        if (copy.isOnSheet())
            copy.arena.delete(copy);
        copy.offset(rows, cols);
        return copy;
    }

    /** The copy already made of this anchor in the context, else a new one. */
    public N_2 getClonedAnchor(final SI si) {
        N_2 copy = si != null ? (N_2)si.getDstCopy(this) : null;
        if (copy == null) {
            copy = (N_2)clone(si);
            if (si != null)
                si.setDstCopy(this, copy);
        }
        return copy;
    }

    public void clear() {}

    public void shrink() {}

    public void copy(final X_2 source, final SI si) {
        final N_2 from = (N_2)source;
        set(from.getRow1(), from.getCol1(), from.getRow2(), from.getCol2());
    }

    public X_2 clone(final SI si) {
        final KB copy = newInstance(si);
        copy.copy(this, si);
        return copy;
    }

    // ARENA ITEM

    private long left() { return Q_2.makeLeft(getCol1()); }

    private long top() { return Q_2.makeTop(getRow1()); }

    private long right() { return Q_2.makeRight(getCol2()); }

    private long bottom() { return Q_2.makeBottom(getRow2()); }

    public void rtOnAdd(final RTree tree) {
        arena = tree;
    }

    public void rtOnRemove(final RTree tree) {
        if (arena == tree)
            arena = null;
    }

    public RTree.Node rtGetNode() { return null; }

    public RTree.Item.EType rtGetType() { return type; }

    public long rtGetArea() { return (right() - left()) * (bottom() - top()); }

    public void rtGetRect(final PaintRectLong rect) { rect.set(left(), top(), right(), bottom()); }

    public void rtUnion(final PaintRectLong rect) {
        rect.set(Math.min(rect.left, left()), Math.min(rect.top, top()), Math.max(rect.right, right()), Math.max(rect.bottom, bottom()));
    }

    public long rtGetUnionArea(final PaintRectLong rect) {
        return (Math.max(rect.right, right()) - Math.min(rect.left, left())) * (Math.max(rect.bottom, bottom()) - Math.min(rect.top, top()));
    }

    public long rtGetUnionArea(final RTree.Item item) {
        final PaintRectLong rect = new PaintRectLong();
        item.rtGetRect(rect);
        return rtGetUnionArea(rect);
    }

    public long rtGetIntersectionArea(final RTree.Item item) {
        final PaintRectLong rect = new PaintRectLong();
        item.rtGetRect(rect);
        final long width = Math.min(rect.right, right()) - Math.max(rect.left, left());
        final long height = Math.min(rect.bottom, bottom()) - Math.max(rect.top, top());
        return width > 0 && height > 0 ? width * height : 0;
    }

    public boolean rtIntersects(final PaintRectLong rect) {
        return rect.left < right() && left() < rect.right && rect.top < bottom() && top() < rect.bottom;
    }

    public boolean rtIsContainedBy(final PaintRectLong rect) {
        return rect.left <= left() && right() <= rect.right && rect.top <= top() && bottom() <= rect.bottom;
    }

    public boolean rtContains(final KI point) {
        return left() <= point.x && point.x < right() && top() <= point.y && point.y < bottom();
    }

    /**
     * What a change of cells is, for the anchor checks: the kind (0 clear, 1 move, 2 copy, 3 edit
     * copy, 4 edit cut, 5 lock check), the content flags of a clear or copy, the sheet and area
     * changed, and for a move or copy the sheet and corner it goes to.
     */
    public static class Params {
        public static final int CLEAR = 0;
        public static final int MOVE = 1;
        public static final int COPY = 2;
        public static final int EDIT_COPY = 3;
        public static final int EDIT_CUT = 4;
        public static final int CHECK_LOCKED = 5;

        private final int kind;
        private final short what;
        private final Worksheet sheet;
        private final EK area;
        private final Worksheet dstSheet;
        private final int dstRow;
        private final int dstCol;
        private final boolean inserting;
        private final boolean deleting;
        private final boolean moving;

        private Params(final int kind, final short what, final Worksheet sheet, final int row1, final int col1, final int row2, final int col2,
                       final Worksheet dstSheet, final int dstRow, final int dstCol, final boolean inserting, final boolean deleting, final boolean moving) {
            this.kind = kind;
            this.what = what;
            this.sheet = sheet;
            this.area = new EK(row1, col1, row2, col2);
            this.dstSheet = dstSheet;
            this.dstRow = dstRow;
            this.dstCol = dstCol;
            this.inserting = inserting;
            this.deleting = deleting;
            this.moving = moving;
        }

        public static Params getClearParams(final short what, final Worksheet sheet, final int row1, final int col1, final int row2, final int col2) {
            return new Params(CLEAR, what, sheet, row1, col1, row2, col2, null, 0, 0, false, false, false);
        }

        public static Params getMoveParams(final Worksheet sheet, final int row1, final int col1, final int row2, final int col2,
                                           final Worksheet dstSheet, final int dstRow, final int dstCol, final boolean inserting, final boolean deleting) {
            return new Params(MOVE, (short)7, sheet, row1, col1, row2, col2, dstSheet, dstRow, dstCol, inserting, deleting, true);
        }

        public static Params getCopyParams(final short what, final Worksheet sheet, final int row1, final int col1, final int row2, final int col2,
                                           final Worksheet dstSheet, final int dstRow, final int dstCol, final boolean moving) {
            return new Params(COPY, what, sheet, row1, col1, row2, col2, dstSheet, dstRow, dstCol, false, false, moving);
        }

        public static Params getEditCopyParams(final Worksheet sheet, final int row1, final int col1, final int row2, final int col2) {
            return new Params(EDIT_COPY, (short)7, sheet, row1, col1, row2, col2, null, 0, 0, false, false, false);
        }

        public static Params getEditCutParams(final Worksheet sheet, final int row1, final int col1, final int row2, final int col2) {
            return new Params(EDIT_CUT, (short)7, sheet, row1, col1, row2, col2, null, 0, 0, false, false, true);
        }

        public static Params getCheckLockedParams(final Worksheet sheet, final int row1, final int col1, final int row2, final int col2) {
            return new Params(CHECK_LOCKED, (short)0, sheet, row1, col1, row2, col2, null, 0, 0, false, false, false);
        }

        public int getType() { return kind; }

        public short getWhat() { return what; }

        public Worksheet getSheet() { return sheet; }

        public int getRow1() { return area.getRow1(); }

        public int getCol1() { return area.getCol1(); }

        public int getRow2() { return area.getRow2(); }

        public int getCol2() { return area.getCol2(); }

        public Worksheet getDstSheet() { return dstSheet; }

        public int getDstRow() { return dstRow; }

        public int getDstCol() { return dstCol; }

        public boolean isInserting() { return inserting; }

        public boolean isDeleting() { return deleting; }

        public boolean isMoving() { return moving; }
    }

    /**
     * Gathers the anchors that a change covers in part, splits them along the changed areas so
     * that each piece lies wholly in or out of them, and merges the pieces again when the change
     * is done.
     */
    public static class Fragmenter {
        private final java.util.ArrayList queued = new java.util.ArrayList();
        private final java.util.ArrayList pieces = new java.util.ArrayList();

        public void add(final N_2 anchor) {
            if (!queued.contains(anchor))
                queued.add(anchor);
        }

        /** The number of pieces made so far. */
        protected int getCount() {
            return pieces.size();
        }

        /** Splits the queued anchors along the area; true when any was split, so the caller looks again. */
        public boolean fragment(final int row1, final int col1, final int row2, final int col2) {
            final Object[] anchors = queued.toArray();
            queued.clear();
            boolean split = false;
            for (int i = 0; i < anchors.length; i++)
                split |= splitAnchor((N_2)anchors[i], new EK(row1, col1, row2, col2));
            return split;
        }

        /** Splits along the first area that covers part of each anchor, such as the source and target of a move. */
        public boolean fragment(final GK area1, final GK area2) {
            final Object[] anchors = queued.toArray();
            queued.clear();
            boolean split = false;
            for (int i = 0; i < anchors.length; i++) {
                final N_2 anchor = (N_2)anchors[i];
                split |= splitAnchor(anchor, coversPart(anchor, area1) ? area1 : area2);
            }
            return split;
        }

        private static boolean coversPart(final N_2 anchor, final GK area) {
            return anchor.intersects(area) && !anchor.isContainedBy(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
        }

        private boolean splitAnchor(final N_2 anchor, final GK area) {
            if (!coversPart(anchor, area))
                return false;
            final Worksheet sheet = anchor.sheet;
            final EK.Array parts = anchor.split(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
            if (parts == null)
                return false;
            pieces.remove(anchor);
            for (int j = 0; j < parts.getSize(); j++)
                insertPiece((N_2)parts.get(j), sheet);
            return true;
        }

        private void insertPiece(final N_2 piece, final Worksheet sheet) {
            if (sheet != null && !piece.isOnSheet())
                piece.insertAnchor(sheet, false);
            pieces.add(piece);
        }

        /** Merges the pieces that are still on their sheet with their owners' other areas. */
        public void finish() {
            for (int i = 0; i < pieces.size(); i++) {
                final N_2 piece = (N_2)pieces.get(i);
                final Worksheet sheet = piece.sheet;
                if (!piece.isOnSheet() || sheet == null)
                    continue;
                final N_2 merged = piece.coalesceAnchor();
                if (merged != null && !merged.isOnSheet())
                    merged.insertAnchor(sheet, false);
            }
            pieces.clear();
            queued.clear();
        }
    }
}
