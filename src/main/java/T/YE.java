/*
 * Holds a cell range made of one or more areas on one or more worksheets, and runs queries, cell
 * entry, formatting, filters and tabbed-text export over it. Outside callers use the API object
 * from getRangeAPI, which validates arguments, takes the range lock and forwards either to the
 * default Impl (which calls YE's own methods) or to currentApi(). currentApi() runs checkHooks,
 * which polls the registered OE hooks and picks one target: the default Impl, the
 * ExclusiveHookManager (one delegate that may mark a call handled) or the SharedHookManager (every
 * delegate sees entries, then the default does). A nesting counter (lockHooks/unlockHooks) holds
 * off invalidate() and pending controlling-hook updates during construction, copying and sheet
 * refreshes. Outside those windows, invalidate() drops the controlling hook and forces the hook
 * choice to be redone on next use.
 */
package T;

import app.shape.AdvancedFilterTarget;
import app.shape.CellRange;
import app.shape.ErrorTypes;
import app.shape.Worksheet;
import app.core.LockableGroup;
import CI.SI;

import P.PI;

import U.AutoFilterData;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;

/**
 * Methods such as getAreaCount, getSheet, getAreaConst and add are inherited, not defined here;
 * this class adds the hook dispatch and the cell operations built on them.
 */
public class YE extends IG implements ZD {

  /**
   * Nested contract with a check that returns a short option and an accessor for an
   * AdvancedFilterTarget; YE itself does not declare that it implements it.
   */
  public interface Hook {
    short checkRange(YE range);

    AdvancedFilterTarget getRangeAPI();
  }

  /**
   * Base for both hook managers: every method here forwards straight to the owner's default Impl,
   * so a manager overrides only the calls it routes through hooks, and area, sheet and header
   * calls never reach a hook.
   */
  public abstract static class HookAPIImpl extends CI.FJ implements AdvancedFilterTarget {
    /**
     * Range whose default Impl receives the forwarded calls; set once by the constructor.
     */
    protected YE owner;

    public final void getLock() {
      owner.getDefaultImpl().getLock();
    }

    public final void releaseLock() {
      owner.getDefaultImpl().releaseLock();
    }

    public final int addArea(int row1, int col1, int row2, int col2)
      throws app.core.ResourceException {
      return owner.getDefaultImpl().addArea(row1, col1, row2, col2);
    }

    public final void addSheet(DH sheet) throws app.core.ResourceException {
      owner.getDefaultImpl().addSheet(sheet);
    }

    public final void advancedFilter(
      CellRange extract,
      boolean unique,
      boolean using, CellRange extractTo
    ) throws app.core.ResourceException { owner.getDefaultImpl().advancedFilter(
        extract, unique, using, extractTo
      );
    }

    public final boolean contains(int row, int col) throws app.core.ResourceException {
      return owner.getDefaultImpl().contains(row, col);
    }

    public final boolean contains(DH sheet) {
      return owner.getDefaultImpl().contains(sheet);
    }

    public final CellRange getArea(int index)
      throws CI.PC, app.core.ResourceException {
      return owner.getDefaultImpl().getArea(index);
    }

    public final CellRange getArea(CellRange parent, int index)
      throws CI.PC, app.core.ResourceException {
      return owner.getDefaultImpl().getArea(parent, index);
    }

    public final int getAreaCount() {
      return owner.getDefaultImpl().getAreaCount();
    }

    public final W.TJ getPivotRangeRange() {
      return owner.getDefaultImpl().getPivotRangeRange();
    }

    public final DH getSheet(int index)
      throws CI.PC, app.core.ResourceException {
      return owner.getDefaultImpl().getSheet(index);
    }

    public final int getSheetCount() {
      return owner.getDefaultImpl().getSheetCount();
    }

    public final int getCol1() {
      return owner.getDefaultImpl().getCol1();
    }

    public final int getCol2() {
      return owner.getDefaultImpl().getCol2();
    }

    public final int getContainingArea(int row, int col)
      throws app.core.ResourceException {
      return owner.getDefaultImpl().getContainingArea(row, col);
    }

    public final int getRow1() {
      return owner.getDefaultImpl().getRow1();
    }

    public final int getRow2() {
      return owner.getDefaultImpl().getRow2();
    }

    public final boolean isColHeaderSelected() {
      return owner.getDefaultImpl().isColHeaderSelected();
    }

    public final boolean isRowHeaderSelected() {
      return owner.getDefaultImpl().isRowHeaderSelected();
    }

    public final boolean isSheetProtected() {
      return owner.getDefaultImpl().isSheetProtected();
    }

    public final boolean isTopLeftHeaderSelected() {
      return owner.getDefaultImpl().isTopLeftHeaderSelected();
    }

    public final void removeArea(int index)
      throws CI.PC, app.core.ResourceException {
      owner.getDefaultImpl().removeArea(index);
    }

    public final void removeSheet(int index)
      throws SheetException, app.core.ResourceException {
      owner.getDefaultImpl().removeSheet(index);
    }

    public final int setEntry(String value)
      throws app.core.ResourceException {
      return owner.getDefaultImpl().setEntry(value);
    }

    public final void setArea(int row1, int col1, int row2, int col2)
      throws app.core.ResourceException {
      owner.getDefaultImpl().setArea(row1, col1, row2, col2);
    }

    public void setColHeaderSelected(boolean selected) {
      owner.getDefaultImpl().setColHeaderSelected(selected);
    }

    public void setRowHeaderSelected(boolean selected) {
      owner.getDefaultImpl().setRowHeaderSelected(selected);
    }

    public final void setSheet(DH sheet) {
      owner.getDefaultImpl().setSheet(sheet);
    }

    public void setTopLeftHeaderSelected(boolean selected) {
      owner.getDefaultImpl().setTopLeftHeaderSelected(selected);
    }

    /**
     * Writing is never dispatched to a hook manager, because API.write calls the default Impl
     * directly, so reaching either write here raises AssertionError.
     */
    public void write(File file, EF type)
      throws app.core.ResourceException, IOException {
      throw new AssertionError("Illegal call to range hook implementation of "
                               +"write(java.io.File, DocumentType)");
    }
    public void write(OutputStream os, EF type)
      throws app.core.ResourceException, IOException {
      throw new AssertionError("Illegal call to range hook implementation of "
                               +"write(java.io.OutputStream, DocumentType)");
    }
    /**
     * The managers pass YE.this here, so owner is the enclosing range.
     */
    protected HookAPIImpl(YE range) {
      owner = range;
    }

  }

  /**
   * Used when one or more hooks share the range: entries go to every delegate and then to the
   * default Impl, while filters, formats and getEntry go to the default Impl only.
   */
  class SharedHookManager extends HookAPIImpl implements AdvancedFilterTarget {
    /**
     * Growable array; only the first count slots are live and the slots after them are kept null.
     */
    AdvancedFilterTarget[] delegates = new AdvancedFilterTarget[4];
    int count;

