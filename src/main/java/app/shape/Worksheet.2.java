/*
 * Worksheet holds one sheet's cells and rows, its row and column info, conditional formats, data
 * validations, anchors and drawing state, and offers the edits made on them. The value setters
 * first call checkLocked with a bit mask of checks. They then either record the value in a
 * borrowed entry while edits are being collected, or write the cell directly. Clear and copy-range
 * run in two phases: a prepare/begin call stores a pending operation in a field, and the finish
 * call applies it and then cleans up. compare orders row or column indexes by the configured sort
 * keys, and copyFrom copies state from another Worksheet under the Options policies, limited by
 * the context's subset and undo flags.
 */
package app.shape;

import T.DC;
import T.DH;
import T.EK;
import T.GK;
import T.N_2;
import T.OD;
import T.Q_2;
import T.RangeException;
import T.XB;
import CI.SI;
import CI.X_2;
import app.core.EditChecker;
import app.core.EncryptionException;
import CI.S_2;
import CI.KB;
import CI.XI;
import app.core.ResourceException;
import app.core.SheetBase;
import app.graphics.DrawingGroup;

public class Worksheet extends SheetBase implements DH, Fragmentable {

   CellFormat[] cellFormats;

   CellFormat[] styleFormats;

   CellFormat[] cachedFormats;

   /**
    * Origin for sort-key offsets in compare: a key of 1 means bounds' first column (horizontal) or
    * first row.
    */
   EK bounds;

   /**
    * When true, compare treats its two indexes as rows and the sort keys as columns; when false,
    * the roles are swapped.
    */
   boolean horizontal;

   /**
    * Sort keys used by compare: the magnitude is a 1-based offset from the bounds origin, and a
    * negative sign reverses that key's order.
    */
   int[] sortKeys;

   /**
    * Number of valid entries in sortKeys; a count of 0 or 1 makes compare run a single pass
    * instead of three.
    */
   int sortKeyCount;

   Worksheet relatedSheet;

   int scratchRow;

   int scratchCol;

   int scratchCount;

   public final Workbook m_book;

   int dirtyRowMin;

   int dirtyRowMax;

   ZJ cachedEntry;

   int sheetIndex;

   public boolean m_bLotusEvaluation;

   boolean formatsMoving;

   int printFlags;

   boolean gridVisible;

   short orientation;

   private int styleIndex = 255;

   short paperSize;

   public short m_eSheetType;

   String topLeftText;

   /**
    * Per-row text set by setRowText; null entries are removed by shrink.
    */
   RowColMerges rangeCacheA = new RowColMerges();

   RowColMerges colIndexCache = new RowColMerges();

   String headerText;

   String sheetName;

   /**
    * Rows indexed by row number; an entry is null when the row has no cells.
    */
   public KG.Array m_rows = new KG.Array();

   int revision;

   public final XB.Array m_conditionalFormatInfos = new XB.Array();

   PageSetup localeInfo;

   CellFormat blockSpans;

   CellFormat rowFormat;

   CellFormat blankFormat;

   public final OD.Array m_datavValidations = new OD.Array();

   private int clearState;

   private String copyText;

   private SheetSettings settings;

   /**
    * Acts only on a real change, so repeated calls with the same value leave the book's modified
    * flag alone.
    */
   public void setLotusEvaluation(boolean isLotus) {
      if (m_bLotusEvaluation != isLotus) {
         m_bLotusEvaluation = isLotus;
         m_book.modified(true);
         checkEditCut();
      }
   }

   /**
    * Skips the lock check and edit collection; newCell returns the cell that receives the value.
    */
   public void setNumberDirect(int row, int col, double value)
   {
      DC newC = newCell(row, col, false, true, true);
      newC.setValue(value);
      // With precision-as-displayed on, the cell's value format is asked to apply displayed
      // precision to the value just stored.
      if (m_book.isPrecisionAsDisplayed()) {
         newC.m_format.m_valueFormat.setPrecisionAsDisplayed(getGroup(), newC);
      }
   }

