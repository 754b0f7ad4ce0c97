package X;

import W.Y_2;

/**
 * Report format 10: the row fields indented under one another, subtotals above their items.
 */
public class D_2 extends W.S_2
{
	public D_2(Y_2 owner)
	{
		super(owner, true, true, EBlankLines.eNone);
	}
}
