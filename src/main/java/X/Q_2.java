package X;

import W.Y_2;

/**
 * Table format 5: the row fields in columns, subtotals below their items.
 */
public class Q_2 extends W.S_2
{
	public Q_2(Y_2 owner)
	{
		super(owner, false, false, EBlankLines.eNone);
	}
}
