/*
 * Tests the Q_2 anchor arena: inserting N_2 anchors, iterating over those that share cells with a
 * range, and finding one anchor at a cell or over a range. It also tests shallow-copying the arena
 * through an SI copy context. Ranges are inclusive cell ranges, so Area(2,2,2,2) is a single cell.
 * found() lists each hit as "row1,col1:row2,col2" in sorted order.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import CI.KB;
import CI.SI;
import P.RTree;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class AnchorArenaTest
{
    static final N_2.EAnchorType AREA = new N_2.EAnchorType(false, false);

    static class Area extends N_2
    {
        Area(int row1, int col1, int row2, int col2) { super(AREA, row1, col1, row2, col2); }

        /**
         * newInstance returns a zero range, yet the copy test below expects copies made through
         * the arena to carry the original range.
         */
        public KB newInstance(SI si) { return new Area(0, 0, 0, 0); }
    }

    static Set<String> found(Q_2 arena, int row1, int col1, int row2, int col2)
    {
        Set<String> names = new TreeSet<>();
        RTree.Iterator i = arena.getIterator(AREA, row1, col1, row2, col2);
        while (i.next()) {
            EK r = ((N_2)i.get()).getRangeDirect();
            names.add(r.getRow1() + "," + r.getCol1() + ":" + r.getRow2() + "," + r.getCol2());
        }
        i.release();
        return names;
    }

    @Test
    void findsTheAnchorsThatShareCellsWithAnAreaButNotTheirNeighbours()
    {
        Q_2 arena = new Q_2();
        Area block = new Area(0, 0, 1, 1), cell = new Area(2, 2, 2, 2), column = new Area(0, 4, 9, 4);
        arena.insert(block);
        arena.insert(cell);
        arena.insert(column);
        assertEquals(Set.of("0,0:1,1", "2,2:2,2"), found(arena, 1, 1, 2, 2));
        // The cell right of the block and the one below it touch it but share no cell.
        assertEquals(Set.of(), found(arena, 0, 2, 0, 3));
        assertEquals(Set.of(), found(arena, 3, 0, 3, 1));
        // Row 9 is the column's last row and row 10 is just past it, so the end row is inclusive.
        assertSame(column, arena.findItem(9, 4, AREA));
        assertNull(arena.findItem(10, 4, AREA));
        // The range 1,1 to 5,5 overlaps the cell and the column as well, and the test expects the
        // block.
        assertSame(block, arena.findItem(new EK(1, 1, 5, 5), AREA));
    }

    @Test
    void aCopiedArenaTakesTheAnchorCopiesAlreadyMadeInTheContext()
    {
        Q_2 arena = new Q_2();
        Area block = new Area(0, 0, 1, 1), cell = new Area(2, 2, 2, 2);
        arena.insert(block);
        arena.insert(cell);
        SI si = new SI();
        Area ownersCopy = new Area(0, 0, 1, 1);
        si.setDstCopy(block, ownersCopy);
        // The block's copy is taken from the context instead of being made anew.
        Q_2 copy = (Q_2)arena.shallowClone(si);
        assertSame(ownersCopy, copy.findItem(0, 0, AREA));
        N_2 cellCopy = (N_2)copy.findItem(2, 2, AREA);
        assertEquals(2, cellCopy.getRangeDirect().getRow2());
        // The cell had no registered copy, so cloning made one and recorded it in the context.
        assertSame(cellCopy, si.getDstCopy(cell));
    }
}
