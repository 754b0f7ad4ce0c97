/*
 * Carries out the drawing calls of L_2 on a Java 2D graphics object, turning palette colour values
 * into AWT colours and the current brush or pen into paint and stroke settings before each fill or
 * frame. Fill methods apply the brush and frame, line and polyline methods apply the pen on every
 * call, so changing either between calls takes effect on the next one. Clip areas are kept on a
 * stack, so each restoreClipArea must follow a matching saveClipArea. Transform, opacity and
 * antialiasing setters return the previous value so a caller can put it back afterwards.
 */
package P;

import app.core.LockableGroup;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;

/**
 * Drawing context on a java.awt.Graphics2D. Colour values are resolved through the palette of the
 * adapter's view; pen weights are twips, and the pixel resolution defaults to 96 dpi.
 */
public class GraphicsDC extends L_2 {
    private Graphics2D g;
    /**
     * A stack of clips pushed by saveClipArea; a saved entry may be null, which means no clip was
     * set.
     */
    private final java.util.ArrayList<Shape> savedClips = new java.util.ArrayList<Shape>();
    private float opacity = 1.0f;

    public GraphicsDC(Graphics g, N.Z_2 adapter, boolean isScreen, LockableGroup group) {
        this.g = (Graphics2D) g;
        // init runs before setPixelRes so that the 96 dpi resolution is not overwritten by what
        // init sets up.
        init(g, null, adapter, isScreen, group);
        setPixelRes(96.0, 96.0);
    }

    private Color color(int value) {
        // The palette gives an RGB value with no alpha, so the resulting colour is fully opaque;
        // transparency comes only from setOpacity.
        return new Color(getPalette().getRGB(value));
    }

    /**
     * Solid brushes paint the fill colour; pattern brushes a 2x2 checker of fill and pattern
     * colour.
     */
    private void applyBrush() {
        Color fill = color(brush.getFillColor());
        if (((H_2) brush).getStyle() == 1) {
            g.setPaint(fill);
        } else {
            // The tile is anchored at the device origin, so the checker lines up between
            // neighbouring shapes instead of restarting at each one.
            BufferedImage tile = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
            int pattern = color(brush.getPatternColor()).getRGB();
            tile.setRGB(0, 0, pattern);
            tile.setRGB(1, 1, pattern);
            tile.setRGB(1, 0, fill.getRGB());
            tile.setRGB(0, 1, fill.getRGB());
            g.setPaint(new TexturePaint(tile, new Rectangle(0, 0, 2, 2)));
        }
    }

    private void applyPen() {
        IZ p = (IZ) pen;
        g.setColor(color(p.getColor()));
        // The pen weight in twips becomes device pixels across, and the stroke is never thinner
        // than one pixel, so a zero-weight pen still draws a hairline.
        g.setStroke(new BasicStroke(Math.max(1, twips2DeviceX(p.getWeight()))));
    }

    public void setXORMode() {
        g.setXORMode(Color.WHITE);
    }

    public void setPaintMode() {
        g.setPaintMode();
    }

    public void fillRect(int x, int y, int cx, int cy) {
        applyBrush();
        g.fillRect(x, y, cx, cy);
    }

