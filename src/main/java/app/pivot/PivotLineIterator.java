package app.pivot;

import W.WJ;
import W.OJ;
import W.SD;
import W.WD;
import app.core.GroupLocal;
import app.core.LockableGroup;

import T.EK;
import T.YE;

/**
 * <p>
 * Iterates the line items of the pivot area covered by the
 * selected pivot table cells</p>
 */
public class PivotLineIterator extends PivotIteratorBase implements PivotIterator {
	
	private PivotLineIterator nextPooled;
	
	/**
	 * Pool of iterator objects
	 */
	private static GroupLocal canIterate =
		new GroupLocal() {
		protected Object initialValue(LockableGroup group) {
			return new PivotLineIterator[1];
		}
	};
	/**
	 * Active state of the object: there is at least one pivot area crossed by the selected range.
	 */
	private boolean active;
	/**
	 * Souce reference of the iteration
	 */
	private YE sourceRange;
	/**
	 * index of the current area in the source range
	 */
	private int areaIndex;
	/**
	 * Current pivot area.
	 *
	 */
	private PivotFieldContainer pivotArea;
	/**
	 * indicates the iteration within the field titles.
	 */
	private boolean fieldTitles;
	/**
	 * index of the first selected field in the current pivot area
	 */
	private int firstSelectedField;
	/**
	 * index of the last selected field in the current pivot area
	 */
	private int lastSelectedField;
	/**
	 * line item represented by the first column of the range in this area
	 */
	private int itemStart;
	/**
	 * line item represented by the last column of the range in this area
	 */
	private int itemEnd;
	/**
	 * line item represented by the current column
	 */
	private int lineItemIndex;

	private SD lineItem;

