/*
 * Checks Segment's bounded and unbounded intersection and its parallel test on three pairs of
 * segments. The crossing point is written into an H_2.
 */
package F;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SegmentTest {
    @Test
    void crossingSegmentsIntersectAndParallelOnesDoNot() {
        Segment a = new Segment();
        Segment b = new Segment();
        H_2 point = new H_2();
        a.set(0, 0, 5, 2, 2, 5);
        b.set(0, 2, 7, 2, 0, 7);
        // The segments have different third coordinates (5 and 7), yet they cross at (1,1) and the
        // point's z comes back 0, so the crossing is found from x and y alone.
        assertTrue(a.intersect(b, point, true));
        assertEquals(1f, point.x, 1e-6f);
        assertEquals(1f, point.y, 1e-6f);
        assertEquals(0f, point.z);
        assertFalse(a.isParallel(b));

        // Lines cross at (3,3), beyond the end of b: only the unbounded test finds it.
        b.set(0, 6, 0, 1, 5, 0);
        assertFalse(a.intersect(b, point, true));
        assertTrue(a.intersect(b, point, false));
        assertEquals(3f, point.x, 1e-5f);

        b.set(1, 0, 0, 3, 2, 0);
        // b runs from (1,0) to (3,2), which is slope 1 like a, so even the unbounded intersection
        // fails.
        assertTrue(a.isParallel(b));
        assertFalse(a.intersect(b, point, false));
    }
}
