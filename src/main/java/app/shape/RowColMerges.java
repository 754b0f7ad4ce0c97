package app.shape;

import CI.JD;
import CI.KB;
import CI.SI;
import CI.X_2;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The header texts of a sheet's rows or columns, by index; most entries have none.
 */
public class RowColMerges extends JD
{
	private TreeMap texts = new TreeMap();

	public String getText(int i)
	{
		return (String)texts.get(Integer.valueOf(i));
	}

	/** A null text takes the entry's text away. */
	public void setText(int i, String text)
	{
		if (text == null)
			texts.remove(Integer.valueOf(i));
		else
			texts.put(Integer.valueOf(i), text);
	}

	public void set(int i, String text)
	{
		setText(i, text);
	}

	/** Drops the entries whose text is empty. */
	public void shrink()
	{
		for (Iterator it = texts.values().iterator(); it.hasNext();)
		{
			String text = (String)it.next();
			if (text == null || text.length() == 0)
				it.remove();
		}
	}

	public void clear()
	{
		texts.clear();
	}

	/** Moves the texts of count entries from from to to; the entries left behind lose theirs. */
	public void move(int from, int to, int count)
	{
		TreeMap moved = new TreeMap();
		for (Iterator it = texts.subMap(Integer.valueOf(from), Integer.valueOf(from + count)).entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			moved.put(Integer.valueOf(((Integer)entry.getKey()).intValue() - from + to), entry.getValue());
			it.remove();
		}
		texts.subMap(Integer.valueOf(to), Integer.valueOf(to + count)).clear();
		texts.putAll(moved);
	}

	/**
	 * Gives the entries dstFirst to dstLast the texts of the srcCount entries from srcFirst of
	 * source, repeated when there are fewer.
	 */
	public void copyFrom(int dstFirst, int dstLast, RowColMerges source, int srcFirst, int srcCount)
	{
		TreeMap from = new TreeMap(source.texts.subMap(Integer.valueOf(srcFirst), Integer.valueOf(srcFirst + srcCount)));
		texts.subMap(Integer.valueOf(dstFirst), Integer.valueOf(dstLast + 1)).clear();
		for (int start = dstFirst; start <= dstLast; start += srcCount)
		{
			for (Iterator it = from.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry)it.next();
				int i = start + ((Integer)entry.getKey()).intValue() - srcFirst;
				if (i > dstLast)
					break;
				texts.put(Integer.valueOf(i), entry.getValue());
			}
		}
	}

	public KB newInstance(SI si)
	{
		return new RowColMerges();
	}

	public void copy(X_2 source, SI si)
	{
		texts = new TreeMap(((RowColMerges)source).texts);
	}
}
