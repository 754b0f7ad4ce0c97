/*
 * Holds one workbook window's settings: its rectangle, tab bar, edit bar sizes and which sheets it
 * has active and selected. Selection is not stored here; each sheet keeps a view object per
 * window, fetched through the book with getSheetViewInfo, and refreshSelection reconciles those
 * views with activeSheet, hidden sheets and sheet order before syncSheetViews copies the active
 * view's state into the other selected views. Setters report changes through notifyChanged to a
 * weakly held listener, but only once the book is inited and its M() check is false. The inner API
 * class wraps the main queries and actions between the book's getLock and releaseLock calls.
 */
package T;

import app.shape.ErrorTypes;
import app.shape.SheetView;
import app.shape.Workbook;
import app.shape.Worksheet;
import CI.SI;
import CI.UD;

import java.lang.ref.WeakReference;

/**
 * Book window settings and views.
 */
public final class SZ extends F_2
{

    /**
     * Facade handed out by getAPI; fromAPI casts it back to reach this window.
     */
    private final API api = new API();
    /**
     * Held weakly, so getListener returns null once the listener is collected or clearListener
     * runs, and isUsed then reports false.
     */
    private final WeakReference listenerRef;
    /**
     * Set by setCopyNumber, which also registers this window's views with every sheet.
     */
    private int copyNumber;

    /**
     * Taken from book.P() once at construction and carried over unchanged to undo copies.
     */
    private final int serialNumber;
    private boolean activeSheetIndexEnabled;
    private final P.QZ windowRect = new P.QZ();
    private boolean hidden;
    private boolean iconic;
    private boolean showTypeMarkers;
    private boolean showEditBar;
    private boolean showEditBarCellRef;
    private boolean allowDesigner;
    private boolean sheetSelectionEnabled;
    private boolean border;
    private int activeSheetIndex;
    private int firstShownSheetTab;
    private double sheetTabRatio;
    private short showTabs;
    private boolean editBarMinimized;
    private int editBarRows;
    private int editBarPositionWidth;
    private double editBarSplitXRatio;
    private int editBarSplitRow;
    private final transient UI book;

    /**
     * Kept alongside activeSheetIndex so refreshSelection can find the sheet's new index after
     * sheets are added, removed or reordered.
     */
    private Worksheet activeSheet; // to link to the active sheet across copying

    /**
     * A window built this way has no listener, so notifications are dropped and isUsed is false.
     */
    SZ(UI book)
    {
        this(book, null);
    }

    SZ(UI book, IZ listener)
    {
        this.book = book;
        listenerRef = new WeakReference<>(listener);
        serialNumber = this.book.P();
    }

    /**
     * Only undo-save copies are supported; any other context, or none, throws
     * UnsupportedOperationException before a field is set.
     */
    protected SZ(SZ src, SI ctx)
    {
        super(src, ctx);
        if (ctx == null || !ctx.isUndoSave())
            throw new UnsupportedOperationException();
        listenerRef = null;
        this.book = src.book;
        this.copyNumber = src.copyNumber;
        this.serialNumber = src.serialNumber;
    }

    /**
     * Has no body; init still calls it first.
     */
    public void clear()
    {
    }

    @Override
    protected CI.KB createCopy(SI ctx)
    {
        return new SZ(this, ctx);
    }

