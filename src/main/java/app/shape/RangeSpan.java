package app.shape;

import T.EK;
import T.GK;

/**
 * The area that text loaded into a sheet spans: it starts at the range's top left cell, and the
 * loading sets its far corner.
 */
public class RangeSpan extends EK
{
	// the caller's range, which takes the far corner too (setTabbedText returns it)
	private final EK m_range;

	public RangeSpan(GK range)
	{
		super(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
		m_range = range instanceof EK ? (EK)range : null;
	}

	public void setRow2(int row)
	{
		super.setRow2(row);
		if (m_range != null)
			m_range.setRow2(row);
	}

	public void setCol2(int col)
	{
		super.setCol2(col);
		if (m_range != null)
			m_range.setCol2(col);
	}
}
