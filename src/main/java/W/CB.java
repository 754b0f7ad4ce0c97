/*
 * Models one pivot field over a calculation engine (BZ) inside a parent table reached through
 * QI(). The field keeps an ordered list of CD items, and any subtotal items always sit at the end
 * of that list. refreshItems rebuilds the list from the engine's source items: it keeps existing
 * items, appends missing ones before the subtotals, then re-adds subtotal items. Fields grouped
 * through a BA take the refreshItemsFromSource path instead. The inner AutoSort orders items by a
 * summary's values, and AutoShow reuses it temporarily to keep the top or bottom N items.
 * Page-area methods manage a current item, and the public set/want accessors map stored field
 * properties onto the internal flags, with several setters ignoring their argument.
 */
package W;

import app.pivot.AxisScaleSettings;
import app.pivot.DateTimeValue;
import app.pivot.PivotErrorTypes;
import app.pivot.PivotFieldContainer;
import app.pivot.PivotFieldFilter;
import app.pivot.PivotItem2;
import app.pivot.PivotPageArea;
import CI.AS;
import CI.D_2;
import app.core.ResourceException;
import CI.GS;
import app.core.DateTimeHelper;
import CI.MC;
import CI.NZ;
import CI.XC;
import CI.YC;

import T.QZ;
import T.RZ;

public class CB extends WD implements BZ.Listener {
    /**
     * Only stored by setWantCompact and read back by wantCompact.
     */
    boolean wantCompact = true;
    /**
     * Null until createAutoShow runs with auto-show enabled; while set, getAutoShowItem,
     * getAutoShowItemCount and getSortedItemAt read from it instead of from items.
     */
    private AutoShow autoShow;
    /**
     * True only while AutoSort.sortItems is inside items.sort.
     */
    private boolean sorting;
    /**
     * True while AutoShow's constructor runs its temporary sort, and reset in its finally block.
     */
    private boolean autoShowSorting;
    private int valueFormatId;

    /**
     * The page-area selection; null means no selection, which getCurrentItemIndex reports as
     * 32765.
     */
    private CD currentItem;

    private final YC format;
    /**
     * Scratch buffer reused by Z(String), addCalculatedItem, removeCalculatedItem and setFormula,
     * so its contents are overwritten on each of those calls.
     */
    private final CI.R_2 nameBuffer;
    private final CI.R_2 formulaBuffer;
    /**
     * Reused by every formatNumber call to hold the value being formatted.
     */
    private final AS valueBuffer;
    private final NZ formatOutput;
    /**
     * Set by setAllHit; while it is true, addItem and insertItem mark each new item as hit.
     * clearAllHit and refreshItems reset it.
     */
    private boolean allHit;

    /**
     * One flag per custom subtotal function, indexed 0..10 in the order of the setters below: sum,
     * countA, average, max, min, product, count, stdDev, stdDevP, var, varP.
     */
    private boolean[] customSubtotals;
    /**
     * Number of trailing entries in items that are subtotal items; regular items occupy positions
     * 0 to size minus this count minus one.
     */
    private int subtotalItemCount;
    private int pageHierarchyIndex = 0;
    private boolean showAllItems;
    private boolean dragToRow;
    private boolean dragToColumn;
    private boolean dragToPage;
    private boolean dragOff;
    private boolean autoSortEnabled;
    private boolean sortAscending;
    private boolean autoShowEnabled;
    private boolean topAutoShow;
    private boolean calculatedField;
    private boolean fieldUsedMultipleTimes;
    private boolean outline;
    private boolean blankRows;
    private boolean topSubtotals;
    private boolean pageBreaks;
    /**
     * Cached position of the auto-show summary among QI().m()'s summaries; -1 after a refresh with
     * no source.
     */
    private int autoShowSourceIndex;
    private int autoShowCount;
    private int autoSortSourceIndex;
    private String storedName;
    private GS valueFormat;
    /**
     * Compared with the engine's L() in refreshItems; a mismatch empties the item list before it
     * is rebuilt.
     */
    private int engineVersion;
    private boolean calculatedItemsFlag;
    private boolean hiddenItemsFlag;
    private AB.ESubtotalType subtotalType;

    /**
     * Created lazily by getAutoSort.
     */
    private AutoSort autoSort;
    private final BZ calcEngine;
    private final CD.Array items;
    /**
     * Holder for the auto-sort summary; its listener clears the source and turns auto-sort off
     * when that summary is removed.
     */
    private XC autoSortSource;
    private XC autoShowSource;

    protected class AutoSort {
        /**
         * One value per engine source item, indexed by the source item's legacy index; null when
         * no auto-sort source is set.
         */
        private transient double[] values;

        protected AutoSort() {
        }

        /**
         * Only meaningful after sortItems has run with an auto-sort source, since values is null
         * otherwise.
         */
        protected double getValue(int index) {
            return values[index];
        }

        /**
         * Resets the order, then, when an auto-sort source exists, fills values through QI().I
         * using the summary's engine and subtotal code. Last it sorts items, descending when
         * sortAscending is false. If no source is set, values stays null and the sort runs without
         * summary values.
         */
        protected void sortItems()
            throws JC {
            items.setNewIndexToIdentity();
            values = null;
            if (hasAutoSortSource()) {
                getEngine().d();
                YS summary = getAutoSortSource();
                BZ summaryEngine = summary.getSum().getEngine();
                short function = summary.getSubtotalCode();
                // Sized by the engine's b() source-item count so any source item's legacy index
                // fits.
                values = new double[getEngine().b()];
                QI().I(CB.this, summaryEngine, function, values);
            }
            // The sorting flag brackets only the items.sort call.
            setSorting(true);
            items.sort(!sortAscending);
            setSorting(false);
        }

        // Moves every item to the position given by its any-index, following each permutation cycle.
        protected void applySortOrder() {
            // Example: items A, B, C whose any-indexes are 2, 0, 1. At j = 0, A goes to 2 and C is
            // picked up; C goes to 1 and B is picked up; B's target is 0, so B lands at 0, giving
            // B, C, A. Later positions already hold their target and are skipped.
            for (int j = 0; j < items.getSize(); j++) {
                CD item = getItemAt(j);
                int i = item.getAnyIndex();
                if (i != j) {
                    do {
                        CD next = getItemAt(i);
                        items.setObject(i, item);
                        item = next;
                        i = item.getAnyIndex();
                        // A negative any-index encodes a target as -i-1, so -1 means position 0
                        // and -3 means position 2.
                        if (i < 0) {
                            i = -i - 1;
                        }
                    } while (i != j);
                    items.setObject(j, item);
                }
            }
        }
    }

    protected class AutoShow {
        /**
         * Items kept by auto-show plus every item whose F() is false, in applySortOrder order;
         * built once, in the constructor.
         */
        private transient CD.Array visibleItems;
        /**
         * Indexed by the source item's legacy index; the entry stays null where that source item
         * was not kept.
         */
        private transient CD[] itemsBySourceIndex;

        protected CD getItem(int index) {
            return visibleItems.I(index);
        }

        public int getItemCount() {
            return visibleItems.getSize();
        }

        protected CD getSortedItem(int index) {
            return itemsBySourceIndex[index];
        }

        /**
         * Saves the field's auto-sort settings, then sorts by the auto-show summary (largest first
         * for top, smallest first for bottom) and marks qualifying items in sorted order until
         * autoShowCount are chosen. It then restores the item order and collects the marked items
         * plus all items failing F(). The finally block puts the saved sort settings back whether
         * or not the sort fails.
         */
        protected AutoShow() {
            AutoSort sort = getAutoSort();
            visibleItems = new CD.Array();
            itemsBySourceIndex = new CD[items.getSize()];
            boolean savedAutoSort = autoSortEnabled;
            boolean savedAscending = sortAscending;
            YS savedSource = getAutoSortSource();
            // Sort temporarily by the auto-show summary to pick the top/bottom items.
            autoSortEnabled = true;
            // Top auto-show needs the largest values first, so ascending is the opposite of
            // topAutoShow.
            sortAscending = !topAutoShow;
            autoSortSource.setSource(getAutoShowSource());
            try {
                setAutoShowSorting(true);
                sort.sortItems();
                setAutoShowSorting(false);
                int shown = 0;
                double lastValue = Double.NaN;
                for (int i = 0; i < items.getSize(); i++) {
                    CD item = items.I(i);
                    if (item.F() && !item.B() && !item.I()) {
                        // Stops once autoShowCount items are chosen, unless the next value ties
                        // the last chosen one. With count 2 and values 9, 7, 7, 5, three items are
                        // kept. Without an auto-show source there are no values, and exactly count
                        // items are kept.
                        if (shown >= autoShowCount
                                && (!hasAutoShowSource() || sort.values[item.S().getLegacyNewIndex()] != lastValue)) {
                            break;
                        }
                        if (hasAutoShowSource()) {
                            lastValue = sort.values[item.S().getLegacyNewIndex()];
                        }
                        // Marks the item as chosen; the second loop tests that mark through
                        // isApplicationIndex.
                        item.setApplicationIndex(item.getLegacyNewIndex());
                        shown++;
                    }
                }
                // Puts items back in their any-index order before collecting, so visibleItems
                // follows the restored order and not the temporary ranking.
                sort.applySortOrder();
                for (int i = 0; i < items.getSize(); i++) {
                    CD item = items.I(i);
                    if (item.isApplicationIndex() || !item.F()) {
                        visibleItems.add(item);
                        // Copies the any-index into the legacy index.
                        item.setLegacyNewIndex(item.getAnyIndex());
                        if (item.S() != null) {
                            itemsBySourceIndex[item.S().getLegacyNewIndex()] = item;
                        }
                    }
                }
            } catch (JC e) {
                // When the sort fails, the order is restored and visibleItems keeps whatever was
                // collected, which is empty if the failure came from sortItems.
                getAutoSort().applySortOrder();
            } finally {
                autoSortEnabled = savedAutoSort;
                sortAscending = savedAscending;
                autoSortSource.setSource(savedSource);
                setAutoShowSorting(false);
            }
        }
    }

