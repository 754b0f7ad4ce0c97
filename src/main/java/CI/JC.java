package CI;

/**
 * Static copy helpers.
 */
public class JC
{
	// A null source gives null.
	public static X_2 clone(X_2 source, SI si)
	{
		return source != null?source.clone(si):null;
	}

	// The copy the context holds for the source; without one (or without a context), the source.
	public static Object getDstCopy(Object source, SI si)
	{
		Object copy = source != null && si != null?si.getDstCopy(source):null;
		return copy != null?copy:source;
	}
}
