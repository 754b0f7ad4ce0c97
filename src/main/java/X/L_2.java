package X;

import W.Y_2;

/**
 * Table format 1: the row fields in columns, subtotals below their items.
 */
public class L_2 extends W.S_2
{
	public L_2(Y_2 owner)
	{
		super(owner, false, false, EBlankLines.eNone);
	}
}
