package U;

import CI.AS;
import T.CalcValue;
import T.DC;
import T.DH;
import T.EK;
import app.core.ResourceException;
import app.shape.ErrorTypes;
import app.shape.Worksheet;

import java.util.BitSet;

/**
 * Collects the rows that the conditions of some filter columns leave out, without hiding them.
 * The list of one column is made from the rows the other columns let through.
 */
public class Z_2
{
	/**
	 * The conditions of one column: one or two criteria texts (as the database functions take
	 * them, such as "=x" or "<>") joined by and or or, tested in a sheet column.
	 */
	public static class FilterInfo
	{
		final String first;
		final String second;
		final int col;
		final boolean and;

		FilterInfo(String first, String second, int col, boolean and)
		{
			this.first = first;
			this.second = second;
			this.col = col;
			this.and = and;
		}

		// Whether a value meets the conditions; a missing condition is met by every value.
		boolean matches(AS value)
		{
			boolean m1 = first == null || criteria(first).matches(value);
			if (second == null)
				return m1;
			boolean m2 = criteria(second).matches(value);
			return and ? m1 && m2 : m1 || m2;
		}

		private static Z.Criteria criteria(String text)
		{
			CalcValue v = new CalcValue();
			v.setText(text);
			return new Z.Criteria(v);
		}
	}

	private final BitSet excluded = new BitSet();
	private Worksheet sheet;
	private EK area;

	// Forgets the rows left out so far.
	public void I()
	{
		excluded.clear();
	}

	// The range of the column to test: its first row is the header.
	public void setDatabase(DH sheet, String range) throws ResourceException
	{
		this.sheet = Worksheet.fromAPI(sheet);
		area = new CI.BS().getArea(range);
		if (area == null)
			throw new ErrorTypes(ErrorTypes.eIllegalRange);
	}

	public FilterInfo getFilterInfo(String first, String second, int col, boolean and)
	{
		return new FilterInfo(first, second, col, and);
	}

	// Leaves out the rows of the range whose cell does not meet the conditions.
	public void extract(FilterInfo info)
	{
		int last = Math.min(area.getRow2(), sheet.getRowCount() - 1);
		for (int row = area.getRow1() + 1; row <= last; row++)
			if (!info.matches(value(sheet, row, info.col)))
				excluded.set(row);
	}

	public boolean isExcluded(int row)
	{
		return excluded.get(row);
	}

	static AS value(Worksheet sheet, int row, int col)
	{
		DC cell = sheet.getCell(row, col);
		return cell != null ? cell : new AS();
	}
}
