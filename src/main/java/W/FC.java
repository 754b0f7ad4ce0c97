package W;

import app.core.LocalizedResources;
import app.core.ResourceException;
import app.pivot.PivotFieldContainer;
import app.pivot.PivotFieldFilter;
import app.pivot.PivotItem2;
import app.shape.ValueRange;
import app.shape.Worksheet;
import app.shape.ZJ;
import CI.R_2;

import T.AS;
import T.DC;
import T.EK;
import T.GK;

/**
 * The data area of a pivot table: its data fields (the summaries) and the totals. Records are
 * totalled by a row key and a column key; each cell of the body then takes the value of its data
 * field's function over the records of its keys, and is shown as the field asks: plain, as a
 * difference, a running total or a share.
 */
public class FC extends PivotFieldContainer
{
	/**
	 * The totals of the records of one pair of keys, per data field.
	 */
	private static final class Totals
	{
		final double[] sum;
		final double[] count;
		final double[] numbers;
		final double[] min;
		final double[] max;
		final double[] product;
		final double[] squares;
		// sums of the fields that calculated data fields use, by cache field
		final java.util.HashMap fieldSums = new java.util.HashMap();
		// the last record added to each of those sums, by cache field
		final java.util.HashMap lastRecord = new java.util.HashMap();

		Totals(int fields)
		{
			sum = new double[fields];
			count = new double[fields];
			numbers = new double[fields];
			min = new double[fields];
			max = new double[fields];
			product = new double[fields];
			squares = new double[fields];
			java.util.Arrays.fill(min, Double.MAX_VALUE);
			java.util.Arrays.fill(max, -Double.MAX_VALUE);
			java.util.Arrays.fill(product, 1);
		}
	}

	/**
	 * The pseudo field that stands for the data fields on the row or column axis.
	 */
	public class DataField extends WD
	{
		protected DataField(XF pivot)
		{
			super(pivot);
		}

		protected CI.KB createCopy(CI.SI si)
		{
			return ((FC)FC.this.getDstCopy(si)).new DataField((XF)QI().getDstCopy(si));
		}

		public boolean Z()
		{
			return true;
		}

		public CI.R_2 getName()
		{
			CI.R_2 name = super.getName();
			return name != null ? name : QI().p();
		}

		// The data fields are the items of this field.
		protected int B()
		{
			return O();
		}

		protected YS I(int index)
		{
			return FC.this.B(index);
		}

		protected int I(YS item)
		{
			return FC.this.B(item);
		}

		protected int G()
		{
			return O();
		}

		public PivotItem2 getAbstractItem(int index)
		{
			return FC.this.B(index);
		}

		protected void refreshValueFormat()
		{
			for (int i = 0; i < O(); i++)
			{
				FC.this.B(i).refreshValueFormat();
			}
		}

		void setAllHit()
		{
			for (int i = 0; i < O(); i++)
			{
				FC.this.B(i).setHit();
			}
		}

		void clearAllHit()
		{
			for (int i = 0; i < O(); i++)
			{
				FC.this.B(i).clearHit();
			}
		}

		boolean isAllHit()
		{
			for (int i = 0; i < O(); i++)
			{
				if (!FC.this.B(i).isHit())
				{
					return false;
				}
			}
			return true;
		}

		protected void markUsed(XF pivot)
		{
			for (int i = 0; i < O(); i++)
			{
				FC.this.B(i).markUsed(pivot);
			}
		}

		// The data fields go on the rows or the columns, never to the page area.
		protected boolean isDragToRow()
		{
			return true;
		}

		protected boolean isDragToColumn()
		{
			return true;
		}

		protected boolean isDragToPage()
		{
			return false;
		}

		protected boolean isDragOff()
		{
			return false;
		}

		protected int findItemIndexByAbstract(PivotItem2 item)
		{
			return item instanceof YS ? FC.this.B((YS)item) : -1;
		}
	}

	private final java.util.IdentityHashMap totals = new java.util.IdentityHashMap();
	private final java.util.IdentityHashMap results = new java.util.IdentityHashMap();
	private final java.util.IdentityHashMap plain = new java.util.IdentityHashMap();
	private PivotFieldContainer.LayoutInfo layoutInfo;

	protected FC(XF pivot)
	{
		super(pivot, 1073741892);
	}

