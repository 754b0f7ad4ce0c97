package app.core;

import java.util.EventListener;

/**
 * Told when an object it listens to has changed.
 */
public interface ChangeListener extends EventListener
{
    void changed(Object source,Object changed) throws ResourceException;
}
