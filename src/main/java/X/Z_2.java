package X;

import W.MS;
import W.Y_2;

/**
 * The layout of the column fields of an auto format; merged item labels and header rows change
 * only the cells its rules choose.
 */
public class Z_2 extends MS
{
	public Z_2(Y_2 owner, boolean mergedItems, boolean headerRows)
	{
		super(owner);
	}
}