    /**
     * Built as an inner instance of the copied YE, so YE.this inside the new manager is the copy,
     * not this range.
     */
    public CI.KB createCopy(SI copy) {
      return ((YE)getDstCopy(copy)).new SharedHookManager();
    }
    /**
     * Capacity doubles from the current length until it holds every source delegate; e.g. length 4
     * and 9 source delegates give 8, then 16. Each delegate is replaced by its copy in the same
     * copy context, and null stays null.
     */
    public void copyFrom(CI.X_2 source, SI copy) {
      SharedHookManager from = (SharedHookManager)source;
      if(delegates.length < from.count) {
        int l = delegates.length*2;
        while(l < from.count) {
          l *= 2;
        }
        delegates = new AdvancedFilterTarget[l];
      }
      for(int i = 0;i<from.count;i++) {
        AdvancedFilterTarget src = from.delegates[i];
        delegates[i] = (src != null ? (AdvancedFilterTarget)src.getDstCopy(copy) : null);
      }
      // Slots past the copied count are nulled so no delegate from an earlier state of this
      // manager is kept.
      Arrays.fill(delegates, from.count, delegates.length, null);
      count = from.count;
    }

    void clearDelegates() {
      count = 0;
      Arrays.fill(delegates, null);
    }
    /**
     * Doubles the array when it is full, so a fifth delegate grows it from 4 to 8 slots; delegates
     * keep insertion order, which is the order setEntry calls them in.
     */
    void addDelegate(AdvancedFilterTarget api) {
      if(count == delegates.length) {
        AdvancedFilterTarget[] newDel = new AdvancedFilterTarget[delegates.length*2];
        System.arraycopy(delegates, 0, newDel, 0, delegates.length);
        delegates = newDel;
      }
      delegates[count++] = api;
    }
    public void advancedFilter(RZ conditions,
                                    boolean unique,
                                    boolean update,
                                    RZ copyMatch)
      throws SheetException, app.core.ResourceException {

      YE.this.getDefaultImpl().advancedFilter(conditions, unique, update,
                                            copyMatch);
    }
    public U.I_2 autoFilter() throws app.core.ResourceException {
      return YE.this.getDefaultImpl().autoFilter();
    }
    public KC getCellFormat() throws app.core.ResourceException {
      return YE.this.getDefaultImpl().getCellFormat();
    }
    public KC getCellFormat(int row, int col) throws app.core.ResourceException {
      return YE.this.getDefaultImpl().getCellFormat(row, col);
    }
    public String getEntry() throws SheetException, app.core.ResourceException {
      return YE.this.getDefaultImpl().getEntry();
    }
    public void setCellFormat(KC format)
      throws RangeException, SheetException, app.core.ResourceException {
      YE.this.getDefaultImpl().setCellFormat(format);
    }

    /**
     * Results of all delegates and of the default Impl are OR-ed; e.g. delegates returning 1 and 2
     * and a default returning 4 give 7. An exception from a delegate stops the loop before the
     * default runs.
     */
    public int setEntry(CI.R_2 entry) throws SheetException, app.core.ResourceException {
      int result = 0;
      for(int i = 0;i<count;i++) {
        result |= delegates[i].setEntry(entry);
      }
      return result | YE.this.getDefaultImpl().setEntry(entry);
    }
    /**
     * Same as above, with fonts passed unchanged to each delegate and then to the default Impl.
     */
    public int setEntry(CI.R_2 entry, PI fonts)
      throws SheetException, app.core.ResourceException {
      int result = 0;
      for(int i = 0;i<count;i++) {
        result |= delegates[i].setEntry(entry, fonts);
      }
      return result | YE.this.getDefaultImpl().setEntry(entry, fonts);
    }

    SharedHookManager() {
      super(YE.this);
    }
  }

  /**
   * Used when a single hook controls the range: each intercepted call goes to that delegate first,
   * and the default Impl also runs unless the shared handled flag became true during the delegate
   * call.
   */
  class ExclusiveHookManager extends HookAPIImpl implements AdvancedFilterTarget {
    /**
     * Single hook target; checkHooks sets it before making this manager active, and the
     * intercepted methods call it without a null check.
     */
    AdvancedFilterTarget delegate;

    void clearDelegate() {
      delegate = null;
    }

    void setDelegate(AdvancedFilterTarget api) {
      delegate = api;
    }

    public CI.KB createCopy(SI copy) {
      return ((YE)getDstCopy(copy)).new ExclusiveHookManager();
    }

    /**
     * The delegate is replaced by its copy in the same copy context; a null delegate stays null.
     */
    public void copyFrom(CI.X_2 source, SI copy) {
      ExclusiveHookManager from = (ExclusiveHookManager)source;
      delegate = (from.delegate != null ? (AdvancedFilterTarget)from.delegate.getDstCopy(copy) : null);
    }

    public void advancedFilter(RZ conditions,
                                    boolean unique,
                                    boolean update,
                                    RZ copyMatch)
      throws SheetException, app.core.ResourceException {
      // handled belongs to the enclosing YE, so it must be reset before every delegate call, or a
      // true left over from an earlier call would suppress the default.
      handled = false;
      delegate.advancedFilter(conditions, unique, update, copyMatch);
      if(!handled) {
        YE.this.getDefaultImpl().advancedFilter(
          conditions, unique, update, copyMatch
        );
      }
    }
    /**
     * When the call was not handled, the default result replaces the delegate's result; the
     * delegate's value is returned only if it marked the call handled.
     */
    public U.I_2 autoFilter() throws app.core.ResourceException {
      handled = false;
      U.I_2 result = delegate.autoFilter();
      if(!handled) {
        result = YE.this.getDefaultImpl().autoFilter();
      }
      return result;
    }
    /**
     * Same pattern as autoFilter: the default's format wins unless the delegate set handled.
     */
    public KC getCellFormat() throws app.core.ResourceException {
      handled = false;
      KC result = delegate.getCellFormat();
      if(!handled) {
        result = YE.this.getDefaultImpl().getCellFormat();
      }
      return result;
    }
    public KC getCellFormat(int row, int col) throws app.core.ResourceException {
      handled = false;
      KC result = delegate.getCellFormat(row, col);
      if(!handled) {
        result = YE.this.getDefaultImpl().getCellFormat(row, col);
      }
      return result;
    }
    /**
     * Same pattern: the default's text wins unless the delegate set handled.
     */
    public String getEntry() throws SheetException, app.core.ResourceException {
      handled = false;
      String result = delegate.getEntry();
      if(!handled) {
        result = YE.this.getDefaultImpl().getEntry();
      }
      return result;
    }
    public void setCellFormat(KC format)
      throws RangeException, SheetException, app.core.ResourceException {
      handled = false;
      delegate.setCellFormat(format);
      if(!handled) {
        YE.this.getDefaultImpl().setCellFormat(format);
      }
    }

