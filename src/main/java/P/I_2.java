package P;

/**
 * A brush: fill and pattern colours; hollow brushes paint nothing.
 */
public interface I_2 {
    int getFillColor();

    int getPatternColor();

    void setFillColor(int color);

    void setPatternColor(int color);

    boolean isHollow();
}
