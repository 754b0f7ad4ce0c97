package W;

/**
 * Marks the pivot objects a book keeps: caches and pivot ranges.
 */
public interface E_2
{
}
