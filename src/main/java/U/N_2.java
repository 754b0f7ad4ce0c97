package U;

import CI.AS;
import CI.SI;
import T.CI_2;
import T.EK;
import T.II_2;
import T.UC;
import app.core.ResourceException;
import app.shape.ComboBoxShape;
import app.shape.Worksheet;

/**
 * One column of an auto filter: the drop-down control over its header cell, its list handler
 * and the one or two conditions (joined by and or or) the column's rows must meet to stay shown.
 */
public class N_2 extends CI.JD
{
	// BIFF operator codes: 1 <, 2 =, 3 <=, 4 >, 5 <>, 6 >=
	private static final String[] OPERATORS = { "", "<", "=", "<=", ">", "<>", ">=" };

	/**
	 * A condition: its operator and, in B, the criteria text as the database functions take it
	 * (null for none).
	 */
	public static class Condition
	{
		public short op;
		public String text;
		public String B;

		void set(short op, String text)
		{
			this.op = op;
			this.text = text;
			B = op == 0 ? null : OPERATORS[op] + (text == null ? "" : text);
		}
	}

	private final AutoFilterData owner;
	private final Condition first = new Condition();
	private final Condition second = new Condition();
	private boolean and = true;
	private int col;
	private A_2 handler;
	private ComboBoxShape combo;
	private API api;

	public N_2(AutoFilterData owner)
	{
		this.owner = owner;
	}

	public CI.KB newInstance(SI si)
	{
		return new N_2(owner);
	}

	public void copy(CI.X_2 source, SI si)
	{
		N_2 that = (N_2)source;
		first.set(that.first.op, that.first.text);
		second.set(that.second.op, that.second.text);
		and = that.and;
		col = that.col;
	}

	AutoFilterData owner()
	{
		return owner;
	}

	// The index of the column in its auto filter.
	public int I()
	{
		return owner.indexOf(this);
	}

	public A_2 M()
	{
		return handler;
	}

	public ComboBoxShape.Model L()
	{
		return (ComboBoxShape.Model)combo.getModel();
	}

	public ComboBoxShape K()
	{
		return combo;
	}

	public Condition N()
	{
		return first;
	}

	public Condition O()
	{
		return second;
	}

	// Whether the two conditions must both hold.
	public boolean S()
	{
		return and;
	}

	// The sheet column of the filter column.
	public int H()
	{
		return col;
	}

	public boolean isShowAll()
	{
		return first.op == 0 && second.op == 0;
	}

	// Whether the column filters anything.
	public boolean J()
	{
		return !isShowAll();
	}

	// The column's part of the filtered range, its header row included.
	public void I(EK area)
	{
		EK database = owner.getDatabaseArea();
		if (database != null)
			area.copy(database);
		owner.adjustRange(area);
		area.setCols(col, col);
	}

	// Filters the column on one condition, and the rows are filtered again by every column.
	public void I(short op, String text) throws ResourceException
	{
		first.set(op, text);
		second.set((short)0, null);
		and = true;
		refilter();
	}

	// Conditions read from a file (operators as above); the rows keep the state they were read in.
	public void initializeCustomFilter(int op1, int op2, String text1, String text2, boolean and)
	{
		first.set((short)op1, text1);
		second.set(text2 == null ? 0 : (short)op2, text2);
		this.and = and;
	}

	// A filter on up to two values of the column (null for empty cells), either of which is kept.
	public void initializeFilterCriteriaValues(String value1, String value2)
	{
		first.set((short)2, value1);
		second.set(value2 == null ? 0 : (short)2, value2);
		and = false;
	}

	// Keeps the top (or bottom) values, from filterVal, the value the file says is the limit.
	public void initializeTop10Filter(String filterVal, boolean top, boolean percent, int rank)
	{
		first.set(top ? (short)6 : (short)3, filterVal);
		second.set((short)0, null);
		and = true;
	}

	// Shows all the column's rows that the other columns let through.
	public void Q() throws ResourceException
	{
		first.set((short)0, null);
		second.set((short)0, null);
		refilter();
	}

	private void refilter() throws ResourceException
	{
		owner.showAll(false);
		for (int i = 0; i < owner.getAutoFilterCount(); i++)
			owner.getAutoFilter(i).I(true);
		owner.setHidingData(owner.isHidingData());
	}

