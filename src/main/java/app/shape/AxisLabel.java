package app.shape;

import T.KC;
import T.N_2;
import T.O_2;
import T.RangeException;
import app.core.ResourceException;

/**
 * An anchor that can take part in edits of the cells it covers: typing, pasting, formatting and
 * the lock checks. Those of the kinds that handle edits sit in the sheet's m_anchorsEx. By default
 * it lets every edit go through and handles none itself.
 */
public abstract class AxisLabel extends N_2 implements O_2
{
	protected AxisLabel(N_2.EAnchorType type, int row1, int col1, int row2, int col2, int flags)
	{
		super(type, row1, col1, row2, col2, flags);
	}

	/** True when the anchor took the entry typed into the cell, so the cell is left alone. */
	public boolean onEntry(int row, int col, ZJ entry, boolean backgroundThread) throws ResourceException
	{
		return false;
	}

	/** True when the anchor did the paste of the clipboard into the area itself. */
	public boolean onEditPaste(int row1, int col1, int row2, int col2, boolean clearClipboard) throws ResourceException
	{
		return false;
	}

	public boolean onEditPasteSpecial(int row1, int col1, int row2, int col2, short what) throws ResourceException
	{
		return false;
	}

	public boolean onFormat(int row1, int col1, int row2, int col2, KC format) throws ResourceException
	{
		return false;
	}

	// The checks may throw to refuse an edit of the area.

	public void checkLocked(int row1, int col1, int row2, int col2, boolean splitting) throws RangeException
	{
	}

	public void checkNewArrayFormula(int row1, int col1, int row2, int col2) throws RangeException
	{
	}

	public void checkMultiSheetCellEdit(int row1, int col1, int row2, int col2) throws RangeException
	{
	}
}
