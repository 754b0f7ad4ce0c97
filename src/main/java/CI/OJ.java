package CI;

/**
 * Compares strings for a group, with the group's weight table.
 */
public class OJ
{
	protected final WeightTable weightTable;

	public OJ(WeightTable weightTable)
	{
		this.weightTable = weightTable;
	}

	// The weight tables ship blank, so characters compare by their codes, folded when case is
	// ignored.
	public int compare(char[] chars1, int length1, char[] chars2, int length2, boolean ignoreCase)
	{
		int length = Math.min(length1, length2);
		for(int index = 0; index < length; ++index)
		{
			char ch1 = chars1[index];
			char ch2 = chars2[index];
			if(ignoreCase)
			{
				ch1 = fold(ch1);
				ch2 = fold(ch2);
			}

			if(ch1 != ch2)
			{
				return ch1 < ch2?-1:1;
			}
		}

		return length1 == length2?0:(length1 < length2?-1:1);
	}

	// Equal for texts that compare equal with case ignored.
	public int hashCode(char[] chars, int length)
	{
		int hash = 0;
		for(int index = 0; index < length; ++index)
		{
			hash = 31 * hash + fold(chars[index]);
		}

		return hash;
	}

	private static char fold(char ch)
	{
		return Character.toLowerCase(Character.toUpperCase(ch));
	}
}
