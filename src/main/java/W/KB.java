package W;

import CI.GS;

import T.AS;
import T.UI;

/**
 * Gives the cells of a pivot table their formats while it is written: the data cells take the
 * value format of their data field, the labels the book's default format, centred when items are
 * merged.
 */
public class KB
{
	private final XF pivot;
	private boolean merged;
	private final java.util.HashMap formats = new java.util.HashMap();
	private AS labelFormat;

	KB(XF pivot)
	{
		this.pivot = pivot;
	}

	// Starts writing the table.
	void I(boolean mergedItems)
	{
		merged = mergedItems;
		formats.clear();
		labelFormat = null;
	}

	// Ends writing the table.
	void I()
	{
		formats.clear();
		labelFormat = null;
	}

	public AS I(int row, int col)
	{
		UI book = pivot.getBook();
		FC data = pivot.m();
		if (data.O() > 0 && data.containsCell(row, col) && row >= pivot.s() && col >= pivot.a())
		{
			YS field = data.B(dataIndex(row, col));
			GS valueFormat = field.getValueFormat();
			if (valueFormat == null)
			{
				return book.getDefaultFormat();
			}
			AS format = (AS)formats.get(valueFormat);
			if (format == null)
			{
				format = (AS)book.getDefaultFormat().clone(book.getNullCopyInfo());
				format.m_valueFormat = valueFormat;
				format.m_bUseFormat = true;
				format = book.newFormat(format);
				formats.put(valueFormat, format);
			}
			return format;
		}
		if (labelFormat == null)
		{
			labelFormat = book.getDefaultFormat();
			if (merged)
			{
				AS centred = (AS)labelFormat.clone(book.getNullCopyInfo());
				centred.setHorizontalAlignment((short)1);
				labelFormat = book.newFormat(centred);
			}
		}
		return labelFormat;
	}

	/**
	 * The format of a field's title or item cell.
	 */
	public AS getFieldFormat(int row, int col, CB field)
	{
		return I(row, col);
	}

	/**
	 * The format of a field's item cell showing a value with the value format.
	 */
	public AS getFieldFormat(int row, int col, CB field, GS valueFormat)
	{
		AS format = I(row, col);
		if (valueFormat == null)
		{
			return format;
		}
		UI book = pivot.getBook();
		AS withValue = (AS)format.clone(book.getNullCopyInfo());
		withValue.m_valueFormat = valueFormat;
		withValue.m_bUseFormat = true;
		return book.newFormat(withValue);
	}

	private int dataIndex(int row, int col)
	{
		FC data = pivot.m();
		if (data.O() <= 1)
		{
			return 0;
		}
		OJ axis = pivot.n() == pivot.h() ? pivot.h() : pivot.k();
		SD line = axis.D(axis.J(row, col));
		return line != null ? Math.min(line.getDataIndex(), data.O() - 1) : 0;
	}
}
