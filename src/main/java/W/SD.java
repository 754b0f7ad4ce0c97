package W;

import app.pivot.PivotItem2;

/**
 * A line of a row or column axis: the items it shows, one per field level, and what kind of line
 * it is. Lines of values are also the keys the records are totalled by; a subtotal or grand total
 * line totals the records of the key it stands for.
 */
public class SD extends CI.JD
{
	/**
	 * The items of a line by field level, as rule filters test them.
	 */
	public static class Record
	{
		private final SD line;

		public Record(SD line)
		{
			this.line = line;
		}

		public PivotItem2 I(int level)
		{
			return line.J(level);
		}
	}

	public static class Array extends CI.S_2
	{
		private SD[] items;

		public Array()
		{
			super(SD.class);
		}

		public CI.KB newInstance(CI.SI si)
		{
			return new Array();
		}

		protected void setItems(Object[] items)
		{
			super.setItems(items);
			this.items = (SD[])items;
		}

		public SD I(int index)
		{
			return items[index];
		}
	}

	// Line types: 0 values, 1 the automatic subtotal, 2 to 12 subtotals by function, 13 the grand
	// total, 14 a blank line.
	static final short DATA = 0;
	static final short GRAND = 13;
	static final short BLANK = 14;

	private final OJ axis;
	private short type;
	private PivotItem2[] elements;
	private int count;
	private int added;
	private int first;
	private int dataIndex;
	private int flags;
	private boolean collapsed;
	// the key whose records the line totals
	private SD key;

	// Keys of the lines of values: the parent key and the keys one level further in.
	private SD parent;
	private java.util.ArrayList children;
	private java.util.HashMap childIndex;

	protected SD(OJ axis, int levels)
	{
		this.axis = axis;
		this.elements = new PivotItem2[Math.max(levels, 1)];
		this.key = this;
	}

	protected SD(OJ axis, short type, int first, int count)
	{
		this(axis, axis.getFieldCount2());
		this.type = type;
		this.first = first;
		this.count = count;
	}

	// The kind of line

	public short V()
	{
		return type;
	}

	protected void setType(short type)
	{
		this.type = type;
	}

	public short getItemType()
	{
		return type;
	}

	// A line of values.
	public boolean E()
	{
		return type == DATA;
	}

	public boolean L()
	{
		return type == GRAND;
	}

	public boolean N()
	{
		return type == BLANK;
	}

	// The automatic subtotal.
	public boolean H()
	{
		return type == 1;
	}

	// A subtotal by a function.
	public boolean K()
	{
		return type >= 2 && type <= 12;
	}

	// The line has totals.
	public boolean W()
	{
		return type != BLANK;
	}

	// The line has an item of its own to show.
	public boolean C()
	{
		return type != BLANK && type != GRAND;
	}

	// Items

	/**
	 * The first level the line shows; the levels before repeat the line above.
	 */
	public int P()
	{
		return first;
	}

	protected void setFirst(int first)
	{
		this.first = first;
	}

	/**
	 * The number of levels with an item; a grand total has none.
	 */
	public int R()
	{
		return count;
	}

	public int Q()
	{
		return count;
	}

	// The last level with an item; -1 for a grand total.
	public int getMaxViewIndex()
	{
		return count - 1;
	}

	protected void setCount(int count)
	{
		this.count = count;
	}

	/**
	 * The number of header cells across the axis for this line.
	 */
	public int T()
	{
		return axis.getFieldCount2();
	}

	public PivotItem2 J(int level)
	{
		return level >= 0 && level < elements.length ? elements[level] : null;
	}

	protected void set(int level, PivotItem2 item)
	{
		if (level >= elements.length)
		{
			PivotItem2[] grown = new PivotItem2[level + 1];
			System.arraycopy(elements, 0, grown, 0, elements.length);
			elements = grown;
		}
		elements[level] = item;
	}

	// Adds the item of the next level; a line read from a file brings its items this way.
	protected void I(PivotItem2 item)
	{
		set(added++, item);
	}

	public int getDataIndex()
	{
		return dataIndex;
	}

	// As a file writes the line: the levels it repeats from the line above, its data field.

	public int getRepeatedItemsCount()
	{
		return first;
	}

	public int getDataFieldIndex()
	{
		return dataIndex;
	}

	/**
	 * The number of the line's item at the level among the items of the item's field; -1 when the
	 * line has no item there.
	 */
	public int getElement(int level, WD field)
	{
		PivotItem2 item = J(level);
		if (!(item instanceof CD))
		{
			return -1;
		}
		CB owner = ((CD)item).E();
		for (int i = 0; i < owner.getItemCount000(); i++)
		{
			if (owner.getItemAt(i) == item)
			{
				return i;
			}
		}
		return -1;
	}

	protected void C(int dataIndex)
	{
		this.dataIndex = dataIndex;
	}

	protected void D(int flags)
	{
		this.flags = flags;
	}

	protected int getFlags()
	{
		return flags;
	}

	// The line stands for an item whose detail is hidden.
	protected void D(boolean collapsed)
	{
		this.collapsed = collapsed;
	}

	protected void I(boolean collapsed)
	{
		this.collapsed = collapsed;
	}

	public boolean isCollapsed()
	{
		return collapsed;
	}

	// Keys

	protected SD getKey()
	{
		return key;
	}

	protected void setKey(SD key)
	{
		this.key = key;
	}

	protected SD getParent()
	{
		return parent;
	}

	protected int getChildCount()
	{
		return children != null ? children.size() : 0;
	}

	protected SD getChild(int index)
	{
		return (SD)children.get(index);
	}

	/**
	 * The key one level further in for the item, made when missing.
	 */
	protected SD getChild(PivotItem2 item, int levels)
	{
		if (children == null)
		{
			children = new java.util.ArrayList();
			childIndex = new java.util.HashMap();
		}
		SD child = (SD)childIndex.get(item);
		if (child == null)
		{
			child = new SD(axis, levels);
			child.parent = this;
			for (int i = 0; i < count; i++)
			{
				child.set(i, elements[i]);
			}
			child.set(count, item);
			child.count = count + 1;
			child.added = count + 1;
			children.add(child);
			childIndex.put(item, child);
		}
		return child;
	}

	protected void sortChildren(java.util.Comparator order)
	{
		if (children != null)
		{
			java.util.Collections.sort(children, order);
			for (int i = 0; i < children.size(); i++)
			{
				getChild(i).sortChildren(order);
			}
		}
	}
}
