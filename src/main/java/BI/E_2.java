package BI;

/**
 * A set of colours (ARGB ints) with a count of how often each was added. A sorted set keeps its
 * colours in ascending order and finds them by binary search; an unsorted one keeps the order
 * they came in. Without duplicates a colour added again only counts once more.
 */
public class E_2
{
	private int[] colors;
	private int[] frequencies;
	private int size;
	private boolean sorted;
	private final boolean duplicates;
	private final boolean counted;

	public E_2(int[] initial, boolean sorted, boolean duplicates, boolean counted)
	{
		this.duplicates = duplicates;
		this.counted = counted;
		colors = new int[initial != null ? Math.max(initial.length, 16) : 16];
		frequencies = new int[colors.length];
		if (initial != null)
		{
			for (int i = 0; i < initial.length; i++)
			{
				add(initial[i]);
			}
		}
		setSorted(sorted);
	}

	public int getSize()
	{
		return size;
	}

	public int get(int index)
	{
		return colors[index];
	}

	// Changes a colour in place; the set must not be sorted.
	public void put(int index, int color)
	{
		colors[index] = color;
	}

	public int getFrequency(int index)
	{
		return frequencies[index];
	}

	public void setFrequency(int index, int frequency)
	{
		frequencies[index] = frequency;
	}

	public void increaseFrequency(int index)
	{
		frequencies[index]++;
	}

	// The index of the colour, or -1.
	public int find(int color)
	{
		if (sorted)
		{
			int at = search(color);
			return at >= 0 ? at : -1;
		}
		for (int i = 0; i < size; i++)
		{
			if (colors[i] == color)
			{
				return i;
			}
		}
		return -1;
	}

	// Binary search: the index of the colour, or -(insertion point) - 1.
	private int search(int color)
	{
		int low = 0;
		int high = size - 1;
		while (low <= high)
		{
			int mid = (low + high) >>> 1;
			if (colors[mid] < color)
			{
				low = mid + 1;
			}
			else if (colors[mid] > color)
			{
				high = mid - 1;
			}
			else
			{
				return mid;
			}
		}
		return -(low + 1);
	}

	/**
	 * Adds the colour and gives its index; a colour the set holds already is counted again
	 * unless duplicates are kept.
	 */
	public int add(int color)
	{
		int at = sorted ? search(color) : (duplicates ? -1 : find(color));
		if (at >= 0 && !duplicates)
		{
			if (counted)
			{
				frequencies[at]++;
			}
			return at;
		}
		if (!sorted)
		{
			at = size;
		}
		else if (at < 0)
		{
			at = -at - 1;
		}
		if (size == colors.length)
		{
			colors = java.util.Arrays.copyOf(colors, size * 2);
			frequencies = java.util.Arrays.copyOf(frequencies, size * 2);
		}
		System.arraycopy(colors, at, colors, at + 1, size - at);
		System.arraycopy(frequencies, at, frequencies, at + 1, size - at);
		colors[at] = color;
		frequencies[at] = 1;
		size++;
		return at;
	}

	public void removePos(int index)
	{
		System.arraycopy(colors, index + 1, colors, index, size - index - 1);
		System.arraycopy(frequencies, index + 1, frequencies, index, size - index - 1);
		size--;
	}

	// Sorting puts the colours, with their counts, in ascending order.
	public void setSorted(boolean sorted)
	{
		if (sorted && !this.sorted)
		{
			long[] pairs = new long[size];
			for (int i = 0; i < size; i++)
			{
				pairs[i] = ((long)colors[i] << 32) | (frequencies[i] & 0xFFFFFFFFL);
			}
			java.util.Arrays.sort(pairs);
			for (int i = 0; i < size; i++)
			{
				colors[i] = (int)(pairs[i] >> 32);
				frequencies[i] = (int)pairs[i];
			}
		}
		this.sorted = sorted;
	}

	public void shrink()
	{
		colors = java.util.Arrays.copyOf(colors, Math.max(size, 1));
		frequencies = java.util.Arrays.copyOf(frequencies, Math.max(size, 1));
	}

	// The colours in their order.
	public int[] getArray()
	{
		return java.util.Arrays.copyOf(colors, size);
	}
}
