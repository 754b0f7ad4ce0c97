package app.core;

public interface ListenerSource extends ListenerProvider
{
    /**
     * Returns the list holding this source's listeners.
     */
    ListenerList getListenerList();
}
