/*
 * Represents one data-field summary in a pivot range. It wraps a source field (`sumField`)
 * together with a subtotal function code, a "show data as" calculation code, an optional base
 * field and base item, and a value format. The legacy integer accessors (`getSubtotal`,
 * `getShowDataAs`, `getBaseField`, `getBaseItem` and their setters) are thin layers over the typed
 * references. Item-only operations throw `CI.NF`. Listeners held in `listeners` get
 * `onSummaryRemoved` when `notifyRemoved` fires the shared `removedEvent`, and `copy` rebuilds all
 * state from another instance, remapping each referenced object through `getDstCopy`.
 */
package W;

import app.pivot.PivotItem2;
import app.core.LocalizedResources;
import app.core.ResourceException;
import CI.EZ;
import CI.GS;

import java.util.EventListener;
import java.util.EventObject;

public class YS extends WD
implements PivotItem2, EZ
{
	/**
	 * Function code; `setSubtotalCode` refuses 2 or any value of 7 and up while the pivot cache's
	 * `P()` is positive.
	 */
	private short subtotalCode;
	/**
	 * Show-data-as code. Values 1 to 3 make `getBaseItem` and `setBaseItem` work through
	 * `baseItem`, and `markUsed` treats any nonzero value as an index into the book's value
	 * formats.
	 */
	private int calculationIndex;
	/**
	 * A negative value means no base item. `getBaseItem` returns it unchanged whenever it is
	 * negative or the calculation does not use a base item.
	 */
	private int baseItemIndex;
	private final CB sumField;
	private CB baseField;
	private CD baseItem;
	private GS valueFormat;
	private int valueFormatIndex;
	/**
	 * Captured once at construction from the sum's pivot range; `canMoveTo` takes its `O()` as the
	 * number of positions.
	 */
	private final FC dataFields;
	private final ListenerList listeners = new ListenerList();
	/**
	 * A single event object, reused on every notification, whose `notify` hands this summary to
	 * each listener's `onSummaryRemoved`.
	 */
	private final Event removedEvent =
		new Event(this)
	{
		protected void notify(Listener listener)
		{
			listener.onSummaryRemoved(getSummary());
		}
	};
	/**
	 * Created lazily by `getItemAPI` and not copied by `copy`, so each instance builds its own.
	 */
	private transient API api;

	public interface Listener
	extends EventListener
	{
		void onSummaryRemoved(YS summary);
	}

	private static abstract class Event
	extends EventObject
	{
		Event(YS summary) {super(summary);}

		public YS getSummary() {return (YS)getSource();}

		protected abstract void notify(Listener listener);
	}

	/**
	 * Dispatch casts every event to `Event` and lets it pick the callback, so only `Event`
	 * instances can be sent through this list.
	 */
	private static class ListenerList
	extends app.core.ListenerList
	{
		ListenerList() {super(Listener.class);}

		protected void notifyListener(EventListener listener, EventObject event)
		{((Event)event).notify((Listener)listener);}
	}

	public static class Array
	extends CI.GC
	{
		public Array() {super(YS.class);}

		public CI.KB newInstance(CI.SI remap) {return new Array();}

		/**
		 * Keeps a typed alias of the same array so `getItem` can return `YS` without casting.
		 */
		protected void setItems(Object[] items)
		{
			super.setItems(items);
			this.items = (YS[])items;
		}

		protected YS getItem(int index) {return items[index];}

		private YS[] items;
		/**
		 * Scans from the last item to the first, so the highest matching index wins. The
		 * comparison group is taken from the first item examined; an empty array returns -1
		 * without ever needing a group. Raw names are compared, so generated captions match even
		 * when `getName()` would show the source field's name.
		 */
		protected int indexOf(CI.R_2 name)
		{
			app.core.LockableGroup compare = null;
			for (int i = getSize(); --i >= 0;) {
                YS item = getItem(i);
                if (compare == null) {
                    compare = item.getSum().QI().D();
                }
                if (item.getName(true).compare(compare, name, true) == 0) {
                    return i;
                }
            }
			return -1;
		}
	}

	protected class API
	extends PivotItem2.API
	{
		private final YS owner = YS.this;
		private YS owner() {return owner;}

		protected app.core.LockableGroup getGroup() {return owner().getGroup();}
		protected PivotItem2 getItem() {return owner();}
		protected XF getPivotRange() {return owner().QI();}
	}

	protected YS(CB sum, short subtotalCode, int calculationIndex, CI.R_2 name)
	{
		// A calculated source field takes its format from the pivot range's `I(sum)`; any other
		// field starts with the book's default value format.
		super(sum.QI(), name);
		sumField = sum;
		dataFields = sum.QI().m();
		this.subtotalCode = subtotalCode;
		this.calculationIndex = calculationIndex;
		valueFormat = sum.isCalculatedField()? QI().I(sum): QI().getBook().getDefaultValueFormat();
	}

	protected YS(CB sum)
	{
		// Subtotal code starts at 1 when `sum.m()` is true and 0 otherwise, with calculation 0 and
		// no stored name.
		this(
			sum,
			(sum.m()? (short)1: (short)0),
			0,
			null);
		U(true);
	}

	/**
	 * Only the remapped sum is passed here; `copy` fills in the rest, since `sumField` is final
	 * and cannot be set afterwards.
	 */
	public CI.KB newInstance(CI.SI remap) {return new YS((CB)sumField.getDstCopy(remap));}

	/**
	 * Null references stay null; each non-null reference is replaced by its remapped destination
	 * copy rather than shared with the source.
	 */
	public void copy(CI.X_2 src, CI.SI remap)
	{
		YS source = (YS)src;
		listeners.copy(source.listeners, remap);
		subtotalCode = source.subtotalCode;
		calculationIndex = source.calculationIndex;
		baseItemIndex = source.baseItemIndex;
		super.copy(source, remap);
		baseField = source.baseField != null? (CB)source.baseField.getDstCopy(remap): null;
		baseItem = source.baseItem != null? (CD)source.baseItem.getDstCopy(remap): null;
		valueFormat = source.valueFormat != null? (GS)source.valueFormat.getDstCopy(remap): null;
	}

	/**
	 * In raw mode, or when the layout is classic, this returns the stored name, generating one
	 * from the subtotal code when none is stored. Otherwise it returns the source field's name
	 * when the stored name is null or equals the caption built from the subtotal template and that
	 * field name. For example, if the stored name equals the caption formatted for "Sales", the
	 * result is "Sales".
	 */
	protected CI.R_2 getName(boolean raw)
	{
		CI.R_2 name = super.getName();
		if (raw || QI().g().isClassic()) {
            if (name == null) {
                name = QI().m().I(getSum(), getSubtotalCode(), name);
            }
        } else {
            // A name equal to the generated caption falls back to the source field's name.
            CI.R_2
                sumName = sumField.getName(),
                calcName = name;
            if (calcName == null) {
                name = sumName;
            } else {
                CI.R_2 id =
                    new CI.R_2(LocalizedResources.formatString(QI().Z(getSubtotalCode()), sumName.toString()));
                if (calcName.compare(getGroup(), id, true) == 0) {
                    name = sumName;
                }
            }
        }
		return name;
	}

	public CI.R_2 getName() {return getName(false);}

	protected short getSubtotalCode() {return subtotalCode;}
	/**
	 * When the check fails, `TB` is thrown and the stored code stays as it was.
	 */
	protected void setSubtotalCode(short subtotalCode) throws TB
	{
		if (sumField.QI().getCache().P() > 0 && (subtotalCode == 2 || subtotalCode >= 7))
			throw new TB(TB.eNoComplexSummariesAndCalcItems);
		this.subtotalCode = subtotalCode;
	}

	protected int getCalculationIndex() {return calculationIndex;}
	public void setCalculationType(int calculationIndex) {this.calculationIndex = calculationIndex;}

	protected CB getBaseFieldRef() {return baseField;}
	protected void setBaseFieldRef(CB field) {baseField = field;}
	protected int getBaseItemIndex() {return baseItemIndex;}
	/**
	 * A negative index also drops the item reference, so `getBaseItem` then returns the negative
	 * index itself.
	 */
	protected void setBaseItemIndex(int baseItemIndex)
	{
		this.baseItemIndex = baseItemIndex;
		if (baseItemIndex < 0) baseItem = null;
	}

	protected CD getBaseItemRef() {return baseItem;}
	/**
	 * A non-null item resets the index to 0 so `getBaseItem` resolves through the reference; null
	 * leaves the index untouched.
	 */
	protected void setBaseItemRef(CD baseItem)
	{
		this.baseItem = baseItem;
		if (this.baseItem != null) baseItemIndex = 0;
	}

	protected final void setValueFormatIndex(int valueFormatIndex) {this.valueFormatIndex = valueFormatIndex;}

	/**
	 * Setting `valueFormatIndex` alone changes nothing visible; `refreshValueFormat` must run
	 * afterwards to replace `valueFormat`.
	 */
	private void applyValueFormat() {valueFormat = RI().getValueFormat(valueFormatIndex);}

	protected final GS getValueFormat() {return valueFormat;}
	protected final void setValueFormat(GS valueFormat) {this.valueFormat = valueFormat;}

	protected void refreshValueFormat() {applyValueFormat();}

	/**
	 * Marks both the format selected by a nonzero calculation code and the summary's own value
	 * format as used.
	 */
	protected void markUsed(XF pivot)
	{
		if (calculationIndex != 0) {pivot.getBook().getValueFormat(calculationIndex).setUsed();}
		if (valueFormat != null) {valueFormat.setUsed();}
	}

	protected CB getSum() {return sumField;}
	public boolean isSummary() {return true;}

	protected boolean allowsMove() {return true;}
	protected boolean isDragToRow() {return false;}
	protected boolean isDragToColumn() {return false;}
	protected boolean isDragToPage() {return false;}
	protected boolean isDragOff() {return true;}

	protected int findItemIndexByAbstract(PivotItem2 item) {return -1;}

	/**
	 * The base field counts as valid only if it is the identical object at one of the pivot's
	 * field slots `S(0)` to `S(II()-1)`. Otherwise the base field and base item are cleared and
	 * the calculation returns to 0, so it cannot keep pointing at a removed field.
	 */
	protected void validateBaseField()
	{
		if (baseField != null) {
			for (int i = QI().II(); --i >= 0;) {
                if (baseField == QI().S(i)) {
                    return;
                }
            }
			baseField = null;
            baseItem = null;
            calculationIndex = 0;
		}
	}

	public int getSubtotal() {return getSubtotalCode();}
	public int getShowDataAs() {return getCalculationIndex();}
	// Difference from, percent of and percent difference from refer to a base item.
	boolean usesBaseItem()
	{
		int t = getCalculationIndex();
		return t == 1 || t == 2 || t == 3;
	}

	/**
	 * Returns 0 when no base field is set.
	 */
	public int getBaseField() {CB field = getBaseFieldRef(); return field != null? field.getLegacyNewIndex(): 0;}
	/**
	 * Example: with index 0, calculation 2 and a base item whose legacy index is 5, the result is
	 * 5. With index -1 the result is -1. With index 0 and calculation 0 the result is 0. An
	 * assertion error is raised if a base-item calculation has a non-negative index but no item
	 * reference.
	 */
	public int getBaseItem()
	{
		int index = getBaseItemIndex();
		if (index >= 0 && usesBaseItem() && this.getBaseItemRef() == null)
			throw new AssertionError();
		return (index >= 0 && usesBaseItem())?getBaseItemRef().getLegacyNewIndex(): index;
	}

	public int  getIndex() {return getSum().getLegacyNewIndex();}
	public String getName000() {return getName().toString();}

	/**
	 * A code rejected with `TB` is swallowed, leaving the previous subtotal in place with no
	 * signal to the caller.
	 */
	public void setSubtotal(int type) {try {this.setSubtotalCode((short)type);} catch(TB e) {}}
	public void setShowDataAs(int calc) {this.setCalculationType(calc);}
	public void setBaseField(int fieldIndex) {setBaseFieldRef(QI().S(fieldIndex));}
	/**
	 * A negative index is always stored. A non-negative one is ignored unless the calculation code
	 * is 1 to 3, and it is otherwise looked up in the base field. The expected call order is
	 * therefore `setShowDataAs`, then `setBaseField`, then `setBaseItem`.
	 */
	public void setBaseItem(int itemIndex)
	{
		if (itemIndex < 0)
		{
			setBaseItemIndex(itemIndex);
			return;
		}
		if (!usesBaseItem())
			return;
		setBaseItemIndex(0);
		setBaseItemRef(getBaseFieldRef().getItemAt(itemIndex));
	}
	public boolean isNullItem() {return false;}
	public String getFormula(CI.E_2 options) {throw new CI.NF();}
	public void setFormula(String formula, CI.E_2 options) {throw new CI.NF();}
	public boolean isCalculated() {throw new CI.NF();}
	public boolean isVisible() {throw new CI.NF();}
	public void setVisibility(boolean visible) {throw new CI.NF();}
	public boolean isShowingDetail() {throw new CI.NF();}
	public void setShowDetail(boolean showDetail) {throw new CI.NF();}
	void setAllHit() {}
	void clearAllHit() {}
	boolean isAllHit() {return false;}

	/**
	 * Builds a calculation object for this summary's group, loaded from the current state.
	 */
	protected ZA bI()
	{
		CA calc = new CA(getGroup());
		calc.Z(this);
		return calc;
	}

	/**
	 * Writes the edited calculation back into this summary through `CA.I`, then calls the pivot
	 * range's `Z()`.
	 */
	protected void Z(ZA calc)
	throws ResourceException
	{
		((CA)calc).I(this);
		QI().Z();
	}

	protected void I(ZA calc)
	throws JC
	{
		// A calculated source field accepts only the sum function.
		if (sumField.isCalculated() && calc.getFunction() != CI_2.EFunctionType.eSum)
			throw new JC(JC.eCannotSummarizeCalcField);
	}

	protected boolean isDynamic() {return false;}

	public CI.R_2 getSourceName() {return getSum().getEngine().getName();}
	public app.core.ListenerList getListenerList() {return listeners;}
	protected void notifyRemoved() throws ResourceException {listeners.notifyAll(removedEvent);}

	/**
	 * Backward moves need a position above 0, and forward moves need one below N-1. For example,
	 * with N = 3, position 2 may move to the beginning but not to the end; any other move type is
	 * refused.
	 */
	protected boolean canMoveTo(TJ.EMoveType type)
	{
		if (!allowsMove()) {
            return false;
        }
		int N = dataFields.O();
		int i = getPosition();
        if (type == TJ.EMoveType.eToBeginning || type == TJ.EMoveType.eToPrevious) {
            return i > 0;
        } else if (type == TJ.EMoveType.eToEnd || type == TJ.EMoveType.eToNext) {
            return i < N -1;
        }
		return false;
	}

	public XB getItemAPI()
	{
		if (api == null) {
            api = new API();
        }
		return api;
	}
}
