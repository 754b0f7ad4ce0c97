/*
 * Keeps a sheet's rows, header info, anchors and range caches, and copies or moves a rectangular
 * range onto this sheet through the inner _CopyRange class. Building a _CopyRange first checks the
 * request: overlap rules on the same sheet, then locked cells. It then scans anchors and sorts
 * them into linked hit lists for copying, moving and deleting, and rescans while the fragmenter
 * keeps splitting anchors. copyCells uses those lists, writes cells row by row into this sheet
 * from the sheet held in targetHolder, and copies header info for whole rows and whole columns.
 * The Fragmenter subclass refreshes conditional formats after anchors have been fragmented.
 */
package app.shape;

import T.DC;
import T.DH;
import T.EK;
import T.GK;
import T.N_2;
import T.QZ;
import T.Q_2;
import T.RangeException;
import CI.AS;
import app.core.SheetBase;
import app.core.SheetSettings;
import P.RTree;
import P.PI;

public class Worksheet
    extends SheetBase
    implements DH,
               Fragmentable
{
  private _CopyRange copyRange;
  /**
   * Per-sheet array of cell formats; nothing in the code shown here reads or writes it.
   */
  CellFormat[] formatCache;
  /**
   * Each copyCells run overwrites this with the final, possibly expanded, target area, and
   * lastCopySource with the source area.
   */
  private EK lastCopyTarget = new EK();
  private EK lastCopySource = new EK();
  Worksheet linkedSheet;
  int row1;
  int col1;
  public final Workbook m_book;
  int row2;
  int col2;
  private final DrawingClientImpl drawingClient = new DrawingClientImpl();
  /**
   * When true, and the copy was built with targetNow, each copied format is passed to adoptFormat
   * on this book's format table.
   */
  boolean formatsMoving;
  /**
   * Row-indexed cache that is copied from the source sheet's cache only when whole rows are copied
   * with values.
   */
  RangeCache rangeCacheA = new RangeCache();
  /**
   * Column-indexed counterpart of rangeCacheA; it is copied only when whole columns are copied
   * with values.
   */
  RangeCache colIndexCache = new RangeCache();
  public HeaderInfo m_rowInfo;
  public HeaderInfo m_colInfo;
  public KG.Array m_rows = new KG.Array();
  private SheetSettings settings;
  private final SheetViewInfoCollection viewInfos;
  public final Q_2 m_anchors;
  private SheetState state;

  /**
   * Anchor fragmenter used during copies. Its only addition is the conditional-format refresh
   * after finishing.
   */
  private class Fragmenter
      extends N_2.Fragmenter
  {
    // If anything was fragmented, the conditional formats are refreshed.
    @Override
    protected void finish()
    {
      // The count is read before super.finish() runs, so the decision uses the anchors gathered
      // during this copy.
      boolean fragmented = getCount() > 0;
      super.finish();
      if (fragmented)
      {
        m_conditionalFormatInfos.refresh();
      }
    }
  }

  // Copies a source area onto a target area: cells, formats, anchors and row and column headers.
  private class _CopyRange
  {
    /**
     * Private copy of the target area. It can be widened when expandTarget is set and a single
     * target cell receives a larger source.
     */
    EK targetRange;
    /**
     * In copyCells this holder supplies the source rows, header info and caches, and this
     * worksheet receives the data. Comparing it with Worksheet.this tells whether the copy stays
     * on one sheet.
     */
    DH targetHolder;
    GK sourceRange;
    DH sourceHolder;
    short flags;
    boolean expandTarget;
    /**
     * Bit 1 copies formulas, bit 2 copies values and bit 4 copies formats. copyCells forces bit 2
     * on whenever bit 1 is set, so a formula copy always carries values.
     */
    short copyFlags;
    boolean isMove;
    boolean skipDestNotify;
    /**
     * When true, the constructor skips the anchor scan entirely, and copyCells looks each new
     * format up in this book's format table.
     */
    private final boolean copyFormatNow;
    private final boolean targetNow;
    private final N_2.Fragmenter fragmenter;
    /**
     * Heads of singly linked anchor lists chained through setNextHit. Each anchor is pushed at the
     * head, so a list runs in reverse scan order. Dying anchors are deleted, copy hits are cloned
     * at every tile, and moving hits are cloned once and then deleted from the source sheet.
     */
    N_2 dyingHits;
    N_2 copyHits;
    N_2 movingHits;
    N_2.Params copyParams;

    /**
     * Runs at the start of each pass of the constructor's scan loop. It drops the lists from the
     * previous pass so that a rescan after fragmenting does not add the same anchors twice.
     */
    private void clearPendingHits()
    {
      // dispose of any pending anchor hits
      if (dyingHits != null)
      {
        dyingHits.clearHits();
        dyingHits = null;
      }
      if (copyHits != null)
      {
        copyHits.clearHits();
        copyHits = null;
      }
      if (movingHits != null)
      {
        movingHits.clearHits();
        movingHits = null;
      }
    }

    /**
     * Lets an anchor that overlaps the source or target only in part react through
     * checkPartialChange. Anchors that ask to fragment are queued, and the queue makes the
     * constructor's do-while loop scan again.
     */
    private void notifyPartialChange(N_2 anchor)
        throws RangeException
    {
      anchor.checkPartialChange(copyParams);
      if (anchor.fragmentOnPartialChange())
      {
        fragmenter.add(anchor);
      }
    }

    /**
     * Applies only to a copy within one sheet whose areas intersect. A size mismatch is allowed if
     * the target starts a whole number of source heights and widths away. For example, with a
     * 2-row source at row 0, a target starting at row 1 gives 1 % 2 = 1 and is rejected, while a
     * target starting at row 0 gives 0 and is allowed.
     */
    private void checkOverlap()
        throws RangeException, CopyPasteException
    {
      // if in same sheet and overlap
      if (targetHolder == Worksheet.this && sourceRange.intersects(targetRange))
      {
        // if the copy area does not match the source area
        if ((sourceRange.getNrCols() != targetRange.getNrCols()
             || sourceRange.getNrRows() != targetRange.getNrRows())
            &&
            // and does not align with the source area
            ((targetRange.getRow1() - sourceRange.getRow1()) % sourceRange.getNrRows() != 0
             || (targetRange.getCol1() - sourceRange.getCol1()) % sourceRange.getNrCols() != 0))
        {
          throw new CopyPasteException(CopyPasteException.eCopyPasteOverlap);
        }
        // check for partial array formula
        if (isPartialArrayFormula(sourceRange.getRow1(), sourceRange.getCol1(), sourceRange.getRow2(),
            sourceRange.getCol2()))
        {
          throw new RangeException(RangeException.ePartialArrayFormula);
        }
      }
    }

    /**
     * Writes the copy into this sheet in a fixed order. It places anchors first, then marks the
     * sheet dirty and sizes the rows, then copies cells row by row, then copies header info for
     * whole rows or columns, and finally finishes the fragmenter and invalidates calculation. It
     * uses the hit lists built by the constructor.
     */
    private void copyCells()
        throws ProtectionException, RangeException, ErrorTypes
    {
      Worksheet targetHolder = (Worksheet)this.targetHolder;
      Worksheet sourceHolder = (Worksheet)this.sourceHolder;
      boolean anythingNew = false;
      boolean formulasChanged = false;
      boolean copyFormula = (copyFlags & 1) != 0;
      if (copyFormula)
      {
        copyFlags |= 2;
      }
      boolean copyValue = (copyFlags & 2) != 0;
      boolean copyFormat = (copyFlags & 4) != 0;
      CopyContext copyContext = new CopyContext(Worksheet.this, targetHolder);
      // One change count is taken for the whole copy, and every cell this copy touches is stamped
      // with it.
      int changeCount = m_book.m_relatedBooks.getNewChangeCount();
      // if copy formula and between calc engines
      if (copyFormula && copyContext.isCopyBetweenCalcEngines())
      {
        // Cross-engine formula copies first run checkEverything on the calc engine of the target
        // holder's book.
        targetHolder.m_book.getCalcEngine().checkEverything();
      }
      // if copying onto one 'target' cell
      if (targetRange.getNrRows() == 1 && targetRange.getNrCols() == 1 && expandTarget)
      {
        // blow up by number of cells in the source, within the sheet limits
        int lastRow = targetRange.getRow1() + sourceRange.getNrRows() - 1;
        // Limits the expansion to row index 1073741823 and column index 32767. For example, a
        // target at row 1073741820 with a 10-row source would reach 1073741829, so it is capped.
        if (lastRow > 1073741823)
        {
          lastRow = 1073741823;
        }
        targetRange.setRow2(lastRow);
        int lastCol = targetRange.getCol1() + sourceRange.getNrCols() - 1;
        if (lastCol > 32767)
        {
          lastCol = 32767;
        }
        targetRange.setCol2(lastCol);
      }
      // number of rows/columns in the range
      int nrRows = targetRange.getNrRows();
      int nrCols = targetRange.getNrCols();
      int srcNrRows = sourceRange.getNrRows();
      int srcNrCols = sourceRange.getNrCols();
      lastCopySource.copy(sourceRange);
      lastCopyTarget.copy(targetRange);
      // process anchors updating anchor positions
      for (int row = targetRange.getRow1(); row <= targetRange.getRow2(); row += sourceRange.getNrRows())
      {
        for (int col = targetRange.getCol1(); col <= targetRange.getCol2(); col += sourceRange.getNrCols())
        {
          copyContext.beginIteration();
          for (N_2 hit = copyHits; hit != null; hit = hit.getNextHit())
          {
            hit.cloneAtOffset(copyContext,
                row - sourceRange.getRow1(), col - sourceRange.getCol1()).insertAnchor(Worksheet.this, false);
          }
          copyContext.endIteration();
        }
      }
      // Moving hits are cloned once at the target offset and then removed from the holder they
      // were found on.
      for (N_2 hit = movingHits; hit != null; hit = hit.getNextHit())
      {
        hit.cloneAtOffset(copyContext,
            targetRange.getRow1() - sourceRange.getRow1(), targetRange.getCol1() - sourceRange.getCol1()).insertAnchor(Worksheet.this, false);
        hit.deleteAnchor(targetHolder, false);
      }
      for (N_2 hit = dyingHits; hit != null; hit = hit.getNextHit())
      {
        hit.deleteAnchor(Worksheet.this, false);
      }
      // update target dirty
      invalidate();
      invalidateCalc();
      updateRows(targetRange.getRow1(), targetRange.getRow2(), false, true);
      // number of rows to process
      int rowCount = nrRows;
      // if source and destination are the same size
      if (rowCount == srcNrRows)
      {
        // When sizes match, beyond is how far both ranges run past the getRow2() of their sheets.
        // Rows past both limits have nothing to copy. For example, with 10 rows where both
        // overruns are 4, 6 rows are copied; if both overrun by more than 10, no rows are copied.
        int beyond = Math.min(sourceRange.getRow2() - targetHolder.getRow2(),
            targetRange.getRow2() - Worksheet.this.getRow2());
        if (beyond > rowCount)
        {
          rowCount = 0;
        } else if (beyond > 0)
        {
          // copy just that part in the existing range
          rowCount -= beyond;
        }
      }
      if (rowCount > 0)
      {
        ensureRowsSized(targetRange.getRow1() + rowCount - 1, true);
      }
      QZ calcEngine = m_book.getCalcEngine();
      // determine if this copy is pushing over itself
      boolean rowsBackward = targetHolder == Worksheet.this && targetRange.getRow1() <= sourceRange.getRow2()
          && targetRange.getRow2() >= sourceRange.getRow2();
      int rowStart = rowsBackward ? rowCount - 1 : 0;
      int rowEnd = rowsBackward ? -1 : rowCount;
      byte rowStep = (byte)(rowsBackward ? -1 : 1);
      // for each row in range
      for (int y = rowStart; y != rowEnd; y += rowStep)
      {
        // make modulus the source table if sizes are different
        KG sourceRow = targetHolder.getRow(sourceRange.getRow1() + y % srcNrRows);
        int targetRow = targetRange.getRow1() + y;
        KG row = initRow(targetRow);
        int colCount = nrCols;
        if (colCount == srcNrCols)
        {
          // Column version of the row trimming, measured against the column counts of this source
          // row and this target row. A missing source row counts as zero columns.
          int beyond = Math.min(sourceRange.getCol2() - ((sourceRow == null ? 0 : sourceRow.getColCount()) - 1),
              targetRange.getCol2() - (row.getColCount() - 1));
          if (beyond > colCount)
          {
            colCount = 0;
          } else if (beyond > 0)
          {
            // copy just that part in the existing range
            colCount -= beyond;
          }
        }
        if (colCount > 0)
        {
          row.growCells(targetRange.getCol1() + colCount - 1, true);
        }
        // determine if this copy is pushing over itself
        boolean colsBackward = targetHolder == Worksheet.this && targetRange.getCol1() <= sourceRange.getCol2()
            && targetRange.getCol2() >= sourceRange.getCol2();
        int colStart = colsBackward ? colCount - 1 : 0;
        int colEnd = colsBackward ? -1 : colCount;
        byte colStep = (byte)(colsBackward ? -1 : 1);
        // for each column in range
        for (int x = colStart; x != colEnd; x += colStep)
        {
          int sourceCol = sourceRange.getCol1() + x % srcNrCols;
          DC sourceCell = sourceRow == null ? null : sourceRow.getCell(sourceCol);
          int targetCol = targetRange.getCol1() + x;
          DC targetCell = row.m_cells[targetCol];
          // 'cur'rent format of the target cell
          CellFormat cur = targetCell == null ? m_book.getDefaultFormat() : targetCell.getFormat();
          CellFormat newFormat = cur;
          PI textRuns = null;
          boolean formatNow = this.copyFormatNow;
          // if copying a format
          if (copyFormat)
          {
            // With no source cell, a format copy resets the target to the default format of the
            // target holder's book.
            newFormat = targetHolder.m_book.getDefaultFormat();
            if (sourceCell != null)
            {
              newFormat = sourceCell.getFormat();
              if (copyValue)
              {
                textRuns = sourceCell.getTextRuns();
              }
            }
            // Formats copied between books are converted through getDstCopy before they are looked
            // up or adopted here.
            if (copyContext.isCopyBetweenBooks())
            {
              newFormat = (CellFormat)newFormat.getDstCopy(copyContext);
            }
            if (formatNow)
            {
              newFormat = m_book.m_formats.findFormat(newFormat, false);
            }
            if (formatsMoving && targetNow)
            {
              newFormat = m_book.m_formats.adoptFormat(newFormat);
            }
          }
          // determine if formula or matrix should remain
          boolean sourceIsFormula = sourceCell != null && sourceCell.isFormula();
          boolean targetIsFormula = targetCell != null && targetCell.isFormula();
          boolean sourceIsMatrix = sourceCell != null && sourceCell.isMatrix();
          boolean targetIsMatrix = targetCell != null && targetCell.isMatrix();
          // Records that formulas were overwritten, so that formulasChanged can be raised once at
          // the end of copyCells.
          formulasChanged |= targetIsFormula && copyFormula;
          // A formula cell is needed when formulas are copied and the source is a formula. A value
          // copy never keeps one. A format-only copy keeps the target's current kind. Matrix cells
          // are kept only by a format-only copy.
          boolean keepFormula = copyFormula ? sourceIsFormula : (copyValue ? false : targetIsFormula);
          boolean keepMatrix = copyFormula ? false : (copyValue ? false : targetIsMatrix);
          // if copying a formula
          // or the kind of cell changes
          if (copyFormula && sourceIsFormula || copyFormula && sourceIsMatrix || targetIsFormula != keepFormula
              || targetIsMatrix != keepMatrix ||
              // or the format changed
              copyFormat && cur != newFormat ||
              // or a value was written
              copyValue && sourceCell != null && sourceCell.isValue())
          {
            // keep the existing cell if it has the right kind
            if (targetCell != null && targetIsFormula == keepFormula && targetIsMatrix == keepMatrix)
            {
              if (copyFormula && sourceIsFormula)
              {
                targetCell.setFormula(translateFormula(targetRow, targetCol, sourceCell, copyContext));
              } else if (copyFormula && sourceIsMatrix && targetIsMatrix)
              {
                DC matrixSource = sourceCell;
                DC matrixTarget = targetCell;
              }
              if (copyFormat)
              {
                targetCell.setFormat(newFormat);
              }
              if (copyValue)
              {
                // if there is something to copy
                if (sourceCell != null)
                {
                  targetCell.copyValue(sourceCell);
                  if (textRuns != null)
                  {
                    targetCell.copyTextRuns(textRuns, copyContext);
                  }
                } else
                {
                  targetCell.clearValue();
                }
              }
            } else // create a new cell of appropriate type
            {
              // A new cell takes the new format only when formats are copied. Formula cells come
              // from the calc engine with the translated formula for this target position.
              DC newCell;
              if (keepFormula)
              {
                newCell = calcEngine.getFormulaCell(Worksheet.this, copyFormat ? newFormat : cur,
                    targetRow, targetCol, translateFormula(targetRow, targetCol, sourceCell, copyContext));
              } else
              {
                newCell = new DC(Worksheet.this, copyFormat ? newFormat : cur);
              }
              if (copyValue)
              {
                // if there is something to copy
                if (sourceCell != null)
                {
                  newCell.copyValue(sourceCell);
                  if (textRuns != null)
                  {
                    newCell.copyTextRuns(textRuns, copyContext);
                  }
                }
              } else if (targetCell != null)
              {
                // keep the existing value
                newCell.copyValue((AS)targetCell);
              }
              // replace the existing cell
              targetCell = newCell;
              row.m_cells[targetCol] = newCell;
            }
            // Cells left with no value, no extended data and the default format are removed to
            // save memory, and the related books are told through clearedCells.
            if (targetCell != null)
            {
              targetCell.setLastChangeCount(changeCount);
              // if the cell is empty then
              if (!targetCell.isValue() && !targetCell.isExtendedCell()
                  && targetCell.getFormat() == m_book.getDefaultFormat())
              {
                // make undefined as to save memory
                row.m_cells[targetCol] = null;
                m_book.m_relatedBooks.clearedCells();
              }
            }
          } else if (targetCell != null)
          {
            if (sourceCell == null)
            {
              if (copyFlags == 7)
              {
                row.m_cells[targetCol] = null;
                m_book.m_relatedBooks.clearedCells();
                continue;
              }
              if (copyFormat)
              {
                targetCell.setFormat(m_book.getDefaultFormat());
              }
            }
            if (copyValue && targetCell.isValue())
            {
              targetCell.clearValue();
              targetCell.setLastChangeCount(changeCount);
            }
            // A cell counts as empty here when it has no value and uses the default format. Empty
            // cells are removed in the branches below.
            boolean empty = !targetCell.isValue() && targetCell.getFormat() == m_book.getDefaultFormat();
            if (targetCell.isFormula())
            {
              // if moving formulas,
              if (copyFormula)
              {
                if (empty)
                {
                  row.m_cells[targetCol] = null;
                  m_book.m_relatedBooks.clearedCells();
                  continue;
                }
                // replace by a plain cell keeping format and value
                DC plainCell = new DC(Worksheet.this, targetCell.getFormat());
                plainCell.copyValue((AS)targetCell);
                row.m_cells[targetCol] = plainCell;
                plainCell.setLastChangeCount(changeCount);
              } else
              {
                targetCell.setLastChangeCount(changeCount);
              }
            } else if (targetCell.isMatrix())
            {
              // if moving formulas,
              if (copyFormula)
              {
                if (empty)
                {
                  row.m_cells[targetCol] = null;
                  m_book.m_relatedBooks.clearedCells();
                  continue;
                }
                // replace by a plain cell keeping format and value
                DC plainCell = new DC(Worksheet.this, targetCell.getFormat());
                plainCell.copyValue((AS)targetCell);
                row.m_cells[targetCol] = plainCell;
                plainCell.setLastChangeCount(changeCount);
              } else
              {
                targetCell.setLastChangeCount(changeCount);
              }
            } else if (empty)
            {
              row.m_cells[targetCol] = null;
              m_book.m_relatedBooks.clearedCells();
            }
          }
          // The followed-hyperlink mark is carried over only on a full formula, value and format
          // copy onto a cell that exists.
          if (copyFormula && copyValue && copyFormat && sourceCell != null && sourceCell.isHyperlinkFollowed()
              && targetCell != null)
          {
            targetCell.setHyperlinkFollowed(true);
          }
        }
        // After each row, the row array is trimmed at that row so that cells removed above are not
        // kept as trailing empty space.
        m_rows.shrink(targetRow);
      }
      shrink();
      // Counts whether whole rows, whole columns, or both were copied. A value of 2 means the copy
      // covered the whole sheet, which also carries the top-left text.
      int wholeCount = 0; // count of whole rows/cols copied
      // if source and destination whole rows
      if (sourceRange.isWholeRows() && targetRange.isWholeRows())
      {
        if (copyFormat)
        {
          // Header info (row sizes and formats) is copied from the source holder, repeating its
          // rows over the target rows when the counts differ.
          m_rowInfo.copyFrom(targetRange.getRow1(),
              targetRange.getNrRows(), sourceRange.getRow1(),
              sourceRange.getNrRows(), targetHolder.m_rowInfo, this.copyFormatNow, copyContext);
        }
        if (copyValue)
        {
          rangeCacheA.copyFrom(targetRange.getRow1(), targetRange.getRow2(),
              targetHolder.rangeCacheA, sourceRange.getRow1(), sourceRange.getNrRows());
        }
        wholeCount++;
      }
      // if source and destination whole columns
      if (sourceRange.isWholeCols() && targetRange.isWholeCols())
      {
        if (copyFormat)
        {
          m_colInfo.copyFrom(targetRange.getCol1(),
              targetRange.getNrCols(), sourceRange.getCol1(),
              sourceRange.getNrCols(), targetHolder.m_colInfo, this.copyFormatNow, copyContext);
        }
        if (copyValue)
        {
          colIndexCache.copyFrom(targetRange.getCol1(), targetRange.getCol2(),
              targetHolder.colIndexCache, sourceRange.getCol1(), sourceRange.getNrCols());
        }
        wholeCount++;
      }
      if (wholeCount != 0)
      {
        invalidateAll(false, true);
        // if copying data for whole rows and columns
        if (copyValue && wholeCount == 2)
        {
          setTopLeftText(targetHolder.getTopLeftText());
        }
      }
      if (copyValue || copyFormula)
      {
        boolean notifyLinks = sourceHolder != null || isMove || this.copyFormatNow;
        Worksheet linkSheet = sourceHolder == null ? targetHolder : sourceHolder;
      }
      // changed is set to true here, so contentChanged is not called at this point.
      boolean changed = true;
      // Finishing the fragmenter triggers the conditional-format refresh in Fragmenter.finish when
      // any anchors were fragmented.
      fragmenter.finish();
      if (!changed)
      {
        m_book.contentChanged();
      }
      invalidateCalc();
      if (formulasChanged)
      {
        m_book.formulasChanged();
      }
    }

    /**
     * Unlike clearPendingHits, this uses AnchorList.clearAnchorHits on each list head and also
     * drops the copy parameters.
     */
    void releaseHits()
    {
      // dispose of any pending anchor hits
      Q_2.clearAnchorHits(dyingHits);
      Q_2.clearAnchorHits(copyHits);
      Q_2.clearAnchorHits(movingHits);
      copyParams = null;
    }

    /**
     * Stores the request and runs the checks in order: overlap first, then locked cells. It then
     * builds the hit lists unless copyFormatNow is set. Any of the checks can throw before anchors
     * are touched. copyCells relies on the lists and copyParams set up here.
     */
    _CopyRange(GK target, DH holder, GK source, DH sourceHolder,
               short flags, boolean expandTarget, short copyFlags, boolean isMove,
               boolean copyFormatNow, boolean targetNow)
        throws ProtectionException, RangeException, CopyPasteException
    {
      fragmenter = new Fragmenter();
      targetRange = new EK(target);
      targetHolder = holder;
      sourceRange = source;
      this.sourceHolder = sourceHolder;
      this.flags = flags;
      this.expandTarget = expandTarget;
      this.copyFlags = copyFlags;
      this.isMove = isMove;
      this.copyFormatNow = copyFormatNow;
      this.targetNow = targetNow;
      if (this.copyFlags == 4)
      {
        this.flags |= 0x4000;
      }
      boolean done = false;
      // check for overlapping
      checkOverlap();
      // anything locked?
      checkLocked(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2(), flags);
      // setup anchor update
      Worksheet holderSheet = (Worksheet)holder;
      // dieFlags bit 1 is set for format copies, and bits 2 and 4 are set when formulas or values
      // are copied. These bits tell diesWithCells which target anchors a paste destroys.
      short dieFlags = 0;
      if ((this.copyFlags & 4) != 0)
      {
        dieFlags |= 1;
        // Pasting a single cell's format onto a target that is already exactly one merged area
        // drops the format bit from copyFlags. It also spares the anchors that die with formats,
        // so the existing merge is kept.
        if (source.isSingleCell())
        {
          DC first = getCell(target.getRow1(), target.getCol1());
          DC last = getCell(target.getRow2(), target.getCol2());
          if (first != null && last != null && first.m_format.m_bMergeCells && last.m_format.m_bMergeCells)
          {
            RTree.Iterator mergedIter = getMergedCellsIterator(target.getRow1(), target.getCol1(),
                target.getRow2(), target.getCol2());
            MergedCell merged = (MergedCell)mergedIter.getNext();
            if (merged != null && merged.equals(target))
            {
              // the target is already merged
              this.copyFlags &= 0xfffb;
              dieFlags &= 0xfffe;
            }
            mergedIter.release();
          }
        }
      }
      if ((this.copyFlags & 3) != 0)
      {
        dieFlags |= 6;
      }
      // setup params
      if (!this.copyFormatNow)
      {
        copyParams = N_2.Params.getCopyParams(this.copyFlags, holderSheet, source.getRow1(), source.getCol1(),
            source.getRow2(), source.getCol2(), Worksheet.this, target.getRow1(), target.getCol1(), this.isMove);
        // setup list of anchors to clear/move
        do
        {
          clearPendingHits();
          // iterate over all anchors in moved range
          RTree.Iterator iter = m_anchors.getIterator(null, source, target);
          if (holderSheet == Worksheet.this)
          {
            while (iter.next())
            {
              N_2 anchor = (N_2)iter.get();
              // An anchor that lies only partly in the source or the target is notified as a
              // partial change. Whole containment decides whether it copies, moves or dies.
              boolean inSource = anchor.isContainedBy(source.getRow1(), source.getCol1(), source.getRow2(), source.getCol2());
              boolean inTarget = anchor.isContainedBy(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2());
              if (!inSource && anchor.intersects(source.getRow1(), source.getCol1(), source.getRow2(), source.getCol2()) ||
                  !inTarget && anchor.intersects(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2()))
              {
                notifyPartialChange(anchor);
              }
              if (!anchor.isProtected())
              {
                // does anchor copy with hits?
                boolean copies = inSource && anchor.copiesWithCells(this.copyFlags);
                // An anchor that both copies with the source and dies in the target (an
                // overlapping copy on one sheet) goes to movingHits, so it is relocated instead of
                // duplicated.
                boolean dies = anchor.diesWithCells(dieFlags) && inTarget;
                if (copies)
                {
                  anchor.checkCopy(copyParams);
                  // and possibly die
                  if (dies)
                  {
                    anchor.checkDie(copyParams);
                    anchor.setNextHit(movingHits);
                    movingHits = anchor;
                    continue;
                  }
                  // insert into list of hits
                  anchor.setNextHit(copyHits);
                  copyHits = anchor;
                  continue;
                }
                if (dies)
                {
                  // insert into dying list
                  anchor.checkDie(copyParams);
                  anchor.setNextHit(dyingHits);
                  dyingHits = anchor;
                }
              }
            }
            iter.release();
          } else
          {
            // deal with anchors moving between sheets
            // look for anchors on source
            RTree.Iterator sourceIter = holderSheet.m_anchors.getIterator(null, source);
            while (sourceIter.next())
            {
              N_2 anchor = (N_2)sourceIter.get();
              if (anchor.isContainedBy(source.getRow1(), source.getCol1(), source.getRow2(), source.getCol2()))
              {
                // look for not protected and copying with cells
                if (!anchor.isProtected() && anchor.copiesWithCells(this.copyFlags)
                    && (!this.isMove || anchor.movesWithCells()))
                {
                  anchor.checkCopy(copyParams);
                  if (this.isMove)
                  {
                    anchor.checkMove(copyParams);
                  }
                  anchor.setNextHit(copyHits);
                  copyHits = anchor;
                }
                continue;
              }
              notifyPartialChange(anchor);
            }
            sourceIter.release();
            // look for anchors at destination
            RTree.Iterator targetIter = m_anchors.getIterator(null, target);
            while (targetIter.next())
            {
              N_2 anchor = (N_2)targetIter.get();
              // look for not protected and overwritten at destination
              if (!anchor.isProtected()
                  && anchor.isContainedBy(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2()))
              {
                if (anchor.diesWithCells(dieFlags))
                {
                  // insert into dying list
                  anchor.checkDie(copyParams);
                  anchor.setNextHit(dyingHits);
                  dyingHits = anchor;
                }
                continue;
              }
              if (!skipDestNotify)
              {
                notifyPartialChange(anchor);
              }
            }
            targetIter.release();
          }
        } while (fragmenter.fragment(source, target)); // keep going until we have it right
      }
      done = true;
      if (!done)
      {
        releaseHits();
      }
    }
  }

  private class _Move
  {
    private boolean COLUMNS;
  }
}
