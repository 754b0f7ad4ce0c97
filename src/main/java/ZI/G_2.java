package ZI;

/**
 * Sizes a text area that grows with its text; the bounds asked for come in and the bounds given
 * go out.
 */
public interface G_2 {
    boolean sizeTextArea(P.RZ bounds);
}
