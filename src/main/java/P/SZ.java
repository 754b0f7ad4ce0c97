package P;

/**
 * A colour value: a palette index or an actual RGB as encoded by UI.
 */
public class SZ {
    private int index;

    public SZ(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }
}