   public void setNumber(int row, int col, double value) throws EncryptionException, RangeException, ResourceException {
      // Mask 8 sets only the conditional-format bit (0x8), so only the m_anchorsEx checkLocked
      // pass runs; bit 0x1 is not set, so the per-cell locked scan is skipped.
      checkLocked(row, col, row, col, (short) 8);
      // While edits are collected, the value goes into a borrowed entry; a true result from add
      // means it was recorded and the cell is left untouched, and false falls through to the
      // direct write.
      if (isCollectingEdits()) {
         ZJ temp = borrowed();
         temp.m_value.setValue(value);
         if (add(row, col, temp, true))
            return;
      }
      setNumberDirect(row, col, value);
   }

   public void setRowSummaryBeforeDetail(boolean before) {
      m_rowInfo.setSummaryBeforeDetail(before);
      invalidateAll(false, true);
   }

   /**
    * The lock and the beginFixup/endFixup pair are taken and released in matching order around the
    * outline change; keep them paired if steps are added.
    */
   public void setRowOutlineLevel(int row, int level, int clevel, boolean before) throws ResourceException {
      m_book.getLock();
      beginFixup(true, false, row, 0);
      m_rowInfo.setOutlineLevel(row, level, clevel, before);
      invalidateAll(false, true);
      endFixup(true, false, row, 0);
      m_book.releaseLock();
   }

   public void setRowOutlineCollapsed(int rowStart, boolean rowCollapsed) throws ResourceException {
      // Reads the current state and writes only when it differs, avoiding a redundant update.
      RowColInfo rowInfo2 = getRowInfo(rowStart);
      if (rowInfo2.isCollapsed() != rowCollapsed)
         m_rowInfo.setCollapsed(rowStart, rowCollapsed);
   }

   public void setRowText(int row, String rt) throws ResourceException {
      // A null text clears the entry, and shrink then trims the cache.
      rangeCacheA.set(row, rt);
      if (rt == null)
         rangeCacheA.shrink();
      calcRCFromLPosTwips(row, true, false);
   }

   /**
    * A null name passes. Otherwise it rejects lengths outside 1..31, any of : \ / ? * [ ], and a
    * leading or trailing apostrophe; e.g. "Q1/Q2" fails on '/' and a 32-character name fails on
    * length.
    */
   public static void checkInvalidSheetName(String name) throws SheetNameException {
      if ((name != null)
         && ((name.length() < 1) || (name.length() > 31) || (name.indexOf(':') >= 0) || (name.indexOf('\\') >= 0)
            || (name.indexOf('/') >= 0) || (name.indexOf('?') >= 0) || (name.indexOf('*') >= 0)
            || (name.indexOf('[') >= 0) || (name.indexOf(']') >= 0) || (name.startsWith("'")) || (name.endsWith("'"))))
         throw new SheetNameException(SheetNameException.eInvalidSheetName);
   }

   /**
    * Walks every sheet from last to first, skipping this sheet and unnamed sheets, and throws when
    * isPrevSheetName matches.
    */
   private void ensureUniqueName(String name) throws DuplicateNameException {
      Worksheet sheet;
      Workbook book = m_book;
      int i = book.getSheetCount();
      while (i-- > 0) {
         if ((sheet = book.getSheetImpl(i)) != this && sheet.getName() != null && sheet.isPrevSheetName(name))
            throw new DuplicateNameException(DuplicateNameException.eDuplicateSheetName);
      }
   }

   private void checkName(String name) throws SheetNameException, DuplicateNameException {
      // Format is validated before uniqueness, so a malformed name reports SheetNameException even
      // when it is also a duplicate.
      checkInvalidSheetName(name);
      ensureUniqueName(name);
   }

   public void setName(String name) throws ResourceException {
      checkName(name);
      setPrevSheetName(name, true, true);
   }

   public void setCodeName(String codeName) throws ResourceException {
      // The book validates the code name against this sheet before it is stored; setCodeNameDirect
      // stores it with no check.
      m_book.checkCodeName(codeName, this);
      sheetName = codeName;
   }

