package app.graphics;

/**
 * The fill and line of one or more shapes.
 */
public interface ShapeFormat
{
}
