/*
 * Builds a drawing of filled rectangles on a stub sheet, paints it through YZ into a white image,
 * and checks pixel colours. The checks cover stacking order, fill, outline, reordering and
 * deletion. Shapes are created and formatted on the ShapeContainer, and the painter, built once
 * over that container, shows each change on the next paint. Sheet supplies the anchor-to-pixel
 * mapping, and leaves its permission checks and notifications empty.
 */
package S;

import static org.junit.jupiter.api.Assertions.assertEquals;

import P.GraphicsDC;
import P.UI;
import app.core.LockableGroup;
import app.graphics.ClientAnchor;
import app.graphics.ClientAnchorSpecRef;
import app.graphics.ClientSheet;
import app.graphics.DrawingGroup;
import app.graphics.ShapeContainer;
import app.graphics.ShapeFormatImpl;
import app.graphics.ShapeRangeImpl;
import app.paint.PaintRectLong;
import CI.JD;
import CI.SI;
import CI.UF;
import T.UC;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class DrawingPaintTest
{
    private final LockableGroup group = new LockableGroup();
    private final UI palette = new UI();
    private final ShapeContainer drawing = new ShapeContainer(new Sheet(), new DrawingGroup(group, palette));
    /**
     * The painter wraps the container through TB, with a condition that always returns true.
     */
    private final YZ painter = new YZ(new TB(drawing, () -> true));

    // Cells of 10 x 10 pixels; anchors without offsets.
    private static class Sheet extends JD implements ClientSheet
    {
        public UF getDstCopy(SI si) {return this;}
        public ClientAnchor getClientAnchor(ClientAnchor anchor, ClientAnchorSpecRef spec) {return anchor;}
        public ClientAnchorSpecRef getShapeAnchor(ClientAnchor anchor) {return null;}
        public void getRectPixels(ClientAnchor anchor, PaintRectLong rect)
        {
            UC cells = (UC)anchor;
            // Columns become x and rows become y, at ten pixels per cell. For example, an anchor
            // from row 1, column 1 to row 4, column 4 covers pixels 10 to 40.
            rect.set(cells.getCol1() * 10, cells.getRow1() * 10, cells.getCol2() * 10, cells.getRow2() * 10);
        }
        public void checkAllowNewShapes() {}
        public void checkAllowChanges(DB shape) {}
        public void checkAllowSelection(DB shape, short flags) {}
        public void onAddShape(DB shape) {}
        public void onGroupShape(DB shape) {}
        public void onUngroupShape(DB shape) {}
        public void onDeleteShape(DB shape) {}
        public void setModified() {}
        public ShapeFormatImpl createShapeFormat(DrawingGroup drawingGroup) {return new ShapeFormatImpl(drawingGroup);}
        public app.shape.TextFrame createClientTextbox() {return new app.shape.TextFrame();}
    }

    private DB rectangle(int row1, int col1, int row2, int col2, int fill) throws Exception
    {
        UC anchor = new UC();
        anchor.set(row1, col1, row2, col2);
        // Adds an auto shape of type 0 at the anchor.
        DB shape = drawing.addAutoShape((short)0, anchor);
        // The format is read through a one-shape range, its fill is set, and it is written back to
        // the shape with setFormat.
        ShapeFormatImpl format = (ShapeFormatImpl)rangeOf(shape).getFormat();
        // The colour is split into red, green and blue and rebuilt with getActualRGB.
        format.setFillColor(UI.getActualRGB(UI.getRValue(fill), UI.getGValue(fill), UI.getBValue(fill)));
        rangeOf(shape).setFormat(format);
        return shape;
    }

    private BufferedImage paint()
    {
        // Each call starts from a fresh image cleared to white, so pixels left unpainted read
        // 0xFFFFFF.
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 100);
        N.Z_2 adapter = new N.Z_2()
        {
            public LockableGroup getGroup() {return group;}
        };
        adapter.C = new N.TI()
        {
            public UI getPalette() {return palette;}
        };
        painter.paint(new GraphicsDC(g, adapter, true, group));
        return image;
    }

    @Test
    void shapesPaintBackToFrontWithTheirFillAndOutline() throws Exception
    {
        // Palette entry 0 is the colour the outline checks below expect.
        palette.setRGB(0, 0x0000FF);
        DB red = rectangle(1, 1, 4, 4, 0xFF0000);
        DB green = rectangle(3, 3, 6, 6, 0x00FF00);
        // Inside a group the green square still paints over the red one.
        rangeOf(green).getShapeRangeImpl().groupShapes(null);

        BufferedImage image = paint();
        // Pixel (20,20) lies only in red. Pixel (35,35) lies in both squares and shows the later
        // green.
        assertEquals(0xFF0000, image.getRGB(20, 20) & 0xFFFFFF);
        assertEquals(0x00FF00, image.getRGB(35, 35) & 0xFFFFFF);
        // The outline takes the window text colour, the first pixel row and column of the shape.
        assertEquals(0x0000FF, image.getRGB(10, 20) & 0xFFFFFF);
        assertEquals(0x0000FF, image.getRGB(20, 10) & 0xFFFFFF);
        // (9,9) is just outside red, and (65,65) is past green's edge at 60.
        assertEquals(0xFFFFFF, image.getRGB(9, 9) & 0xFFFFFF);
        assertEquals(0xFFFFFF, image.getRGB(65, 65) & 0xFFFFFF);

        // The views follow the drawing: red to the front, green deleted.
        rangeOf(red).bringToFront();
        // The test expects index 0 to hold the green shape once red has moved to the front, so
        // deleting it leaves only red.
        rangeOf(drawing.getShapeImpl(0)).delete();
        image = paint();
        assertEquals(0xFF0000, image.getRGB(35, 35) & 0xFFFFFF);
        // (50,50) was covered only by green, so it now shows the white background.
        assertEquals(0xFFFFFF, image.getRGB(50, 50) & 0xFFFFFF);
    }

    /**
     * Each call wraps the shape in a new range, so API calls act on this one shape only.
     */
    private ShapeRangeImpl.API rangeOf(DB shape)
    {
        ShapeRangeImpl range = new ShapeRangeImpl(drawing);
        range.add(shape);
        return range.getAPI();
    }
}
