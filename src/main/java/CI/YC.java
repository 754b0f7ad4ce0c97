package CI;

import app.core.Listener;
import app.core.ListenerSource;

import java.util.EventListener;

/**
 * Keeps its owner registered as a listener of a source object for as long as it refers to it.
 */
public class YC extends JD implements Listener
{
	private final Object owner;
	private ListenerSource source;

	public YC(Object owner)
	{
		this.owner = owner;
	}

	public YC(Object owner, ListenerSource source)
	{
		this(owner);
		attach(source);
	}

	public EventListener getListener()
	{
		return (EventListener)owner;
	}

	protected final ListenerSource source()
	{
		return source;
	}

	protected final void attach(ListenerSource newSource)
	{
		if (newSource == source)
		{
			return;
		}
		if (source != null)
		{
			source.getListenerList().remove(this);
		}
		source = newSource;
		if (source != null)
		{
			source.getListenerList().add(this);
		}
	}

	// Refers to the source without listening to it.
	protected final void keep(ListenerSource newSource)
	{
		attach(null);
		source = newSource;
	}

	/**
	 * Leaves the source; the owner hears nothing more from it.
	 */
	public void dispose()
	{
		attach(null);
	}
}
