package S;

/**
 * A client that a drawing can be laid over.
 */
public interface W_2 {
}
