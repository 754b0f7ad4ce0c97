package S;

import app.core.LockableGroup;

import P.CZ;
import P.FI_2;
import P.H_2;
import P.IZ;
import P.JI;
import P.QZ;

import java.awt.image.BufferedImage;

/**
 * A drawing context that paints nothing but counts the colours a drawing uses: the brush colours
 * of its fills, the pen colours of its lines and the colours of its text, resolved through the
 * palette it is given. A drawing with pictures has colours it cannot know, and gives none.
 */
public class Q_2 extends P.GraphicsDC {
    private P.UI palette;
    private BI.E_2 colors;
    private boolean doTextLayout = true;

    public Q_2(LockableGroup group) {
        super(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), null, false, group);
    }

    // Without text layout the text gives its colour only; with it the text is also measured out.
    public void setDoTextLayout(boolean doTextLayout) {
        this.doTextLayout = doTextLayout;
    }

    public void setCountColors(P.UI palette) {
        this.palette = palette;
        colors = new BI.E_2(null, true, false, true);
    }

    public P.UI getPalette() {
        return palette;
    }

    // The colours counted, or null.
    public BI.E_2 getColors() {
        return colors;
    }

    private void count(int color) {
        if (colors != null) {
            colors.add(0xFF000000 | palette.getRGB(color));
        }
    }

    private void countBrush() {
        if (!brush.isHollow()) {
            count(brush.getFillColor());
            if (((H_2) brush).getStyle() != 1) {
                count(brush.getPatternColor());
            }
        }
    }

    private void countPen() {
        if (!pen.isNull()) {
            count(((IZ) pen).getColor());
        }
    }

    public void fillRect(int x, int y, int cx, int cy) {
        countBrush();
    }

    public void fillRect(int x1, int y1, int x2, int y2, int arcw, int arch) {
        countBrush();
    }

    public void frameRect(int x, int y, int cx, int cy) {
        countPen();
    }

    public void fillArc(int x, int y, int cx, int cy, int startAngle, int arcAngle) {
        countBrush();
    }

    public void frameArc(int x, int y, int cx, int cy, int startAngle, int arcAngle) {
        countPen();
    }

    public void fillOval(int x, int y, int cx, int cy) {
        countBrush();
    }

    public void frameOval(int x, int y, int cx, int cy) {
        countPen();
    }

    public void fillPieSlice(double x, double y, double cx, double cy, double startAngle, double sweepAngle) {
        countBrush();
    }

    public void framePieSlice(double x, double y, double cx, double cy, double startAngle, double sweepAngle) {
        countPen();
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int iStart, int nPointCount) {
        countBrush();
    }

    public void fillPolygon(CZ pt) {
        countBrush();
    }

    public void framePolygon(CZ pt) {
        countPen();
    }

    public void line(int x1, int y1, int x2, int y2) {
        countPen();
    }

    public void polyLine(int[] xPoints, int[] yPoints, int nPoints) {
        countPen();
    }

    public void drawText(char[] s, int pos, int len, int x, int y) {
        count(textColor);
        if (doTextLayout) {
            getTextWidth(s, pos, len);
        }
    }

    public void drawText(char[] s, int pos, int len, int x, int y, double dAngle) {
        drawText(s, pos, len, x, y);
    }

    public void drawImage(JI image, QZ srcRect) {
        colors = null;
    }

    public void drawIcon(FI_2 icon, int left, int top) {
        colors = null;
    }
}
