/*
 * Renders one prism over a 2x2 square outline into an image under an ambient light plus one
 * directional light. It then checks that only the front, top and left facets are viewable, and
 * that each is filled at its centroid with the palette colour scaled by its shade. The anonymous
 * N.Z_2 and N.TI give the GraphicsDC its group and the palette holding entry 10. The light and the
 * transform are set on the renderer before the prism is set and drawn. The test expects the fill
 * to be palette entry 10 scaled by each shade.
 */
package F;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import CI.OD;
import P.CZ;
import P.GraphicsDC;
import P.UI;
import app.core.LockableGroup;

class PrismLightingTest {
    @Test
    void visibleFacesAreFilledWithTheirLitShade() {
        LockableGroup group = new LockableGroup();
        UI palette = new UI();
        palette.setRGB(10, UI.RGB(200, 160, 120));
        N.Z_2 adapter = new N.Z_2() {
            public LockableGroup getGroup() {
                return group;
            }
        };
        adapter.C = new N.TI() {
            public UI getPalette() {
                return palette;
            }
        };
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Renderer3D r = new Renderer3D();
        r.setDC2(new GraphicsDC(image.createGraphics(), adapter, true, group));
        S_2 light = new S_2(0.2f);
        float n = (float) Math.sqrt(14);
        // Dividing (-1,2,3) by its length sqrt(14) makes it a unit vector. 0.2 is the ambient
        // level and 0.7 is this source's strength.
        light.addSource(new A_2(-1 / n, 2 / n, 3 / n, 0.7f));
        r.setLight(light);
        Z_2 bounds = new Z_2();
        bounds.getMax().set(2, 2, 2);
        r.getTransform().set(bounds, 30, 20, 0, 40, 100, 100);

        // Clockwise outline (y up): bottom-left, top-left, top-right, bottom-right.
        OD outline = new OD(H_2.class);
        float[] xy = {0, 0, 0, 2, 2, 2, 2, 0};
        for (int i = 0; i < 8; i += 2) {
            H_2 p = new H_2();
            p.set(xy[i], xy[i + 1], 0);
            outline.add(p);
        }
        Prism prism = new Prism();
        P.H_2 brush = new P.H_2();
        brush.set(1, 10, 0, false);
        prism.Z.setBrush(brush);
        prism.set(r, outline, bounds, false, false, false);
        prism.drawPrimary(r);

        // Normals in world space: front +z, top +y, left -x; lit = ambient + max(0, L.N) * 0.7.
        Facet[] visible = {prism.getFrontFacet(), prism.getFacet(3), prism.getLeftFacet()};
        float[] dots = {3 / n, 2 / n, 1 / n};
        for (int i = 0; i < 3; i++) {
            assertTrue(visible[i].isViewable());
            // Worked example for the front facet: 3/sqrt(14) is about 0.802, so the shade is about
            // 0.761 and (200,160,120) becomes (152,121,91) after truncation.
            float shade = 0.2f + dots[i] * 0.7f;
            CZ poly = visible[i].getDevicePolygon();
            // The mean of the four device corners lies inside each convex facet, so that pixel
            // carries the facet's fill.
            int cx = 0, cy = 0;
            for (int k = 0; k < 4; k++) {
                cx += poly.xpoints[k];
                cy += poly.ypoints[k];
            }
            int expected = ((int) (shade * 200) << 16) | ((int) (shade * 160) << 8) | (int) (shade * 120);
            assertEquals(expected, image.getRGB(cx / 4, cy / 4) & 0xFFFFFF);
        }
        assertFalse(prism.getRightFacet().isViewable());
        assertFalse(prism.getBackFacet().isViewable());
        // This corner pixel keeps the black background of a new TYPE_INT_RGB image, so nothing was
        // painted there.
        assertEquals(0, image.getRGB(2, 2) & 0xFFFFFF);
    }
}
