package F;

/**
 * A directional light source: a unit direction and an intensity.
 */
public class A_2 {
    private final H_2 direction = new H_2();
    private float intensity;

    public A_2(float dx, float dy, float dz, float intensity) {
        this.direction.set(dx, dy, dz);
        this.intensity = intensity;
    }

    /**
     * The direction towards the light, in world coordinates.
     */
    public H_2 getDirection() {
        return this.direction;
    }

    public float getIntensity() {
        return this.intensity;
    }
}
