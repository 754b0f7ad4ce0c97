package S;

/**
 * Paints the client under a drawing.
 */
public interface G_2 {
}