    @Override
    protected void copyFrom(CI.X_2 src0, SI ctx)
    {
        // The cast requires src0 to be an SZ; anything else fails with ClassCastException.
        SZ src = (SZ) src0;
        windowRect.copy(src.windowRect, ctx);
        hidden = src.hidden;
        iconic = src.iconic;
        activeSheetIndexEnabled = src.activeSheetIndexEnabled;
        showTypeMarkers = src.showTypeMarkers;
        showEditBar = src.showEditBar;
        showEditBarCellRef = src.showEditBarCellRef;
        allowDesigner = src.allowDesigner;
        sheetSelectionEnabled = src.sheetSelectionEnabled;
        border = src.border;
        activeSheetIndex = src.activeSheetIndex;
        firstShownSheetTab = src.firstShownSheetTab;
        sheetTabRatio = src.sheetTabRatio;
        showTabs = src.showTabs;
        editBarMinimized = src.editBarMinimized;
        editBarRows = src.editBarRows;
        editBarPositionWidth = src.editBarPositionWidth;
        editBarSplitXRatio = src.editBarSplitXRatio;
        editBarSplitRow = src.editBarSplitRow;
        super.copyFrom(src0, ctx);

        // Runs after super.copyFrom so the copy context can map the source's active sheet to its copy;
        // with no context the same sheet object is shared.
        activeSheet = (ctx == null || src.activeSheet == null) ? src.activeSheet : (Worksheet) src.activeSheet.getDstCopy(ctx);
    }

    public void copy(SZ src)
    {
        // Passes no copy context, so the source's active sheet object is shared rather than
        // mapped.
        copy(src, null);
    }

    IZ getListener()
    {
        return (IZ) listenerRef.get();
    }

    void clearListener()
    {
        listenerRef.clear();
    }

    /**
     * Copies the active sheet and the first shown sheet tab, but not the view listener and layout.
     */

    public void copyViewState(SZ src, ED ctx)
    {
        // Copies only these three fields, with no notification and no refreshSelection, so the
        // index and sheet may disagree until refreshSelection runs.
        activeSheetIndex = src.activeSheetIndex;
        activeSheet = (ctx == null || src.activeSheet == null) ? src.activeSheet : ((Worksheet) src.activeSheet.getDstCopy(ctx));
        firstShownSheetTab = src.firstShownSheetTab;
    }

    public int getFirstShownSheetTab()
    {
        return firstShownSheetTab;
    }

    public int getSelectedSheetCount()
    {
        // Counts views whose F() is true; walks the sheets from the last index down.
        int rc = 0;
        for (int i = book.getSheetCount(); i-- > 0;)
            if (getSheetViewInfo(i).F())
                ++rc;
        return rc;
    }

    /**
     * Calls Z() on each view whose F() is true; setSheetSelected uses this once more than one
     * sheet is selected.
     */
    private void clearSelectedSheetViews()
    {
        for (int i = book.getSheetCount(); i-- > 0;)
            if (getSheetViewInfo(i).F())
                getSheetViewInfo(i).Z();
    }

    int getSerialNumber()
    {
        return serialNumber;
    }

    public double getSheetTabRatio()
    {
        return sheetTabRatio;
    }

    public short getShowTabs()
    {
        return showTabs;
    }

    /**
     * Registers this window with every sheet before refreshing, so refreshSelection finds a view
     * on each one; the refresh is skipped until the book is inited.
     */
    void setCopyNumber(int copy)
    {
        copyNumber = copy;
        for (int i = 0; i < book.getSheetCount(); ++i)
            book.getSheetImpl(i).addSheetViewInfo(this);
        if (book.isInited())
            refreshSelection();
    }


    /**
     * Points the window back at sheet 0; when getSheet(0) yields null nothing else changes.
     */
    void resetSelection()
    {
        firstShownSheetTab = 0;
        activeSheetIndex = 0;
        activeSheet = (Worksheet) book.getSheet(0);

        if (activeSheet != null)
        {
            refreshSelection();
            setSheetSelected(0, true);
        }
    }


