package P;

/**
 * Polygon with int vertices. npoints may be reset to 0 to reuse the arrays.
 */
public class CZ {
    public int npoints;
    public int[] xpoints = new int[4];
    public int[] ypoints = new int[4];

    public void addPoint(int x, int y) {
        if (this.npoints == this.xpoints.length) {
            this.xpoints = java.util.Arrays.copyOf(this.xpoints, this.npoints * 2);
            this.ypoints = java.util.Arrays.copyOf(this.ypoints, this.npoints * 2);
        }
        this.xpoints[this.npoints] = x;
        this.ypoints[this.npoints] = y;
        this.npoints++;
    }

    /**
     * Makes this polygon a copy of the given one.
     */
    public void set(CZ polygon) {
        this.npoints = 0;
        for (int i = 0; i < polygon.npoints; i++) {
            this.addPoint(polygon.xpoints[i], polygon.ypoints[i]);
        }
    }

    public void translate(int dx, int dy) {
        for (int i = 0; i < this.npoints; i++) {
            this.xpoints[i] += dx;
            this.ypoints[i] += dy;
        }
    }

    /**
     * Even-odd test: the point is inside when a ray to its right crosses the outline an odd
     * number of times.
     */
    public boolean contains(int x, int y) {
        boolean inside = false;
        for (int i = 0, j = this.npoints - 1; i < this.npoints; j = i++) {
            int yi = this.ypoints[i], yj = this.ypoints[j];
            if ((yi > y) != (yj > y)) {
                double cross = this.xpoints[i] + (double) (y - yi) * (this.xpoints[j] - this.xpoints[i]) / (yj - yi);
                if (x < cross) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /**
     * The smallest rectangle holding all vertices; empty at the origin when there are none.
     */
    public RZ getBounds() {
        if (this.npoints == 0) {
            return new RZ();
        }
        int minX = this.xpoints[0], minY = this.ypoints[0], maxX = minX, maxY = minY;
        for (int i = 1; i < this.npoints; i++) {
            minX = Math.min(minX, this.xpoints[i]);
            maxX = Math.max(maxX, this.xpoints[i]);
            minY = Math.min(minY, this.ypoints[i]);
            maxY = Math.max(maxY, this.ypoints[i]);
        }
        return new RZ(minX, minY, maxX - minX, maxY - minY);
    }
}
