package T;

/**
 * A list of areas (a region or a selection).
 */
public interface B_2 {
    int getAreaCount();

    GK getAreaConst(int index);
}
