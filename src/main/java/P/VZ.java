package P;

/**
 * Size with int width (cx) and height (cy).
 */
public class VZ {
    public int cx;
    public int cy;

    public void set(int cx, int cy) {
        this.cx = cx;
        this.cy = cy;
    }
}
