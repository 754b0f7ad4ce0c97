package X;

import W.MS;
import W.Y_2;

/**
 * The layout of the row fields of an auto format.
 */
public class W_2 extends MS
{
	public W_2(Y_2 owner)
	{
		super(owner);
	}
}
