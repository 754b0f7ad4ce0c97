package CI;

/**
 * The order the items of a table (CI.EJ) are compared in; null stands for their natural order.
 */
public interface V_2
{
}
