package P;

/**
 * Lays text out for a drawing context.
 */
public interface WZ {
}
