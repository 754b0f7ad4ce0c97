package K;

/**
 * Marks a reader of records inside a workbook stream.
 */
public interface MI
{
}
