package X;

import W.Y_2;

/**
 * Table format 6: the row fields in columns, subtotals below their items.
 */
public class R_2 extends W.S_2
{
	public R_2(Y_2 owner)
	{
		super(owner, false, false, EBlankLines.eNone);
	}
}
