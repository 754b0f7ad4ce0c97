package N;

/**
 * Marks classes that hold constants shared by views.
 */
public interface U_2 {
}
