package app.shape;

import T.DH;
import T.UC;
import T.VG;
import app.graphics.ClientAnchorSpecRef;

/**
 * Where a shape sits on its sheet, as the public API gives and takes it: the cells of its two
 * corners with the offsets in them (1/1024 of the column's width, 1/256 of the row's height),
 * and how the shape follows the cells under it.
 */
public class ShapeAnchor implements ClientAnchorSpecRef, VG
{
	private final UC position = new UC();

	// The position is in cells, so it needs nothing of the sheet.
	public ShapeAnchor(UC anchor, DH sheet)
	{
		position.copy(anchor, null);
	}

	/** The corners, offsets and placement, read only. */
	public UC getPosition()
	{
		return position;
	}

	public EPlacement getPlacementStyle()
	{
		return position.getPlacementStyle();
	}

	public void setPlacementStyle(EPlacement placement)
	{
		position.setPlacementStyle(placement);
	}
}
