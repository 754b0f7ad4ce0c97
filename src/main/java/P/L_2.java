/*
 * Provides an abstract drawing context: subclasses supply device primitives for fills, frames,
 * lines, text, clipping and transforms, and this class builds composite shapes, bevelled
 * rectangles, text runs with underline and strikeout, and unit conversions on top of them. The
 * shape methods check the current brush and pen to decide whether to fill, frame, or do both.
 * Setters overwrite one reusable brush object and one reusable pen object in place. Resolution and
 * a percentage scale turn twips (1/1440 inch) into device pixels. Formatted or spaced text goes to
 * a lazily created TI helper, which is handed this context back. init must run before drawing.
 */
package P;

import CI.GJ;
import app.core.LockableGroup;

import K.RI;

public abstract class L_2 {
    /**
     * Public link field that lets contexts be chained; nothing in this class reads it.
     */
    public L_2 m_next;
    protected boolean isScreen;
    private int originX, originY;
    private int prevViewportX, prevViewportY;
    private int viewportX, viewportY;
    private int penX, penY;
    protected T_2 font;
    protected int textColor;
    /**
     * Bit set: 1 means printing, 2 means rotated text is allowed, and 4 means digit substitution
     * is possible (set only in init).
     */
    protected int flags = 0;
    protected N.Z_2 adapter;
    /**
     * Depth counter kept by enterNesting and exitNesting; digitSubstitutionFlags asserts it is
     * zero.
     */
    protected int nesting = 0;
    /**
     * brush and pen normally point at brushState and penState, so getCurrentBrush and
     * getCurrentPen return live objects that later setters change.
     */
    protected I_2 brush;
    private H_2 brushState;
    protected Z_2 pen;
    private IZ penState;
    private LockableGroup group;
    /**
     * Percentage folded into logResX and logResY, where 100 means unscaled.
     */
    private int scale = 100;
    /**
     * -1 marks an unset resolution; until setPixelRes supplies positive values, conversions give
     * negative results.
     */
    private double pixelResX = -1, pixelResY = -1;
    private double logResX = -1, logResY = -1;
    /**
     * One buffer per instance that fillWithColor uses to hold the brush while it fills, so that
     * method is not reentrant.
     */
    private H_2 savedBrush = new H_2();
    private int antialiasing = 0;
    private int[] clipBoundsBuffer = null;
    private int[] digitSubstitution = null;
    /**
     * Reusable rectangles: scratchRect for region inversion and workRect for converting RZ to QZ
     * in drawText.
     */
    private QZ scratchRect = new QZ(), workRect = new QZ();
    private TI textDrawer;
    /**
     * -1 in fontScale, fontRes and cachedScale means no font has been realised, which forces the
     * next setFont to call setFnt.
     */
    private int fontScale = -1;
    private int fontRes = -1;
    private int cachedScale = -1;
    private HI imageMap = null;
    private boolean scaleBrushes = false;

    /**
     * Calls must be paired with exitNesting, because digitSubstitutionFlags requires nesting to be
     * back at zero.
     */
    void enterNesting() {
        nesting++;
    }

    void exitNesting() {
        nesting--;
    }

    /**
     * Clamps the angle to -90..90, except 91, which passes through unchanged. It then adds 91,
     * giving 1..181, or 182 for 91, and moves the result into bits 32 and up. For example, -90
     * gives 1L<<32 and 200 is clamped to 90, giving 181L<<32. The largest value, 182, fits in 8
     * bits, so it stays clear of the indent field that getIndentValue starts at bit 40.
     */
    public static long getRotationValue(int rotation) {
        if (rotation != 91) {
            if (rotation < -90) {
                rotation = -90;
            } else if (rotation > 90) {
                rotation = 90;
            }
        }
        rotation += 91;
        return ((long) rotation) << 32;
    }

    public static long getIndentValue(int indentLevel) {
        return ((long) indentLevel) << 40;
    }

    /**
     * Resets all drawing state, so a context can be reused after dispose. Brush and pen get fresh
     * state objects, resolution returns to the unset -1 sentinel, and the origin, viewport and pen
     * position go to zero. group must be non-null because its locale is read straight away; flag 4
     * is set only for one locale value, when the group also reports digit substitution.
     */
    public void init(Object dc, Object otherDc, N.Z_2 adapter, boolean isScreen, LockableGroup group) {
        this.isScreen = isScreen;
        this.adapter = adapter;
        flags = 0;
        pen = penState = new IZ();
        brush = brushState = new H_2();
        font = new T_2(group);
        setScale(100);
        setPixelRes(-1.0, -1.0);
        originX = originY = viewportX = viewportY = penX = penY = prevViewportY = prevViewportX = 0;
        fontRes = fontScale = -1;
        imageMap = null;
        this.group = group;
        textDrawer = null;
        assert this.group != null;
        switch (group.getUILocale() & 0x7ff) {
            case 0x32: if (group.getDigitSubstitution() != 0) { flags |= 4; } break;
        }
    }

