/*
 * An empty marker interface: a type implementing it gains no members.
 */
package app.graphics;

public interface UndoableObject
{
}
