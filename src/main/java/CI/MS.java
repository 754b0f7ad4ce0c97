package CI;

import java.util.ArrayList;

/**
 * Base of the collation weight tables. A subclass lists its character ranges with their weight
 * strings in Z(); init runs it for a locale. The weight strings are kept as given.
 */
public class MS extends DB
{
	private static final int objType = I();
	public static final CB.ClassGroup I = new CB.ClassGroup(true, false, true, true);
	private final ArrayList ranges = new ArrayList();
	private String expansions;
	private String contractions;

	protected MS()
	{
		super(objType, 0, 0);
	}

	public static int getObjType()
	{
		return objType;
	}

	public void init(int locale)
	{
		this.m_lcid = locale;
		this.m_lcidUI = locale;
		this.ranges.clear();
		this.Z();
	}

	protected void Z()
	{
	}

	protected void I(char from, char to, String weights)
	{
		this.ranges.add(new Object[]{Character.valueOf(from), Character.valueOf(to), weights});
	}

	protected void I(String expansions)
	{
		this.expansions = expansions;
	}

	protected void Z(String contractions)
	{
		this.contractions = contractions;
	}
}
