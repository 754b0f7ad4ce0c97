package B;

import P.CZ;

/**
 * A pie slice as a polygon: the centre first, then the arc from its start to its end.
 */
class LB extends CZ
{
    /**
     * Makes the slice around (cx, cy) with the radius, from start through sweep degrees, counter-
     * clockwise from the right, with a vertex every few degrees along the arc.
     */
    void set(double cx, double cy, double radius, double start, double sweep)
    {
        npoints = 0;
        addPoint((int) Math.round(cx), (int) Math.round(cy));
        int steps = Math.max(2, (int) Math.ceil(Math.abs(sweep) / 3.0));
        for (int i = 0; i <= steps; i++)
        {
            double angle = Math.toRadians(start + sweep * i / steps);
            addPoint((int) Math.round(cx + radius * Math.cos(angle)), (int) Math.round(cy - radius * Math.sin(angle)));
        }
    }
}
