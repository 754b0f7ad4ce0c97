package W;

import app.core.ListenerSource;
import app.core.ResourceException;
import app.pivot.BooleanItem;
import app.pivot.DateTimeValue;
import app.pivot.NumberValue;
import app.pivot.PivotFieldFilter;
import CI.GS;
import CI.R_2;

import T.RZ;

import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;

/**
 * A field of a pivot cache: its distinct values (the cache items), the item of each record, and
 * the grouping it takes part in. A field made by a grouping shows the groups as its items and
 * reads its values from the grouped field.
 */
public class BZ extends CI.YF implements A_2, ListenerSource
{
	/**
	 * Told before the field changes in ways a pivot field can refuse.
	 */
	public interface Listener extends EventListener
	{
		void onAddCalcItemEvent() throws CI.LF;

		void onAlternateBifValueStorageEvent() throws CI.LF;
	}

	/**
	 * The values of a numeric field kept record by record.
	 */
	public static class CacheDoubleArray extends CI.FZ
	{
		public CI.KB newInstance(CI.SI si)
		{
			return new CacheDoubleArray();
		}

		public void preAllocate(int count)
		{
			int size = getSize();
			setSize(count, false);
			setSize(size, false);
		}

		public boolean equals(Object other)
		{
			if (!(other instanceof CacheDoubleArray))
			{
				return false;
			}
			CacheDoubleArray that = (CacheDoubleArray)other;
			if (that.getSize() != getSize())
			{
				return false;
			}
			for (int i = 0; i < getSize(); i++)
			{
				if (Double.compare(getValue(i), that.getValue(i)) != 0)
				{
					return false;
				}
			}
			return true;
		}

		public int hashCode()
		{
			int hash = getSize();
			for (int i = 0; i < getSize(); i++)
			{
				hash = hash * 31 + Double.hashCode(getValue(i));
			}
			return hash;
		}
	}

	public static class Array extends CI.GC
	{
		private BZ[] items;

		public Array()
		{
			super(BZ.class);
		}

		public CI.KB newInstance(CI.SI si)
		{
			return new Array();
		}

		protected void setItems(Object[] items)
		{
			super.setItems(items);
			this.items = (BZ[])items;
		}

		protected BZ I(int index)
		{
			return items[index];
		}

		/**
		 * The index of the field with the name after the given index, or -1.
		 */
		protected int I(R_2 name, int after)
		{
			for (int i = after + 1; i < getSize(); i++)
			{
				BZ field = items[i];
				if (field != null && field.getName() != null && field.getName().compare(field.Q().L(), name, true) == 0)
				{
					return i;
				}
			}
			return -1;
		}
	}

	private static class ListenerList extends app.core.ListenerList
	{
		ListenerList()
		{
			super(Listener.class);
		}

		protected void notifyListener(EventListener l, EventObject e) throws ResourceException
		{
			if (e.getSource() == ADD_CALC_ITEM)
			{
				((Listener)l).onAddCalcItemEvent();
			}
			else
			{
				((Listener)l).onAlternateBifValueStorageEvent();
			}
		}
	}

	private static final Object ADD_CALC_ITEM = new Object();
	private static final Object ALTERNATE_STORAGE = new Object();

	private final UZ cache;
	private R_2 name;
	private final ListenerList listeners = new ListenerList();

	// the cache items in the order they were first met
	private final WZ.Array items = new WZ.Array();
	private final HashMap index = new HashMap();
	private KI emptyItem;
	// the item of each record
	private WZ[] records = new WZ[16];
	private int recordCount;
	// records kept by value instead, for large numeric fields
	private P_2 store;

	private PC group;
	private GS sourceFormat;
	private int version;
	private boolean deleted;

	private boolean calculated;
	private boolean dateGrouped;
	private boolean rangeGrouped;
	private boolean computedItems;
	private boolean dataOnly;
	private boolean nonNumeric;
	private boolean hasNumbers;
	private boolean hasText;
	private boolean hasOther;
	private boolean hasEmpty;
	private boolean hasDates;
	private boolean allIntegers = true;
	private boolean usedOnAxis;
	private boolean used;
	private boolean changed;

	public BZ(UZ cache)
	{
		this.cache = cache;
	}

	public BZ(UZ cache, R_2 name)
	{
		this(cache);
		this.name = name != null ? new R_2(name) : null;
	}

