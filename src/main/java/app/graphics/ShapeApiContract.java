package app.graphics;

/**
 * The public face of a drawing.
 */
public interface ShapeApiContract
{
}
