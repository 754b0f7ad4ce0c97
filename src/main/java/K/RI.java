package K;

/**
 * Static integer helpers.
 */
public final class RI {
    private RI() {
    }

    /**
     * Rounds half away from zero, so 2.5 gives 3 and -2.5 gives -3.
     */
    public static int roundInt(double d) {
        return (int) ((d < 0.0) ? (d - 0.5) : (d + 0.5));
    }

    public static int min(int a, int b) {
        return (a < b) ? a : b;
    }
}