   public void setCodeNameDirect(String codeName) throws ResourceException {
      sheetName = codeName;
   }

   public void setSheetType(short sheetType) {
      m_eSheetType = sheetType;
   }

   public void setText(int row, int col, String text) throws EncryptionException, RangeException, ResourceException {
      checkLocked(row, col, row, col, (short) 8);
      // Null text is allowed; text longer than 32767 characters raises resource error 25 after the
      // lock check and before anything is stored.
      if ((text != null) && (text.length() > 32767))
         throw new ResourceException((short) 25);
      // Same collect-or-write pattern as setNumber: the cell is written only when add does not
      // take the entry.
      if (isCollectingEdits()) {
         ZJ temp = borrowed();
         temp.m_value.setText(text);
         if (add(row, col, temp, true))
            return;
      }
      DC newC = newCell(row, col, false, true, true);
      newC.setText(text);
   }

   public void setTopLeftText(String text) {
      topLeftText = text;
      invalidateAll(false, false);
   }

   public void setHeadlessSheetViewInfo(Drawing sh) {
      getHeadlessSheetViewInfo().set(sh);
      m_book.modified(false);
   }

   /**
    * Resolution order: the cell's own format if a cell exists; otherwise the row format when it
    * carries use-locked-and-hidden, else the column format.
    */
   public boolean isCellLocked(int r, int c) {
      DC cell;
      CellFormat format;
      if ((cell = getCell(r, c)) == null) {
         if (!(format = getRowInfo(r).getFormat()).isUseLockedAndHidden())
            format = getColInfo(c).getFormat();
      } else
         format = cell.getFormat();
      return format.isLocked();
   }

