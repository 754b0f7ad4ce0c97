package S;

/**
 * A shape as a device paints it.
 */
public interface XC {
}
