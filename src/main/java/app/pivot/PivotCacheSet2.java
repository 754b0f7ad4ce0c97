/*
 * Keeps a book's pivot caches and routes pivot events to listeners. Caches sit in an indexed
 * collection and can be added, copied for undo or between books, and compacted. remove only flags
 * a cache; compactCaches later clears flagged caches and shrinks the collection. validate gathers
 * every worksheet's pivot ranges into a reused list and validates each. Decision listeners can
 * veto page-item renames, oversized ranges and value overwrites: a listener that answers false
 * makes the event's decide throw, and an LF from notification turns into a false return. Error and
 * change listeners get reports through onError and onChanged, and the API object registers
 * listeners while holding the book lock.
 */
package app.pivot;

import W.KC;
import W.IF;
import W.JA;
import W.UZ;
import W.XF;
import CI.GC;
import app.core.ChangeListener;
import app.core.ChangeNotifier;
import app.core.CheckedListenerList;
import CI.SI;
import CI.JC;
import CI.X_2;
import CI.FJ;
import app.core.ListenerList2;
import CI.UF;
import CI.S_2;
import CI.KB;
import app.core.ResourceException;
import CI.LF;
import T.UI;
import app.shape.BookCopyContext;
import T.EK;
import T.PZ;
import app.shape.Worksheet;

import java.util.EventListener;
import java.util.EventObject;

public class PivotCacheSet2 extends FJ implements JA.Validator {
    private final GC caches;
    private final UI book;
    private final S_2 pivotRanges;
    /**
     * Besides the listeners, this list carries the current error type that errorEvent reads; see
     * onError.
     */
    private final ErrorListenerList errorListeners = new ErrorListenerList();
    private final VetoableListenerList decisionListeners = new VetoableListenerList();
    private final ChangeNotifier changeNotifier = new ChangeNotifier(getAPI());
    /**
     * The range-too-large and value-overwrite events hold no data, so one instance of each is
     * reused for every notification; a listener answering false makes decide throw
     * PivotErrorTypes.
     */
    private final VetoableEvent rangeTooLargeEvent = new VetoableEvent(this) {
        protected void decide(KC _listener) throws LF {
            if (!_listener.onPivotRangeTooLarge()) {
                throw new PivotErrorTypes();
            }
        }
    };
    private final VetoableEvent valueOverwriteEvent = new VetoableEvent(this) {
        protected void decide(KC _listener) throws LF {
            if (!_listener.onValueOverwrite()) {
                throw new PivotErrorTypes();
            }
        }
    };
    /**
     * The type is read from errorListeners, which notifyWithType sets just before notifying, so
     * the event itself carries no type.
     */
    private final ErrorEvent errorEvent = new ErrorEvent(getAPI()) {
        protected void notify(PivotErrorListener _listener) {
            _listener.onError(errorListeners.errorType);
        }
    };
    /**
     * Created lazily by getAPI; the field initializers above already call getAPI, so it exists
     * once construction ends, and being transient it is rebuilt on the next getAPI call after
     * deserialization.
     */
    private transient API api;
    /**
     * Loaded once by name on the first construction and shared by all later instances.
     */
    static Class cacheImplClass;
    static Class pivotRangeImplClass;

    public PivotCacheSet2(UI _book) {
        super();

        book = _book;
        // loadClass turns a missing class into NoClassDefFoundError, so construction fails if W.UZ
        // or W.XF cannot be found.
        caches = new GC(cacheImplClass == null ? (cacheImplClass =
                loadClass("W.UZ")) : cacheImplClass);
        pivotRanges = new S_2(
                pivotRangeImplClass == null ? (pivotRangeImplClass =
                        loadClass("W.XF")) : pivotRangeImplClass);
    }

    public KB createInstance(SI si) {
        BookCopyContext si0 = (BookCopyContext) si;
        // The copy keeps this book unless the context is an undo or a copy between books; in
        // either of those cases it belongs to the destination book.
        UI newOwner =
                !si0.isUndo() && !si0.isCopyBetweenBooks() ? getBook() : si0
                        .getDstBook();

        return new PivotCacheSet2(newOwner);
    }