    /**
     * Builds a new field from an engine with default settings: 10 auto-show items from the top,
     * ascending, and dragging to row, column and page allowed unless the engine's Z() holds. The
     * subtotal type is automatic unless the engine's group info has a non-null F(), in which case
     * it is none.
     */
    CB(XF baseTable, BZ xpCalcEngine) {
        super(baseTable);
        this.nameBuffer = new CI.R_2();
        this.formulaBuffer = new CI.R_2();
        this.allHit = false;
        this.autoShowSource = new XC(new YS.Listener() {
                public void onSummaryRemoved(YS removedSummary) {
                    setAutoShowSource((YS)null);
                    autoShowEnabled = false;
                }
            });
        this.autoSortSource = new XC(new YS.Listener() {
                public void onSummaryRemoved(YS removedSummary) {
                    setAutoSortSource((YS)null);
                    autoSortEnabled = false;
                }
            });
        this.calcEngine = xpCalcEngine;
        this.format = new XC(this, xpCalcEngine);
        this.subtotalItemCount = 0;
        {
            PC pc = xpCalcEngine.W();
            // Treats a missing group info and a group info whose F() is null the same way.
            if ((pc != null ? pc.F() : null) == null) {
                this.subtotalType = AB.ESubtotalType.eAutomatic;
            } else {
                this.subtotalType = AB.ESubtotalType.eNone;
            }
        }
        this.customSubtotals = new boolean[11];
        this.items = new CD.Array();
        this.showAllItems = false;
        if (!xpCalcEngine.Z()) {
            this.dragToRow = true;
            this.dragToColumn = true;
            this.dragToPage = true;
        }
        this.dragOff = true;
        this.autoSortEnabled = false;
        this.sortAscending = true;
        this.autoShowEnabled = false;
        this.topAutoShow = true;
        this.autoShowCount = 10;
        this.calculatedField = xpCalcEngine.K();
        this.fieldUsedMultipleTimes = false;
        this.outline = false;
        this.blankRows = false;
        this.topSubtotals = false;
        // Numeric fields take their value format from the engine's group info; other fields take
        // the table's default format.
        if (this.hasNumericValues()) {
            this.valueFormat = this.calcEngine.W().I(this.RI());
        } else {
            this.valueFormat = this.RI().getDefaultValueFormat();
        }
        this.valueBuffer = new AS();
        this.formatOutput = new NZ();
    }

    /**
     * Builds a field with a given name and an expected item count. Flags not set here keep Java
     * defaults (false or 0), so dragging is disallowed, autoShowCount is 0 and valueFormat stays
     * null until setValueFormat or refreshValueFormat assigns it.
     */
    CB(XF baseTable, BZ xpCalcEngine, int nItems, CI.R_2 xpName) {
        super(baseTable, xpName);
        this.nameBuffer = new CI.R_2();
        this.formulaBuffer = new CI.R_2();
        this.allHit = false;
        this.autoShowSource = new XC(new YS.Listener() {
                public void onSummaryRemoved(YS removedSummary) {
                    setAutoShowSource((YS)null);
                    autoShowEnabled = false;
                }
            });
        this.autoSortSource = new XC(new YS.Listener() {
                public void onSummaryRemoved(YS removedSummary) {
                    setAutoSortSource((YS)null);
                    autoSortEnabled = false;
                }
            });
        this.calcEngine = xpCalcEngine;
        this.format = new XC(this, xpCalcEngine);
        this.subtotalItemCount = 0;
        this.subtotalType = AB.ESubtotalType.eNone;
        this.customSubtotals = new boolean[11];
        this.items = new CD.Array();
        this.valueBuffer = new AS();
        this.formatOutput = new NZ();
        // Reserves room for nItems; the list itself is still empty.
        this.items.preAllocate(nItems);
    }

    /**
     * A negative originalIndex creates an item with no source item, as addSubtotalItems does with
     * -1.
     */
    protected CD addItem(int itemIndex, int originalIndex, CI.R_2 xpName) {
        WZ sourceItem = originalIndex < 0 ? null : calcEngine.J(originalIndex);
        CD item = new CD(this, itemIndex, sourceItem, xpName);
        if (allHit) {
            item.setHit();
        }
        items.add(item);
        return item;
    }

    protected CD insertItem(WZ sourceItem, int index) {
        CD item = new CD(this, sourceItem);
        if (allHit) {
            item.setHit();
        }
        items.insert(item, index);
        return item;
    }

    /**
     * Keeps subtotal items last; with 5 items of which 2 are subtotals, the new item goes to
     * position 3.
     */
    protected CD addItemBeforeSubtotals(WZ sourceItem) {
        return insertItem(sourceItem, items.getSize() - subtotalItemCount);
    }

    /**
     * Custom type adds one item per set flag, with the index CD.I(i), and counts them. Automatic
     * adds one item with index 1. For none nothing is added and the count is left as is; the
     * refresh paths zero it beforehand through removeUnused.
     */
    protected void addSubtotalItems() {
        if (subtotalType == AB.ESubtotalType.eCustom) {
            subtotalItemCount = 0;
            for (int i = 0; i < 11; i++) {
                if (customSubtotals[i]) {
                    addItem(CD.I(i), -1, null);
                    subtotalItemCount++;
                }
            }
        } else if (subtotalType == AB.ESubtotalType.eAutomatic) {
            subtotalItemCount = 1;
            addItem(1, -1, null);
        }
    }

    /**
     * Creates an empty counterpart for the destination copy; copyFrom then fills in its state.
     */
    public CI.KB createInstance(CI.SI dstInfo) {
        return new CB((XF)this.QI().getDstCopy(dstInfo), (BZ)this.calcEngine.getDstCopy(dstInfo));
    }

    /**
     * Copies settings and items into this copy. The current item is mapped to its destination copy
     * only after super.copyFrom has run. AutoShow and AutoSort objects are not copied; the copy
     * creates its own when needed.
     */
    public void copyFrom(CI.X_2 src, CI.SI dstInfo) {
        CB source = (CB)src;
        this.items.copy(source.items, dstInfo);
        this.subtotalType = source.subtotalType;
        System.arraycopy(source.customSubtotals, 0, this.customSubtotals, 0, 11);
        this.subtotalItemCount = source.subtotalItemCount;
        this.showAllItems = source.showAllItems;
        this.dragToRow = source.dragToRow;
        this.dragToColumn = source.dragToColumn;
        this.dragToPage = source.dragToPage;
        this.dragOff = source.dragOff;
        this.autoSortEnabled = source.autoSortEnabled;
        this.sortAscending = source.sortAscending;
        this.autoShowEnabled = source.autoShowEnabled;
        this.topAutoShow = source.topAutoShow;
        this.calculatedField = source.calculatedField;
        this.fieldUsedMultipleTimes = source.fieldUsedMultipleTimes;
        this.outline = source.outline;
        this.blankRows = source.blankRows;
        this.topSubtotals = source.topSubtotals;
        this.autoShowCount = source.autoShowCount;
        this.autoShowSourceIndex = source.autoShowSourceIndex;
        this.autoSortSourceIndex = source.autoSortSourceIndex;
        this.storedName = source.storedName;
        this.valueFormat = (GS)source.valueFormat.getDstCopy(dstInfo);
        this.engineVersion = source.engineVersion;
        this.calculatedItemsFlag = source.calculatedItemsFlag;
        this.hiddenItemsFlag = source.hiddenItemsFlag;
        this.allHit = source.allHit;
        this.autoShowSource.copy(source.autoShowSource, dstInfo);
        this.autoSortSource.copy(source.autoSortSource, dstInfo);
        super.copyFrom(src, dstInfo);
        this.currentItem = source.currentItem != null ? (CD)source.currentItem.getDstCopy(dstInfo) : null;
    }

