package app.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Helpers for iterators.
 */
public final class IteratorUtil
{
	/** Chooses the items a selecting iterator lets through. */
	public interface Selector
	{
		boolean select(Object item);
	}

	private IteratorUtil()
	{
	}

	/**
	 * The items of the iterator that the selector chooses. The items are read one ahead, as the
	 * caller asks for them.
	 */
	public static Iterator select(final Iterator items, final Selector selector)
	{
		return new Iterator()
		{
			private Object next;
			private boolean ready;

			public boolean hasNext()
			{
				while (!ready && items.hasNext())
				{
					Object item = items.next();
					if (selector.select(item))
					{
						next = item;
						ready = true;
					}
				}
				return ready;
			}

			public Object next()
			{
				if (!hasNext())
					throw new NoSuchElementException();
				ready = false;
				return next;
			}
		};
	}
}