	// With apply, hides the rows whose cell in the column does not meet the conditions.
	public void I(boolean apply) throws ResourceException
	{
		if (!apply || isShowAll())
			return;
		Worksheet sheet = owner.getSheet();
		EK area = new EK();
		I(area);
		Z_2.FilterInfo info = new Z_2().getFilterInfo(first.B, second.B, col, and);
		int last = Math.min(area.getRow2(), sheet.getRowCount() - 1);
		for (int r = area.getRow1() + 1; r <= last; r++)
			if (!info.matches(Z_2.value(sheet, r, col)))
				sheet.setRowHiddenDirect(r, r, true);
	}

	public void I(A_2 handler)
	{
		this.handler = handler;
		handler.setColumn(this);
	}

	public void I(ComboBoxShape combo)
	{
		this.combo = combo;
	}

	/**
	 * Puts the column at the header cell row, col; a column without a control gets a drop-down
	 * arrow in that cell.
	 */
	public void I(int row, int col)
	{
		this.col = col;
		if (combo == null)
		{
			Worksheet sheet = owner.getSheet();
			UC anchor = new UC();
			anchor.set(row, col, row, col);
			combo = new ComboBoxShape(sheet, anchor);
			combo.setUsedByFilter(true);
			ComboBoxShape.Model model = (ComboBoxShape.Model)combo.getModel();
			model.setType(2);
			I(new A_2(model));
			model.setHandler(handler);
			sheet.getDrawingImpl().addShape(combo);
		}
		else
		{
			((UC)combo.getClientAnchorReadOnly()).set(row, col, row, col);
			combo.invalidate();
		}
		if (handler != null)
			handler.I(col);
	}

	// The list is worked out again when next shown.
	public void P()
	{
		if (handler != null)
			handler.recalc();
	}

	// Top 10 is offered when the column holds numbers.
	public boolean G()
	{
		Worksheet sheet = owner.getSheet();
		EK area = new EK();
		I(area);
		int last = Math.min(area.getRow2(), sheet.getRowCount() - 1);
		for (int r = area.getRow1() + 1; r <= last; r++)
			if (Z_2.value(sheet, r, col).getType() == AS.eNumber)
				return true;
		return false;
	}

	// The list ends with the blanks and non-blanks entries when the column has empty cells.
	public boolean F()
	{
		Worksheet sheet = owner.getSheet();
		EK area = new EK();
		I(area);
		int last = Math.min(area.getRow2(), sheet.getRowCount() - 1);
		for (int r = area.getRow1() + 1; r <= last; r++)
			if (Z_2.value(sheet, r, col).isEmpty())
				return true;
		return false;
	}

	// Reads the column's conditions (after its index) as write wrote them.
	public void I(II_2 in) throws Exception
	{
		and = in.getShort() != 0;
		short op = in.getShort();
		first.set(op, op == 0 ? null : in.readString());
		op = in.getShort();
		second.set(op, op == 0 ? null : in.readString());
	}

	// Writes record 158: the column's index, the join and each condition's operator and text.
	public void I(CI_2 out, int index) throws Exception
	{
		out.start(158);
		out.putShort((short)index);
		out.putShort((short)(and ? 1 : 0));
		out.putShort(first.op);
		if (first.op != 0)
			out.writeString(first.text == null ? "" : first.text);
		out.putShort(second.op);
		if (second.op != 0)
			out.writeString(second.text == null ? "" : second.text);
		out.write();
	}

	public S_2 getAPI()
	{
		if (api == null)
			api = new API();
		return api;
	}

	protected class API implements S_2
	{
		public boolean isShowAll()
		{
			return N_2.this.isShowAll();
		}
	}

	/**
	 * An array of {@link N_2}s.
	 */
	public static class Array extends CI.S_2
	{
		private N_2[] items;

		public Array()
		{
			super(N_2.class);
		}

		public CI.KB newInstance(SI si)
		{
			return new Array();
		}

		protected void setItems(Object[] array)
		{
			super.setItems(array);
			items = (N_2[])array;
		}

		public N_2 I(int index)
		{
			return items[index];
		}

		public void insert(N_2 column, int index)
		{
			insert(index, column);
		}
	}
}
