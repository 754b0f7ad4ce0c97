package app.pivot;

/**
 * Walks parts of a pivot table chosen by a selection.
 */
public interface PivotIterator
{
}
