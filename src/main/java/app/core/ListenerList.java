/*
 * Keeps a duplicate-free list of Listener entries that subclasses deliver events to through
 * notifyListener. notifyAll goes through the list in index order and hands each entry's
 * getListener() result to the subclass; an exception from one listener stops delivery to the rest.
 */
package app.core;

import CI.JD;
import CI.KB;
import CI.SI;
import CI.S_2;
import CI.X_2;

import java.util.EventListener;
import java.util.EventObject;

public abstract class ListenerList extends JD
{
    private final MediatorArray listeners=new MediatorArray();
    private final Class listenerType;

    public ListenerList(Class listenerType) {this.listenerType=listenerType;}

    public final KB newInstance(SI c) {throw new UnsupportedOperationException();}

    public void copy(X_2 src,SI c)
    {
        super.copy(src,c);
        // Listener entries are carried over only when the copy context is an undo.
        if (c.isUndo()) this.listeners.directCopy(((ListenerList)src).listeners,c);
    }

    public final void add(Listener listener)
    {
        if (!contains(listener)) this.listeners.add(listener);
    }

    public void clear() {this.listeners.clear();}

    public final void remove(Listener listener)
    {
        int i=this.listeners.find(listener);
        // find yields -1 for an absent listener, so removing one that was never added does
        // nothing.
        if (i != -1) this.listeners.delete(i,1);
    }

    public final boolean contains(Listener listener) {return this.listeners.contains(listener);}

    public final int size() {return this.listeners.getSize();}

    public void notifyAll(EventObject src) throws ResourceException
    {
        for (int i=0; i<this.listeners.getSize(); i++)
        {
            notifyListener(this.listeners.getItem(i).getListener(),src);
        }
    }

    private class MediatorArray extends S_2
    {
        protected void setItems(Object[] items)
        {
            super.setItems(items);
            // Keeps a Listener-typed view of the backing array so getItem needs no cast.
            this.items=(Listener[])items;
        }

        MediatorArray()
        {
            // The Listener class is looked up once and cached in xcClass for later instances.
            super((xcClass!=null?xcClass:(xcClass=loadClass("app.core.Listener"))));
        }

        private Listener[] items;
        Listener getItem(int index){return this.items[index];}

        public boolean contains(Listener item) {return super.contains(item);}
    }

    protected abstract void notifyListener(EventListener listener,EventObject src) throws ResourceException;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    static Class xcClass;
}
