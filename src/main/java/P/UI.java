package P;

/**
 * Colour palette. Colour values below getNumColors() are palette indices; other values carry an
 * actual RGB (0xRRGGBB) in the low 24 bits. An actual RGB that would read as an index is tagged
 * with 0x01000000.
 */
public class UI {
    private static final int NUM_COLORS = 86;
    private final int[] colors = new int[NUM_COLORS];
    private final java.util.ArrayList<XI> listeners = new java.util.ArrayList<XI>();

    public static int getNumColors() {
        return NUM_COLORS;
    }

    public static int RGB(int red, int green, int blue) {
        return ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
    }

    public static int getRValue(int rgb) {
        return (rgb >> 16) & 0xFF;
    }

    public static int getGValue(int rgb) {
        return (rgb >> 8) & 0xFF;
    }

    public static int getBValue(int rgb) {
        return rgb & 0xFF;
    }

    public static int stripAValue(int color) {
        return color & 0xFFFFFF;
    }

    /**
     * Encodes an RGB as a colour value that is never taken for a palette index.
     */
    public static int getActualRGB(int red, int green, int blue) {
        int rgb = RGB(red, green, blue);
        return (rgb < NUM_COLORS) ? (rgb | 0x01000000) : rgb;
    }

    /**
     * Returns the RGB of a colour value: the palette entry for an index, else the low 24 bits.
     */
    public int getRGB(int color) {
        if (color >= 0 && color < NUM_COLORS) {
            return this.colors[color];
        }
        return color & 0xFFFFFF;
    }

    public int getRGB(SZ color) {
        return this.getRGB(color.getIndex());
    }

    // The red, green and blue parts of the RGB of a colour value.
    public int getRed(int color) {
        return getRValue(this.getRGB(color));
    }

    public int getGreen(int color) {
        return getGValue(this.getRGB(color));
    }

    public int getBlue(int color) {
        return getBValue(this.getRGB(color));
    }

    public void setRGB(int index, int rgb) {
        this.colors[index] = rgb & 0xFFFFFF;
        if (!this.listeners.isEmpty()) {
            WI change = new WI(index, index);
            for (XI listener : new java.util.ArrayList<XI>(this.listeners)) {
                listener.modified(change);
            }
        }
    }

    public void addPaletteListener(XI listener) {
        this.listeners.add(listener);
    }

    public void removePaletteListener(XI listener) {
        this.listeners.remove(listener);
    }

    /**
     * The workbook colour nearest to rgb (entries 8 to 63). The default index keeps a tie, so a
     * colour equal to the default's entry gives the default.
     */
    public int getNearestPaletteIndex(int rgb, int defaultIndex) {
        int best = defaultIndex;
        long bestDistance = (defaultIndex >= 0 && defaultIndex < NUM_COLORS) ? distance(this.colors[defaultIndex], rgb) : Long.MAX_VALUE;
        for (int index = 8; index <= 63; ++index) {
            long d = distance(this.colors[index], rgb);
            if (d < bestDistance) {
                best = index;
                bestDistance = d;
            }
        }
        return best;
    }

    // The workbook colour (entries 8 to 63) that stands for rgb.
    public int getFixedPaletteIndex(int rgb) {
        return this.getNearestPaletteIndex(rgb, 8);
    }

    private static long distance(int rgb1, int rgb2) {
        long r = getRValue(rgb1) - getRValue(rgb2);
        long g = getGValue(rgb1) - getGValue(rgb2);
        long b = getBValue(rgb1) - getBValue(rgb2);
        return r * r + g * g + b * b;
    }

    /**
     * Entries 0 to 3 take the system colours (window text, window, control, control text).
     */
    public static boolean isExcelSystemColor(int color) {
        return color >= 0 && color <= 3;
    }

    // Entries 8 to 63 are the workbook's own colours.
    public static boolean isExcelPaletteColor(int color) {
        return color >= 8 && color <= 63;
    }

    public static boolean isPaletteColor(int color) {
        return color >= 0 && color < NUM_COLORS;
    }
}
