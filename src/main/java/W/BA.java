package W;

/**
 * A grouping that puts chosen items of a base field together: the group field shows the groups
 * and the base items that are in no group.
 */
public class BA extends PC
{
	private final WZ.Array groups = new WZ.Array();

	protected BA(BZ base)
	{
		super(base);
	}

	protected CI.KB createCopy(CI.SI si)
	{
		return new BA((BZ)CI.JC.getDstCopy(F(), si));
	}

	protected void copyFrom(CI.X_2 source, CI.SI si)
	{
		BA from = (BA)source;
		groups.clear();
		for (int i = 0; i < from.groups.getSize(); i++)
		{
			groups.add(CI.JC.getDstCopy(from.groups.I(i), si));
		}
		super.copyFrom(source, si);
	}

	protected WZ.Array getGroups()
	{
		return groups;
	}

	/**
	 * The group that holds the base item, or null when it is in none.
	 */
	protected DZ findGroup(WZ baseItem)
	{
		for (int i = 0; i < groups.getSize(); i++)
		{
			DZ group = (DZ)groups.I(i);
			if (group.contains(baseItem))
			{
				return group;
			}
		}
		return null;
	}

	protected boolean A()
	{
		return false;
	}
}