    /**
     * Results combine by OR; e.g. a delegate returning 4 that leaves handled false, plus a default
     * returning 1, gives 5, while a handled call returns only the delegate's 4.
     */
    public int setEntry(CI.R_2 entry)
      throws SheetException, app.core.ResourceException {
      int result = 0;
      handled = false;
      result |= delegate.setEntry(entry);
      if(!handled) {
        result |= YE.this.getDefaultImpl().setEntry(entry);
      }
      return result;
    }
    public int setEntry(CI.R_2 entry, PI fonts)
      throws SheetException, app.core.ResourceException {
      int result = 0;
      handled = false;
      result |= delegate.setEntry(entry, fonts);
      if(!handled) {
        result |= YE.this.getDefaultImpl().setEntry(entry, fonts);
      }
      return result;
    }

    ExclusiveHookManager() {
      super(YE.this);
    }
  }

  /**
   * Reusable text buffer shared by Impl.getEntry and Impl.setEntry(String); transient, so it is
   * not serialized, and each of those calls refills this one object.
   */
  private final transient CI.R_2 entry = new CI.R_2();

  /**
   * Nesting count for lockHooks/unlockHooks; while nonzero, invalidate() and pending
   * controlling-hook updates are held off.
   */
  private int hookDepth;

  /**
   * Routes getLock/releaseLock of API and Impl to the enclosing range's own lock.
   */
  protected abstract class LockableImpl extends CI.FJ {
    public void getLock() {
      YE.this.getLock();
    }
    public void releaseLock() {
      YE.this.releaseLock();
    }

  }


  /**
   * Public entry point. Each method validates its arguments and forwards under the range lock, which
   * it releases also when validation or the call throws.
   */
  protected class API extends LockableImpl implements AdvancedFilterTarget {

    /**
     * The copied facade belongs to the copied range, so fromAPI on it returns the copied YE.
     */
    protected CI.KB createCopy(SI copy) {
      return ((YE)getDstCopy(copy)).new API();
    }

    protected void copyFrom(CI.X_2 source, SI copy) {
      super.copyFrom(source, copy);
    }

    /**
     * Lets fromAPI map a CellRange back to its range.
     */
    final YE getOwner() {
      return YE.this;
    }

    /**
     * Coordinates are checked before the default Impl adds the area; the return value is the index
     * that Impl.addArea reports.
     */
    public int addArea(int row1, int col1, int row2, int col2)
      throws ErrorTypes, app.core.ResourceException {
      getLock();
      try {
        WS.checkRowsAndCols(row1, col1, row2, col2);
        return YE.this.getDefaultImpl().addArea(row1, col1, row2, col2);
      } finally {
        releaseLock();
      }
    }

    /**
     * Only sheets from the same book as sheet 0 may join; any other sheet throws a generic
     * ErrorTypes.
     */
    public void addSheet(DH sheet) throws ErrorTypes, app.core.ResourceException {
      getLock();
      try {
        if(sheet.getBook() != YE.this.getSheet(0).getBook()) {
          throw new ErrorTypes(CI.MC.eGeneric);
        }
        YE.this.getDefaultImpl().addSheet(sheet);
      } finally {
        releaseLock();
      }
    }

    /**
     * Both the criteria range and the optional copy target must be a single area on this range's
     * first sheet; they are then turned into formulas by the book's calc engine and handed to the
     * formula overload below.
     */
    public void advancedFilter(CellRange conditions,
                               boolean unique,
                               boolean update,
                               CellRange copyMatch)
      throws app.core.ResourceException {
      getLock();
      try {
        Worksheet sheet = YE.this.getSheet(0);
        UI wb = (UI)sheet.getBook();
        YE range = YE.fromAPI(conditions);
        if(range.getAreaCount() != 1 ||
            range.getSheetCount() != 1 ||
            range.getSheet(0) != sheet
          ) {
          throw new ErrorTypes(ErrorTypes.eIllegalRange);
        }
        // copyMatch may be null, in which case fromAPI returns null and no copy target is passed
        // on.
        YE to = YE.fromAPI(copyMatch);
        if(to != null &&
          (to.getAreaCount() != 1 ||
            to.getSheetCount() != 1 ||
            to.getSheet(0) != sheet)) {
          throw new ErrorTypes(ErrorTypes.eIllegalRange);
        }

        QZ engine = wb.getCalcEngine();
        advancedFilter(engine.rangeToFormula(wb, range),
                       unique,
                       update,
                       to != null ? engine.rangeToFormula(wb, to) : null);
      } finally {
        releaseLock();
      }
    }

    /**
     * The formula form goes straight to the default Impl, not through currentApi(), so hooks do
     * not see it from here.
     */
    public void advancedFilter(RZ conditions,
                               boolean unique,
                               boolean update,
                               RZ copyMatch)
      throws SheetException, app.core.ResourceException {
      getLock();
      YE.this.getDefaultImpl().advancedFilter(conditions, unique, update,
                                            copyMatch);
      releaseLock();
    }

    /**
     * Like the formula filter, goes to the default Impl directly rather than through currentApi().
     */
    public U.I_2 autoFilter() throws app.core.ResourceException {
      getLock();
      U.I_2 api = YE.this.getDefaultImpl().autoFilter();
      releaseLock();
      return api;
    }
    /**
     * Row and column are validated before the lock is taken.
     */
    public boolean contains(int row, int col) throws ErrorTypes, app.core.ResourceException {
      WS.checkRowAndCol(row, col);
      getLock();
      boolean result = YE.this.getDefaultImpl().contains(row, col);
      releaseLock();
      return result;
    }

    public boolean contains(DH sheet) {
      getLock();
      boolean result = YE.this.getDefaultImpl().contains(sheet);
      releaseLock();
      return result;
    }

    /**
     * An index outside 0..getAreaCount()-1 throws CI.PC before the default Impl is asked.
     */
    public CellRange getArea(int index)
      throws CI.PC, app.core.ResourceException {
      getLock();
      try {
        YE.this.checkAreaIndex(index);
        return YE.this.getDefaultImpl().getArea(index);
      } finally {
        releaseLock();
      }
    }

    public CellRange getArea(CellRange store, int index)
      throws CI.PC, app.core.ResourceException {
      getLock();
      try {
        YE.this.checkAreaIndex(index);
        return YE.this.getDefaultImpl().getArea(store, index);
      } finally {
        releaseLock();
      }
    }

    public int getAreaCount() {
      getLock();
      int result = YE.this.getDefaultImpl().getAreaCount();
      releaseLock();
      return result;
    }

    /**
     * Goes through currentApi(), so an active hook manager can supply or replace the format.
     */
    public KC getCellFormat() throws app.core.ResourceException {
      getLock();
      KC format = YE.this.currentApi().getCellFormat();
      releaseLock();
      return format;
    }
    public KC getCellFormat(int row, int col) throws app.core.ResourceException {
      getLock();
      KC format = YE.this.currentApi().getCellFormat(row, col);
      releaseLock();
      return format;
    }

    /**
     * Requires exactly one area of exactly one cell; anything else throws SheetException
     * eOnlyOneCell.
     */
    public String getEntry() throws SheetException, app.core.ResourceException {
      getLock();
      try {
        YE.this.checkOnlyOneCell();
        return YE.this.currentApi().getEntry();
      } finally {
        releaseLock();
      }

    }

