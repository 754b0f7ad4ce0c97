/*
 * Exercises RTree insertion, deletion, rectangle queries and findItem with a hundred Box items
 * laid out on a grid. Box adapts a PaintRectLong to RTree.Item and answers the tree's area, union,
 * intersection and containment questions from its own rectangle. All boxes share the one BOX type,
 * so iterators and findItem can filter on it. The query helper drains an iterator into sorted ids
 * and releases the iterator afterwards.
 */
package P;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CI.KB;
import CI.SI;
import app.paint.PaintRectLong;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class RTreeTest
{
    static final RTree.Item.EType BOX = new RTree.Item.EType();

    static class Box extends PaintRectLong implements RTree.Item
    {
        final int id;

        Box(int id, long l, long t, long r, long b)
        {
            this.id = id;
            set(l, t, r, b);
        }

        public KB newInstance(SI si) { return new Box(id, 0, 0, 0, 0); }
        public void rtOnAdd(RTree tree) { }
        public void rtOnRemove(RTree tree) { }
        /**
         * No node is tracked and the add and remove hooks do nothing, so a Box keeps no state from
         * the tree.
         */
        public RTree.Node rtGetNode() { return null; }
        public EType rtGetType() { return BOX; }
        public long rtGetUnionArea(RTree.Item i) { return rtGetUnionArea((PaintRectLong)i); }
        public long rtGetIntersectionArea(RTree.Item i) {
            PaintRectLong r = (PaintRectLong)i;
            // Gives the overlap area, or 0 when the rectangles do not intersect. For example,
            // (0,0,5,5) and (3,3,10,10) give 2 * 2 = 4.
            return intersects(r) ? (Math.min(right, r.right) - Math.max(left, r.left)) * (Math.min(bottom, r.bottom) - Math.max(top, r.top)) : 0;
        }
        public long rtGetArea() { return getArea(); }
        public void rtGetRect(PaintRectLong rect) { rect.copy(this); }
        public long rtGetUnionArea(PaintRectLong r) {
            // Gives the area of the smallest rectangle holding both. For box 0 (0,0,5,5) and box 1
            // (10,0,15,5) that is 15 * 5 = 75, so the empty gap between them counts.
            return (Math.max(right, r.right) - Math.min(left, r.left)) * (Math.max(bottom, r.bottom) - Math.min(top, r.top));
        }
        public void rtUnion(PaintRectLong rect) { rect.union(this); }
        public boolean rtIntersects(PaintRectLong rect) { return intersects(rect); }
        public boolean rtIsContainedBy(PaintRectLong rect) { return rect.contains(this); }
        public boolean rtContains(KI p) { return contains(p); }
    }

    static Set<Integer> query(RTree tree, long l, long t, long r, long b)
    {
        Set<Integer> found = new TreeSet<>();
        RTree.Iterator i = tree.getIterator(BOX, l, t, r, b);
        while (i.next()) found.add(((Box)i.get()).id);
        i.release();
        return found;
    }

    @Test
    void findsIntersectingItemsBeforeAndAfterDeletes()
    {
        RTree tree = new RTree();
        Box[] boxes = new Box[100];
        for (int n = 0; n < 100; n++) {
            // Box n is a 5 x 5 square in column n % 10 and row n / 10 of a 10-unit grid. For
            // example, box 55 spans 50 to 55 on both axes.
            boxes[n] = new Box(n, (n % 10) * 10, (n / 10) * 10, (n % 10) * 10 + 5, (n / 10) * 10 + 5);
            tree.insert(boxes[n]);
        }
        assertEquals(100, tree.getItemCount());
        assertEquals(Set.of(0, 1, 10, 11), query(tree, 0, 0, 12, 12));
        assertEquals(Set.of(55), query(tree, 52, 52, 53, 53));
        for (int n = 0; n < 100; n += 2) tree.delete(boxes[n]);
        assertEquals(50, tree.getItemCount());
        assertEquals(Set.of(1, 11), query(tree, 0, 0, 12, 12));
        // This query lies in the gap between boxes 0, 1, 10 and 11, so it finds none.
        assertEquals(Set.of(), query(tree, 6, 6, 9, 9));
        // The query meets box 99 (90 to 95) only at its corner (95,95), and the test expects that
        // box to be found.
        assertEquals(Set.of(99), query(tree, 95, 95, 200, 200));
        // Box 33 covers 30 to 35 on both axes, so it holds the rectangle (31,31,32,32).
        assertEquals(boxes[33], tree.findItem(31, 31, 32, 32, BOX));
    }
}
