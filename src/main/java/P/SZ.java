package P;

/**
 * A colour value: a palette index or an actual RGB as encoded by UI.
 */
public class SZ {
    private int index;

    // The actual colour read from a file, or -1 when only the index is known.
    private int rgb = -1;

    public SZ(int index) {
        this.index = index;
    }

    /** An actual colour and the palette index nearest to it. */
    public SZ(int rgb, int index) {
        this.rgb = rgb;
        this.index = index;
    }

    public int getRGB() {
        return this.rgb;
    }

    public int getIndex() {
        return this.index;
    }
}
