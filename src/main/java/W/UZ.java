/*
 * Keeps an ordered list of field entries, calculated-field formulas, calculated-item rules, record
 * counters and refresh metadata, and lets a producer repopulate them. i() hands this object to
 * producer.refresh. The fill methods work as a sequence: start maps the incoming names onto
 * entries and records them in currentFields, the put methods write into currentFields by column
 * position, and done runs passes over every entry, collects field usage from listeners and
 * broadcasts the change event. Listeners are reached only through Event objects built once per
 * instance, and some of them carry an entry in a slot that is set before each broadcast and
 * cleared after it. Copies are made through the copy constructor and applyStrategy, and compare
 * checks the scalar state before it compares the producers.
 */
package W;

import app.pivot.PivotFieldFilter;
import app.pivot.RuleList;
import app.core.ResourceException;
import CI.EZ;
import CI.GS;
import CI.IJ;
import app.core.DateTimeHelper;
import CI.JD;
import CI.MC;
import CI.XI;

import T.EK;
import T.ID;
import T.PZ;
import T.QZ;
import T.RZ;
import T.UI;
import app.shape.Worksheet;

import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;

public class UZ extends IJ
        implements E_2, T.YB, EZ {

    /**
     * Binds the base listener list to the Listener interface and dispatches each event by casting
     * it to Event and calling its notify. The interface class is loaded by name once and kept in
     * the static classQZ; if loading fails, classForName returns null and that null is what
     * reaches the superclass.
     */
    public static class ListenerList extends app.core.ListenerList {
        /**
         * Only Event instances and Listener listeners may pass through this list, or the casts
         * throw ClassCastException.
         */
        protected void notifyListener(EventListener l, EventObject e) {
            ((Event)e).notify(((Listener)l));
        }

        public ListenerList() {
            super(classQZ != null ? classQZ : (classQZ = classForName("W.UZ$Listener")));
        }
    }

    public class UnitTestInterface extends JD {
    }

    /**
     * onCacheChanged is sent from done, c() and I(Listener); onFindUsedFields from markUsedFields
     * and findUsedFields; the three group callbacks from Z(BZ), C(BZ) and B(BZ).
     */
    public static interface Listener extends EventListener {
        public void onCacheChanged(UZ cache);

        public void onFindUsedFields(UZ cache);

        public void onCalcItemDeleted();

        public void onStartGroup(BZ calculatedItem);

        public void onFinishGroup(BZ calculatedItem);

        public void onFinishUngroup(BZ calculatedItem);
    }

    /**
     * The source is always the owning UZ, so getCache can cast it; mItem is the slot that the
     * group events pass to their callbacks.
     */
    protected abstract static class Event extends EventObject {
        public UZ getCache() { return (UZ)getSource(); }

        Event(UZ source) {	super(source); }

        protected abstract void notify(Listener l);

        protected BZ I() { return mItem; }

        protected void I(BZ item) { mItem = item; }

        private BZ mItem;
    }

    private final ListenerList listeners = new ListenerList();

    /**
     * Each event is created once and reused for every broadcast. For the item-carrying ones, a
     * nested broadcast of the same event would overwrite the slot and then clear it before the
     * outer broadcast finished.
     */
    private Event cacheChangedEvent = new Event(this) {
        protected void notify(Listener l) { l.onCacheChanged(this.getCache()); }
    };
    private Event findUsedFieldsEvent = new Event(this) {
        protected void notify(Listener l) { l.onFindUsedFields(this.getCache()); }
    };
    private Event calcItemDeletedEvent = new Event(this) {
        protected void notify(Listener l) { l.onCalcItemDeleted(); }
    };
    private Event startGroupEvent = new Event(this) {
        protected void notify(Listener l) { l.onStartGroup(this.I()); }
    };
    private Event finishGroupEvent = new Event(this) {
        protected void notify(Listener l) { l.onFinishGroup(this.I()); }
    };
    private Event finishUngroupEvent = new Event(this) {
        protected void notify(Listener l) { l.onFinishUngroup(this.I()); }
    };

    /**
     * The six option flags are read only through D, F, J, S, A and E and written through the
     * boolean overloads; the worksheet constructor sets option1 and option6 to true and the rest
     * to false.
     */
    private boolean option2 	= false;
    private boolean option6;
    private boolean option5		= false;
    /**
     * Set by EYFN when start's compaction shrinks the entry list; reset by clearPendingChanges at
     * the end of done.
     */
    private boolean layoutChanged			= false;
    private boolean option4 		= false;
    private boolean option3 		= false;
    private boolean option1;
    /**
     * Set to fields.length by start; it bounds the n() pass in done and the entries touched when a
     * calculated-item rule is removed.
     */
    private int sourceFieldCount = 0;
    /**
     * start resets it to zero and each no-argument startRow adds one; S compares it with a marker
     * count.
     */
    private int recordCount = 0;
    private int secondaryCount = 0;
    /**
     * start clears it; S sets it when its consistency check fails; B() reports its inverse.
     */
    private boolean invalid = false;
    private CI.R_2 refreshedBy = null;
    private double refreshedDate = 0;
    /**
     * All three versions start at 3, and i() resets refreshedVersion to 3 on each refresh.
     */
    private int createdVersion = 3;
    private int refreshedVersion = 3;
    private int minRefreshVersion = 3;


    /**
     * Order matters: start moves entries so that position n matches the n-th incoming name, and
     * several passes index entries by position.
     */
    private final BZ.Array cacheFields = new BZ.Array();
    /**
     * Each formula here is linked both ways to one entry in cacheFields, through setFieldDef on
     * the formula and setField on the entry.
     */
    private final OB.Array calcFieldFormulas = new OB.Array();
    private final UI document;

    /**
     * dataSourceType decides the producer's concrete type: 0 means it is cast to PZ and 3 means it
     * is cast to OS, as setProducer arranges.
     */
    private ID producer;

    private short dataSourceType;

    private String connectionId = null;

    private final RuleList calcItems = new RuleList();
    /**
     * Non-null only while the producer is an OS; setProducer and clear reset it.
     */
    private OS externalSource;

    /**
     * Holds the entries of the current fill in the order of the names passed to start, so column
     * nIndex of a put call maps to currentFields entry nIndex; emptied by start and by a completed
     * done.
     */
    private final BZ.Array currentFields = new BZ.Array();

    /**
     * Constructor is used for making a copy.
     */
    protected UZ(UZ source, CI.SI addr) {
        // Only document is set here; the other fields keep their declared initial values.
        super(source, addr);

        document = (UI) CI.JC.getDstCopy(source.document, addr);
    }

    /**
     * The producer stays null and dataSourceType stays 0 until setProducer or the engine
     * constructor supplies them.
     */
    public UZ(UI worksheet) {
        document = worksheet;
        option1 		= true;
        option2		= false;
        option3		= false;
        option4 		= false;
        option5		= false;
        option6		= true;
    }

    /**
     * Sets the type directly rather than through setProducer, so externalSource stays null.
     */
    public UZ(UI doc, PZ engine) {
        this(doc);

        dataSourceType = 0;
        producer = engine;
    }



    @Override
    public CI.KB newInstanceEx(CI.SI addr) {
        return new UZ(this, addr);
    }

    @Override
    protected void applyStrategy(CI.X_2 dst, CI.SI addr, XI options) {
        UZ dstObj = (UZ)dst;
        options.borrowedFinal().copy(dstObj.document, this.document, addr);

        XI.CopyMethod copyMethod = options.full();
        copyMethod.copy(dstObj.listeners, 			this.listeners, 			addr);
        option1 = copyMethod.assign(dstObj.option1, 		this.option1, 		addr);
        option2 = copyMethod.assign(dstObj.option2, 	this.option2, 	addr);
        option3 = copyMethod.assign(dstObj.option3, 		this.option3, 		addr);
        option4 = copyMethod.assign(dstObj.option4, 		this.option4, 		addr);
        option5 = copyMethod.assign(dstObj.option5, 		this.option5, 		addr);
        option6 = copyMethod.assign(dstObj.option6, 		this.option6, 		addr);
        invalid = copyMethod.assign(dstObj.invalid, 			this.invalid, 			addr);
        dataSourceType  = copyMethod.assign(dstObj.dataSourceType,  	this.dataSourceType,  	addr);
        recordCount = copyMethod.assign(dstObj.recordCount, 		this.recordCount, 		addr);
        secondaryCount = copyMethod.assign(dstObj.secondaryCount, 	this.secondaryCount, 	addr);
        sourceFieldCount = copyMethod.assign(dstObj.sourceFieldCount, 		this.sourceFieldCount, 		addr);
        refreshedBy = dstObj.refreshedBy != null ? new CI.R_2(dstObj.refreshedBy) : null;
        refreshedDate = copyMethod.assign(dstObj.refreshedDate, 	this.refreshedDate, 		addr);
        createdVersion = copyMethod.assign(dstObj.createdVersion, 		this.createdVersion, 		addr);
        refreshedVersion = copyMethod.assign(dstObj.refreshedVersion, 		this.refreshedVersion, 		addr);
        minRefreshVersion = copyMethod.assign(dstObj.minRefreshVersion, 		this.minRefreshVersion, 		addr);
        copyMethod.copy(dstObj.calcFieldFormulas, 			this.calcFieldFormulas, 		addr);
        copyMethod.copy(dstObj.cacheFields, 	this.cacheFields,addr);
        copyMethod.copy(dstObj.calcItems, 		this.calcItems, 		addr);
        externalSource = (OS)copyMethod.clone(dstObj.externalSource, this.externalSource, addr);

        /*
         * set engine by itself
         */
        super.applyStrategy(dst, addr, options);
        producer = (ID)options.borrowed().clone(dstObj.producer, this.producer, addr);
    }


    @Override
    public int compare(CI.X_2 x, CI.SI addr) {
        UZ dstObj = (UZ)x;

        if (refreshedDate != dstObj.refreshedDate||
                recordCount != dstObj.recordCount ||
                invalid != dstObj.invalid ||
                secondaryCount != dstObj.secondaryCount ||
                sourceFieldCount != dstObj.sourceFieldCount ||
                dataSourceType != dstObj.dataSourceType ||
                (refreshedBy != null ? (refreshedBy.compare(this.L(), dstObj.refreshedBy, true) != 0) : (dstObj.refreshedBy  != null)) ||
                ((option1 			!= dstObj.option1) || (option2	!= dstObj.option2) || (option3 		!= dstObj.option3) || (option4 		!= dstObj.option4) || (option5		!= dstObj.option5) || (option6		!= dstObj.option6)) ||
                !cacheFields.equals(dstObj.cacheFields	)
        ) {
            return 1;
        }
        /* compare instances and iff equal compare properties of instances */

        switch (dataSourceType) {
            case 0:
                return (((PZ)this.producer).isCopyOfSame((PZ)dstObj.producer)) ? 0 : 1;
            case 3:
                return ((OS)this.producer).compare((OS)dstObj.producer, addr);
        }
        return 1;
    }

    @Override
    public void clear() {
        if (producer != null) {
            producer = null;
            externalSource = null;
        }
    }

    /**
     * True when at least one listener is registered.
     */
    public boolean Z() { return listeners.size() > 0; }

    /**
     * Maps type 0 to eList and type 3 to eSXExternalData; any other type yields null.
     */
    protected EC.EType C() {
        switch (dataSourceType) {
            case 0:
                return EC.EType.eList;

            case 3:
                return EC.EType.eSXExternalData;
        }
        return null;
    }

    protected final boolean B() { return !invalid;	}
    protected final boolean D() { return option1; }
    protected final boolean F() { return option2;}
    protected final boolean J() { return option3; }
    protected final boolean S() { return option4; }
    protected final boolean A() { return option5; }
    protected final boolean E() { return option6; }

    protected final RuleList G() { return calcItems; }



    protected final void I(boolean value) { option1 = value; }
    protected final void Z(boolean value) { option2 = value; }
    protected final void C(boolean value) { option3 = value; }
    protected final void B(boolean value) { option4 = value; }
    protected final void D(boolean value) { option5 = value; }
    protected final void F(boolean value) { option6 = value; }
    protected final void EYFN() { layoutChanged = true; }
    /**
     * Called at the end of done, so every completed fill empties calcItems and clears the layout
     * mark.
     */
    private void clearPendingChanges() { calcItems.clear(); layoutChanged = false; }

    /**
     * These setters are told apart only by their parameter type: int sets recordCount, and the
     * named variants set secondaryCount and sourceFieldCount.
     */
    protected final void I(int value) { recordCount = value; }
    protected final void Z(int value) { secondaryCount = value; }
    protected final void C(int value) { sourceFieldCount = value; }
    protected final void I(CI.R_2 value) { refreshedBy = value; }
    protected final void I(double value) { refreshedDate = value; }

    public final void setDataSourceType(short eDataSourceType) { dataSourceType = eDataSourceType; }

    protected void B(int nCapacity) {
        cacheFields.preAllocate(nCapacity);
    }

    protected ID H() {
        return producer;
    }

    /**
     * externalSource is cleared first, so a later non-OS producer never keeps a stale one. A PZ
     * sets type 0. An OS sets type 3, becomes externalSource and receives this cache as its
     * target. Any other producer leaves dataSourceType unchanged.
     */
    public void setProducer(ID producer) {

        this.producer = producer;
        externalSource = null;

        if (producer instanceof PZ) {
            this.setDataSourceType((short) 0);
        } else if (producer instanceof OS) {
            externalSource = (OS) producer;
            this.setDataSourceType((short) 3);
            ((OS)producer).setTarget(this);
        }
    }

    public final UI K() {
        return document;
    }

    /**
     * The document's group provides the locale context used for name comparison and date
     * conversion.
     */
    protected final app.core.LockableGroup L() {
        return K().getGroup();
    }

    protected int M() { return recordCount; }
    protected int N() { return cacheFields.getSize(); }
    protected int O() { return sourceFieldCount; }
    public int P() { return calcItems.getCount(); }
    protected CS D(int nIndex) { return calcItems.getItem(nIndex); }
    /**
     * Goes through addIfNotSuperseded, so the rule may not be added.
     */
    protected void I(CS item) { calcItems.addIfNotSuperseded(item); }
    protected int Q() { return calcFieldFormulas.getSize(); }
    protected OB.Field F(int nIndex) { return (OB.Field)calcFieldFormulas.I(nIndex); }
    /**
     * An index equal to Q() appends the formula. Any other index leaves the list unchanged and
     * instead links field with the entry of the formula at nNewIndex in both directions. For
     * example, with Q() == 3, index 3 appends and index 1 relinks.
     */
    protected void I(OB.Field field, int nNewIndex) {
        if (nNewIndex == Q()) {
            calcFieldFormulas.add(field);
        } else {
            BZ item = ((OB.Field)calcFieldFormulas.I(nNewIndex)).getFieldDef();
            field.setFieldDef(item);
            ((ZC)item).setField(field);
        }
    }

    protected short R() { return dataSourceType; }

    protected double T() { return refreshedDate; }

    /**
     * Each call re-initializes refreshedBy from the user.name system property, so the reported
     * name is always the current process user, even after setRefreshedBy stored something else.
     */
    protected String U() {
        if (refreshedBy == null) {
            refreshedBy = new CI.R_2();
        }
        refreshedBy.init(System.getProperty("user.name"));
        return refreshedBy.toString();
    }

    private CI.OJ stringComparator;

    /**
     * Created on first use from the document group and kept for the life of this object.
     */
    protected final CI.OJ V() {
        if(stringComparator == null) {
            stringComparator = CI.CB.getStringComparator(this.L());
        }
        return stringComparator;
    }

    protected BZ J(int nIndex) {

        return (BZ)cacheFields.getObject(nIndex);
    }

    /**
     * Appends a new entry of the calculated or the plain kind, then resets every new index to its
     * position.
     */
    protected BZ J(boolean isCalculatedField) {
        BZ item = isCalculatedField ? new ZC(this) : new BZ(this);

        cacheFields.add(item);
        cacheFields.setNewIndexToIdentity();
        return (BZ)item;
    }

    /**
     * The legacy new index is set to the entry's position before it is appended; the identity
     * reset is left to the caller, as start does after its loop.
     */
    protected BZ Z(CI.R_2 name) {
        BZ item = new BZ(this, name);

        item.setLegacyNewIndex(cacheFields.getSize());
        cacheFields.add(item);
        return item;
    }

    protected void I(BZ item) {
        cacheFields.remove(item);
        cacheFields.setNewIndexToIdentity();
    }

    public app.core.ListenerList getListenerList() {
        return listeners;
    }

    /**
     * Sends the change event to one listener directly, without going through the list.
     */
    protected void I(Listener l) {
        cacheChangedEvent.notify(l);
    }

    protected void W() {
        for (int nItem = 0; nItem < cacheFields.getSize(); nItem++) {
            ((BZ)cacheFields.I(nItem)).k();
        }
    }

    /**
     * Order: l() on every entry, name updates on every formula, then calcItems.updateAll, and
     * finally each rule's data is applied to this cache.
     */
    protected void X() {
        int nItem;
        for (nItem = 0; nItem < cacheFields.getSize(); nItem++) {
            ((BZ)cacheFields.I(nItem)).l();
        }
        for (nItem = 0; nItem < Q(); nItem++) {
            ((OB.Field)F(nItem)).updateNames();
        }
        calcItems.updateAll();

        // nItem-- > 0 visits P()-1 down to 0, so rules are applied from last to first.
        for (nItem = P(); nItem-- > 0; ) {
            ((OB.Item)((CS)calcItems.getItem(nItem)).getData()).apply(this);
        }
    }


    /**
     * New indexes are reset to positions before d() runs on the entries from last to first.
     */
    protected void Y() {
        cacheFields.setNewIndexToIdentity();
        for (int nItem = N(); --nItem >= 0; ) {
            ((BZ)cacheFields.I(nItem)).d();
        }
    }

    /**
     * The flags and bit mask passed in are not read; the method only marks the PZ producer (type
     * 0), every calculated-item formula and the calculated-field formulas as used.
     */
    public void visitAllFormulas(boolean isBinary, boolean isString, boolean argument1, boolean argument2, short visitBitFlags) throws InterruptedException {
        if ((producer != null) && (R() == 0)) {
            ((PZ)producer).setUsed();
        }
        for (int nItem = 0; nItem < calcItems.getCount(); nItem++) {
            OB.Item item = (OB.Item)calcItems.getItem(nItem).getData();

            if ((item != null) && (item.getFormula() != null)) {
                item.getFormula().setUsed();
            }
        }
        calcFieldFormulas.I();
    }


    // Refresh cache

    public void i() throws ResourceException {
        // A null producer makes this throw NullPointerException before the date and version
        // change.
        producer.refresh(this);
        refreshedDate = DateTimeHelper.getCurrentExcelTime();
        refreshedVersion = 3;
    }

    /**
     * Maps each incoming name onto an entry and reorders cacheFields so that entry n sits at
     * position n. A found entry that passes the X, W().A() and K checks is reused. Otherwise a new
     * entry is created unless an earlier position already carries the name, in which case the loop
     * retries with a numbered name. Entries not matched by any name are then dropped by
     * compaction.
     */
    public void start(CI.R_2[] fields, GS[] sharedItems) {
        invalid = false;
        L();
        // Marks every new index unused so that only entries matched in this pass are flagged; the
        // identity reset after the loop restores positions.
        cacheFields.setNewIndexToUnused();
        currentFields.clear();
        for (int nField = 0; nField < fields.length; nField++) {

            CI.R_2 name = fields[nField];
            int nDupl = 0;
            BZ actualItem;

            do {
                // The first attempt uses the name as given, and later attempts append the counter
                // from 2 upward: two incoming "A" columns where the second clashes with the first
                // become "A" and "A2".
                if (nDupl++ > 0) {
                    name = new CI.R_2(fields[nField]);
                    name.append(nDupl);
                }

                int nIndex = cacheFields.I(name, nField - 1);
                actualItem = (nIndex >= 0 ? (BZ)cacheFields.I(nIndex) : null);	// find item

                if (actualItem != null &&
                        (!actualItem.X() || actualItem.W().A()) &&
                        !actualItem.K())
                {
                    // Moving the reused entry to position nField keeps positions 0..nField in
                    // incoming order, which the duplicate scan below and the column indexing rely
                    // on.
                    if (nField != nIndex) {							// move it
                        cacheFields.delete(nIndex, 1);
                        cacheFields.insert(actualItem, nField);
                    }
                    actualItem.setUsedIndexFlag();
                    actualItem.o();
                } else {
                    int idx;
                    // Compares with the document locale, against the names at positions
                    // 0..nField-1 only.
                    for (idx = 0; idx < nField; idx++) {
                        if (name.compare(L(), J(idx).getName(), true) == 0) {
                            break;
                        }
                    }
                    if (idx < nField) {
                        // name already used by an earlier field: retry with a numbered name
                        actualItem = null;
                    } else {
                        // Z appends the new entry at the end, so it is moved to position nField
                        // when that is not the end.
                        actualItem = Z(name);
                        actualItem.setUninitializedIndexFlag();
                        if (cacheFields.getSize() - 1 != nField) {
                            cacheFields.delete(cacheFields.getSize() - 1, 1);
                            cacheFields.insert(actualItem, nField);
                        }
                    }
                }
            } while (actualItem == null);

            currentFields.add(actualItem);
            actualItem.V();
            actualItem.Y();

            // When sharedItems is non-null it is indexed like fields and must be at least as long.
            if (sharedItems != null) {
                actualItem.I(sharedItems[nField]);
            }

        }
        for (int nField = 0; nField < cacheFields.getSize(); nField++) {
            BZ item = J(nField);
            if (item.K()) {
                item.setUsed();
            }
        }
        int nOldSize = cacheFields.getSize();
        // If compaction removed unmatched entries, the layout is marked changed.
        cacheFields.compact(0);
        if (cacheFields.getSize() != nOldSize) {
            EYFN();
        }
        cacheFields.setNewIndexToIdentity();
        // sourceFieldCount becomes the number of incoming names, and recordCount restarts at zero
        // for the rows that follow.
        C(fields.length);
        recordCount = 0;
    }

    public void start(int nNumItems) {
        // Only the name-based start is supported; this overload always throws.
        throw new java.lang.UnsupportedOperationException();
    }

    /**
     * The keyed variant does not count the row; only the no-argument startRow increments
     * recordCount.
     */
    public void startRow(CI.R_2 key) {
    }

    public void startRow() {
        recordCount++;
    }

    /**
     * Finalizes a fill in a fixed order. j() runs on every entry when isRefresh is set, otherwise
     * only on entries whose B() is true. Then e() runs from last to first, usage is collected, the
     * g, h, n and d passes run, pending changes are cleared, listeners are told, and finally s()
     * (for entries flagged in start) and f() run from last to first.
     */
    public void done(boolean isRefresh) {
        try {
            int szField = cacheFields.getSize();
            int nField;

            for (nField = 0; nField < szField; nField++) {
                BZ item = (BZ)cacheFields.I(nField);
                if (isRefresh || item.B()) {
                    item.j();
                }
            }
            for (nField = szField; --nField >= 0;) {
                ((BZ)cacheFields.I(nField)).e();
            }
            markUsedFields();

            // Read again after usage collection so the later passes cover the list as it stands
            // then.
            szField = cacheFields.getSize();

            for (nField = 0; nField < szField; nField++) {
                ((BZ)cacheFields.I(nField)).g();
            }
            for (nField = 0; nField < szField; nField++) {
                ((BZ)cacheFields.I(nField)).h();
            }
            // Bounded by sourceFieldCount, so only the entries matched by start get n(), not
            // entries added after them.
            for (nField = 0; nField < O(); nField++) {
                ((BZ)cacheFields.I(nField)).n();
            }
            for (nField = 0; nField < szField; nField++) {
                ((BZ)cacheFields.I(nField)).d();
            }
            // Cleared before the broadcast, so listeners already see an empty calcItems.
            clearPendingChanges();

            listeners.notifyAll(cacheChangedEvent);

            for (nField = szField; --nField >= 0;) {
                BZ item = (BZ)cacheFields.I(nField);
                if (item.isUsedIndexFlag()) {
                    item.s();
                }
                item.f();
            }
            currentFields.clear();
        } catch(ResourceException t) {
        }
    }

    /**
     * Resets both usage flags on every entry so that listeners start from a clean state.
     */
    private void resetFieldUsage() {
        int numberOfItems = cacheFields.getSize();
        for (int i = 0; i < numberOfItems; i++) {
            BZ item = (BZ)cacheFields.I(i);
            item.M(false);
            item.N(false);
        }
    }
    /**
     * Listeners mark entries during the find-used-fields broadcast; each entry whose N() is still
     * false afterwards gets a().
     */
    private void markUsedFields() throws ResourceException {
        resetFieldUsage();
        listeners.notifyAll(findUsedFieldsEvent);

        int numberOfItems = cacheFields.getSize();
        for (int i = 0; i < numberOfItems; i++) {
            BZ item = (BZ)cacheFields.I(i);
            if (!item.N()) {
                item.a();
            }
        }
    }

    /**
     * nIndex is the column position from start's field list, looked up in currentFields.
     */
    public void putBoolean(int nIndex, boolean value) {
        currentFields.I(nIndex).I(value, true);
    }

    private DateTimeHelper dateTime;
    /**
     * The helper is created on first use and reused; it converts the serial value with the
     * document locale and fills the year-to-second fields that are passed on.
     */
    public void putDateTime(int nIndex, double datetime) {
        BZ item = currentFields.I(nIndex);
        if (dateTime == null) {
            dateTime = new DateTimeHelper();
        }
        dateTime.numberToDateTime(document.getGroup().getBasicLocaleInfo(), datetime, 3);
        item.I(dateTime.m_nYear, dateTime.m_nMonth, dateTime.m_nDay, dateTime.m_nHour, dateTime.m_nMinute, dateTime.m_nSecond, true);
    }

    /**
     * java.util.Date counts years from 1900 and months from zero, so the offsets give the calendar
     * year and month 1-12; the getters use the default time zone.
     */
    public void putDateTime(int nIndex, Date datetime) {
        BZ item = currentFields.I(nIndex);
        item.I(
                datetime.getYear() + 1900,
                datetime.getMonth() + 1,
                datetime.getDate(),
                datetime.getHours(),
                datetime.getMinutes(),
                datetime.getSeconds(),
                true
        );
    }

    public void putDouble(int nIndex, double value) {
        currentFields.I(nIndex).I(value, true);
    }

    public void putError(int nIndex, int err) {
        currentFields.I(nIndex).I(err, false, true);
    }

    public void putText(int nIndex, CI.R_2 value) {
        // Text longer than 255 characters is replaced by a new string holding the first 255; for
        // example a 300-character value keeps characters 0-254, and the caller's object is not
        // modified.
        if (value.m_nLength > 255) {
            value = new CI.R_2(value.m_chars, 0, 255);
        }
        currentFields.I(nIndex).Z(value, true);
    }

    public void putEmpty(int nIndex) {
        currentFields.I(nIndex).O(true);
    }

    /**
     * Capability answers for the producer: column labels and value formats are wanted, row labels
     * are not.
     */
    public boolean wantsRowLabels() {
        return false;
    }

    public boolean wantsColLabels() {
        return true;
    }

    public boolean requiresLabels() {
        return true;
    }

    public boolean wantsValueFormats() {
        return true;
    }

    protected void z() {
        cacheFields.setNewIndexToIdentity();
    }

    protected void c() throws ResourceException {
        listeners.notifyAll(cacheChangedEvent);
    }

    /**
     * The entry is placed in the event slot for the broadcast and cleared afterwards; if a
     * listener throws, the slot keeps the entry because there is no finally.
     */
    public void Z(BZ item) throws ResourceException {
        startGroupEvent.I(item);
        listeners.notifyAll(startGroupEvent);
        startGroupEvent.I(null);
    }

    protected void C(BZ item) throws ResourceException {
        finishGroupEvent.I(item);
        listeners.notifyAll(finishGroupEvent);
        finishGroupEvent.I(null);
    }

    protected void B(BZ item) throws ResourceException {
        finishUngroupEvent.I(item);
        listeners.notifyAll(finishUngroupEvent);
        finishUngroupEvent.I(null);
    }


    // Builds a name from fname and the first number (from 2 on) that no field uses yet
    protected CI.R_2 C(CI.R_2 fname) {
        // Starts at 2 and scans all N() entries; on a clash it increments the number and rescans.
        // With entries "Sum2" and "Sum3", fname "Sum" yields "Sum4". Entries with null names are
        // skipped, and the bare fname itself is never tried.
        int nFieldMax  = N();
        CI.R_2 name = new CI.R_2();

        for (int nNumber = 2; ; ) {

            name.init(fname);
            name.append(nNumber);

            int nField;
            for (nField = 0; nField < nFieldMax; nField++) {

                CI.R_2 uniqname = J(nField).getName();
                if (uniqname != null &&
                        V().compare(name.m_chars, name.m_nLength, uniqname.m_chars, uniqname.m_nLength, true) == 0)
                {
                    ++nNumber; break;
                }
            }
            if (nField >= nFieldMax) {
                return name;
            }
        }
    }


    /**
     * The parameters arrive new-then-old but moveItem takes old-then-new; a broadcast follows.
     */
    protected void I(int nNewIndex, int nOldIndex) throws ResourceException {
        calcItems.moveItem(nOldIndex, nNewIndex);
        c();
    }


    /**
     * Removes the rule at nIndex, then rebuilds state: V() on each of the first sourceFieldCount
     * entries, B() on every remaining rule, and I(parser) on those same entries. Y() then restores
     * the new indexes before the change broadcast.
     */
    protected void I(int nIndex, PivotFieldFilter parser) throws ResourceException {
        BZ item;

        calcItems.removeItem(calcItems.getItem(nIndex));
        cacheFields.setNewIndexToUnused();
        for (int i = 0; i < sourceFieldCount; i++) {
            ((BZ)J(i)).V();
        }
        int nCount = P();
        for (int i = 0; i < nCount; i++) {
            ((CS)D(i)).B();
        }
        for (int i = 0; i < sourceFieldCount; i++) {
            item = (BZ)J(i);
            item.I(parser);
        }
        Y();
        c();
    }

    protected void I(CI.R_2 name, CI.R_2 formulaStr, PivotFieldFilter xparser, CI.E_2 scriptTextType)
            throws ResourceException
    {
        QZ parser;
        RZ formula;
        int nIndex;
        ZC calcItem = null;

        //
        // Check the name

        XF document;
        // Looks the name up in the parser's pivot context. A name that belongs to a non-calculated
        // definition throws LC eCalcName; a calculated one is redefined in place through its
        // engine entry.
        document = xparser.getPivotContext();
        nIndex = document.Z(name);
        if (nIndex >= 0) {
            CB prevDef = document.S(nIndex);
            if (!prevDef.isCalculatedField()) {
                throw new LC(LC.eCalcName);
            }

            calcItem = (ZC)prevDef.getEngine();
        }

        //
        // Parse the formula
        //
        if (formulaStr.charAt(0) == '=') {
            formulaStr = formulaStr.substring(1);
        }

        // Resets the shared parser context and fixes its matching options before parsing, so state
        // from an earlier parse does not leak in.
        xparser.clear();
        xparser.setAllowNumeric(true);
        xparser.setMatchAll(false);
        xparser.setStripQuotes(false);
        xparser.setEmptyOnMatch(false);

        parser = K().getCalcEngine();
        formula = parser.parse(formulaStr, K(), xparser, null, scriptTextType);

        OB.Field newCalcName= new OB.Field(null, formula, xparser.cloneItems());

        /*
         * check for circular references: walk the referenced calculated items and examine their formulas in turn
         */
        if (calcItem != null) {

            int   nStack;
            int[] calcItemIndex 	= new int[Q() + 1];
            int[] nRefFait  = new int[Q() + 1];
            OB.Field tada = newCalcName;

            calcFieldFormulas.find(calcItem.getField());

            nStack = 0;
            calcItemIndex[nStack] = calcItem.getLegacyNewIndex();
            nRefFait[nStack] = 0;
            do {

                if (tada.getNameCount()  > 0) {
                    int nRef;

                    for (nRef = nRefFait[nStack]; nRef < tada.getNameCount(); nRef++) {
                        GD refName =  tada.getName(nRef);

                        if (!refName.isNameError()) {
                            BZ refItem = refName.getSheetRef();

                            if (refItem.K()) {
                                int nFirstFait = refItem.getLegacyNewIndex();

                                for (int j = 0; j <= nStack; j++) {
                                    if (nFirstFait == calcItemIndex[j]) {
                                        throw new JC(JC.eCircularFields);
                                    }
                                }
                                // A push saves the resume point and raises nStack by two, because
                                // the loop condition nStack-- > 0 takes one back; when no push
                                // happened, that same decrement pops a level.
                                nRefFait[nStack] = nRef + 1;
                                nStack++;
                                nRefFait[nStack] = 0;
                                calcItemIndex[nStack] = nFirstFait;
                                nStack++;
                                break;
                            }
                        }
                    }
                }

                // Level 0 examines newCalcName rather than the stored formula, so the new text is
                // the one checked. Unwinding to level 0 re-fetches calcItem by J from
                // calcItemIndex[0].
                if (nStack > 0) {
                    calcItem = (ZC)J(calcItemIndex[nStack - 1]);
                    tada =  (nStack != 1 ? calcItem.getField() : newCalcName);
                }
            }
            while (nStack-- > 0);
        }

        // A new definition gets an appended calculated entry and an appended formula; a
        // redefinition replaces the old formula at its position in calcFieldFormulas.
        if (calcItem == null) {
            calcItem = (ZC)J(true);

            calcItem.I(name);

            calcFieldFormulas.add(newCalcName);
        } else {
            int nId = calcFieldFormulas.find(calcItem.getField());
            calcFieldFormulas.setObject(nId, newCalcName);
        }

        // Links entry and formula in both directions, which I(ZC) and the cycle walk rely on.
        calcItem.setField(newCalcName);

        newCalcName.setFieldDef(calcItem);

        c();
    }

    /**
     * Removes the formula and the entry, and resets indexes so that the later entries shift down,
     * before broadcasting.
     */
    protected void I(ZC calcItem) throws ResourceException {
        calcFieldFormulas.remove(calcItem.getField());
        cacheFields.remove(calcItem);
        cacheFields.setNewIndexToIdentity();
        c();
    }

    protected void S(int nNumMarkers) {
        // Valid only with at least one entry, a non-zero sourceFieldCount and recordCount equal to
        // nNumMarkers: with 4 entries, 3 source fields and 100 records, S(100) leaves it valid and
        // S(99) marks it invalid.
        invalid = false;

        if ((N() > 0) && (sourceFieldCount > 0) && (recordCount == nNumMarkers)) {
            return;
        }
        invalid = true;
    }

    public int findFieldIndex(A_2 field) {
        return cacheFields.find(field);
    }

    protected RuleList.LastRelevantEvaluator I(XF document) {
        // The evaluator is an inner instance of calcItems and reads that live list.
        return calcItems.new LastRelevantEvaluator(document);
    }

    static Class classQZ;

    /**
     * On failure it prints the stack trace and returns null instead of throwing.
     */
    static Class classForName(String x1) {
        try {
            return Class.forName(x1);
        }
        catch(ClassNotFoundException x2) {
            x2.printStackTrace();
        }
        return null;
    }

    @Override
    public void setEnableRefresh(boolean bEnable) {
    }

    @Override
    public void setRefreshedBy(String sRefreshedBy) {
        I(new CI.R_2(sRefreshedBy));
    }

    @Override
    public void setRefreshedDate(double nRefreshedDate) {
        I(nRefreshedDate);
    }

    @Override
    public void setCreatedVersion(int nVersion) {
        this.createdVersion = nVersion;
    }

    @Override
    public void setRefreshedVersion(int nVersion) {
        this.refreshedVersion = nVersion;
    }

    @Override
    public void setMinRefreshableVersion(int nVersion) {
        this.minRefreshVersion = nVersion;
    }

    @Override
    public void setRecordCount(int cRecords) {
        I(cRecords);
    }

    @Override
    public void setSheetSource(
            String sheetName, EK ref)
            throws UB, TB
    {
        // Asks the calc engine for a consolidation range and installs it through setProducer, so
        // the type follows the range's runtime class.
        setProducer(
                K().
                        getCalcEngine().
                        getConsolidationRange(K(), sheetName, ref)
        );
    }

    @Override
    public void setSheetSource(T.XD definedName) throws T.CA, MC {
        QZ engine = K().getCalcEngine();
        RZ  name = engine.nameToFormula(definedName);
        // A defined name with no sheet resolves against the document's first sheet.
        Worksheet sheet = definedName.m_sheet == null ? K().getSheetImpl(0) : definedName.m_sheet;

        setProducer(engine.getConsolidationRange(sheet, name, true, false));
    }

    @Override
    public void setFormula(String formulaStr) throws ResourceException
    {
        CI.R_2 formulaString = new CI.R_2(formulaStr);
        CI.E_2 group = L().getBasicLocaleInfo();
        CS calcName;
        OB.Item calcNameItem;

        QZ parser = K().getCalcEngine();
        PivotFieldFilter parserContext;

        //
        // Parse the formula
        //
        parserContext = new PivotFieldFilter(
                new XF(K(),
                        K().getSheetImpl(0),
                        this
                ));
        RZ formula =
                formulaStr != null
                        ? parser.parse(formulaString, K(),
                        K().getSheetImpl(0), 0, 0, 0, null, group)
                        : null;


        calcNameItem = new OB.Item(formula, new GD.Array());
        calcName = CS.createCalculatedItemsRule(this);
        calcName.setData(calcNameItem);
        I(calcName);
    }

    @Override
    public BZ makeField(String name, boolean calcField) {
        return borrowed(new CI.R_2(name), calcField);
    }

    BZ borrowed(CI.R_2 name, boolean isCalculatedField) {
        BZ item = isCalculatedField ? new ZC(this) : new BZ(this);

        item.I(name);
        cacheFields.add(item);
        cacheFields.setNewIndexToIdentity();
        return (BZ)item;
    }

    int b() {
        return createdVersion;
    }

    @Override
    public int getIndex() {
        return getLegacyNewIndex();
    }

    @Override
    public int getRecordCount() {
        return M();
    }

    @Override
    public int getCalculatedItemCount() {
        return this.P();
    }

    boolean d() {
        // True when the first entry's t() equals the record count.
        return J(0).t() == M();
    }

    @Override
    public int getSourceType() {
        return R();
    }

    @Override
    public String getRefreshedBy() {
        return U();
    }

    @Override
    public double getRefreshedDate() {
        return T();
    }

    @Override
    public int getRefreshedVersion() {
        return refreshedVersion;
    }

    @Override
    public int minRefreshableVersion() {
        return minRefreshVersion;
    }

    @Override
    public EK getRef() {
        EK ref = new EK();

        if (this.R() == 0) {
            ((PZ)H()).
                    getFormula(K()).
                    getRange(ref);
        }
        return ref;
    }

    @Override
    public T.XD getDefinedName() {
        if (this.R() == 0) {
            RZ f = ((PZ)H()).getFormula(K());

            return f != null ? f.getName() : null;
        }
        return null;
    }

    @Override
    public String getSheet() {
        // Type 0 asks the PZ producer; any other type reports the name of the document's first
        // sheet.
        return this.R() == 0 ? ((PZ)H()).getSheet() : K().getSheet(0).getName();
    }

    int f() { return minRefreshVersion; }

    @Override
    public void findUsedFields() throws ResourceException {
        resetFieldUsage();
        listeners.notifyAll(findUsedFieldsEvent);
    }

    @Override
    public void setConnectionID(String connectionID) {
        this.connectionId = connectionID;
    }

    @Override
    public String getConnectionID() {
        return connectionId;
    }
}
