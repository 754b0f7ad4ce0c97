package X;

import W.Y_2;

/**
 * Report format 1: the row fields indented under one another, subtotals above their items.
 */
public class B_2 extends W.S_2
{
	public B_2(Y_2 owner)
	{
		super(owner, true, true, EBlankLines.eAfterItem);
	}
}
