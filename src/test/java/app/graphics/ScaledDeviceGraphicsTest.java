/*
 * Checks that ScaledDeviceGraphics maps drawing coordinates onto a target GraphicsDC by the ratio
 * of the target's pixel resolution to its own. The tests cover filled rectangles, text placement,
 * text widths under setScale, twips conversions and the clip after a translate. target() builds a
 * GraphicsDC over a 400 x 400 RGB image whose palette holds red at index 10 and white at index 11.
 * Every drawing check reads pixels back from that image.
 */
package app.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import P.GraphicsDC;
import P.SZ;
import P.T_2;
import P.UI;
import app.core.LockableGroup;

class ScaledDeviceGraphicsTest {
    private final LockableGroup group = new LockableGroup();
    private final BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);

    /**
     * The adapter supplies the shared group and the palette; a fresh TYPE_INT_RGB image is all
     * black, so any non-black pixel was drawn.
     */
    private GraphicsDC target() {
        UI palette = new UI();
        palette.setRGB(10, 0xFF0000);
        palette.setRGB(11, 0xFFFFFF);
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
        return new GraphicsDC(image.createGraphics(), adapter, true, group);
    }

    @Test
    void textAndRectangleLandAtTheScaledPlace() {
        GraphicsDC target = target();
        target.setPixelRes(192, 96);
        ScaledDeviceGraphics dc = new ScaledDeviceGraphics();
        dc.setDC(target);
        // Drawing space at 96 x 48 dpi: both axes double on the target.
        dc.setPixelRes(96, 48);

        dc.setFill(10);
        dc.setNullPen();
        // At twice the scale on both axes, (10, 20, 30, 40) covers target x 20 to 79 and y 40 to
        // 119; the asserts check the last red pixel and the first black pixel past each edge.
        dc.rectangle(10, 20, 30, 40);
        assertEquals(0xFF0000, image.getRGB(20, 40) & 0xFFFFFF);
        assertEquals(0xFF0000, image.getRGB(79, 119) & 0xFFFFFF);
        assertEquals(0, image.getRGB(80, 119) & 0xFFFFFF);
        assertEquals(0, image.getRGB(79, 120) & 0xFFFFFF);

        T_2 font = new T_2(group);
        font.setColor(new SZ(11));
        dc.setFont(font);
        dc.drawText("HH".toCharArray(), 0, 2, 50, 100);
        // Baseline lands at (100, 200); the second H starts two target H widths further right.
        int w = target.getTextWidth('H');
        // Counts white pixels per column, and checks that each one lies above the baseline at y
        // 200, within the target ascent, and right of x 100.
        int[] columns = new int[400];
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF) {
                    assertTrue(y < 200 && y >= 200 - target.getTextAscent() && x >= 100, x + "," + y);
                    columns[x]++;
                }
            }
        }
        // first is the first inked column; second skips past the first H's ink and then the gap
        // before the next ink.
        int first = 100;
        while (columns[first] == 0) {
            first++;
        }
        int second = first;
        while (columns[second] > 0) {
            second++;
        }
        while (columns[second] == 0) {
            second++;
        }
        assertTrue(first < 100 + w);
        assertEquals(2 * w, second - first);
    }

    @Test
    void scaleIsAppliedOnceAndTwipsConvertBack() {
        GraphicsDC target = target();
        ScaledDeviceGraphics dc = new ScaledDeviceGraphics();
        dc.setDC(target);
        dc.setPixelRes(96, 96);
        T_2 font = new T_2(group);
        dc.setFont(font);
        int width = dc.getTextWidth("HHHH");
        dc.setScale(200);
        dc.setFont(font);
        // The doubled width may differ by up to 2 pixels, which allows for rounding in the scaled
        // font.
        assertEquals(2 * width, dc.getTextWidth("HHHH"), 2);
        assertEquals(192, dc.twips2DeviceX(1440));
        assertEquals(1440, dc.device2TwipsX(192));
        assertEquals(1440, dc.device2TwipsY(192));
    }

    @Test
    void theClipComesBackWhereItWasSetAfterATranslate() {
        GraphicsDC target = target();
        target.setPixelRes(192, 192);
        ScaledDeviceGraphics dc = new ScaledDeviceGraphics();
        dc.setDC(target);
        dc.setPixelRes(96, 96);
        dc.translate(30, 40);
        dc.setClipRect(5, 10, 50, 60);
        P.RZ clip = dc.getClipBounds();
        assertEquals("5 10 50 60", clip.x + " " + clip.y + " " + clip.width + " " + clip.height);
    }
}
