package F;

/**
 * The lighting of a 3D scene: an ambient intensity plus a list of directional sources.
 */
public class S_2 {
    private float ambientIntensity;
    private final CI.S_2 sources = new CI.S_2(A_2.class);

    public S_2(float ambientIntensity) {
        this.ambientIntensity = ambientIntensity;
    }

    public void addSource(A_2 source) {
        this.sources.add(source);
    }

    public boolean isSources() {
        return this.sources.getSize() > 0;
    }

    public float getAmbientIntensity() {
        return this.ambientIntensity;
    }

    public int getSourceCount() {
        return this.sources.getSize();
    }

    public A_2 getSource(int index) {
        return (A_2) this.sources.getObject(index);
    }
}
