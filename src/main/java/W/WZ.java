package W;

import CI.AS;
import CI.E_2;
import CI.R_2;
import CI.X_2;
import app.core.LockableGroup;

/**
 * An item of a pivot cache: one distinct value of a field. Items of different kinds sort by their
 * kind's priority, items of one kind by their values.
 */
public abstract class WZ extends CI.YF implements app.pivot.PivotItem2
{
	protected WZ()
	{
	}

	protected WZ(WZ source, CI.SI si)
	{
		super(source, si);
	}

	/** The key that finds the item in its field. */
	protected abstract Object getKey();

	public abstract int compare(X_2 other);

	protected abstract R_2 getValueAsCharBuffer(LockableGroup group);

	/** Puts the item's value into a cell value. */
	protected abstract void getValueInValue(AS value);

	protected abstract int getSortingPriority();

	/** Compares with an item of the same kind. */
	protected abstract int compare(LockableGroup group, WZ other, boolean ignoreCase, boolean caseSensitive);

	// True while no record of the field has this item.
	private boolean missing;

	protected boolean D()
	{
		return missing;
	}

	protected void D(boolean missing)
	{
		this.missing = missing;
	}

	public boolean isCalculated()
	{
		return false;
	}

	// A cache item stands in a rule filter for the item of its field; only its index and its hit
	// state are used there. Names and display state belong to the pivot items (CD).
	private boolean hit;

	public boolean isHit()
	{
		return hit;
	}

	public void setHit()
	{
		hit = true;
	}

	public void clearHit()
	{
		hit = false;
	}

	public boolean isNullItem()
	{
		return false;
	}

	public boolean isSummary()
	{
		return false;
	}

	public boolean isVisible()
	{
		return true;
	}

	public boolean isShowingDetail()
	{
		return true;
	}

	public int getPosition()
	{
		return getLegacyNewIndex();
	}

	public void checkName(R_2 name)
	{
		throw new CI.NF();
	}

	public R_2 getName()
	{
		throw new CI.NF();
	}

	public R_2 getSourceName()
	{
		throw new CI.NF();
	}

	public String getFormula(E_2 locale)
	{
		throw new CI.NF();
	}

	public LockableGroup getGroup()
	{
		throw new CI.NF();
	}

	public void setFormula(String formula, E_2 locale)
	{
		throw new CI.NF();
	}

	public void setName(R_2 name)
	{
		throw new CI.NF();
	}

	public void setPosition(int position)
	{
		throw new CI.NF();
	}

	public void setShowDetail(boolean show)
	{
		throw new CI.NF();
	}

	public void setVisibility(boolean visible)
	{
		throw new CI.NF();
	}

	public W.XB getItemAPI()
	{
		throw new CI.NF();
	}

	public boolean isNumeric()
	{
		return false;
	}

	public double asDouble()
	{
		return 0;
	}

	/** Appends a number as the group writes it, with its decimal separator. */
	protected void formatNumber(LockableGroup group, R_2 buffer, double value)
	{
		group.append(value, buffer, group.getBasicLocaleInfo().m_ctDecimalSeparator);
	}

	public static class Array extends CI.GC
	{
		private WZ[] items;

		public Array()
		{
			super(WZ.class);
		}

		public CI.KB newInstance(CI.SI si)
		{
			return new Array();
		}

		protected void setItems(Object[] items)
		{
			super.setItems(items);
			this.items = (WZ[])items;
		}

		public WZ I(int index)
		{
			return items[index];
		}
	}
}
