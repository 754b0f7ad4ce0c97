package CI;

/**
 * An object kept per locale: its type, format locale and UI locale find it in a cache.
 */
public class DB
{
	private static int typeCount;
	public final int m_objType;
	public int m_lcid;
	public int m_lcidUI;

	protected DB(int objType, int lcid, int lcidUI)
	{
		this.m_objType = objType;
		this.m_lcid = lcid;
		this.m_lcidUI = lcidUI;
	}

	// Hands out a new object type.
	protected static synchronized int I()
	{
		return ++typeCount;
	}
}
