package CI;

/**
 * Base of the collation weight tables. A subclass lists its character ranges with their weight
 * strings in Z(); init runs it for a locale. The weight strings ship blank and are not read.
 */
public class MS extends DB
{
	private static final int objType = I();
	public static final CB.ClassGroup I = new CB.ClassGroup(true, false, true, true);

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
		this.Z();
	}

	protected void Z()
	{
	}

	protected void I(char from, char to, String weights)
	{
	}

	protected void I(String expansions)
	{
	}

	protected void Z(String contractions)
	{
	}
}