    /**
     * Disposes the format object and both summary-source holders.
     */
    protected void release() {
        this.format.dispose();
        this.autoShowSource.dispose();
        this.autoSortSource.dispose();
    }

    /**
     * Does nothing when already all-hit; otherwise marks every item plus the null item.
     */
    void setAllHit() {
        if (!this.allHit) {
            int index = this.getItemCount();
            while (--index >= 0) {
                this.getItemAt(index).setHit();
            }
            this.getNullItem().setHit();
            this.allHit = true;
        }
    }

    /**
     * Unlike setAllHit, this always walks every item, even when allHit was already false.
     */
    void clearAllHit() {
        this.allHit = false;
        int index = this.getItemCount();
        while (--index >= 0) {
            this.getItemAt(index).clearHit();
        }
        this.getNullItem().clearHit();
    }

    boolean isAllHit() {
        return this.allHit;
    }

    // Mask 15 hits all items, 0 only a single item, 8 the last visible item;
    // otherwise bit 1 selects the first visible item and bits 2/4 alternate for the following ones.
    public boolean setHitItems(int hitMask) {
        boolean result = false;
        int length = this.getItemCount();
        if (hitMask == 15) {
            this.setAllHit();
            result = true;
        } else if (hitMask == 0) {
            this.clearAllHit();
            if (length == 1) {
                this.getItemAt(0).setHit();
                result = true;
            }
        } else if (hitMask == 8) {
            this.clearAllHit();
            while (--length >= 0) {
                CD item = this.getItemAt(length);
                if (item.isVisible()) {
                    item.setHit();
                    return true;
                }
            }
        } else {
            this.clearAllHit();
            boolean hit = (hitMask & 1) != 0;
            boolean sub = false;
            CD last = null;
            int i = 0;
            // Finds the first visible item and leaves it in last; nothing is hit yet.
            for (; i < length && !(last = this.getItemAt(i)).isVisible(); i++) {
            }
            // Example: mask 3 with visible items A, B, C. A is hit (bit 1), B is hit (bit 2), and
            // C would need bit 4, so it is not hit. Each visible item is decided one step late,
            // when the next visible item is found.
            while (++i < length) {
                CD next = this.getItemAt(i);
                if (next.isVisible()) {
                    if (hit) {
                        last.setHit();
                        result = true;
                    }
                    last = next;
                    hit = (hitMask & (sub ? 4 : 2)) != 0;
                    sub = !sub;
                }
            }
            // The final visible item is hit only when its alternating bit and bit 8 are both set.
            if (hit && (hitMask & 8) != 0) {
                last.setHit();
                result = true;
            }
        }
        return result;
    }

    protected boolean isBelowItemLimit() {
        // The same limit that refreshItems enforces with eTooManyItems, applied here to the
        // engine's z() count.
        return (this.calcEngine.z() < 32500);
    }

    public final AB.ESubtotalType getSubtotalType() {
        return this.subtotalType;
    }

    protected final void setSubtotalType(AB.ESubtotalType type) {
        this.subtotalType = type;
    }

    public final int getSubtotalItemCount() {
        return this.subtotalItemCount;
    }

    protected final void setSubtotalItemCount(int subtotalItems) {
        this.subtotalItemCount = subtotalItems;
    }

    protected final boolean isCustomSubtotal(int subtotalIndex) {
        return this.customSubtotals[subtotalIndex];
    }

    /**
     * Turning a flag on throws TB eNoCustomTotalsAndCalcItems when the cache's P() count is
     * positive; turning a flag off is always accepted.
     */
    protected final void setCustomSubtotal(int subtotalIndex, boolean wanted)
        throws TB {
        if (wanted && this.QI().getCache().P() > 0) {
            throw new TB(TB.eNoCustomTotalsAndCalcItems);
        }
        this.customSubtotals[subtotalIndex] = wanted;
    }

    protected final boolean hasCustomSubtotal() {
        for (int i = 0; i < 11; i++) {
            if (this.customSubtotals[i]) {
                return true;
            }
        }
        return false;
    }

    protected void setAutoShowSource(YS summary) {
        this.autoShowSource.setSource(summary);
    }

    protected void setAutoSortSource(YS summary) {
        this.autoSortSource.setSource(summary);
    }

    protected boolean hasAutoShowSource() {
        return this.autoShowSource.hasSource();
    }

    protected boolean hasAutoSortSource() {
        return this.autoSortSource.hasSource();
    }

    protected YS getAutoShowSource() {
        return (YS)this.autoShowSource.getSource();
    }

    protected YS getAutoSortSource() {
        return (YS)this.autoSortSource.getSource();
    }

    protected final int getAutoShowCount() {
        return this.autoShowCount;
    }

    protected final void setAutoShowCount(int count) {
        this.autoShowCount = count;
    }

    /**
     * With refresh, recomputes the summary's position through QI().m().B, or -1 with no source.
     * Without refresh, returns the cached value, which may come from setAutoShowSourceIndex during
     * loading.
     */
    protected final int autoShowSourceIndex(boolean refresh) {
        if (refresh) {
            if (!this.hasAutoShowSource()) {
                this.autoShowSourceIndex = -1;
            } else {
                this.autoShowSourceIndex = this.QI().m().B(this.getAutoShowSource());
            }
        }
        return this.autoShowSourceIndex;
    }

    /**
     * Same rule as autoShowSourceIndex, for the auto-sort summary.
     */
    protected final int autoSortSourceIndex(boolean refresh) {
        if (refresh) {
            if (!this.hasAutoSortSource()) {
                this.autoSortSourceIndex = -1;
            } else {
                this.autoSortSourceIndex = this.QI().m().B(this.getAutoSortSource());
            }
        }
        return this.autoSortSourceIndex;
    }

    protected final void setAutoShowSourceIndex(int sourceIndex) {
        this.autoShowSourceIndex = sourceIndex;
    }

    protected final void setAutoSortSourceIndex(int sourceIndex) {
        this.autoSortSourceIndex = sourceIndex;
    }

    protected final void setStoredName(String str) {
        this.storedName = str;
    }

    protected final String getStoredName() {
        return this.storedName;
    }

    protected final boolean isAutoSortEnabled() {
        return this.autoSortEnabled;
    }

    protected final boolean isSortAscending() {
        return this.sortAscending;
    }

    protected final boolean isAutoShowEnabled() {
        return this.autoShowEnabled;
    }

    protected final boolean isTopAutoShow() {
        return this.topAutoShow;
    }

    protected final boolean isCalculatedField() {
        return this.calculatedField;
    }

    protected final boolean isFieldUsedMultipleTimes() {
        return this.fieldUsedMultipleTimes;
    }

    protected final boolean isAutoShowSorting() {
        return this.autoShowSorting;
    }

    protected final boolean isSorting() {
        return this.sorting;
    }

    protected final void setShowAllItems(boolean showAll) {
        this.showAllItems = showAll;
    }

    protected final void setDragToRow(boolean allowed) {
        this.dragToRow = allowed;
    }

    protected final void setDragToColumn(boolean allowed) {
        this.dragToColumn = allowed;
    }

    protected final void setDragToPage(boolean allowed) {
        this.dragToPage = allowed;
    }

    protected final void setDragOff(boolean allowed) {
        this.dragOff = allowed;
    }

    protected final void setAutoSortEnabled(boolean enabled) {
        this.autoSortEnabled = enabled;
    }

    protected final void setSortAscending(boolean ascending) {
        this.sortAscending = ascending;
    }

    protected final void setAutoShowEnabled(boolean enabled) {
        this.autoShowEnabled = enabled;
    }

    protected final void setTopAutoShow(boolean top) {
        this.topAutoShow = top;
    }

    protected final void setCalculatedField(boolean calculated) {
        this.calculatedField = calculated;
    }

    protected final void setFieldUsedMultipleTimes(boolean fieldUsedMultipleTimes) {
        this.fieldUsedMultipleTimes = fieldUsedMultipleTimes;
    }

    protected final void setAutoShowSorting(boolean isSorting) {
        this.autoShowSorting = isSorting;
    }

    protected final void setSorting(boolean isSorting) {
        this.sorting = isSorting;
    }

    protected final boolean isOutline() {
        return this.outline;
    }

    protected final boolean isBlankRows() {
        return this.blankRows;
    }

    protected final boolean isTopSubtotals() {
        return this.topSubtotals;
    }

    protected final boolean hasCustomSubtotalItems() {
        return this.subtotalItemCount > 0 && this.subtotalType == AB.ESubtotalType.eCustom;
    }

