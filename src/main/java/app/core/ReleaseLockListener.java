package app.core;

import java.util.EventListener;

/**
 * Told once when the lock of a group is released.
 */
public interface ReleaseLockListener extends Listener,EventListener
{
    void onRelease();
}
