package M;

/**
 * Static math helpers on doubles.
 */
public final class Z_2 {
    private Z_2() {
    }

    /**
     * Clamps value into [min, max]: values below min give min, values above max give max.
     */
    public static double bound(double min, double value, double max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Clamps value into [min, max], as bound does for doubles.
     */
    public static int bound(int min, int value, int max) {
        return (value < min) ? min : ((value > max) ? max : value);
    }

    public static int min(int a, int b) {
        return (a < b) ? a : b;
    }

    public static double ceil(double d) {
        return Math.ceil(d);
    }

    public static double floor(double d) {
        return Math.floor(d);
    }

    public static double fabs(double d) {
        return Math.abs(d);
    }

    public static double log10(double d) {
        return Math.log10(d);
    }

    /**
     * 10 raised to a whole power; pow10(-2) is 0.01.
     */
    public static double pow10(int exponent) {
        return Math.pow(10.0, exponent);
    }

    /**
     * Rounds to the nearest whole number, halves up: 2.5 gives 3 and -2.5 gives -2.
     */
    public static int round5(double d) {
        return (int) Math.floor(d + 0.5);
    }

    public static double cos(double radians) {
        return Math.cos(radians);
    }

    public static double sin(double radians) {
        return Math.sin(radians);
    }
}