    public void copyFrom(X_2 _src, SI si) {
        PivotCacheSet2 src = (PivotCacheSet2) _src;

        // Caches are copied before the superclass state.
        caches.copy(src.caches, si);
        super.copyFrom(_src, si);
    }

    public void clear() {
        super.clear();
        caches.clear();
    }

    /**
     * Unlike clear, this disposes of the cache collection instead of clearing it.
     */
    protected void dispose() {
        super.clear();
        caches.dispose();
    }

    protected void refreshCaches() throws ResourceException {
        for (int i = 0; i < getCacheCount(); ++i) {
            getCacheImpl(i).i();
        }
    }

    protected UI getBook() {
        return book;
    }

    public int getCacheCount() {
        return caches.getSize();
    }

    public UZ getCacheImpl(int index) {
        return (UZ) caches.getObject(index);
    }

    public void addCache(UZ src) {
        caches.add(src);
    }

    /**
     * The cache is created for this set's book, and indexes are reset here but not in
     * addCache(UZ).
     */
    public UZ addCache() {
        UZ newCache = new UZ(book);

        addCache(newCache);
        resetIndexes();
        return newCache;
    }

    public void clearCache(UZ _cache) {
        caches.clear(caches.find(_cache));
    }

    protected void setDstCopy(UF _src, SI si,
            boolean copyUndo) {
        // A null source is passed on as null instead of being cast.
        JC.setDstCopy(caches, _src != null ? ((PivotCacheSet2) _src).caches
                : null, si);
    }

    public UZ makeCopy(PivotCacheSet2 _dst, UZ _src) {
        // A cache whose K() is already this book is returned as is, with no copy context built.
        if (_src.K() == getBook()) {
            return _src;
        }

        // Otherwise a context from this book to the cache's K() book is built, setDstCopy runs on
        // _dst with this set as the source, and only then does this collection copy _src.
        BookCopyContext si = new BookCopyContext(getBook(), _src.K());

        _dst.setDstCopy(this, si);
        return (UZ) caches.makeCopy(_src, si);
    }

    public void visitAllFormulas(boolean preserveTypes,
            boolean toLocaleIndepend, boolean isSharedFormula,
            boolean needTransform, short deprecationMode)
            throws InterruptedException {
        // Walks from the last index down and skips slots that hold null.
        for (int i = caches.getSize(); --i >= 0;) {
            UZ cache = (UZ) caches.getObject(i);

            if (cache != null) {
                cache.visitAllFormulas(preserveTypes, toLocaleIndepend,
                        isSharedFormula, needTransform, deprecationMode);
            }
        }
    }

    public void resetIndexes() {
        caches.setNewIndexToIdentity();
    }

    public void prepareForCompact() {
        caches.prepareNewIndex(0);
    }

    /**
     * Clears every cache whose unused flag is set before compact(0) shrinks the collection; remove
     * is what sets that flag.
     */
    public void compact() {
        for (int i = caches.getSize(); --i >= 0;) {
            UZ cache = (UZ) caches.getObject(i);

            if (cache != null && cache.isUnusedIndexFlag()) {
                cache.clear();
            }
        }

        caches.compact(0);
    }

    protected void compactCaches() {
        // Order matters here: indexes are prepared first, caches for which Z() is true are flagged
        // used, then compact clears the flagged-unused ones, and indexes are reset last.
        prepareForCompact();
        for (int i = caches.getSize(); --i >= 0;) {
            UZ cache = (UZ) caches.getObject(i);

            if (cache != null && cache.Z()) {
                cache.setUsedIndexFlag();
            }
        }

        compact();
        resetIndexes();
    }

