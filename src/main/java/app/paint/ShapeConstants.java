/*
 * An empty interface that declares no constants or methods.
 */
package app.paint;

public interface ShapeConstants
{
}
