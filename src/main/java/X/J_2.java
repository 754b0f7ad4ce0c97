package X;

import W.Y_2;

/**
 * Report format 3: the row fields indented under one another, subtotals above their items.
 */
public class J_2 extends W.S_2
{
	public J_2(Y_2 owner)
	{
		super(owner, true, true, EBlankLines.eAfterItem);
	}
}
