package W;

import app.core.LockableGroup;
import app.core.ResourceException;
import app.pivot.PivotItem2;
import CI.AS;
import CI.E_2;
import CI.R_2;

/**
 * An item of a pivot field: a value of its cache field, or one of the field's subtotals. It keeps
 * the item's own name and whether it is hidden, shows its detail or has data.
 */
public class CD extends CI.YF implements PivotItem2, Comparable
{
	// 0 a value; 1 the automatic subtotal; 2 to 12 the subtotals by function, in the order of the
	// summary functions
	private final int type;
	private final CB field;
	private WZ source;
	private R_2 name;
	private boolean hidden;
	private boolean hideDetail;
	private boolean formula;
	private boolean missing;
	private boolean hit;
	private CD link;
	private transient API api;

	protected class API extends PivotItem2.API
	{
		protected PivotItem2 getItem()
		{
			return CD.this;
		}

		protected XF getPivotRange()
		{
			return field.QI();
		}

		protected LockableGroup getGroup()
		{
			return field.getGroup();
		}
	}

	public static class Array extends CI.GC
	{
		private CD[] items;

		public Array()
		{
			super(CD.class);
		}

		public CI.KB newInstance(CI.SI si)
		{
			return new Array();
		}

		protected void setItems(Object[] items)
		{
			super.setItems(items);
			this.items = (CD[])items;
		}

		public CD I(int index)
		{
			return items[index];
		}

		/**
		 * The index of the item with the name, or -1.
		 */
		protected int I(R_2 itemName)
		{
			for (int i = 0; i < getSize(); i++)
			{
				CD item = items[i];
				R_2 text = item.getName();
				if (text != null && text.compare(item.getGroup(), itemName, true) == 0)
				{
					return i;
				}
			}
			return -1;
		}

		/**
		 * Sorts the values; subtotal items stay last either way.
		 */
		protected void sort(final boolean descending)
		{
			sort(new java.util.Comparator()
			{
				public int compare(Object a, Object b)
				{
					CD first = (CD)a;
					CD second = (CD)b;
					if (first.F() != second.F())
					{
						return first.F() ? -1 : 1;
					}
					int result = first.compareTo(second);
					return descending ? -result : result;
				}
			});
		}
	}

	protected CD(CB field, int type, WZ source, R_2 name)
	{
		this.field = field;
		this.type = type;
		this.source = source;
		this.name = name != null ? new R_2(name) : null;
	}

	protected CD(CB field, WZ source)
	{
		this(field, 0, source, null);
	}

	protected CI.KB createCopy(CI.SI si)
	{
		return new CD((CB)field.getDstCopy(si), type, (WZ)CI.JC.getDstCopy(source, si), name);
	}

	protected void copyFrom(CI.X_2 from, CI.SI si)
	{
		CD item = (CD)from;
		hidden = item.hidden;
		hideDetail = item.hideDetail;
		formula = item.formula;
		missing = item.missing;
		super.copyFrom(from, si);
	}

	/**
	 * The subtotal item type of a subtotal function.
	 */
	protected static int I(int function)
	{
		return function + 2;
	}

	/**
	 * The public views of the items.
	 */
	protected static XB[] I(PivotItem2.Array items)
	{
		XB[] apis = new XB[items.getSize()];
		for (int i = 0; i < apis.length; i++)
		{
			apis[i] = items.I(i).getItemAPI();
		}
		return apis;
	}

	public static CD fromAPI(XB api)
	{
		return api != null ? (CD)((API)api).getItem() : null;
	}

	public WZ S()
	{
		return source;
	}

	public CB E()
	{
		return field;
	}

	protected int getType()
	{
		return type;
	}

	/**
	 * A value item, not a subtotal.
	 */
	public boolean F()
	{
		return type == 0;
	}

	// The item linked to this one by the order of the cache items.
	protected CD A()
	{
		return link;
	}

	protected void I(CD link)
	{
		this.link = link;
	}

	// Hidden by the user.
	public boolean I()
	{
		return hidden;
	}

	public void setIsHidden(boolean hidden)
	{
		this.hidden = hidden;
		field.setHiddenItemsFlag(hidden);
	}

	// No record has the item.
	public boolean B()
	{
		return missing;
	}

	protected void B(boolean missing)
	{
		this.missing = missing;
	}

	protected void C(boolean missing)
	{
		this.missing = missing;
	}

