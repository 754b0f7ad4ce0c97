/*
 * Declares a value holder that can be set from an R_2, an int, text or an error code, or emptied.
 * It can be tied to a worksheet cell, area or region. It exposes bounds, row and column counts,
 * and type tests for text, number, logical, cell, area, region and arrays. It also gives number
 * and logical reads, array access, and data points with options for hidden and filtered entries.
 */
package app.shape;

import T.EK;
import T.GK;
import T.AG;
import CI.AS;
import app.core.CellGrid;
import CI.R_2;
import CI.S_2;
import app.core.ResourceException;

public interface ValueRange
{

	public abstract void setValue(R_2 charsegment);

	public abstract void setValue(int i);

	public abstract void setText(String s);

	public abstract void copy(ValueRange valuerange);

	public abstract boolean getRange(Worksheet range);

	public abstract boolean getArea(EK area);

	public abstract boolean getRegion(AG region);

	public abstract void getValue(AS cell);

	public abstract void getText(R_2 charsegment);

	public abstract AG getRegion();

	public abstract int getRowCount();

	public abstract int getColCount();

	public abstract int getRow1();

	public abstract int getCol1();

	public abstract int getRow2();

	public abstract int getCol2();

	public abstract Worksheet getSheet();

	public abstract T.CG getRangeRef();

	public abstract boolean isArea();

	public abstract boolean isEmpty();

	public abstract boolean isText();

	public abstract boolean isRegion();

	public abstract boolean isNumber();

	public abstract boolean isEitherArray();

	public abstract boolean isROArray();

	public abstract boolean isCell();

	public abstract boolean isRWArray();

	public abstract boolean isLogical();

	public abstract double getNumber();

	public abstract boolean isTrue();

	public abstract void setEmpty();

	public abstract void setError(short word0);

	public abstract CellGrid getEitherArray();

	public abstract CellGrid getROArray();

	boolean isDataPointVisible(int position);

	int getDataPointCount(boolean ignoreVisibility, boolean ignoreHidden);

	void getMultiLevelDataPoints(S_2 values, int maxLevels, boolean ignoreCellEmpty, boolean ignoreHiddenRows);

	boolean isMultipleLevels(boolean xValueColumn);

	AS getDataPoint(int i, boolean useHiddenPoints, boolean useFilteredPoints);
	
	public void setCell(Worksheet sheet, int i, int j);

	/**
	 * The two putDataPoint overloads are the only members that declare ResourceException; one
	 * takes text in an R_2, the other a double.
	 */
	public void putDataPoint(R_2 charsegment) throws ResourceException;

	public void putDataPoint(double d) throws ResourceException;
}
