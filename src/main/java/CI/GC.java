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

	/**
	 * Makes the indexes below size valid: the collection grows to at least size, and the new
	 * slots are empty until setObject fills them.
	 */
	public void growSize(int size)
	{
		super.growSize(size);
		if(size > this.getSize())
		{
			this.setSize(size);
		}
	}

	// Adds the item at a new index after the others and returns that index.
	public int makeNew(Object item)
	{
		this.add(item);
		return this.getSize() - 1;
	}

	public interface Strategy extends S_2.Strategy
	{
	}
}