	protected CI.KB createCopy(CI.SI si)
	{
		return new FC((XF)getPivot().getDstCopy(si));
	}

	public short getFieldType()
	{
		return 4;
	}

	// The data fields

	protected int O()
	{
		return getFieldCount2();
	}

	public YS B(int index)
	{
		return (YS)getField2(index);
	}

	protected int B(YS item)
	{
		return indexOfField(item);
	}

	protected int B(WD item)
	{
		return indexOfField(item);
	}

	protected DataField N()
	{
		return getPivot().q();
	}

	/**
	 * The caption a data field gets by its function and source field: Sum of Sales.
	 */
	protected R_2 I(CB field, short function, R_2 name)
	{
		// the resource texts are blank here, and a missing one gives an empty caption
		String format = getPivot().Z(function);
		return new R_2(format == null ? "" : LocalizedResources.formatString(format, field.getName().toString()));
	}

	/**
	 * Adds a data field summarizing the field.
	 */
	protected YS I(CB field, short function, int calculation, R_2 name) throws ResourceException
	{
		YS data = new YS(field, function, calculation, name);
		data.U(true);
		super.addField2(data);
		placeDataField();
		return data;
	}

	// Two or more data fields are shown by the data field on the axis the pivot keeps them on.
	private void placeDataField()
	{
		DataField dataField = N();
		if (O() > 1 && dataField.VI() == null)
		{
			OJ axis = getPivot().W(getPivot().n() == getPivot().h());
			try
			{
				axis.moveField(null, dataField, -1);
			}
			catch (ResourceException e)
			{
			}
		}
		else if (O() <= 1 && dataField.VI() != null)
		{
			try
			{
				dataField.VI().removeField(dataField, false);
			}
			catch (ResourceException e)
			{
			}
		}
	}

	/**
	 * A pivot field put into the data area gets a data field of its own.
	 */
	public void moveField(PivotFieldContainer source, WD field, int index, boolean update)
		throws ResourceException
	{
		if (field instanceof YS)
		{
			super.moveField(this, field, index, update);
			return;
		}
		CB pivotField = (CB)field;
		YS data = new YS(pivotField);
		data.U(true);
		super.moveField(null, data, index, false);
		placeDataField();
		getPivot().Z();
	}

	public void removeField(WD field, boolean update) throws ResourceException
	{
		super.removeField(field, update);
		placeDataField();
	}

