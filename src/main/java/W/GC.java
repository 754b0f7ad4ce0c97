/*
 * Describes where a pivot range gets its data and ties that choice to a range's cache. The source
 * kind is a list area, an external data query or another pivot range: setters record the source
 * and switch the kind, and getters throw InvalidOperationException when the kind does not match.
 * restore reads the kind and source back from a range's existing cache and records them as
 * baselines. bind then compares the current source with those baselines and either attaches a new
 * cache, rebuilds the range around a new producer, or gives it a copy of another range's cache.
 * Public accessors take the sheet's lock and often call each other while holding it.
 */
package W;

import app.pivot.PivotCacheSet2;
import app.pivot.PivotTable;
import app.core.ResourceException;
import CI.MC;
import CI.PF;
import app.core.InvalidOperationException;

import T.DH;
import T.ED;
import T.EK;
import T.GK;
import T.ID;
import app.shape.CellRange;
import T.PZ;
import T.QZ;
import T.RZ;
import T.SheetException;
import T.UI;
import app.shape.Worksheet;
import T.YE;
import app.shape.AdvancedFilterTarget;

import java.io.File;

public class GC implements EC {

  private final Worksheet sheet;
  private EType type;
  /**
   * True until restore runs; while true, bind builds a new cache rather than comparing against the
   * recorded baselines.
   */
  private boolean freshCache;
  private XF sourceRange;
  private PZ listSource;
  /**
   * Baselines recorded by restore. bind compares listSource and dataQuery with these by identity,
   * so only a different object, not an equal one, triggers a rebind.
   */
  private PZ lastAppend;
  private J.M_2 dataQuery;
  private J.M_2 cachedQuery;
  /**
   * Kept between parses and handed back to parseEntry on each call.
   */
  private app.shape.ZJ parsedEntry;
  /**
   * Range last passed to restore; while it is non-null, getExistingPivotRangeUsing skips its
   * lookup.
   */
  private XF sourcePivot;
  private CI.S_2 pivotRanges;
  private final GK dataSource;

  protected GC(Worksheet sheet, GK dataSource) {
    this.sheet = sheet;
    type = EType.eList;
    freshCache = true;
    sourceRange = null;
    listSource = null;
    dataQuery = null;
    // The element class is looked up once and cached in the static field. The book's pivot ranges
    // are then collected, and the first of them, if any, becomes the default source pivot.
    pivotRanges = new CI.S_2(pivotRangeImplClass == null ? (pivotRangeImplClass = loadClass("W.XF")) : pivotRangeImplClass);
    book().getPivotGroupImpl().getPivotRanges(pivotRanges);
    sourcePivot = pivotRanges.getSize() > 0 ? ((XF)pivotRanges.getObject(0)) : null;
    // Held as an EK; getDefaultFormula derives the default list area from it.
    this.dataSource = dataSource != null ? new EK(dataSource) : null;
  }

  public void getLock() {
    sheet.getLock();
  }

  public void releaseLock() {
    sheet.releaseLock();
  }

  private Worksheet sheet() {
	  return sheet;
  }

  private UI book() {
	  return (UI)sheet.getBook();
  }

  private QZ calcEngine() {
	  return book().getCalcEngine();
  }

  /**
   * With a null sheet the formula is built from the area alone; otherwise it is built against that
   * sheet within this book.
   */
  private RZ formulaForArea(DH targetSheet, int row1, int col1, int row2, int col2) {
	  EK area = new EK(row1, col1, row2, col2);
	  if (targetSheet == null) {
		  return calcEngine().areaToFormula(area);
	  }
	  return calcEngine().areaToFormula((Worksheet)targetSheet, book(), area);
  }

  /**
   * A single cell is grown into its surrounding region, and a larger area is used as given unless
   * all its cells are empty. For example, if growing C4 yields B2:D9, the formula covers B2:D9.
   * Returns null when there is no data source, when growing leaves a single cell, or when the area
   * is empty.
   */
  public RZ getDefaultFormula() {
    if (dataSource != null) {
      if (dataSource.isSingleCell()) {
        EK one = new EK(dataSource);
        sheet().growRange(one, 0);
        if (!one.isSingleCell()) {
          return formulaForArea(sheet(), one.getRow1(), one.getCol1(), one.getRow2(), one.getCol2());
        }
      } else if (!sheet().allCellsInRangeAreEmpty(dataSource)) {
        return formulaForArea(sheet(), dataSource.getRow1(), dataSource.getCol1(), dataSource.getRow2(), dataSource.getCol2());
      }
    }
    return null;
  }

  public EType getType() {
	  getLock();
	  EType ret = type;
	  releaseLock();
	  return ret;
  }

