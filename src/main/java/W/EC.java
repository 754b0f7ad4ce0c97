/*
 * Describes where a pivot table definition draws its data: getType reports which of the three
 * EType kinds is in use, and the list, data query and source pivot range accessors each serve one
 * kind. Many accessors declare InvalidOperationException or ResourceException for callers to
 * handle.
 */
package W;

import app.core.ErrorTypeBase;
import app.core.InvalidOperationException;
import app.core.ResourceException;
import app.pivot.PivotTable;

import CI.MC;
import T.DH;
import T.RZ;
import app.shape.CellRange;

/**
 * The data source of a pivot table definition: a list range on a sheet, an external query or the
 * cache of another pivot table.
 */
public interface EC
{
	final class EType extends ErrorTypeBase
	{
		public static final EType eList = new EType((short)0);
		public static final EType eSXExternalData = new EType((short)1);
		public static final EType ePivotRange = new EType((short)2);

		/**
		 * The class is final and the constructor private, so eList, eSXExternalData and
		 * ePivotRange, with values 0, 1 and 2, are the only instances.
		 */
		private EType(short value)
		{
			super(value);
		}
	}

	EType getType();

	void setType(EType type) throws InvalidOperationException;

	J.M_2 getDataQuery() throws InvalidOperationException;

	void setDataQuery(J.M_2 query) throws ResourceException;

	RZ getDefaultFormula();

	CellRange getList() throws InvalidOperationException;

	RZ getListFormula() throws InvalidOperationException;

	String getListString() throws InvalidOperationException;

	String getListStringLocal() throws InvalidOperationException;

	void setList(CellRange sourceRef) throws ResourceException;

	/**
	 * Names the list by a sheet and two corner cells; the other setList overloads take a cell
	 * range, an RZ formula or a string.
	 */
	void setList(DH sheet, int row1, int col1, int row2, int col2) throws ResourceException;

	void setList(RZ f) throws ResourceException;

	void setList(String s) throws ResourceException;

	void setListLocal(String s) throws ResourceException;

	PivotTable getExistingPivotRangeUsing(RZ f) throws ResourceException;

	int getPivotRangeCount();

	String getPivotRangeDisplayName(PivotTable range);

	PivotTable[] getPivotRanges() throws InvalidOperationException;

	PivotTable getSourcePivotRange() throws InvalidOperationException;

	void setSourcePivotRange(PivotTable source) throws InvalidOperationException;
}