   /**
    * Bits of checkIt: 0x1 scans for locked cells, 0x2 rejects array formulas cut by the range, 0x4
    * checks partially covered anchors, 0x8/0x10/0x20 select the m_anchorsEx checks, and 0x4000 is
    * passed to those as the cached flag.
    */
   public void checkLocked(int r1, int c1, int r2, int c2, short checkIt) throws ProtectionException, RangeException {
      int r;
      KG row;
      int c;
      int firstEmptyC;
      int end;
      RowColInfo column;
      RowColInfo rowInfo;
      CellFormat format;
      DC cell;
      Rect arrayR;
      boolean check = (checkIt & 0x1) != 0 && !isAllowed(268435456);
      boolean checkArrays = (checkIt & 0x2) != 0 && m_book.hasArrayFormulas();
      boolean checkCached = (checkIt & 0x4000) != 0;
      if (check | checkArrays) {
         // When the lock scan applies and permission 536870912 is not granted, any edit fails at
         // once without scanning cells.
         if (check && !isAllowed(536870912))
            throw new ProtectionException(ProtectionException.eLockedCells);
         // end is the last column still needing a column-format check; it is lowered once columns
         // are proven unlocked, so later rows skip them.
         end = c2;
         r = r1;
         int rowTo = r2;
         // Rows past getRow2 have no cells and are handled by the row-info loop further down.
         if (rowTo > getRow2())
            rowTo = getRow2();
         while (r <= rowTo) {
            c = c1;
            firstEmptyC = c2;
            row = m_rows.get(r);
            if (row != null) {
               // Columns past the row's last cell have no cell object, so the per-cell scan stops
               // there.
               if (firstEmptyC > row.getCell2())
                  firstEmptyC = row.getCell2();
               while (c <= firstEmptyC) {
                  cell = row.m_cells[c];
                  if (check) {
                     if (cell == null) {
                        if (!(format = getRowInfo(r).getFormat()).isUseLockedAndHidden())
                           format = getColInfo(c).getFormat();
                     } else
                        format = cell.getFormat();
                     if (format.isLocked())
                        throw new ProtectionException(ProtectionException.eLockedCells);
                  }
                  // Throws when an array formula reaches outside the range; e.g. array B2:C3
                  // against range B2:B3 fails because its last column C lies beyond B.
                  if ((cell != null) && checkArrays && cell.isArrayFormula()) {
                     arrayR = cell.getFormula();
                     if ((arrayR.getArrayRow1() < r1) || (arrayR.getArrayRow2() > r2) || (arrayR.getArrayCol1() < c1)
                        || (arrayR.getArrayCol2() > c2))
                        throw new RangeException(RangeException.ePartialArrayFormula);
                  }
                  c++;
               }
            }
            // Here c is the first column after the row's cells, and the columns from c on take
            // their lock from the row or column format.
            if (check && (c <= c2)) {
               if ((format = getRowInfo(r).getFormat()).isUseLockedAndHidden()) {
                  if (format.isLocked())
                     throw new ProtectionException(ProtectionException.eLockedCells);
               } else if (c <= end) {
                  int lastC = end;
                  // columns from here on are checked once and skipped for the following rows
                  end = c - 1;
                  do {
                     column = getColInfo(c);
                     if (column.getFormat().isLocked())
                        throw new ProtectionException(ProtectionException.eLockedCells);
                     // getLastRC gives the last column of the run sharing this info, so each run
                     // of identical columns is tested once.
                     c = column.getLastRC();
                     c++;
                  } while (c <= lastC);
               }
            }
            r++;
         }
         // Rows beyond the last used row are walked a run at a time, using row info, with column
         // formats checked only up to end.
         if (check) {
            while (r <= r2) {
               rowInfo = getRowInfo(r);
               if (rowInfo.getFormat().isUseLockedAndHidden()) {
                  if (rowInfo.getFormat().isLocked())
                     throw new ProtectionException(ProtectionException.eLockedCells);
               } else if (c1 <= end) {
                  for (c = c1; c <= end; c = column.getLastRC() + 1) {
                     column = getColInfo(c);
                     if (column.getFormat().isLocked())
                        throw new ProtectionException(ProtectionException.eLockedCells);
                  }
                  end = c1;
               }
               r = rowInfo.getLastRC();
               r++;
            }
         }
      }
      if ((checkIt & 0x4) != 0) {
         // Anchors lying wholly inside the range move with it and are skipped; only partially
         // covered ones get checkPartialChange.
         N_2.Params params = N_2.Params.getCheckLockedParams(this, r1, c1, r2, c2);
         Q_2.Iterator it = m_anchors.getIterator(null, r1, c1, r2, c2);
         while (it.next()) {
            N_2 hit = (N_2) it.get();
            if (hit.isContainedBy(r1, c1, r2, c2))
               continue;
            hit.checkPartialChange(params);
         }
         // The iterator is released after the walk; a throw from checkPartialChange leaves the
         // loop before this release.
         it.release();
      }
      // 0x38 combines the three m_anchorsEx check bits, so the iterator is built only when at
      // least one is requested.
      if ((checkIt & 0x38) != 0) {
         boolean checkCondFormat = (checkIt & 0x8) != 0;
         boolean checkDataVal = (checkIt & 0x10) != 0;
         boolean checkMS = (checkIt & 0x20) != 0;
         Q_2.Iterator it = m_anchorsEx.getIterator(null, r1, c1, r2, c2);
         while (it.next()) {
            AxisLabel hit = (AxisLabel) it.get();
            if (checkCondFormat)
               hit.checkLocked(r1, c1, r2, c2, checkCached);
            if (checkDataVal)
               hit.checkNewArrayFormula(r1, c1, r2, c2);
            if (checkMS)
               hit.checkMultiSheetCellEdit(r1, c1, r2, c2);
         }
         it.release();
      }
   }

   public void checkAllowed(int howToProtect) throws ProtectionException {
      if (!isAllowed(howToProtect))
         throw new ProtectionException(ProtectionException.eSheetIsProtected);
   }

   /**
    * One-shot clear: begins and finishes at once, with row-height update on and inner-area
    * clearing and array testing off.
    */
   public void clear(int row1, int col1, int row2, int col2, boolean isLocked, short type, short format, boolean cellSame) throws ProtectionException,
      RangeException, ResourceException {
      boolean updateRowHeight = true;
      boolean clearInnerArea = false;
      boolean testArrayFormulas = false;
      clearAndFinish(row1, col1, row2, col2, isLocked, type, format, cellSame, updateRowHeight, clearInnerArea, testArrayFormulas);
   }

