package U;

/**
 * Makes the criteria of a filter.
 */
public class P_2 {
}
