package P;

/**
 * Text layout style. Horizontal alignment: 1 left, 2 centre, 3 right (anything else is left).
 * Vertical alignment: 0 top, 1 centre, 2 bottom.
 */
public class QI {
    private int horizontalAlignment = 1;
    private int verticalAlignment = 0;
    private boolean wordWrap;

    public int getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    public void setHorizontalAlignment(int alignment) {
        this.horizontalAlignment = alignment;
    }

    public int getVerticalAlignment() {
        return this.verticalAlignment;
    }

    public void setVerticalAlignment(int alignment) {
        this.verticalAlignment = alignment;
    }

    public boolean isWordWrap() {
        return this.wordWrap;
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }
}