  public void setType(EType type) throws InvalidOperationException {
    getLock();
    // A pivot-range source is allowed only if the book had at least one pivot range when this
    // object was built; the lock is released before throwing.
    if (type == EType.ePivotRange && pivotRanges.getSize() == 0) {
      releaseLock();
      throw new InvalidOperationException();
    }
    this.type = type;
    releaseLock();
  }

  public J.M_2 getDataQuery() throws InvalidOperationException {
	  J.M_2 ret;
	  getLock();
    // getType acquires the lock again while it is already held here; the same nesting recurs
    // throughout the class.
    if (getType() != EType.eSXExternalData) {
      releaseLock();
      throw new InvalidOperationException();
    }
    ret = dataQuery;
    releaseLock();
    return ret;
  }

  public void setDataQuery(J.M_2 query) throws TB, InvalidOperationException {
    getLock();
    setType(EType.eSXExternalData);
    dataQuery = query;
    releaseLock();
  }

  public CellRange getList() throws InvalidOperationException {
	  getLock();
	  if (getType() != EType.eList) {
		  releaseLock();
		  throw new InvalidOperationException();
	  }
	  // The list formula is resolved into a sheet and an area and returned as a range object; null
	  // when no formula can be derived.
	  RZ f = getListFormula();
	  if (f != null) {
		  EK area = new EK();
		  f.getRange(area);
		  YE ref = new YE(f.get3dSheet(), area);
		  AdvancedFilterTarget api = ref.getRangeAPI();
		  releaseLock();
		  return api;
	  }
    releaseLock();
	  return null;
	}

  public RZ getListFormula() throws InvalidOperationException {
	  RZ f;
	  getLock();
	  if (getType() != EType.eList) {
		  releaseLock();
		  throw new InvalidOperationException();
	  }
    // An explicit list takes precedence; otherwise the data-source default is used, which may be
    // null.
    f = listSource != null ? listSource.getFormula(book()) : getDefaultFormula();
    releaseLock();
	  return f;
	}

  private String listText(CI.E_2 locale) throws InvalidOperationException {
	  RZ f;
	  if (getType() != EType.eList) {
		  throw new InvalidOperationException();
	  }
	  f = getListFormula();
	  // No list source and no usable default yields an empty string rather than null.
	  if (f == null) return "";
	  return calcEngine().unparse(f, book(), null, 0, 0, locale, 1076887554).toString();
  }

  public String getListString() throws InvalidOperationException {
	  String ret;
	  getLock();
	  try {
		  // Both string getters share listText and differ only in the locale info they request:
		  // here the one chosen by the fixed argument, in getListStringLocal the group's default.
		  ret = listText(book().getGroup().getBasicLocaleInfo(536870912));
	  } finally {
		  releaseLock();
	  }
	  return ret;
	}

  public String getListStringLocal() throws InvalidOperationException {
	  String ret;
	  getLock();
	  try {
		  ret = listText(book().getGroup().getBasicLocaleInfo());
	  } finally {
		  releaseLock();
	  }
	  return ret;
	}

	public void setList(CellRange sourceRef) throws MC, InvalidOperationException, T.CA, QS {
	  getLock();
	  if (sourceRef == null) {
		  releaseLock();
		  throw new app.shape.ErrorTypes(app.shape.ErrorTypes.eIllegalRange);
	  }
	  YE ref = YE.fromAPI(sourceRef);
	  // Only a single area on a single sheet can become a list source; other references are
	  // rejected before delegating.
	  if (ref.getSheetCount() != 1) {
		  releaseLock();
		  throw new QS(SheetException.eNoMultipleSheets);
	  }
	  if (ref.getAreaCount() != 1) {
		  releaseLock();
		  throw new QS(SheetException.eOnlyOneArea);
	  }
	  try {
		  setList(ref.getSheet(0), ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2());
	  } finally {
		  releaseLock();
	  }
	}

	public void setList(DH sheet, int row1, int col1, int row2, int col2) throws MC, InvalidOperationException, T.CA {
		getLock();
		try {
			setList(formulaForArea(sheet, row1, col1, row2, col2));
		} finally {
			releaseLock();
		}
	}

	public void setList(RZ f) throws MC, InvalidOperationException, T.CA {
    getLock();
    if (f == null) {
      releaseLock();
      throw new TB(TB.eInvalidSourceReference);
    }
    // The formula is stored as a consolidation range, and the kind is switched to list only after
    // that conversion returns.
    listSource = calcEngine().getConsolidationRange(sheet(), f, false, true);
    setType(EType.eList);
    releaseLock();
	}

  private void parseList(String s, CI.E_2 locale) throws ResourceException {
    // The previous parse result is passed back into parseEntry and replaced by the new one.
    parsedEntry = sheet().parseEntry(s, 0, 0, 1076887554, parsedEntry, locale);
    setList(parsedEntry.getFormula());
  }

