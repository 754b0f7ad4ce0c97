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
