package W;

import CI.AS;
import CI.R_2;
import app.core.LockableGroup;

/**
 * Groups the values of a field into ranges from a start to an end in steps. The groups are the
 * derived items of the category field; each record of the grouped field is given the group its
 * value falls into. Values below the start or above the end fall into the first or last group.
 */
public class DD extends PC
{
	private final BZ category;
	private final WZ.Array derivedItems = new WZ.Array();
	private WZ[] recordItems = new WZ[0];
	private int recordCount;
	private double initialValue;
	private double finalValue;
	private double increment = 1;
	private boolean defaultInitial = true;
	private boolean defaultFinal = true;
	private int formatIndex;

	/**
	 * values is the field whose values are grouped; when it is null or the category itself, the
	 * groups replace the category's own items.
	 */
	public DD(BZ category, BZ values, int numDerivedItems, int recordCount)
	{
		super(values != null ? values : category);
		this.category = category;
		derivedItems.preAllocate(numDerivedItems);
		D(recordCount);
	}

	protected CI.KB createCopy(CI.SI si)
	{
		BZ values = F() != category ? (BZ)CI.JC.getDstCopy(F(), si) : null;
		return new DD((BZ)CI.JC.getDstCopy(category, si), values, getNumDerivedItems(), recordCount);
	}

	protected void copyFrom(CI.X_2 source, CI.SI si)
	{
		DD from = (DD)source;
		initialValue = from.initialValue;
		finalValue = from.finalValue;
		increment = from.increment;
		defaultInitial = from.defaultInitial;
		defaultFinal = from.defaultFinal;
		formatIndex = from.formatIndex;
		derivedItems.clear();
		for (int i = 0; i < from.derivedItems.getSize(); i++)
		{
			derivedItems.add(CI.JC.getDstCopy(from.derivedItems.I(i), si));
		}
		D(from.recordCount);
		for (int i = 0; i < from.recordCount; i++)
		{
			recordItems[i] = (WZ)CI.JC.getDstCopy(from.recordItems[i], si);
		}
		super.copyFrom(source, si);
	}

	/**
	 * The field whose items are the groups.
	 */
	protected BZ D()
	{
		return category;
	}

	protected boolean A()
	{
		return F() == category;
	}

	public int getNumDerivedItems()
	{
		return derivedItems.getSize();
	}

	public WZ getDerivedItem(int index)
	{
		return index >= 0 && index < derivedItems.getSize() ? derivedItems.I(index) : null;
	}

	protected WZ.Array getDerivedItems()
	{
		return derivedItems;
	}

	// Makes room for the derived items about to be made.
	protected void B(int numDerivedItems)
	{
		derivedItems.preAllocate(numDerivedItems);
	}

	// Sets the number of grouped records; each starts with no group.
	protected void D(int count)
	{
		recordCount = count;
		recordItems = new WZ[count];
	}

	protected void I(int record, WZ item)
	{
		recordItems[record] = item;
	}

	protected WZ getRecordItem(int record)
	{
		return record < recordCount ? recordItems[record] : null;
	}

	/**
	 * The value the grouped field has in the record.
	 */
	protected WZ getBaseRecord(int record)
	{
		return F().F(record);
	}

	protected int getRecordCount()
	{
		return recordCount;
	}

	// Starts writing the groups anew.
	protected void L()
	{
		derivedItems.clear();
	}

	// Starts making the groups again: groups made again are kept, the others are dropped by K().
	protected void M()
	{
		derivedItems.setNewIndexToUnused();
	}

	protected void K()
	{
		derivedItems.compact(0);
		derivedItems.setNewIndexToIdentity();
	}

	// The values cannot be grouped by steps: the groups are left out.
	protected void H()
	{
		derivedItems.clear();
	}

	public double getIncrement()
	{
		return increment;
	}

	public void setIncrement(double increment)
	{
		this.increment = increment;
	}

	public boolean useDefaultInitialValue()
	{
		return defaultInitial;
	}

	public void setUseDefaultInitialValue(boolean useDefault)
	{
		defaultInitial = useDefault;
	}

	public boolean useDefaultFinalValue()
	{
		return defaultFinal;
	}

	public void setUseDefaultFinalValue(boolean useDefault)
	{
		defaultFinal = useDefault;
	}

	public double getInitialValue()
	{
		return initialValue;
	}

	public void setInitialValue(double value)
	{
		initialValue = value;
	}

	public void setInitialValue(int year, int month, int day, int hour, int minute, int second)
	{
		initialValue = toSerial(year, month, day, hour, minute, second);
	}

	public long getInitialValueAsLong()
	{
		return (long)initialValue;
	}

	public double getFinalValue()
	{
		return finalValue;
	}

