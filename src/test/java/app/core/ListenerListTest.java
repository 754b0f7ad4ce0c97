/*
 * Checks that a ListenerList ignores a second add of the same listener and calls notifyListener
 * once for each listener, in the order they were added. It also checks that a removed listener is
 * no longer notified.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import org.junit.jupiter.api.Test;

class ListenerListTest
{
    /**
     * The listener returns itself from getListener, and that object is what notifyListener
     * receives.
     */
    static class Named implements Listener,EventListener
    {
        final String name;
        Named(String name) {this.name=name;}
        public EventListener getListener() {return this;}
    }

    @Test
    void notifiesEachListenerOnce()
    {
        ArrayList<String> told=new ArrayList<>();
        ListenerList list=new ListenerList(Named.class)
        {
            protected void notifyListener(EventListener listener,EventObject src) {told.add(((Named)listener).name);}
        };
        Named a=new Named("a"), b=new Named("b");
        list.add(a);
        list.add(b);
        list.add(a);
        // The second add of a is ignored.
        assertEquals(2,list.size());
        try {list.notifyAll(new EventObject(this));} catch (ResourceException e) {throw new AssertionError(e);}
        list.remove(a);
        try {list.notifyAll(new EventObject(this));} catch (ResourceException e) {throw new AssertionError(e);}
        // The first notification gives a then b; after a is removed, the second gives only b.
        assertEquals(java.util.List.of("a","b","b"),told);
    }
}