    /**
     * Restores every setting to its default; the default edit bar width 96 is the same value
     * resetEditBarPositionWidth uses.
     */
    public void init()
    {
        clear();
        showTabs = (short) 1;

        editBarMinimized = true;
        showEditBar = true;
        border = true;

        showEditBarCellRef = true;
        activeSheetIndexEnabled = true;
        sheetSelectionEnabled = true;
        allowDesigner = true;
        showTypeMarkers = false;

        iconic = false;
        hidden = false;

        sheetTabRatio = 0.6;
        editBarRows = 4;
        editBarPositionWidth = 96;
        editBarSplitXRatio = 0.5;
        editBarSplitRow = 1;
        windowRect.set(0, 0, 2880, 1440);

        firstShownSheetTab = 0;
        activeSheetIndex = 0;
        activeSheet = (Worksheet) book.getSheet(0);

        if (activeSheet != null)
        {
            refreshSelection();
            // Does nothing when refreshSelection has already left sheet 0 selected, because
            // setSheetSelected acts only on a change.
            setSheetSelected(0, true);
        }
    }

    /**
     * Undoes the registration made in setCopyNumber, removing this window's view from each sheet.
     */
    void detachViews()
    {
        for (int i = 0; i < book.getSheetCount(); ++i)
            book.getSheetImpl(i).removeSheetViewInfo(this);
    }

    public boolean isAllowDesigner()
    {
        return allowDesigner;
    }

    public boolean isBorder()
    {
        return border;
    }

    public boolean isSheetSelected(int i)
    {
        // Indexes at or beyond the sheet count give false instead of fetching a view; negative
        // indexes are not checked.
        return i < book.getSheetCount() && getSheetViewInfo(i).F();
    }

    public boolean isShowEditBar()
    {
        return showEditBar;
    }

    public boolean isShowEditBarCellRef()
    {
        return showEditBarCellRef;
    }

    public boolean isShowTypeMarkers()
    {
        return showTypeMarkers;
    }

    /**
     * No bounds check is made here; if the new active sheet is not selected, the selection
     * collapses to just that sheet.
     */
    public void setActiveSheet(int i)
    {
        activeSheetIndex = i;
        activeSheet = (Worksheet) book.getSheet(i);
        if (!isSheetSelected(i)) // force active sheet to be selected
            setOneSheetSelected(i);

        notifyChanged();
    }

    public void setFirstShownSheetTab(int i)
    {
        if (i != firstShownSheetTab)
        {
            firstShownSheetTab = i;
            notifyChanged(262144); // first shown sheet tab changed
        }
    }

    /**
     * Passes makeActive and clearOthers as false; each changed sheet notifies on its own, so
     * selecting sheet 1 of three when sheets 0 and 2 are selected sends three notifications.
     */
    public void setOneSheetSelected(int i)
    {
        for (int j = book.getSheetCount(); j-- > 0;)
            setSheetSelected(j, j == i, false, false);
    }

    public void setSheetSelected(int i, boolean selected)
    {
        setSheetSelected(i, selected, true);
    }

    public void setSheetSelected(int i, boolean selected, boolean makeActive)
    {
        setSheetSelected(i, selected, makeActive, true);
    }

    /**
     * Acts only when the requested state differs from the current one; after the change, if
     * clearOthers is set and more than one sheet is selected, Z() is called on every selected
     * view, including the one just changed.
     */
    public void setSheetSelected(int i, boolean selected, boolean makeActive, boolean clearOthers)
    {
        if (selected != isSheetSelected(i))
        {
            getSheetViewInfo(i).I(selected, makeActive);
            if (clearOthers && getSelectedSheetCount() > 1)
                clearSelectedSheetViews();

            notifyChanged();
        }
    }

    public void setSheetTabRatio(double newRatio)
    {
        // Exact double comparison; a NaN ratio never equals the stored one, so setting NaN
        // notifies every time.
        if (newRatio != sheetTabRatio)
        {
            sheetTabRatio = newRatio;
            notifyChanged();
        }
    }

    public void setShowEditBar(boolean v)
    {
        if (showEditBar != v)
        {
            showEditBar = v;
            notifyChanged();
        }
    }

    /**
     * Unlike the other setters, this notifies even when the value is unchanged.
     */
    public void setShowTabs(short showTabs)
    {
        this.showTabs = showTabs;
        notifyChanged();
    }

