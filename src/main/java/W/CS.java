package W;

import app.pivot.PivotItem2;
import CI.R_2;

import T.EK;
import T.YE;

/**
 * A part of a pivot table chosen by its kind and by filters of field items: the part a format
 * rule formats, a selection stands for, or a calculated item is made for. Rules of a cache name
 * cache items; the others name the items of the pivot fields.
 */
public class CS extends CI.JD
{
	/**
	 * What a rule carries: a format, or the formula of a calculated item.
	 */
	public interface Data
	{
	}

	public static class Array extends CI.GC
	{
		private CS[] items;

		public Array()
		{
			super(CS.class);
		}

		public CI.KB newInstance(CI.SI si)
		{
			return new Array();
		}

		protected void setItems(Object[] items)
		{
			super.setItems(items);
			this.items = (CS[])items;
		}

		public CS getRule(int index)
		{
			return items[index];
		}

		public java.util.Iterator iterator()
		{
			return java.util.Arrays.asList(items).subList(0, getSize()).iterator();
		}
	}

	// Kinds: 1 items of the fields, 2 items without the neighbouring areas, 3 the whole table,
	// 4 the headers and the data, 5 a field title, 6 the column header row right of the column
	// fields, 16 the field titles of an area chosen by position, 17 an empty area.
	private final int type;
	private final Object container;
	private A_2 field;
	private final YB[] noFilters = new YB[0];
	private YB[] filters = noFilters;
	private Data data;
	private int axis;
	private boolean positional;
	private boolean indentedHeading;
	private boolean outline;
	private boolean rowGrandTotal;
	private boolean columnGrandTotal;
	private boolean noHeader;
	private boolean noData;
	private EK partial;
	private short extraArea;
	private int extraPosition;

	protected CS(int type, Object container, A_2 field)
	{
		this.type = type;
		this.container = container;
		this.field = field;
	}

	public CI.KB newInstance(CI.SI si)
	{
		return new CS(type, CI.JC.getDstCopy(container, si), field != null ? (A_2)field.getDstCopy(si) : null);
	}

	public void copy(CI.X_2 source, CI.SI si)
	{
		CS from = (CS)source;
		filters = new YB[from.filters.length];
		for (int i = 0; i < filters.length; i++)
		{
			filters[i] = (YB)from.filters[i].clone(si);
		}
		data = from.data instanceof CI.X_2 ? (Data)((CI.X_2)from.data).clone(si) : from.data;
		axis = from.axis;
		positional = from.positional;
		indentedHeading = from.indentedHeading;
		outline = from.outline;
		rowGrandTotal = from.rowGrandTotal;
		columnGrandTotal = from.columnGrandTotal;
		noHeader = from.noHeader;
		noData = from.noData;
		partial = from.partial != null ? new EK(from.partial) : null;
		extraArea = from.extraArea;
		extraPosition = from.extraPosition;
		super.copy(source, si);
	}

	// Making rules

	/**
	 * A rule from a pivot area read from a file; the field is the one at the area's position.
	 */
	public static CS createRule(PJ area, XF pivot, int fieldPosition, boolean cacheBased, A_2 field)
	{
		A_2 areaField = field;
		if (areaField == null && area.getField() >= 0)
		{
			areaField = area.getField() == 0x7FFFFFFE || area.getField() == -2 ? pivot.q() : pivot.S(area.getField());
		}
		CS rule = new CS(area.getType(), cacheBased ? (Object)pivot.getCache() : pivot, areaField);
		rule.axis = area.getAxis();
		if (area.getOffset() != null)
		{
			rule.partial = new EK(area.getOffset());
		}
		rule.outline = area.isOutline();
		rule.extraPosition = fieldPosition;
		return rule;
	}

	public static CS createPivotRangeRule(XF pivot)
	{
		return new CS(3, pivot, null);
	}

	public static CS createDataItemsRule(XF pivot, boolean noHeader, boolean rowGrandTotal, boolean columnGrandTotal)
	{
		CS rule = new CS(1, pivot, null);
		rule.noHeader = noHeader;
		rule.rowGrandTotal = rowGrandTotal;
		rule.columnGrandTotal = columnGrandTotal;
		return rule;
	}

	public static CS createDataItemsRule(UZ cache, boolean rowGrandTotal, boolean columnGrandTotal)
	{
		CS rule = new CS(1, cache, null);
		rule.rowGrandTotal = rowGrandTotal;
		rule.columnGrandTotal = columnGrandTotal;
		return rule;
	}

	public static CS createCalculatedItemsRule(UZ cache)
	{
		return new CS(1, cache, null);
	}

	public static CS createFieldTitleRule(XF pivot, WD field)
	{
		CS rule = new CS(5, pivot, field);
		rule.noData = true;
		return rule;
	}

	// What the rule is

	public int getType()
	{
		return type;
	}

	public A_2 getField()
	{
		return field;
	}

	public Object getFieldContainer()
	{
		return container;
	}

	public boolean isCacheBased()
	{
		return container instanceof UZ;
	}

