package core;

/**
 * Where changes are recorded for undo.
 */
public interface UndoTarget
{
}
