package F;

/**
 * A point (or vector) in 3D space with float coordinates.
 */
public class H_2 {
    public float x, y, z;

    public H_2() {
    }

    public H_2(H_2 point) {
        this.set(point);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(H_2 point) {
        this.set(point.x, point.y, point.z);
    }

    public void copy(H_2 point) {
        this.set(point);
    }

    /**
     * Sets this point halfway between a and b.
     */
    public void mid(H_2 a, H_2 b) {
        this.set((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2);
    }

    public float dot(H_2 v) {
        return this.x * v.x + this.y * v.y + this.z * v.z;
    }

    /**
     * Compares coordinate values, not identity.
     */
    public boolean equals(H_2 point) {
        return point != null && this.x == point.x && this.y == point.y && this.z == point.z;
    }

    /**
     * Writes the unit normal of the plane through p0, p1 and p2 into p0: the cross product of
     * (p1 - p0) and (p2 - p0), scaled to length 1. A degenerate triangle leaves the zero vector.
     */
    public static void computeNormal(H_2 p0, H_2 p1, H_2 p2) {
        float ax = p1.x - p0.x, ay = p1.y - p0.y, az = p1.z - p0.z;
        float bx = p2.x - p0.x, by = p2.y - p0.y, bz = p2.z - p0.z;
        float nx = ay * bz - az * by;
        float ny = az * bx - ax * bz;
        float nz = ax * by - ay * bx;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len != 0) {
            nx /= len;
            ny /= len;
            nz /= len;
        }
        p0.set(nx, ny, nz);
    }
}
