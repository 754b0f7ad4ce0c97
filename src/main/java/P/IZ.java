/*
 * Holds a pen's style, colour, weight in twips and auto flag, all four set together through set
 * and read back one by one. A new pen starts with style 1, so it is not the null pen until style
 * 0xFF is set.
 */
package P;

/**
 * Pen state: style (0xFF is the null pen), colour value and weight in twips.
 */
public class IZ implements Z_2 {
    private int style = 1;
    private int color;
    private int weight;
    private boolean auto;

    public void set(int style, int color, int weight, boolean auto) {
        this.style = style;
        this.color = color;
        this.weight = weight;
        this.auto = auto;
    }

    public int getStyle() {
        return this.style;
    }

    public int getColor() {
        return this.color;
    }

    public int getWeight() {
        return this.weight;
    }

    public boolean isAuto() {
        return this.auto;
    }

    public boolean isNull() {
        return this.style == 0xFF;
    }

    public void setColor(int color) {
        this.color = color;
    }

    // 635 EMUs make a twip.
    public int getWidthEMUs() {
        return this.weight * 635;
    }

    /**
     * Integer division truncates, so 1000 EMUs store a weight of 1, which getWidthEMUs gives back
     * as 635.
     */
    public void setWidthEMUs(int emus) {
        this.weight = emus / 635;
    }
}
