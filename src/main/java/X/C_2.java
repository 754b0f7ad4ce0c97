package X;

import W.Y_2;

/**
 * No auto format: the row fields in columns.
 */
public class C_2 extends W.S_2
{
	public C_2(Y_2 owner)
	{
		super(owner, false, false, EBlankLines.eNone);
	}
}
