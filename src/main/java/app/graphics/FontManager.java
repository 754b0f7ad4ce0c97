package app.graphics;

import core.UndoTarget;

/**
 * Owner of shape records; changes to them are recorded with its undo target.
 */
public interface FontManager
{
   UndoTarget getUndoTarget();
}
