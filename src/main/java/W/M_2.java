package W;

import app.pivot.PivotFieldFilter;
import app.shape.ValueRange;

/**
 * Totals of a field's items, used to sort the items by a data field or to keep the top ones: one
 * total per item of the values of the data field's source field.
 */
class M_2
{
	private final XF pivot;
	private BZ values;
	private double[][] sums;
	private double[][] counts;
	private double[][] numbers;
	private double[][] mins;
	private double[][] maxes;
	private double[][] products;
	private double[][] squares;
	// values set directly: calculated items and fields
	private Double[][] set;

	M_2(XF pivot)
	{
		this.pivot = pivot;
	}

	// Totals the values of the cache field for each item of the field being sorted.
	void I(BZ values, int function)
	{
		this.values = values;
		int items = Math.max(1, pivot.getCache().N() > 0 ? maxItems() : 1);
		sums = new double[items][1];
		counts = new double[items][1];
		numbers = new double[items][1];
		mins = new double[items][1];
		maxes = new double[items][1];
		products = new double[items][1];
		squares = new double[items][1];
		set = new Double[items][1];
		for (int i = 0; i < items; i++)
		{
			mins[i][0] = Double.MAX_VALUE;
			maxes[i][0] = -Double.MAX_VALUE;
			products[i][0] = 1;
		}
	}

	private int maxItems()
	{
		int max = 1;
		UZ cache = pivot.getCache();
		for (int i = 0; i < cache.N(); i++)
		{
			max = Math.max(max, cache.J(i).b());
		}
		return max;
	}

	// Adds the record to the item's total.
	void I(int item, int dimension, int record)
	{
		if (item < 0 || item >= sums.length)
		{
			return;
		}
		WZ value = values.F(record);
		if (value == null || value instanceof KI)
		{
			return;
		}
		counts[item][dimension]++;
		if (value.isNumeric())
		{
			double v = value.asDouble();
			numbers[item][dimension]++;
			sums[item][dimension] += v;
			squares[item][dimension] += v * v;
			products[item][dimension] *= v;
			mins[item][dimension] = Math.min(mins[item][dimension], v);
			maxes[item][dimension] = Math.max(maxes[item][dimension], v);
		}
	}

	/**
	 * The item of a calculated item takes the value of the rule's formula over the totals of the
	 * items it names.
	 */
	void I(int item, int dimension, CS rule, int unused, CB field, int function)
	{
		if (rule == null || !(rule.getData() instanceof OB.Item))
		{
			return;
		}
		OB.Item formula = (OB.Item)rule.getData();
		for (int n = 0; n < formula.getNameCount(); n++)
		{
			GD name = formula.getName(n);
			WZ named = name.getBaseRef();
			int index = named != null ? named.getLegacyNewIndex() : -1;
			name.setValue(index >= 0 && index < sums.length ? total(index, dimension, function) : 0);
		}
		set[item][dimension] = evaluate(formula);
	}

	/**
	 * The item of a calculated field takes the formula's value over the totals of its fields.
	 */
	void I(int item, int dimension, OB.Field formula, Object unused, int function)
	{
		for (int n = 0; n < formula.getNameCount(); n++)
		{
			formula.getName(n).setValue(total(item, dimension, function));
		}
		set[item][dimension] = evaluate(formula);
	}

	private Double evaluate(OB formula)
	{
		if (formula.getFormula() == null)
		{
			return null;
		}
		PivotFieldFilter names = pivot.I((PivotFieldFilter)null);
		try
		{
			names.loadFromSourceInfo(formula);
			ValueRange result = pivot.getBook().getCalcEngine().evaluate(formula.getFormula(), pivot.getSheet(), names);
			CI.AS value = new CI.AS();
			result.getValue(value);
			return value.isNumber() ? Double.valueOf(value.m_nNumber) : null;
		}
		finally
		{
			pivot.releaseNameSource(names);
		}
	}

	/**
	 * The total of the item by the function.
	 */
	double I(int item, int dimension, int sourceField, int function, int unused)
	{
		if (item < 0 || item >= sums.length)
		{
			return 0;
		}
		if (set[item][dimension] != null)
		{
			return set[item][dimension].doubleValue();
		}
		return total(item, dimension, function);
	}

	private double total(int item, int d, int function)
	{
		double n = numbers[item][d];
		switch (function)
		{
			case 1:
				return counts[item][d];
			case 2:
				return n > 0 ? sums[item][d] / n : 0;
			case 3:
				return n > 0 ? maxes[item][d] : 0;
			case 4:
				return n > 0 ? mins[item][d] : 0;
			case 5:
				return n > 0 ? products[item][d] : 0;
			case 6:
				return n;
			case 7:
			case 8:
			case 9:
			case 10:
			{
				double divisor = function == 7 || function == 9 ? n - 1 : n;
				if (divisor <= 0)
				{
					return 0;
				}
				double variance = (squares[item][d] - sums[item][d] * sums[item][d] / n) / divisor;
				return function == 7 || function == 8 ? Math.sqrt(Math.max(variance, 0)) : variance;
			}
		}
		return sums[item][d];
	}
}
