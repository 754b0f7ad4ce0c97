package app.shape;

import T.EK;

/**
 * Fills the rows or columns that an insert opened with the settings of the row above or the
 * column to the left of them: size, format, hidden state and outline level.
 */
public class RangeFill
{
	private final Worksheet sheet;
	private final EK area;
	private final boolean rows;

	public RangeFill(Worksheet sheet, EK area, boolean rows)
	{
		this.sheet = sheet;
		this.area = area;
		this.rows = rows;
	}

	/** With formatOnly only the format is taken. */
	public void apply(boolean formatOnly)
	{
		HeaderInfo info = rows ? sheet.m_rowInfo : sheet.m_colInfo;
		int first = rows ? area.getRow1() : area.getCol1();
		int last = rows ? area.getRow2() : area.getCol2();
		if (first == 0)
			return;
		if (formatOnly)
			info.setFormat(first, last, info.getInfo(first - 1).getFormat());
		else
			info.copyFrom(first, last - first + 1, first - 1, 1, info, false, null);
	}
}