    /**
     * Ensures every sheet has this window's view, deselects hidden sheets, re-finds the active
     * sheet or picks a new one, forces it selected, syncs views, then notifies.
     */
    void refreshSelection()
    {
        for (int i = book.getSheetCount(); i-- > 0;)
        {
            Worksheet sheet = book.getSheetImpl(i);
            DK view = sheet.findSheetViewInfo(this);
            if (view == null || view.G() != this) // corresponding/cached view does not exist, or it belongs to a different SZ
                view = sheet.addSheetViewInfo(this);
            if (sheet.getHiddenState() != 0) // invisible sheets can never be selected
                view.I(false, false);
        }

        if (activeSheet != null)
        {
            // make sure the active sheet exists in the book
            int newActive = -1;
            for (int i = book.getSheetCount(); newActive < 0 && i-- > 0;)
            {
                Worksheet sheet = book.getSheetImpl(i);
                if (sheet == activeSheet && sheet.getHiddenState() == 0) // make sure the active sheet is visible
                    newActive = i;
            }

            if (newActive < 0)
                activeSheet = null;
            else
                activeSheetIndex = newActive;
        }

        if (activeSheet == null)
        {
            // try selected sheets
            int newActive = -1;
            // Searches selected sheets from the old index upwards, then below it; with
            // activeSheetIndex 5 and three sheets the first loop does not run and Math.min(5, 3)
            // makes the second scan 2, 1, 0.
            for (int i = activeSheetIndex; newActive < 0 && i < book.getSheetCount(); ++i)
                if (getSheetViewInfo(i).F())
                    newActive = i;
            for (int i = Math.min(activeSheetIndex, book.getSheetCount()); newActive < 0 && i-- > 0;)
                if (getSheetViewInfo(i).F())
                    newActive = i;

            // try visible sheets from the active index upwards, then below it
            for (int i = activeSheetIndex; newActive < 0 && i < book.getSheetCount(); ++i)
                if (book.getSheetImpl(i).getHiddenState() == 0)
                    newActive = i;
            for (int i = Math.min(activeSheetIndex, book.getSheetCount()); newActive < 0 && i-- > 0;)
                if (book.getSheetImpl(i).getHiddenState() == 0)
                    newActive = i;

            // If neither a selected nor a visible sheet is found, index 0 is used even when that
            // sheet is hidden.
            activeSheetIndex = Math.max(newActive, 0);
            activeSheet = book.getSheetImpl(activeSheetIndex);
        }

        if (!isSheetSelected(activeSheetIndex)) // force the assumption that the active sheet is selected
            setOneSheetSelected(activeSheetIndex);

        // Relies on activeSheet being non-null, which the steps above guarantee whenever the book
        // has sheets.
        syncSheetViews();

        notifyChanged();
    }

    /**
     * Sends the general change kind 262146; notifications are dropped while the book is not
     * inited, while M() is true, or once the listener is gone.
     */
    void notifyChanged()
    {
        if (book.isInited() && !book.M())
        {
            IZ listener = getListener();
            if (listener != null)
                listener.modified(262146, 0);
        }
    }

    void notifyChanged(int kind)
    {
        if (book.isInited() && !book.M())
        {
            IZ listener = getListener();
            if (listener != null)
                listener.modified(kind, 0);
        }
    }

    public int getActiveSheetIndex()
    {
        return activeSheetIndex;
    }

    public Worksheet getActiveSheet()
    {
        return activeSheet;
    }

    public DK getActiveSheetViewInfo()
    {
        // Depends on activeSheet being set; loadState, the argument form of init and
        // setActiveSheetIndexRaw leave it null until refreshSelection runs.
        return activeSheet.findSheetViewInfo(this);
    }

    public UI getBook()
    {
        return book;
    }

    DK getSheetViewInfo(int i)
    {
        // Views are looked up through the book by window and sheet index rather than held here.
        return book.I(this, i);
    }