  public void setList(String s) throws ResourceException {
    getLock();
    try {
      parseList(s, book().getGroup().getBasicLocaleInfo(536870912));
    } finally {
      releaseLock();
    }
  }

  public void setListLocal(String s) throws ResourceException {
    getLock();
    try {
      parseList(s, book().getGroup().getBasicLocaleInfo());
    } finally {
      releaseLock();
    }
  }

  /**
   * Finds the book's pivot range whose source matches the consolidation range derived from f. The
   * lookup runs only while sourceRange is null, that is before restore; after restore this returns
   * null.
   */
  public PivotTable getExistingPivotRangeUsing(RZ f) throws MC, PF, T.CA {
	  PivotTable ret;
	  XF dstRange;

	  getLock();
	  dstRange = null;
	  if (sourceRange == null) {
		  PZ src = calcEngine().getConsolidationRange(sheet(), f, false, true);
		  dstRange = book().getPivotGroupImpl().getPivotRange(src);
	  }
    ret = dstRange != null ? dstRange.getAPI() : null;
	  releaseLock();
	  return ret;
	}

  /**
   * Returns the number of pivot ranges in the book.
   *
   * @return Number of pivot ranges.
   */
	public int getPivotRangeCount() {
		int count;
		getLock();
		count = pivotRanges.getSize();
		releaseLock();
		return count;
	}

  /**
   * Returns name for pivot range (suitable for UI).
   *
   * @param range The pivot range.
   */
	public String getPivotRangeDisplayName(PivotTable range) {
	  Worksheet sheet;
	  StringBuffer buf;
	  sheet = XF.fromAPI(range).getSheet();
	  buf = new StringBuffer();
	  // Ranges on any other sheet, even in the same book, get a book and sheet prefix. For
	  // example, a book path ending in Book1.xlsx, sheet Sheet2 and range PT1 give
	  // [Book1.xlsx]Sheet2!PT1.
	  if (sheet != sheet()) {
	    int pos;
	    String bookName = sheet.getBook().getName();
	    // Remove the path.
	    pos = bookName.lastIndexOf(File.separatorChar);
	    if (pos >= 0) {
        bookName = bookName.substring(pos + 1);
      }
	    // Sheet name includes bracketed book name i.e.: [booki.xlts]sheet1
	    buf.append('[');
	    buf.append(bookName);
	    buf.append(']');
	    buf.append(sheet.getName());
	    buf.append('!');
	  }
	  buf.append(range.getName());
	  return buf.toString();
	}

  /**
   * Returns the pivot ranges of the book.
   *
   * @return Array of pivot ranges.
   */
	public PivotTable[] getPivotRanges() throws InvalidOperationException {
	  PivotTable[] ret;
	  int count;

	  getLock();
	  if (getType() != EType.ePivotRange) {
	    releaseLock();
	    throw new InvalidOperationException();
	  }
	  // Builds a new array of range objects in collection order; the count comes from
	  // getPivotRangeCount, which nests the lock once more.
	  count = getPivotRangeCount();
    ret = new PivotTable[count];
    for (int i = 0; i < count; i++) {
      ret[i] = pivotRangeAt(i).getAPI();
    }
    releaseLock();
	  return ret;
	}

  public PivotTable getSourcePivotRange() throws InvalidOperationException {
	  PivotTable ret;
	  XF source;
	  getLock();
	  if (getType() != EType.ePivotRange) {
	    releaseLock();
	    throw new InvalidOperationException();
	  }
    // The chosen or default source pivot wins, and the range given to restore is the fallback; the
    // result is null when both are absent.
    source = sourcePivot;
    if (source == null) {
      source = sourceRange;
    }
	  ret = source != null ? source.getAPI() : null;
	  releaseLock();
	  return ret;
	}

  public void setSourcePivotRange(PivotTable source) throws InvalidOperationException {
    getLock();
    try {
      setType(EType.ePivotRange);
      sourcePivot = XF.fromAPI(source);
    } finally {
      releaseLock();
    }
  }

  private XF pivotRangeAt(int i) {
    return ( (XF)pivotRanges.getObject(i));
  }

  protected void checkDataSource() throws ResourceException {
   // Only the external-data kind is checked, and it needs a query before bind. The fields are read
   // without taking the lock.
   if (type == EType.eSXExternalData && dataQuery == null) {
     throw new TB(TB.eInvalidDataSource);
   }
  }

  /**
   * The cache is set on the range before it is registered with that range's own book, and LI is
   * called only after both steps.
   */
  private void attachCache(XF range, UZ cache) throws ResourceException {
    UI book = range.getBook();
    range.I(cache);
    book.getPivotGroupImpl().addCache(cache);
    range.LI();
  }