    /**
     * The default Impl brings the hook choice up to date and returns the check-hook object's API.
     */
    public W.TJ getPivotRangeRange() {
      getLock();
      W.TJ r = YE.this.getDefaultImpl().getPivotRangeRange();
      releaseLock();
      return r;
    }

    public DH getSheet(int index)
      throws CI.PC, app.core.ResourceException {
      getLock();
      try {
        YE.this.checkSheetIndex(index);
        return YE.this.getDefaultImpl().getSheet(index);
      } finally {
        releaseLock();
      }
    }

    public int getSheetCount() {
      getLock();
      int result = YE.this.getDefaultImpl().getSheetCount();
      releaseLock();
      return result;
    }

    public int getCol1() {
      getLock();
      int result = YE.this.getDefaultImpl().getCol1();
      releaseLock();
      return result;
    }

    public int getCol2() {
      getLock();
      int result = YE.this.getDefaultImpl().getCol2();
      releaseLock();
      return result;
    }
    public int getContainingArea(int row, int col) throws ErrorTypes, app.core.ResourceException {
      WS.checkRowAndCol(row, col);
      getLock();
      int a = YE.this.getDefaultImpl().getContainingArea(row, col);
      releaseLock();
      return a;
    }

    public int getRow1() {
      getLock();
      int a = YE.this.getDefaultImpl().getRow1();
      releaseLock();
      return a;
    }
    public int getRow2() {
      getLock();
      int a = YE.this.getDefaultImpl().getRow2();
      releaseLock();
      return a;
    }

    public boolean isColHeaderSelected() {
      getLock();
      boolean r = YE.this.getDefaultImpl().isColHeaderSelected();
      releaseLock();
      return r;
    }

    public boolean isRowHeaderSelected() {
      getLock();
      boolean r = YE.this.getDefaultImpl().isRowHeaderSelected();
      releaseLock();
      return r;
    }

    public final boolean isSheetProtected() {
      getLock();
      boolean r = YE.this.getDefaultImpl().isSheetProtected();
      releaseLock();
      return r;
    }

    public boolean isTopLeftHeaderSelected() {
      getLock();
      boolean r = YE.this.getDefaultImpl().isTopLeftHeaderSelected();
      releaseLock();
      return r;
    }

    public void removeArea(int index)
      throws CI.PC, app.core.ResourceException {
      getLock();
      try {
        YE.this.checkAreaIndex(index);
        YE.this.getDefaultImpl().removeArea(index);
      } finally {
        releaseLock();
      }
    }

    /**
     * A range with a single sheet cannot lose it; e.g. with one sheet, removeSheet(0) passes the
     * index check and then throws eLastSheet.
     */
    public void removeSheet(int index)
      throws SheetException, CI.PC, app.core.ResourceException {
      getLock();
      try {
        YE.this.checkSheetIndex(index);
        if(YE.this.getSheetCount() == 1) {
          throw new SheetException(SheetException.eLastSheet);
        }
        YE.this.getDefaultImpl().removeSheet(index);
      } finally {
        releaseLock();
      }

    }
    /**
     * Routed through currentApi(), but neither hook manager overrides setArea, so it ends in the
     * default Impl, which replaces all areas with this one.
     */
    public void setArea(int row1, int col1, int row2, int col2)
      throws ErrorTypes, app.core.ResourceException {
      WS.checkRowsAndCols(row1, col1, row2, col2);
      getLock();
      YE.this.currentApi().setArea(row1, col1, row2, col2);
      releaseLock();
    }

    public void setCellFormat(KC format)
      throws RangeException, SheetException, app.core.ResourceException {
      getLock();
      YE.this.currentApi().setCellFormat(format);
      releaseLock();
    }

    public void setColHeaderSelected(boolean selected) {
      getLock();
      YE.this.getDefaultImpl().setColHeaderSelected(selected);
      releaseLock();
    }

    /**
     * Wraps the text in a new CI.R_2 and reuses the entry overload, which checks for a single cell
     * under a nested lock.
     */
    public int setEntry(String value)
      throws app.core.ResourceException {
      getLock();
      try {
        return setEntry(new CI.R_2(value));
      } finally {
        releaseLock();
      }
    }

    /**
     * Entries pass through currentApi(), which is where shared hooks each receive the value.
     */
    public int setEntry(CI.R_2 entry)
      throws SheetException, app.core.ResourceException {
      getLock();
      try {
        YE.this.checkOnlyOneCell();
        return YE.this.currentApi().setEntry(entry);
      } finally {
        releaseLock();
      }
    }
    public int setEntry(CI.R_2 entry, PI fonts)
      throws SheetException, app.core.ResourceException {
      getLock();
      try {
        YE.this.checkOnlyOneCell();
        return YE.this.currentApi().setEntry(entry, fonts);
      } finally {
        releaseLock();
      }
    }

    public void setRowHeaderSelected(boolean selected) {
      getLock();
      YE.this.getDefaultImpl().setRowHeaderSelected(selected);
      releaseLock();
    }
    /**
     * As with setArea, the hook managers forward setSheet to the default Impl.
     */
    public void setSheet(DH sheet) {
      getLock();
      YE.this.currentApi().setSheet(sheet);
      releaseLock();
    }
    public void setTopLeftHeaderSelected(boolean selected) {
      getLock();
      YE.this.getDefaultImpl().setTopLeftHeaderSelected(selected);
      releaseLock();
    }

    /**
     * Text export requires exactly one area and a type whose I() is true; YE.write asserts the
     * same I() condition.
     */
    private void checkWritable(EF type) throws app.core.ResourceException {
      if(getAreaCount() != 1) {
        throw new SheetException(SheetException.eOnlyOneArea);
      }
      if(!type.I()) {
        throw new CI.MC();
      }
    }
    /**
     * The checks run under the lock, and the lock is released even when they or the write throw.
     */
    public void write(File file, EF type)
      throws app.core.ResourceException, IOException {
      getLock();
      try {
        checkWritable(type);
        YE.this.getDefaultImpl().write(file, type);
      } finally {
        releaseLock();
      }
    }

    public void write(OutputStream stream, EF type)
      throws app.core.ResourceException, IOException {
      getLock();
      try {
        checkWritable(type);
        YE.this.getDefaultImpl().write(stream, type);
      } finally {
        releaseLock();
      }
    }
    protected API() {
      super();
    }
  }

  /**
   * Default target: each method maps API types to internal ones (fromAPI, getSheetAPI,
   * getRangeAPI) and calls the matching YE method, with no locking or validation of its own.
   */
  protected class Impl extends LockableImpl implements AdvancedFilterTarget {

    protected CI.KB createCopy(SI copy) {
      return ((YE)getDstCopy(copy)).new Impl();
    }

    protected void copyFrom(CI.X_2 source, SI copy) {
      super.copyFrom(source, copy);
    }

