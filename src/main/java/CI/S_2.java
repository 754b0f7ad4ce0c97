package CI;

/**
 * Typed object array.
 */
public class S_2 extends OD
{
	public S_2(Class itemClass)
	{
		super(itemClass);
	}

	public S_2(Class itemClass, S_2.Strategy strategy)
	{
		super(itemClass, strategy);
	}

	protected S_2(S_2 source, SI si)
	{
		super(source, si);
	}

	public KB newInstance(SI si)
	{
		return new S_2(this, si);
	}

	// The flag tells that the copy runs in an undo, which a subclass may copy in its own way.
	public void copy(X_2 source, SI si)
	{
		this.copyFrom(source, si, si != null && si.isUndo());
	}

	protected void copyFrom(X_2 source, SI si, boolean undo)
	{
		super.copy(source, si);
	}

	// Empties the slot; a slot past the size is empty already.
	public void clear(int index)
	{
		if(index < this.getSize())
		{
			this.setObject(index, null);
		}
	}

	// Empties count slots from index on.
	public void clear(int index, int count)
	{
		for(int i = 0; i < count && index + i < this.getSize(); ++i)
		{
			this.setObject(index + i, null);
		}
	}

	/**
	 * For an array of arrays: the array at index loses its empty slots at the end and its unused
	 * room.
	 */
	public void shrink(int index)
	{
		if(index < this.getSize() && this.m_items[index] != null)
		{
			S_2 array = (S_2)this.m_items[index];
			array.setSize(array.getLastUsed() + 1);
			array.shrink();
		}
	}

	// shrink(int) for every array held, then this array loses its empty slots at the end.
	public void shrinkArrayOfArrays()
	{
		for(int index = 0; index < this.getSize(); ++index)
		{
			this.shrink(index);
		}

		this.setSize(this.getLastUsed() + 1);
		this.shrink();
	}

	private int getLastUsed()
	{
		int index = this.getSize() - 1;
		while(index >= 0 && this.m_items[index] == null)
		{
			--index;
		}

		return index;
	}

	// The items in order, nulls included.
	public java.util.Iterator iterator()
	{
		return java.util.Arrays.asList(this.m_items).subList(0, this.getSize()).iterator();
	}

	public boolean isEmpty()
	{
		return this.getSize() == 0;
	}

	// Makes room for count items; the size is left as it is.
	public void preAllocate(int count)
	{
		this.reserve(count);
	}

	/**
	 * Takes the source's size and makes the new items through the strategy, so the context knows
	 * each copy before the items are copied.
	 */
	public void preallocateForCopy(S_2 source, SI si)
	{
		this.setSize(source.getSize());
		this.getStrategy().deepNewInstance(source.m_items, this.m_items, source.getSize(), source, 0, si);
	}

	/**
	 * Takes the source's items as references, each replaced by the copy the context holds for it
	 * where there is one.
	 */
	public void shallowCopy(S_2 source, SI si)
	{
		this.setSize(source.getSize());
		for(int index = 0; index < source.getSize(); ++index)
		{
			Object item = source.m_items[index];
			Object copy = si != null && item != null?si.getDstCopy(item):null;
			this.m_items[index] = copy != null?copy:item;
		}
	}

	// Moves count items from index from to index to; the slots left behind keep their items.
	public void move(int from, int to, int count)
	{
		System.arraycopy(this.m_items, from, this.m_items, to, count);
	}

	// The backing array; its length may exceed the size.
	public Object[] getObjects()
	{
		return this.m_items;
	}

	// Sorts the items by their natural order.
	public void sort()
	{
		java.util.Arrays.sort(this.m_items, 0, this.getSize());
	}

	public void sort(java.util.Comparator comparator)
	{
		java.util.Arrays.sort(this.m_items, 0, this.getSize(), comparator);
	}

	public interface Strategy extends OD.Strategy
	{
	}

	/**
	 * Copies item references; subclasses copy the items themselves.
	 */
	public static class StrategyImpl implements S_2.Strategy
	{
		public OD.Strategy getInstanceCopy()
		{
			return new S_2.StrategyImpl();
		}

		public void deepNewInstance(Object[] source, Object[] destination, int arrayExtent, OD od, int adaptedConfiguration, SI si)
		{
		}

		public void deepCopy(Object[] source, Object[] destination, int arrayExtent, OD od, int adaptedConfiguration, SI si)
		{
			System.arraycopy(source, 0, destination, 0, arrayExtent);
		}
	}
}
