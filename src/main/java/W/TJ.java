/*
 * Operations on a selection of pivot cells: which kinds of lines and titles it covers, the field
 * and items it touches, grouping, showing or hiding detail, moving or hiding a field, and whether
 * it is a label or data selection. The operations that take or return an OC field declare
 * ResourceException.
 */
package W;

import app.core.ResourceException;

import T.DH;

/**
 * The public view of a selection of pivot table cells and of what can be done with it.
 */
public interface TJ
{
	/**
	 * Where a field moves within its area.
	 */
	final class EMoveType extends app.core.ErrorTypeBase
	{
		/**
		 * Four moves: to the first place, one back, one forward, and to the last place.
		 */
		public static final EMoveType eToBeginning = new EMoveType((short)0);
		public static final EMoveType eToPrevious = new EMoveType((short)1);
		public static final EMoveType eToNext = new EMoveType((short)2);
		public static final EMoveType eToEnd = new EMoveType((short)3);

		private EMoveType(short value)
		{
			super(value);
		}
	}

	void getLock();

	void releaseLock();

	boolean containsBlankLine();

	boolean containsDataLine();

	boolean containsFieldTitle();

	boolean containsGrandTotal();

	boolean containsSubtotal();

	OC getField() throws ResourceException;

	XB[] getItems(OC field) throws ResourceException;

	void group(OC field) throws ResourceException;

	void ungroup(OC field) throws ResourceException;

	/**
	 * Detail calls by cell take a row and a column; showDetail at a cell returns a DH, while its
	 * OC form acts on a field.
	 */
	boolean canShowHideDetail(int iRow, int iCol);

	void hideDetail(OC field) throws ResourceException;

	void showDetail(OC field) throws ResourceException;

	DH showDetail(int iRow, int iCol) throws ResourceException;

	void showInnerDetail(OC yAxis, OC xAxis) throws ResourceException;

	boolean canMove(EMoveType offset, OC field) throws ResourceException;

	void move(EMoveType offset, OC field) throws ResourceException;

	void hide() throws ResourceException;

	boolean isPivotDataSelection();

	boolean isPivotLabelSelection();

	boolean isPivotSelection();

	/**
	 * Two flags choose a label-only or a data-only selection.
	 */
	void setPivotSelectionType(boolean bLabelOnly, boolean bDataOnly) throws ResourceException;
}