    /**
     * Returns a snapshot; changing the array has no effect until it is passed to
     * setSheetsSelected.
     */
    public boolean[] getSheetsSelected()
    {
        boolean[] rc = new boolean[book.getSheetCount()];
        for (int i = rc.length; i-- > 0;)
            rc[i] = getSheetViewInfo(i).F();

        return rc;
    }

    /**
     * Extra array entries are ignored and sheets beyond the array are deselected: an array of
     * length 2 on a four-sheet book takes sheets 0 and 1 from the array and clears 2 and 3.
     * refreshSelection then fixes hidden and active sheets and sends a single notification.
     */
    public void setSheetsSelected(boolean[] rc)
    {
        int n = Math.min(rc.length, book.getSheetCount());
        for (int i = n; i-- > 0;)
            getSheetViewInfo(i).I(rc[i], false);
        for (int i = rc.length; i < book.getSheetCount(); ++i)
            getSheetViewInfo(i).I(false, false);

        refreshSelection();
    }

    /**
     * Stores only the index and clears activeSheet so the next refreshSelection resolves the sheet
     * from the index; tgt is not read.
     */
    void setActiveSheetIndexRaw(int activeTab, UD tgt)
    {
        activeSheetIndex = activeTab;
        activeSheet = null;
    }

    /**
     * Stores loaded values without notifying or refreshing; the rectangle is passed as left, top,
     * right and bottom.
     */
    void loadState(int leftX, int topY, int rightX, int bottomY, int activeTab, int firstTab, int selectedTab,
                   double tabAreaPercentage, boolean isHidden, boolean isMinimized, short showTabBar, UD tgt) throws Exception
    {
        windowRect.set(leftX, topY, rightX, bottomY);

        activeSheetIndex = activeTab;
        activeSheet = null;

        firstShownSheetTab = firstTab;
        sheetTabRatio = tabAreaPercentage;
        hidden = isHidden;
        iconic = isMinimized;
        showTabs = showTabBar;
    }

    /**
     * Same assignments as loadState but public and without a checked exception; selection is
     * resolved later by refreshSelection.
     */
    public void init(int leftX, int topY, int rightX, int bottomY, int activeTab, int firstTab,
                     double tabbarPercentage, boolean isHidden, boolean isMinimized, short showTabBar)
    {
        windowRect.set(leftX, topY, rightX, bottomY);

        activeSheetIndex = activeTab;
        activeSheet = null;

        firstShownSheetTab = firstTab;
        sheetTabRatio = tabbarPercentage;
        hidden = isHidden;
        iconic = isMinimized;
        showTabs = showTabBar;
    }

