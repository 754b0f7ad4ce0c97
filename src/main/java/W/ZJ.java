package W;

import app.core.ResourceException;
import app.pivot.PivotLineIterator;
import app.pivot.PivotLocation;
import app.pivot.PivotTable;

import T.CZ;
import T.EK;
import T.GK;
import T.HK;
import T.YE;

/**
 * The pivot tables as the workbook component sees them: the one under the active cell, the
 * selection of pivot cells, and making or refreshing a table.
 */
public class ZJ
{
	private final CZ component;
	private API api;

	public ZJ(CZ component)
	{
		this.component = component;
	}

	public YF getAPI()
	{
		if (api == null)
		{
			api = new API();
		}
		return api;
	}

	// The pivot table that holds the cell, or null.
	private XF pivotAt(int row, int col)
	{
		return component.sheetImpl().getPivotRange(new EK(row, col));
	}

	private WJ rangeOf(YE range)
	{
		WJ selection = new WJ(range);
		selection.checkSSRange();
		selection.onValidate();
		return selection;
	}

	protected class API implements YF
	{
		public PivotTable getActivePivotRange()
		{
			component.getLock();
			try
			{
				XF pivot = pivotAt(component.getActiveRow(), component.getActiveCol());
				return pivot != null ? pivot.getAPI() : null;
			}
			finally
			{
				component.releaseLock();
			}
		}

		/**
		 * The definition of the active pivot table, or a new one for a table made from the
		 * selection, placed on a new sheet.
		 */
		public PivotLocation getPivotRangeDef()
		{
			component.getLock();
			try
			{
				XF pivot = pivotAt(component.getActiveRow(), component.getActiveCol());
				if (pivot != null)
				{
					return pivot.getAPI().getDefinition();
				}
				GK source = component.selection().getAreaConst(0);
				return new OF(component.sheetImpl(), new HK(component.getActiveRow(), component.getActiveCol()), null, source);
			}
			finally
			{
				component.releaseLock();
			}
		}

		public TJ getSelectedRange()
		{
			component.getLock();
			try
			{
				YE range = new YE(component.sheetImpl());
				for (int i = 0; i < component.selection().getAreaCount(); i++)
				{
					range.add(component.selection().getAreaConst(i));
				}
				return rangeOf(range).getAPI();
			}
			finally
			{
				component.releaseLock();
			}
		}

		/**
		 * The selection without its blank lines: the cells of the given selection that are not on
		 * a blank line of a pivot table.
		 */
		public TJ getSelectedRange(TJ noBlankRange)
		{
			WJ selection = WJ.fromAPI(noBlankRange);
			if (selection == null || !selection.getAPI().containsBlankLine())
			{
				return selection != null ? noBlankRange : getSelectedRange();
			}
			// Each area is cut at the blank lines of the pivot area the selection lies in: at rows
			// in the row area, at columns in the column area.
			PivotLineIterator lines = selection.C();
			lines.start();
			OJ area = (OJ)lines.getPivotArea();
			boolean rows = area.getFieldType() == 1;
			YE given = selection.getSSRange();
			YE range = new YE(given.getSheet(0));
			for (int i = 0; i < given.getAreaCount(); i++)
			{
				GK cells = given.getAreaConst(i);
				int from = rows ? cells.getRow1() : cells.getCol1();
				int last = rows ? cells.getRow2() : cells.getCol2();
				for (int at = from; at <= last + 1; at++)
				{
					SD line = area.D(area.J(at, at));
					if (at > last || line != null && line.getItemType() == SD.BLANK)
					{
						if (from < at)
						{
							range.add(rows ? new EK(from, cells.getCol1(), at - 1, cells.getCol2())
									: new EK(cells.getRow1(), from, cells.getRow2(), at - 1));
						}
						from = at + 1;
					}
				}
			}
			return rangeOf(range).getAPI();
		}

		public TJ getActiveCell() throws ResourceException
		{
			component.getLock();
			try
			{
				YE range = new YE(component.sheetImpl());
				range.add(component.getActiveRow(), component.getActiveCol());
				return rangeOf(range).getAPI();
			}
			finally
			{
				component.releaseLock();
			}
		}

		/**
		 * The top left cell of the selection.
		 */
		public TJ getActiveCell(TJ selectedRange) throws ResourceException
		{
			WJ selection = WJ.fromAPI(selectedRange);
			if (selection == null)
			{
				return getActiveCell();
			}
			YE range = new YE(component.sheetImpl());
			range.add(selection.getSSRange().getRow1(), selection.getSSRange().getCol1());
			return rangeOf(range).getAPI();
		}

		public void setSelection(TJ range) throws ResourceException
		{
			WJ selection = WJ.fromAPI(range);
			if (selection != null)
			{
				component.setSelectedCells(selection.getSSRange());
			}
		}

		public OC getActiveField()
		{
			component.getLock();
			try
			{
				int row = component.getActiveRow();
				int col = component.getActiveCol();
				XF pivot = pivotAt(row, col);
				WD field = pivot != null ? pivot.Z(row, col) : null;
				return field != null ? field.getFieldAPI() : null;
			}
			finally
			{
				component.releaseLock();
			}
		}

		/**
		 * Whether the active cell is the title of a field.
		 */
		public boolean isFieldLabelActive()
		{
			component.getLock();
			try
			{
				int row = component.getActiveRow();
				int col = component.getActiveCol();
				XF pivot = pivotAt(row, col);
				if (pivot == null)
				{
					return false;
				}
				app.pivot.PivotFieldContainer area = pivot.I(row, col);
				return area != null && area.touchesArea(new EK(row, col, row, col));
			}
			finally
			{
				component.releaseLock();
			}
		}

		public PivotTable applyPivotRangeDef(PivotLocation definition) throws ResourceException
		{
			component.getLock();
			try
			{
				XF pivot = ((OF)definition).build(null);
				return pivot.getAPI();
			}
			finally
			{
				component.releaseLock();
			}
		}

		public void refresh(PivotTable pivot) throws ResourceException
		{
			pivot.refresh();
		}
	}
}
