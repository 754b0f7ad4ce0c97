package P;

/**
 * Colour palette. Colour values below getNumColors() are palette indices; other values carry an
 * actual RGB (0xRRGGBB) in the low 24 bits. An actual RGB that would read as an index is tagged
 * with 0x01000000.
 */
public class UI {
    private static final int NUM_COLORS = 86;
    private final int[] colors = new int[NUM_COLORS];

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

    public void setRGB(int index, int rgb) {
        this.colors[index] = rgb & 0xFFFFFF;
    }
}
