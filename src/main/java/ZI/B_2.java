package ZI;

/**
 * A component of the user interface that takes the focus.
 */
public interface B_2 {
    boolean isFocus();

    void requestFocus();

    // The component is taken off the view for good.
    void destroy();
}
