package app.core;

import CI.LF;

import java.util.EventListener;
import java.util.EventObject;

/**
 * A listener list whose listeners can only veto: a veto stops the delivery and is passed on.
 */
public abstract class CheckedListenerList extends ListenerList2
{
    protected abstract void notifyListener(EventListener listener,EventObject src) throws LF;

    public void notifyAll(EventObject src) throws LF
    {
        try
        {
            super.notifyAll(src);
        }
        catch (LF e)
        {
            throw e;
        }
        catch (ResourceException e)
        {
            // notifyListener throws only vetoes, so nothing else reaches here.
            throw new LF(e.getType());
        }
    }
}