    public void setPrinting(boolean p) {
        if (p) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
    }

    public void setTextRotate(boolean textRotate) {
        if (textRotate) {
            flags |= 2;
        } else {
            flags &= ~2;
        }
    }

    public boolean canRotateText() {
        return (flags & 2) != 0;
    }

    /**
     * Only brush, font, pen and penState are cleared, so drawing calls or pen setters after this
     * throw NullPointerException until init runs again.
     */
    public void dispose() {
        brush = null;
        font = null;
        pen = null;
        penState = null;
    }

    /**
     * Moves the transform by reading it, offsetting it and writing it back. This is skipped when
     * isDefaultInfo returns true; the base version always returns false.
     */
    public void translate(int x, int y) {
        if (!isDefaultInfo()) {
            YZ transform = getTransform();
            assert transform != null;
            transform.translate(x, y);
            setTransform(transform);
        }
    }

    /**
     * Device primitives that subclasses implement. The composite methods below (rectangle, oval,
     * arc, polygon, pieSlice) call the fill primitive only when the brush is not hollow and the
     * frame primitive only when the pen is not null.
     */
    public abstract void setXORMode();
    public abstract void setPaintMode();
    public abstract void fillRect(int x, int y, int cx, int cy);
    public abstract void fillRect(int x1, int y1, int x2, int y2, int arcw, int arch);
    public abstract void frameRect(int x, int y, int cx, int cy);
    public abstract void fillArc(int x, int y, int cx, int cy, int startAngle, int arcAngle);
    public abstract void frameArc(int x, int y, int cx, int cy, int startAngle, int arcAngle);
    public abstract void fillOval(int x, int y, int cx, int cy);
    public abstract void frameOval(int x, int y, int cx, int cy);
    public abstract void setClipRect(int x, int y, int cx, int cy);
    public abstract RZ getClipBounds();
    public abstract void saveClipArea();
    public abstract void restoreClipArea();

