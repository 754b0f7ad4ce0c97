package P;

/**
 * A pen; a null pen draws nothing.
 */
public interface Z_2 {
    boolean isNull();
}
