package F;

/**
 * An axis-aligned box given by its minimum and maximum corners. Both corners are mutable.
 */
public class Z_2 {
    private final H_2 min = new H_2();
    private final H_2 max = new H_2();

    public H_2 getMin() {
        return this.min;
    }

    public H_2 getMax() {
        return this.max;
    }
}