    /**
     * Returns getAreaCount()-1 after the add, the highest area index; e.g. with two areas before,
     * it returns 2 when add appended one.
     */
    public int addArea(int row1, int col1, int row2, int col2) {
      YE.this.add(row1, col1, row2, col2);
      return getAreaCount()-1;
    }

    public void addSheet(DH sheet) {
      YE.this.add(Worksheet.fromAPI(sheet));
    }

    /**
     * Converts the criteria and the optional copy target (null passes through as null) to formulas
     * without checking which sheet they lie on.
     */
    public void advancedFilter(CellRange conditions,
                               boolean unique,
                               boolean update,
                               CellRange copyMatch)
      throws app.core.ResourceException {
      UI wb = (UI)YE.this.getSheet(0).getBook();
      QZ engine = wb.getCalcEngine();
      advancedFilter(engine.rangeToFormula(wb, YE.fromAPI(conditions))
                     , unique, update
                     , copyMatch != null ?
                       engine.rangeToFormula(wb, YE.fromAPI(copyMatch))
                       : null
                     );
    }

    public void advancedFilter(RZ conditions,
                               boolean unique,
                               boolean update,
                               RZ copyMatch)
      throws SheetException, app.core.ResourceException {
      YE.this.advancedFilter(conditions, unique, update, copyMatch);
    }

    public U.I_2 autoFilter() throws app.core.ResourceException {
      return YE.this.autoFilter();
    }
    public boolean contains(int row, int col) {
      return YE.this.contains(row, col);
    }

    public boolean contains(DH sheet) {
      return YE.this.contains(Worksheet.fromAPI(sheet));
    }

    /**
     * A null store makes fromAPI give null as the target passed to YE.getArea.
     */
    public CellRange getArea(int index) {
      return getArea((CellRange)null, index);
    }

    /**
     * The result is the public API of the area that YE.getArea returns.
     */
    public CellRange getArea(CellRange store, int index) {
      CellRange result = YE.this.getArea(YE.fromAPI(store), index).getRangeAPI();
      return result;
    }

    public int getAreaCount() {
      return YE.this.getAreaCount();
    }

    public KC getCellFormat() throws app.core.ResourceException {
      return YE.this.getCellFormat();
    }
    public KC getCellFormat(int row, int col) throws app.core.ResourceException {
      return YE.this.getCellFormat(row, col);
    }

    /**
     * Fills the shared entry buffer with the text of area 0's top-left cell on sheet 0 and returns
     * its string form.
     */
    public String getEntry() {
      YE.this.getEntry(entry);
      return entry.toString();
    }

    public W.TJ getPivotRangeRange() {
      return YE.this.getPivotRangeRange().getAPI();
    }

    public DH getSheet(int index) {
      return YE.this.getSheet(index).getSheetAPI();
    }

    public int getSheetCount() {
      return YE.this.getSheetCount();
    }

    public int getCol1() {
      return YE.this.getCol1();
    }

    public int getCol2() {
      return YE.this.getCol2();
    }
    public int getContainingArea(int row, int col) {
      return YE.this.getContainingArea(row, col);
    }

    public int getRow1() {
      return YE.this.getRow1();
    }
    public int getRow2() {
      return YE.this.getRow2();
    }

    public boolean isColHeaderSelected() {
      return YE.this.isColHeaderSelected();
    }

    public boolean isRowHeaderSelected() {
      return YE.this.isRowHeaderSelected();
    }

    /**
     * True when any sheet in the range is protected.
     */
    public final boolean isSheetProtected() {
      return YE.this.anySheetProtected();
    }

    public boolean isTopLeftHeaderSelected() {
      return YE.this.isTopLeftHeaderSelected();
    }

    public void setCellFormat(KC format) throws J_2, RangeException, SheetException, app.core.ResourceException {
      YE.this.setCellFormat(format);
    }

    /**
     * Loads the text into the shared buffer and enters it on every sheet through YE.setEntry.
     */
    public int setEntry(String value) throws SheetException, app.core.ResourceException {
      YE.this.entry.init(value);
      return YE.this.setEntry(YE.this.entry);
    }

    public void removeArea(int index) {
      YE.this.removeArea(index);
    }

    public void removeSheet(int index) {
      YE.this.removeSheet(index);
    }

    /**
     * Clears every area first, so the range ends with exactly this one area.
     */
    public void setArea(int row1, int col1, int row2, int col2) {
      YE.this.clearAreas();
      YE.this.add(row1, col1, row2, col2);
    }

    public void setColHeaderSelected(boolean selected) {
      YE.this.setColHeaderSelected(selected);
    }

    public int setEntry(CI.R_2 entry)
      throws SheetException, app.core.ResourceException {
      return YE.this.setEntry(entry);
    }

    public int setEntry(CI.R_2 entry, PI fonts)
      throws SheetException, app.core.ResourceException {
      return YE.this.setEntry(entry, fonts);
    }

    public void setRowHeaderSelected(boolean selected) {
      YE.this.setRowHeaderSelected(selected);
    }

    /**
     * Replaces all sheets with the given one; when the listener belongs to a different book, undo
     * support and listener are dropped, so later edits are not reported to the old book.
     */
    public void setSheet(DH sheet) {
      YE.this.clearSheets();
      if(YE.this.bookListener != null &&
         YE.this.bookListener.getBook() != sheet.getBook()) {
        YE.this.clearInfo();
      }
      YE.this.add(Worksheet.fromAPI(sheet));
    }

    public void setTopLeftHeaderSelected(boolean selected) {
      YE.this.setTopLeftHeaderSelected(selected);
    }

    /**
     * Opens the file in "rw" mode and releases it even when writing throws.
     */
    public void write(File file, EF type)
      throws app.core.ResourceException, IOException {
      K.WI out = K.WI.create(file, "rw");
      try {
        YE.this.write(out, type);
      } finally {
        out.release();
      }
    }
    public void write(OutputStream stream, EF type)
      throws app.core.ResourceException, IOException {
      K.UI out = new K.UI(stream);
      YE.this.write(out, type);
      out.release();
    }

    protected Impl() {
      super();
    }
  }

  /**
   * Maps a CellRange back to its YE; null gives null, and a CellRange not created by getRangeAPI
   * fails the cast with ClassCastException.
   */
  public static YE fromAPI(CellRange range) {
    return (range != null ? ((API)range).getOwner() : null);
  }

  /**
   * Created on first use by getDefaultImpl.
   */
  private Impl defaultImpl;
  private API rangeApi;
  /**
   * Check-hook object made by initHooks; it is also registered in hookList and returned by
   * getPivotRangeRange.
   */
  private W.WJ checkHooks;
  private final SharedHookManager lockedHooks = new SharedHookManager();
  private final ExclusiveHookManager legalHooks = new ExclusiveHookManager();
  /**
   * True when activeApi must be recomputed by checkHooks; it starts true so the first currentApi()
   * call makes the choice.
   */
  private boolean checkNeedsHooked = true;
  /**
   * Set by setNeedsHooked; while true, checkNeedsHooked() sends updateSSRange to the controlling
   * hook at the next point where hooks are unlocked.
   */
  private boolean checkSSRange = false;

