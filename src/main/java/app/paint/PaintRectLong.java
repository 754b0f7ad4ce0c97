/*
 * A rectangle stored as four public long edges, with width, height, area, union and overlap tests;
 * newInstance and the X_2 copy overload let a fresh PaintRectLong be made and filled from another
 * one.
 */
package app.paint;

import CI.JD;
import CI.KB;
import CI.SI;
import CI.X_2;
import P.KI;

/**
 * Rectangle with long edges; the right and bottom edges belong to it.
 */
public class PaintRectLong extends JD
{
    public long left;
    public long top;
    public long right;
    public long bottom;

    public long getWidth()
    {
        // Right minus left with no +1, so left 2 and right 5 give 3; swapped edges give a negative
        // width.
        return right - left;
    }

    public long getHeight()
    {
        return bottom - top;
    }

    public void set(long left,long top,long right,long bottom)
    {
        this.left=left;
        this.top=top;
        this.right=right;
        this.bottom=bottom;
    }

    public void copy(PaintRectLong r)
    {
        set(r.left,r.top,r.right,r.bottom);
    }

    public KB newInstance(SI si) {return new PaintRectLong();}

    /**
     * Casts the source, so any X_2 that is not a PaintRectLong throws ClassCastException.
     */
    public void copy(X_2 source,SI si) {copy((PaintRectLong)source);}

    // Grows this rectangle to take in r.
    public void union(PaintRectLong r)
    {
        set(Math.min(left,r.left),Math.min(top,r.top),Math.max(right,r.right),Math.max(bottom,r.bottom));
    }

    public boolean intersects(PaintRectLong r)
    {
        // All comparisons are inclusive, so rectangles that only share an edge (right 5 against
        // left 5) count as intersecting.
        return left<=r.right && r.left<=right && top<=r.bottom && r.top<=bottom;
    }

    public boolean contains(PaintRectLong r)
    {
        return left<=r.left && r.right<=right && top<=r.top && r.bottom<=bottom;
    }

    public boolean contains(KI p)
    {
        return left<=p.x && p.x<=right && top<=p.y && p.y<=bottom;
    }

    public long getArea()
    {
        return (right-left)*(bottom-top);
    }
}
