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

    /** Sets box to the smallest rectangle around all the rectangles; empty without any. */
    public void getRgnBox(QZ box) {
        box.clear();
        for (int i = 0; i < getNrRects(); i++) {
            QZ rect = getRect(i);
            if (i == 0) {
                box.set(rect);
            } else {
                box.set(Math.min(box.left, rect.left), Math.min(box.top, rect.top),
                        Math.max(box.right, rect.right), Math.max(box.bottom, rect.bottom));
            }
        }
    }
}
