/*
 * Walks the cells of a rectangle on a run of sheets to find, and optionally replace, text. The
 * walk goes row by row or column by column and wraps across sheets. find positions the walk and
 * advance moves it. loadCurrentCell reads each cell into buffer, and checkRegion matches buffer,
 * leaving the match in rectCount and matchedRect[0] for replace. matchCount and replaceCount tally
 * the cells found and rewritten.
 */
package app.shape;

import T.RZ;
import T.DC;
import T.EK;
import CI.R_2;
import CI.WeightTable;
import app.core.ResourceException;
import CI.NZ;
import P.QZ;
import P.TZ;

public class CellSearch extends TZ
{

	public CellSearch find(String s, int i, boolean flag, boolean flag1)
	{
		searchText.init(s);
		searchFlags = i;
		// flag restarts at the region's first cell and sheet; with flag 4 the walk begins at the
		// first rect whose left edge is not right of the region's.
		if(flag)
		{
			rectIndex = 0;
			QZ paintrect = getRect(0);
			if((i & 4) != 0)
				for(; paintrect.left > region.left; paintrect = getRect(++rectIndex));
			startRow = row = paintrect.top;
			startCol = col = paintrect.left;
			selectSheet(0);
			startSheet = sheetNumber;
			wrapped = false;
		}
		// flag1 skips the current cell. Because loadCurrentCell sets wrapped only on the start
		// cell, a skipped start cell is checked when the walk returns to it, and advance stops on
		// the return after that.
		if(flag1 || !loadCurrentCell())
			if(!advance())
				return null;
		return findNext();
	}

	// searched area: sheets i to l, rows j to i1, columns k to j1
	public CellSearch(T.UI book1, int i, int j, int k, int l, int i1, int j1)
	{
		rangeInfo = new EK();
		matchedRect = new int[1];
		book = book1;
		sheets = new Worksheet[l - i + 1];
		for(int k1 = 0; k1 < sheets.length; k1++)
			sheets[k1] = book1.getSheetImpl(i + k1);

		startSheet = i;
		row = j;
		startRow = j;
		col = k;
		startCol = k;
		// add gets j1 + 1 and i1 + 1, and advance leaves a rect once col reaches right or row
		// reaches bottom, so columns 2 to 5 end at right edge 6.
		add(k, j, j1 + 1, i1 + 1);
		super.getRgnBox(region);
		selectSheet(0);
	}

	public int getCol()
	{
		return col;
	}

	public int getRow()
	{
		return row;
	}

	public int getSheet()
	{
		return sheetNumber;
	}

	public boolean replace(String s, String s1, int i) throws ResourceException
	{
		searchText.init(s);
		replaceText.init(s1);
		// Replace-all clears flag 4 and so walks row by row; flag 8 is always set, so cells are
		// matched on getCellText instead of formatted text.
		if((i & 0x10) != 0)
			i &= -5;
		searchFlags = i |= 8;
		boolean flag = loadCurrentCell() && checkRegion(0);
		// 0x10: replace every match
		if((i & 0x10) != 0)
		{
			if(find(s, i, true, false) == null)
				return false;
			if(flag)
				matchCount--;
			boolean flag1;
			do
			{
				replace();
				flag1 = advance() && findNext() != null;
			} while(flag1);
			return true;
		} else
		{
			if(!flag)
				return false;
			replace();
			return true;
		}
	}

	public void replace() throws ResourceException
	{
		// Each pass rewrites the current match and searches on after the inserted text, so
		// replacement text is not searched again; empty search text gives one pass.
		do
			buffer.replace(rectCount, matchedRect[0], replaceText);
		while(searchText.getLength() > 0 && checkRegion(rectCount + replaceText.getLength()));
		if(arrayFormula)
		{
			int i = formula.getArrayRow1();
			int j = formula.getArrayCol1();
			if(row == i && col == j)
				sheet.enterArrayFormula(null, i, j, formula.getArrayRow2(), formula.getArrayCol2(), buffer);
		} else
		{
			sheet.enter(null, book.getGroup().getBasicLocaleInfo(), row, col, buffer);
		}
		replaceCount++;
	}

	boolean loadCurrentCell()
	{
		if(row == startRow && col == startCol && sheetNumber == startSheet)
			wrapped = true;
		cell = sheet.getCell(row, col);
		formula = null;
		arrayFormula = false;
		boolean flag = (searchFlags & 8) == 8;
		// Null or empty cells give false, but with flag 8 an empty cell holding a formula is still
		// read.
		while(cell == null || cell.isEmpty() && (!flag || cell.getFormula() == null)) 
			return false;
		if(flag)
		{
			formula = cell.getFormula();
			if(formula != null)
				arrayFormula = formula.isArrayFormula();
			sheet.getCellText(row, col, false, buffer);
		} else
		{
			sheet.getFormattedText(row, col, false, buffer);
		}
		return true;
	}

