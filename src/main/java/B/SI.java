package B;

/**
 * Marks the holder of the chart constants.
 */
public interface SI
{
}
