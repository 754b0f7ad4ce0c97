/*
 * Represents a merged range of sheet cells as a region that is copied with its cells only when
 * flag mask 4 is set, removed with them only when mask 1 is set, and that rejects every partial
 * change by throwing.
 */
package app.shape;

import T.ED;
import CI.SI;
import CI.KB;
import T.N_2;
import T.R_2;

public class MergedCell extends R_2
{

public MergedCell(
Worksheet workSheet,
int row1,
int col1,
int row2,
int col2)
{
	super(workSheet, row1, col1, row2, col2, eMergedCell, 60);
}


public KB newInstance(
SI context)
{
	ED sheetCopyContext = (ED) context;
	// A copy between sheets goes onto the destination sheet, otherwise onto the owning sheet,
	// keeping the same corners.
	Worksheet sheetCopy = sheetCopyContext.isCopyBetweenSheets() ? sheetCopyContext.getDstSheet() : getOwnerSheet();
	return new MergedCell(sheetCopy, getRow1(), getCol1(), getRow2(), getCol2());
}

public boolean copiesWithCells(short eFlags)
{
	return super.copiesWithCells(eFlags) && (eFlags & 4) != 0;
}

public boolean diesWithCells(short flags)
{
	return super.diesWithCells(flags) && (flags & 1) != 0;
}



public void checkPartialChange(N_2.Params params) throws EditException
{
	throw new EditException(EditException.ePartialMergedCell);
}
}
