/*
 * Base for form controls placed on a worksheet, holding the sheet, a control kind and a 3D shading
 * flag. Constructors reach the superclass through a shape container, a stub or a copy context; the
 * copy constructor maps the sheet to its copy destination, while copyFrom copies the kind and
 * shading. Formula, decoration and recalc members return empty defaults.
 */
package app.shape;

import T.RZ;
import CI.JC;
import CI.SI;
import CI.X_2;
import app.graphics.ClientAnchor;
import app.graphics.FormControlImpl;
import app.graphics.ShapeContainer;

public abstract class SheetObject extends FormControlImpl
{
public short m_eControl;
public boolean m_b3DShading = false;
public final Worksheet m_sheet;


protected SheetObject(
SheetObject self,
SI context)
{
	super(self, context);
	// m_sheet is final, so the copy constructor must resolve the destination sheet here; copyFrom
	// does not set it.
	m_sheet = (Worksheet) JC.getDstCopy(self.m_sheet, context);
}

public SheetObject(
Worksheet sheet,
FormShapeCollection drawings,
ClientAnchor anchor,
short eControl)
{
	this(sheet, drawings, anchor, eControl, false);
}


public SheetObject(
Worksheet sheet,
ShapeContainer hds,
ClientAnchor cell,
short eControl,
boolean edecoUnused)
{
	super(hds, cell, edecoUnused);
	m_sheet = sheet;
	m_eControl = eControl;
}


public SheetObject(
Worksheet sheet,
ClientAnchor cell,
short eControl)
{
	// Uses the sheet's own drawing collection as the container.
	this(sheet, sheet.getDrawingImpl(), cell, eControl);
}


/**
 * Not a copy constructor.
 */
public SheetObject(
Worksheet sheet,
FormControlImpl.Stub stub,
short eControl)
{
	super(stub);
	m_sheet = sheet;
	m_eControl = eControl;
}


protected void copyFrom(
X_2 obj,
SI context)
{
	super.copyFrom(obj, context);
	SheetObject self = (SheetObject) obj;
	m_eControl = self.m_eControl;
	m_b3DShading = self.m_b3DShading;
}


public Worksheet getSheet()
{
	return m_sheet;
}


public RZ getFormula(
int offset)
{
	return null;
}


public FormulaContainer getFormulaContainer(
int offset)
{
	return null;
}


public int getFormulaCount()
{
	return 0;
}


public boolean getPlotVisibleValuesOnly()
{
	return false;
}


public CellDecoration getCellDecoration()
{
	return null;
}


public void recalc()
{
}


public void setFontsAsUsed()
{
	super.setFontsAsUsed();
}


void invalidate2()
{
}

}
