package P;

/**
 * Rectangle kept as x, y, width and height; the right and bottom edges lie outside it.
 */
public class RZ implements CI.X_2 {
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

    public CI.X_2 clone(CI.SI si) {
        return new RZ(this.x, this.y, this.width, this.height);
    }

    public void setBounds(RZ rect) {
        this.setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    public void copy(RZ rect) {
        this.setBounds(rect);
    }

    public int right() {
        return this.x + this.width;
    }

    public int bottom() {
        return this.y + this.height;
    }

    public int midX() {
        return this.x + this.width / 2;
    }

    public int midY() {
        return this.y + this.height / 2;
    }

    public int halfWidth() {
        return this.width / 2;
    }

    public int halfHeight() {
        return this.height / 2;
    }

    public boolean isEmpty() {
        return this.width <= 0 || this.height <= 0;
    }

    /**
     * Moves each edge outwards by dx and dy; negative values shrink the rectangle.
     */
    public void grow(int dx, int dy) {
        this.x -= dx;
        this.y -= dy;
        this.width += 2 * dx;
        this.height += 2 * dy;
    }

    public void translate(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public void moveX(int dx) {
        this.x += dx;
    }

    /**
     * Grows this rectangle to the smallest one that holds both.
     */
    public void add(RZ rect) {
        int left = Math.min(this.x, rect.x);
        int top = Math.min(this.y, rect.y);
        int right = Math.max(this.right(), rect.right());
        int bottom = Math.max(this.bottom(), rect.bottom());
        this.setBounds(left, top, right - left, bottom - top);
    }

    public boolean contains(int x, int y) {
        return x >= this.x && x < this.right() && y >= this.y && y < this.bottom();
    }

    public boolean intersects(RZ rect) {
        return rect.x < this.right() && this.x < rect.right() && rect.y < this.bottom() && this.y < rect.bottom();
    }

    /**
     * Shrinks this rectangle to its intersection with rect and returns whether it is not empty.
     */
    public boolean intersection(RZ rect) {
        int left = Math.max(this.x, rect.x);
        int top = Math.max(this.y, rect.y);
        int right = Math.min(this.right(), rect.right());
        int bottom = Math.min(this.bottom(), rect.bottom());
        this.setBounds(left, top, right - left, bottom - top);
        return !this.isEmpty();
    }

    public boolean equals(RZ rect) {
        return rect != null && this.x == rect.x && this.y == rect.y && this.width == rect.width && this.height == rect.height;
    }

    /**
     * Fits a width by height shape into the box: box becomes the largest size of that aspect
     * that fits, and the scale in percent is returned. For example, a 400 by 400 box and a 200 by
     * 100 shape give 400 by 200 and 200. A shape without area leaves the box and gives 100.
     */
    public static int getAspectDimensions(ZZ box, int width, int height) {
        if (width <= 0 || height <= 0) {
            return 100;
        }
        double scale = Math.min((double) box.x / width, (double) box.y / height);
        box.x = (int) Math.round(width * scale);
        box.y = (int) Math.round(height * scale);
        return (int) Math.round(scale * 100.0);
    }
}
