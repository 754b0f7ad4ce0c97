package T;

/**
 * A cell position that is read only. A negative row or column is invalid.
 */
public interface KK {
    int getRow();

    int getCol();

    boolean isRowInvalid();

    boolean isColInvalid();
}
