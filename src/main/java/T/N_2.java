package T;

import CI.JD;
import CI.SI;
import CI.X_2;
import P.KI;
import P.RTree;
import app.paint.PaintRectLong;

/**
 * Base of the anchors a sheet keeps in its arenas: an area of cells with an anchor type. In the
 * arena the area spans its columns and rows up to the edges after the last ones, which are left
 * out, so anchors on neighbouring cells do not intersect.
 */
public abstract class N_2 extends JD implements Q_2.Item {
    private final RTree.Item.EType type;
    private final EK range = new EK();
    private N_2 nextHit;

    protected N_2(final RTree.Item.EType type, final int row1, final int col1, final int row2, final int col2) {
        this.type = type;
        range.set(row1, col1, row2, col2);
    }

    public EK getRangeDirect() {
        return range;
    }

    public void copy(final X_2 source, final SI si) {
        final EK from = ((N_2)source).range;
        range.set(from.getRow1(), from.getCol1(), from.getRow2(), from.getCol2());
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

    private long left() { return Q_2.makeLeft(range.getCol1()); }

    private long top() { return Q_2.makeTop(range.getRow1()); }

    private long right() { return Q_2.makeRight(range.getCol2()); }

    private long bottom() { return Q_2.makeBottom(range.getRow2()); }

    public void rtOnAdd(final RTree tree) {}

    public void rtOnRemove(final RTree tree) {}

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
}
