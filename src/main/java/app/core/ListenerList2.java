package app.core;

import java.util.EventListener;

/**
 * A listener list that takes the listeners themselves; each one is held through an entry.
 */
public abstract class ListenerList2 extends ListenerList
{
    public ListenerList2()
    {
        super(EventListener.class);
    }

    public void addListener(EventListener listener)
    {
        add(new Entry(listener));
    }

    private static final class Entry implements Listener
    {
        private final EventListener listener;

        Entry(EventListener listener) {this.listener=listener;}

        public EventListener getListener() {return listener;}

        // Two entries of one listener are the same entry, so a listener is added only once.
        public boolean equals(Object other)
        {
            return other instanceof Entry && ((Entry)other).listener==listener;
        }

        public int hashCode() {return listener.hashCode();}
    }
}
