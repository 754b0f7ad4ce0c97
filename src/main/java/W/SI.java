package W;

import app.core.ResourceException;

import T.HI;
import T.II_2;

import java.io.IOException;

/**
 * The base of the reader of the pivot records of a legacy workbook stream: the state of the record
 * sequence, the cache and the pivot range being read, and the rule records shared by the formats.
 */
public class SI
{
	private final II_2 data;
	private short state;
	private UZ cache;
	private XF range;

	protected SI(II_2 data)
	{
		this.data = data;
	}

	protected II_2 Z()
	{
		return data;
	}

	protected short C()
	{
		return state;
	}

	protected void I(short state)
	{
		this.state = state;
	}

	protected UZ B()
	{
		return cache;
	}

	protected void Z(UZ cache)
	{
		this.cache = cache;
	}

	protected XF D()
	{
		return range;
	}

	protected void I(XF range)
	{
		this.range = range;
	}

	/**
	 * Reads the next record, which must be of the type.
	 */
	protected void I(int type) throws IOException, CI.OC
	{
		if (data.nextRecord() != type)
		{
			HI.throwCorruptFile();
		}
	}

	/**
	 * Reads a rule record: the area of the current pivot range it chooses, with the filters of
	 * field items that follow it.
	 */
	protected CS F() throws IOException, CI.OC
	{
		int axis = data.get();
		data.skip(1);
		int flags = data.getWord();
		int filterCount = data.getWord();
		// the cell offsets of a partial rule
		data.skip(6);
		CS rule = (flags & 0x20) != 0 ? CS.createDataItemsRule(range, (flags & 0x40) != 0, (flags & 0x80) != 0, (flags & 0x100) != 0)
				: CS.createPivotRangeRule(range);
		rule.I(axis);
		rule.setNoHeader((flags & 0x2) != 0);
		rule.setNoData((flags & 0x4) != 0);
		rule.setRowGrandTotal((flags & 0x80) != 0);
		rule.setColumnGrandTotal((flags & 0x100) != 0);
		for (int i = 0; i < filterCount; i++)
		{
			I(0xF2);
			data.skip(1);
			int filterField = data.get();
			int filterFlags = data.getWord();
			int itemCount = data.getWord();
			WD filtered = filterField == 0xFE ? (WD)range.q() : (WD)range.S(filterField);
			YB filter = new YB(rule, filtered, (filterFlags & 0x1) != 0);
			for (int j = 0; j < itemCount; j++)
			{
				filter.addItem(filtered.getAbstractItem(data.getWord()));
			}
			rule.addFilter(filter);
		}
		return rule;
	}
}
