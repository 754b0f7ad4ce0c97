package CI;

import java.lang.reflect.Array;

/**
 * Typed array of members. The backing array is made of the item class, and copies go through the
 * array's strategy: items that are KB are copied deeply, others by reference.
 */
public class OD extends JD
{
	protected final Class itemClass;
	protected Object[] m_items;
	private int size;
	private OD.Strategy strategy;

	public OD(Class itemClass)
	{
		this.itemClass = itemClass;
		this.strategy = KB.class.isAssignableFrom(itemClass)?KB.s_arrayStrategy.getInstanceCopy():new S_2.StrategyImpl();
		this.setItems((Object[])Array.newInstance(itemClass, 0));
	}

	// An array whose copies go through the given strategy.
	protected OD(Class itemClass, OD.Strategy strategy)
	{
		this(itemClass);
		this.strategy = strategy;
	}

	protected OD(OD source, SI si)
	{
		this(source.itemClass);
		this.strategy = source.strategy.getInstanceCopy();
	}

	// Called each time the backing array is replaced.
	protected void setItems(Object[] items)
	{
		this.m_items = items;
	}

	public OD.Strategy getStrategy()
	{
		return this.strategy;
	}

	public int getSize()
	{
		return this.size;
	}

	public void setSize(int size)
	{
		this.reserve(size);
		if(size < this.size)
		{
			for(int index = size; index < this.size; ++index)
			{
				this.m_items[index] = null;
			}
		}

		this.size = size;
	}

	// Makes the indexes below size valid: the array grows to at least size, new slots empty.
	public void growSize(int size)
	{
		if(size > this.size)
		{
			this.setSize(size);
		}
	}

	// Makes room for at least size items without changing the size.
	protected void reserve(int size)
	{
		if(size > this.m_items.length)
		{
			Object[] grown = (Object[])Array.newInstance(this.itemClass, Math.max(size, this.m_items.length * 2));
			System.arraycopy(this.m_items, 0, grown, 0, this.m_items.length);
			this.setItems(grown);
		}
	}

	// Past the size there is no item, as the first commit's callers expect.
	public Object getObject(int index)
	{
		return index < this.size?this.m_items[index]:null;
	}

	public void setObject(int index, Object item)
	{
		if(index >= this.size)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}

		this.m_items[index] = item;
	}

	// Sets the item at index, first growing the size to take it.
	public void growAndSetObject(int index, Object item)
	{
		this.growSize(index + 1);
		this.setObject(index, item);
	}

	// The index of the first item that is not null; the size when there is none.
	public int getFirst()
	{
		int index = 0;
		while(index < this.size && this.m_items[index] == null)
		{
			++index;
		}

		return index;
	}

	public void add(Object item)
	{
		this.insert(this.size, item);
	}

	public void insert(int index, Object item)
	{
		this.reserve(this.size + 1);
		System.arraycopy(this.m_items, index, this.m_items, index + 1, this.size - index);
		this.m_items[index] = item;
		++this.size;
	}

	public void delete(int index, int count)
	{
		System.arraycopy(this.m_items, index + count, this.m_items, index, this.size - index - count);
		this.setSize(this.size - count);
	}

	public int find(Object item)
	{
		for(int index = 0; index < this.size; ++index)
		{
			if(this.m_items[index] == item)
			{
				return index;
			}
		}

		return -1;
	}

	public boolean contains(Object item)
	{
		return this.find(item) != -1;
	}

	public boolean remove(Object item)
	{
		int index = this.find(item);
		if(index != -1)
		{
			this.delete(index, 1);
		}

		return index != -1;
	}

	public void clear()
	{
		this.setSize(0);
	}

	public void shrink()
	{
		if(this.m_items.length > this.size)
		{
			Object[] shrunk = (Object[])Array.newInstance(this.itemClass, this.size);
			System.arraycopy(this.m_items, 0, shrunk, 0, this.size);
			this.setItems(shrunk);
		}
	}

	public KB newInstance(SI si)
	{
		return new OD(this, si);
	}

	/**
	 * Copies the source's items through this array's strategy; the source array is handed on so
	 * that a rollback finds the snapshot its strategy took.
	 */
	public void copy(X_2 source, SI si)
	{
		OD other = (OD)source;
		this.setSize(other.size);
		this.strategy.deepCopy(other.m_items, this.m_items, other.size, other, 0, si);
	}

	// Takes the source's item references as they are.
	public void directCopy(OD source, SI si)
	{
		this.setSize(source.size);
		System.arraycopy(source.m_items, 0, this.m_items, 0, source.size);
	}

	// A new array of this kind holding the same item references.
	public OD directClone(SI si)
	{
		OD copy = (OD)this.newInstance(si);
		copy.directCopy(this, si);
		return copy;
	}

	/**
	 * Sets the size; with release off, items past a smaller size are kept in place, so growing
	 * again hands the same items back.
	 */
	public void setSize(int size, boolean release)
	{
		if(release)
		{
			this.setSize(size);
		}
		else
		{
			this.reserve(size);
			this.size = size;
		}
	}

	// Opens count empty slots at index.
	public void insert(int index, int count)
	{
		this.reserve(this.size + count);
		System.arraycopy(this.m_items, index, this.m_items, index + count, this.size - index);
		for(int i = index; i < index + count; ++i)
		{
			this.m_items[i] = null;
		}
		this.size += count;
	}

	public interface Strategy
	{
		public abstract OD.Strategy getInstanceCopy();

		public abstract void deepNewInstance(Object[] source, Object[] destination, int arrayExtent, OD od, int adaptedConfiguration, SI si);

		public abstract void deepCopy(Object[] source, Object[] destination, int arrayExtent, OD od, int adaptedConfiguration, SI si);
	}
}
