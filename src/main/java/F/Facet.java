package F;

import CI.JD;
import CI.KB;
import CI.OD;
import CI.SI;
import CI.X_2;

import P.CZ;

/**
 * A facet represents a set of polygonal vertices together with their
 * polygon in device coordinates.
 */
public class Facet extends JD {
    //*******************************
    // Fields  
    //*******************************    
    private OD vertices;
    /**
     * Rebuilt in place by computeDevicePolygon and shifted by translate; getDevicePolygon returns
     * this same object rather than a copy.
     */
    private CZ devicePolygon;
    /**
     * The facet's viewable state, as determined in computeDevicePolygon.
     */
    private boolean viewable;
    /**
     * The shape which created this facet.
     */
    L_2 owner;
    //*******************************
    // Construction
    //******************************* 
    /**
     * Create a 4 sided facet with the specified owner.
     * 
     * @param owner     The owner of this facet.
     */
    Facet(L_2 owner) {
        this(owner,4);
    }    
    /**
     * Create a facet with the specified owner and number of vertices.
     *
     * @param owner         the owner of this facet.
     * @param vertexCount   the number of vertices needed for this facet. 
     */
    Facet(L_2 owner, int vertexCount){
        super();
        this.vertices = new OD(H_2.class);
        this.setVertexCount(vertexCount);

        // filled in computeDevicePolygon().
        this.devicePolygon = new CZ();

        this.owner = owner;
    }
    //*******************************
    // Factory KB Facilities
    //******************************* 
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
     * This method isn't supported for facets.
     * 
     * @throws UnsupportedOperationException always
     */
    @Override   
    public void copy(X_2 source, SI factory) {
        throw new UnsupportedOperationException();
    }    
    //*******************************
    // Public
    //*******************************
    /**
     * Copy the viewable state and the device polygon of the specified facet.
     * 
     * @param facet         The facet whose contents are copied.
     */
    public void copyDevicePolygon(Facet facet) {
        this.viewable = facet.viewable;
        // This copies into the existing polygon, so the two facets do not end up sharing one
        // polygon.
        this.devicePolygon.set(facet.devicePolygon);
    }
    /**
     * Compute the center of this facet as the midpoint of the first vertex
     * and the vertex halfway around.
     * 
     * @param center The output argument, the point assigned to coordinates in the
     *               center of this facet.
     */
    public void getCenterPoint(H_2 center) {
        H_2 point1 = this.getVertex(0);
        // For a four-vertex facet this is vertex 2, the opposite corner, so the midpoint is the
        // center of a parallelogram. For other shapes it is only approximate.
        H_2 point2 = this.getVertex(this.getVertexCount()/2);
        center.mid(point1, point2);
    }  
    /**
     * Return the first vertex in this object.
     * 
     * @return First vertex in this object's list.
     */
    public H_2 getFirstVertex() {
        return this.getVertex(0);
    }
    /**
     * Return the last vertex in this object.
     * 
     * @return Last vertex in this object's list.
     */
    public H_2 getLastVertex() {
        return this.getVertex(this.getVertexCount()-1);
    }
    /**
     * Return the vertex whose index is specified by 'index'.
     * @see #getVertexCount() 
     * 
     * @param index The index of the desired vertex; this should never be negative.
     * @return  The vertex whose index is specified (0..n-1).
     */
    public H_2 getVertex(int index) {
        return (H_2)this.vertices.getObject(index);
    }
    /**
     * Return the number of vertices for this facet.
     *
     * @return the number of vertices.
     */
    public int getVertexCount() {
        return this.vertices.getSize();
    }
    /**
     * Set the number of vertices needed to define this facet.
     *
     * @param count The new number of vertices.
     */
    public void setVertexCount(int count) {
        int oldCount = this.getVertexCount();
        if (oldCount != count) {
            // Growing keeps the existing vertices and fills only the new slots below, so vertex
            // objects already held by callers remain valid.
            this.vertices.setSize(count,true);
            for (int i = oldCount; i < count; i++) {
                this.vertices.setObject(i, new H_2());
            }
        }
    }
    /**
     * Determine whether this facet is viewable and contains the specified point.
     * 
     * @param x the x coordinate.
     * @param y the y coordinate.
     * 
     * @return true if the point is inside this facet; otherwise, it
     * returns false.
     */
    public boolean contains(int x, int y){
        // A hidden facet never reports containment, even when its polygon covers the point.
        return viewable && devicePolygon.contains(x,y);
    }
    //**************************
    // Package
    //**************************
    /**
     * Return the polygon of this facet in device coordinates.
     *
     * @return the device polygon.
     */
    CZ getDevicePolygon(){
        return this.devicePolygon;
    }
    /** 
     * Compute the normal of the facet that the owner uses in place of this
     * one, from its first three vertices.
     * 
     * @param r         A renderer instance.
     * @param toWorld   Selects which of the two transform methods is applied
     *                  to the vertices.
     * @return the normal computed from the first three transformed vertices.
     */
    H_2 computeNormal(Renderer3D r, boolean toWorld) {
        N_2 viewTransform = r.getTransform();
        
        // The owner may substitute another facet; a Prism uses a cap's facet for its front and
        // back, so the normal comes from the substitute's vertices.
        Facet facet = this.owner.I(this);
        
        // Scratch slots 0 to 2 are used, so the returned point is slot 0 and is overwritten by the
        // next toDevice or viewDistance call.
        H_2 p0 = r.getGlobalPoint(0, facet.getVertex(0));
        H_2 p1 = r.getGlobalPoint(1, facet.getVertex(1));
        H_2 p2 = r.getGlobalPoint(2, facet.getVertex(2));

        // Both branches transform in place; the choice between N_2.I and N_2.Z is up to the
        // caller.
        if (toWorld) {
            viewTransform.I(p0);
            viewTransform.I(p1);
            viewTransform.I(p2);
        }
        else {
            viewTransform.Z(p0);
            viewTransform.Z(p1);
            viewTransform.Z(p2);
        }
        H_2.computeNormal(p0, p1, p2);
        // The normal is left in p0, which is why the shared slot-0 point is returned.
        return p0;
    }
    /**
     * Whether this facet is visible, as calculated by
     * <code>computeDevicePolygon()</code> or set by <code>setViewable()</code>. 
     *
     * @return true if visible, otherwise false.
     * @see #computeDevicePolygon(Renderer3D r)
     */
    public boolean isViewable() {
        return this.viewable;
    }    
    /**
     * Set the <i>non-transformed</i> vertex.
     *
     * @param index The index of the vertex you want to set.
     * @param point The vertex in space.
     */
    void setVertex(int index, H_2 point) {
        this.setVertex(index, point.x, point.y, point.z);
    }
    /**
     * Set the <i>non-transformed</i> vertex.
     *
     * @param index The index of the vertex you want to set.
     * @param x The x position in space.
     * @param y The y position in space.
     * @param z The z position in space.
     */
    void setVertex(int index, float x, float y, float z) {
        this.getVertex(index).set(x, y, z);
    }
    /**
     * Set whether this facet is visible.
     * 
     * @param viewable set to 'true' if visible, otherwise 'false'.
     */
    void setViewable(boolean viewable) {
        this.viewable = viewable;
    }
    /**
     * Compute whether this facet is viewable (its normal has a positive
     * z-component) and rebuild its device polygon from the vertices.
     * 
     * @param renderer The renderer which will do the painting.
     */
    void computeDevicePolygon(Renderer3D renderer) {
        this.viewable = false;
        int vertexCount = this.getVertexCount();
        // Fewer than three vertices cannot define a normal, so such a facet stays non-viewable
        // while its polygon is still built.
        if (vertexCount > 2) {
            // The normal must be computed before the loop: both use slot 0, and toDevice would
            // overwrite the point that holds the normal.
            this.viewable = computeNormal(renderer, false).z > 0;
        }
        this.devicePolygon.npoints = 0;
        for(int i = 0; i < vertexCount; i++) { 
            H_2 point = renderer.toDevice(this.getVertex(i));
            // Device coordinates are truncated toward zero to whole pixels.
            int x=(int)point.x, y=(int)point.y;
            this.devicePolygon.addPoint(x, y);
        }
    }
    /**
     * Move the device polygon by the specified offsets.
     * 
     * @param difx      The delta x-coordinate.
     * @param dify      The delta y-coordinate.
     */
    void translate(int difx, int dify) {
        this.devicePolygon.translate(difx,dify);
    }
}