   /**
    * Only begins the clear; the caller must call finishClear, or cleanupClear to drop it.
    */
   public void prepareForClear(int row1, int col1, int row2, int col2, boolean checkProt, short type, short format, boolean cell) throws ProtectionException,
      RangeException {
      boolean updateRowHeight = true;
      boolean clearInnerArea = false;
      boolean testArrayFormulas = false;
      beginClear(row1, col1, row2, col2, checkProt, type, format, cell, updateRowHeight, clearInnerArea, testArrayFormulas);
   }

   private void beginClear(int row1, int col1, int row2, int col2, boolean isLocked, short type, short format, boolean cellSame, boolean updateRowHeight,
      boolean clearInnerArea, boolean testArrayFormulas) throws ProtectionException, RangeException {
      // Replaces any pending clear held in clearOperation.
      clearOperation = new _Clear(row1, col1, row2, col2, isLocked, type, format, cellSame, updateRowHeight, clearInnerArea, testArrayFormulas);
   }

   /**
    * Null-checked, so it can be called when no clear is pending and can be called again.
    */
   public void cleanupClear() {
      if (clearOperation != null) {
         clearOperation.reset();
         clearOperation = null;
      }
   }

   private _Clear clearOperation;

   private void clearAndFinish(int row1, int col1, int row2, int col2, boolean checkProt, short type, short format, boolean cell, boolean updateRowHeight,
      boolean clearInnerArea, boolean testArrayFormulas) throws ProtectionException, RangeException {
      beginClear(row1, col1, row2, col2, checkProt, type, format, cell, updateRowHeight, clearInnerArea, testArrayFormulas);
      finishClear();
   }

   public void finishClear() {
      // Needs a pending clear from prepareForClear or beginClear; clearOperation is null
      // otherwise.
      clearOperation.applyClear();
      cleanupClear();
   }

   private void fixupCalcEngine(Workbook tgtBook, int trow1, int tcol1, int trow2, int tcol2, int rowdiff, int coldiff, Workbook srcBook, int srow1, int scol1,
      int srow2, int scol2, int srowdiff, int scoldiff, int fixupWhat, boolean doFixup) {
      // Forwards to the calc engine only when the book has one and doFixup is set.
      if (m_book.getCalcEngine() != null && doFixup)
         m_book.getCalcEngine().fixup(tgtBook, trow1, tcol1, trow2, tcol2, rowdiff, coldiff, srcBook, srow1, scol1, srow2, scol2, srowdiff, scoldiff, fixupWhat);
   }

   public void prepareForCopyRange(GK src, DH srcHolder, GK tgt, DH tgtHolder, short copymode, boolean shiftText, short flags, boolean clearOnly,
      boolean finishClear, boolean finishCopyDest) throws ProtectionException, RangeException, RangeCopyException {
      // Stores the copy for finishCopyRange; like the clear, it replaces any pending copy.
      copyRangeOperation = new _CopyRange(src, srcHolder, tgt, tgtHolder, copymode, shiftText, flags, clearOnly, finishClear, finishCopyDest);
   }

   public void cleanupCopyRange() {
      if (copyRangeOperation != null) {
         copyRangeOperation.releaseHits();
         copyRangeOperation = null;
      }
   }

   /**
    * Convenience overload: finishClear defaults to false.
    */
   public void copyRange(GK src, DH srcHolder, GK tgt, DH tgtHolder, short copymode, boolean shiftText, short flags, boolean clearOnly) throws ResourceException {
      boolean finishClear = false;
      copyRange(src, srcHolder, tgt, tgtHolder, copymode, shiftText, flags, clearOnly, finishClear);
   }