  private KL bookListener;
  /**
   * Held only when it wants undoable edits; null turns off undo recording.
   */
  private N.NI undoSupport;

  /**
   * Registered OE hooks in registration order, which is the order checkHooks polls them in.
   */
  private final CI.S_2 hookList =
    new CI.S_2(OE.class);

  // Cleared before a call goes to the exclusive hook; if still false afterwards the default implementation runs too.
  private boolean handled;
  /**
   * Target chosen by checkHooks: the default Impl, legalHooks or lockedHooks.
   */
  private AdvancedFilterTarget activeApi;
  /**
   * When non-null, checkHooks makes it the exclusive delegate and clears every other hook; here it
   * is only copied or nulled by releaseControllingHook.
   */
  private OE controllingHook;


  /**
   * Every constructor path ends in initHooks, so a new range starts with its check hooks
   * registered.
   */
  public YE(LockableGroup area) {
    super(area);
    initHooks();
  }

  /**
   * Hooks are locked while the sheet is added, so any invalidate() in that window is a no-op.
   */
  public YE(Worksheet sheet) {
    this(sheet.m_book.getGroup());
    lockHooks();
    add(sheet);
    unlockHooks();
  }

  public YE(Worksheet sheet, EK range) {
    this(sheet);
    lockHooks();
    add(range);
    unlockHooks();
  }

  /**
   * The copy builds its own check hooks; copyFrom then fills the remaining state from the source.
   */
  protected YE(YE range, SI copy) {
    super(range, copy);
    initHooks();
  }

  protected CI.KB createCopy(SI copy) {
    return new YE(this, copy);
  }

  /**
   * All copying runs with hooks locked, so invalidate() cannot clear the controlling hook while
   * fields are half copied; the source's Impl and API are paired with this copy's own instances
   * through setDstCopy before the other fields are copied.
   */
  protected void copyFrom(CI.X_2 source, SI copy) {
    lockHooks();
    YE from = (YE)source;
    if(from.defaultImpl != null) {
      from.defaultImpl.setDstCopy(getDefaultImpl(), copy);
    }
    if(from.rangeApi != null) {
      from.rangeApi.setDstCopy(getRangeAPI(), copy);
    }
    checkHooks.copy(from.checkHooks, copy);
    legalHooks.copy(from.legalHooks, copy);
    lockedHooks.copy(from.lockedHooks, copy);
    checkNeedsHooked = from.checkNeedsHooked;
    checkSSRange = from.checkSSRange;

    super.copyFrom(source, copy);
    bookListener = (KL)WS.getDstCopy(from.bookListener, copy);
    undoSupport = (N.NI)WS.getDstCopy(from.undoSupport, copy);
    hookList.shallowCopy(from.hookList, copy);
    activeApi = (AdvancedFilterTarget)WS.getDstCopy(from.activeApi, copy);
    controllingHook = (OE)WS.getDstCopy(from.controllingHook, copy);
    unlockHooks();
  }

  /**
   * Nothing happens while hooks are locked; otherwise the controlling hook is released and the
   * flag forces checkHooks to run again on the next currentApi() call.
   */
  protected void invalidate() {
    if(!hooksLocked()) {
      clearControllingHook();
      checkNeedsHooked = true;
    }
  }

  /**
   * Scans areas from last to first and returns true as soon as one holds the cell; a range with no
   * areas gives false.
   */
  public boolean contains(int row, int col) {
    int count = getAreaCount();
    while(count-->0) {
      GK area = getAreaConst(count);
      if(area.contains(row, col)) {
        return true;
      }
    }
    return false;
  }

  public boolean contains(Worksheet sheet) {
    int count = getSheetCount();
    while(count-->0) {
      if(getSheet(count) == sheet) {
        return true;
      }
    }
    return false;
  }

  public KC getCellFormat() throws app.core.ResourceException {
    return new KC(this);
  }

  public KC getCellFormat(int row, int col) throws app.core.ResourceException {
    return new KC(this, row, col);
  }

  /**
   * Smallest first column over all areas, starting from 32767, which is also the result with no
   * areas. Example: areas (row1,col1,row2,col2) = (2,3,5,7) and (1,9,4,10) give getRow1 1, getCol1
   * 3, getRow2 5, getCol2 10.
   */
  public int getCol1() {
    int result = 32767;
    int count = getAreaCount();
    while(count-->0) {
      GK area = getAreaConst(count);
      if(area.getCol1() < result) {
        result = area.getCol1();
      }
    }
    return result;
  }

  /**
   * Largest last column over all areas; 0 when there are no areas.
   */
  public int getCol2() {
    int result = 0;
    int count = getAreaCount();
    while(count-->0) {
      GK area = getAreaConst(count);
      if(area.getCol2() > result) {
        result = area.getCol2();
      }
    }
    return result;
  }

  /**
   * Scans from the last area, so when overlapping areas 0 and 1 both hold the cell it returns 1;
   * -1 when no area does.
   */
  public int getContainingArea(int row, int col) {
    int count = getAreaCount();
    while(count-->0) {
      if(getAreaConst(count).contains(row, col)) {
        return count;
      }
    }
    return -1;
  }

  /**
   * Reads only the top-left cell of area 0 on sheet 0, whatever the range size, into the given
   * buffer.
   */
  public void getEntry(CI.R_2 entry) {
    GK area = getAreaConst(0);
    getSheet(0).getCellText(
      area.getRow1(), area.getCol1(), true, entry
    );
  }

  /**
   * Smallest first row, starting from 1073741823, which is also the result with no areas.
   */
  public int getRow1() {
    int result = 1073741823;
    int count = getAreaCount();
    while(count-->0) {
      GK area = getAreaConst(count);
      if(area.getRow1() < result) {
        result = area.getRow1();
      }
    }
    return result;
  }

  /**
   * Largest last row; 0 when there are no areas.
   */
  public int getRow2() {
    int result = 0;
    int count = getAreaCount();
    while(count-->0) {
      GK area = getAreaConst(count);
      if(area.getRow2() > result) {
        result = area.getRow2();
      }
    }
    return result;
  }

  boolean anySheetProtected() {
    int count = getSheetCount();
    while(count-->0) {
      if(getSheet(count).isProtected()) {
        return true;
      }
    }
    return false;
  }

  /**
   * The format object applies itself to this range.
   */
  public void setCellFormat(KC format)
    throws J_2, RangeException, SheetException, app.core.ResourceException {
    format.setCellFormats(this);
  }

  public int setEntry(CI.R_2 entry) throws SheetException, app.core.ResourceException {
    return setEntry(entry, null);
  }

