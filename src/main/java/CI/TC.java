package CI;

/**
 * A list of texts that follow one another in a series, such as the names of the months.
 */
public class TC
{
	private final String[] items;

	public TC(String[] items)
	{
		this.items = items;
	}

	public int getItemCount()
	{
		return this.items.length;
	}

	public String getItem(int index)
	{
		return this.items[index];
	}

	// The index of the item equal to text, ignoring case; -1 when there is none.
	public int indexOf(String text)
	{
		for(int index = 0; index < this.items.length; ++index)
		{
			if(this.items[index].equalsIgnoreCase(text))
			{
				return index;
			}
		}

		return -1;
	}
}