    public P.QZ getWindowRect()
    {
        // Returns a new P.QZ built from the stored rectangle rather than the field itself.
        return new P.QZ(windowRect);
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public boolean isIconic()
    {
        return iconic;
    }

    /**
     * Same count as getSelectedSheetCount, kept package-private.
     */
    int countSelectedSheets()
    {
        int rc = 0;
        for (int i = book.getSheetCount(); i-- > 0;)
            if (getSheetViewInfo(i).F())
                ++rc;

        return rc;
    }

    /**
     * True only while the weakly held listener is still reachable.
     */
    public boolean isUsed()
    {
        return getListener() != null;
    }

    int getCopyNumber()
    {
        return copyNumber;
    }

    void setWindowRect(int x, int y, int width, int height)
    {
        windowRect.set(x, y, width, height);
    }

    // set all selected views to reflect the state of the current view
    void syncSheetViews()
    {
        DK currentView = activeSheet.findSheetViewInfo(this);

        for (int i = book.getSheetCount(); i-- > 0;)
        {
            DK view = getSheetViewInfo(i);
            if (view != currentView && view.F())
                view.Z(currentView);
        }
    }

    public boolean isEditBarMinimized()
    {
        return editBarMinimized;
    }

    /**
     * Returns whether the value changed; a notification is sent only then.
     */
    public boolean setEditBarMinimized(boolean newMinimized)
    {
        if (editBarMinimized != newMinimized)
        {
            editBarMinimized = newMinimized;
            notifyChanged();

            return true;
        }
        return false;
    }

    public int getEditBarRows()
    {
        return editBarRows;
    }

    /**
     * A row count of 1 means collapse: the bar is minimized and stored as 4 rows with split row 1.
     * Otherwise the split row is clamped into 1 to newRows - 1, so split 5 with newRows 3 becomes
     * min(5, 2) = 2. Counts below 1 throw AssertionError.
     */
    public boolean setEditBarRows(int newRows)
    {
        if (newRows < 1)
            throw new AssertionError();

        boolean minimized;
        int newSplitRow;
        if (newRows == 1)
        {
            minimized = true;
            newRows = 4;
            newSplitRow = 1;
        }
        else
        {
            minimized = false;
            newSplitRow = Math.max(1, Math.min(editBarSplitRow, newRows - 1));
        }

        if (editBarMinimized != minimized || editBarSplitRow != newSplitRow || editBarRows != newRows)
        {
            editBarMinimized = minimized;
            editBarSplitRow = newSplitRow;
            editBarRows = newRows;
            notifyChanged();

            return true;
        }
        return false;
    }

    public int getEditBarPositionWidth()
    {
        return editBarPositionWidth;
    }

    /**
     * Negative widths throw AssertionError; returns whether the width changed.
     */
    public boolean setEditBarPositionWidth(int newPositionWidth)
    {
        if (newPositionWidth < 0)
            throw new AssertionError();

        if (editBarPositionWidth != newPositionWidth)
        {
            editBarPositionWidth = newPositionWidth;
            notifyChanged();

            return true;
        }
        return false;
    }

    public boolean resetEditBarPositionWidth()
    {
        return setEditBarPositionWidth(96);
    }

    public double getEditBarSplitXRatio()
    {
        return editBarSplitXRatio;
    }

    public boolean setEditBarSplitXRatio(double newSplitXRatio)
    {
        // Clamps into 0.1 to 0.9 before comparing, so 1.2 is stored as 0.9 and a second call with
        // 1.2 returns false.
        double newRatio = Math.max(0.1, Math.min(0.9, newSplitXRatio));
        if (editBarSplitXRatio != newRatio)
        {
            editBarSplitXRatio = newRatio;
            notifyChanged();

            return true;
        }
        return false;
    }

    public int getEditBarSplitRow()
    {
        return editBarSplitRow;
    }

    /**
     * Moves the row count by the same delta as the split row, keeping the rows below the split
     * constant: rows 4 with split 1 becomes rows 6 with split 3.
     */
    public boolean setEditBarSplitRow(int newSplitRow)
    {
        if (newSplitRow < 1)
            throw new AssertionError();

        if (newSplitRow != editBarSplitRow)
        {
            editBarRows += (newSplitRow - editBarSplitRow);
            editBarSplitRow = newSplitRow;
            notifyChanged();

            return true;
        }

        return false;
    }

    /**
     * Requires newRows greater than newSplitRow and newSplitRow at least 1; otherwise
     * AssertionError is thrown before anything changes.
     */
    public boolean setEditBarSizes(int newRows, int newSplitRow, boolean minimized)
    {
        if (newRows <= newSplitRow)
            throw new AssertionError();
        if (newSplitRow <= 0)
            throw new AssertionError();

        if (editBarRows != newRows || editBarSplitRow != newSplitRow || editBarMinimized != minimized)
        {
            editBarRows = newRows;
            editBarSplitRow = newSplitRow;
            editBarMinimized = minimized;
            notifyChanged();
            return true;
        }
        return false;
    }

    /**
     * True when the selected sheets form one run: with selections F,T,T,F the scan skips sheet 0,
     * the run 1 and 2, then the gap, ends at 4 and returns true; T,F,T stops at 2 and returns
     * false. Throws CI.GF when no sheet is selected.
     */
    boolean isSelectionContiguous()
    {
        int max = book.getSheetCount();
        int i = 0;
        while (i < max && !getSheetViewInfo(i).F())
            ++i;
        if (i == book.getSheetCount())
            throw new CI.GF(null); // must have at least one selected sheet

        while (i < max && getSheetViewInfo(i).F()) // skip first selection
            ++i;
        while (i < max && !getSheetViewInfo(i).F()) // skip hole in selection
            ++i;
        return i >= max; // ensure no more selection after first hole
    }

    /**
     * Sets views directly through I(true, true), with no notification or refresh; hidden sheets
     * keep their state.
     */
    void selectAllVisibleSheets()
    {
        for (int i = 0; i < book.getSheetCount(); ++i)
            if (book.getSheet(i).getHiddenState() == 0)
                getSheetViewInfo(i).I(true, true);
    }

    /**
     * Deselects every sheet except the active one through I(false, true); the active sheet's view
     * is not touched.
     */
    public void ungroupSheets()
    {
        for (int i = 0; i < book.getSheetCount(); ++i)
        {
            if (i != getActiveSheetIndex())
                getSheetViewInfo(i).I(false, true);
        }
    }

    public DZ getAPI()
    {
        return api;
    }

    /**
     * Null passes through; any DZ that is not this class's API fails the cast.
     */
    public static SZ fromAPI(DZ a)
    {
        return (a == null) ? null : ((API) a).getOwner();
    }

    /**
     * Each method takes the book lock, calls the matching method of the outer window, releases the
     * lock and returns the result.
     */
    private class API implements DZ
    {

        SZ getOwner()
        {
            return SZ.this;
        }

        public void getLock()
        {
            book.getLock();
        }

        public void releaseLock()
        {
            book.releaseLock();
        }

        public int getSelectedSheetCount()
        {
            getLock();
            int rc = SZ.this.getSelectedSheetCount();
            releaseLock();
            return rc;
        }

        public DH getActiveSheet()
        {
            getLock();
            DH rc = SZ.this.getActiveSheet();
            releaseLock();
            return rc;
        }

        public SheetView getActiveSheetView()
        {
            getLock();
            // Uses getActiveSheetViewInfo, so it depends on the outer window having an active
            // sheet set.
            SheetView rc = SZ.this.getActiveSheetViewInfo().getAPI();
            releaseLock();
            return rc;
        }

        public Workbook getBook()
        {
            getLock();
            Workbook rc = SZ.this.book;
            releaseLock();
            return rc;
        }

        /**
         * On the error paths the lock is released before the exception leaves.
         */
        public SheetView getSheetView(DH sheet) throws ErrorTypes
        {
            getLock();
            // A sheet from another book is rejected with eGeneric after the lock is released.
            if (sheet.getBook() != SZ.this.book)
            {
                releaseLock();
                throw new ErrorTypes(ErrorTypes.eGeneric);
            }
            SheetView rc = SZ.this.getSheetViewInfo(sheet.getSheetNumber()).getAPI();
            releaseLock();
            return rc;
        }

        public SheetView getSheetView(int index) throws CI.PC
        {
            getLock();
            // Indexes outside 0 to the sheet count minus 1 throw CI.PC after the lock is released.
            if (index < 0 || index >= SZ.this.book.getSheetCount())
            {
                releaseLock();
                throw new CI.PC();
            }
            SheetView rc = SZ.this.getSheetViewInfo(index).getAPI();
            releaseLock();
            return rc;
        }

        public void selectAllSheets()
        {
            getLock();
            // Selects only visible sheets; hidden ones stay as they are.
            SZ.this.selectAllVisibleSheets();
            releaseLock();
        }

        public void ungroupSheets()
        {
            getLock();
            SZ.this.ungroupSheets();
            releaseLock();
        }
    }
}