  /**
   * Enters the value into the top-left cell of area 0 on every sheet and returns the OR of each
   * sheet's enter result; e.g. two sheets returning 1 and 2 give 3.
   */
  public int setEntry(CI.R_2 entry, PI fonts)
    throws SheetException, app.core.ResourceException {
    // Null when there is no undo support; otherwise the edit is fired only after every sheet has
    // accepted the entry.
    TK undo = getRegionEdit(
      1073741915
    );
    int result = 0;
    try {
      CI.E_2 dc = getGroup().getBasicLocaleInfo();
      GK area = getAreaConst(0);
      int row = area.getRow1();
      int col = area.getCol1();
      // The lock check covers just that one cell, on every sheet of the range.
      checkLocked(row, col, row, col,
                  (short) 11);

      // Each font is replaced by the book's newFont copy before the entry is wrapped with the
      // fonts, so the wrapped entry uses fonts that belong to this book.
      if(fonts != null) {
        for(int i = 0;i<fonts.getNumFonts();i++) {
          fonts.setFont(i, ((UI)getSheet(0).getBook()).newFont(fonts.getFont(i)));
        }
        entry = new P.NI(entry, fonts);
      }
      for(int i = 0;i<getSheetCount();i++) {
        result |= getSheet(i).enter(
          getBookListener(), dc, row, col, entry
        );
      }

    }
    catch(SheetException e) {
      // On failure the pending undo edit is discarded and the exception rethrown, so no partial
      // edit is reported.
      if(undo != null) {
        undo.die();
      }
      throw e;
    }
    catch(app.core.ResourceException e) {
      if(undo != null) {
        undo.die();undo = null;
      }
      throw e;
    }
    if(undo != null) {
      fireUndoableEdit(undo);
    }
    return result;
  }

  /**
   * Allowed only for one sheet and one area; the bounding box of that area becomes the data range
   * formula, and extract receives it followed by criteria, target, then using before unique.
   */
  public void advancedFilter(RZ extract,
                                  boolean unique,
                                  boolean using,
                                  RZ extractTo) throws SheetException, app.core.ResourceException {
    if(getSheetCount() > 1) {
      throw new SheetException(SheetException.eNoMultipleSheets);
    }
    if(getAreaCount() > 1) {
      throw new SheetException(SheetException.eOnlyOneArea);
    }
    Worksheet sheet = getSheet(0);
    AutoFilterData df =
      sheet.
        getDataFilter();
    EK me = new EK();
    me.set(getRow1(), getCol1(), getRow2(), getCol2());
    UI wb = (UI)sheet.getBook();
    df.extract(wb.getCalcEngine().areaToFormula(sheet, wb, me), extract,
               extractTo, using, unique);
  }

  /**
   * Allowed only for one sheet and one area; works on a copy of area 0.
   */
  public U.I_2 autoFilter() throws app.core.ResourceException {
    if(getSheetCount() > 1) {
      throw new SheetException(SheetException.eNoMultipleSheets);
    }
    if(getAreaCount() > 1) {
      throw new SheetException(SheetException.eOnlyOneArea);
    }
    Worksheet sheet = getSheet(0);
    AutoFilterData df =
      sheet.
        getDataFilter();
    EK area = new EK();
    getArea(0, area);
    // A single cell is grown by the sheet into a surrounding block; if that block is all empty
    // there is nothing to filter and SheetException is thrown.
    if(area.isSingleCell()) {
      sheet.growRange(area, 0);
      if(sheet.allCellsInRangeAreEmpty(area)) {
        throw new SheetException();
      }
    }
    else {
      // A multi-cell area must overlap the sheet's active range, or SheetException is thrown.
      EK ur = new EK();
      sheet.getActiveRange(ur);
      if(!area.intersect(ur)) {
        throw new SheetException();
      }
    }
    // An area wider than 32767 columns is rejected.
    if(area.getNrCols() > 32767) {
      throw new SheetException();
    }
    U.I_2 old = sheet.
                getAutoFilter();
    // An existing auto filter on the sheet is stopped before the new one starts.
    if(old != null) {
      old.stop();
    }
    df.startAutoFilter(area);
    return df.getAPI();
  }

  /**
   * Rethrows ResourceException, IOException, runtime exceptions and errors unchanged, and wraps
   * any other exception, e.g. InterruptedException, in UndeclaredThrowableException; it never
   * returns normally.
   */
  private UndeclaredThrowableException rethrow(Throwable t)
    throws app.core.ResourceException, IOException {
    if(t instanceof app.core.ResourceException) {
      throw (app.core.ResourceException)t;
    }
    else if(t instanceof IOException) {
      throw (IOException)t;
    }
    else if(t instanceof RuntimeException) {
      throw (RuntimeException)t;
    }
    else if(t instanceof Error) {
      throw (Error)t;
    }
    throw new UndeclaredThrowableException(t);
  }

  /**
   * Exports the bounding box (getRow1..getRow2, getCol1..getCol2) of each sheet in turn as tabbed
   * text to target.
   */
  void write(io.ByteOutput target, EF type)
    throws app.core.ResourceException, IOException {
    assert type.I();
    try {
      int ec = getSheet(0).getBook().getDocument().getDocumentSaveOptions().I();
      // For types whose Z() is true, a save-option value of 0 becomes 1200, and only 1200 or 1201
      // are accepted; any other value throws CI.MC.
      if(type.Z()) {
        if(ec == 0) {
          ec = 1200;
        }
        else if(ec != 1200 && ec != 1201) {
          throw new CI.MC();
        }
      }
      for(int i = 0;i<getSheetCount();i++) {
        getSheet(i).
          writeTabbedText(getRow1(), getCol1(),
                          getRow2(), getCol2(),
                          type.C(), target, null, (short) ec);
      }
    }
    catch(Exception e) {
      // Every failure, including the CI.MC thrown above, goes through rethrow.
      rethrow(e);
    }
  }
  /**
   * With a single sheet, bit 0x20 is cleared first; if none of the low 12 bits remain, no sheet is
   * checked. Example: 0x21 on one sheet becomes 0x01 and is checked; 0x20 becomes 0 and is
   * skipped.
   */
  public void checkLocked(int row1, int col1, int row2, int col2,
                          short what) throws J_2, RangeException {
    if(getSheetCount() == 1) {
      what &= 0xffdf;
    }
    if((what & 0xfff) != 0) {
      for(int i = 0;i<getSheetCount();i++) {
        getSheet(i).checkLocked(row1, col1, row2, col2, what);
      }
    }
  }
  /**
   * Checks each area's full rectangle in area order; the first locked one throws.
   */
  public void checkLocked(short what) throws J_2, RangeException {
    for(int i = 0;i<getAreaCount();i++) {
      GK area = getAreaConst(i);
      checkLocked(area.getRow1(), area.getCol1(),
                  area.getRow2(), area.getCol2(), what);
    }
  }

  public void clearInfo() {
    undoSupport = null;
    bookListener = null;
  }

  /**
   * Undo support is kept only when it wants undoable edits; otherwise it is stored as null, which
   * makes getRegionEdit return null and so turns off undo recording.
   */
  public final void setInfo(N.NI support,
                            KL bl) {
    undoSupport = (support != null && support.wantsUndoableEdit() ? support : null);
    bookListener = bl;
  }

