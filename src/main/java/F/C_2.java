package F;

import CI.KB;
import CI.SI;
import CI.X_2;

import P.CZ;

/**
 * A box shape. Facets: 0 front (maximum z), 1 back, 2 left, 3 top, 4 right, 5 bottom, each with
 * its vertices counter-clockwise seen from outside.
 */
public class C_2 extends L_2 {
    public C_2() {
        this.setFacetCount(6);
    }

    @Override
    public KB newInstance(SI factory) {
        return new C_2();
    }

    @Override
    public void copy(X_2 source, SI factory) {
        C_2 other = (C_2) source;
        this.copyFacets(other);
        this.C = other.C;
    }

    @Override
    public short getType() {
        return 1;
    }

    /**
     * Lays the facets out on the box and transforms them to the device.
     */
    public void set(Renderer3D d, Z_2 bounds) {
        H_2 min = bounds.getMin();
        H_2 max = bounds.getMax();
        float x0 = min.x, y0 = min.y, z0 = min.z;
        float x1 = max.x, y1 = max.y, z1 = max.z;
        Facet front = this.getFrontFacet();
        front.setVertex(0, x0, y0, z1);
        front.setVertex(1, x1, y0, z1);
        front.setVertex(2, x1, y1, z1);
        front.setVertex(3, x0, y1, z1);
        Facet back = this.getBackFacet();
        back.setVertex(0, x0, y0, z0);
        back.setVertex(1, x0, y1, z0);
        back.setVertex(2, x1, y1, z0);
        back.setVertex(3, x1, y0, z0);
        // The sides follow the outline bottom-left, top-left, top-right, bottom-right, as Prism
        // builds its side facets.
        float[] xs = {x0, x0, x1, x1};
        float[] ys = {y0, y1, y1, y0};
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            Facet side = this.getFacet(i + 2);
            side.setVertex(0, xs[i], ys[i], z1);
            side.setVertex(1, xs[j], ys[j], z1);
            side.setVertex(2, xs[j], ys[j], z0);
            side.setVertex(3, xs[i], ys[i], z0);
        }
        this.toDevice(d);
    }

    /**
     * Lays the facets out as a frustum: the end at the box's top (y, or x when not vertical) has
     * its cross section scaled by top about the axis, the other end by bottom.
     */
    @Override
    void setBox(Renderer3D d, Z_2 bounds, float top, float bottom, boolean vertical) {
        H_2 min = bounds.getMin();
        H_2 max = bounds.getMax();
        float cx = (min.x + max.x) / 2, cy = (min.y + max.y) / 2, cz = (min.z + max.z) / 2;
        // Corners k: bit 0 picks x, bit 1 picks y, bit 2 picks z (0 the minimum, 1 the maximum).
        H_2[] c = new H_2[8];
        for (int k = 0; k < 8; k++) {
            boolean hx = (k & 1) != 0, hy = (k & 2) != 0, hz = (k & 4) != 0;
            float ratio = vertical ? (hy ? top : bottom) : (hx ? top : bottom);
            float x = hx ? max.x : min.x, y = hy ? max.y : min.y, z = hz ? max.z : min.z;
            if (vertical) {
                x = cx + (x - cx) * ratio;
            } else {
                y = cy + (y - cy) * ratio;
            }
            z = cz + (z - cz) * ratio;
            c[k] = new H_2();
            c[k].set(x, y, z);
        }
        facet(0, c[4], c[5], c[7], c[6]);
        facet(1, c[0], c[2], c[3], c[1]);
        facet(2, c[4], c[6], c[2], c[0]);
        facet(3, c[6], c[7], c[3], c[2]);
        facet(4, c[7], c[5], c[1], c[3]);
        facet(5, c[5], c[4], c[0], c[1]);
        this.toDevice(d);
    }

    private void facet(int index, H_2 a, H_2 b, H_2 c, H_2 e) {
        Facet facet = this.getFacet(index);
        facet.setVertexCount(4);
        facet.setVertex(0, a);
        facet.setVertex(1, b);
        facet.setVertex(2, c);
        facet.setVertex(3, e);
    }

    @Override
    public Facet getFrontFacet() {
        return this.getFacet(0);
    }

    @Override
    public Facet getBackFacet() {
        return this.getFacet(1);
    }

    @Override
    public Facet getLeftFacet() {
        return this.getFacet(2);
    }

    @Override
    public Facet getRightFacet() {
        return this.getFacet(4);
    }

    @Override
    public int getLeftIndex() {
        return 2;
    }

    @Override
    public int getRightIndex() {
        return 4;
    }

    public Facet getTopFacet() {
        return this.getFacet(3);
    }

    public Facet getBottomFacet() {
        return this.getFacet(5);
    }

    public CZ getTopDevicePolygon(boolean always) {
        return devicePolygon(this.getTopFacet(), always);
    }

    public CZ getBottomDevicePolygon(boolean always) {
        return devicePolygon(this.getBottomFacet(), always);
    }
}
