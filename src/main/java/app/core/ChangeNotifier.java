package app.core;

import java.util.EventListener;
import java.util.Vector;

/**
 * Tells its change listeners, for a source, what has changed.
 */
public class ChangeNotifier
{
    private final Object source;
    private final Vector listeners=new Vector();

    public ChangeNotifier(Object source)
    {
        this.source=source;
    }

    // Each listener is told once, however often it is added.
    public void addListener(EventListener listener)
    {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(EventListener listener)
    {
        listeners.remove(listener);
    }

    // An exception from one listener stops delivery to the rest.
    public void changed(Object changed) throws ResourceException
    {
        Object[] current=listeners.toArray();
        for (int i=0;i<current.length;i++) ((ChangeListener)current[i]).changed(source,changed);
    }
}