	public void setFinalValue(double value)
	{
		finalValue = value;
	}

	public void setFinalValue(int year, int month, int day, int hour, int minute, int second)
	{
		finalValue = toSerial(year, month, day, hour, minute, second);
	}

	public long getFinalValueAsLong()
	{
		return (long)finalValue;
	}

	private static double toSerial(int year, int month, int day, int hour, int minute, int second)
	{
		long days = app.core.DateTimeHelper.toSerial(java.time.LocalDate.of(year, month, day));
		return days + ((hour * 60 + minute) * 60 + second) / 86400.0;
	}

	// The index of the format the groups are labelled with.
	protected int Z()
	{
		return formatIndex;
	}

	protected void I(int index)
	{
		formatIndex = index;
	}

	protected void Z(int index)
	{
		formatIndex = index;
	}

	/**
	 * Makes the groups from the start, end and step; with the defaults the start and end come from
	 * the smallest and largest value of the grouped field.
	 */
	protected void resetEntries(boolean writing) throws JC
	{
		BZ values = F();
		if (defaultInitial || defaultFinal)
		{
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			for (int i = 0; i < values.z(); i++)
			{
				WZ item = values.C(i);
				if (item.isNumeric())
				{
					min = Math.min(min, item.asDouble());
					max = Math.max(max, item.asDouble());
				}
			}
			if (min > max)
			{
				min = max = 0;
			}
			if (defaultInitial)
			{
				initialValue = min;
			}
			if (defaultFinal)
			{
				finalValue = max;
			}
		}
		if (initialValue > finalValue)
		{
			ungroup();
			throw new JC(JC.eEndingLessThanStart);
		}
		if (increment <= 0)
		{
			ungroup();
			throw new JC(JC.eIncrementNotPositive);
		}
		int count = (int)Math.floor((finalValue - initialValue) / increment) + 1;
		if (count > 32500)
		{
			ungroup();
			throw new JC(JC.eTooManyItems);
		}
		if (writing)
		{
			L();
		}
		else
		{
			M();
		}
		LockableGroup group = category.Q().L();
		boolean whole = Math.IEEEremainder(increment, 1.0) == 0.0 && Math.IEEEremainder(initialValue, 1.0) == 0.0;
		R_2 label = new R_2();
		for (int i = 0; i < count; i++)
		{
			double low = initialValue + i * increment;
			// Whole steps end one below the next start: 0-9, 10-19.
			double high = whole ? low + increment - 1 : low + increment;
			label.clear();
			group.append(low, label, group.getBasicLocaleInfo().m_ctDecimalSeparator);
			label.append('-');
			group.append(high, label, group.getBasicLocaleInfo().m_ctDecimalSeparator);
			WZ item = findOrAdd(label);
			item.setUsedIndexFlag();
		}
		if (!writing)
		{
			K();
		}
		derivedItems.setNewIndexToIdentity();
	}

	private WZ findOrAdd(R_2 label)
	{
		for (int i = 0; i < derivedItems.getSize(); i++)
		{
			WZ item = derivedItems.I(i);
			if (item.getKey() instanceof R_2 && ((R_2)item.getKey()).compare(label) == 0)
			{
				return item;
			}
		}
		IC item = new IC(label);
		derivedItems.add(item);
		return item;
	}

	/**
	 * Gives every record the group its value falls into.
	 */
	protected void finishRead()
	{
		int count = F().t();
		D(count);
		for (int i = 0; i < count; i++)
		{
			WZ value = getBaseRecord(i);
			recordItems[i] = value != null && value.isNumeric() ? findGroup(value.asDouble()) : value;
		}
	}

	private WZ findGroup(double value)
	{
		int count = getNumDerivedItems();
		if (count == 0)
		{
			return null;
		}
		int index = (int)Math.floor((value - initialValue) / increment);
		return getDerivedItem(Math.max(0, Math.min(count - 1, index)));
	}

	/**
	 * The group of a cell value.
	 */
	protected WZ findDerivedItem(AS value, LockableGroup group)
	{
		return value.isNumber() ? findGroup(value.m_nNumber) : null;
	}

	// Called when the grouping is finished; the date grouping checks its items again here.
	protected void C()
	{
	}

	/**
	 * Gives the category field a name of its own.
	 */
	protected void B()
	{
	}

	/**
	 * Takes the grouping off: the fields made by it are removed from the cache.
	 */
	protected void ungroup()
	{
		BZ values = A() ? D() : F();
		UZ cache = values.Q();
		for (BZ removed = values.W() != null ? values.W().G() : null; removed != null; removed = removed.W().G())
		{
			cache.I(removed);
		}
		values.D(false);
		values.B(false);
		values.I((PC)null);
	}
}
