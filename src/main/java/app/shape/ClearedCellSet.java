package app.shape;

import T.CG;
import T.JA;

import java.util.ArrayList;

/**
 * The list objects (tables) of a sheet.
 */
public class ClearedCellSet
{
	private final ArrayList lists = new ArrayList();

	/** Makes a list object over the range and adds it. */
	public JA Create(String name, CG range)
	{
		JA list = new JA(name, range);
		lists.add(list);
		return list;
	}

	public int getCount()
	{
		return lists.size();
	}

	public JA get(int index)
	{
		return (JA) lists.get(index);
	}
}
