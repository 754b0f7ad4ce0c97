package T;

/**
 * A text field a sheet controller can edit an array formula in.
 */
public interface XF extends ZI.E_2 {
    boolean isEditable();
}
