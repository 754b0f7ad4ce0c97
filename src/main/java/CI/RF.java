package CI;

/**
 * Marks the link between a group and its formula manager (the calc engine).
 */
public interface RF
{
}
