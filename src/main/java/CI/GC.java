package CI;

/**
 * Array of LC items that keep their indexes across copies.
 */
public class GC extends S_2
{
	public GC(Class itemClass)
	{
		super(itemClass);
	}

	public GC(Class itemClass, GC.Strategy strategy)
	{
		super(itemClass, strategy);
	}

	// Room for count items is made at once.
	public GC(Class itemClass, int count, GC.Strategy strategy)
	{
		this(itemClass, strategy);
		this.preAllocate(count);
	}

	// Adds the item at a new index after the others and returns that index.
	public int makeNew(Object item)
	{
		this.add(item);
		return this.getSize() - 1;
	}

	// Each item's legacy new index becomes its position.
	public void setNewIndexToIdentity()
	{
		for(int index = 0; index < this.getSize(); ++index)
		{
			YF item = (YF)this.m_items[index];
			if(item != null)
			{
				item.setLegacyNewIndex(index);
			}
		}
	}

	// Every item is flagged unused until it is marked used again.
	public void setNewIndexToUnused()
	{
		this.prepareNewIndex(0);
	}

	public void prepareNewIndex(int start)
	{
		for(int index = start; index < this.getSize(); ++index)
		{
			YF item = (YF)this.m_items[index];
			if(item != null)
			{
				item.setUnusedIndexFlag();
			}
		}
	}

	// Drops the empty slots and the items still flagged unused, from start on.
	public void compact(int start)
	{
		int to = start;
		for(int index = start; index < this.getSize(); ++index)
		{
			YF item = (YF)this.m_items[index];
			if(item != null && !item.isUnusedIndexFlag())
			{
				this.m_items[to++] = item;
			}
		}
		this.setSize(to);
	}

	public int getLast()
	{
		return this.getSize() - 1;
	}

	public void insert(Object item, int index)
	{
		this.insert(index, item);
	}

	// Moves count items from from to to.
	public void move(int to, int from, int count)
	{
		Object[] moved = new Object[count];
		System.arraycopy(this.m_items, from, moved, 0, count);
		this.delete(from, count);
		this.insert(to, count);
		System.arraycopy(moved, 0, this.m_items, to, count);
	}

	// Takes the copies the context has made of the source's items, or the items themselves.
	public void shallowCopy(GC source, SI si)
	{
		this.setSize(source.getSize());
		for(int index = 0; index < source.getSize(); ++index)
		{
			this.m_items[index] = JC.getDstCopy(source.m_items[index], si);
		}
	}

	// Adds a copy of the item made with the context and returns it.
	public Object makeCopy(Object item, SI si)
	{
		Object copy = ((X_2)item).clone(si);
		this.add(copy);
		return copy;
	}

	public void clear(int index)
	{
		if(index >= 0)
		{
			this.delete(index, 1);
		}
	}

	public void clearContents()
	{
		this.setSize(0);
	}

	public void dispose()
	{
		this.setSize(0);
	}

	public interface Strategy extends S_2.Strategy
	{
	}
}