    /**
     * Takes two corners and the corner arc sizes.
     */
    public void fillRect(int x1, int y1, int x2, int y2, int arcw, int arch) {
        applyBrush();
        // The corners may come in any order; the smaller coordinates give the top-left and the
        // absolute differences the size, so (10, 20) to (4, 8) fills a 6 by 12 shape at (4, 8).
        g.fillRoundRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), arcw, arch);
    }

    /**
     * The frame lies inside the rectangle, as the fill does.
     */
    public void frameRect(int x, int y, int cx, int cy) {
        applyPen();
        // With a one-pixel stroke, x = 0 and cx = 10 put the outline on columns 0 and 9, covering
        // exactly the ten columns the fill would.
        g.drawRect(x, y, cx - 1, cy - 1);
    }

    public void fillArc(int x, int y, int cx, int cy, int startAngle, int arcAngle) {
        applyBrush();
        g.fillArc(x, y, cx, cy, startAngle, arcAngle);
    }

    public void frameArc(int x, int y, int cx, int cy, int startAngle, int arcAngle) {
        applyPen();
        g.drawArc(x, y, cx, cy, startAngle, arcAngle);
    }

    public void fillOval(int x, int y, int cx, int cy) {
        applyBrush();
        g.fillOval(x, y, cx, cy);
    }

    public void frameOval(int x, int y, int cx, int cy) {
        applyPen();
        g.drawOval(x, y, cx - 1, cy - 1);
    }

    @Override
    public void fillPieSlice(double x, double y, double cx, double cy, double startAngle, double sweepAngle) {
        applyBrush();
        // Angles are in degrees, counter-clockwise from three o'clock, as Arc2D takes them; the
        // PIE closure joins both arc ends to the centre.
        g.fill(new Arc2D.Double(x, y, cx, cy, startAngle, sweepAngle, Arc2D.PIE));
    }

    @Override
    public void framePieSlice(double x, double y, double cx, double cy, double startAngle, double sweepAngle) {
        applyPen();
        g.draw(new Arc2D.Double(x, y, cx, cy, startAngle, sweepAngle, Arc2D.PIE));
    }

    public void setClipRect(int x, int y, int cx, int cy) {
        g.setClip(x, y, cx, cy);
    }

    /**
     * Without a clip, a 200000-unit square centred on the origin stands for the whole plane.
     */
    public RZ getClipBounds() {
        Rectangle r = g.getClipBounds();
        // With a clip set, its bounds are returned in device units as they stand.
        return (r == null) ? new RZ(-100000, -100000, 200000, 200000) : new RZ(r.x, r.y, r.width, r.height);
    }

    public void saveClipArea() {
        savedClips.add(g.getClip());
    }

    public void restoreClipArea() {
        // Restoring with nothing saved throws, since the index of the last entry is then -1.
        g.setClip(savedClips.remove(savedClips.size() - 1));
    }

    public void clip(int[] xPoints, int[] yPoints, int nPoints) {
        // The polygon replaces the current clip rather than narrowing it, so a caller that needs
        // the old clip back saves it first.
        g.setClip(new Polygon(xPoints, yPoints, nPoints));
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int iStart, int nPointCount) {
        applyBrush();
        // Graphics.fillPolygon always reads from index 0, so the run starting at iStart is copied
        // out first; iStart 3 with a count of 4 draws points 3 to 6.
        g.fillPolygon(java.util.Arrays.copyOfRange(xPoints, iStart, iStart + nPointCount),
                java.util.Arrays.copyOfRange(yPoints, iStart, iStart + nPointCount), nPointCount);
    }

    public void fillPolygon(CZ pt) {
        applyBrush();
        // The arrays may be longer than the polygon, so npoints limits how many vertices are read.
        g.fillPolygon(pt.xpoints, pt.ypoints, pt.npoints);
    }

    public void framePolygon(CZ pt) {
        applyPen();
        g.drawPolygon(pt.xpoints, pt.ypoints, pt.npoints);
    }

    public void line(int x1, int y1, int x2, int y2) {
        applyPen();
        g.drawLine(x1, y1, x2, y2);
    }

    public void polyLine(int[] xPoints, int[] yPoints, int nPoints) {
        applyPen();
        g.drawPolyline(xPoints, yPoints, nPoints);
    }

    private FontMetrics metrics() {
        return g.getFontMetrics();
    }

    public int getAverageCharWidth() {
        String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // The width of the 52 letters is averaged and rounded, so a total of 312 pixels gives 6.
        return round(metrics().stringWidth(letters) / 52.0);
    }

    public int getTextWidth(String text) {
        return metrics().stringWidth(text);
    }

    public int getTextWidth(char[] chars, int pos, int len) {
        return metrics().charsWidth(chars, pos, len);
    }

    /**
     * Turning the text does not change its advance.
     */
    public int getTextWidthWithRotation(char[] chars, int pos, int len, int rotationAngle) {
        return getTextWidth(chars, pos, len);
    }

    public int getTextWidth(char ch) {
        return metrics().charWidth(ch);
    }

    public int getTextHeight() {
        return metrics().getHeight();
    }

    public int getTextAscent() {
        return metrics().getAscent();
    }

    public int getTextDescent() {
        return metrics().getDescent();
    }

    public int getLeading() {
        return metrics().getLeading();
    }

    /**
     * y is the baseline.
     */
    public void drawText(char[] s, int pos, int len, int x, int y) {
        // The text colour is set on every call because fills and frames change the graphics colour
        // in between.
        g.setColor(color(textColor));
        g.drawChars(s, pos, len, x, y);
    }

    /**
     * Turns the text by dAngle radians about its start; positive angles turn clockwise on the
     * device.
     */
    public void drawText(char[] s, int pos, int len, int x, int y, double dAngle) {
        // The transform in force is saved and put back afterwards, so only this text is turned and
        // later drawing is not.
        AffineTransform saved = g.getTransform();
        g.rotate(dAngle, x, y);
        drawText(s, pos, len, x, y);
        g.setTransform(saved);
    }

    public void copyArea(int left, int top, int width, int height, int destleft, int desttop) {
        // Graphics.copyArea takes a displacement, not a destination, so the target corner becomes
        // an offset: a left of 10 and a destination of 30 move the area by 20.
        g.copyArea(left, top, width, height, destleft - left, desttop - top);
    }

    public Object getGraphics() {
        return g;
    }

    /**
     * Arguments come in the order L_2.setFont passes them: scale, then render resolution.
     */
    public void setFnt(T_2 font, int scale, int renderRes) {
        int style = (font.m_bBold ? Font.BOLD : 0) | (font.m_bItalic ? Font.ITALIC : 0);
        // The device height is held to at least one, so a very small scale still yields a usable
        // font.
        g.setFont(new Font(font.m_name, style, Math.max(1, fontHeightDevice(font, scale, renderRes))));
    }

    /**
     * A context on a small off-screen image, used to measure text; it shares adapter and group.
     */
    public L_2 createBufferedImageDC() {
        // A one-pixel image is enough because only the font metrics of its graphics are used, not
        // its pixels.
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        return new GraphicsDC(image.createGraphics(), getAdapter(), false, getGroup());
    }

    public YZ getTransform() {
        // Graphics2D.getTransform returns a copy, so translating the returned object does not move
        // later drawing until it is passed back through setTransform.
        return new Transform(g.getTransform());
    }

    public YZ setTransform(YZ xform) {
        YZ old = getTransform();
        // Only transforms made by this class are accepted; any other YZ fails the cast.
        g.setTransform(((Transform) xform).transform);
        return old;
    }

    public float getOpacity() {
        return opacity;
    }

    public float setOpacity(float newOpacity) {
        float old = opacity;
        opacity = newOpacity;
        // Later drawing is blended over what is already there at the given alpha; AlphaComposite
        // rejects values outside 0 to 1.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, newOpacity));
        return old;
    }

    public short getAntialiasing() {
        // Returns 1 only when antialiasing is explicitly on; an unset hint counts as 0.
        return (short) (RenderingHints.VALUE_ANTIALIAS_ON.equals(g.getRenderingHint(RenderingHints.KEY_ANTIALIASING)) ? 1 : 0);
    }

    public short setAntialiasing(short newValue) {
        short old = getAntialiasing();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                (newValue == 1) ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        return old;
    }

    /**
     * Draws the image stretched over the rectangle.
     */
    public void drawImage(JI image, QZ srcRect) {
        g.drawImage(image.getImage(), srcRect.left, srcRect.top, srcRect.getWidth(), srcRect.getHeight(), null);
    }

    public void drawIcon(FI_2 icon, int left, int top) {
        g.drawImage(icon.getImage(), left, top, null);
    }

    @Override
    public void dispose() {
        // The base class is disposed first, while the graphics object is still usable; after this
        // call the context must not draw again.
        super.dispose();
        g.dispose();
    }

    private static class Transform implements YZ {
        /**
         * The wrapped transform is changed in place by translate, so the shift reaches the device
         * only once the object is set back on a context.
         */
        final AffineTransform transform;

        Transform(AffineTransform transform) {
            this.transform = transform;
        }

        public void translate(int x, int y) {
            transform.translate(x, y);
        }
    }
}
