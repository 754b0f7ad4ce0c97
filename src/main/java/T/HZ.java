/*
 * Declares border keys and line styles for a cell's borders, plus operations that clear, read and
 * set a style and color for each border key. Keys are EProperty objects and styles are EStyle
 * objects, each built from a short code. Every setter takes the border key first, then the style,
 * then the int n where it has one.
 */
package T;

import CI.LZ;
import app.core.ErrorTypeBase;

/**
 * the holder for the cell border attributes.
 */
public interface HZ extends LZ {
    final class EProperty extends LZ.EProperty {
        private static int nextPosition = 0;

        /**
         * Returns a counter shared by every EProperty instance, since the field is static, and
         * advances it after reading, so the first call anywhere yields 0 and the next yields 1.
         */
        public int getNextPosition() {
            return nextPosition++;
        }

        public EProperty(short n) {
            super(n);
        }
    }

    EProperty eBorderBottom = new EProperty((short)0);
    EProperty eBorderDiagDown = new EProperty((short)1);
    EProperty eBorderDiagUp = new EProperty((short) 1);
    EProperty eBorderInsideHoriz = new EProperty((short)2);
    EProperty eBorderInsideVert = new EProperty((short)3);
    EProperty eBorderLeft = new EProperty((short)4);
    EProperty eBorderRight = new EProperty((short)5);
    EProperty eBorderTop = new EProperty((short)6);

    final class EStyle extends ErrorTypeBase {
        public EStyle(short n) {
            super(n);
        }
    }

    /**
     * Style codes run from 0 for no border up to 13, one code per constant in declaration order.
     */
    EStyle eBorderNone = new EStyle((short)0);
    EStyle eBorderThin = new EStyle((short) 1);
    EStyle eBorderMedium = new EStyle((short)2);
    EStyle eBorderDashed = new EStyle((short)3);
    EStyle eBorderDotted = new EStyle((short)4);
    EStyle eBorderThick = new EStyle((short)5);
    EStyle eBorderDouble = new EStyle((short) 6);
    EStyle eBorderHair = new EStyle((short)7);
    EStyle eBorderMediumDashed = new EStyle((short)8);
    EStyle eBorderDashDot = new EStyle((short)9);
    EStyle eBorderMediumDashDot = new EStyle((short)10);
    EStyle eBorderDashDotDot = new EStyle((short)11);
    EStyle eBorderMediumDashDotDot = new EStyle((short)12);
    EStyle eBorderSlantedDashDot = new EStyle((short)13);

    void clearAll();

    void clear(EProperty eProperty);

    int getColor(EProperty eProperty);

    int getColorIndex(EProperty eProperty);

    EStyle getStyle(EProperty eProperty);

    boolean isColorIndex(EProperty eProperty);

    void setStyleAndColor(EProperty eProperty, EStyle eStyle, int n);

    void setStyle(EProperty eProperty, EStyle eStyle);

    void setStyleAndColorIndex(EProperty eProperty, EStyle eStyle, int n);
}
