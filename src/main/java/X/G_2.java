package X;

import W.Y_2;

/**
 * Report format 7: the row fields indented under one another, subtotals above their items.
 */
public class G_2 extends W.S_2
{
	public G_2(Y_2 owner)
	{
		super(owner, true, true, EBlankLines.eAfterItem);
	}
}
