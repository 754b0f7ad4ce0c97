package X;

import W.Y_2;

/**
 * Report format 2: the row fields indented under one another, subtotals above their items.
 */
public class F_2 extends W.S_2
{
	public F_2(Y_2 owner)
	{
		super(owner, true, true, EBlankLines.eNone);
	}
}
