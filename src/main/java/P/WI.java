package P;

/**
 * A change of the palette entries from the start index to the end index.
 */
public class WI {
    private final int start;
    private final int end;

    public WI(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStartIndex() {
        return start;
    }

    public int getEndIndex() {
        return end;
    }
}
