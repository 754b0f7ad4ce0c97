package F;

import CI.OD;

import P.CZ;

/**
 * Base of the faceted 3D shapes: holds the facets, the paint style (Z) and, through F_2, the
 * view distance (C). Subclasses lay the facets out and say which is front, back, left and right.
 */
public abstract class L_2 extends F_2 {
    /**
     * The brush and pen this shape is painted with.
     */
    public G_2 Z = new G_2();
    private OD facets = new OD(Facet.class);

    public int getFacetCount() {
        return this.facets.getSize();
    }

    /**
     * Sets the number of facets; new facets have four vertices.
     */
    public void setFacetCount(int count) {
        int oldCount = this.getFacetCount();
        if (oldCount != count) {
            this.facets.setSize(count);
            for (int i = oldCount; i < count; i++) {
                this.facets.setObject(i, new Facet(this));
            }
        }
    }

    public Facet getFacet(int index) {
        return (Facet) this.facets.getObject(index);
    }

    /**
     * Takes the other shape's facets: their vertices and device polygons.
     */
    protected void copyFacets(L_2 other) {
        this.setFacetCount(other.getFacetCount());
        for (int i = 0; i < other.getFacetCount(); i++) {
            Facet from = other.getFacet(i);
            Facet facet = this.getFacet(i);
            facet.setVertexCount(from.getVertexCount());
            for (int k = 0; k < from.getVertexCount(); k++) {
                facet.setVertex(k, from.getVertex(k));
            }
            facet.copyDevicePolygon(from);
        }
    }

    public G_2 getPaintInfo() {
        return this.Z;
    }

    public abstract short getType();

    public abstract Facet getFrontFacet();

    public abstract Facet getBackFacet();

    public abstract Facet getLeftFacet();

    public abstract Facet getRightFacet();

    public abstract int getLeftIndex();

    public abstract int getRightIndex();

    public abstract Facet getTopFacet();

    public abstract Facet getBottomFacet();

    /**
     * Lays the shape out in the box between the given corners, along y when vertical and along
     * x otherwise, and transforms it to the device. The cross section at the box's top and bottom
     * ends is scaled by top and bottom (1 for the full box). With noFillSide the side facets are
     * not shown; with bottomInvisible the bottom end is not.
     */
    public void set(Renderer3D d, float x1, float x2, float y1, float y2, float z1, float z2, float top, float bottom,
            boolean vertical, boolean noFillSide, boolean bottomInvisible) {
        Z_2 bounds = new Z_2();
        bounds.getMin().set(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2));
        bounds.getMax().set(Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
        this.setBox(d, bounds, top, bottom, vertical);
        Facet topEnd = vertical ? this.getTopFacet() : this.getRightFacet();
        Facet bottomEnd = vertical ? this.getBottomFacet() : this.getLeftFacet();
        for (int i = 0; i < this.getFacetCount(); i++) {
            Facet facet = this.getFacet(i);
            boolean end = facet == topEnd || facet == bottomEnd;
            if ((noFillSide && !end) || (bottomInvisible && facet == bottomEnd)) {
                facet.setViewable(false);
            }
        }
    }

    /**
     * Lays the facets out in the box; shapes that are not boxes cannot.
     */
    void setBox(Renderer3D d, Z_2 bounds, float top, float bottom, boolean vertical) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the device polygon of the front facet; when always is false, null unless the facet
     * is viewable.
     */
    public CZ getFrontDevicePolygon(boolean always) {
        return devicePolygon(this.getFrontFacet(), always);
    }

    public CZ getBackDevicePolygon(boolean always) {
        return devicePolygon(this.getBackFacet(), always);
    }

    public CZ getLeftDevicePolygon(boolean always) {
        return devicePolygon(this.getLeftFacet(), always);
    }

    public CZ getRightDevicePolygon(boolean always) {
        return devicePolygon(this.getRightFacet(), always);
    }

    static CZ devicePolygon(Facet facet, boolean always) {
        return (always || facet.isViewable()) ? facet.getDevicePolygon() : null;
    }

    /**
     * Returns the first device polygon of a viewable facet, or null if none is viewable.
     */
    public CZ getFirstViewableDevicePolygon() {
        for (int i = 0; i < this.getFacetCount(); i++) {
            Facet facet = this.getFacet(i);
            if (facet.isViewable()) {
                return facet.getDevicePolygon();
            }
        }
        return null;
    }

    /**
     * Sets the view distance to that of the centre between the front and back facets. maxDepth is
     * not needed for this.
     */
    public void calculateViewDistance(Renderer3D d, short maxDepth) {
        H_2 center = new H_2();
        H_2 back = new H_2();
        this.getFrontFacet().getCenterPoint(center);
        this.getBackFacet().getCenterPoint(back);
        center.mid(center, back);
        this.C = d.viewDistance(center);
    }

    /**
     * Whether any viewable facet contains the device point.
     */
    public boolean contains(int x, int y) {
        for (int i = 0; i < this.getFacetCount(); i++) {
            if (this.getFacet(i).contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computes the device polygon and viewability of every facet.
     */
    public void toDevice(Renderer3D d) {
        for (int i = 0; i < this.getFacetCount(); i++) {
            this.getFacet(i).computeDevicePolygon(d);
        }
    }

    /**
     * Returns the facet whose vertices give the normal of the given facet; by default itself.
     */
    Facet I(Facet facet) {
        return facet;
    }

    /**
     * Draws every facet with the style; hidden facets are skipped by the renderer.
     */
    @Override
    public void drawPrimary(Renderer3D d) {
        d.setStyle(this.Z);
        for (int i = 0; i < this.getFacetCount(); i++) {
            d.drawFacet(this.getFacet(i));
        }
    }

    /**
     * Draws the side facets (all but front and back) with the style.
     */
    @Override
    public void drawSecondary(Renderer3D d) {
        d.setStyle(this.Z);
        for (int i = 0; i < this.getFacetCount(); i++) {
            Facet facet = this.getFacet(i);
            if (facet != this.getFrontFacet() && facet != this.getBackFacet()) {
                d.drawFacet(facet);
            }
        }
    }

    /**
     * Fills the viewable facets with the style's brush and no pen.
     */
    public void drawFill(Renderer3D d) {
        d.setStyle(this.Z);
        d.setNullPen();
        for (int i = 0; i < this.getFacetCount(); i++) {
            d.drawFacet(this.getFacet(i));
        }
    }

    /**
     * Outlines the viewable facets with the style's pen and no fill.
     */
    public void drawPen(Renderer3D d) {
        this.Z.Z(d);
        d.setNullFill();
        for (int i = 0; i < this.getFacetCount(); i++) {
            Facet facet = this.getFacet(i);
            if (facet.isViewable()) {
                d.drawPolygon(facet.getDevicePolygon());
            }
        }
    }
}