   public void copyRange(GK src, DH srcHolder, GK tgt, DH tgtHolder, short copymode, boolean shiftText, short flags, boolean clearOnly,
      boolean finishClear) throws ProtectionException, RangeException, ErrorTypes, RangeCopyException {
      // Runs prepare and finish at once with finishCopyDest false.
      boolean finishCopyDest = false;
      prepareForCopyRange(src, srcHolder, tgt, tgtHolder, copymode, shiftText, flags, clearOnly, finishClear, finishCopyDest);
      finishCopyRange();
   }

   public void copyRange(GK src, DH srcHolder, GK tgt, DH tgtHolder, short copymode, boolean shiftText, short flags, boolean clearOnly,
      boolean finishClear, boolean finishCopyDest) throws ResourceException {
      prepareForCopyRange(src, srcHolder, tgt, tgtHolder, copymode, shiftText, flags, clearOnly, finishClear, finishCopyDest);
      finishCopyRange();
   }

   public void finishCopyRange() throws ProtectionException, RangeException, ErrorTypes, RangeCopyException {
      // Applies the copy prepared by prepareForCopyRange, then releases the operation's hits and
      // clears the field.
      copyRangeOperation.applyCopy();
      cleanupCopyRange();
   }

   private _CopyRange copyRangeOperation;

   private EK scratchArea = new EK();

   private _Move moveOperation;

   public RowColInfo getColInfo(int col) {
      return m_colInfo.getInfo(col);
   }

   public RowColInfo getRowInfo(int row) {
      return m_rowInfo.getInfo(row);
   }

   public CellFormat getTmpFormat(DC cell, int row, int col, int spanType) {
      // Uses the cell's own format when a cell exists, otherwise one computed from the row, column
      // and spanType.
      return (cell == null) ? getTmpFormat(row, col, spanType) : cell.m_format;
   }

   @Override
   public void clear() {
      clearAll(false);
   }

   @Override
   protected KB createSubset(SI context) {
      return new Worksheet(this, context);
   }

   /**
    * Orders two row or column indexes by the sort keys. With more than one key it makes three
    * passes, each trying keys in order until one differs. E.g. keys {2,-1}, horizontal, bounds
    * column 3: column 4 ascending, then column 3 reversed; full ties return x - y, so 7 vs 5 gives
    * 2 and keeps index order.
    */
   public int compare(int x, int y) {
      int retval = 0, ret_col = x, cmp_col = y;
      byte nPass = 3;
      if (sortKeyCount <= 1) {
         nPass = 1;
      }
      for (int iPass = 0; (iPass < nPass) && (retval == 0); ++iPass) {
         for (int idx = 0; idx < sortKeyCount; ++idx) {

            int col = sortKeys[idx];
            // The sign only marks direction; the magnitude picks the offset, and the sign is
            // applied after the comparison.
            if (col < 0) {
               col = -col;
            }

            DC cellX = null;
            DC cellY = null;
            if (horizontal) {
               col = bounds.getCol1() + col - 1;
               cellX = getCell(ret_col, col);
               cellY = getCell(cmp_col, col);
            } else {
               col = bounds.getRow1() + col - 1;
               cellX = getCell(col, ret_col);
               cellY = getCell(col, cmp_col);
            }

            // empty cells come last whatever the sort direction
            if (cellX != null && !cellX.isEmpty()) {
               // Returned before the direction flip, so an empty cell sorts last even for
               // descending keys.
               if (cellY == null || cellY.isEmpty()) {
                  return -1;
               }

               // A single pass uses the plain compare; multiple passes give the pass number to
               // multiPassCompare.
               retval =
                  (nPass <= 1 ?
                     cellX.compare(m_book.getGroup(), cellY, true, true) : cellX.multiPassCompare(iPass, m_book.getGroup(), cellY, true, true));
            } else {
               if (cellY != null && !cellY.isEmpty()) {
                  return 1;
               }
               retval = 0;
            }

            if (retval != 0) {
               if (sortKeys[idx] < 0) {
                  retval = -retval;
               }

               break;
            }
         }
      }

      if (retval == 0) {
         // Index difference as the final tie-break makes equal keys keep their existing order.
         retval = ret_col - cmp_col;
      }

      return retval;
   }

