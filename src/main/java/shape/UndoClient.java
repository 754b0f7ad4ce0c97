/*
 * An interface with no members, so any class may implement it.
 */
package shape;

public interface UndoClient
{
}