  /**
   * Clones original range to a temporary workbook, sets the producer of the
   * cache on the temporary clone, then moves the clone (and its cache) back
   * to the original sheet.
   */
  private XF copyPivotRange(XF dstRange, ID producer) throws ResourceException {
	  XF ret;
	  UI dstBook = dstRange.getBook();
	  Worksheet dstSheet = dstRange.getSheet();
	  // The temporary book joins the destination book's group and leaves it through quitGroup once
	  // the moved copy is on the destination sheet.
	  UI tempBook = new UI(dstBook.getGroup());
    tempBook.initBook();
	  Worksheet tempSheet = (Worksheet)tempBook.getSheet(0);
	  XF copy = (XF)dstRange.clone(new ED(tempSheet, dstSheet));
	  copy.getCache().setProducer(producer);
	  // The original is disposed before the copy is cloned back, so callers must use the returned
	  // range, not dstRange.
	  dstRange.die(true);
	  XF moved = (XF)copy.clone(new ED(dstSheet, tempSheet));
	  // The intermediate copy is removed from the group's release-lock listeners before the
	  // temporary book quits the group.
	  dstBook.getGroup().removeReleaseLockListener(copy);
	  moved.I();
	  dstSheet.addPivotRange(moved);
	  moved.LI();
	  ret = moved;
	  tempBook.quitGroup();
	  return ret;
	}

	/**
	 * Returns the range that now holds the cache; it differs from dstRange when the range had to
	 * be rebuilt, so callers must continue with the returned range.
	 */
	protected XF bind(XF dstRange) throws ResourceException {
    UI book = dstRange.getBook();
    UZ cache;
    ID producer;
    if (type == EType.eList) {
        if (listSource == null) {
            // With no list chosen, the default is stored first; a null default makes setList(RZ)
            // throw.
            setList(getDefaultFormula());
        }
      // A fresh object builds a new cache from the list source. After restore, the range is
      // rebuilt only when listSource is no longer the object recorded at that time.
      if (freshCache) {
        cache = new UZ(book, listSource);
        attachCache(dstRange, cache);
      } else if (listSource != lastAppend) {
        // Disconnect from the cache on the current range, and rebind to new cache
        dstRange = copyPivotRange(dstRange, listSource);
      }
    } else if (type == EType.eSXExternalData) {
      if (freshCache) {
        // The producer and cache are linked both ways: the cache receives the producer, and the
        // producer targets the cache before the cache is attached.
        producer = new OS(book);
        ( (OS)producer).setSrc(dataQuery);
        cache = new UZ(book, listSource);
        ( (UZ)cache).setProducer(producer);
        ( (OS)producer).setTarget(cache);
        attachCache(dstRange, cache);
      } else if (dataQuery != cachedQuery) {
        // Disconnect from the cache on the current range, and rebind to new cache
        producer = new OS(book);
        ( (OS)producer).setSrc(dataQuery);
        // The producer can be pointed at its target only after copyPivotRange returns, because the
        // target is the rebuilt range's cache.
        dstRange = copyPivotRange(dstRange, producer);
        ( (OS)producer).setTarget(dstRange.getCache());
      }
    }
    else if (type == EType.ePivotRange) {
      // When another range is the source, makeCopy builds a cache for the destination from the
      // source's cache, and the new cache receives dstRange as a UZ.Listener. A range chosen as
      // its own source is left unchanged.
      if (sourcePivot != dstRange) {
        PivotCacheSet2 srcRange = sourcePivot.F();
        // Disconnect from the cache on the current range, and rebind to source cache
        cache = sourcePivot.getCache();
        cache = dstRange.F().makeCopy(srcRange, cache);
        dstRange.I(cache);
        cache.I( (UZ.Listener)dstRange);
      }
    }
    return dstRange;
	}

	/**
	 * Reads the kind and source back from the range's cache and clears freshCache, so the next
	 * bind compares against lastAppend and cachedQuery instead of building anew. For the
	 * pivot-range kind, listSource and dataQuery keep their values and the baselines copy them.
	 */
	protected void restore(XF range) {
	  UZ cache = range.getCache();
	  ID producer = cache.H();
	  type = cache.C();
	  freshCache = false;
	  sourceRange = range;
	  if (type == EType.eList) {
	    listSource = (PZ)producer;
    } else if (type == EType.eSXExternalData) {
      dataQuery =  ( (OS)producer).getSrc();
	  }
	  lastAppend = listSource;
	  cachedQuery = dataQuery;
	}

  /**
   * Loads a class by name, reporting a missing class as NoClassDefFoundError.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  }
  /**
   * Set on first use by the constructor and shared by all instances.
   */
  static Class pivotRangeImplClass;

}
