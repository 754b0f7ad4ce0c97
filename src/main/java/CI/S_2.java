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

	protected S_2(S_2 source, SI si)
	{
		super(source, si);
	}

	public KB newInstance(SI si)
	{
		return new S_2(this, si);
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
