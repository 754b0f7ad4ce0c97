package H;

/**
 * The description of an image kept as bytes.
 */
public class S_2 {
}
