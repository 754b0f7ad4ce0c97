package app.shape;

/**
 * Marks an object whose anchors split when a change covers part of them.
 */
public interface Fragmentable
{
}
