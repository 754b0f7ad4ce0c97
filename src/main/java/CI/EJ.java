package CI;

/**
 * Table of distinct items, such as the fonts in use.
 */
public class EJ extends S_2
{
	public EJ(Class itemClass)
	{
		super(itemClass);
	}

	// Adds the item unless the table already holds it; returns its index.
	public int addItem(Object item)
	{
		int index = this.find(item);
		if(index == -1)
		{
			this.add(item);
			index = this.getSize() - 1;
		}

		return index;
	}
}
