package F;

import CI.KB;
import CI.OD;
import CI.SI;
import CI.X_2;

import P.CZ;

/**
 * A faceted prism built from a planar polygonal shape that is parallel to
 * the xy-plane and extruded along the z-axis.
 * <p>
 * This shape class supports drawing in two passes, a primary and a
 * secondary one.
 */
public class Prism extends L_2 {
    //**************************
    // Fields
    //**************************
    /** 
     * A helper object holding the top, bottom, front and back cap facets.
     */
    private C_2 caps;
    /**
     * Device-space polygons built by updatePolygons; each is null when its facet is not viewable,
     * and the getters then fall back to the caps.
     */
    private CZ topPolygon, bottomPolygon;
    /**
     * Read by drawPrimary: when true, only the top facets are drawn and the sides are skipped.
     */
    private boolean topOnly;
    //**************************
    // Construction
    //**************************
    public Prism() {
        this.caps = new C_2();
    }
    //**************************
    // Public
    //**************************
    /**
     * This method is not supported for prisms.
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
     * This method is not supported for prisms.
     * 
     * @throws UnsupportedOperationException always
     */
    @Override   
    public void copy(X_2 source, SI factory) {
        throw new UnsupportedOperationException();
    }
    /**
     * Let the caps compute the view distance and adopt it as this shape's
     * view distance.
     * 
     * @param d         The renderer used to draw this shape.
     * @param maxDepth  Passed on to the caps.
     */
    @Override
    public void calculateViewDistance(Renderer3D d, short maxDepth) {
        this.caps.calculateViewDistance(d, maxDepth);
        // The caps determine the whole prism's depth, so its sort order follows the caps' extent
        // and not the individual facets.
        this.C = this.caps.C;
    }
    /**
     * Return true if the specified screen coordinates are contained within the
     * caps and pass the superclass test.
     * 
     * @param x     The x-coordinate to be tested.
     * @param y     The y-coordinate to be tested.
     * @return True if the point is contained within the coordinates;
     *         false otherwise.
     */
    @Override
    public boolean contains (int x, int y) {
        // The cheaper caps test runs first; the per-facet superclass test is only reached for
        // points inside the caps.
        if (this.caps.contains(x, y)) {
            return super.contains(x, y);
        }
        return false;
    }
    /**
     * Draw the facets that comprise this shape. If only the top is wanted then
     * only the top facets are drawn; otherwise the top and bottom facets are
     * drawn in an order depending on the elevation, followed by the
     * {@linkplain #drawSides(Renderer3D d) sides}.
     * 
     * @see #drawSides(Renderer3D d)
     * @see Renderer3D#drawFacet(Facet f) 
     * @see Renderer3D#setStyle(G_2 style) 
     * 
     * @param d     The renderer used to draw this shape.
     */
    @Override
    public void drawPrimary(Renderer3D d) {
        // Setting the style must come before any drawFacet call, because drawFacet reads it for
        // shading.
        d.setStyle(this.Z);
        if (this.topOnly) {
            this.calculateTopViewDistance(d);
        } else {
            // The elevation sign decides which of top and bottom is farther away; that one is
            // drawn first so the nearer one paints over it, and the sides come last.
            if (d.getTransform().getElevation() < 0) {
                this.calculateTopViewDistance(d);
                this.calculateBottomViewDistance(d);
            } else {
                this.calculateBottomViewDistance(d);
                this.calculateTopViewDistance(d);
            }       
            this.drawSides(d);
        }
    }
    /**
     * Draw the bottom facets and then the
     * {@linkplain #drawSides(Renderer3D d) sides}.
     * 
     * @see #drawSides(Renderer3D d)
     * @see Renderer3D#drawFacet(Facet f) 
     * @see Renderer3D#setStyle(G_2 style) 
     * 
     * @param d     The renderer that will paint this shape.
     */
    @Override
    public void drawSecondary(Renderer3D d) {
        d.setStyle(this.Z);
        this.calculateBottomViewDistance(d);
        this.drawSides(d);
    }
    /**
     * Return the back facet.
     * 
     * @see #getFacet(int index)
     * 
     * @return The back facet; this will be a non-null object.
     */
    @Override
    public Facet getBackFacet() {
        // Index 1 is the back facet because set() puts front and back at 0 and 1, followed by the
        // side facets.
        return this.getFacet(1);   
    }
    /**
     * Return the bottom polygon in device coordinates.
     * 
     * @see #bottomPolygon
     * 
     * @param viewing   Passed on to the caps if no bottom polygon was built.
     * @return The bottom polygon in device coordinates.
     */
    public CZ getBottomDevicePolygon(boolean viewing) {
        if (this.bottomPolygon != null) {
            return this.bottomPolygon;
        }
        return this.caps.getBottomDevicePolygon(viewing);
    }
    /**
     * Return the bottom facet.
     * 
     * @return The bottom facet.
     */
    public Facet getBottomFacet() {
        return this.caps.getBottomFacet();
    }
    /**
     * Return the starting index of the bottom facets.
     * 
     * @return The starting index.
     */
    public int getBottomStartIndex() {
        // Indices are laid out as: 0 front, 1 back, 2 left, then the top run, then the right
        // facet, then the bottom run up to the last facet.
        return this.getRightIndex()+1;
    }
    /**
     * Return the ending index of the bottom facets.
     * 
     * @return The ending index.
     */
    public int getBottomEndIndex() {
        return this.getFacetCount()-1;
    }
    /**
     * Return the front facet.
     * 
     * @see #getFacet(int index) 
     * 
     * @return The front facet; this will be a non-null object.
     */
    @Override
    public Facet getFrontFacet() {
        return this.getFacet(0);
    }
    /**
     * Return the left facet.
     * 
     * @see #getLeftIndex()
     * @return The left facet.
     */
    @Override
    public Facet getLeftFacet() {
        return this.getFacet(this.getLeftIndex());
    }
    /**
     * Return the index of the left facet.
     * 
     * @return The left facet's index.
     */
    @Override
    public int getLeftIndex() {
        return 2;
    }
    /**
     * Return the right facet.
     * 
     * @see #getRightIndex()
     * 
     * @return The right facet.
     */
    @Override
    public Facet getRightFacet() {
        return this.getFacet(this.getRightIndex());
    }
    /**
     * Return the index of the right facet, halfway through the side facets.
     * 
     * @return The right facet's index.
     */
    @Override
    public int getRightIndex() {
        // The side facets, starting at index 2, are split in half. For example, with 8 outline
        // vertices there are 10 facets: (10-4)/2+1 = 4, so right is index 6, the top facets are 3
        // to 5 and the bottom facets 7 to 9. This assumes an even vertex count.
        return this.getLeftIndex()+(this.getFacetCount()-4)/2+1;
    }
    /**
     * Return the top polygon in device coordinates.
     * 
     * @param viewing   Passed on to the caps if no top polygon was built.
     * @return The top polygon in device coordinates.
     */
    public CZ getTopDevicePolygon(boolean viewing) {
        if (this.topPolygon != null) {
            return this.topPolygon;
        }         
        return this.caps.getTopDevicePolygon(viewing);
    }
    /**
     * Return the top facet.
     * @return The top facet.
     */
    public Facet getTopFacet() {
        return this.caps.getTopFacet();
    }    
    /**
     * Return the starting index of the top facets.
     * 
     * @return The starting index of the top facets.
     */
    public int getTopStartIndex() {
        return this.getLeftIndex()+1;
    }
    /**
     * Return the ending index of the top facets.
     * 
     * @return The ending index.
     */
    public int getTopEndIndex() {
        return this.getRightIndex()-1;
    }
    /**
     * Return this shape's type id.
     * 
     * @return The type. 
     */
    @Override
    public short getType() {
        // Zero is the type id this class reports.
        return 0;
    } 
    /**
     * Create the polygonal facets that comprise this shape from the specified 
     * set of 2D points: a front and a back facet, followed by one four-sided
     * facet per edge of the outline.
     * 
     * @param device                The renderer used to transform this shape; 
     *                              this must be non-null.
     * @param points                The 2D points of this shape.
     * @param bounds                The bounds of this shape; their minimum and
     *                              maximum z give the back and front depths.
     * @param topOnly               Whether only the top is drawn by
     *                              {@link #drawPrimary(Renderer3D)}.
     * @param doTopInvisible        Whether to mark the top facets as invisible.
     * @param doBottomInvisible     Whether to mark the bottom facets as invisible.
     */
    public void set(   
        Renderer3D device,
        OD points, 
        Z_2 bounds,
        boolean topOnly,
        boolean doTopInvisible,
        boolean doBottomInvisible)
    {
        /* Create a simple "ring" of wall faces, each of which will be rendered
           as a rectangle.*/
        this.topOnly = topOnly;
        int vertexCount = points.getSize();
        // There are two faces (front and back) plus one side facet per outline edge, since a
        // closed outline has as many edges as vertices.
        this.setFacetCount(vertexCount+2);

        Facet front = this.getFrontFacet();
        front.setVertexCount(vertexCount);
        Facet back = this.getBackFacet();
        back.setVertexCount(vertexCount);
        
        // The front face lies at the maximum z and the back face at the minimum z of the bounds.
        float top = bounds.getMax().z;
        float bot = bounds.getMin().z;
        for (int i = 0; i < vertexCount; i++) { 
            H_2 point0 = this.pointAt(points,i);
            // The last vertex wraps around to vertex 0, closing the ring.
            H_2 point1 = this.pointAt(points,i>=vertexCount-1?0:i+1);
            /* 
             * Set the front and back vertices and the four vertices of the
             * side facet for this edge.*/
            float x0=point0.x, y0=point0.y;
            float x1=point1.x, y1=point1.y;
            front.setVertex(i,x0,y0,top);
            back.setVertex(i,x0,y0,bot);

            // The side facet's vertex order is top-left, top-right, bottom-right, bottom-left;
            // updatePolygons relies on these indices 0 to 3.
            Facet side = this.getFacet(i+2);
            side.setVertex(0,x0,y0,top);
            side.setVertex(1,x1,y1,top);
            side.setVertex(2,x1,y1,bot);
            side.setVertex(3,x0,y0,bot);
        }
        // The caps have to be set before toDevice and updatePolygons, both of which read cap
        // facets.
        this.caps.set(device, bounds);
        this.toDevice(device, doTopInvisible,doBottomInvisible);
        // Run after toDevice, because it reads the device polygons and the viewable state that
        // toDevice produces.
        this.updatePolygons();
    } 
    /**
     * Return the cap facet used in place of the front or back facet; any
     * other facet is handled by the superclass.
     * 
     * @param facet     A facet of this shape; this must be non-null.
     * @return        The facet to be used in its place.
     */
    @Override
    Facet I(Facet facet) {
        if (facet == this.getFrontFacet()) {
           // The caps' facets stand in for the front and back faces, for example when
           // Facet.computeNormal computes normals.
           return this.caps.getFrontFacet();
        } else if (facet == this.getBackFacet()) {
            return this.caps.getBackFacet();
        }
        return super.I(facet);
    }
    //*******************************
    // Private
    //*******************************
    /**
     * Build the top and bottom device polygons from the left and right
     * device polygons, or clear them if the corresponding facet isn't viewable.
     * 
     * @see CZ#addPoint(int, int) 
     */
    private void updatePolygons() {
        // Top and bottom device polygons are assembled from the edges of the left and right
        // facets, so both need four device points.
        CZ leftPolygon = this.getLeftDevicePolygon(true);
        CZ rightPolygon = this.getRightDevicePolygon(true);
        // Create the top polygon.
        if (this.getTopFacet().isViewable()) {
            if (this.topPolygon == null) {
                this.topPolygon = new CZ();
            }
            // The existing polygon is reset and reused, to avoid allocating on every update.
            this.topPolygon.npoints = 0;
            // The top uses left vertices 1 and 2 with right vertices 3 and 0, in that order, so
            // that the outline goes around without crossing itself.
            this.topPolygon.addPoint(leftPolygon.xpoints[1], leftPolygon.ypoints[1]);
            this.topPolygon.addPoint(leftPolygon.xpoints[2], leftPolygon.ypoints[2]);
            this.topPolygon.addPoint(rightPolygon.xpoints[3], rightPolygon.ypoints[3]);
            this.topPolygon.addPoint(rightPolygon.xpoints[0], rightPolygon.ypoints[0]);
        } else {
            this.topPolygon = null;
        }
        // Create the bottom polygon.
        if (this.getBottomFacet().isViewable()) {
            if (this.bottomPolygon == null) {
                this.bottomPolygon = new CZ();
            }
            this.bottomPolygon.npoints = 0;
            // The bottom uses left vertices 0 and 3 with right vertices 2 and 1, again in outline
            // order.
            this.bottomPolygon.addPoint(leftPolygon.xpoints[0], leftPolygon.ypoints[0]);
            this.bottomPolygon.addPoint(leftPolygon.xpoints[3], leftPolygon.ypoints[3]);
            this.bottomPolygon.addPoint(rightPolygon.xpoints[2], rightPolygon.ypoints[2]);
            this.bottomPolygon.addPoint(rightPolygon.xpoints[1], rightPolygon.ypoints[1]);
        } else {
            this.bottomPolygon = null;
        }
    }
    /** 
     * Draw <i>all</i> of the facets that comprise this shape's bottom.
     * @see #getBottomEndIndex() 
     * @see #getBottomStartIndex() 
     * 
     * @param d     The renderer used to draw this shape.
     */
    private void calculateBottomViewDistance (Renderer3D d) {
        // End and start are passed in reversed order relative to the top, so the bottom run is
        // walked in the opposite direction from the top run.
        this.calculateViewDistance(d, this.getBottomEndIndex(), this.getBottomStartIndex());
    }
    /**
     * Draw this shape's sides---its left, right, back, and front facets.
     * 
     * @see Renderer3D#drawFacet(Facet f) 
     * 
     * @param d     The renderer used to draw this shape.
     */
    private void drawSides(Renderer3D d) {
        // The draw order is left, right, back, front; the front is painted last and stays on top.
        d.drawFacet(this.getLeftFacet());
        d.drawFacet(this.getRightFacet());
        d.drawFacet(this.getBackFacet());
        d.drawFacet(this.getFrontFacet());
    }
    /** 
     * Draw <i>all</i> of the facets that comprise this shape's top.
     * @see #getTopEndIndex() 
     * @see #getTopStartIndex() 
     * 
     * @param d     The renderer used to draw this facet.
     */
    private void calculateTopViewDistance (Renderer3D d) {
        this.calculateViewDistance(d, this.getTopStartIndex(), this.getTopEndIndex());
    }
    /**
     * Draw each facet whose index ranges from the specified start index to
     * the specified end index; the direction is reversed when the rotation
     * quadrant is greater than 4.
     * 
     * @param d     The renderer used to draw this facet; this must be non-null.
     * @param start The starting facet index.
     * @param end   The ending facet index.
     */
    private void calculateViewDistance(Renderer3D d, int start, int end) {
        // Rotation quadrants above 4 flip the walk direction, so facets nearer the viewer are
        // still drawn after farther ones.
        if (d.getTransform().getRotationQuadrant(true) > 4) {
            int index = start;
            start = end;
            end = index;
        }
        // Either order is accepted; the loop walks downward or upward as needed and includes both
        // ends.
        if (start > end) {
            for (int index = start; index >= end; index--) {
                 Facet facet = this.getFacet(index);
                 d.drawFacet(facet);
            }
        } else {
            for (int index = start; index <= end; index++) {
                 Facet facet = this.getFacet(index);
                 d.drawFacet(facet);
            }
        }
    }
    /**
     * Return the specified point extracted from the specified points 
     * container.
     * 
     * @param points    The vector of points.
     * @param index     The point's index.
     * @return The point at the specified index.
     */
    private H_2 pointAt(OD points, int index) {
        return (H_2)points.getObject(index);
    }
    /**
     * Transform all facets to device using the specified renderer, then
     * mark the top and/or bottom facets as invisible if requested.
     * 
     * @param d                 The renderer used to draw this shape; this
     *                          must be non-null.
     * @param topInvisible      Whether to mark the top facets as invisible.
     * @param bottomInvisible   Whether to mark the bottom facets as invisible.
     */
    private void toDevice (Renderer3D d, boolean topInvisible, boolean bottomInvisible) {
        // All facets are transformed first, because that resets viewability; the explicit hiding
        // below must come after it or it would be overwritten.
        super.toDevice(d);
        if (topInvisible) {
            int topStart = this.getTopStartIndex();
            int topEnd = this.getTopEndIndex();
            for (int index = topStart; index <= topEnd; index++) {
                this.getFacet(index).setViewable(false);
            }
            // The top cap facet is hidden as well, so updatePolygons then clears topPolygon.
            this.getTopFacet().setViewable(false);
        }
        if (bottomInvisible) {
            int bottomStart = this.getBottomStartIndex();
            int bottomEnd = this.getBottomEndIndex();
            for (int index = bottomStart; index <= bottomEnd; index++) {
                this.getFacet(index).setViewable(false);
            }
            this.getBottomFacet().setViewable(false);
        }
    }
}
