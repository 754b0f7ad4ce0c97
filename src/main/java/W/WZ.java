package W;

import CI.AS;
import CI.R_2;
import CI.X_2;
import app.core.LockableGroup;

/**
 * An item of a pivot cache: one distinct value of a field. Items of different kinds sort by their
 * kind's priority, items of one kind by their values.
 */
public abstract class WZ extends CI.YF
{
	protected WZ()
	{
	}

	protected WZ(WZ source, CI.SI si)
	{
		super(source, si);
	}

	/** The key that finds the item in its field. */
	protected abstract Object getKey();

	public abstract int compare(X_2 other);

	protected abstract R_2 getValueAsCharBuffer(LockableGroup group);

	/** Puts the item's value into a cell value. */
	protected abstract void getValueInValue(AS value);

	protected abstract int getSortingPriority();

	/** Compares with an item of the same kind. */
	protected abstract int compare(LockableGroup group, WZ other, boolean ignoreCase, boolean caseSensitive);

	/** Appends a number as the group writes it, with its decimal separator. */
	protected void formatNumber(LockableGroup group, R_2 buffer, double value)
	{
		group.append(value, buffer, group.getBasicLocaleInfo().m_ctDecimalSeparator);
	}
}