    public XF getPivotRange(PZ sheet) {
        // Sheets are searched from last to first and each is cast to Worksheet; the first non-null
        // match wins, and null means no sheet returned one.
        for (int i = this.book.getSheetCount(); --i >= 0;) {
            XF result = ((Worksheet) this.book.getSheet(i))
                    .getPivotRange(sheet);

            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public void getPivotRanges(S_2 _dst) {
        // Appends to _dst without clearing it, sheet by sheet from the last.
        for (int i = this.book.getSheetCount(); --i >= 0;) {
            ((Worksheet) this.book.getSheet(i)).getPivotRanges(_dst);
        }
    }

    public void addErrorListener(PivotErrorListener _listener) {
        errorListeners.addListener(_listener);
    }

    public void addDecisionListener(KC _listener) {
        decisionListeners.addListener(_listener);
    }

    public void addChangeListener(EventListener _listener) {
        changeNotifier.addListener(_listener);
    }

    public void validate() throws ResourceException {
        // The shared list is emptied first so ranges from an earlier call are not validated twice.
        pivotRanges.clear();
        getPivotRanges(pivotRanges);
        for (int i = pivotRanges.getSize(); --i >= 0;) {
            ((XF) pivotRanges.getObject(i)).validate();
        }
    }

    protected boolean notifyPageItemRename(String oldName, String newName) {
        // A rename carries the two names, so a fresh event is built for each call, unlike the
        // reused events.
        RenameEvent renameEvent = new RenameEvent(this, oldName, newName);

        try {
            // Returns false as soon as notifyAll throws LF, and true only when every listener was
            // notified without one.
            decisionListeners.notifyAll(renameEvent);
            return true;
        } catch (LF e) {
            return false;
        }
    }

    protected boolean notifyRangeTooLarge() {
        try {
            decisionListeners.notifyAll(rangeTooLargeEvent);
            return true;
        } catch (LF e) {
            return false;
        }
    }

    protected boolean notifyValueOverwrite() {
        try {
            decisionListeners.notifyAll(valueOverwriteEvent);
            return true;
        } catch (LF e) {
            return false;
        }
    }

    /**
     * These public handlers only forward to the protected notify methods.
     */
    public boolean onPageItemRename(String oldName, String newName) {
        return notifyPageItemRename(oldName, newName);
    }

    public boolean onPivotRangeTooLarge() {
        return notifyRangeTooLarge();
    }

    public boolean onValueOverwrite() {
        return notifyValueOverwrite();
    }

    public void onError(PivotErrorListener.EType _errorType) {
        try {
            // The type is stored on the list before notifying, since errorEvent reads it from
            // there; a ResourceException from notification is dropped.
            errorListeners.notifyWithType(errorEvent, _errorType);
        } catch (ResourceException e) {
            //Ignored
        }
    }

    public void onChanged(XF modified) {
        try {
            // changed runs only when modified.H() is true, but change listeners are told either
            // way.
            if (modified.H()) {
                changed(modified);
            }

            changeNotifier.changed(modified);
        } catch (ResourceException e) {
            //Ignored
        }
    }

    protected void changed(XF modified) {
        EK bounds = modified.getBounds();
        // The width array covers the columns from modified.a() through col_2: with a() of 3 and
        // col_2 of 6, row1_1 is 2 and the array has 4 slots, for columns 3 to 6.
        int row1_1 = modified.a() - 1;
        int col_2 = bounds.getCol2();
        Worksheet sheet = modified.getSheet();

        // The book lock is held across the recalculation check, the autosizing and the width
        // writes; a ResourceException is swallowed so the release below still runs.
        getBook().getLock();

        try {
            getBook().checkRecalc(true);
            sheet.setRowHeightAuto(bounds.getRow1(), row1_1, bounds.getRow2(),
                    col_2, false);
            sheet.setColWidthAuto(bounds.getRow1(), row1_1, bounds.getRow2(),
                    col_2, false);

            final int[] width = new int[col_2 - row1_1];

            for (int i = modified.a(); i <= col_2; ++i) {
                width[i - modified.a()] = sheet.getColWidth(i);
            }

            // The measured widths are stored on the range before the runs are written back.
            modified.setColWidths(width);

            int curr = modified.a();

            //Apply the widths to runs of columns with equal width
            for (int i = curr; i <= col_2; ++i) {
                // The i == col_2 test comes first so the last column never reads past the array.
                // Widths 10, 10, 12 for columns 3 to 5 give setColWidth(3, 4, 10) and then
                // setColWidth(5, 5, 12).
                if (i == col_2 || width[i - modified.a()] != width[i + 1 -
                        modified.a()]) {
                    if (curr == i) {
                        sheet.setColWidth(i, i, width[i - modified.a()], false);
                    } else {
                        sheet.setColWidth(curr, i, width[i - modified.a()], false);
                    }

                    // The next run starts after the column just written.
                    curr = i + 1;
                }
            }
        } catch (ResourceException e) {
            //Ignored
        }

        getBook().releaseLock();
    }

    public IF getAPI() {
        if (api == null) {
            api = new API();
        }

        return api;
    }

    public UZ getRWPivotCache(int _index) {
        return getCacheImpl(_index);
    }

    public void remove(UZ _cache) {
        // Only flags the cache; it stays in the collection until compact clears it.
        _cache.setUnusedIndexFlag();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException err) {
            // The ClassNotFoundException is kept as the cause.
            throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(err);
        }
    }

    private static abstract class VetoableEvent extends EventObject {
        /**
         * By default an event does not veto; subclasses throw from decide to reject.
         */
        protected void decide(KC _listener) throws LF {
        }

        protected VetoableEvent(PivotCacheSet2 src) {
            super(src);
        }
    }

    private static class VetoableListenerList extends CheckedListenerList {
        /**
         * Each listener is handed to the event's decide, so the event's type chooses which
         * listener method is asked.
         */
        protected void notifyListener(EventListener listener,
                EventObject event) throws LF {
            ((VetoableEvent) event).decide((KC) listener);
        }
    }

    protected abstract static class ErrorEvent extends EventObject {
        ErrorEvent(IF api) {
            super(api);
        }

        protected abstract void notify(PivotErrorListener _listener);
    }

    public static class ErrorListenerList extends ListenerList2 {
        /**
         * Set by notifyWithType before each notification and left in place afterward.
         */
        private PivotErrorListener.EType errorType;

        protected void notifyListener(EventListener listener,
                EventObject event) {
            ((ErrorEvent) event).notify((PivotErrorListener) listener);
        }

        private void notifyWithType(EventObject event, PivotErrorListener.EType type)
                throws ResourceException {
            errorType = type;
            notifyAll(event);
        }
    }

    private static class RenameEvent extends VetoableEvent {
        final String oldName;
        final String newName;

        /**
         * Asks the listener about this rename; a false answer rejects it by throwing
         * PivotErrorTypes.
         */
        protected void decide(KC _listener) throws LF {
            if (!_listener.onPageItemRename(oldName, newName)) {
                throw new PivotErrorTypes();
            }
        }

        RenameEvent(PivotCacheSet2 src, String oldName, String newName) {
            super(src);
            this.oldName = oldName;
            this.newName = newName;
        }
    }

    protected class API implements IF {
        /**
         * Bound to the enclosing set at construction, so the lock methods use that set's book.
         */
        private final PivotCacheSet2 owner;

        protected final PivotCacheSet2 getOwner() {
            return owner;
        }

        public final void getLock() {
            owner.book.getLock();
        }

        public final void releaseLock() {
            owner.book.releaseLock();
        }

        public void addErrorListener(PivotErrorListener _listener) {
            // Each registration runs between getLock and releaseLock on the owner's book.
            getLock();
            getOwner().addErrorListener(_listener);
            releaseLock();
        }

        public void addDecisionListener(KC _listener) {
            getLock();
            getOwner().addDecisionListener(_listener);
            releaseLock();
        }

        public void addChangeListener(ChangeListener _listener) {
            getLock();
            getOwner().addChangeListener(_listener);
            releaseLock();
        }

        protected API() {
            super();
            owner = PivotCacheSet2.this;
        }
    }
}