   /**
    * Copies every other sheet view into drawing, each inside begin/endIteration, and skips drawing
    * itself so it is not copied onto itself; the sheet is mapped only when the target belongs to
    * another sheet.
    */
   void copyInto(Drawing drawing, app.shape.CopyContext copyContext) {
      Worksheet tgt = drawing.getSheet();
      if (tgt != this) {
         copyContext.mapSheet(this, tgt);
      }

      int i = sheetViews.size();

      while (i-- > 0) {

         final Drawing tracker = sheetViews.get(i);
         if (tracker == drawing) {
            continue;
         }

         copyContext.beginIteration();
         tracker.copy(drawing, copyContext);
         copyContext.endIteration();
      }
   }

   @Override
   protected void copyFrom(X_2 obj, SI context, XI options) {
      Worksheet from = (Worksheet) obj;
      app.shape.CopyContext c = context instanceof app.shape.CopyContext ? (app.shape.CopyContext) context :
         new app.shape.CopyContext(context);

      c.mapSheet(this, from);

      boolean undoCellData = !c.isUndoNonCell();
      boolean undoRegion = c.isUndoRegion();
      boolean copy = context.getSubset() == null;
      boolean copyDrawings = copy || context.getSubset() == DrawingGroup.COPY_SUBSET;

      XI.CopyMethod op;

      op = options.borrowedFinal();
      if (copy) {
         op.copy(from.m_book, m_book, context);
      }

      // Apply peculiar.
      op = options.peculiar();
      if (copy) {
         dirtyRowMin = op.assign(from.dirtyRowMin, dirtyRowMin, context);
         dirtyRowMax = op.assign(from.dirtyRowMax, dirtyRowMax, context);
         cachedEntry = (ZJ) op.clone(from.cachedEntry, cachedEntry, context);
      }
      // sheetIndex goes through the identity policy even for subset copies.
      sheetIndex = options.identity(context).assign(from.sheetIndex, sheetIndex, context);

      // Apply full.
      op = options.full();
      if (copy) {
         m_bLotusEvaluation = op.assign(from.m_bLotusEvaluation, m_bLotusEvaluation, context);
         formatsMoving = op.assign(from.formatsMoving, formatsMoving, context);
         printFlags = op.assign(from.printFlags, printFlags, context);
         gridVisible = op.assign(from.gridVisible, gridVisible, context);
         orientation = op.assign(from.orientation, orientation, context);
         styleIndex = op.assign(from.styleIndex, styleIndex, context);
         paperSize = op.assign(from.paperSize, paperSize, context);
         m_eSheetType = op.assign(from.m_eSheetType, m_eSheetType, context);
         topLeftText = (String) op.assign(from.topLeftText, topLeftText, context);
         rangeCacheA = (RowColMerges) op.clone(from.rangeCacheA, rangeCacheA, context);
         colIndexCache = (RowColMerges) op.clone(from.colIndexCache, colIndexCache, context);
         headerText = (String) op.assign(from.headerText, headerText, context);
         sheetName = (String) op.assign(from.sheetName, sheetName, context);

         // Row and column info are copied only when the undo does not cover non-cell data alone.
         if (undoCellData) {
            m_rowInfo = (RowColInfo2) op.clone(from.m_rowInfo, m_rowInfo, context);
            m_colInfo = (RowColInfo2) op.clone(from.m_colInfo, m_colInfo, context);
         }

         // Undo-region copies touch only the rows inside the region's areas, not the whole row
         // array.
         if (undoRegion && options.isCopy()) {
            int maxRow = from.getRowCount();

            // make room for the source rows
            m_rows.setSize(maxRow, true);

            KG.Array fromRows = from.m_rows;
            KG.Array rows = m_rows;
            UndoRegion ur;

            // Rollback makes each region row match the source exactly: rows present there are
            // copied in, and rows absent there are nulled here.
            if (c.isUndoRollback()) {
               // Restore the rows covered by the undo region.
               ur = c.getUndoRegion();
               for (int i = 0; i < ur.getAreaCount(); ++i) {
                  final GK area = ur.getAreaConst(i);
                  int end = area.getRow2();
                  for (int row = area.getRow1(); row <= end; ++row) {
                     if (row < maxRow) {
                        KG row_s;
                        if ((row_s = fromRows.get(row)) != null) {
                           initRow(row).copy(row_s, context);
                        }

                        else {
                           rows.setObject(row, null);
                        }
                     }
                  }
               }
            } else {
               // Outside a rollback, only rows missing here are filled from the source; rows that
               // already exist are kept.
               ur = c.getUndoRegion();
               for (int i = 0; i < ur.getAreaCount(); ++i) {
                  final GK area = ur.getAreaConst(i);
                  int end = area.getRow2();
                  for (int row = area.getRow1(); row <= end; ++row) {
                     if (row < maxRow) {
                        KG row_s;
                        if ((row_s = fromRows.get(row)) != null) {
                           if (rows.get(row) == null) {
                              initRow(row).copy(row_s, context);
                           }
                        }
                     }
                  }
               }
            }
         }

         else if (undoCellData) {
            op.copy(from.m_rows, m_rows, context);
         }
         revision = op.assign(from.revision, revision, context);
      }

      // Conditional formats and data validations.
      op.copy(from.m_conditionalFormatInfos, m_conditionalFormatInfos, context);
      op.copy(from.m_datavValidations, m_datavValidations, context);
      if (copyDrawings) {
         op.copy(from.editChecker, editChecker, context);
      }

      if (copy) {
         op.copy(from.extraObjects, extraObjects, context);
         op.copy(from.additionalObjects, additionalObjects, context);
         localeInfo = (PageSetup) op.clone(from.localeInfo, localeInfo, context);
         op.copy(from.extraEditChecker, extraEditChecker, context);
         extraFlag = op.assign(from.extraFlag, extraFlag, context);
      }

      // Subset objects and sheet views are copied whatever the subset.
      op.copy(from.subsetObjects, subsetObjects, context);
      op.copy(from.sheetViews, sheetViews, context);

      // Base-class state is copied after this class's own fields and before the borrowed-policy
      // block.
      super.copyFrom(obj, context, options);

      op = options.borrowed();

      // Cached formats and the chart use the borrowed policy and are copied only on a full copy.
      if (copy) {
         // Copy cached formats.
         blockSpans = (CellFormat) op.clone(from.blockSpans, blockSpans, context);
         rowFormat = (CellFormat) op.clone(from.rowFormat, rowFormat, context);
         blankFormat = (CellFormat) op.clone(from.blankFormat, blankFormat, context);

         chart = (ChartBase) op.clone(from.chart, chart, context);
      }

      // Shapes and both anchor sets travel together, so anchors never refer to shapes from a
      // different copy.
      if (copyDrawings) {
         // Copy the drawing objects.
         op.copy(from.m_shapes, m_shapes, context);
         op.copy(from.m_anchors, m_anchors, context);
         op.copy(from.m_anchorsEx, m_anchorsEx, context);
      }
   }

   private EditChecker editChecker;

   private S_2 subsetObjects;

   private S_2 extraObjects;

   private S_2 additionalObjects;

   private EditChecker extraEditChecker;

   private boolean extraFlag;

   /**
    * Sheet views that copyInto replays into a target drawing.
    */
   private final SheetViewInfoCollection sheetViews;

   ChartBase chart;

   /**
    * Row info in runs; getLastRC gives the last row sharing an entry, which checkLocked uses to
    * step a run at a time.
    */
   public RowColInfo2 m_rowInfo;

   public RowColInfo2 m_colInfo;

   final public S_2 m_shapes;

   /**
    * Anchors checked for partial coverage by checkLocked bit 0x4.
    */
   final public Q_2 m_anchors;

   /**
    * Anchors walked as AxisLabel by checkLocked for bits 0x8, 0x10 and 0x20.
    */
   final public Q_2 m_anchorsEx;

}
