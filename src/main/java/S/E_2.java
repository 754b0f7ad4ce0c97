package S;

/**
 * The controller of a drawing client.
 */
public interface E_2 {
}
