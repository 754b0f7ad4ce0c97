package app.core;

import java.util.EventListener;

/**
 * An element of a ListenerList: it hands on the listener to notify.
 */
public interface Listener
{
    EventListener getListener();
}
