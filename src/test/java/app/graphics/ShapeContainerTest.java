/*
 * Exercises ShapeContainer on a TestSheet: moves in the z-order, grouping, ungrouping and
 * regrouping with their anchors and sheet events, refused calls that must release the lock, and
 * picture crops and stream reads. rectangle() adds an auto shape of type 0 over one cell. range()
 * wraps shapes in a ShapeRangeImpl and returns its API. assertOrder() compares the container's
 * top-level shapes by index.
 */
package app.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CI.MC;
import P.UI;
import S.DB;
import T.UC;
import app.core.LockableGroup;
import core.PropertyException;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ShapeContainerTest
{
    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * drawing and an empty event log.
     */
    private final TestSheet sheet = new TestSheet();
    private final LockableGroup group = new LockableGroup();
    private final ShapeContainer drawing = new ShapeContainer(sheet, new DrawingGroup(group, new UI()));

    private DB rectangle(int row, int col) throws Exception
    {
        // The anchor spans from (row, col) to (row + 1, col + 1), which is exactly one cell.
        return drawing.addAutoShape((short)0, TestSheet.anchor(row, col, row + 1, col + 1));
    }

    private ShapeRangeImpl.API range(DB... shapes)
    {
        ShapeRangeImpl range = new ShapeRangeImpl(drawing);
        for (DB shape : shapes)
        {
            range.add(shape);
        }
        return range.getAPI();
    }

    private void assertOrder(DB... shapes)
    {
        // Index order runs from back to front: bringToFront moves a shape to the last index.
        DB[] order = new DB[drawing.getShapeCount()];
        for (int i = 0; i < order.length; ++i)
        {
            order[i] = drawing.getShapeImpl(i);
        }
        assertArrayEquals(shapes, order);
    }

    @Test
    void shapesMoveInTheZOrder() throws Exception
    {
        DB a = rectangle(0, 0), b = rectangle(1, 1), c = rectangle(2, 2);
        // Ids count on after the top group's in the drawing's own id block.
        assertEquals(1026, a.getID());
        assertEquals("1026", a.getAPI().getName());
        range(a).bringToFront();
        assertOrder(b, c, a);
        assertEquals(2, range(a).getZOrderPosition());
        // sendBackward from the front swaps with the shape just behind, and at the back
        // sendBackward leaves a in place.
        range(a).sendBackward();
        assertOrder(b, a, c);
        range(a).sendToBack();
        range(a).sendBackward();
        assertOrder(a, b, c);
        range(a).bringForward();
        assertOrder(b, a, c);
        // setZOrder returns the shape's new position, here the last index, 2.
        assertEquals(2, range(b).setZOrder(ShapeApi.eBringToFront));
        assertOrder(a, c, b);
        // A ZOrderValue that names no known move is refused with MC.
        assertThrows(MC.class, () -> range(b).setZOrder(new ZOrderValue()));
    }

    @Test
    void groupingKeepsEachShapesBoundsAndRegroupingRestoresTheGroup() throws Exception
    {
        // a covers cell (0, 0), b covers (4, 4) and c covers (2, 6); a and c together span rows 0
        // to 3 and columns 0 to 7, which gives the group bounds checked below.
        DB a = rectangle(0, 0), b = rectangle(4, 4), c = rectangle(2, 6);
        UC anchorA = (UC)a.getClientAnchorReadOnly();
        sheet.events.clear();

        DB group = groupOf(a, c);
        // The group takes the place of its last member.
        assertOrder(b, group);
        assertFalse(a.isTopLevel());
        assertSame(anchorA, a.getClientAnchorReadOnly());
        assertArrayEquals(new int[] {0, 0, 1, 1}, cells(a));
        assertArrayEquals(new int[] {0, 0, 3, 7}, cells(group));
        // Each member reports a group event in range order, and then the new group reports add.
        assertEquals(Arrays.asList("group " + a.getID(), "group " + c.getID(), "add " + group.getID()), sheet.events);

        sheet.events.clear();
        // On ungroup, the group's delete event comes first and the ungroup events for the members
        // follow; the members return in the group's place, in their order within it.
        range(group).getShapeRangeImpl().ungroupShapes(null);
        assertOrder(b, a, c);
        assertTrue(a.isTopLevel() && group.deleted);
        assertArrayEquals(new int[] {0, 0, 1, 1}, cells(a));
        assertArrayEquals(new int[] {2, 6, 3, 7}, cells(c));
        assertEquals(Arrays.asList("delete " + group.getID(), "ungroup " + a.getID(), "ungroup " + c.getID()), sheet.events);
        assertTrue(range(b).canRegroup());

        // A range of b and c restores the earlier group of a and c rather than grouping b with c:
        // the result has two members and the old bounds {0, 0, 3, 7}, not the union of b and c.
        // The drawing then holds no regroup record.
        DB regrouped = range(b, c).getShapeRangeImpl().regroupShapes(null);
        assertOrder(b, regrouped);
        assertEquals(2, ((PatriarchGroup)regrouped).getShapeCount());
        assertArrayEquals(new int[] {0, 0, 3, 7}, cells(regrouped));
        assertFalse(drawing.hasRegroupItems());
    }

    private DB groupOf(DB... shapes) throws Exception
    {
        return range(shapes).getShapeRangeImpl().groupShapes(null);
    }

    private static int[] cells(DB shape)
    {
        UC anchor = (UC)shape.getClientAnchorReadOnly();
        return new int[] {anchor.getRow1(), anchor.getCol1(), anchor.getRow2(), anchor.getCol2()};
    }

    @Test
    void refusedCallsLeaveTheDrawingUnlocked() throws Exception
    {
        DB a = rectangle(0, 0), b = rectangle(1, 1);
        // Every call below fails: 999 is an id that was never given out, index 2 is past the two
        // shapes, and getID needs a single shape. The final assert shows that each failure
        // released the group's lock.
        ShapeContainer.API api = drawing.new API();
        assertThrows(MC.class, () -> api.findShape(999));
        assertThrows(MC.class, () -> api.findShapes(new int[] {a.getID(), 999}));
        assertThrows(IndexOutOfBoundsException.class, () -> api.getShape(2));
        assertThrows(ShapeException.class, () -> range(a, b).getID());
        assertThrows(MC.class, () -> range(b).setZOrder(new ZOrderValue()));
        assertFalse(group.hasLock());
    }

    @Test
    void cropsMustLeaveSomeOfThePicture() throws Exception
    {
        // Crops are fractions of the picture, and the crops on opposite sides must sum to less
        // than 1: left 0.25 plus right 0.5 passes, while left 0.5 (total 1.0), a negative top and
        // bottom 0.1 against top 0.9 are refused, and a refused set keeps the old value.
        PictureImpl picture = (PictureImpl)drawing.addPicture(new byte[] {1, 2}, TestSheet.anchor(0, 0, 1, 1));
        picture.setCropLeft(0.25);
        picture.setCropRight(0.5);
        assertThrows(PropertyException.class, () -> picture.setCropLeft(0.5));
        assertThrows(PropertyException.class, () -> picture.setCropTop(-0.1));
        assertEquals(0.25, picture.getCropLeft());
        picture.setCropTop(0.9);
        assertThrows(PropertyException.class, () -> picture.setCropBottom(0.1));

        // A stream that gives fewer bytes per read than it announced is read to its end.
        ByteArrayInputStream partial = new ByteArrayInputStream(new byte[] {1, 2, 3})
        {
            // Hands back at most one byte per call, whatever length was asked for.
            public synchronized int read(byte[] b, int off, int len) {return super.read(b, off, 1);}
        };
        PictureImpl whole = (PictureImpl)drawing.addPicture(partial, TestSheet.anchor(0, 0, 1, 1));
        assertArrayEquals(new byte[] {1, 2, 3}, whole.getImage());
        // Both pictures were added; the refused crops added or removed nothing.
        assertEquals(2, drawing.getShapeCount());
    }
}