	void selectSheet(int i)
	{
		sheet = sheets[formulaIndex = i];
		sheetNumber = sheet.getSheetNumber();
		sheet.getActiveRange(rangeInfo);
		if((endRow = rangeInfo.getRow2()) < 0)
			endRow = 0;
		if((endCol = rangeInfo.getCol2()) < 0)
			endCol = 0;
		// On the start sheet, a start cell outside the active range is pulled into it and then
		// kept inside its rect: startRow 50 with endRow 10 and rect top 0 becomes 10.
		if(sheetNumber == startSheet && (startRow > endRow || startCol > endCol))
		{
			int j;
			for(j = 0; j != getNrRects(); j++)
			{
				QZ paintrect = getRect(j);
				if(!paintrect.ptInRect(startCol, startRow))
					continue;
				if(startRow > endRow)
					startRow = endRow;
				if(startCol > endCol)
					startCol = endCol;
				if(startRow < paintrect.top)
					startRow = paintrect.top;
				if(startCol < paintrect.left)
					startCol = paintrect.left;
				return;
			}

			QZ paintrect1 = getRect(j);
			startRow = paintrect1.top;
			startCol = paintrect1.left;
		}
	}

	boolean advance()
	{
		int i = getNrRects();
		// flag 4 clear: row by row, otherwise column by column
		if((searchFlags & 4) == 0)
			while(true) 
			{
				QZ paintrect = getRect(rectIndex);
				if(++col >= paintrect.right || col > endCol)
				{
					col = paintrect.left;
					if(++row >= paintrect.bottom || row > endRow)
					{
						if(++rectIndex == i)
						{
							rectIndex = 0;
							if(++formulaIndex == sheets.length)
								formulaIndex = 0;
							selectSheet(formulaIndex);
						}
						QZ paintrect1 = getRect(rectIndex);
						row = paintrect1.top;
						col = paintrect1.left;
					}
				}
				if(row == startRow && col == startCol && sheetNumber == startSheet && wrapped)
					return false;
				if(loadCurrentCell())
					break;
			}
		else
			while(true) 
			{
				QZ paintrect2 = getRect(rectIndex);
				if(++row >= paintrect2.bottom || row > endRow)
				{
					row = paintrect2.top;
					if(++col >= paintrect2.right || col > endCol)
					{
						if(++rectIndex == i)
						{
							rectIndex = 0;
							if(++formulaIndex == sheets.length)
								formulaIndex = 0;
							selectSheet(formulaIndex);
						}
						QZ paintrect3 = getRect(rectIndex);
						row = paintrect3.top;
						col = paintrect3.left;
					}
				}
				if(row == startRow && col == startCol && sheetNumber == startSheet && wrapped)
					return false;
				if(loadCurrentCell())
					break;
			}
		return true;
	}

	boolean checkRegion(int i)
	{
		// Empty search text matches only an empty buffer. Otherwise findWildcard searches from
		// offset i, and each of its two boolean options is true when flag 1 or 0x20, respectively,
		// is clear. Flag 2 also requires rectCount 0 and matchedRect[0] equal to the buffer
		// length.
		if(searchText.getLength() == 0)
		{
			if(buffer.getLength() == 0)
			{
				matchedRect[0] = 0;
				rectCount = 0;
				return true;
			}
		} else
		if((rectCount = buffer.findWildcard(WeightTable.getWeightTable(book.getGroup()), i, searchText, 0, (searchFlags & 1) == 0, (searchFlags & 0x20) == 0, matchedRect)) >= 0 && ((searchFlags & 2) == 0 || rectCount == 0 && matchedRect[0] == buffer.getLength()))
			return true;
		return false;
	}

	CellSearch findNext()
	{
		do
		{
			if(checkRegion(0))
			{
				matchCount++;
				return this;
			}
		} while(advance());
		return null;
	}


	DC cell;
	Worksheet sheet;
	T.UI book;
	RZ formula;
	boolean arrayFormula;
	int rectIndex;
	int formulaIndex;
	int sheetNumber;
	int row;
	int col;
	int searchFlags;
	int endRow;
	int endCol;
	EK rangeInfo;
	int startSheet;
	int startRow;
	int startCol;
	boolean wrapped;
	Worksheet sheets[];
	long matchCount;
	long replaceCount;
	int rectCount;
	int matchedRect[];
	NZ buffer = new NZ();
	R_2 searchText = new R_2();
	R_2 replaceText = new R_2();
	QZ region = new QZ();

}
