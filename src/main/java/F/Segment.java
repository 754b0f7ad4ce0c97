package F;

import CI.KB;
import CI.SI;
import CI.X_2;

import P.UZ;

/**
 * A line segment between two 3D points.
 */
public class Segment extends UZ {
    private H_2 point1, point2;
    //********************
    // Construction
    //********************
    public Segment () {
        this.point1 = new H_2();
        this.point2 = new H_2();
    }
    //********************
    // Factory KB Facilities
    //******************** 
    /**
     * This method isn't supported.
     * 
     * @param factory the object that created this instance.
     * 
     * @throws UnsupportedOperationException always
     */
    @Override
    public KB newInstance(SI factory) {
        throw new UnsupportedOperationException();
    }
    /**
     * This method isn't supported for segments.
     * 
     * @throws UnsupportedOperationException always
     */
    @Override   
    public void copy(X_2 source, SI factory) {
        throw new UnsupportedOperationException();
    }
    /**
     * Get the first point composing this segment
     * @return the first point
     */
    public H_2 getPoint1() {
       return this.point1;
    }
    /**
     * Get the second point composing this segment
     * @return the second point
     */
    public H_2 getPoint2() {
       return this.point2;
    }
    /** 
     * Compute the intersection point of the lines through this segment and
     * the specified one, using only their x and y coordinates. The z-coordinate
     * of the intersection point is set to zero.
     * 
     * @param otherEdge The other line segment.
     * @param point     The intersection point assigned in this method.
     * @param isBounded Whether the point must be within both segments'
     *                  lengths.
     * @return 'true' if there is an intersection point, 'false' otherwise.
     */
    public boolean intersect (Segment otherEdge, H_2 point, boolean isBounded) {
        float x, y, x2;
        // Doubles are used for the line coefficients so that the products below lose less
        // precision than floats would.
        double al, bl, cl;
        double a2, b2, c2;

        H_2 p0 = otherEdge.getPoint1();
        H_2 p1 = otherEdge.getPoint2();

        x = this.point1.x;
        x2 = this.point2.x;
        y = this.point1.y;

        // Lines in the form a*x + b*y = c, with a = y1 - y2 and b = x2 - x1.
        al = (double) y - point2.y;
        bl = (double) x2 - x;

        a2 = (double) p0.y - p1.y;
        b2 = (double) p1.x - p0.x;

        // This is the determinant of the two line equations; it is zero exactly when the lines are
        // parallel or a segment has zero length.
        double dis = al*b2 - a2*bl;
        // If parallel, or both points for a line are identical (i.e. denominator = 0),
        // return false.
        if (dis != 0.0) {			
            cl = al*x + bl*y;
            c2 = a2*p0.x + b2*p0.y;

            // Cramer's rule. For example, with this segment from (0,0) to (2,2) and the other from
            // (0,2) to (2,0), the result is (1,1).
            double ix = (cl*b2 - c2*bl)/dis;
            double iy = (al*c2 - a2*cl)/dis;

            // The point is written even when the bounded test below fails, so callers see the line
            // intersection either way.
            point.set((float) ix, (float) iy, 0.0F);

            // When unbounded, any non-parallel pair succeeds; when bounded, the point must lie
            // within both segments' extents.
            return !isBounded || this.containsPoint(ix, iy) && otherEdge.containsPoint(ix, iy);
        } 

        return false;	
    }  
     /**
     * Compute whether the specified segment is parallel to this one.
     * 
     * @param otherEdge The other line segment that's compared to this one.
     * @return true if the lines are parallel, false if they aren't
     */
    public boolean isParallel (Segment otherEdge) {
        boolean result = false;

        H_2 p0 = otherEdge.getPoint1(); 
        H_2 p1 = otherEdge.getPoint2();

        // taking the deltax and deltay on each edge
        float x1 = this.point1.x;
        float x2 = this.point2.x;
        float y1 = this.point1.y;
        float y2 = this.point2.y;
        float fx12 = (x1-x2);
        float fy12 = (y1-y2);

        float fx01 = p0.x - p1.x;
        float fy01 = p0.y - p1.y;

        float m1, m2;
        double epsilon = .001;

        // compute the slope along the longer axis
        if (Math.abs(fx12)>= Math.abs(fy12)) {
            // A zero delta of this segment is given slope 1 as a placeholder value; it only occurs
            // when both deltas of this segment are zero. Otherwise a zero delta of the other
            // segment gives it an infinite slope.
            m1 = ((fx12==0)?1:(fy12/fx12));
            m2 = ((fx01==0)?((fx12==0)?1:Float.POSITIVE_INFINITY):(fy01/fx01));
        }
        else {
            m1 = ((fy12==0)?1:(fx12/fy12));
            m2 = ((fy01==0)?Float.POSITIVE_INFINITY:(fx01/fy01));
        }	        
        // are the slopes almost similar..(within fudge factor)
        if (Math.abs(m1-m2)<epsilon) result = true;	
        return result;
    } 
    /**
    * Set the points of this segment.
    *
    * @param first     The first point.
    * @param second    The second point.
    */
    public void set (H_2 first, H_2 second) {
        this.point1.set(first);
        this.point2.set(second);
    }
    /**
     * Set this segment's points' coordinates using the specified parameters.
     * 
     * @param x0    The x-coordinate of the first point.
     * @param y0    The y-coordinate of the first point.
     * @param z0    The z-coordinate of the first point.
     * @param x1    The x-coordinate of the second point.
     * @param y1    The y-coordinate of the second point.
     * @param z1    The z-coordinate of the second point.
     */
    public void set (float x0, float y0, float z0, float x1, float y1, float z1) {
        this.point1.set(x0,y0,z0);
        this.point2.set(x1,y1,z1);
    }
    /**
     * Transform this line segment to device coordinates.
     *
     * @param renderer The renderer that will do the painting.
     */
    public void toDevice(Renderer3D renderer) {
        // Both endpoints are converted to pixels through renderer scratch slot 0, so x and y have
        // to be saved before the second call overwrites them.
        H_2 vertex = renderer.toDevice(this.point1);
        int x = (int)vertex.x;
        int y = (int)vertex.y;
        vertex = renderer.toDevice(this.point2);
        // The inherited four-argument set receives the truncated device coordinates; this
        // segment's 3D points are left unchanged.
        this.set(x, y, (int)vertex.x, (int)vertex.y);
    }
    //********************
    // Private
    //********************    
    /**
    * Compute whether the specified point lies within the range of this
    * segment's points, tested along the axis in which the segment is longer.
    *
    * @param x    The x value.
    * @param y    The y value.
    * 
    * @return     true if the point is inside range.
    */
    private boolean containsPoint(double x, double y) {
        double x1, y1, x2, y2;

        x1 = point1.x;
        x2 = point2.x;
        y1 = point1.y;
        y2 = point2.y;

        // Testing only along the longer axis keeps nearly vertical or horizontal segments from
        // rejecting points because of rounding on the short axis.
        if (Math.abs(x2-x1) > Math.abs(y2-y1))
            return (x1>=x2 ? x2<=x && x<=x1 : x1<=x && x<=x2);
        return (y1>=y2 ? y2<=y && y<=y1 : y1<=y && y<=y2);
    }
}
