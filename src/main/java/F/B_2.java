package F;

import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * An upright cylinder drawn as a prism of n sides around the y-axis, with the box it fills kept
 * as a cube (for anchoring labels). Facets: 0 top cap, 1 bottom cap, then the sides; the cross
 * section vertex k lies at angle PI + 2*PI*k/n in the xz-plane, so side 2 starts at the left.
 */
public class B_2 extends L_2 {
    private C_2 cube = new C_2();

    @Override
    public KB newInstance(SI factory) {
        return new B_2();
    }

    @Override
    public void copy(X_2 source, SI factory) {
        B_2 other = (B_2) source;
        this.copyFacets(other);
        this.cube.copy(other.cube, factory);
        this.C = other.C;
    }

    @Override
    public short getType() {
        return 2;
    }

    public C_2 getCube() {
        return this.cube;
    }

    /**
     * Lays out a cylinder of sides sides filling the box and transforms it to the device.
     */
    public void set(Renderer3D d, Z_2 bounds, int sides) {
        H_2 min = bounds.getMin();
        H_2 max = bounds.getMax();
        float cx = (min.x + max.x) / 2, rx = (max.x - min.x) / 2;
        float cz = (min.z + max.z) / 2, rz = (max.z - min.z) / 2;
        this.setFacetCount(sides + 2);
        Facet top = this.getFacet(0);
        Facet bottom = this.getFacet(1);
        top.setVertexCount(sides);
        bottom.setVertexCount(sides);
        for (int k = 0; k < sides; k++) {
            double a0 = Math.PI + 2 * Math.PI * k / sides;
            double a1 = Math.PI + 2 * Math.PI * (k + 1) / sides;
            float x0 = cx + rx * (float) Math.cos(a0), z0 = cz + rz * (float) Math.sin(a0);
            float x1 = cx + rx * (float) Math.cos(a1), z1 = cz + rz * (float) Math.sin(a1);
            // Seen from outside, the top runs against the angle and the bottom with it.
            top.setVertex(sides - 1 - k, x0, max.y, z0);
            bottom.setVertex(k, x0, min.y, z0);
            Facet side = this.getFacet(k + 2);
            side.setVertex(0, x0, max.y, z0);
            side.setVertex(1, x1, max.y, z1);
            side.setVertex(2, x1, min.y, z1);
            side.setVertex(3, x0, min.y, z0);
        }
        this.cube.set(d, bounds);
        this.toDevice(d);
    }

    /**
     * An upright cylinder filling the box, with as many sides as the facets allow.
     */
    @Override
    void setBox(Renderer3D d, Z_2 bounds, float top, float bottom, boolean vertical) {
        this.set(d, bounds, this.getFacetCount() - 2);
    }

    /**
     * Returns the side facing the given angle in the xz-plane (0 is +x, PI/2 is +z).
     */
    private Facet sideAt(double angle) {
        int sides = this.getFacetCount() - 2;
        double step = 2 * Math.PI / sides;
        int k = (int) Math.round((angle - Math.PI - step / 2) / step);
        return this.getFacet(((k % sides) + sides) % sides + 2);
    }

    @Override
    public Facet getFrontFacet() {
        return this.sideAt(Math.PI / 2);
    }

    @Override
    public Facet getBackFacet() {
        return this.sideAt(3 * Math.PI / 2);
    }

    @Override
    public Facet getLeftFacet() {
        return this.sideAt(Math.PI);
    }

    @Override
    public Facet getRightFacet() {
        return this.sideAt(0);
    }

    @Override
    public int getLeftIndex() {
        return this.getFacetIndex(this.getLeftFacet());
    }

    @Override
    public int getRightIndex() {
        return this.getFacetIndex(this.getRightFacet());
    }

    private int getFacetIndex(Facet facet) {
        int i = 0;
        while (this.getFacet(i) != facet) {
            i++;
        }
        return i;
    }

    public Facet getTopFacet() {
        return this.getFacet(0);
    }

    public Facet getBottomFacet() {
        return this.getFacet(1);
    }
}
