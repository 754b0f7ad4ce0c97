package app.shape;

import T.UI;
import paint.DeviceContext;

public class ColumnSizer
{
int index;
private Worksheet sheet;
private BookView book;
private HeadingSettings headings;
private int defaultFont;
int rowUnit;
int colUnit;
private boolean rows;

/**
 * Convert a column width between units; toCharWidths picks the direction.
 */
public int convertColWidth(
int width,
boolean toCharWidths)
{
	// colUnit is per 256 and defaultFont is per 1440, and +0.5 rounds to nearest. For example,
	// colUnit 2048, font 1440 and width 10 give 80 one way, and 80 converts back to 10.
	if (toCharWidths)
		return (int) ((double) colUnit / 256.0 / ((double) defaultFont / 1440.0) * width + 0.5);
	else
		return (int) ((double) defaultFont / 1440.0 / ((double) colUnit / 256.0) * width + 0.5);
}


/**
 * Return the extra size due to row or column headings.
 * Returns 0 if there are no headings or no sheet.
 */
int getHeaderExtent()
{
	if (headings == null || sheet == null)
		return 0;
	// Rows check the column heading flag and columns check the row heading flag.
	boolean headingsShown = rows ? headings.isShowColHeading(index) : headings.isShowRowHeading(index);
	if (!headingsShown)
		return 0;
	else
		return rows ? sheet.getHeaderHeight() * rowUnit / 1440
					: sheet.getBook().isColWidthInTwips() ? sheet.getHeaderWidth() * defaultFont / 1440
														  : sheet.getHeaderWidth() * colUnit / 256;
}


RowColInfo getRowOrColInfo(
int offset)
{
	return rows ? sheet.getRowInfo(offset) : sheet.getColInfo(offset);
}

/**
 * Return the size of a row or column.
 * Returns 0 if no sheet is assigned.
 */
int getExtent(
int offset)
{
	if (sheet == null)
		return 0;
	else if (rows)
		return sheet.getRowInfo(offset).getSize() * rowUnit / 1440;

	RowColInfo colInfo = sheet.getColInfo(offset);
	int stdSize = sheet.getBook().isColWidthInTwips() ? colInfo.getSize() * defaultFont / 1440
													  : colInfo.getSize() * colUnit / 256;

	// showing formulas doubles the column width
	if (book.isShowFormulas())
		stdSize *= 2;

	return stdSize;
}

int getBoundary(
int index,
// first if true, last if false
boolean first)
{
	RowColInfo jeInfo = rows ? sheet.getRowInfo(index) : sheet.getColInfo(index);
	// Both ends are the stored first and last values.
	return first ? jeInfo.first : jeInfo.last;
}


void init(
Worksheet workSheet,
BookView workBook,
HeadingSettings headings,
int defaultFont,
int rowUnit,
int colUnit,
boolean rows,
boolean defer)
{
	sheet = workSheet;
	book = workBook;
	this.headings = headings;
	this.defaultFont = defaultFont;
	this.rowUnit = rowUnit;
	this.colUnit = colUnit;
	this.rows = rows;
	// the caller may defer setting the sizing info
	if (!defer)
		sheet.setSizingInfo(colUnit, defaultFont, rowUnit);
}


ColumnSizer(
int offset)
{
	index = offset;
}

ColumnSizer(
int offset,
Worksheet workSheet,
BookView workBook,
HeadingSettings headings,
boolean rows,
DeviceContext pDC)
{
	index = offset;

	Workbook book = workSheet.getBook();
	// colUnit stays 0 for rows or when there is no device context. Otherwise it is the width of
	// '0' at the book's scale.
	int colUnit = 0;
	if (!rows)
	{
		if (pDC != null)
		{
			pDC.setFont(book.getDefaultFont(), book.getGroup(), workBook.getScale());
			colUnit = pDC.width('0');
			pDC.releaseFont();
		}
	}
	init(workSheet, workBook, headings, ((UI) book).getDefaultFontUnit(), ((UI) book).getRowUnit(), colUnit, rows, false);
}
}