    protected final void setOutline(boolean outline) {
        this.outline = outline;
    }

    protected final void setBlankRows(boolean blankRows) {
        this.blankRows = blankRows;
    }

    protected final void setTopSubtotals(boolean topSubtotals) {
        this.topSubtotals = topSubtotals;
    }

    protected void refreshValueFormat() {
        this.loadValueFormat();
    }

    protected final void setValueFormatId(int formatId) {
        this.valueFormatId = formatId;
    }

    /**
     * Looks the format up by valueFormatId, so setValueFormatId must be called before
     * refreshValueFormat.
     */
    private void loadValueFormat() {
        this.valueFormat = this.RI().getValueFormat(this.valueFormatId);
    }

    /**
     * With refresh, a numeric field asks the engine's group info for a fresh format instead of
     * returning the stored one.
     */
    protected final GS getValueFormat(boolean refresh) {
        if (refresh && this.hasNumericValues()) {
            return this.calcEngine.W().I(this.RI());
        }
        return this.valueFormat;
    }

    protected final GS getValueFormat() {
        return this.getValueFormat(false);
    }

    protected final void setValueFormat(GS valueFormat) {
        this.valueFormat = valueFormat;
    }

    /**
     * With roundGeneral and the table's default format, a replacement format is chosen. Values
     * below 1 use format 19, whole numbers use 14, and others use 22. For example, 0.5 and -4 use
     * 19, 3.0 uses 14 because IEEEremainder(3, 1) is 0, and 2.5 uses 22 because its remainder is
     * 0.5.
     */
    protected CI.R_2 formatNumber(double value, boolean roundGeneral) {
        this.valueBuffer.setValue(value);
        GS fmt = this.getValueFormat();
        if (roundGeneral && fmt == this.RI().getDefaultValueFormat()) {
            if (value < 1.0) {
                fmt = this.RI().getValueFormat(19);
            } else if (Math.IEEEremainder(value, 1.0) == 0.0) {
                fmt = this.RI().getValueFormat(14);
            } else {
                fmt = this.RI().getValueFormat(22);
            }
        }
        fmt.format(this.getGroup(), this.valueBuffer, this.formatOutput);
        return this.formatOutput.getBufferWithSpaces();
    }

    protected CD getFirstItem() {
        return this.items.I(0);
    }

    /**
     * Starts at the last non-subtotal position and steps back past items whose I() holds. With 6
     * entries and 1 subtotal it starts at index 4.
     */
    protected CD findLastItem() {
        int index = this.getAutoShowItemCount() - (getSubtotalItemCount() + 1);
        CD item;
        for (item = this.getAutoShowItem(index); item != null && item.I(); item = this.getAutoShowItem(index)) {
            index--;
        }
        return item;
    }

    protected boolean isSpecialSource() {
        BZ engine = this.getEngine();
        return engine.J() || engine.G();
    }

    /**
     * If the stored item is no longer in the list, it falls back to whatever item now sits at the
     * stored legacy index.
     */
    public CD resolveCurrentItem() {
        CD item = null;
        if (this.currentItem != null) {
            if (this.findItemIndexByAbstract(this.currentItem) < 0) {
                item = this.getItemAt(this.currentItem.getLegacyNewIndex());
            } else {
                item = this.currentItem;
            }
        }
        return item;
    }

    /**
     * Callable only for a field in the page area; reports "no current item" as -1 instead of
     * 32765.
     */
    public int getPageItem000() {
        if (this.VI() != this.QI().l()) {
            throw new AssertionError();
        }
        int currentItemIndex = this.getCurrentItemIndex();
        return currentItemIndex != 32765 ? currentItemIndex : -1;
    }

    /**
     * Null clears the selection; a non-null item must be in this field's list, or JC eNotAnItem is
     * thrown.
     */
    public void setCurrentItem(CD item)
        throws JC {
        if (item != null && this.findItemIndexByAbstract(item) == -1) {
            throw new JC(JC.eNotAnItem);
        }
        this.currentItem = item;
    }

    // 32765 stands for "no current item".
    public void setCurrentItemIndex(int index)
        throws JC {
        if (index == 32765) {
            this.currentItem = null;
        } else {
            this.setCurrentItem(this.getItemAt(index));
        }
    }

    protected int getCurrentItemIndex() {
        return this.currentItem != null ? this.currentItem.getLegacyNewIndex() : 32765;
    }

    public CD getItemAt(int itemIndex) {
        return this.items.I(itemIndex);
    }

    protected CD getAutoShowItem(int itemIndex) {
        return autoShow != null ? this.autoShow.getItem(itemIndex) : this.items.I(itemIndex);
    }

    public int findItemIndex(CI.R_2 name) {
        return this.items.I(name);
    }

    /**
     * toIndex is applied after the removal: moving from 1 to 3 in A, B, C, D, E gives A, C, D, B,
     * E.
     */
    protected void moveItem(int toIndex, int fromIndex) {
        CD item = this.getItemAt(fromIndex);
        this.items.delete(fromIndex, 1);
        this.items.insert(item, toIndex);
    }

    protected CI.R_2 getBaseName() {
        return super.getName();
    }

    protected boolean isCalculatedItemsFlag() {
        return this.calculatedItemsFlag;
    }

    /**
     * Clearing the flag is refused while any item reports Z(); setting it always takes effect.
     */
    protected void setCalculatedItemsFlag(boolean newValue) {
        if (this.calculatedItemsFlag && !newValue) {
            int index = this.getItemCount();
            while (--index >= 0) {
                if (this.items.I(index).Z()) {
                    newValue = true;
                    break;
                }
            }
        }
        this.calculatedItemsFlag = newValue;
    }

    public boolean isHiddenItemsFlag() {
        return this.hiddenItemsFlag;
    }

    /**
     * Same rule as setCalculatedItemsFlag, checked against each item's I().
     */
    protected void setHiddenItemsFlag(boolean newValue) {
        if (this.hiddenItemsFlag && !newValue) {
            int index = this.getItemCount();
            while (--index >= 0) {
                if (this.items.I(index).I()) {
                    newValue = true;
                    break;
                }
            }
        }
        this.hiddenItemsFlag = newValue;
    }

    protected AutoSort getAutoSort() {
        if (this.autoSort == null) {
            this.autoSort = new AutoSort();
        }
        return this.autoSort;
    }

    public BZ getEngine() {
        return this.calcEngine;
    }

    /**
     * Each item matches first by identity of its source item. With matchKey it also matches by
     * key: the same reference (both null included), or equal keys of exactly the same class, so an
     * Integer 1 never matches a Long 1.
     */
    private CD findItemByKey(WZ xpItem, boolean matchKey) {
        Object key = xpItem.getKey();
        int count = this.getItemCount();
        for (int i = 0; i < count; i++) {
            CD item = this.items.I(i);
            WZ sourceItem = item.S();
            if (sourceItem == xpItem) {
                return item;
            }
            if (matchKey) {
                Object otherKey = sourceItem.getKey();
                if (key == otherKey
                        || key != null && otherKey != null && key.getClass() == otherKey.getClass() && key.equals(otherKey)) {
                    return item;
                }
            }
        }
        return null;
    }

    protected CD findItem(WZ xpItem) {
        return this.findItemByKey(xpItem, false);
    }

    public int getItemCount() {
        return this.items.getSize();
    }

    protected int getAutoShowItemCount() {
        return (autoShow != null) ? this.autoShow.getItemCount() : this.items.getSize();
    }

    /**
     * Counts displayed (non-subtotal) items whose I() is false; getDisplayedItemCount may trigger
     * a full refresh first.
     */
    protected int countVisibleItems()
        throws JC {
        int itemCount = 0;
        int index = this.getDisplayedItemCount();
        while (--index >= 0) {
            if (!this.getItemAt(index).I()) {
                ++itemCount;
            }
        }
        return itemCount;
    }

    /**
     * Drops each item whose F() is false, which makeItem treats as subtotal items, and zeroes the
     * subtotal count so addSubtotalItems can rebuild them.
     */
    protected void removeUnused() {
        int index = this.getItemCount();
        while (--index >= 0) {
            CD item = this.items.I(index);
            if (!item.F()) {
                this.items.remove(item);
            }
        }
        this.subtotalItemCount = 0;
    }

    /**
     * For each item with a source, hands it to the item at the position equal to its source index
     * through I(item). E and getItemByIndex later read that link through A().
     */
    protected void relinkItems() {
        int count = this.getItemCount();
        while (--count >= 0) {
            CD item = this.items.I(count);
            WZ sourceItem = item.S();
            if (sourceItem != null) {
                ((CD)this.items.getObject(sourceItem.getLegacyNewIndex())).I(item);
            }
        }
    }