	/**
	 * The index of the data field with the name, or -1.
	 */
	public int I(R_2 name)
	{
		for (int i = 0; i < O(); i++)
		{
			if (B(i).getName().compare(getPivot().D(), name, true) == 0)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The index of the data field whose source field has the name, or -1.
	 */
	protected int Z(R_2 name)
	{
		for (int i = 0; i < O(); i++)
		{
			if (B(i).getSum().getName().compare(getPivot().D(), name, true) == 0)
			{
				return i;
			}
		}
		return -1;
	}

	protected WD I(String name)
	{
		int index = I(new R_2(name));
		return index >= 0 ? B(index) : null;
	}

	// Hides a data field: it leaves the data area.
	protected void Z(YS data) throws ResourceException
	{
		removeField(data, true);
		getPivot().Z();
	}

	// After the fields changed: data fields of deleted fields go and base fields are checked.
	protected void U()
	{
		for (int i = O(); --i >= 0;)
		{
			YS data = B(i);
			if (data.getSum().isDeleted())
			{
				try
				{
					removeField(data, false);
				}
				catch (ResourceException e)
				{
				}
				continue;
			}
			data.validateBaseField();
		}
	}

	protected void E()
	{
		resetIndexes();
	}

	/**
	 * Whether a field is summarized twice or also shows on an axis.
	 */
	protected boolean T()
	{
		for (int i = 0; i < O(); i++)
		{
			CB field = B(i).getSum();
			if (field.VI() != null)
			{
				return true;
			}
			for (int j = i + 1; j < O(); j++)
			{
				if (B(j).getSum() == field)
				{
					return true;
				}
			}
		}
		return false;
	}

	protected void I(XF pivot)
	{
		for (int i = 0; i < O(); i++)
		{
			B(i).markUsed(pivot);
		}
	}

	// Totals

	// Starts a rebuild: the totals of the last one go.
	protected void P()
	{
		totals.clear();
		results.clear();
		plain.clear();
	}

	private Totals totalsOf(SD rowKey, SD colKey, boolean create)
	{
		java.util.IdentityHashMap byColumn = (java.util.IdentityHashMap)totals.get(rowKey);
		if (byColumn == null)
		{
			if (!create)
			{
				return null;
			}
			byColumn = new java.util.IdentityHashMap();
			totals.put(rowKey, byColumn);
		}
		Totals cell = (Totals)byColumn.get(colKey);
		if (cell == null && create)
		{
			cell = new Totals(O());
			byColumn.put(colKey, cell);
		}
		return cell;
	}

	/**
	 * Adds the record to the totals of the two keys.
	 */
	protected void I(SD rowKey, SD colKey, int record)
	{
		Totals cell = totalsOf(rowKey, colKey, true);
		for (int d = 0; d < O(); d++)
		{
			CB field = B(d).getSum();
			BZ cacheField = field.getEngine();
			if (cacheField instanceof ZC)
			{
				addFieldSums(cell, (ZC)cacheField, record);
				continue;
			}
			WZ value = cacheField.F(record);
			if (value == null || value instanceof KI)
			{
				continue;
			}
			cell.count[d]++;
			if (value.isNumeric())
			{
				double v = value.asDouble();
				cell.numbers[d]++;
				cell.sum[d] += v;
				cell.squares[d] += v * v;
				cell.product[d] *= v;
				cell.min[d] = Math.min(cell.min[d], v);
				cell.max[d] = Math.max(cell.max[d], v);
			}
		}
	}

	private void addFieldSums(Totals cell, ZC calculated, int record)
	{
		OB.Field formula = calculated.getField();
		if (formula == null)
		{
			return;
		}
		for (int i = 0; i < formula.getNameCount(); i++)
		{
			GD name = formula.getName(i);
			BZ used = name.getSheetRef();
			if (used == null || cell.fieldSums.containsKey(used) && name.isNameError()
					|| Integer.valueOf(record).equals(cell.lastRecord.put(used, Integer.valueOf(record))))
			{
				continue;
			}
			WZ value = used.F(record);
			double[] sum = (double[])cell.fieldSums.get(used);
			if (sum == null)
			{
				sum = new double[1];
				cell.fieldSums.put(used, sum);
			}
			if (value != null && value.isNumeric())
			{
				sum[0] += value.asDouble();
			}
		}
	}

	// The data field a cell shows.
	private int dataIndex(SD rowLine, SD colLine)
	{
		XF pivot = getPivot();
		if (O() <= 1)
		{
			return 0;
		}
		return pivot.n() == pivot.h() ? rowLine.getDataIndex() : colLine.getDataIndex();
	}

	/**
	 * Calculated data fields need the totals of the fields they use first; those are kept with the
	 * cell.
	 */
	protected void Z(SD rowLine, SD colLine)
	{
		totalsOf(rowLine.getKey(), colLine.getKey(), true);
	}

	/**
	 * Works out the value of the cell of the two lines.
	 */
	protected void I(SD rowLine, SD colLine)
	{
		int d = dataIndex(rowLine, colLine);
		if (d >= O())
		{
			return;
		}
		YS data = B(d);
		Totals cell = totalsOf(rowLine.getKey(), colLine.getKey(), false);
		short function = data.getSubtotalCode();
		if (rowLine.K())
		{
			function = (short)(rowLine.V() - 2);
		}
		else if (colLine.K())
		{
			function = (short)(colLine.V() - 2);
		}
		Object value;
		if (data.getSum().getEngine() instanceof ZC)
		{
			value = cell != null ? evaluate((ZC)data.getSum().getEngine(), cell) : null;
		}
		else
		{
			value = cell != null ? value(cell, d, function) : null;
		}
		result(rowLine, colLine, value);
	}

	private void result(SD rowLine, SD colLine, Object value)
	{
		java.util.IdentityHashMap byColumn = (java.util.IdentityHashMap)results.get(rowLine);
		if (byColumn == null)
		{
			byColumn = new java.util.IdentityHashMap();
			results.put(rowLine, byColumn);
		}
		byColumn.put(colLine, value);
	}

	private Object resultOf(SD rowLine, SD colLine)
	{
		java.util.IdentityHashMap byColumn = (java.util.IdentityHashMap)results.get(rowLine);
		return byColumn != null ? byColumn.get(colLine) : null;
	}

	// The value a cell had before it was shown as its data field asks.
	private Object plainOf(SD rowLine, SD colLine)
	{
		java.util.IdentityHashMap byColumn = (java.util.IdentityHashMap)plain.get(rowLine);
		if (byColumn == null)
		{
			byColumn = new java.util.IdentityHashMap();
			plain.put(rowLine, byColumn);
		}
		if (!byColumn.containsKey(colLine))
		{
			byColumn.put(colLine, resultOf(rowLine, colLine));
		}
		return byColumn.get(colLine);
	}

	// The value of a function over the totals; an Integer is an error code.
	private static Object value(Totals cell, int d, short function)
	{
		double n = cell.numbers[d];
		switch (function)
		{
			case 0:
				return Double.valueOf(cell.sum[d]);
			case 1:
				return Double.valueOf(cell.count[d]);
			case 2:
				return n > 0 ? (Object)Double.valueOf(cell.sum[d] / n) : Integer.valueOf(7);
			case 3:
				return n > 0 ? Double.valueOf(cell.max[d]) : Double.valueOf(0);
			case 4:
				return n > 0 ? Double.valueOf(cell.min[d]) : Double.valueOf(0);
			case 5:
				return n > 0 ? Double.valueOf(cell.product[d]) : Double.valueOf(0);
			case 6:
				return Double.valueOf(n);
			case 7:
			case 9:
			{
				if (n < 2)
				{
					return Integer.valueOf(7);
				}
				double variance = (cell.squares[d] - cell.sum[d] * cell.sum[d] / n) / (n - 1);
				return Double.valueOf(function == 7 ? Math.sqrt(Math.max(variance, 0)) : variance);
			}
			case 8:
			case 10:
			{
				if (n < 1)
				{
					return Integer.valueOf(7);
				}
				double variance = (cell.squares[d] - cell.sum[d] * cell.sum[d] / n) / n;
				return Double.valueOf(function == 8 ? Math.sqrt(Math.max(variance, 0)) : variance);
			}
		}
		return Double.valueOf(cell.sum[d]);
	}

	// A calculated field: its formula over the sums of the fields it names.
	private Object evaluate(ZC calculated, Totals cell)
	{
		OB.Field formula = calculated.getField();
		if (formula == null || formula.getFormula() == null)
		{
			return Integer.valueOf(4);
		}
		for (int i = 0; i < formula.getNameCount(); i++)
		{
			GD name = formula.getName(i);
			double[] sum = (double[])cell.fieldSums.get(name.getSheetRef());
			name.setValue(sum != null ? sum[0] : 0);
		}
		XF pivot = getPivot();
		PivotFieldFilter names = pivot.I((PivotFieldFilter)null);
		try
		{
			names.loadFromSourceInfo(formula);
			ValueRange result = pivot.getBook().getCalcEngine().evaluate(formula.getFormula(), pivot.getSheet(), names);
			CI.AS value = new CI.AS();
			result.getValue(value);
			if (value.isError())
			{
				return Integer.valueOf(value.getError());
			}
			return Double.valueOf(value.m_nNumber);
		}
		finally
		{
			pivot.releaseNameSource(names);
		}
	}

	/**
	 * Whether a data field is shown other than plain, which needs a second pass.
	 */
	protected boolean W()
	{
		for (int i = 0; i < O(); i++)
		{
			if (B(i).getCalculationIndex() != 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the cell of lines i and j as its data field asks: as a share of its row, column or
	 * the total, as a running total or an index.
	 */
	protected void J(int i, int j)
	{
		XF pivot = getPivot();
		SD rowLine = pivot.h().D(i);
		SD colLine = pivot.k().D(j);
		if (rowLine == null || colLine == null || !rowLine.W() || !colLine.W())
		{
			return;
		}
		int d = dataIndex(rowLine, colLine);
		YS data = B(d);
		Object raw = plainOf(rowLine, colLine);
		if (!(raw instanceof Double))
		{
			return;
		}
		double value = ((Double)raw).doubleValue();
		int calculation = data.getCalculationIndex();
		double rowTotal = total(rowLine, lastLine(pivot.k(), colLine));
		double colTotal = total(lastLine(pivot.h(), rowLine), colLine);
		double grand = total(lastLine(pivot.h(), rowLine), lastLine(pivot.k(), colLine));
		switch (calculation)
		{
			case 5:
				result(rowLine, colLine, share(value, rowTotal));
				break;
			case 6:
				result(rowLine, colLine, share(value, colTotal));
				break;
			case 7:
				result(rowLine, colLine, share(value, grand));
				break;
			case 8:
				result(rowLine, colLine, rowTotal == 0 || colTotal == 0 ? (Object)Integer.valueOf(7)
						: Double.valueOf(value * grand / (rowTotal * colTotal)));
				break;
			case 4:
				result(rowLine, colLine, Double.valueOf(runningTotal(pivot, data, i, j)));
				break;
			case 1:
			case 2:
			case 3:
			{
				Object base = baseValue(pivot, data, rowLine, colLine, i, j);
				if (base == null)
				{
					break;
				}
				if (!(base instanceof Double))
				{
					result(rowLine, colLine, base);
					break;
				}
				double b = ((Double)base).doubleValue();
				if (calculation == 1)
				{
					result(rowLine, colLine, Double.valueOf(value - b));
				}
				else
				{
					result(rowLine, colLine, b == 0 ? (Object)Integer.valueOf(7)
							: Double.valueOf(calculation == 2 ? value / b : (value - b) / b));
				}
				break;
			}
		}
	}

	private static Object share(double value, double total)
	{
		return total == 0 ? (Object)Integer.valueOf(7) : Double.valueOf(value / total);
	}

	// The grand total line of the axis, or the line itself when there is none.
	private static SD lastLine(OJ axis, SD line)
	{
		for (int i = axis.c(); --i >= 0;)
		{
			SD last = axis.D(i);
			if (last.L() && last.getDataIndex() == line.getDataIndex())
			{
				return last;
			}
		}
		return line;
	}

	private double total(SD rowLine, SD colLine)
	{
		Object value = resultOf(rowLine, colLine);
		if (value instanceof Double)
		{
			return ((Double)value).doubleValue();
		}
		Totals cell = totalsOf(rowLine.getKey(), colLine.getKey(), false);
		return cell != null ? cell.sum[dataIndex(rowLine, colLine)] : 0;
	}

	// The sum of the cells before this one along the base field's axis, itself included.
	private double runningTotal(XF pivot, YS data, int i, int j)
	{
		CB base = data.getBaseFieldRef();
		boolean alongRows = base == null || base.VI() == pivot.h();
		double sum = 0;
		int end = alongRows ? i : j;
		for (int k = 0; k <= end; k++)
		{
			SD rowLine = alongRows ? pivot.h().D(k) : pivot.h().D(i);
			SD colLine = alongRows ? pivot.k().D(j) : pivot.k().D(k);
			if (rowLine.E() && colLine.W() || colLine.E() && rowLine.W())
			{
				Totals cell = totalsOf(rowLine.getKey(), colLine.getKey(), false);
				if (cell != null)
				{
					sum += cell.sum[dataIndex(rowLine, colLine)];
				}
			}
		}
		return sum;
	}

	// The value of the cell whose base field item is the base item, or the item before or after.
	private Object baseValue(XF pivot, YS data, SD rowLine, SD colLine, int i, int j)
	{
		CB base = data.getBaseFieldRef();
		if (base == null || !(base.VI() instanceof OJ))
		{
			return null;
		}
		OJ axis = (OJ)base.VI();
		boolean onRows = axis == pivot.h();
		SD line = onRows ? rowLine : colLine;
		int level = axis.indexOfField(base);
		PivotItem2 own = line.J(level);
		if (!(own instanceof CD))
		{
			return null;
		}
		CD wanted;
		switch (data.getBaseItemIndex())
		{
			case -1:
				wanted = base.findAdjacentItem((CD)own, -1);
				break;
			case -2:
				wanted = base.findAdjacentItem((CD)own, 1);
				break;
			default:
				wanted = data.getBaseItemRef();
		}
		if (wanted == null)
		{
			return Integer.valueOf(4);
		}
		for (int k = 0; k < axis.c(); k++)
		{
			SD other = axis.D(k);
			if (other.V() != line.V() || other.R() != line.R() || other.J(level) != wanted)
			{
				continue;
			}
			boolean same = true;
			for (int l = 0; l < line.R() && same; l++)
			{
				same = l == level || other.J(l) == line.J(l);
			}
			if (same)
			{
				Object value = onRows ? plainOf(other, colLine) : plainOf(rowLine, other);
				return value != null ? value : Double.valueOf(0);
			}
		}
		return Integer.valueOf(4);
	}

	/**
	 * Calculated items: a line of a calculated item takes the value of its formula over the
	 * lines of the items it names, cell by cell.
	 */
	protected void Z(OJ axis)
	{
		XF pivot = getPivot();
		UZ cache = pivot.getCache();
		for (int a = 0; a < 2; a++)
		{
			OJ lines = a == 0 ? pivot.h() : pivot.k();
			for (int i = 0; i < lines.c(); i++)
			{
				SD line = lines.D(i);
				for (int level = 0; level < line.R(); level++)
				{
					PivotItem2 item = line.J(level);
					if (item instanceof CD && ((CD)item).isCalculated())
					{
						calculateItem(pivot, cache, lines, line, level, (CD)item);
					}
				}
			}
		}
	}

	private void calculateItem(XF pivot, UZ cache, OJ lines, SD line, int level, CD item)
	{
		for (int r = cache.P(); --r >= 0;)
		{
			CS rule = cache.D(r);
			if (!rule.refersTo(item.E().getEngine(), item.S()) || !(rule.getData() instanceof OB.Item))
			{
				continue;
			}
			OB.Item formula = (OB.Item)rule.getData();
			OJ other = lines == pivot.h() ? pivot.k() : pivot.h();
			for (int k = 0; k < other.c(); k++)
			{
				SD cross = other.D(k);
				for (int n = 0; n < formula.getNameCount(); n++)
				{
					GD name = formula.getName(n);
					SD named = lineWith(lines, line, level, name.getBaseRef());
					Object value = named == null ? null
							: lines == pivot.h() ? resultOf(named, cross) : resultOf(cross, named);
					name.setValue(value instanceof Double ? ((Double)value).doubleValue() : 0);
				}
				PivotFieldFilter names = pivot.I((PivotFieldFilter)null);
				try
				{
					names.loadFromSourceInfo(formula);
					ValueRange result = pivot.getBook().getCalcEngine().evaluate(formula.getFormula(), pivot.getSheet(), names);
					CI.AS value = new CI.AS();
					result.getValue(value);
					Object cellValue = value.isError() ? (Object)Integer.valueOf(value.getError()) : Double.valueOf(value.m_nNumber);
					if (lines == pivot.h())
					{
						result(line, cross, cellValue);
					}
					else
					{
						result(cross, line, cellValue);
					}
				}
				finally
				{
					pivot.releaseNameSource(names);
				}
			}
			return;
		}
	}

	// The line like the given one with another item of the field at the level.
	private static SD lineWith(OJ lines, SD line, int level, WZ item)
	{
		for (int i = 0; i < lines.c(); i++)
		{
			SD other = lines.D(i);
			if (other.V() != line.V() || other.R() != line.R())
			{
				continue;
			}
			PivotItem2 at = other.J(level);
			if (!(at instanceof CD) || ((CD)at).S() != item)
			{
				continue;
			}
			boolean same = true;
			for (int l = 0; l < line.R() && same; l++)
			{
				same = l == level || other.J(l) == line.J(l);
			}
			if (same)
			{
				return other;
			}
		}
		return null;
	}

	// Before a calculated item is worked out again, the results of the last pass are dropped.
	protected void I(boolean keepResults)
	{
		if (!keepResults)
		{
			results.clear();
			plain.clear();
		}
	}

	// Layout and cells

	protected void I()
	{
		resetSelectionQuietly();
	}

	private void resetSelectionQuietly()
	{
		try
		{
			resetSelection();
		}
		catch (ResourceException e)
		{
		}
		XF pivot = getPivot();
		int rows = Math.max(pivot.h().c(), 1);
		int cols = Math.max(pivot.k().c(), 1);
		setSelectionAreas(pivot.s(), pivot.a(), pivot.s() + rows - 1, pivot.a() + cols - 1);
		setSelectionRange(pivot.s(), pivot.a(), pivot.s() + rows - 1, pivot.a() + cols - 1);
		EK bounds = pivot.getBounds();
		addArea(bounds.getRow1(), bounds.getCol1());
		layoutInfo = newLayoutInfo(bounds.getRow1(), bounds.getCol1(), bounds.getRow1(), bounds.getCol1(),
				false, pivot.getLayoutStyle(), 0, O(), true);
	}

	/**
	 * The layout of the data caption, for index 1.
	 */
	protected PivotFieldContainer.LayoutInfo C(int index)
	{
		return index == 1 ? layoutInfo : null;
	}

	/**
	 * Writes the values of the body and the data caption.
	 */
	protected void R()
	{
		XF pivot = getPivot();
		Worksheet sheet = pivot.getSheet();
		KB formats = pivot.KI();
		EK bounds = pivot.getBounds();
		if (O() > 0)
		{
			R_2 caption = O() == 1 ? B(0).getName() : N().getName();
			sheet.setTextAndFormat(bounds.getRow1(), bounds.getCol1(), caption, formats.I(bounds.getRow1(), bounds.getCol1()), false);
		}
		OJ rows = pivot.h();
		OJ cols = pivot.k();
		for (int i = 0; i < rows.c(); i++)
		{
			for (int j = 0; j < cols.c(); j++)
			{
				Object value = resultOf(rows.D(i), cols.D(j));
				int r = pivot.s() + i;
				int c = pivot.a() + j;
				if (value == null || r > 65535 || c > 255)
				{
					continue;
				}
				DC cell = sheet.newCell(r, c, false, true, true);
				if (value instanceof Double)
				{
					cell.setValue(((Double)value).doubleValue());
				}
				else
				{
					cell.setError(((Integer)value).intValue());
				}
				cell.m_format = formats.I(r, c);
			}
		}
	}

	// The data cell an edit may go to: none, values are not typed over.
	protected boolean C(int row1, int col1, int row2, int col2)
	{
		return false;
	}

	protected boolean I(int cellRow, int cellCol)
	{
		return containsCell(cellRow, cellCol);
	}

	protected void I(WJ rules, GK range)
	{
		layoutFields(rules, new EK(range));
	}

	// PivotFieldContainer

	public LayoutInfo getLayoutInfo(int i)
	{
		return layoutInfo;
	}

	public int getItemCount()
	{
		return O();
	}

	public void layoutFields(WJ rules, EK range)
	{
		if (range.intersects(getSelectionArea()))
		{
			rules.addRule(CS.createDataItemsRule(getPivot(), true, false, false));
		}
		if (range.contains(getPivot().getBounds().getRow1(), getPivot().getBounds().getCol1()))
		{
			rules.addRule(CS.createFieldTitleRule(getPivot(), N()));
		}
	}

	public WD createField(int cellRow, int cellCol)
	{
		if (!containsCell(cellRow, cellCol))
		{
			return null;
		}
		XF pivot = getPivot();
		if (O() <= 1)
		{
			return O() == 1 ? B(0) : null;
		}
		OJ axis = (OJ)N().VI();
		if (axis == null)
		{
			return null;
		}
		SD line = axis.D(axis.J(cellRow, cellCol));
		return line != null ? B(line.getDataIndex()) : null;
	}

	protected void updateLayout()
	{
		resetSelectionQuietly();
	}

	public boolean isCovered(EK range)
	{
		return O() > 0 && range.intersects(getSelectionArea());
	}

	public boolean containsArea(EK range)
	{
		return getSelectionArea().contains(range);
	}

	public boolean touchesArea(EK range)
	{
		EK bounds = getPivot().getBounds();
		return range.contains(bounds.getRow1(), bounds.getCol1());
	}

	public int compareArea(EK range)
	{
		return 0;
	}

	public int indexOfArea(EK range)
	{
		return O() - 1;
	}

	protected boolean selectRange(int r1, int c1, int r2, int c2)
	{
		return containsArea(new EK(r1, c1, r2, c2));
	}

	public boolean handleEvent(int cellRow, int cellCol, ZJ entry) throws ResourceException
	{
		throw new JC(JC.eCannotChangeThisPart);
	}
}
