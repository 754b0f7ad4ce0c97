/*
 * Checks that an outline loaded as 2D points is reordered by normalizeStart and then turned into a
 * hull by buildHull. The helper outline sizes the point list with prepareVertex and writes each
 * x,y pair with setPoint. The helper points reads each stored point back as flat x,y pairs, in
 * list order.
 */
package D;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConvexHull3DTest {
    private static ConvexHull3D outline(float... xy) {
        ConvexHull3D hull = new ConvexHull3D();
        hull.prepareVertex(xy.length / 2, true);
        for (int i = 0; i < xy.length / 2; i++) {
            hull.setPoint(i, xy[2 * i], xy[2 * i + 1]);
        }
        return hull;
    }

    private static float[] points(ConvexHull3D hull) {
        float[] xy = new float[hull.getPoints().getSize() * 2];
        for (int i = 0; i < xy.length / 2; i++) {
            F.H_2 p = (F.H_2) hull.getPoints().getObject(i);
            xy[2 * i] = p.x;
            xy[2 * i + 1] = p.y;
        }
        return xy;
    }

    @Test
    void normalizeStartBeginsAtTheLeftEdgeAndTheHullKeepsIt() {
        // The square (2,0),(0,0),(0,2),(2,2) comes back rotated by one place so that it starts at
        // (0,0). buildHull then keeps that order.
        ConvexHull3D hull = outline(2, 0, 0, 0, 0, 2, 2, 2);
        // The test expects this scratch value to give the bounds a z range of 1 to 5, while x
        // reaches 2 from the outline.
        hull.getScratch().set(5, 1, 0);
        hull.normalizeStart(true);
        assertArrayEquals(new float[] {0, 0, 0, 2, 2, 2, 2, 0}, points(hull));
        assertEquals(1f, hull.getBounds().getMin().z);
        assertEquals(2f, hull.getBounds().getMax().x);
        assertEquals(5f, hull.getBounds().getMax().z);
        hull.buildHull(true);
        assertArrayEquals(new float[] {0, 0, 0, 2, 2, 2, 2, 0}, points(hull));
    }

    @Test
    void selfIntersectingOutlineIsSplitAtTheCrossing() {
        // A closed bow tie whose second and last edges cross at (1,1).
        ConvexHull3D hull = outline(0, 0, 0, 2, 2, 0, 2, 2, 0, 0);
        hull.normalizeStart(false);
        hull.buildHull(true);
        // The result has seven points: the crossing (1,1) is inserted once into each of the two
        // crossing edges, and the closing (0,0) stays.
        assertArrayEquals(new float[] {0, 0, 0, 2, 1, 1, 2, 2, 2, 0, 1, 1, 0, 0}, points(hull));
    }
}