    /**
     * The item of the cache item with the index; the links made by relinkItems find it at once.
     */
    protected CD E(int sourceIndex) {
        // The fast path trusts the link only if it still points back to this source index;
        // otherwise a linear scan runs, and null is returned when no item has that source.
        if (sourceIndex >= 0 && sourceIndex < this.items.getSize()) {
            CD linked = ((CD)this.items.getObject(sourceIndex)).A();
            if (linked != null && linked.S() != null && linked.S().getLegacyNewIndex() == sourceIndex) {
                return linked;
            }
        }
        for (int i = 0; i < this.items.getSize(); i++) {
            CD item = this.items.I(i);
            if (item.S() != null && item.S().getLegacyNewIndex() == sourceIndex) {
                return item;
            }
        }
        return null;
    }

    /**
     * Values that are not numbers or dates are counted rather than summed.
     */
    protected boolean m() {
        return !this.getEngine().M() && !this.getEngine().E();
    }

    // The field of a grouped cache field, or of one that grouping made.
    protected boolean SI() {
        return this.getEngine().W() != null;
    }

    /**
     * Takes the grouping off: the groups of chosen items go, a date or range grouping is undone.
     */
    protected void GI()
        throws ResourceException {
        BZ engine = this.getEngine();
        PC group = engine.W();
        if (group instanceof BA) {
            // Passes the engine a separate array built from the group's entries, not the group's
            // own list.
            WZ.Array groups = new WZ.Array();
            for (int i = 0; i < ((BA)group).getGroups().getSize(); i++) {
                groups.add(((BA)group).getGroups().I(i));
            }
            engine.Z(groups);
        } else if (group instanceof DD) {
            ((DD)group).ungroup();
            // A range or date grouping is undone on the group itself, and then the cache's c() is
            // called.
            this.QI().getCache().c();
        } else {
            throw new QS(QS.eCannotUngroup);
        }
    }

    protected void setPageBreaks(boolean pageBreaks) {
        this.pageBreaks = pageBreaks;
    }

    // A page break after each item.
    protected boolean d() {
        return this.pageBreaks;
    }

    /**
     * Follows the link that relinkItems stored at position anyIndex.
     */
    protected CD getItemByIndex(int anyIndex) {
        return ((CD)this.items.getObject(anyIndex)).A();
    }

    protected CD getSortedItemAt(int itemIndex) {
        return (autoShow != null) ? this.autoShow.getSortedItem(itemIndex) : this.items.I(itemIndex).A();
    }

    protected void markUnusedIndexes() {
        this.items.setNewIndexToUnused();
    }

    public void resetItemFlags() {
        for (int i = 0; i < this.items.getSize(); i++) {
            this.getItemAt(i).B(false);
        }
    }

    protected void compactItems() {
        this.items.compact(0);
    }

    public void refreshItemsDefault()
        throws JC {
        this.refreshItems(false, false);
    }

    /**
     * Rebuilds the item list from the engine. An off-axis field without calculated items is
     * emptied instead, unless forced. Existing items stay in place, missing source items are
     * appended, and subtotal items are added back at the end. The pages argument is not read here.
     */
    protected void refreshItems(boolean forceFullRefresh, boolean pages)
        throws JC {
        // Clears the flag only; hit marks already on items are left in place.
        this.allHit = false;
        // A value format at index 0 is replaced by a registered copy of the engine's R() format,
        // when the engine has one.
        if (this.getValueFormat().getLegacyNewIndex() == 0) {
            GS engineFormat = this.getEngine().R();
            if (engineFormat != null) {
                this.setValueFormat(this.RI().newValueFormat((GS)engineFormat.clone(this.RI().getNullCopyInfo())));
            }
        }
        // Unless forced, a field on no axis that has no items or no calculated items just drops
        // all items; the item count is tested first, so hasCalculatedItems runs only when items
        // exist.
        if (!forceFullRefresh && this.VI() == null && (this.getItemCount() == 0 || !this.hasCalculatedItems())) {
            this.items.clear();
            return;
        }
        int sourceCount = this.getEngine().b();
        if (sourceCount > 32500) {
            throw new JC(JC.eTooManyItems);
        }
        BZ engine = this.getEngine();
        boolean grouped = engine.B();
        if (engine.W() instanceof BA) {
            this.refreshItemsFromSource();
        } else {
            // A changed engine version invalidates every item, so the list is rebuilt from empty.
            if (this.engineVersion != this.getEngine().L()) {
                this.items.clear();
                this.engineVersion = this.getEngine().L();
            }
            boolean wasEmpty = this.items.getSize() == 0;
            this.removeUnused();
            // Indexed by source legacy index; marks which source items already have an item.
            boolean[] present = new boolean[sourceCount];
            int size = this.items.getSize();
            for (int i = 0; i < size; ++i) {
                CD item = this.getItemAt(i);
                WZ sourceItem = item.S();
                // Items whose source is flagged unused, or uninitialized in a grouped field, have
                // their slot set to null instead of being kept.
                if (!sourceItem.isUnusedIndexFlag() && (!grouped || !sourceItem.isUninitializedIndexFlag())) {
                    present[sourceItem.getLegacyNewIndex()] = true;
                    item.C(sourceItem.D());
                } else {
                    this.items.setObject(i, null);
                }
                item.setUsed();
            }
            // Adds an item for every source item not yet present; removeUnused zeroed the subtotal
            // count, so these are appended at the end.
            for (int i = 0; i < sourceCount; ++i) {
                if (!present[i]) {
                    WZ sourceItem = engine.J(i);
                    CD item = this.addItemBeforeSubtotals(sourceItem);
                    item.C(sourceItem.D());
                    item.Z(sourceItem.isCalculated());
                    item.setUsed();
                }
            }
            // Only the first fill of an ungrouped field is sorted; later refreshes keep the
            // existing order.
            if (wasEmpty && !this.getEngine().B()) {
                this.items.sort();
            }
            this.compactItems();
            this.addSubtotalItems();
        }
    }

    /**
     * For a BA-grouped field, mirrors the base field's displayed items first, then matches the
     * engine's own source items. Source items with no item yet are added, and existing ones are
     * updated.
     */
    protected void refreshItemsFromSource()
        throws JC {
        boolean wasEmpty = this.items.getSize() == 0;
        this.removeUnused();
        BZ engine = this.getEngine();
        BZ baseEngine = engine.W().F();
        CB baseField = this.QI().I(baseEngine);
        int baseCount = baseField.getDisplayedItemCount();
        for (int i = 0; i < baseCount; ++i) {
            WZ baseItem = baseField.getItemAt(i).S();
            // On the first fill no lookup is done and every base item is inserted at its base
            // position. Later, a base item missing by key is inserted at that position, replaced
            // by engine.C's item when it returns one.
            if ((wasEmpty ? null : this.findItemByKey(baseItem, true)) == null) {
                WZ replacement = wasEmpty ? null : engine.C(baseItem);
                this.insertItem(replacement != null ? replacement : baseItem, i);
            }
        }
        this.markUnusedIndexes();
        int count = engine.b();
        for (int i = 0; i < count; ++i) {
            WZ sourceItem = engine.J(i);
            CD item = this.findItem(sourceItem);
            if (item == null) {
                // A DZ source item is placed at the position of the item whose key matches the
                // DZ's I(0); other new items go before the subtotals.
                if (sourceItem instanceof DZ) {
                    item = this.insertItem(sourceItem,
                            this.findItemIndexByAbstract(this.findItemByKey(((DZ)sourceItem).I(0), true)));
                } else {
                    item = this.addItemBeforeSubtotals(sourceItem);
                }
            } else {
                item.C(sourceItem.D());
                sourceItem.setUsed();
            }
            item.setUsed();
        }
        this.compactItems();
        this.addSubtotalItems();
    }

    protected int applyValueType(AS value) {
        System.out.println("unfinished fieldImpl");
        app.core.LockableGroup collation = this.QI().D();
        CI.CB.getStringComparator(collation);
        CI.R_2 text = value.getCharBuffer(collation);
        boolean converted = false;
        boolean isNumber = value.isNumber();
        value.isError();
        value.isEmpty();
        value.isLogical();
        double number = value.m_nNumber;
        if (value.isText() && value.stringToNumber(collation, text, null)) {
            isNumber = value.isNumber();
            value.isError();
            value.isLogical();
            number = value.m_nNumber;
            converted = true;
        }
        if (isNumber && DateTimeHelper.isValidDate(number)) {
            DateTimeValue.packDateTime(collation, number);
        }
        if (converted) {
            value.setType((short)2);
        }
        return 0;
    }

    protected void removeItem(CD item) {
        this.items.delete(this.items.find(item), 1);
    }

