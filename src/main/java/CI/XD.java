package CI;

/**
 * Marks an object that a sheet keeps and copies with its cells.
 */
public interface XD
{
}
