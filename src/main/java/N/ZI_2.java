package N;

/**
 * The settings a printout is made with.
 */
public interface ZI_2 {
}
