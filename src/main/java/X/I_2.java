package X;

import W.Y_2;

/**
 * The classic layout: the row fields in columns, subtotals below their items.
 */
public class I_2 extends W.S_2
{
	public I_2(Y_2 owner)
	{
		super(owner, false, false, EBlankLines.eNone);
	}
}
