package P;

/**
 * Brush state. Style 0 is hollow, 1 is solid fill colour; other styles are patterns drawn with
 * the pattern colour over the fill colour.
 */
public class H_2 implements I_2 {
    private int style;
    private int fillColor;
    private int patternColor;
    private boolean auto;

    public void set(int style, int fillColor, int patternColor, boolean auto) {
        this.style = style;
        this.fillColor = fillColor;
        this.patternColor = patternColor;
        this.auto = auto;
    }

    public void copy(H_2 brush) {
        this.set(brush.style, brush.fillColor, brush.patternColor, brush.auto);
    }

    public int getStyle() {
        return this.style;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public int getPatternColor() {
        return this.patternColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setPatternColor(int color) {
        this.patternColor = color;
    }

    public boolean isHollow() {
        return this.style == 0;
    }
}
