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

	// The index of the item that compares equal to the given one, or -1.
	public int findItem(X_2 item)
	{
		for(int i = 0; i < this.getSize(); i++)
		{
			if(((AD)this.m_items[i]).compare(item, null) == 0)
			{
				return i;
			}
		}

		return -1;
	}

	public Object getObjectFast(int index)
	{
		return this.m_items[index];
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
