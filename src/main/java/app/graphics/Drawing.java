/*
 * Marker interface for a drawing, with no methods.
 */
package app.graphics;

public interface Drawing
{
}
