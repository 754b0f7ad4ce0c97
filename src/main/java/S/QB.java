package S;

/**
 * An object whose changes can be undone.
 */
public interface QB {
}