	protected int D()
	{
		return axis;
	}

	protected void I(int axis)
	{
		this.axis = axis;
	}

	public boolean isPositional()
	{
		return positional;
	}

	public boolean isIndentedHeading()
	{
		return indentedHeading;
	}

	public void setIndentedHeading(boolean indentedHeading)
	{
		this.indentedHeading = indentedHeading;
	}

	// Each row of the part is a range of its own.
	protected boolean Z()
	{
		return outline;
	}

	public boolean isRowGrandTotal()
	{
		return rowGrandTotal;
	}

	public void setRowGrandTotal(boolean rowGrandTotal)
	{
		this.rowGrandTotal = rowGrandTotal;
	}

	public boolean isColumnGrandTotal()
	{
		return columnGrandTotal;
	}

	public void setColumnGrandTotal(boolean columnGrandTotal)
	{
		this.columnGrandTotal = columnGrandTotal;
	}

	public boolean isNoHeader()
	{
		return noHeader;
	}

	public void setNoHeader(boolean noHeader)
	{
		this.noHeader = noHeader;
	}

	public boolean isNoData()
	{
		return noData;
	}

	public void setNoData(boolean noData)
	{
		this.noData = noData;
	}

	/**
	 * Only a part of each range is meant; the part is given by offsets, -1 for the far edge.
	 */
	public boolean isPartial()
	{
		return partial != null;
	}

	public int getPartialRow1()
	{
		return partial.getRow1();
	}

	public int getPartialCol1()
	{
		return partial.getCol1();
	}

	public int getPartialRow2()
	{
		return partial.getRow2();
	}

	public int getPartialCol2()
	{
		return partial.getCol2();
	}

	public A_2 getExtraField()
	{
		return field;
	}

	public short getExtraFieldArea()
	{
		return extraArea;
	}

	public int getExtraFieldPos()
	{
		return extraPosition;
	}

	public Data getData()
	{
		return data;
	}

	public void setData(Data data)
	{
		this.data = data;
	}

	// Filters

	public int getFilterCount()
	{
		return filters.length;
	}

	public YB getFilter(int index)
	{
		return filters[index];
	}

	public void addFilter(YB filter)
	{
		YB[] grown = new YB[filters.length + 1];
		System.arraycopy(filters, 0, grown, 0, filters.length);
		grown[filters.length] = filter;
		filters = grown;
	}

	// Drops the filters whose field went away.
	protected void B()
	{
		int kept = 0;
		for (int i = 0; i < filters.length; i++)
		{
			if (!filters[i].isUnused())
			{
				filters[kept++] = filters[i];
			}
		}
		if (kept != filters.length)
		{
			YB[] left = new YB[kept];
			System.arraycopy(filters, 0, left, 0, kept);
			filters = left;
		}
	}

	public void update()
	{
		B();
	}

	/**
	 * A rule of items with no filter left chooses nothing.
	 */
	public boolean isEmpty()
	{
		return (type == 1 || type == 2) && filters.length == 0 && container instanceof UZ;
	}

	public boolean refersTo(A_2 ofField, PivotItem2 item)
	{
		for (int i = 0; i < filters.length; i++)
		{
			if (filters[i].anyMatch(ofField, item))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Same kind and options, and the same filters.
	 */
	public boolean matches(CS other)
	{
		if (!sameKind(other) || other.filters.length != filters.length)
		{
			return false;
		}
		for (int i = 0; i < filters.length; i++)
		{
			if (!filters[i].matches(other.filters[i]))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * This rule covers the other one: a later format on the same part replaces it.
	 */
	public boolean supersedes(CS other)
	{
		return matches(other);
	}

	private boolean sameKind(CS other)
	{
		return other.type == type && other.container == container && other.field == field
				&& other.rowGrandTotal == rowGrandTotal && other.columnGrandTotal == columnGrandTotal
				&& other.noHeader == noHeader && other.noData == noData && other.axis == axis
				&& other.outline == outline && java.util.Objects.equals(other.partial, partial);
	}

	/**
	 * The name of a calculated item's rule: its items.
	 */
	protected R_2 I(XF pivot)
	{
		R_2 name = new R_2();
		for (int i = 0; i < filters.length; i++)
		{
			if (i > 0)
			{
				name.append(' ');
			}
			name.append(filters[i].getName(pivot).toString());
		}
		return name;
	}

	/**
	 * Whether the rule's part holds the cell.
	 */
	public boolean isRelevantAt(XF pivot, int row, int col)
	{
		YE areas = new YE(pivot.getSheet());
		new HS().collect(this, areas);
		return areas.contains(row, col);
	}

	/**
	 * Whether the items of the line up to the field meet every filter.
	 */
	public boolean isRelevantFor(OJ lines, SD.Record record, int fieldIndex)
	{
		for (int i = 0; i < filters.length; i++)
		{
			if (!filters[i].meetsCriteria(lines, record, fieldIndex))
			{
				return false;
			}
		}
		return true;
	}
}
