/*
 * Gives access to the ListenerList holding an object's registered listeners.
 */
package app.core;

import CI.UF;

public interface ListenerSource extends UF
{
    ListenerList getListenerList();
}
