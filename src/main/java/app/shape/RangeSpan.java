package app.shape;

import T.EK;
import T.GK;

/**
 * The area that text loaded into a sheet spans: it starts at the range's top left cell, and the
 * loading sets its far corner.
 */
public class RangeSpan extends EK
{
	public RangeSpan(GK range)
	{
		super(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
	}
}
