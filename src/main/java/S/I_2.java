package S;

/**
 * Makes the device objects that drawings paint through: shape adapters and images.
 */
public interface I_2 {
}