    /**
     * Convenience overload that starts at index 0 of the point arrays.
     */
    public final void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        fillPolygon(xPoints, yPoints, 0, nPoints);
    }

    public abstract void fillPolygon(int[] xPoints, int[] yPoints, int iStart, int nPointCount);
    
    public abstract void fillPolygon(CZ pt);
    public abstract void framePolygon(CZ pt);
    public abstract void line(int x1, int y1, int x2, int y2);
    public abstract void polyLine(int[] xPoints, int[] yPoints, int nPoints);

    public abstract int getAverageCharWidth();
    public abstract int getTextWidth(String text);
    public abstract int getTextWidth(char[] chars, int pos, int len);
    public abstract int getTextWidthWithRotation(char[] chars, int pos, int len, int rotationAngle);
    public abstract int getTextWidth(char ch);
    public abstract int getTextHeight();
    public abstract int getTextAscent();
    public abstract int getLeading();

    public abstract void drawText(char[] s, int pos, int len, int x, int y);
    public abstract void drawText(char[] s, int pos, int len, int x, int y, double dAngle);
    public abstract int getTextDescent();

    public abstract void copyArea(int left, int top, int width, int height, int destleft, int desttop);
    public abstract Object getGraphics();
    public abstract void setFnt(T_2 font, int logPixelsY, int scaleFactor);
    public abstract L_2 createBufferedImageDC();
    public abstract YZ getTransform();
    public abstract YZ setTransform(YZ xform);
    public abstract float getOpacity();
    public abstract float setOpacity(float newOpacity);
    public abstract short getAntialiasing();
    public abstract short setAntialiasing(short newValue);
    public abstract void drawImage(JI image, QZ srcRect);
    public abstract void drawIcon(FI_2 icon, int left, int top);

    public N.Z_2 getAdapter() {
        return adapter;
    }

    /**
     * Changing scale recomputes logical resolution at once, so later twips conversions use the new
     * value.
     */
    public void setScale(int scale) {
        this.scale = scale;
        updateResolutions();
    }

    public int getScale() {
        return scale;
    }

    public void setPixelRes(double sx, double sy) {
        pixelResX = sx;
        pixelResY = sy;
        updateResolutions();
    }

    /**
     * Logical resolution is the device resolution times scale/100. For example, 96 at scale 150
     * gives 144.
     */
    private void updateResolutions() {
        logResX = applyScale(pixelResX, scale);
        logResY = applyScale(pixelResY, scale);
    }

    public int twips2DeviceX(int n) {
        return round(twips2DeviceX((double) n));
    }

    public int twips2DeviceY(int n) {
        return round(twips2DeviceY((double) n));
    }

    /**
     * Skips the multiply at 100 so that unscaled values come back unchanged.
     */
    private static double applyScale(double x, int scale) {
        return (scale != 100) ? x * (scale/100.0) : x;
    }

    private static int roundScaled(double x, int scale) {
        return round(applyScale(x, scale));
    }

    /**
     * Converts twips to pixels at res, then applies scale and rounds. For example, 1440 twips at
     * res 96 and scale 125 gives 96 * 1.25 = 120.
     */
    public static int twips2Device(int n, int res, int scale) {
        return roundScaled(twipsToPixels(n, res), scale);
    }

    /**
     * There are 1440 twips per inch, so 720 twips at 96 pixels per inch gives 48 pixels.
     */
    private static double twipsToPixels(double val, double res) {
        return val / 1440.0 * res;
    }

    public double twips2DeviceX(double d) {
        return twipsToPixels(d, logResX);
    }

    public double twips2DeviceY(double d) {
        return twipsToPixels(d, logResY);
    }

    public static int round(double dbl) {
        return RI.roundInt(dbl);
    }

    public int device2TwipsX(int n) {
        return round(device2TwipsX((double) n));
    }

    public int device2TwipsY(int n) {
        return round(device2TwipsY((double) n));
    }

    /**
     * Inverse of twipsToPixels. With an unset resolution of -1 this gives negative twips, and with
     * 0 it gives an infinite or NaN value.
     */
    private static double pixelsToTwips(double val, double res) {
        return val / res * 1440.0;
    }

    public double device2TwipsX(double d) {
        return pixelsToTwips(d, logResX);
    }

    public double device2TwipsY(double d) {
        return pixelsToTwips(d, logResY);
    }

    /**
     * Actual values are the raw device resolution; the log values below include the scale
     * percentage.
     */
    public int getActualPixelsX() {
        return round(pixelResX);
    }

    public int getLogPixelsX() {
        return round(logResX);
    }

    public double getLogicalResolutionX() {
        return logResX;
    }

    public int getActualPixelsY() {
        return round(pixelResY);
    }

    public int getLogPixelsY() {
        return round(logResY);
    }

    public double getLogicalResolutionY() {
        return logResY;
    }

    public UI getPalette() {
        // The adapter, its view and the view's palette must all be present; only the assertion
        // checks this.
        assert adapter != null && adapter.getView() != null && adapter.getView().getPalette() != null;
        return adapter.getView().getPalette();
    }

    /**
     * There are 72 points per inch, so a logical resolution of 144 gives 2 pixels per point and 1
     * pixel per half point.
     */
    public int getPixelsPerPointX() {
        return round(logResX / 72.0);
    }

    public int getPixelsPerPointY() {
        return round(logResY / 72.0);
    }

    public int getPixelsPerHalfPointX() {
        return round(logResX / 144.0);
    }

    public int getPixelsPerHalfPointY() {
        return round(logResY / 144.0);
    }

    public void setNullFill() {
        setFill(0, 0, 0);
    }

    /**
     * Switches to style 1 but keeps the brush's current fill and pattern colours.
     */
    public void setSolidFill() {
        setFill(1, brushState.getFillColor(), brushState.getPatternColor());
    }

    public void setFill(int fillColor) {
        setFill(1, fillColor, 0);
    }

    /**
     * Copies into the owned brushState rather than keeping the caller's object, so later changes
     * to the argument do not affect drawing.
     */
    public void setFill(H_2 brush) {
        brushState.copy(brush);
        this.brush = brushState;
    }

    public void setFill(int style, int fillColorIndex, int patternColorIndex) {
        assert style != 'Y';
        brushState.set(style, fillColorIndex, patternColorIndex, false);
        brush = brushState;
    }

    /**
     * The argument must actually be an H_2, otherwise the cast throws ClassCastException;
     * setPen(Z_2) below has the same rule for IZ.
     */
    public void setFill(I_2 fill) {
        setFill((H_2) fill);
    }

    public void setPen(Z_2 pen) {
        setPen((IZ) pen);
    }

    public void setPen(IZ pen) {
        setPen(pen.getStyle(), pen.getWeight(), pen.getColor());
    }

    public void setNullPen() {
        setPen(0xFF, 0, 0);
    }

    public void setPen(int nColor) {
        setPen(1, 0, nColor);
    }

    public void setPen(int width, int widthScale) {
        setPen(1, width, widthScale);
    }

    /**
     * penState.set receives colour before width, the opposite of this method's parameter order.
     */
    public void setPen(int nPenStyle, int nPenWidth, int nPenColor) {
        penState.set(nPenStyle, nPenColor, nPenWidth, false);
        pen = penState;
    }

    /**
     * Draws a one-pixel bevel. The top row and left column get one fill, the interior gets fill 2,
     * and the bottom row and right column get the other fill; up swaps the two edge fills. The
     * brush is left at the last edge fill and is not restored.
     */
    public void paint3dRect(int x, int y, int cx, int cy, boolean up) {
        setFill(up ? 0x43 : 0x47);
        fillRect(x, y, cx, 1);
        fillRect(x, y + 1, 1, cy - 1);
        setFill(2);
        fillRect(x + 1, y + 1, cx - 2, cy - 2);
        setFill(up ? 0x47 : 0x43);
        fillRect(x + 1, y + cy - 1, cx - 1, 1);
        fillRect(x + cx - 1, y + 1, 1, cy - 2);
    }

    /**
     * Draws two nested one-pixel rings around a fill-2 interior. The bottom and right outer edges
     * are drawn after the interior and span the full width and height, so they overlap the
     * corners. The brush is not restored afterwards.
     */
    public void paintChildButton(int x, int y, int cx, int cy, boolean pressed) {
        setFill(pressed ? 0x48 : 2);
        fillRect(x, y, cx - 1, 1);
        fillRect(x, y + 1, 1, cy - 2);
        setFill(pressed ? 2 : 0x43);
        fillRect(x + 1, y + 1, cx - 3, 1);
        fillRect(x + 1, y + 2, 1, cy - 4);
        setFill(2);
        fillRect(x + 2, y + 2, cx - 4, cy - 4);
        setFill(pressed ? 0x48 : 4);
        fillRect(x, y + cy - 1, cx, 1);
        fillRect(x + cx - 1, y, 1, cy);
        setFill(pressed ? 2 : 0x48);
        fillRect(x + 1, y + cy - 2, cx - 2, 1);
        fillRect(x + cx - 2, y + 1, 1, cy - 2);
    }

    /**
     * Same layout as paint3dRect, but with a second inner ring and a caller-chosen interior fill
     * inset by two pixels on each side.
     */
    public void paintThick3dRect(int x, int y, int cx, int cy, boolean up, int nInterior) {
        setFill(up ? 0x43 : 0x47);
        fillRect(x, y, cx, 1);
        fillRect(x, y + 1, 1, cy - 1);
        setFill(up ? 0x49 : 0x48);
        fillRect(x + 1, y + 1, cx - 2, 1);
        fillRect(x + 1, y + 2, 1, cy - 3);
        setFill(nInterior);
        fillRect(x + 2, y + 2, cx - 4, cy - 4);
        setFill(up ? 0x47 : 0x43);
        fillRect(x + 1, y + cy - 1, cx - 1, 1);
        fillRect(x + cx - 1, y + 1, 1, cy - 2);
        setFill(up ? 0x48 : 0x49);
        fillRect(x + 2, y + cy - 2, cx - 3, 1);
        fillRect(x + cx - 2, y + 2, 1, cy - 4);
    }

    /**
     * originX holds the negative of the translation applied so far, so dx is the gap between the
     * requested viewport and the current offset. For example, starting at origin 0, viewport 10
     * gives dx 10 and origin -10. Repeating viewport 10 then gives dx 0, and moving to 25 gives dx
     * 15 and origin -25. The pen position is shifted by the same amount so it stays in the same
     * place.
     */
    protected void clipEx() {
        int dx = originX - prevViewportX + viewportX;
        int dy = originY - prevViewportY + viewportY;
        translate(dx, dy);
        originX -= dx;
        originY -= dy;
        penX -= dx;
        penY -= dy;
    }

    public void setViewportOrg(int x, int y) {
        viewportX = x;
        viewportY = y;
        clipEx();
    }

    public void arc(int x, int y, int cx, int cy, int startAngle, int arcAngle) {
        if (!brush.isHollow()) {
            fillArc(x, y, cx, cy, startAngle, arcAngle);
        }
        if (!pen.isNull()) {
            frameArc(x, y, cx, cy, startAngle, arcAngle);
        }
    }

    public void rectangle(RZ rect) {
        rectangle(rect.x, rect.y, rect.width, rect.height);
    }

    public void rectangle(int x, int y, int cx, int cy) {
        if (!brush.isHollow()) {
            fillRect(x, y, cx, cy);
        }
        if (!pen.isNull()) {
            frameRect(x, y, cx, cy);
        }
    }

    /**
     * The fill primitive receives corner coordinates. The frame is the normalised square-cornered
     * bounding box, so the corner arcs affect only the fill.
     */
    public void rectangle(int x1, int y1, int x2, int y2, int arcw, int arch) {
        if (!brush.isHollow()) {
            fillRect(x1, y1, x2, y2, arcw, arch);
        }
        if (!pen.isNull()) {
            frameRect(RI.min(x1, x2), RI.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        }
    }

    public void frameRect(RZ rect) {
        frameRect(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Uses XOR for both fill and frame, following the current brush and pen, then returns to paint
     * mode.
     */
    public void invert(int x, int y, int cx, int cy) {
        setXORMode();
        rectangle(x, y, cx, cy);
        setPaintMode();
    }

    public void invert(CZ pt) {
        setXORMode();
        polygon(pt);
        setPaintMode();
    }

    public void oval(int x, int y, int cx, int cy) {
        if (!brush.isHollow()) {
            fillOval(x, y, cx, cy);
        }
        if (!pen.isNull()) {
            frameOval(x, y, cx, cy);
        }
    }

    public void patInvert(int x, int y, int cx, int cy) {
        setXORMode();
        fillRect(x, y, cx, cy);
        setPaintMode();
    }

    public void patCopy(int x, int y, int cx, int cy) {
        if (!brush.isHollow()) {
            fillRect(x, y, cx, cy);
        }
    }

    /**
     * Saves the brush, fills with a solid colour, then copies the saved brush back, so the
     * caller's brush settings are kept.
     */
    public void fillWithColor(int x, int y, int cx, int cy, int color) {
        savedBrush.copy(brushState);
        setFill(color);
        fillRect(x, y, cx, cy);
        setFill(savedBrush);
    }

    public void blackness(int x, int y, int cx, int cy) {
        fillWithColor(x, y, cx, cy, 4);
    }

    /**
     * Takes two corners and passes width and height. If x2 < x1 the width is negative, and how
     * that is handled depends on the subclass.
     */
    public void clip(int x1, int y1, int x2, int y2) {
        setClipRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void clip(QZ clipRect) {
        clip(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
    }

    public void clip(RZ rect) {
        setClipRect(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Sets the clip, then returns 2 if the resulting clip bounds have no area and 3 otherwise.
     */
    public int clipEx(int x1, int y1, int x2, int y2) {
        setClipRect(x1, y1, x2 - x1, y2 - y1);
        RZ rect = getClipBounds();
        return (rect.width <= 0 || rect.height <= 0) ? 2 : 3;
    }

    public int clipEx(QZ rect) {
        return clipEx(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void saveClip() {
        saveClipArea();
    }

    public void saveClip(QZ clipRect) {
        saveClip(clipRect.left, clipRect.top, clipRect.right - clipRect.left, clipRect.bottom - clipRect.top);
    }

    /**
     * Pushes the current clip before narrowing it; each call must be matched by restoreClip.
     */
    public void saveClip(int clipLeft, int clipTop, int clipWidth, int clipHeight) {
        saveClipArea();
        setClipRect(clipLeft, clipTop, clipWidth, clipHeight);
    }

    public void restoreClip() {
        restoreClipArea();
    }

    public void polygon(int[] xPoints, int[] yPoints, int nPoints) {
        if (!brush.isHollow()) {
            fillPolygon(xPoints, yPoints, nPoints);
        }
        if (!pen.isNull()) {
            polyLine(xPoints, yPoints, nPoints);
        }
    }

    public void polygon(CZ pt) {
        if (!brush.isHollow()) {
            fillPolygon(pt);
        }
        if (!pen.isNull()) {
            framePolygon(pt);
        }
    }

    public void moveTo(int x, int y) {
        penX = x;
        penY = y;
    }

    /**
     * Draws from the stored pen position. drawLine updates that position even when the pen is
     * null, so moveTo and lineTo sequences stay consistent.
     */
    public void lineTo(int x, int y) {
        drawLine(penX, penY, x, y);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        if (!pen.isNull()) {
            line(x1, y1, x2, y2);
        }
        penX = x2;
        penY = y2;
    }

    public void drawSegment(UZ s) {
        drawLine(s.x1, s.y1, s.x2, s.y2);
    }

    public void invert(TZ pRgn) {
        // Inverts the whole region, using a bounding area of ±100000 as the limit.
        invert(pRgn, -100000, -100000, 200000, 200000);
    }

    /**
     * Each region rectangle is cut to the given bounds and XOR-filled. scratchRect is reloaded on
     * every pass because the intersection is read back from it. An empty region never switches out
     * of paint mode.
     */
    public void invert(TZ pRgn, int x, int y, int cx, int cy) {
        int nRects = pRgn.getNrRects();
        if (nRects != 0) {
            setXORMode();
            for (int i = 0; i < nRects; ++i) {
                scratchRect.set(x, y, x + cx, y + cy);
                if (scratchRect.intersect(pRgn.getRect(i))) {
                    fillRect(scratchRect.left, scratchRect.top, scratchRect.getWidth(), scratchRect.getHeight());
                }
            }
            setPaintMode();
        }
    }

    public int getTextExtentX(String str) {
        return getTextWidth(str);
    }

    public int getTextExtentX(CI.R_2 str) {
        return getTextWidth(str.m_chars, 0, str.m_nLength);
    }

    public int getTextExtentX(CI.R_2 str, int pos, int len) {
        return getTextWidth(str.m_chars, pos, len);
    }

    public int getTextExtentX(char ch) {
        return getTextWidth(ch);
    }

    public boolean isAntialiasingOn() {
        return getAntialiasing() == 1;
    }

    public boolean isDefaultInfo() {
        return false;
    }

    public boolean isPrinting() {
        return (flags & 1) != 0;
    }

    public void setFont(T_2 font) {
        setFont(font, 100, getLogPixelsY());
    }

    public void setTextColor(int textColorIndex) {
        textColor = textColorIndex;
        font.setColor(new SZ(textColorIndex));
    }

    public void getTextExtent(CI.R_2 tinyStr, VZ size) {
        size.cx = getTextExtentX(tinyStr);
        size.cy = getTextHeight();
    }

    public void getTextExtent(CI.R_2 tinyStr, int pos, int len, VZ size) {
        size.cx = getTextExtentX(tinyStr, pos, len);
        size.cy = getTextHeight();
    }

    /**
     * Returns true only when a clip is given and the text box, from x,y to the text width and
     * height, does not fit inside it. In that case the clip has already been pushed, and the
     * caller must call restoreClip.
     */
    private boolean contains(CI.R_2 tinyStr, int pos, int len, int x, int y, QZ clip) {
        boolean saveClip = clip != null && !clip.contains(x, y, x + getTextExtentX(tinyStr, pos, len), y + getTextHeight());
        if (saveClip) {
            saveClip(clip);
        }
        return saveClip;
    }
    
    /**
     * opts may only carry the two flags made by digitSubstitutionFlags. x,y is the top-left of the
     * text: the simple path adds the ascent to reach the baseline. Custom spacing or flags go to
     * the shared TI helper. Clipping is applied only when opaque is true, and a zero or negative
     * len draws nothing.
     */
    public void textOut(int x, int y, boolean opaque, QZ clip, CI.R_2 text, int pos, int len,  PI nSpace, long opts) {
        assert (opts & ~(0x10000000L|0x20000000L)) == 0;
        if (len > 0) {
            boolean restoreClip = opaque && contains(text, pos, len, x, y, clip);
            if (nSpace != null || opts != 0) {
                TI tmpConv = copy();
                tmpConv.textOut(this, x, y, text, pos, len, nSpace, opts);
            } else {
                drawChars(text, pos, len, x, y + getTextAscent());
            }
            if (restoreClip) {
                restoreClip();
            }
        }
    }
    
    public final void textOut(int x, int y, boolean opaque, QZ clip, CI.R_2 text, int pos, int len,  PI nSpace) {
        textOut(x, y, opaque, clip, text, pos, len, nSpace, 0L);
    }
    
    public final void textOut(int x, int y, boolean opaque, QZ clip, CI.R_2 text, PI nSpace) {
        textOut(x, y, opaque, clip, text, 0, text.m_nLength, nSpace);
    }
    
    public final void textOut(int x, int y, boolean opaque, QZ clip, CI.R_2 text) {
        textOut(x, y, opaque, clip, text, null);
    }

    public final void textOut(CI.R_2 str, QZ targetRect, QZ clipRect, PI nSpace) {
        textOut(targetRect.left, targetRect.top, true, clipRect, str, nSpace);
    }

    /**
     * Draws the string as runs split at each recorded space position. After each run, x moves on
     * by that entry's preceding-string width plus its character width, and the next run starts at
     * the space itself. The clip is pushed only when the target rectangle is not inside the clip
     * rectangle.
     */
    public void textOut(CI.NZ str, QZ targetRect, QZ clipRect) {
        boolean restoreClip = !clipRect.contains(targetRect);
        if (restoreClip) {
            saveClip(clipRect);
        }
        int last = 0;
        int x = targetRect.left;
        int y = targetRect.top + getTextAscent();
        for (int i = 0; i < str.m_nSpaceChars; i++) {
            GJ info = str.m_spaceChars[i];
            int pos = info.m_nPos;
            drawChars(str, last, pos - last, x, y);
            last = pos;
            x += info.m_nWidthOfStringBefore + info.m_nCharWidth;
        }
        drawChars(str, last, str.m_nLength - last, x, y);
        if (restoreClip) {
            restoreClip();
        }
    }

    /**
     * Copies the rectangle into workRect, draws, then writes back only width and height, leaving x
     * and y as they were. The two overloads that follow do the same.
     */
    public void drawText(CI.R_2 tinyStr, RZ targetRc, long nFlags) {
        workRect.set(targetRc);
        drawText(tinyStr, workRect, nFlags);
        targetRc.width = workRect.getWidth();
        targetRc.height = workRect.getHeight();
    }

    public void drawText(CI.R_2 tinyStr, RZ targetRc, QI formatString) {
        workRect.set(targetRc);
        drawText(tinyStr, workRect, formatString);
        targetRc.width = workRect.getWidth();
        targetRc.height = workRect.getHeight();
    }

    public void drawText(CI.R_2 tinyStr, RZ targetRc, QI formatString, long nFlags) {
        workRect.set(targetRc);
        drawText(tinyStr, workRect, formatString, nFlags);
        targetRc.width = workRect.getWidth();
        targetRc.height = workRect.getHeight();
    }

    /**
     * Despite its name this never copies. It creates one TI on first use and returns that same
     * instance every time afterwards.
     */
    protected TI copy() {
        if (textDrawer == null) {
            textDrawer = new TI(null, group);
        }
        return textDrawer;
    }

    // Returns the substitution flag only when the range contains an ASCII digit
    protected final long digitSubstitutionFlags(char[] chars, int pos, int len) {
        // The default flag is 0x10000000. It becomes 0x20000000 when the helper resolves the
        // range's reading order as 2, a check made even when no digit is present. For example,
        // "ab3" returns the chosen flag and "abc" returns 0.
        assert (flags & 4) != 0 && nesting == 0: "Shouldn't call this when there is no possibility of digit substitution";
        long flag = 0x10000000L;
        TI tmpConv = copy();
        if (tmpConv.I().resolveContextReadingOrder(chars, pos, len) == 2) {
            flag = 0x20000000L;
        }
        pos += len;
        for (int i = pos - len; i < pos; i++) {
            char cch = chars[i];
            if (cch <= '9' && cch >= '0') {
                return flag;
            }
        }
        return 0L;
    }

    public void drawText(CI.R_2 tinyStr, QZ targetRc, QI formatString) {
        copy().drawText(this, tinyStr, targetRc, formatString, 0L);
    }

    public void drawText(CI.R_2 tinyStr, QZ targetRc, QI formatString, long flags) {
        copy().drawText(this, tinyStr, targetRc, formatString, flags);
    }

    public void drawText(OI tinyStr, QZ targetRc, long flags) {
        copy().drawText(this, tinyStr, targetRc, flags);
    }

    public void drawText(CI.R_2 tinyStr, QZ targetRc, long flags) {
        drawText(tinyStr, targetRc, flags, null);
    }

    public void drawText(CI.R_2 tinyStr, QZ targetRc, long flags, PI nDistance) {
        copy().drawText(this, tinyStr, targetRc, flags, nDistance);
    }

    /**
     * y is the baseline. The underline goes half the descent below it and the strikeout a third of
     * the ascent above it; for example, with ascent 12 and descent 4 these are y-4 and y+2. The
     * pen is left set to the text colour with width 1.
     */
    public void drawChars(CI.R_2 str, int pos, int len, int x, int y) {
        if (len != 0) {
            drawText(str.m_chars, pos, len, x, y);
            if (font.m_bStrikeout || font.m_bUnderline) {
                setPen(1, 1, textColor);
                int x2 = x + getTextExtentX(str, pos, len);
                if (font.m_bUnderline) {
                    drawLine(x, y  + getTextDescent() / 2, x2, y + getTextDescent() / 2);
                }
                if (font.m_bStrikeout) {
                    drawLine(x, y  - getTextAscent() / 3, x2, y - getTextAscent() / 3);
                }
            }
        }
    }

    public void drawChars(CI.R_2 str, int pos, int len, int x, int y, double dAngle) {
        // Falls back to unrotated drawing when the angle is zero or rotation is turned off through
        // setTextRotate.
        if (dAngle == 0.0 || !canRotateText()) {
            drawChars(str, pos, len, x, y);
        } else if (len != 0) {
            drawText(str.m_chars, pos, len, x, y, dAngle);
            if (font.m_bStrikeout || font.m_bUnderline) {
                setPen(1, 20, textColor);
                // The underline runs from the origin along the direction (cos, sin) for the text
                // width. The strikeout start is moved along the perpendicular (-sin, cos) by
                // descent minus half the height (integer division), and the line then runs
                // parallel to the underline.
                double dSin = Math.sin(dAngle);
                double dCos = Math.cos(dAngle);
                int textExtent = getTextExtentX(str, pos, len);
                if (font.m_bUnderline) {
                    drawLine(x, y,
                             (int) (x + textExtent * dCos + 0.5),
                             (int) (y + textExtent * dSin + 0.5));
                }
                if (font.m_bStrikeout) {
                    int xStart = (int)(x - dSin * getTextDescent() +  dSin * (getTextHeight() / 2) + 0.5);
                    int yStart = (int)(y + dCos * getTextDescent() - dCos * (getTextHeight() / 2) + 0.5);
                    drawLine(xStart, yStart,
                             (int) (xStart + textExtent * dCos + 0.5),
                             (int) (yStart + textExtent * dSin + 0.5));
                }
            }
        }
    }

    public Z_2 getCurrentPen() {
        return pen;
    }

    public I_2 getCurrentBrush() {
        return brush;
    }

    public T_2 getCurrentFont() {
        return font;
    }

    /**
     * A current colour index of -1, which setFont(null) sets, always fails the match so that the
     * next font is realised. A null current name matches any name. The new font is copied in
     * whether or not it matched.
     */
    protected boolean matchesFont(T_2 newFont) {
        boolean retval = font.getColor().getIndex() != -1 && font.m_nHeight == newFont.m_nHeight &&
            font.m_bBold == newFont.m_bBold && font.m_bItalic == newFont.m_bItalic && 
            (font.m_name == null || font.m_name.equals(newFont.m_name));
        font.copy(newFont);
        return retval;
    }

    /**
     * textColor is updated even when the font is unchanged. setFnt is called only when the font
     * attributes, requested scale, render resolution or the context's own scale differ from the
     * cached values, so repeated identical calls cost nothing.
     */
    public void setFont(T_2 font, int scale, int renderRes) {
        if (font == null) {
            fontRes = fontScale = cachedScale = -1;
            this.font.setColor(new SZ(-1));
        } else {
            textColor = font.getColor().getIndex();
            if (!matchesFont(font) || scale != fontScale || renderRes != fontRes || getScale() != cachedScale) {
                fontScale = scale;
                fontRes = renderRes;
                cachedScale = getScale();
                setFnt(font, scale, renderRes);
            }
        }
    }

    /**
     * Falls back to the logical Y resolution, or to scale 100 in getFontScale, when no font has
     * been realised.
     */
    public int getFontRes() {
        return (fontRes != -1) ? fontRes : getLogPixelsY();
    }

    public int getFontScale() {
        return (fontScale != -1) ? fontScale : 100;
    }

    public void setImageMap(HI map) {
        imageMap = map;
    }

    public HI getImageMap() {
        return imageMap;
    }

    public boolean isScaleBrushes() {
        return scaleBrushes;
    }

    public void setScaleBrushes(boolean set) {
        scaleBrushes = set;
    }

    /**
     * Neither pie-slice primitive is implemented here. With assertions on, each throws
     * AssertionError; with them off, each draws nothing.
     */
    public void fillPieSlice(double x, double y, double cx, double cy, double startAngle, double sweepAngle) {
        assert (false);
    }

    public void framePieSlice(double x, double y, double cx, double cy, double startAngle, double sweepAngle) {
        assert (false);
    }

    public void pieSlice(double x, double y, double cx, double cy, double startAngle, double sweepAngle) {
        if (!brush.isHollow()) {
            fillPieSlice(x, y, cx, cy, startAngle, sweepAngle);
        }
        if (!pen.isNull()) {
            framePieSlice(x, y, cx, cy, startAngle, sweepAngle);
        }
    }

    public LockableGroup getGroup() {
        return group;
    }

    /**
     * Returns 1 when the border weight converts to an odd or non-positive number of device pixels,
     * and 0 when it is even. For example, at 96 pixels per inch, 15 twips gives 1 pixel and
     * returns 1, while 30 twips gives 2 and returns 0.
     */
    public int getLineOffsetX(IZ info) {
        int wBorder = twips2DeviceX(info.getWeight());
        return (wBorder <= 0 || (wBorder % 2) != 0) ? 1 : 0;
    }

    public int getLineOffsetY(IZ info) {
        int hBorder = twips2DeviceY(info.getWeight());
        return (hBorder <= 0 || (hBorder % 2) != 0) ? 1 : 0;
    }

    /**
     * Multiplies in long to avoid int overflow, then truncates toward zero.
     */
    private static int applyScale(int n, int scalePercent) {
        return (int)(((long) n * scalePercent) / 100L);
    }

    /**
     * Rounds when isScaleRequired is true and truncates otherwise. For example, 15 at 50% is 7.5,
     * which RI.roundInt rounds, while the truncating path gives 7.
     */
    protected static int percentOf(int n, int percent, boolean isScaleRequired) {
        if(percent == 100) {
            return n;
        }
        return isScaleRequired ? roundScaled(n, percent) : applyScale(n, percent);
    }

    public int getPercentOfTextHeight(int percent, boolean isScaleRequired) {
        return percentOf(getTextHeight(), percent, isScaleRequired);
    }

    public int getPercentOfTextAscent(int percent, boolean isScaleRequired) {
        return percentOf(getTextAscent(), percent, isScaleRequired);
    }

    /**
     * With scale the half-width is rounded, otherwise it uses integer division; for cx 5 that is
     * round(2.5) versus 2.
     */
    public int getCenterX(int x, int cx, boolean scale) {
        return x + (scale ? round(cx/ 2.0): cx / 2);
    }

    public int getCenterY(int y, int cy, boolean scale) {
        return y + (scale ? round(cy / 2.0): cy / 2);
    }

    public int getLeftFromCenter(int centerX, int cx, boolean scale) {
        return centerX - (scale ? round(cx / 2.0) : cx / 2);
    }

    public int getTopFromCenter(int centerY, int cy, boolean scale) {
        return centerY - (scale ? round(cy / 2.0): cy / 2);
    }

    public int twips2DrawX(int twips) {
        return twips2DeviceX(twips);
    }

    public int device2DrawX(int n) {
        return n;
    }

    public int draw2DeviceX(int n) {
        return n;
    }
    public int draw2DeviceY(int n) {
        return n;
    }

    /**
     * Converts font height from twips at renderRes. For example, 240 twips at 96 gives 16 pixels.
     * Scale is applied on top only when renderRes differs from the logical Y resolution scaled by
     * scale; otherwise the value is returned unscaled.
     */
    protected int fontHeightDevice(T_2 font, int scale, int renderRes) {
        double n64 = ((double) font.m_nHeight) * renderRes;
        if (scale != 100 && roundScaled(getLogPixelsY(), scale) != renderRes) {
            return roundScaled(n64/ 1440.0, scale);
        }
        return round(n64/ 1440.0);
    }
    
    public abstract void clip(int[] xPoints, int[] yPoints, int nPoints);
}