	protected BZ(BZ source, CI.SI si)
	{
		super(source, si);
		cache = (UZ)CI.JC.getDstCopy(source.cache, si);
	}

	public CI.KB newInstance(CI.SI si)
	{
		return new BZ(this, si);
	}

	public void copy(CI.X_2 source, CI.SI si)
	{
		BZ from = (BZ)source;
		name = from.name != null ? new R_2(from.name) : null;
		items.clear();
		index.clear();
		for (int i = 0; i < from.items.getSize(); i++)
		{
			WZ item = (WZ)from.items.I(i).clone(si);
			si.setDstCopy(from.items.I(i), item);
			addItem(item);
		}
		emptyItem = from.emptyItem != null ? (KI)CI.JC.getDstCopy(from.emptyItem, si) : null;
		recordCount = from.recordCount;
		records = new WZ[Math.max(16, recordCount)];
		for (int i = 0; i < recordCount; i++)
		{
			records[i] = (WZ)CI.JC.getDstCopy(from.records[i], si);
		}
		store = from.store != null ? (P_2)from.store.clone(si) : null;
		group = from.group != null ? (PC)from.group.clone(si) : null;
		sourceFormat = from.sourceFormat;
		version = from.version;
		calculated = from.calculated;
		dateGrouped = from.dateGrouped;
		rangeGrouped = from.rangeGrouped;
		computedItems = from.computedItems;
		dataOnly = from.dataOnly;
		nonNumeric = from.nonNumeric;
		hasNumbers = from.hasNumbers;
		hasText = from.hasText;
		hasOther = from.hasOther;
		hasEmpty = from.hasEmpty;
		hasDates = from.hasDates;
		allIntegers = from.allIntegers;
		super.copy(source, si);
	}

	public int compare(CI.X_2 other, CI.SI si)
	{
		if (!(other instanceof BZ))
		{
			return 1;
		}
		BZ that = (BZ)other;
		if (that.items.getSize() != items.getSize() || that.recordCount != recordCount
				|| (name == null ? that.name != null : that.name == null || name.compare(that.name) != 0))
		{
			return 1;
		}
		for (int i = 0; i < items.getSize(); i++)
		{
			if (items.I(i).compare(that.items.I(i)) != 0)
			{
				return 1;
			}
		}
		return 0;
	}

	// Identity

	protected final UZ Q()
	{
		return cache;
	}

	public R_2 getName()
	{
		return name;
	}

