/*
 * Keeps the eight border edges of a cell format in three parallel arrays indexed by the edge's
 * position: a style, a colour, and whether that colour is a book colour value or an RGB. Every
 * setter goes through set, which also raises the edge's bit in the changed mask and marks the
 * property defined, so isChangedAndDefined can pick out the edges to write. Colours are resolved
 * through the owning format's palette when read as RGB, and are turned into book values on request
 * or in bulk by values2Indexes. copy clones the arrays, so two copies never share them.
 */
package T;

import CI.LZ;
import CI.MZ;
import CI.SI;

/**
 * The border group of a cell format: a style and a colour for each edge, the inside lines and the
 * diagonals. A colour is either an RGB or a colour value of the book (palette index or tagged
 * RGB). Borders read from cells are marked unchanged, so only borders set afterwards are written.
 */
public class KZ extends MZ implements HZ {
    /**
     * Indexed by the short style value that toStyle accepts, so valid values run from 0 to 13 and
     * the order of the entries is the mapping from value to style.
     */
    private static final EStyle[] styles = {
        eBorderNone, eBorderThin, eBorderMedium, eBorderDashed, eBorderDotted, eBorderThick, eBorderDouble,
        eBorderHair, eBorderMediumDashed, eBorderDashDot, eBorderMediumDashDot, eBorderDashDotDot,
        eBorderMediumDashDotDot, eBorderSlantedDashDot
    };
    /**
     * The number of edges, the length of each per-edge array and the width of the changed mask;
     * every getPosition used here must fall in 0 to 7, or the array access throws.
     */
    private static final int COUNT = 8;

    private final KC format;
    private EStyle[] style = new EStyle[COUNT];
    private int[] color = new int[COUNT];
    private boolean[] colorIndex = new boolean[COUNT];
    /**
     * Bit i is set when edge position i last got a value through set; init clears the mask and
     * setAllChanged fills it.
     */
    private int changed;

    public KZ(KC format) {
        super(format);
        this.format = format;
        init();
    }

    protected KZ(KZ that, SI copyContext) {
        super(that, copyContext);
        format = that.format;
    }

    public void init() {
        super.init();
        clearAll();
        changed = 0;
    }

    public CI.KB newInstance(SI copyContext) {
        return new KZ(this, copyContext);
    }

    public void copy(CI.X_2 source, SI copyContext) {
        KZ that = (KZ)source;
        // Cloned so that later sets on one object leave the other's edges untouched.
        style = (EStyle[])that.style.clone();
        color = (int[])that.color.clone();
        colorIndex = (boolean[])that.colorIndex.clone();
        changed = that.changed;
        super.copy(source, copyContext);
    }

    private static EStyle toStyle(short value) throws CI.MC {
        // Negative values and values of 14 or more are refused with CI.MC rather than failing on
        // the array.
        if (value < 0 || value >= styles.length) {
            throw new CI.MC();
        }
        return styles[value];
    }

    public void clearAll() {
        for (int i = 0; i < COUNT; i++) {
            style[i] = eBorderNone;
            color[i] = 0;
            colorIndex[i] = true;
        }
    }

    // Clears the edge's style and colour; whether it is defined stays as it is.
    public void clear(HZ.EProperty eProperty) {
        int i = eProperty.getPosition();
        style[i] = eBorderNone;
        color[i] = 0;
        colorIndex[i] = true;
    }

    public int getColor(HZ.EProperty eProperty) {
        int i = eProperty.getPosition();
        return colorIndex[i] ? format.getPalette().getRGB(color[i]) : color[i];
    }

    public int getColorIndex(HZ.EProperty eProperty) {
        int i = eProperty.getPosition();
        // An RGB edge is converted on each call without storing the result; a colour already held
        // as a book value comes back as stored.
        return colorIndex[i] ? color[i] : P.BI_2.toColorValue(format.getPalette(), P.UI.getActualRGB(
            P.UI.getRValue(color[i]), P.UI.getGValue(color[i]), P.UI.getBValue(color[i])));
    }

    public EStyle getStyle(HZ.EProperty eProperty) {
        return style[eProperty.getPosition()];
    }

    public boolean isColorIndex(HZ.EProperty eProperty) {
        return colorIndex[eProperty.getPosition()];
    }

    public boolean isSameStyle(HZ.EProperty eProperty, short value) {
        return style[eProperty.getPosition()].getValue() == value;
    }

