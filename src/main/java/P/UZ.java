/*
 * A line segment that can be copied: newInstance gives an empty segment, then copy takes the
 * source's four end coordinates through set.
 */
package P;

import CI.JD;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * Line segment between two int points.
 */
public class UZ extends JD {
    public int x1, y1, x2, y2;

    public void set(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public KB newInstance(SI si) {
        return new UZ();
    }

    @Override
    public void copy(X_2 source, SI si) {
        // Throws ClassCastException if source is not a UZ.
        UZ other = (UZ) source;
        this.set(other.x1, other.y1, other.x2, other.y2);
    }
}
