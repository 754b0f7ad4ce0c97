package P;

/**
 * Image map collected while drawing; the offset is added to the device positions recorded.
 */
public class HI {
    private int offsetX;
    private int offsetY;

    public void init(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
