package T;

/**
 * Where a graphic object lies on its sheet: the two corners in the units CZ.addObject takes.
 */
public class MS {
    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;

    public MS(final double x1, final double y1, final double x2, final double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }
}
