/*
 * Holds a chart's text cells (main title and per-axis titles) and its data arrays (category
 * values, series names, series data), and reads or writes titles through a lookup that maps an
 * axis number and level to one stored cell. Title setters fetch the cell with getAxisTitleObject,
 * adjust the axis title orientation, then set the text; getters read the text into a buffer
 * against getGroup(). Axis-level cells live in a list that grows on demand through getAxisCell and
 * ensureAxisCells. createCopy and copyFrom duplicate a chart by cloning every cell and array
 * through the copy context.
 */
package app.shape;

import T.DJ;
import CI.AS;
import CI.R_2;
import CI.SI;
import CI.X_2;
import CI.S_2;
import CI.KB;
import app.core.ResourceException;
import B.D_2;
import P.QI;

public class ChartImpl extends T.CJ
{
String name;
/**
 * One cell per axis level, indexed by level; fresh cells are appended when a higher level is
 * requested.
 */
private S_2 axisCells;
private AS titleCell;
/**
 * Returned for axis 0 at level 0.
 */
private AS genericTitleCell;
/**
 * Returned for axis 2 at level 0 by getAxisTitleObject.
 */
private AS forTitleCell;
// -------------------- data ------------------------
private S_2 categoryValues;
/**
 * Arrays of series-name cells; getSeriesNameValue reads only the array at position 0.
 */
private S_2 seriesNames;
/**
 * One array of data-point cells per series, so its size is the series count.
 */
private S_2 seriesData;
public boolean m_bHideFieldButtons;


ChartImpl(
DJ drawing)
{
	super(drawing);
	// Class objects are loaded once and cached in static fields; axisCells holds cells, while the
	// three data lists hold arrays.
	axisCells = new S_2((cellClass != null) ? cellClass : (cellClass = loadClass("CI.AS")));
	categoryValues = new S_2((arrayClass != null) ? arrayClass : (arrayClass = loadClass("CI.S_2")));
	seriesNames = new S_2((arrayClass != null) ? arrayClass : (arrayClass = loadClass("CI.S_2")));
	seriesData = new S_2((arrayClass != null) ? arrayClass : (arrayClass = loadClass("CI.S_2")));
	name = null;
	titleCell = new AS();
	genericTitleCell = new AS();
	forTitleCell = new AS();
}


/**
 * Builds empty holders only; copyFrom fills them from the source, so name stays null until then.
 */
protected ChartImpl(
ChartImpl chart,
SI context)
{
	super(chart, context);
	axisCells = new S_2((cellClass != null) ? cellClass : (cellClass = loadClass("CI.AS")));
	categoryValues = new S_2((arrayClass != null) ? arrayClass : (arrayClass = loadClass("CI.S_2")));
	seriesNames = new S_2((arrayClass != null) ? arrayClass : (arrayClass = loadClass("CI.S_2")));
	seriesData = new S_2((arrayClass != null) ? arrayClass : (arrayClass = loadClass("CI.S_2")));
	titleCell = new AS();
	genericTitleCell = new AS();
	forTitleCell = new AS();
}


protected KB createCopy(
SI context)
{
	return new ChartImpl(this, context);
}


protected void copyFrom(
X_2 x,
SI context)
{
	ChartImpl src = (ChartImpl) x;
	name = src.name;
	axisCells = (S_2) src.axisCells.clone(context);
	titleCell = (AS) src.titleCell.clone(context);
	genericTitleCell = (AS) src.genericTitleCell.clone(context);
	forTitleCell = (AS) src.forTitleCell.clone(context);
	categoryValues = (S_2) src.categoryValues.clone(context);
	seriesNames = (S_2) src.seriesNames.clone(context);
	seriesData = (S_2) src.seriesData.clone(context);
	m_bHideFieldButtons = src.m_bHideFieldButtons;
	// The superclass copy runs after this class's members are cloned.
	super.copyFrom(x, context);
}


public String getAxisTitle(
short axis,
int level) throws ErrorTypes
{
	J();
	try
	{
		R_2 text = new R_2();
		getAxisTitleObject(axis, level).getText(text, getGroup());
		String title = text.toString();
		return title;
	}
	finally
	{
		// Runs in finally so it follows J() even when getAxisTitleObject throws for an unknown
		// axis or level.
		G();
	}
}


public String getAxisTitleLocal(
short axis,
int level) throws ErrorTypes
{
	J();
	try
	{
		// Delegates to getAxisTitle, so J() and G() are each called twice, nested.
		String title = getAxisTitle(axis, level);
		return title;
	}
	finally
	{
		G();
	}
}


public String getTitle()
{
	J();
	R_2 text = new R_2();
	titleCell.getText(text, getGroup());
	String title = text.toString();
	G();
	return title;
}


public String getTitleLocal()
{
	J();
	String title = getTitle();
	G();
	return title;
}


public short getType()
{
	return 1;
}


public void setAxisTitle(
short axis,
int level,
String title) throws ErrorTypes
{
	J();
	try
	{
		AS cell = getAxisTitleObject(axis, level);
		// Orientation is adjusted before the text is set; an unknown axis or level has already
		// thrown on the line above, leaving the cell untouched.
		applyAxisTitleOrientation(axis, level);
		cell.setText(title);
		S();
	}
	finally
	{
		G();
	}
}


public void setAxisTitleLocal(
short axis,
int level,
String title) throws ErrorTypes
{
	J();
	try
	{
		setAxisTitle(axis, level, title);
	}
	finally
	{
		G();
	}
}


public void setDefaults() throws ResourceException
{
	C().chartWizard(393472);
}


public void setTitle(
String title)
{
	J();
	titleCell.setText(title);
	S();
	G();
}


public void setTitleLocal(
String title)
{
	J();
	setTitle(title);
	G();
}

public void deleteAxisTitle(
short axis,
int level)
{
}


public void deleteSeries(
int index)
{
}


public void deleteTitle()
{
}


/**
 * @param value out, an array of arrays of cells
 */
public void getAxisScaleCategoryValues(
S_2 value)
{
	// The output gets one inner array per category list, each resized to its source's length and
	// filled slot by slot from it; sources of 3 and 5 values give inner arrays of 3 and 5.
	int count = categoryValues.getSize();
	setArrayOfArrays(value, (cellClass != null) ? cellClass : (cellClass = loadClass("CI.AS")), count);
	for (int i = 0; i < count; ++i)
	{
		S_2 valueArray = (S_2) value.getObject(i);
		S_2 srcArray = (S_2) categoryValues.getObject(i);
		int numValues = srcArray.getSize();
		valueArray.setSize(numValues, true);
		for (int j = 0; j < numValues; ++j)
			valueArray.setObject(j, srcArray.getObject(j));
	}
}


public AS getAxisTitleValue(
short axis,
int level)
{
	// Axis 0 gives genericTitleCell, as in getAxisTitleObject. Axis 2 has no value. Any other
	// axis reads the axis cell and grows the list if needed.
	switch (axis)
	{
	case 0:
		return genericTitleCell;
	case 2:
		return null;
	default:
		return getAxisCell(level);
	}
}


public AS getDataPointValue(
int index,
int offset,
int which)
{
	return (AS) getSeriesData(index).getObject(offset);
}


public int getDataPointCount(
int index)
{
	return getSeriesData(index).getSize();
}


public int getSeriesCount()
{
	return seriesData.getSize();
}


public AS getSeriesNameValue(
int index)
{
	// A null name slot yields a new cell holding the default name for that index; that cell is not
	// written back, so each call makes a new one.
	AS seriesName = (AS) getSeriesNames(0).getObject(index);
	if (seriesName == null)
	{
		seriesName = new AS();
		seriesName.setCharBuffer(C().getDefaultSeriesName(index));
	}
	return seriesName;
}


public AS getTitleValue()
{
	return titleCell;
}


public void validateData()
{
}


public boolean isHideFieldButtons()
{
	return m_bHideFieldButtons;
}


void resetState()
{
}


AS getAxisTitleObject(
short axis,
int level) throws ErrorTypes
{
	// non-zero levels fall through to the checks of the following cases
	switch (axis)
	{
	// For example, axis 0 at level 1 with two Y axes skips both level-0 tests and returns axis
	// cell 1; axis 2 at level 2 with two Y axes, or any axis other than 0, 1 or 2, throws.
	case 0:
		if (level == 0)
			return genericTitleCell;
	case 2:
		if (level == 0)
			return forTitleCell;
	case 1:
		if (level >= 0 && level < A().getYAxisCount())
			return getAxisCell(level);
	}
	throw new ErrorTypes(ErrorTypes.eGeneric);
}


void applyAxisTitleOrientation(
short axis,
int level)
{
	D_2 axisImpl = A().getAxisImpl(axis, level);
	// a vertical axis without a visible title gets a fixed orientation
	if (axisImpl.isVertical() && !axisImpl.m_title.isVisible())
	{
		QI textStyle = axisImpl.m_title.m_textStyle;
		textStyle.setOrientationAuto(false);
		textStyle.setOrientationType(2);
	}
}


S_2 getSeriesData(
int index)
{
	return (S_2) seriesData.getObject(index);
}


S_2 getSeriesNames(
int which)
{
	return (S_2) seriesNames.getObject(which);
}


AS getAxisCell(
int offset)
{
	// The list only grows here, since ensureAxisCells is reached only for an offset past the end;
	// offset 4 on a list of 2 adds cells at 2, 3 and 4.
	if (offset >= axisCells.getSize())
	{
		ensureAxisCells(offset + 1);
	}
	return (AS) axisCells.getObject(offset);
}


void ensureAxisCells(
int num)
{
	int oldSize = axisCells.getSize();
	// When num is below the current size the list is cut and the loop adds nothing.
	if (oldSize != num)
	{
		axisCells.setSize(num, true);
		for (int i = oldSize; i < num; ++i)
			axisCells.setObject(i, new AS());
	}
}


private static Class cellClass;
private static Class arrayClass;

private static Class loadClass(
String name)
{
	try
	{
			return Class.forName(name);
		} catch (ClassNotFoundException e)
		{
			// A missing class surfaces as an error rather than a checked exception, keeping the
			// original exception as its cause.
			throw (NoClassDefFoundError) (new NoClassDefFoundError().initCause(e));
	}
}
}
