package app.shape;

import CI.KB;
import CI.SI;
import S.DB;
import T.KS;
import T.N_2;
import T.UC;
import T.VG;

/**
 * What a sheet keeps of each of its shapes: the id the sheet numbers it by, its protection flags,
 * and the anchor that ties it to the cells it covers.
 */
public class Shape
{
	public int shapeId;
	public boolean noSelect;
	public boolean locked = true;
	private final DB shape;
	private final Anchor anchor = new Anchor();
	private KS cellResult;

	public Shape(DB shape)
	{
		this.shape = shape;
	}

	/** The data of a copy of the shape: the same id and flags. */
	public Shape copyFor(DB copy)
	{
		Shape data = new Shape(copy);
		data.shapeId = shapeId;
		data.noSelect = noSelect;
		data.locked = locked;
		return data;
	}

	/** The anchor, over the cells the shape's position covers now. */
	public N_2 getAnchor()
	{
		UC position = position();
		if (position != null)
			anchor.init(position);
		return anchor;
	}

	/** The object the workbook API hands out for the shape. */
	public KS getCellResult()
	{
		if (cellResult == null)
			cellResult = shape instanceof T.DJ ? new T.HS((T.DJ)shape) : new KS(shape);
		return cellResult;
	}

	/** A shape of a sheet holds no formulas of its own, so there is nothing to visit. */
	public void visitFormulas(short locked)
	{
	}

	/** The shape keeps nothing that collecting unused formats could drop. */
	public void markUsed()
	{
	}

	private UC position()
	{
		return (UC)shape.getClientAnchorReadOnly();
	}

	/**
	 * The shape's anchor in the sheet's arena. How it follows its cells comes from the
	 * placement of the shape's position; when the sheet moves it, the position follows.
	 */
	private class Anchor extends N_2
	{
		Anchor()
		{
			super(eShape, 0, 0, 0, 0, 0);
		}

		private VG.EPlacement placement()
		{
			UC position = position();
			return position != null ? position.getPlacementStyle() : VG.eMoveAndSize;
		}

		public boolean movesWithCells()
		{
			return placement() != VG.eFreeFloating;
		}

		public boolean sizesWithCells(boolean byColumn)
		{
			return placement() == VG.eMoveAndSize;
		}

		public boolean floatsOverCells()
		{
			return placement() == VG.eFreeFloating;
		}

		protected void onMove()
		{
			UC position = position();
			if (position != null)
				position.set(getRow1(), getCol1(), getRow2(), getCol2());
		}

		/** The anchor of the shape's copy. */
		public KB newInstance(SI si)
		{
			DB copy = (DB)shape.getDstCopy(si);
			return copy.m_cd != null ? copy.m_cd.getAnchor() : new Shape(copy).getAnchor();
		}
	}
}
