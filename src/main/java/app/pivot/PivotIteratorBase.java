package app.pivot;

import W.WJ;
import W.XF;
import app.core.LockableGroup;

/**
 * The base of the pivot iterators: the group they are pooled in and the selection they walk.
 */
public abstract class PivotIteratorBase
{
	private WJ options;

	// The iterators are pooled per group.
	protected PivotIteratorBase(LockableGroup group)
	{
	}

	void initialize(WJ options)
	{
		this.options = options;
	}

	WJ getOptions()
	{
		return options;
	}

	/**
	 * The pivot table the selection lies in, or null.
	 */
	XF getAreaSet()
	{
		return options.getPivotRange();
	}
}
