package CI;

import app.core.LockableGroup;

/**
 * A set of objects of a group, found again by a key equal to them (a key object of the same
 * hash that tells it equals the object).
 */
public class L_2
{
	private final java.util.HashMap<Object, Object> items = new java.util.HashMap<Object, Object>();

	public L_2(LockableGroup group)
	{
	}

	public Object get(Object key)
	{
		return items.get(new Key(key));
	}

	public void add(Object item)
	{
		items.put(new Key(item), item);
	}

	public void destroy()
	{
		items.clear();
	}

	// Compares with the key's equals, whichever side is looked up.
	private static final class Key
	{
		final Object object;

		Key(Object object)
		{
			this.object = object;
		}

		public int hashCode()
		{
			return object.hashCode();
		}

		public boolean equals(Object other)
		{
			Object o = ((Key) other).object;
			return object.equals(o) || o.equals(object);
		}
	}
}
