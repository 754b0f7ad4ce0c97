package app.shape;

import app.graphics.DrawingGroup;
import app.graphics.ShapeFormatImpl;

/**
 * The fill and line colours of shapes on a sheet.
 */
public class ShapeFormat extends ShapeFormatImpl
{
	// The colours belong to the drawing group; the sheet adds nothing to them.
	public ShapeFormat(Worksheet sheet, DrawingGroup drawingGroup)
	{
		super(drawingGroup);
	}
}