  IZ getBookListener() {
    return bookListener;
  }
  public final boolean wantsUndoableEdit() {
    return undoSupport != null;
  }

  /**
   * Returns null when there is no undo support, so callers can skip undo work.
   */
  public final TK getRegionEdit(int id) {
    return wantsUndoableEdit() ?
      TK.getRegionEdit(bookListener, id) : null;
  }

  /**
   * Null edits are ignored; a non-null edit needs undoSupport, which is set whenever getRegionEdit
   * returned an edit.
   */
  public final void fireUndoableEdit(TK edit) {
    if(edit != null) {
      undoSupport.fireUndoableEdit(edit);
    }
  }

  /**
   * Adding a hook does not set checkNeedsHooked, so the new hook is polled only after the next
   * invalidate() or controlling-hook release.
   */
  public void addHook(OE hook) {
    hookList.add(hook);
  }

  private void initHooks() {
    addHook(setCheckHooks(createCheckHooks()));
  }

  /**
   * Overridable factory for the check-hook object that initHooks registers.
   */
  protected W.WJ createCheckHooks() {
    return new W.WJ(this);
  }

  protected W.WJ setCheckHooks(W.WJ checkHooks) {
    this.checkHooks = checkHooks;
    return checkHooks;
  }

  /**
   * Brings the hook choice up to date before returning the check-hook object.
   */
  public W.WJ getPivotRangeRange() {
    checkHooks();
    return checkHooks;
  }
  /**
   * Runs only when flagged: it resets to the default Impl and empties both managers, then either
   * hands the exclusive manager to the controlling hook and clears every other hook, or polls each
   * hook's checkSSRange option.
   */
  public final void checkHooks() {
    if(checkNeedsHooked) {
      activeApi = getDefaultImpl();
      ExclusiveHookManager legal = getLegalHooks();
      legal.clearDelegate();
      getLockedHooks().clearDelegates();
      if(controllingHook != null) {
        activeApi = legal;
        legal.setDelegate(controllingHook.getSSRangeAPI());
        for(int i = 0;i<hookList.getSize();i++) {
          OE hook = (OE)hookList.getObject(i);
          if(hook != controllingHook) {
            hook.clear();
          }
        }

      }
      else {
        for(int i = 0;i<hookList.getSize();i++) {
          OE hook = (OE)hookList.getObject(i);
          short option = hook.checkSSRange();
          // Option 2 takes the exclusive manager only while nothing else has been chosen; e.g.
          // hooks answering 2 then 1: the first becomes the exclusive delegate, and the second
          // switches to the shared manager and clears that exclusive delegate.
          if(option == 2 &&
            activeApi == getDefaultImpl()) {
            activeApi = legal;
            legal.setDelegate(hook.getSSRangeAPI());
          }
          else if(option != 0) {
            SharedHookManager shared = getLockedHooks();
            shared.addDelegate(hook.getSSRangeAPI());
            activeApi = shared;
            getLegalHooks().clearDelegate();

          }
          // Hooks answering 0 are cleared; each hook that answered nonzero is invalidated.
          if(option == 0) {
            hook.clear();
          }
          else {
            hook.invalidate();
          }
        }
      }
    }
    // The flag ends false whether or not anything was recomputed.
    checkNeedsHooked = false;
  }
  protected final AdvancedFilterTarget currentApi() {
    checkHooks();
    return activeApi;
  }

  /**
   * Only flags the update; checkNeedsHooked() delivers it to the controlling hook later.
   */
  public void setNeedsHooked() {
    checkSSRange = true;
  }

  public OE getControllingHook() {
    return controllingHook;
  }
  public void checkLegalControllingHook() {
    if(controllingHook != null) {
      controllingHook.checkLegal();
    }
  }

  /**
   * Flushes any pending update first, then releases the hook with hooks locked, so nested
   * invalidate() calls do nothing.
   */
  public final void clearControllingHook() {
    checkNeedsHooked();
    lockHooks();
    releaseControllingHook();
    unlockHooks();
  }

  /**
   * After unhooking, the pending-update flag is dropped and checkHooks runs at once, so activeApi
   * no longer points at the released hook.
   */
  void releaseControllingHook() {
    checkNeedsHooked();
    OE hook = controllingHook;
    controllingHook = null;
    if(hook != null) {
      hook.unhook();
    }
    checkSSRange = false;
    checkNeedsHooked = true;
    checkHooks();
  }

  /**
   * Called before every area access (IG). A pending range update reaches the controlling hook
   * under a hook lock of its own, which is released again, so the lock count is unchanged.
   */
  protected void checkNeedsHooked() {
    if(checkSSRange && !hooksLocked()) {
      lockHooks();
      controllingHook.updateSSRange();
      checkSSRange = false;
      unlockHooks();
    }
  }

  void lockHooks() {
    hookDepth++;
  }

  void unlockHooks() {
    hookDepth--;
  }

  boolean hooksLocked() {
    return hookDepth != 0;
  }

  /**
   * Refreshes nest: begin, begin, end leaves the depth at 1 and does not invalidate; only the
   * final end, back at depth 0, calls invalidate().
   */
  public void beginSheetRefresh() {
    lockHooks();
  }

  public void endSheetRefresh() {
    unlockHooks();
    if(!hooksLocked()) {
      invalidate();
    }
  }
  protected final ExclusiveHookManager getLegalHooks() {
    return legalHooks;
  }

  protected final SharedHookManager getLockedHooks() {
    return lockedHooks;
  }

  /**
   * Created on first use and reused afterwards, so every caller gets the same Impl.
   */
  public AdvancedFilterTarget getDefaultImpl() {
    if(defaultImpl == null) {
      defaultImpl = new Impl();
    }
    return defaultImpl;
  }
  /**
   * Valid indices are 0..getAreaCount()-1; e.g. with 3 areas, both 3 and -1 throw CI.PC.
   */
  public final void checkAreaIndex(int index) throws CI.PC {
    if(index < 0 || index >= getAreaCount()) {
      throw new CI.PC();
    }
  }
  public final void checkSheetIndex(int index) throws CI.PC {
    if(index < 0 || index >= getSheetCount()) {
      throw new CI.PC();
    }
  }
  /**
   * Requires one area of one row and one column; a 1x2 area and two single-cell areas both throw
   * eOnlyOneCell.
   */
  public final void checkOnlyOneCell() throws SheetException {
    if(getAreaCount() != 1) {
      throw new SheetException(SheetException.eOnlyOneCell);
    }
    GK area = getAreaConst(0);
    if(area.getNrRows() != 1 ||
        area.getNrCols() != 1) {
      throw new SheetException(SheetException.eOnlyOneCell);
    }
  }

  /**
   * Created on first use and then reused, so callers share one API object, which fromAPI maps back
   * to this range.
   */
  public AdvancedFilterTarget getRangeAPI() {
    if(rangeApi == null) {
      rangeApi = new API();
    }
    return rangeApi;
  }

}