	// A hidden item that still counts in the subtotals.
	public boolean D()
	{
		return hidden && field.QI().d();
	}

	// The item's value comes from a formula.
	protected boolean Z()
	{
		return formula;
	}

	protected void Z(boolean formula)
	{
		this.formula = formula;
	}

	protected boolean C()
	{
		return isCalculated();
	}

	protected void I(boolean hideDetail)
	{
		this.hideDetail = hideDetail;
	}

	/**
	 * Puts the value of the item into a cell value.
	 */
	public void fillValue(AS value)
	{
		if (source != null)
		{
			source.getValueInValue(value);
		}
		else
		{
			value.setEmpty();
		}
	}

	public int compareTo(Object other)
	{
		CD that = (CD)other;
		if (source == null || that.source == null)
		{
			return source == null ? (that.source == null ? 0 : 1) : -1;
		}
		if (field.isSorting() && field.hasAutoSortSource())
		{
			double a = field.getAutoSort().getValue(source.getLegacyNewIndex());
			double b = field.getAutoSort().getValue(that.source.getLegacyNewIndex());
			if (a != b)
			{
				return a < b ? -1 : 1;
			}
		}
		int priority = source.getSortingPriority() - that.source.getSortingPriority();
		if (priority != 0)
		{
			return priority;
		}
		return source.compare(getGroup(), that.source, true, false);
	}

	// PivotItem2

	public void checkName(R_2 newName) throws LC
	{
		int index = field.findItemIndex(newName);
		if (index >= 0 && field.getItemAt(index) != this)
		{
			throw new LC(LC.eDuplicateFieldName);
		}
	}

	public R_2 getName()
	{
		if (name != null)
		{
			return name;
		}
		return getSourceName();
	}

	public R_2 getSourceName()
	{
		return source != null ? source.getValueAsCharBuffer(getGroup()) : null;
	}

	public void setName(R_2 newName)
	{
		name = newName != null && newName.length() > 0 ? new R_2(newName) : null;
		field.QI().Z();
	}

	public boolean isCalculated()
	{
		return formula || source != null && source.isCalculated();
	}

	// As a file writes the item: the name the user gave, the kind of its value and the number of
	// its value in the field's cache (-1 for a subtotal).

	public String getUserCaption()
	{
		return name != null ? name.toString() : null;
	}

	public boolean isString()
	{
		return source instanceof IC;
	}

	public int getCacheIndex()
	{
		BZ cache = field.getEngine();
		for (int i = 0; source != null && i < cache.b(); i++)
		{
			if (cache.J(i) == source)
			{
				return i;
			}
		}
		return -1;
	}

	// Items of a cache made from cells have no member children to show or drill into.

	public boolean hasChildItems()
	{
		return false;
	}

	public boolean isExpanded()
	{
		return false;
	}

	public boolean allowsDrilling()
	{
		return true;
	}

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

	public boolean isShowingDetail()
	{
		return !hideDetail;
	}

	public void setShowDetail(boolean show)
	{
		hideDetail = !show;
		field.QI().Z();
	}

	public boolean isVisible()
	{
		return !hidden && !missing;
	}

	public void setVisibility(boolean visible)
	{
		setIsHidden(!visible);
		field.QI().Z();
	}

	public LockableGroup getGroup()
	{
		return field.getGroup();
	}

	public int getPosition()
	{
		return field.findItemIndexByAbstract(this);
	}

	public void setPosition(int position)
	{
		int from = getPosition();
		if (from >= 0 && position != from)
		{
			field.moveItem(position, from);
			field.QI().Z();
		}
	}

	public String getFormula(E_2 locale)
	{
		if (!isCalculated())
		{
			throw new CI.NF();
		}
		UZ cache = field.QI().getCache();
		for (int i = cache.P(); --i >= 0;)
		{
			CS rule = cache.D(i);
			if (rule.refersTo(field.getEngine(), source))
			{
				return field.QI().I(i, locale).toString();
			}
		}
		return null;
	}

	public void setFormula(String text, E_2 locale) throws ResourceException
	{
		if (!isCalculated())
		{
			throw new CI.NF();
		}
		R_2 itemName = new R_2(getName());
		field.deleteCalculatedItem(itemName);
		field.putCalculatedItem(itemName, new R_2(text), locale);
	}

	public XB getItemAPI()
	{
		if (api == null)
		{
			api = new API();
		}
		return api;
	}
}