    private void set(HZ.EProperty eProperty, EStyle eStyle, int n, boolean isIndex) {
        int i = eProperty.getPosition();
        style[i] = eStyle;
        color[i] = n;
        colorIndex[i] = isIndex;
        // One bit per edge position, e.g. position 3 sets 0x08.
        changed |= 1 << i;
        setDefineProp(eProperty, true);
    }

    /**
     * The alpha part is stripped, so only the RGB is stored and later compared.
     */
    public void setStyleAndColor(HZ.EProperty eProperty, EStyle eStyle, int n) {
        set(eProperty, eStyle, P.UI.stripAValue(n), false);
    }

    public void setStyleAndColorIndex(HZ.EProperty eProperty, EStyle eStyle, int n) {
        set(eProperty, eStyle, n, true);
    }

    public void setStyleAndColorIndex(HZ.EProperty eProperty, short value, int n) throws CI.MC {
        setStyleAndColorIndex(eProperty, toStyle(value), n);
    }

    public void setStyle(HZ.EProperty eProperty, EStyle eStyle) {
        // Keeps the edge's current colour and its kind, so only the style changes, yet the edge
        // still counts as changed.
        int i = eProperty.getPosition();
        set(eProperty, eStyle, color[i], colorIndex[i]);
    }

    public void setStyle(HZ.EProperty eProperty, short value) throws CI.MC {
        setStyle(eProperty, toStyle(value));
    }

    /**
     * Keeps the style and stores the colour as RGB, even when the edge held a book colour value
     * before.
     */
    public void setColor(HZ.EProperty eProperty, int n) {
        set(eProperty, style[eProperty.getPosition()], P.UI.stripAValue(n), false);
    }

    public boolean isChanged() {
        return changed != 0;
    }

    public boolean isChangedAndDefined(HZ.EProperty eProperty) {
        return (changed & 1 << eProperty.getPosition()) != 0 && isDefineProp(eProperty);
    }

    public void setAllChanged(boolean value) {
        // With COUNT at 8 this gives 0xFF, one bit for each edge.
        changed = value ? (1 << COUNT) - 1 : 0;
    }

    // Turns the RGB colours into colour values of the book, as cells store them.
    public void values2Indexes() {
        for (int i = 0; i < COUNT; i++) {
            // Edges already holding book values are left alone; converted ones become indexes, so
            // getColor then looks them up in the palette.
            if (!colorIndex[i]) {
                color[i] = P.BI_2.toColorValue(format.getPalette(), P.UI.getActualRGB(
                    P.UI.getRValue(color[i]), P.UI.getGValue(color[i]), P.UI.getBValue(color[i])));
                colorIndex[i] = true;
            }
        }
    }

    // Orders edge by edge by the defined flag, then style and colour; 0 when they agree.
    public int compare(CI.X_2 other, SI copyContext) {
        KZ that = (KZ)other;
        for (int i = 0; i < COUNT; i++) {
            HZ.EProperty eProperty = edge(i);
            boolean defined = isDefineProp(eProperty);
            if (defined != that.isDefineProp(eProperty)) {
                // A defined edge sorts after an undefined one at the same position; two undefined
                // edges are not compared further.
                return defined ? 1 : -1;
            }
            if (defined) {
                int result = Integer.compare(style[i].getValue(), that.style[i].getValue());
                if (result == 0) {
                    // Colours are compared as resolved RGB, so a book value and an RGB that
                    // resolve to the same RGB compare equal.
                    result = Integer.compare(getColor(eProperty), that.getColor(eProperty));
                }
                if (result != 0) {
                    return result;
                }
            }
        }
        return 0;
    }

    private static HZ.EProperty edge(int position) {
        // Built on every call; the lookup is a linear search by position, and a position that
        // matches no edge gives null.
        HZ.EProperty[] edges = {eBorderBottom, eBorderDiagDown, eBorderDiagUp, eBorderInsideHoriz, eBorderInsideVert,
            eBorderLeft, eBorderRight, eBorderTop};
        for (int i = 0; i < edges.length; i++) {
            if (edges[i].getPosition() == position) {
                return edges[i];
            }
        }
        return null;
    }

    public void validateProperty(LZ.EProperty property) throws CI.MC {
        if (!(property instanceof HZ.EProperty)) {
            throw new CI.MC();
        }
    }
}