    /**
     * Parses the formula with this field as the selected cell, dropping one leading '=', and
     * stores the result in the engine. It returns the item found under the new name. The name
     * source is released in the finally block even when parsing or storing throws.
     */
    public CD putCalculatedItem(CI.R_2 xpName, CI.R_2 xpFormula, CI.E_2 xpErrorLog)
        throws ResourceException {
        PivotFieldFilter srcInfo = this.QI().I((PivotFieldFilter)null);
        int fieldCount = this.QI().II();
        int fieldIndex;
        for (fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
            CB field = this.QI().S(fieldIndex);
            // Stops at the first field with auto-show, or with auto-sort and a sort summary, so
            // fieldIndex < fieldCount afterwards means such a field exists.
            if (field.isAutoShowEnabled() || field.isAutoSortEnabled() && field.getAutoSortSource() != null) {
                break;
            }
        }
        QZ parser = this.RI().getCalcEngine();
        if (xpFormula.charAt(0) == '=') {
            xpFormula = xpFormula.substring(1);
        }
        srcInfo.setEmptyOnMatch(true);
        srcInfo.clearSelectedCells();
        srcInfo.addSelectedCell(this);
        try {
            RZ parsed = parser.parse(xpFormula, this.RI(), srcInfo, null, xpErrorLog);
            if (fieldIndex < fieldCount) {
                // When such a field exists, a formula naming any relative, direct, error-free name
                // is rejected with eItemFormulaWithIndexName.
                for (int i = 0; i < srcInfo.getItemCount(); ++i) {
                    GD name = srcInfo.getItem(i);
                    if (!name.isNameError() && name.isRelative() && name.isDirect()) {
                        throw new JC(JC.eItemFormulaWithIndexName);
                    }
                }
            }
            calcEngine.putCalculatedItem(xpName, parsed, srcInfo, xpErrorLog);
            return this.getItemAt(this.findItemIndex(xpName));
        } finally {
            this.QI().releaseNameSource(srcInfo);
        }
    }

    public void deleteCalculatedItem(CI.R_2 xpName)
        throws ResourceException {
        CD item = this.getItemAt(this.findItemIndex(xpName));
        PivotFieldFilter nameSource = this.QI().I((PivotFieldFilter)null);
        calcEngine.I(item.S(), nameSource);
        this.QI().releaseNameSource(nameSource);
    }

    /**
     * Returns the first index after index whose item passes (not I() or D()), fails B() and has a
     * source; -1 if none. Passing -1 starts the search at 0.
     */
    protected int findNextItemIndex(int index) {
        for (int i = index + 1; i < this.getItemCount(); i++) {
            CD item = this.getItemAt(i);
            if ((!item.I() || item.D()) && !item.B() && item.S() != null) {
                return i;
            }
        }
        return -1;
    }

    protected CD getNthVisibleItem(int nth) {
        int count = 0;
        for (int i = 0; i < this.items.getSize(); i++) {
            CD item = this.items.I(i);
            // nth is zero-based; because && stops early, count only grows for items passing the
            // first three tests, so nth = 1 returns the second such item.
            if (!item.I() && !item.B() && item.S() != null && nth == count++) {
                return item;
            }
        }
        return null;
    }

