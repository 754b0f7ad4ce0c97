package P;

/**
 * Rectangle kept as left, top, right and bottom edges; right and bottom are exclusive.
 */
public class QZ {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public QZ() {
    }

    public QZ(int left, int top, int right, int bottom) {
        this.set(left, top, right, bottom);
    }

    public QZ(QZ rect) {
        this.set(rect);
    }

    public QZ(RZ rect) {
        this.set(rect);
    }

    public void clear() {
        this.set(0, 0, 0, 0);
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(QZ rect) {
        this.set(rect.left, rect.top, rect.right, rect.bottom);
    }

    // The copy protocol's copy: takes the edges of rect.
    public void copy(QZ rect, CI.SI si) {
        this.set(rect);
    }

    public void set(RZ rect) {
        this.set(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
    }

    public int getWidth() {
        return this.right - this.left;
    }

    public int getHeight() {
        return this.bottom - this.top;
    }

    public boolean isEmpty() {
        return this.right <= this.left || this.bottom <= this.top;
    }

    /**
     * Whether the rectangle given by its edges lies fully inside this one.
     */
    public boolean contains(int left, int top, int right, int bottom) {
        return left >= this.left && top >= this.top && right <= this.right && bottom <= this.bottom;
    }

    public boolean contains(QZ rect) {
        return this.contains(rect.left, rect.top, rect.right, rect.bottom);
    }

    // Right and bottom edges are outside.
    public boolean ptInRect(int x, int y) {
        return x >= this.left && x < this.right && y >= this.top && y < this.bottom;
    }

    public void inflate(int dx, int dy) {
        this.left -= dx;
        this.top -= dy;
        this.right += dx;
        this.bottom += dy;
    }

    /**
     * Shrinks this rectangle to its intersection with rect and returns whether it is not empty.
     */
    public boolean intersect(QZ rect) {
        this.left = Math.max(this.left, rect.left);
        this.top = Math.max(this.top, rect.top);
        this.right = Math.min(this.right, rect.right);
        this.bottom = Math.min(this.bottom, rect.bottom);
        return !this.isEmpty();
    }
}
