/*
 * Holds a group item: a name, which serves as its key, its sort value and its displayed value, and
 * an ordered array of member items. Members are added one at a time, and each copy rebuilds that
 * array from the source.
 */
package W;

import CI.AS;
import CI.R_2;
import CI.X_2;
import app.core.LockableGroup;

/**
 * An item that groups chosen items of a base field under one name.
 */
public class DZ extends WZ
{
	private final R_2 name;
	private final WZ.Array members = new WZ.Array();

	protected DZ(R_2 name)
	{
		this.name = new R_2(name);
	}

	protected CI.KB createCopy(CI.SI si)
	{
		return new DZ(name);
	}

	/**
	 * Clears its own members first so a repeated copy keeps no old ones; each source member is
	 * passed through getDstCopy with the same si before the base class copies the rest.
	 */
	protected void copyFrom(X_2 source, CI.SI si)
	{
		DZ from = (DZ)source;
		members.clear();
		for (int i = 0; i < from.members.getSize(); i++)
		{
			members.add(CI.JC.getDstCopy(from.members.I(i), si));
		}
		super.copyFrom(source, si);
	}

	protected WZ I(int index)
	{
		return members.I(index);
	}

	protected int getMemberCount()
	{
		return members.getSize();
	}

	protected void addMember(WZ item)
	{
		members.add(item);
	}

	protected boolean contains(WZ item)
	{
		return members.find(item) >= 0;
	}

	protected Object getKey()
	{
		return name;
	}

	public int compare(X_2 other)
	{
		// Against an item that is not a group it always answers -1; between groups their names
		// decide.
		return other instanceof DZ ? name.compare(((DZ)other).name) : -1;
	}

	protected R_2 getValueAsCharBuffer(LockableGroup group)
	{
		return name;
	}

	protected void getValueInValue(AS value)
	{
		value.setCharBuffer(name);
	}

	protected int getSortingPriority()
	{
		return 2;
	}

	/**
	 * Casts other to DZ unchecked, so only group items may be passed.
	 */
	protected int compare(LockableGroup group, WZ other, boolean ignoreCase, boolean caseSensitive)
	{
		return name.compare(group, ((DZ)other).name, ignoreCase);
	}
}
