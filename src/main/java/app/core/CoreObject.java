package app.core;

/**
 * Marks the objects of the public object model.
 */
public interface CoreObject
{
}
