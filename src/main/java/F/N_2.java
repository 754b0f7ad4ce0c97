package F;

/**
 * The view transform of a 3D scene. Model points are first mapped into a world cube centred on
 * the origin (half extent 1 on each axis), then turned by the rotation about the y-axis and the
 * elevation about the x-axis into view space (x right, y up, z towards the viewer), then
 * projected, with perspective when an eye distance is set, and mapped onto the device with y
 * pointing down.
 */
public class N_2 {
    private final Matrix4 world = new Matrix4();
    private final Matrix4 view = new Matrix4();
    private final Matrix4 device = new Matrix4();
    private final Matrix4 saved = new Matrix4();
    private final Matrix4 step = new Matrix4();
    private float rotation;
    private float elevation;
    private float distance;

    /**
     * Sets up the whole transform.
     *
     * @param bounds    The model box that becomes the world cube.
     * @param rotation  Rotation about the vertical axis, in degrees.
     * @param elevation Elevation about the horizontal axis, in degrees; positive looks from above.
     * @param distance  Eye distance in world units for perspective; 0 or less projects in parallel.
     * @param scale     Device units per world unit.
     * @param centerX   Device x of the world origin.
     * @param centerY   Device y of the world origin.
     */
    public void set(Z_2 bounds, float rotation, float elevation, float distance, float scale, int centerX, int centerY) {
        this.rotation = rotation;
        this.elevation = elevation;
        this.distance = distance;
        H_2 min = bounds.getMin();
        H_2 max = bounds.getMax();
        this.world.scale(2 / (max.x - min.x), 2 / (max.y - min.y), 2 / (max.z - min.z));
        this.world.saveAndMultiply(this.saved, this.step.translate(-(min.x + max.x) / 2, -(min.y + max.y) / 2, -(min.z + max.z) / 2));

        this.view.rotateX((float) Math.toRadians(elevation));
        this.view.saveAndMultiply(this.saved, this.step.rotateY((float) Math.toRadians(rotation)));
        this.view.saveAndMultiply(this.saved, this.world);

        this.device.translate(centerX, centerY, 0);
        this.device.saveAndMultiply(this.saved, this.step.scale(scale, -scale, 1));
        if (distance > 0) {
            // Eye space looks down the z-axis from the viewer: z becomes the distance in front of
            // the eye, and x and y shrink by distance / z.
            this.device.saveAndMultiply(this.saved, this.step.perspective(distance));
            this.device.saveAndMultiply(this.saved, this.step.translate(0, 0, distance));
            this.device.saveAndMultiply(this.saved, this.step.scale(1, 1, -1));
        }
        this.device.saveAndMultiply(this.saved, this.view);
    }

    /**
     * Transforms the point in place from model to device coordinates.
     */
    public void toDevice(H_2 point) {
        this.device.transformPoint(point);
    }

    /**
     * Returns the distance from the viewer of the point; larger is farther. The point is left in
     * view coordinates.
     */
    public float C(H_2 point) {
        this.view.transformPoint(point);
        return this.distance - point.z;
    }

    /**
     * Transforms the point in place from model to world coordinates.
     */
    public void I(H_2 point) {
        this.world.transformPoint(point);
    }

    /**
     * Transforms the point in place from model to view coordinates.
     */
    public void Z(H_2 point) {
        this.view.transformPoint(point);
    }

    public float getElevation() {
        return this.elevation;
    }

    /**
     * Returns which part of the turn the rotation is in, counted from 1: eighths of 45 degrees
     * when inEighths is set (1 to 8), otherwise quarters of 90 degrees (1 to 4).
     */
    public int getRotationQuadrant(boolean inEighths) {
        float r = this.rotation % 360;
        if (r < 0) {
            r += 360;
        }
        return 1 + (int) (r / (inEighths ? 45 : 90));
    }
}
