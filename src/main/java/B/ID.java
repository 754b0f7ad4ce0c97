package B;

import P.ZZ;

/**
 * Geometry of pie slices: angles, tangents between circles, labels outside a slice.
 */
final class ID
{
    private ID()
    {
    }

    /**
     * The angle of the point around the centre, in degrees counter-clockwise from the right,
     * from 0 to 360; device y points down.
     */
    static double getAngle(int x, int y, int cx, int cy)
    {
        double angle = Math.toDegrees(Math.atan2(cy - y, x - cx));
        return angle < 0 ? angle + 360.0 : angle;
    }

    /**
     * An outer tangent of two circles: from (x1, y1) radius r1 to (x2, y2) radius r2, on the
     * left of the line between the centres when left is set, else on the right. The tangent
     * points go into from and to; circles inside each other leave the centres.
     */
    static void getTangentLineBetween2Circles(int x1, int y1, int x2, int y2, int r1, int r2, boolean left, ZZ from, ZZ to)
    {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance <= Math.abs(r1 - r2) || distance == 0)
        {
            from.set(x1, y1);
            to.set(x2, y2);
            return;
        }
        double base = Math.atan2(dy, dx);
        double spread = Math.acos((r1 - r2) / distance);
        double angle = left ? base - spread : base + spread;
        from.set((int) Math.round(x1 + r1 * Math.cos(angle)), (int) Math.round(y1 + r1 * Math.sin(angle)));
        to.set((int) Math.round(x2 + r2 * Math.cos(angle)), (int) Math.round(y2 + r2 * Math.sin(angle)));
    }

    /**
     * Puts the label just outside the point (x, y) of a slice around (cx, cy), at angle alpha
     * (degrees counter-clockwise): the label's nearest corner or edge touches the point.
     */
    static void positionOutside(NI label, int cx, int cy, int x, int y, double alpha)
    {
        double cos = Math.cos(Math.toRadians(alpha));
        double sin = -Math.sin(Math.toRadians(alpha));
        int left = cos >= 0 ? x : x - label.width;
        int top = sin >= 0 ? y : y - label.height;
        if (Math.abs(cos) < 0.25)
            left = x - label.width / 2;
        if (Math.abs(sin) < 0.25)
            top = y - label.height / 2;
        label.x = left;
        label.y = top;
    }
}