	protected void I(R_2 name)
	{
		this.name = name != null ? new R_2(name) : null;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public app.core.ListenerList getListenerList()
	{
		return listeners;
	}

	// Grouping

	protected PC W()
	{
		return group;
	}

	protected void I(PC group)
	{
		this.group = group;
		version++;
	}

	public PC getGrouping()
	{
		return group;
	}

	/**
	 * The field this one was made from by a grouping, or null.
	 */
	protected BZ U()
	{
		return group != null && group.F() != this ? group.F() : null;
	}

	// The field whose values this one shows: the grouped field for a field made by a grouping.
	private BZ values()
	{
		return computedItems && group != null && group.F() != null && group.F() != this ? group.F() : this;
	}

	protected boolean X()
	{
		return group != null;
	}

	protected boolean B()
	{
		return dateGrouped || rangeGrouped;
	}

	protected void B(boolean rangeGrouped)
	{
		this.rangeGrouped = rangeGrouped;
	}

	protected void D(boolean dateGrouped)
	{
		this.dateGrouped = dateGrouped;
	}

	protected boolean G()
	{
		return group != null && group.E() != null;
	}

	// Flags of the values and the kind of field

	protected void A(boolean nonNumeric)
	{
		this.nonNumeric = nonNumeric;
	}

	protected void C(boolean calculated)
	{
		this.calculated = calculated;
	}

	protected void F(boolean hasNumbers)
	{
		this.hasNumbers = hasNumbers;
	}

	protected void G(boolean hasText)
	{
		this.hasText = hasText;
	}

	protected void H(boolean hasOther)
	{
		this.hasOther = hasOther;
	}

	protected void I(boolean computedItems)
	{
		this.computedItems = computedItems;
	}

	protected void J(boolean allIntegers)
	{
		this.allIntegers = allIntegers;
	}

	protected void L(boolean dataOnly)
	{
		this.dataOnly = dataOnly;
	}

	protected void S(boolean hasEmpty)
	{
		this.hasEmpty = hasEmpty;
	}

	protected void M(boolean usedOnAxis)
	{
		this.usedOnAxis = usedOnAxis;
	}

	protected void N(boolean used)
	{
		this.used = used;
	}

	protected boolean N()
	{
		return used;
	}

	protected void P(boolean changed)
	{
		this.changed = changed;
	}

	// The items change: pivot fields rebuild theirs from a new version.
	protected void P()
	{
		changed = true;
		version++;
	}

	protected boolean J()
	{
		return computedItems;
	}

	protected boolean K()
	{
		return calculated;
	}

	protected boolean Z()
	{
		return dataOnly;
	}

	protected boolean O()
	{
		return usedOnAxis;
	}

	protected boolean T()
	{
		return !calculated && !computedItems;
	}

	protected int L()
	{
		return version;
	}

	/**
	 * Only dates: the field can be grouped by dates.
	 */
	protected boolean E()
	{
		return hasDates && !hasText && !hasOther && !hasEmpty && !rangeGrouped;
	}

	/**
	 * Only numbers: the field can be grouped by ranges.
	 */
	protected boolean M()
	{
		return hasNumbers && !hasDates && !hasText && !hasOther && !rangeGrouped;
	}

	protected boolean q()
	{
		for (int i = 0; i < items.getSize(); i++)
		{
			if (items.I(i).isCalculated())
			{
				return true;
			}
		}
		return false;
	}

	protected GS R()
	{
		return sourceFormat;
	}

	protected void I(GS format)
	{
		sourceFormat = format;
	}

	// Items

	protected void addItem(WZ item)
	{
		items.add(item);
		item.setLegacyNewIndex(items.getSize() - 1);
		if (item.getKey() != null)
		{
			index.put(keyOf(item.getKey()), item);
		}
	}

	// Text keys match whatever their case.
	private Object keyOf(Object key)
	{
		return key instanceof R_2 ? key.toString().toUpperCase(java.util.Locale.ENGLISH) : key;
	}

	private WZ find(Object key)
	{
		return (WZ)index.get(keyOf(key));
	}

	// Counts the item and the record that holds it.
	private WZ use(WZ item, boolean record)
	{
		item.setUsedIndexFlag();
		if (record)
		{
			item.D(false);
			if (recordCount == records.length)
			{
				WZ[] grown = new WZ[recordCount * 2];
				System.arraycopy(records, 0, grown, 0, recordCount);
				records = grown;
			}
			records[recordCount++] = item;
		}
		return item;
	}

	/**
	 * The number of items a pivot field shows: the groups when the field is grouped.
	 */
	public int b()
	{
		DD range = rangeGroup();
		return range != null ? range.getNumDerivedItems() : items.getSize();
	}

	/**
	 * An item a pivot field shows.
	 */
	public WZ J(int i)
	{
		DD range = rangeGroup();
		return range != null ? range.getDerivedItem(i) : items.I(i);
	}

	private DD rangeGroup()
	{
		return group instanceof DD && ((DD)group).D() == this
				&& (computedItems || rangeGrouped && group.F() == this) ? (DD)group : null;
	}

	/**
	 * The number of values the field holds, before any grouping.
	 */
	protected int z()
	{
		return values().items.getSize();
	}

	protected WZ C(int i)
	{
		return values().items.I(i);
	}

	protected WZ D(int i)
	{
		return items.I(i);
	}

	protected int c()
	{
		return items.getSize();
	}

	protected void A(int count)
	{
		items.preAllocate(count);
	}

	// Drops the items.
	protected void i()
	{
		items.clear();
		index.clear();
		emptyItem = null;
	}

	/**
	 * The group that holds the base item, or null.
	 */
	protected WZ C(WZ baseItem)
	{
		return group instanceof BA ? ((BA)group).findGroup(baseItem) : null;
	}

	// Records

	protected int t()
	{
		if (values() != this)
		{
			return values().t();
		}
		return store != null ? store.getSize() : recordCount;
	}

	/**
	 * The item the record has in this field as a pivot field shows it: its group when grouped.
	 */
	protected WZ S(int record)
	{
		if (rangeGroup() != null)
		{
			return ((DD)group).getRecordItem(record);
		}
		if (group instanceof BA && computedItems)
		{
			WZ base = group.F().F(record);
			WZ groupItem = ((BA)group).findGroup(base);
			return groupItem != null ? groupItem : base;
		}
		return F(record);
	}

	/**
	 * The value the record has in this field, without grouping.
	 */
	protected WZ F(int record)
	{
		if (values() != this)
		{
			return values().F(record);
		}
		if (store != null)
		{
			return store.getItemFromRecord(record);
		}
		return record < recordCount ? records[record] : null;
	}

	// A record read as the index of its item.
	protected void addRecord(int index)
	{
		use(items.I(index), true);
	}

	// Values from a source, each making or finding its item

	protected void I(double value, boolean record)
	{
		hasNumbers = true;
		if (Math.IEEEremainder(value, 1.0) != 0.0)
		{
			allIntegers = false;
		}
		Double key = Double.valueOf(value);
		WZ item = find(key);
		if (item == null)
		{
			item = new NumberValue(value);
			addItem(item);
		}
		use(item, record);
	}

	protected void Z(R_2 text, boolean record)
	{
		hasText = true;
		nonNumeric = true;
		WZ item = find(text);
		if (item == null)
		{
			item = new IC(text);
			addItem(item);
		}
		use(item, record);
	}

	protected void I(boolean value, boolean record)
	{
		hasOther = true;
		WZ item = find(Boolean.valueOf(value));
		if (item == null)
		{
			item = new BooleanItem(value);
			addItem(item);
		}
		use(item, record);
	}

	protected void I(int year, int month, int day, int hour, int minute, int second, boolean record)
	{
		hasDates = true;
		DateTimeValue value = new DateTimeValue(year, month, day, hour, minute, second);
		WZ item = find(((WZ)value).getKey());
		if (item == null)
		{
			item = value;
			addItem(item);
		}
		use(item, record);
	}

	protected void I(int error, boolean unused, boolean record)
	{
		hasOther = true;
		OI value = new OI(error, false);
		WZ item = find(((WZ)value).getKey());
		if (item == null)
		{
			item = value;
			addItem(item);
		}
		use(item, record);
	}

	protected void O(boolean record)
	{
		hasEmpty = true;
		if (emptyItem == null)
		{
			emptyItem = new KI();
			items.add(emptyItem);
			emptyItem.setLegacyNewIndex(items.getSize() - 1);
		}
		use(emptyItem, record);
	}

	/**
	 * The item with the name, made when missing; a new one is flagged so.
	 */
	protected WZ I(R_2 itemName, boolean isNew)
	{
		WZ.Array list = group instanceof DD && ((DD)group).D() == this ? ((DD)group).getDerivedItems() : items;
		for (int i = 0; i < list.getSize(); i++)
		{
			WZ item = list.I(i);
			if (item.getKey() instanceof R_2 && ((R_2)item.getKey()).compare(itemName) == 0)
			{
				if (!isNew)
				{
					item.setUsedIndexFlag();
					return item;
				}
			}
		}
		IC item = new IC(itemName);
		item.setUsedIndexFlag();
		list.add(item);
		item.setLegacyNewIndex(list.getSize() - 1);
		if (list == items)
		{
			index.put(keyOf(itemName), item);
		}
		return item;
	}

	// The passes of a refresh, in the order the cache runs them

	// Items kept from the last refresh are reused when a record holds them again.
	protected void o()
	{
		for (int i = 0; i < items.getSize(); i++)
		{
			WZ item = items.I(i);
			if (!item.isCalculated())
			{
				item.setUnusedIndexFlag();
				item.D(true);
			}
		}
	}

	protected void V()
	{
		recordCount = 0;
		records = new WZ[16];
		store = null;
	}

	protected void Y()
	{
		hasNumbers = false;
		hasText = false;
		hasOther = false;
		hasEmpty = false;
		hasDates = false;
		nonNumeric = false;
		allIntegers = true;
	}

	// A grouped field makes its groups and the group of each record again.
	protected void j() throws JC
	{
		DD range = group instanceof DD ? (DD)group : null;
		if (range != null)
		{
			range.resetEntries(false);
			if (group == range && rangeGroup() == range)
			{
				range.finishRead();
			}
		}
	}

	// Items no record holds any more are dropped; calculated items stay.
	protected void e()
	{
		int size = items.getSize();
		items.compact(0);
		if (items.getSize() != size)
		{
			index.clear();
			for (int i = 0; i < items.getSize(); i++)
			{
				WZ item = items.I(i);
				if (item.getKey() != null)
				{
					index.put(keyOf(item.getKey()), item);
				}
			}
			if (emptyItem != null && emptyItem.isUnusedIndexFlag())
			{
				emptyItem = null;
			}
			version++;
		}
	}

	// No pivot field uses the field: its records are not needed for a layout.
	protected void a()
	{
		usedOnAxis = false;
	}

	protected void g()
	{
		items.setNewIndexToIdentity();
	}

	protected void h()
	{
		if (store != null)
		{
			store.setFlags(this);
		}
	}

	// A source field takes the kind of its values.
	protected void n()
	{
		if (!hasNumbers && !hasDates)
		{
			nonNumeric = true;
		}
	}

	protected void d()
	{
		items.setNewIndexToIdentity();
	}

	// A field that was refreshed again tells its pivot fields to rebuild their items.
	protected void s()
	{
		if (changed)
		{
			version++;
			changed = false;
		}
	}

	protected void f()
	{
		for (int i = 0; i < items.getSize(); i++)
		{
			items.I(i).setLegacyNewIndex(i);
		}
	}

	// Calculated items are taken out before they are made again from their rules.
	protected void k()
	{
		for (int i = items.getSize(); --i >= 0;)
		{
			if (items.I(i).isCalculated())
			{
				index.remove(keyOf(items.I(i).getKey()));
				items.delete(i, 1);
			}
		}
		items.setNewIndexToIdentity();
	}

	// A grouped field gives each record its group again.
	protected void l()
	{
		items.setNewIndexToIdentity();
		if (group instanceof DD)
		{
			((DD)group).finishRead();
		}
	}

	protected void m()
	{
		version++;
	}

	// Calculated items

	/**
	 * Adds a calculated item with its formula; a field may refuse it.
	 */
	public void putCalculatedItem(R_2 itemName, RZ formula, PivotFieldFilter parser, CI.E_2 errorLog)
		throws ResourceException
	{
		listeners.notifyAll(new EventObject(ADD_CALC_ITEM));
		WZ item = find(itemName);
		if (item == null)
		{
			item = new IC(itemName);
			addItem(item);
		}
		((IC)item).Z(true);
		item.setUsedIndexFlag();
		OB.Item data = new OB.Item(formula, parser.cloneItems());
		CS rule = CS.createCalculatedItemsRule(cache);
		YB filter = new YB(rule, this, true);
		filter.addItem(item);
		rule.addFilter(filter);
		rule.setData(data);
		cache.I(rule);
		version++;
		cache.c();
	}

	/**
	 * Removes a calculated item and its rule.
	 */
	protected void I(WZ item, PivotFieldFilter parser) throws ResourceException
	{
		for (int i = cache.P(); --i >= 0;)
		{
			CS rule = cache.D(i);
			if (rule.refersTo(this, item))
			{
				index.remove(keyOf(item.getKey()));
				items.remove(item);
				items.setNewIndexToIdentity();
				version++;
				cache.I(i, parser);
				return;
			}
		}
	}

	/**
	 * Parses the formulas of the calculated items again after a name they used went away.
	 */
	protected void I(PivotFieldFilter parser)
	{
		for (int i = cache.P(); --i >= 0;)
		{
			CS rule = cache.D(i);
			for (int j = 0; j < items.getSize(); j++)
			{
				WZ item = items.I(j);
				if (item.isCalculated() && rule.refersTo(this, item))
				{
					((OB.Item)rule.getData()).resolve(item, parser);
				}
			}
		}
	}

	// Groups

	/**
	 * Puts the chosen items into a new group; the groups show in a new field made from this one.
	 */
	protected void I(WZ.Array chosen) throws ResourceException
	{
		BZ groupField = group instanceof BA && computedItems ? this : null;
		BZ base = groupField != null ? group.F() : this;
		if (groupField == null)
		{
			groupField = cache.J(false);
			groupField.I(cache.C(base.getName()));
			BA groups = new BA(base);
			groups.Z(base);
			groupField.I(groups);
			groupField.I(true);
			if (base.group == null)
			{
				base.I(new PC());
			}
			base.group.C(groupField);
			base.group.I(groupField);
		}
		BA groups = (BA)groupField.group;
		cache.Z(groupField);
		int number = groups.getGroups().getSize() + 1;
		R_2 groupName = new R_2(base.getName());
		groupName.append(String.valueOf(number));
		while (groupField.find(groupName) != null)
		{
			groupName = new R_2(base.getName());
			groupName.append(String.valueOf(++number));
		}
		DZ newGroup = new DZ(groupName);
		for (int i = 0; i < chosen.getSize(); i++)
		{
			WZ item = chosen.I(i);
			if (item instanceof DZ)
			{
				DZ old = (DZ)item;
				for (int j = 0; j < old.getMemberCount(); j++)
				{
					newGroup.addMember(old.I(j));
				}
				groups.getGroups().remove(old);
				groupField.items.remove(old);
			}
			else
			{
				newGroup.addMember(item);
			}
		}
		groups.getGroups().add(newGroup);
		groupField.addItem(newGroup);
		groupField.items.setNewIndexToIdentity();
		groupField.version++;
		cache.C(groupField);
		cache.c();
	}

	/**
	 * Takes the chosen groups apart again.
	 */
	protected void Z(WZ.Array chosen) throws ResourceException
	{
		if (!(group instanceof BA))
		{
			return;
		}
		BA groups = (BA)group;
		for (int i = 0; i < chosen.getSize(); i++)
		{
			WZ item = chosen.I(i);
			if (item instanceof DZ)
			{
				groups.getGroups().remove(item);
				items.remove(item);
			}
		}
		items.setNewIndexToIdentity();
		version++;
		if (groups.getGroups().getSize() == 0)
		{
			BZ base = groups.F();
			if (base.group != null)
			{
				base.group.C(null);
				base.group.I((BZ)null);
			}
			cache.I(this);
			cache.B(this);
		}
		cache.c();
	}

	/**
	 * Groups a date field: each date type turned on gets a field of its own, from the finest type
	 * up; each goes in front of the one it was grouped from, so the coarsest comes first.
	 */
	public void addGrouping(int dateTypes, boolean defaultInitial, boolean defaultFinal,
			double initialValue, double finalValue, double increment) throws ResourceException
	{
		II_2 range = new II_2(this, 0, cache.M());
		range.setUseDefaultInitialValue(defaultInitial);
		range.setUseDefaultFinalValue(defaultFinal);
		range.setInitialValue(defaultInitial ? minValue() : initialValue);
		range.setFinalValue(defaultFinal ? maxValue() + 1 : finalValue);
		range.setIncrement(increment);
		I(range);
		BZ previous = null;
		for (int type = 0; type < HC.BIT_FLAGS.length; type++)
		{
			if ((dateTypes & HC.BIT_FLAGS[type]) == 0)
			{
				continue;
			}
			BZ field = cache.J(false);
			HC dates = new HC(field, this, 0, cache.M());
			dates.I(type + 1);
			dates.Z(previous != null ? previous : this);
			field.I(dates);
			field.I(true);
			dates.B();
			if (previous == null)
			{
				range.C(field);
			}
			else
			{
				previous.group.C(field);
			}
			range.I(field);
			// the pivot tables make their field for the new cache field before it is grouped
			cache.c();
			cache.Z(field);
			dates.resetEntries2(true);
			cache.C(field);
			previous = field;
		}
		cache.c();
	}

	/**
	 * Groups a numeric field into ranges in place.
	 */
	public void addGrouping(boolean defaultInitial, boolean defaultFinal,
			double initialValue, double finalValue, double increment) throws ResourceException
	{
		DD range = new DD(this, this, 0, t());
		range.setUseDefaultInitialValue(defaultInitial);
		range.setUseDefaultFinalValue(defaultFinal);
		range.setInitialValue(initialValue);
		range.setFinalValue(finalValue);
		range.setIncrement(increment);
		I(range);
		B(true);
		cache.Z(this);
		range.resetEntries(true);
		range.finishRead();
		cache.C(this);
		cache.c();
	}

	private double minValue()
	{
		double min = Double.MAX_VALUE;
		for (int i = 0; i < items.getSize(); i++)
		{
			if (items.I(i).isNumeric())
			{
				min = Math.min(min, items.I(i).asDouble());
			}
		}
		return Math.floor(min);
	}

	private double maxValue()
	{
		double max = -Double.MAX_VALUE;
		for (int i = 0; i < items.getSize(); i++)
		{
			if (items.I(i).isNumeric())
			{
				max = Math.max(max, items.I(i).asDouble());
			}
		}
		return Math.floor(max);
	}

	// Records kept by value

	protected void setStore(P_2 store) throws ResourceException
	{
		listeners.notifyAll(new EventObject(ALTERNATE_STORAGE));
		this.store = store;
	}
}
