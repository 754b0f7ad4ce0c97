package P;

/**
 * A region made of rectangles.
 */
public class TZ {
    private final CI.S_2 rects = new CI.S_2(QZ.class);

    public void add(int left, int top, int right, int bottom) {
        QZ rect = new QZ();
        rect.set(left, top, right, bottom);
        this.rects.add(rect);
    }

    public int getNrRects() {
        return this.rects.getSize();
    }

    public QZ getRect(int index) {
        return (QZ) this.rects.getObject(index);
    }
}
