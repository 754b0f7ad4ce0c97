package app.shape;

import CI.GS;
import T.AS;
import T.DC;
import T.GK;

/**
 * Gives the cells of an area a value format, each keeping the rest of its format.
 */
public class ValueFormatApplier
{
	private final Worksheet sheet;
	private final GK area;
	private final GS valueFormat;

	public ValueFormatApplier(Worksheet sheet, GK area, GS valueFormat)
	{
		this.sheet = sheet;
		this.area = area;
		this.valueFormat = valueFormat;
	}

	/**
	 * With existingOnly the cells that exist get the format; otherwise the cells of the area
	 * that are missing are made first, up to the last used row, and in rows of whole-row areas
	 * up to the row's last cell.
	 */
	public void apply(boolean existingOnly)
	{
		int lastRow = area.isWholeCols() ? Math.min(area.getRow2(), sheet.getLastRow()) : area.getRow2();
		for (int row = area.getRow1(); row <= lastRow; row++)
		{
			int lastCol = area.isWholeRows() ? Math.min(area.getCol2(), sheet.getLastColForRow(row)) : area.getCol2();
			for (int col = area.getCol1(); col <= lastCol; col++)
			{
				DC cell = sheet.getCell(row, col);
				if (cell == null)
				{
					if (existingOnly)
						continue;
					cell = sheet.newCell(row, col, false, true, false);
				}
				if (cell.m_format.m_valueFormat == valueFormat)
					continue;
				AS format = sheet.m_book.m_formats.derive(cell.m_format);
				format.m_valueFormat = valueFormat;
				format.m_bUseFormat = true;
				cell.setFormat(sheet.m_book.m_formats.intern(format, true));
			}
		}
		sheet.updateRows(area.getRow1(), lastRow, false, false);
	}
}
