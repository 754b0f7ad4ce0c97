package P;

/**
 * A device transform.
 */
public interface YZ {
    void translate(int x, int y);
}
