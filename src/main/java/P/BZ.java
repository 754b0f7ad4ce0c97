package P;

/**
 * Polyline with int vertices, such as a label leader line.
 */
public class BZ {
    public int npoints;
    public int[] xpoints = new int[4];
    public int[] ypoints = new int[4];

    /**
     * Makes the polyline the single segment from (x1, y1) to (x2, y2).
     */
    public void setFirstSegment(int x1, int y1, int x2, int y2) {
        this.xpoints[0] = x1;
        this.ypoints[0] = y1;
        this.xpoints[1] = x2;
        this.ypoints[1] = y2;
        this.npoints = 2;
    }

    /**
     * The smallest rectangle holding all points; empty at the origin when there are none.
     */
    public RZ getBounds() {
        if (this.npoints == 0) {
            return new RZ();
        }
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < this.npoints; i++) {
            minX = Math.min(minX, this.xpoints[i]);
            maxX = Math.max(maxX, this.xpoints[i]);
            minY = Math.min(minY, this.ypoints[i]);
            maxY = Math.max(maxY, this.ypoints[i]);
        }
        return new RZ(minX, minY, maxX - minX, maxY - minY);
    }
}
