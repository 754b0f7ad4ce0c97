package P;

/**
 * Rectangle kept as x, y, width and height.
 */
public class RZ {
    public int x;
    public int y;
    public int width;
    public int height;

    public RZ() {
    }

    public RZ(int x, int y, int width, int height) {
        this.setBounds(x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
