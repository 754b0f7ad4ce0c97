package N;

/**
 * Moves data between the views and the system clipboard.
 */
public interface F_2 {
}
