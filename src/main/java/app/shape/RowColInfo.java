package app.shape;

import T.AS;

/**
 * The settings of a run of rows or columns, first to last, that are alike: size, format, hidden
 * and collapsed state and outline level. The runs of a HeaderInfo are linked in order through
 * next.
 */
public class RowColInfo
{
	public int first;
	public int last;
	public RowColInfo next;
	final HeaderInfo owner;
	int size;
	// The size is the owner's default size, and follows it.
	boolean defaultSized = true;
	// The size follows the contents.
	public boolean heightAutomatic;
	AS format;
	boolean hidden;
	boolean collapsed;
	int outlineLevel;

	RowColInfo(HeaderInfo owner, int first, int last)
	{
		this.owner = owner;
		this.first = first;
		this.last = last;
	}

	/** A run like the other over first to last, owned by owner. */
	RowColInfo(HeaderInfo owner, RowColInfo other, int first, int last)
	{
		this(owner, first, last);
		size = other.size;
		defaultSized = other.defaultSized;
		heightAutomatic = other.heightAutomatic;
		format = other.format;
		hidden = other.hidden;
		collapsed = other.collapsed;
		outlineLevel = other.outlineLevel;
	}

	boolean sameSettings(RowColInfo other)
	{
		return size == other.size && defaultSized == other.defaultSized && heightAutomatic == other.heightAutomatic && format == other.format
			&& hidden == other.hidden && collapsed == other.collapsed && outlineLevel == other.outlineLevel;
	}

	public AS getFormat()
	{
		return format;
	}

	public int getLastRC()
	{
		return last;
	}

	/** The size of each row or column of the run; 0 while they are hidden. */
	public int getSize()
	{
		if (hidden)
			return 0;
		return defaultSized ? owner.defaultSize : size;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public boolean isCollapsed()
	{
		return collapsed;
	}
}
