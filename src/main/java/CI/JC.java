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

	// Makes each object of the destination array the copy of the source's object at its index.
	public static void setDstCopy(OD destination, OD source, SI si)
	{
		if(source == null || si == null)
		{
			return;
		}
		for(int i = 0; i < source.getSize() && i < destination.getSize(); i++)
		{
			if(source.getObject(i) != null)
			{
				si.setDstCopy(source.getObject(i), destination.getObject(i));
			}
		}
	}

	// Fills the destination with the copies the context holds of the source's objects.
	public static void shallowCopy(Object[] source, Object[] destination, SI si)
	{
		for(int i = 0; i < source.length; i++)
		{
			destination[i] = getDstCopy(source[i], si);
		}
	}
}