    /**
     * Counts qualifying items from the item's legacy index: offset -1 gives the previous one, 2
     * the second next one. Offset 0 takes the forward branch, where --offset never reaches 0, so
     * null is returned.
     */
    protected CD findAdjacentItem(CD item, int offset) {
        int index = item.getLegacyNewIndex();
        if (offset < 0) {
            while (--index >= 0) {
                CD candidate = this.items.I(index);
                if (!candidate.I() && !candidate.B() && candidate.S() != null && ++offset == 0) {
                    return candidate;
                }
            }
            return null;
        }
        while (++index < this.items.getSize()) {
            CD candidate = this.items.I(index);
            if (!candidate.I() && !candidate.B() && candidate.S() != null && --offset == 0) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * When auto-show is off this does nothing, leaving any earlier AutoShow in place until
     * clearAutoShow runs.
     */
    protected void createAutoShow() {
        if (this.isAutoShowEnabled()) {
            this.autoShow = new AutoShow();
        }
    }

    protected void clearAutoShow() {
        this.autoShow = null;
    }

    protected final boolean isShowAllItems() {
        return this.showAllItems;
    }

    protected final boolean isDragToRow() {
        return this.dragToRow;
    }

    protected final boolean isDragToColumn() {
        return this.dragToColumn;
    }

    protected final boolean isDragToPage() {
        return this.dragToPage;
    }

    protected final boolean isDragOff() {
        return this.dragOff;
    }

    protected boolean isCalculated() {
        return this.isCalculatedField();
    }

    protected boolean hasNumericValues() {
        return this.getEngine().X();
    }

    protected boolean isNotSourceBased() {
        return !this.getEngine().J();
    }

    /**
     * An unnamed field reports the engine's name.
     */
    public CI.R_2 getName() {
        CI.R_2 name = super.getName();
        if (name == null) {
            name = this.calcEngine.getName();
        }
        return name;
    }

    public CI.R_2 getSourceName() {
        return this.getEngine().getName();
    }

    protected int findItemIndexByAbstract(PivotItem2 item) {
        return this.items.find(item);
    }

    public boolean canAddTo(PivotFieldContainer axis) {
        boolean allowed = super.canAddTo(axis);
        // For a container of field type 3, a field with calculated items is refused, and a JC
        // raised while checking also counts as refused.
        if (allowed && axis.getFieldType() == 3) {
            try {
                allowed = !this.hasCalculatedItems();
            } catch (JC e) {
                allowed = false;
            }
        }
        return allowed;
    }

    protected void rebuildItems()
        throws JC {
        this.getEngine().m();
    }

    /**
     * After the base class work, the item order is reset to identity.
     */
    protected void D() {
        super.D();
        this.items.setNewIndexToIdentity();
    }

    protected void markUsed(XF table) {
        this.valueFormat.setUsed();
    }

    protected void markChanged()
        throws ResourceException {
        this.calcEngine.P(true);
    }

    /**
     * Callable only for a field in the page area; yields the resolved current item or null.
     */
    protected PivotItem2 HI()
        throws JC {
        if (this.VI() != this.QI().l()) {
            throw new JC(JC.eFieldNotInPageArea);
        }
        CD item = this.resolveCurrentItem();
        if (item != null) {
            return item;
        }
        return null;
    }

    /**
     * Page-area only. A name matching an item selects that item; otherwise a name equal to the
     * area's "all" label clears the selection; otherwise the current item is renamed. An item name
     * wins over the label. A null or empty name throws eNoNullName, and the table's Z() runs after
     * any change.
     */
    protected void Z(String xpNewName)
        throws JC {
        PivotPageArea pageAxis = this.QI().l();
        if (this.VI() != pageAxis) {
            throw new JC(JC.eFieldNotInPageArea);
        }
        if (xpNewName != null && xpNewName.length() != 0) {
            boolean isAllName = pageAxis.getAddLabel().toString().equals(xpNewName);
            int index = this.findItemIndex(this.nameBuffer.init(xpNewName));
            CD item = this.resolveCurrentItem();
            if (index == -1) {
                if (isAllName) {
                    index = 32765;
                } else {
                    // Renaming needs a current item; without one, eNotAnItem is thrown.
                    if (item == null) {
                        throw new JC(JC.eNotAnItem);
                    }
                    item.setName(new CI.R_2(xpNewName));
                }
            }
            if (index != -1) {
                this.setCurrentItemIndex(index);
            }
            this.QI().Z();
            return;
        }
        throw new JC(JC.eNoNullName);
    }

    protected void C(CD item)
        throws JC {
        if (this.VI() != this.QI().l()) {
            throw new JC(JC.eFieldNotInPageArea);
        }
        this.setCurrentItem(item);
        this.QI().Z();
    }

    /**
     * Page-area only; collects displayed items for which both I() and B() are false.
     */
    protected PivotItem2.Array KI()
        throws JC {
        if (this.VI() != this.QI().l()) {
            throw new JC(JC.eFieldNotInPageArea);
        }
        PivotItem2.Array result = new PivotItem2.Array();
        int count = this.getDisplayedItemCount();
        for (int i = 0; i < count; ++i) {
            CD item = this.getItemAt(i);
            if (!item.I() && !item.B()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Checks the table before adding. Every field's subtotals must be none or exactly one
     * automatic. Each summary must use a code other than 2 and not above 7 (8 is rejected, 7
     * accepted). No summary's source field may itself be on an axis, and no two summaries may
     * share a source field.
     */
    protected CD addCalculatedItem(String name, String formula, CI.E_2 xpErrorLog)
        throws JC, LC, ResourceException {
        nameBuffer.init(name);
        formulaBuffer.init(formula);
        for (int i = 0; i < QI().getCache().N(); i++) {
            CB field = QI().S(i);
            if (field.getSubtotalItemCount() != 0
                    && (field.getSubtotalItemCount() != 1 || field.getSubtotalType() != AB.ESubtotalType.eAutomatic)) {
                throw new TB(TB.eNoCustomTotalsAndCalcItems);
            }
        }
        FC summaries = QI().m();
        for (int i = 0; i < summaries.O(); ++i) {
            YS summary = summaries.B(i);
            short function = summary.getSubtotalCode();
            if (function == 2 || function > 7) {
                throw new TB(TB.eNoComplexSummariesAndCalcItems);
            }
            if (summary.getSum().VI() != null) {
                throw new TB(TB.eTwiceEnteredFieldsAndCalcItems);
            }
            for (int j = i + 1; j < summaries.O(); ++j) {
                if (summary.getSum() == summaries.B(j).getSum()) {
                    throw new TB(TB.eTwiceEnteredFieldsAndCalcItems);
                }
            }
        }
        return this.putCalculatedItem(nameBuffer, formulaBuffer, xpErrorLog);
    }

    /**
     * Only an item whose C() holds can be removed; an unknown name or any other item gives TB
     * eGeneric.
     */
    protected void removeCalculatedItem(String name)
        throws ResourceException {
        nameBuffer.init(name);
        int index = this.findItemIndex(nameBuffer);
        if (index != -1 && this.getItemAt(index).C()) {
            this.deleteCalculatedItem(nameBuffer);
            return;
        }
        throw new TB(TB.eGeneric);
    }

    protected int countCalculatedItems()
        throws JC {
        int count = 0;
        int itemCount = this.getDisplayedItemCount();
        for (int i = 0; i < itemCount; ++i) {
            if (this.getItemAt(i).isCalculated()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * With items present the list is counted; an empty list defers to the engine's q().
     */
    protected boolean hasCalculatedItems()
        throws JC {
        if (this.getItemCount() > 0) {
            return this.countCalculatedItems() > 0;
        }
        return this.calcEngine.q();
    }

    /**
     * index is zero-based among displayed calculated items; null when there are fewer.
     */
    protected CD getCalculatedItem(int index)
        throws JC {
        int found = 0;
        int itemCount = this.getDisplayedItemCount();
        for (int i = 0; i < itemCount; ++i) {
            CD item = this.getItemAt(i);
            if (item.isCalculated()) {
                if (index == found) {
                    return item;
                }
                found++;
            }
        }
        return null;
    }

    protected void I(AxisScaleSettings group)
        throws JC, QS, ResourceException {
        if (group == null) {
            throw new MC();
        }
        BZ engine = this.getEngine();
        // Reads as (not E() and not M()) or (T() and z() < 1): grouping needs E() or M(), and a
        // T() engine also needs at least one z().
        if (!engine.E() && !engine.M() || engine.T() && engine.z() < 1) {
            throw new QS(QS.eCannotGroup);
        }
        group.writeRecord(this);
        this.QI().getCache().c();
    }

    /**
     * Date settings when the engine's E() holds, numeric when M() holds, else null; filled from
     * this field's stored record.
     */
    protected AxisScaleSettings NI() {
        BZ engine = this.getEngine();
        AxisScaleSettings group;
        if (engine.E()) {
            group = (AxisScaleSettings)AxisScaleSettings.createDateAxis(this.getGroup());
        } else if (engine.M()) {
            group = (AxisScaleSettings)AxisScaleSettings.createNumericAxis(this.getGroup());
        } else {
            group = null;
        }
        if (group != null) {
            group.readRecord(this);
        }
        return group;
    }

    /**
     * Only engines whose B() holds get settings. These are read from the base field when the group
     * info names a base engine, and they use the date type when the group info is an HC.
     */
    protected AxisScaleSettings OI() {
        CB field = this;
        BZ engine = field.getEngine();
        if (!engine.B()) {
            return null;
        }
        PC groupInfo = engine.W();
        BZ baseEngine = groupInfo.F();
        if (baseEngine != null) {
            field = this.QI().I(baseEngine);
        }
        TC.EType type = groupInfo instanceof HC ? TC.EType.eDate : TC.EType.eNumeric;
        AxisScaleSettings group = new AxisScaleSettings(this.getGroup(), type);
        group.readRecord(field);
        return group;
    }

    /**
     * Null for any field that is not a calculated field.
     */
    protected String getFormula(CI.E_2 xpErrorLog) {
        if (isCalculatedField()) {
            ZC calcFieldEngine = (ZC)this.getEngine();
            PivotFieldFilter nameSource = this.QI().I((PivotFieldFilter)null);
            try {
                return calcFieldEngine.getField().unparse(nameSource, xpErrorLog).toString();
            } finally {
                this.QI().releaseNameSource(nameSource);
            }
        }
        return null;
    }

    protected void setFormula(String xpFormula, CI.E_2 xpErrorLog)
        throws D_2, JC, LC, ResourceException {
        if (!isCalculatedField()) {
            throw new JC(JC.eFieldNotCalcField);
        }
        ZC calcFieldEngine = (ZC)this.getEngine();
        this.QI().I(calcFieldEngine.getName(), nameBuffer.init(xpFormula), xpErrorLog);
    }

    protected EB PI() {
        EB filter = new EB(this.getGroup());
        filter.I(this);
        return filter;
    }

    /**
     * Scans from the end for any visible entry; an empty filter or one with every entry hidden
     * throws eAllItemsHidden before anything is applied.
     */
    protected void I(EB filter)
        throws JC, ResourceException {
        boolean anyVisible = false;
        int index = filter.getItemCount();
        while (--index >= 0) {
            anyVisible = filter.isVisible(index);
            if (anyVisible) {
                break;
            }
        }
        if (!anyVisible) {
            throw new JC(JC.eAllItemsHidden);
        }
        filter.Z(this);
        this.QI().Z();
    }

    public PivotItem2 getAbstractItem(int index) {
        // Integer.MAX_VALUE selects the null item instead of a list item.
        return index != Integer.MAX_VALUE ? this.getItemAt(index) : this.getNullItem();
    }

    protected PivotItem2 Z(CI.R_2 itemName) {
        int index = this.findItemIndex(itemName);
        if (index == -1) {
            return null;
        }
        return this.getItemAt(index);
    }

    /**
     * Forces a full refresh when an off-axis field has no items, then excludes trailing subtotals:
     * 7 entries with 2 subtotals gives 5.
     */
    protected int getDisplayedItemCount()
        throws JC {
        if (this.VI() == null && this.getItemCount() == 0) {
            this.refreshItems(true, false);
        }
        return this.getItemCount() - this.getSubtotalItemCount();
    }

    public int getItemCount000() {
        return this.getItemCount();
    }

    /**
     * Rejects when the table's CI() holds. Also rejects any custom-subtotal field that sets none
     * of slots 0, 1, 3, 4, 5 or 6; for example, custom with only average (slot 2), or with no slot
     * set, fails, while custom with sum passes.
     */
    public void onAddCalcItemEvent()
        throws CI.LF {
        XF parent = this.QI();
        if (parent.CI()) {
            throw new PivotErrorTypes(PivotErrorTypes.eFieldUsedMultipleTimes);
        }
        int fieldCount = parent.II();
        for (int idx = 0; idx < fieldCount; idx++) {
            CB fld = parent.S(idx);
            if (fld.getSubtotalType() == AB.ESubtotalType.eCustom && !fld.isCustomSubtotal(0) && !fld.isCustomSubtotal(1)
                    && !fld.isCustomSubtotal(3) && !fld.isCustomSubtotal(4) && !fld.isCustomSubtotal(5)
                    && !fld.isCustomSubtotal(6)) {
                throw new PivotErrorTypes(PivotErrorTypes.eCannotUseCustomSubtotals);
            }
        }
    }

    /**
     * Accepted only while this field has no items.
     */
    public void onAlternateBifValueStorageEvent()
        throws CI.LF {
        if (this.items.getSize() > 0) {
            throw new PivotErrorTypes(PivotErrorTypes.eCannotUseAlternateBifStorage);
        }
    }

    public void setPageHierarchyIndex(int value) {
        this.pageHierarchyIndex = value;
    }

    public int getPageHierarchyIndex() {
        return this.pageHierarchyIndex;
    }

    /**
     * Accepted and ignored; getPageName always returns null.
     */
    public void setPageName(String value) {
    }

    public void setPageCaption(String value) {
    }

    /**
     * Forwards to the base class's U().
     */
    public void setIsInDataArea(boolean value) {
        this.U(value);
    }

    /**
     * Accepted and ignored; showDropDowns always returns true.
     */
    public void setShowDropDowns(boolean value) {
    }

    public void setHasHiddenLevel(boolean value) {
    }

    public void setWantCompact(boolean value) {
        this.wantCompact = value;
    }

    public void setAllItemsAreExpanded(boolean value) {
    }

    public void setWantOutline(boolean value) {
        this.setOutline(value);
    }

    public void setWantTopSubtotals(boolean value) {
        this.setTopSubtotals(value);
    }

    public void setAllowDragToRow(boolean value) {
        this.setDragToRow(value);
    }

    public void setAllowDragToColumn(boolean value) {
        this.setDragToColumn(value);
    }

    public void setAllowMultipleItemsSelection(boolean value) {
    }

    public void setAllowDragToPage(boolean value) {
        this.setDragToPage(value);
    }

    public void setAllowDragToData(boolean value) {
    }

    public void setAllowDragOff(boolean value) {
        this.setDragOff(value);
    }

    public void setWantAllItemsShown(boolean value) {
        this.setShowAllItems(value);
    }

    public void setWantBlankRows(boolean value) {
        this.setBlankRows(value);
    }

    public void setIsServerField(boolean value) {
    }

    public void setWantTopAutoShow(boolean value) {
        this.setTopAutoShow(value);
    }

    public void setWantNewItemsHidden(boolean value) {
    }

    public boolean wantNewItemsHidden() {
        return false;
    }

    public void setHasMeasureFilter(boolean value) {
    }

    public void setWantNewItemsInFilter(boolean value) {
    }

    /**
     * The stored page count is the auto-show item count.
     */
    public void setItemPageCount(int value) {
        this.setAutoShowCount(value);
    }

    public void setWantDataSourceOrder(boolean value) {
    }

    public void setIsNonAutoSortDefault(boolean value) {
    }

    /**
     * Replaces any custom type; false gives none, true gives automatic, and the custom flags stay
     * set.
     */
    public void setWantDefaultSubtotal(boolean value) {
        this.setSubtotalType(value ? AB.ESubtotalType.eAutomatic : AB.ESubtotalType.eNone);
    }

    public void setWantSumSubtotal(boolean value) {
        this.setSubtotalFlag(0, value);
    }

    public boolean wantSumSubtotal() {
        return this.isCustomSubtotal(0);
    }

    public void setWantCountASubtotal(boolean value) {
        this.setSubtotalFlag(1, value);
    }

    public boolean wantCountASubtotal() {
        return this.isCustomSubtotal(1);
    }

    public void setWantAverageSubtotal(boolean value) {
        this.setSubtotalFlag(2, value);
    }

    public boolean wantAverageSubtotal() {
        return this.isCustomSubtotal(2);
    }

    public void setWantMaxSubtotal(boolean value) {
        this.setSubtotalFlag(3, value);
    }

    public boolean wantMaxSubtotal() {
        return this.isCustomSubtotal(3);
    }

    public void setWantMinSubtotal(boolean value) {
        this.setSubtotalFlag(4, value);
    }

    public boolean wantMinSubtotal() {
        return this.isCustomSubtotal(4);
    }

    public void setWantProductSubtotal(boolean value) {
        this.setSubtotalFlag(5, value);
    }

    public boolean wantProductSubtotal() {
        return this.isCustomSubtotal(5);
    }

    public void setWantCountSubtotal(boolean value) {
        this.setSubtotalFlag(6, value);
    }

    public boolean wantCountSubtotal() {
        return this.isCustomSubtotal(6);
    }

    public void setWantStdDevSubtotal(boolean value) {
        this.setSubtotalFlag(7, value);
    }

    public boolean wantStdDevSubtotal() {
        return this.isCustomSubtotal(7);
    }

    public void setWantStdDevPSubtotal(boolean value) {
        this.setSubtotalFlag(8, value);
    }

    public boolean wantStdDevPSubtotal() {
        return this.isCustomSubtotal(8);
    }

    public void setWantVarSubtotal(boolean value) {
        this.setSubtotalFlag(9, value);
    }

    public boolean wantVarSubtotal() {
        return this.isCustomSubtotal(9);
    }

    public void setWantVarPSubtotal(boolean value) {
        this.setSubtotalFlag(10, value);
    }

    /**
     * Turning a flag on also switches the type to custom; turning one off leaves the type alone,
     * even when no flags remain. A TB from setCustomSubtotal is swallowed, leaving both flag and
     * type unchanged.
     */
    private void setSubtotalFlag(int type, boolean value) {
        try {
            this.setCustomSubtotal(type, value);
            if (value) {
                this.setSubtotalType(AB.ESubtotalType.eCustom);
            }
        } catch (TB ee) {
            // ignored
        }
    }

    public boolean wantVarPSubtotal() {
        return this.isCustomSubtotal(10);
    }

    public void setShowPropertyCell(boolean value) {
    }

    public void setShowPropertyTip(boolean value) {
    }

    public void setSubtotalCaption(String value) {
    }

    public void setUniqueMemberProperty(String value) {
    }

    public void setNumFmtId(int value) {
    }

    /**
     * Stores the index only; getAutoShowRankBy recomputes it from the summary source, so without a
     * source it reads back as -1.
     */
    public void setAutoShowRankBy(int value) {
        this.setAutoShowSourceIndex(value);
    }

    /**
     * 0 turns auto-sort off, 1 gives ascending, and any other value gives descending; for example,
     * 2 enables a descending sort.
     */
    public void setSortType(int value) {
        this.setAutoSortEnabled(value != 0);
        this.setSortAscending(value == 1);
    }

    /**
     * Items failing F() are taken as subtotals, their count derived from all items minus the
     * regular items made so far.
     */
    public CD makeItem(int index, int originalIndex)
        throws JC {
        // Example: three regular items and then a subtotal give 4 - 3 = 1 subtotal; a second
        // subtotal gives 5 - 3 = 2.
        CD item = this.addItem(index, originalIndex, null);
        if (item.F()) {
            ++this.newItemCount;
        } else {
            this.setSubtotalItemCount(this.getItemCount() - this.newItemCount);
        }
        return item;
    }

    /**
     * Regular items created so far through makeItem on this instance.
     */
    private int newItemCount = 0;

    /**
     * Checks h(), k(), the page area and UI() in that order, giving 1, 2, 3 or 4, and 0 when none
     * applies.
     */
    public int getAxis() {
        PivotFieldContainer axis = this.VI();
        if (axis == QI().h()) return 1;
        if (axis == QI().k()) return 2;
        if (axis == QI().l()) return 3;
        if (UI()) return 4;
        return 0;
    }

    public String getSubtotalCaption() {
        return null;
    }

    public boolean showDropDowns() {
        return true;
    }

    public boolean hasHiddenLevel() {
        return false;
    }

    public String getUniqueMemberProperty() {
        return null;
    }

    public boolean wantCompact() {
        return this.wantCompact;
    }

    public boolean allItemsAreExpanded() {
        return false;
    }

    public int getNumFmtId() {
        return 0;
    }

    public boolean wantOutline() {
        return this.isOutline();
    }

    public boolean wantTopSubtotals() {
        return this.isTopSubtotals();
    }

    public boolean allowDragToRow() {
        return this.isDragToRow();
    }

    public boolean allowDragToColumn() {
        return this.isDragToColumn();
    }

    public boolean allowMultipleItemsSelection() {
        return false;
    }

    public boolean allowDragToPage() {
        return this.isDragToPage();
    }

    public boolean allowDragToData() {
        return true;
    }

    public boolean allowDragOff() {
        return this.isDragOff();
    }

    public boolean wantAllItemsShown() {
        return this.isShowAllItems();
    }

    public boolean wantBlankRows() {
        return this.isBlankRows();
    }

    public boolean isServerField() {
        return false;
    }

    public boolean wantTopAutoShow() {
        return this.isTopAutoShow();
    }

    public boolean hasMeasureFilter() {
        return false;
    }

    public boolean wantNewItemsInFilter() {
        return true;
    }

    public int getItemPageCount() {
        return this.getAutoShowCount();
    }

    /**
     * Inverse of setSortType: 0 when off, 1 ascending, 2 descending.
     */
    public int getSortType() {
        return this.isAutoSortEnabled() ? (this.isSortAscending() ? 1 : 2) : 0;
    }

    public boolean wantDataSourceOrder() {
        return false;
    }

    public boolean isNonAutoSortDefault() {
        return false;
    }

    /**
     * Always recomputes from the current summary source instead of returning the stored index.
     */
    public int getAutoShowRankBy() {
        return this.autoShowSourceIndex(true);
    }

    public boolean showPropertyCell() {
        return false;
    }

    public boolean showPropertyTip() {
        return false;
    }

    public String getPageName() {
        return null;
    }

    public String getPageCaption() {
        return null;
    }

    /**
     * Custom subtotals also count as wanted; only the none type returns false.
     */
    public boolean wantDefaultSubtotal() {
        return this.getSubtotalType() != AB.ESubtotalType.eNone;
    }
}
