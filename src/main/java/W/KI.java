/*
 * Stands for an empty value in a pivot cache.
 */
package W;

import CI.AS;
import CI.R_2;
import CI.X_2;
import app.core.LockableGroup;

/**
 * The cache item of an empty value. It sorts after all other kinds.
 */
public class KI extends WZ
{
	/**
	 * One shared empty text serves as both the key and the displayed value.
	 */
	private static final R_2 EMPTY = new R_2();

	public KI()
	{
	}

	protected CI.KB createCopy(CI.SI si)
	{
		return new KI();
	}

	protected Object getKey()
	{
		return EMPTY;
	}

	public int compare(X_2 other)
	{
		// Equal to another empty item and greater than anything else, so empty values sort last.
		return other instanceof KI ? 0 : 1;
	}

	protected R_2 getValueAsCharBuffer(LockableGroup group)
	{
		return EMPTY;
	}

	protected void getValueInValue(AS value)
	{
		value.setEmpty();
	}

	protected int getSortingPriority()
	{
		return 6;
	}

	protected int compare(LockableGroup group, WZ other, boolean ignoreCase, boolean caseSensitive)
	{
		return 0;
	}
}
