/*
 * Checks that Matrix4 rotations, a composed translate and scale, and a perspective step move
 * points as expected. transformPoint writes each result back into the same H_2.
 */
package F;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import P.ZZ;

class Matrix4Test {
    /**
     * Compares all three coordinates within 1e-5, because rotating by a float pi/2 leaves small
     * rounding residue.
     */
    private static void assertPoint(float x, float y, float z, H_2 p) {
        assertEquals(x, p.x, 1e-5f);
        assertEquals(y, p.y, 1e-5f);
        assertEquals(z, p.z, 1e-5f);
    }

    @Test
    void rotatesScalesTranslatesAndProjects() {
        Matrix4 m = new Matrix4();
        H_2 p = new H_2();
        p.set(0, 1, 0);
        m.rotateX((float) (Math.PI / 2)).transformPoint(p);
        assertPoint(0, 0, 1, p);
        p.set(1, 0, 0);
        m.rotateY((float) (Math.PI / 2)).transformPoint(p);
        assertPoint(0, 0, -1, p);

        // translate(1,2,3) * scale(2,3,4): the point is scaled first, then moved.
        m.translate(1, 2, 3);
        m.saveAndMultiply(new Matrix4(), new Matrix4().scale(2, 3, 4));
        p.set(1, 1, 1);
        m.transformPoint(p);
        // Worked example: (1,1,1) is scaled to (2,3,4) and then moved by (1,2,3) to (3,5,7).
        assertPoint(3, 5, 7, p);

        ZZ screen = new ZZ();
        p.set(2, 4, 4);
        m.perspective(2).transformToScreen(p, screen);
        assertEquals(1, screen.x);
        assertEquals(2, screen.y);
    }
}