	private PivotLineIterator(LockableGroup group) {
		super(group);
	}
	/**
	 * Provides instance of the object from shared pool.
	 * @param group pivot group of elements
	 * @param options The iteraton options.
	 * @return Initialized instance of {@link PivotLineIterator}
	 */
	public static PivotLineIterator acquire(LockableGroup group, WJ options) {
		PivotLineIterator[] cached = (PivotLineIterator[]) canIterate.get(group);
		PivotLineIterator iterator = cached[0];
		if (iterator == null)
			iterator = new PivotLineIterator(group);
		else {
			cached[0] = iterator.nextPooled;
			iterator.nextPooled = null;
		}
		iterator.initialize(options);
		return iterator;
	}
	/**
	 * Initializes state of the object
	 * @param options the iteration options
	 */
	@Override
	void initialize(WJ options) {
		super.initialize(options);
		this.sourceRange = getOptions().getSSRange();
	}
	/**
	* Prepares the iterator: finds the pivot fields container of the selected
	* areas and the range of the selected fields within it.
	*/
	public void start() {
		W.XF areaSet = getAreaSet();
		this.active = areaSet != null && this.sourceRange.getAreaCount() > 0;
		this.pivotArea	= null;
		if (this.active) {
			this.pivotArea = null;
			for (int areaIndex = 0; this.pivotArea == null && areaIndex < this.sourceRange.getAreaCount(); areaIndex++) {
				EK area = this.sourceRange.getAreas().get(areaIndex);
				for (int index = 0; this.pivotArea == null && index < areaSet.getAreaCount(); index++) {
					PivotFieldContainer container = areaSet.getArea(index);
					if (
						container instanceof OJ && container.intersectsSelection(area) && 
						(container.containsArea(area) || container.touchesArea(area))
					)
						this.pivotArea = container;
				}
			}
			this.active &= this.pivotArea != null; // a container must have been found
			// no other container may cover a selected area
			for (int areaIndex = 0; this.active && areaIndex < this.sourceRange.getAreaCount(); areaIndex++) {
				EK area = this.sourceRange.getAreas().get(areaIndex);
				for (int index = 0; this.active && index < areaSet.getAreaCount(); index++) {
					PivotFieldContainer container = areaSet.getArea(index);
					this.active &= container == this.pivotArea || !container.isCovered(area);
				}
			}
			this.fieldTitles = this.active && this.pivotArea.touchesArea(this.sourceRange.getAreas().get(0));
			for (int areaIndex = 1; this.active && areaIndex < this.sourceRange.getAreaCount(); areaIndex++) {
				// every area must agree with the first one on field titles
				this.fieldTitles &= this.active &= this.fieldTitles == this.pivotArea.touchesArea(this.sourceRange.getAreas().get(areaIndex));
			}
		}
		if (this.active) {
			this.firstSelectedField = this.pivotArea.getFieldCount2() + 1;
			this.lastSelectedField  = -1;
			for (int areaIndex = 0; areaIndex < this.sourceRange.getAreaCount(); areaIndex++) {
				EK area = this.sourceRange.getAreas().get(areaIndex);
				this.firstSelectedField = Math.min(this.firstSelectedField, this.pivotArea.compareArea(area));
				this.lastSelectedField  = Math.max(this.lastSelectedField, this.pivotArea.indexOfArea(area));
			}
			this.lineItemIndex	= -1;
			this.itemEnd	= -1;
			this.itemStart	= -1;
			this.areaIndex	= -1;
		}
	}
	/**
	 * Moves to the next area of the source range. After switching to another area initializes
	 * iteration column index, first and last visible columns of the area.
	 * @return indicates that iteration is still in control and new column was selected for iteration
	 */
	private boolean advanceArea() {
		if (++this.areaIndex >= this.sourceRange.getAreaCount())
			return false;
		EK area = this.sourceRange.getAreas().get(this.areaIndex);
		OJ pivotArea = (OJ) this.pivotArea;
		this.lineItemIndex	= this.itemStart = pivotArea.firstLineItemIndex(area);
		this.itemEnd	= pivotArea.lastLineItemIndex(area);
		return true;
	}
	/**
	 * Iterates pivot areas of source range within current container.
	 * @return indicates that some visible columns found and can be read. 
	 */
	public boolean next() {
		// transfer to the next area on exhausting the current one
		if ((this.areaIndex >= 0 && ++this.lineItemIndex <= this.itemEnd) || this.advanceArea()) {
			this.lineItem = ((OJ) this.pivotArea).D(this.lineItemIndex);
			return true;
		}
		return false;
	}
	/**
	 * Provides pivot area of the current iteration position.
	 * @return PivotFieldContainer pivot area interface of the current iteration position.
	 */
	public PivotFieldContainer getPivotArea() {
		return this.pivotArea;
	}
	/**
	 * Indicates the iteration within the field titles.
	 * @return true for field titles
	 */
	public boolean isFieldTitles() {
		return this.fieldTitles;
	}
	/**
	 * Provides current line item.
	 * @return LineItem or null
	 */
	public SD getLineItem() {
		return this.lineItem;
	}
	/**
	 * Provides index of the current line item.
	 * @return int index of the current line item
	 */
	public int getLineItemIndex() {
		return this.lineItemIndex;
	}
	public int getFieldIndex(WD cell) {
		return this.pivotArea.indexOfField(cell);
	}
	/**
	 * Provides number of fields in the current pivot area.
	 * @return int number of fields of the current area.
	 */
	public int getFieldCount() {
		return this.pivotArea.getFieldCount2();
	}
	/**
	 * Provides index of the field holding summary data in this area.
	 * @return index of the summarized field.
	 */
	public int getDataFieldIndex() {
		return this.pivotArea.findFieldIndex();
	}
	/**
	 * Obtains item set by identifier on the current item column.
	 * @param childField index of the child field
	 * @return the item of the child field
	 */
	public PivotItem2 getItem(int childField) {
		return this.lineItem.J(childField);
	}
	/**
	 * Obtains field set by identifier on the current item column.
	 * @param field index of the child field
	 * @return the field of the current pivot area
	 */
	public WD getField(int field) {
		return this.pivotArea.getField2(field);
	}
	/**
	 * Obtains type of the current item.
	 * @return short item type value
	 */
	public short getItemType() {
		return this.lineItem.getItemType();
	}
	/**
	 * Provides first selected field index on the current page.
	 * @return int index of the first selected field
	 */
	public int getFirstSelectedFieldIndex() {
		return this.firstSelectedField;
	}
	/**
	 * Provides last selected field index on the current page.
	 * @return int index of the last selected field
	 */
	public int getLastSelectedFieldIndex() {
		return this.lastSelectedField;
	}
	/**
	 * Obtains last visible line item identifier on current area.
	 * @return index of the last visible item.
	 */
	public int getMaxViewIndex() {
		return this.lineItem.getMaxViewIndex();
	}
}
