/*
 * Moves a rectangular block of sheet cells by a whole number of rows or columns, and keeps row
 * storage, header entries, caches and drawing anchors in step with it. Before the move runs, the
 * fields of a _Move describe the source rectangle and the offset, and hold the anchors it affects
 * in separate hit lists. applyMove clears the destination, shifts cell contents, fills or clears
 * the vacated area, and handles each anchor list in its own way. It then records the move and
 * invalidates the affected rows. Its finally block always flushes fragmented anchors, clears the
 * hit lists and ends the book's update.
 */
package app.shape;

import T.DC;
import T.DH;
import T.EK;
import T.N_2;
import T.Q_2;
import T.RangeException;
import app.core.SheetBase;
import app.core.WrappedException;

// Members used here are declared in the other parts of this class.
public class Worksheet extends SheetBase implements DH, WorkbookComponent {

    private _CopyRange copyRangeState;

    CellFormat[] formats;
    CellFormat[] beginClear;
    CellFormat[] columnFormats;

    EK dirtyArea;
    int[] orderIndex;

    int dirtyRowStart;
    int colCount;
    /**
     * Book that receives endUpdate, the move record and the change notice after every move this
     * sheet performs.
     */
    public final Workbook2 m_book;
    int dirtyRowMax;
    int defaultStyle = 7;
    /**
     * Passed as both the source and the destination sheet when a move is recorded, because a move
     * never leaves this sheet.
     */
    int sheetIndex;

    /**
     * Read by applyMove, together with checkPartialChange, to decide whether the vacated part of
     * the source is cleared after a non-appending move.
     */
    boolean formatsMoving;

    /**
     * Row-keyed entries in this cache shift with the block only when whole rows move.
     */
    RowColMerges rangeCacheA = new RowColMerges();
    /**
     * Column-keyed counterpart of rangeCacheA, shifted only when whole columns move.
     */
    RowColMerges colIndexCache = new RowColMerges();

    /**
     * Row header entries, moved through moveEntries with the destination first and the source
     * second.
     */
    public HeaderInfo m_rowInfo;
    public HeaderInfo m_colInfo;
    /**
     * Row storage; after a partial-row move both the source row and the target row are shrunk
     * here.
     */
    public KG.Array m_rows = new KG.Array();

    private final SheetViewInfoCollection checkPartialChange;
    private HeaderFooterShapes clear;
    private ClearedCellSet clearedCells;

    /**
     * A single pending block move; the source rectangle (row1..row2, col1..col2, inclusive) is
     * shifted by add rows and addSize columns.
     */
    private class _Move {

        /**
         * When true, applyMove returns at once and changes nothing.
         */
        private boolean columnsOnly;
        private int row1;
        private int col1;
        private int row2;
        private int col2;
        /**
         * Row offset; moveCollection requires exactly one of add and addSize to be nonzero.
         */
        private int add;
        private int addSize;
        /**
         * Append mode: the area opened by the move is filled from its neighbouring row or column,
         * and only in this mode may the clear and clearAnchorHits lists be non-empty; adds 128 to
         * the recorded flags.
         */
        private boolean appendsByDefault;
        /**
         * Chooses the column test when cropping checkSize anchors, satisfies moveCollection's mode
         * check, and adds 1 to the recorded flags.
         */
        private boolean checkDie;
        private boolean checkMove;
        /**
         * With formatsMoving, clears the part of the source that the destination does not cover
         * when not appending.
         */
        private boolean checkPartialChange;
        /**
         * ORed unchanged into the flags passed to recordMove.
         */
        private int checkReplicate;
        /**
         * Each Anchor field heads a chain of hits linked through getNextHit; applyMove walks each
         * chain separately and treats every chain differently.
         */
        private N_2 checkShear;
        private N_2 checkSize;
        private N_2 clear;
        private N_2 clearAnchorHits;
        private N_2 clearHits;
        private N_2 clearedCells;
        private N_2 constrain;
        private N_2 copyRange;
        private N_2 cropBottom;
        /**
         * Parameters given to the anchor checks in fragmentAnchor and fragmentPartialAnchor;
         * dropped by releaseAnchors.
         */
        private N_2.Params cropLeft;
        /**
         * Collects anchors that report fragmentOnPartialChange; applyMove flushes it in its
         * finally block.
         */
        private final N_2.Fragmenter cropRight;

        /**
         * Reports the axis a move runs along; for example add=0, addSize=3 gives COLUMNS and
         * add=2, addSize=0 gives ROWS, while two zero or two nonzero offsets fail the check at 69.
         */
        private Axis moveCollection() {
            if (!appendsByDefault && !checkDie) {
                throw new AssertionError();
            }
            if ((add != 0 ? 1 : 0) == (addSize != 0 ? 1 : 0)) {
                throw new AssertionError();
            }
            return add == 0 ? Axis.COLUMNS : Axis.ROWS;
        }

        /**
         * Calls clearHits on the head of each list and drops the reference, so later walks see
         * empty lists.
         */
        private void releaseHits() {

            if (checkShear != null) {
                checkShear.clearHits();
                checkShear = null;
            }

            if (checkSize != null) {
                checkSize.clearHits();
                checkSize = null;
            }

            if (clear != null) {
                clear.clearHits();
                clear = null;
            }

            if (clearAnchorHits != null) {
                clearAnchorHits.clearHits();
                clearAnchorHits = null;
            }

            if (clearHits != null) {
                clearHits.clearHits();
                clearHits = null;
            }

            if (clearedCells != null) {
                clearedCells.clearHits();
                clearedCells = null;
            }

            if (constrain != null) {
                constrain.clearHits();
                constrain = null;
            }

            if (copyRange != null) {
                copyRange.clearHits();
                copyRange = null;
            }

            if (cropBottom != null) {
                cropBottom.clearHits();
                cropBottom = null;
            }
        }

        /**
         * Shear-checks one anchor with cropLeft and queues it in cropRight if it must be split;
         * queued anchors are handled when cropRight is flushed.
         */
        private void fragmentAnchor(N_2 anchor)
                throws RangeException {
            anchor.checkShear(cropLeft);
            if (anchor.fragmentOnPartialChange()) {
                cropRight.addAnchor(anchor);
            }
        }

        /**
         * Same as fragmentAnchor, but runs the partial-change check.
         */
        private void fragmentPartialAnchor(N_2 anchor)
                throws RangeException {
            anchor.checkPartialChange(cropLeft);
            if (anchor.fragmentOnPartialChange()) {
                cropRight.addAnchor(anchor);
            }
        }

        /**
         * Shifts the cells and then processes the anchor lists. The order matters: fixups are
         * prepared before any cell moves and completed after the block has landed.
         */
        void applyMove()
                throws ProtectionException,
                RangeException,
                ErrorTypes {

            // An empty or inverted rectangle returns before the try block, so endUpdate,
            // releaseAnchors and the invalidation all stay uncalled.
            if (columnsOnly || (row1 > row2) || (col1 > col2)) {
                return;
            }
            boolean rowMove = add != 0, colMove = addSize != 0;
            // Old and new corners are taken before clamping; the unclamped old corners go to
            // recordMove, and the new ones drive the anchor fixups. For example rows 5..9 with
            // add=3 give newrow1 8 and newrow2 12.
            int oldrow1 = row1, oldrow2 = row2, oldcol1 = col1,
                    oldcol2 = col2, newrow1 = row1 + add, newrow2 = row2 + add,
                    newcol1 = col1 + addSize, newcol2 = col2 + addSize;
            row1 = (row1 < 0) ? 0 : row1;
            row2 = (row2 > 1073741823) ? 1073741823 : row2;
            col1 = (col1 < 0) ? 0 : col1;
            col2 = (col2 > 32767) ? 32767 : col2;
            EK oldr = new EK(row1, col1, row2, col2),
                    newr = new EK(newrow1, newcol1, newrow2, newcol2);
            int max_row = getRowCount();
            // A source spanning the whole clamped row range while columns move counts as whole
            // columns, and likewise for whole rows; whole moves relocate entire CellArray objects
            // and header entries.
            boolean whole_col = ((row1 == 0) && (row2 == 1073741823)
                    && (addSize != 0)),
                    whole_row = ((col1 == 0) && (col2 == 32767)
                    && (add != 0));

            try {
                // Prepares the fixup at the low corner of the source and the destination together;
                // moving rows 10.. up by 2 prepares at row 8.
                for (N_2 anchor = cropBottom; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.prepareForFixup(rowMove, colMove,
                            (add < 0) ? (row1 + add) : row1,
                            (addSize < 0) ? (col1 + addSize) : col1);
                }
                // Only floating anchors are prepared, and at the destination corner.
                for (N_2 anchor = constrain; anchor != null; anchor = anchor.getNextHit()) {
                    if (anchor.floatsOverCells()) {
                        anchor.prepareForFixup(rowMove, colMove,
                                row1 + add,
                                col1 + addSize);
                    }
                }
                // Prepares only floating anchors that do not size with cells along the moving
                // axis; the same test gates their fixup after the move.
                for (N_2 anchor = checkShear; anchor != null; anchor = anchor.getNextHit()) {
                    if (anchor.floatsOverCells()
                            && ((rowMove && !anchor.sizesWithCells(false))
                            || (colMove && !anchor.sizesWithCells(true)))) {
                        anchor.prepareForFixup(rowMove, colMove, row1, col1);
                    }
                }

                // Destination parts outside the source are cleared before content lands there;
                // rows 5..9 moved by +3 leave rows 10..12 to clear.
                EK[] target = newr.subtract(oldr);

                for (int i = 0; i != target.length; i++) {
                    EK range = target[i];
                    Worksheet.this.clearArea(range.getRow1(), range.getCol1(),
                            range.getRow2(), range.getCol2(),
                            range.isWholeRows(),
                            (short) 6,
                            (short) 7, false, false,
                            true, false);
                }

                // If there's stuff hanging beyond the end of the sheet, crop the source range;
                // if there's _nothing_ to move, do nothing:
                if (oldr.getRow2() >= max_row) {
                    oldr.setRow2(max_row - 1);
                }
                // With max_row 100 and row2 1073741823, row2 becomes 99; a source starting at or
                // below max_row gives row2 < row1, and the copy loop is skipped.
                if (oldr.getRow2() >= oldr.getRow1()) {

                    ensureRowCapacity(oldr.getRow2() + add);
                    // Walk from the far end of the range when moving down or right, so
                    // that overlapping source and target cells are moved before they
                    // are overwritten.
                    int rowincr = 1,
                            colincr = 1;

                    if (addSize > 0) {
                        oldr.reverseCols();
                        colincr = -1;
                    }

                    // Moving rows 5..9 by +3 walks 9,8,7,6,5, so row 8 has already gone to 11
                    // before row 5 overwrites it.
                    if (add > 0) {
                        oldr.reverseRows();
                        rowincr = -1;
                    }

                    int row = oldr.getRow1();

                    while (true) {
                        KG thisRow = getRow(row);
                        // The whole row object is moved; the source slot is emptied first, so only
                        // the target keeps it.
                        if (whole_row) {
                            setRow(row, null);
                            setRow(row + add, thisRow);
                        } else if (add == 0) {
                            if (thisRow != null) {
                                thisRow.move(col1, col1 + addSize,
                                        col2 - col1 + 1);
                                thisRow.shrink();
                            }
                        } else {
                            // lastCol is limited to the row's last used cell; with col1=2, col2=10
                            // and getCell2 6, lastCol is 6. A missing row or one with no cells
                            // from col1 onward only clears the target span.
                            int lastCol = -1;

                            if (thisRow != null) {
                                lastCol = col2;
                                if (lastCol > thisRow.getCell2()) {
                                    lastCol = thisRow.getCell2();
                                }
                            }

                            if (lastCol < col1) {
                                KG targetRow = getRow(row + add);
                                if (targetRow != null) {
                                    targetRow.clear(col1 + addSize,
                                            col2 - col1 + 1);
                                }
                            } else {
                                // The target row is created if needed and grown to hold
                                // lastCol+addSize before cells are placed.
                                KG targetRow = initRow(row + add);
                                targetRow.growCells(lastCol + addSize);
                                int target_col = oldr.getCol1(),
                                        target_colend = oldr.getCol2();
                                DC glue;
                                while (true) {
                                    // Each cell is detached from the source before it is placed,
                                    // and an empty source slot clears its target slot, so stale
                                    // target content never survives.
                                    if ((glue = thisRow.getCell(target_col)) != null) {
                                        thisRow.setCell(target_col, null);
                                        targetRow.setCell(target_col + addSize,
                                                glue);
                                    } else {
                                        targetRow.clear(target_col + addSize);
                                    }
                                    if (target_col == target_colend) {
                                        break;
                                    }
                                    target_col += colincr;
                                }
                            }
                            m_rows.shrink(row);
                            m_rows.shrink(row + add);
                        }
                        // The walk ends at getRow2, which after reversal is the near end of the
                        // range.
                        if (row == oldr.getRow2()) {
                            break;
                        } else {
                            row += rowincr;
                        }
                    }
                    shrink();
                }
                if (whole_row) {
                    // Rows 5..9 with add=3 call move(5,8,5) on the cache but moveEntries(8,5,5),
                    // because moveEntries takes the destination first.
                    rangeCacheA.move(row1, row1 + add,
                            row2 - row1 + 1);
                    rangeCacheA.shrink();

                    m_rowInfo.moveEntries(row1 + add, row1,
                            row2 - row1 + 1);
                }
                if (whole_col) {
                    colIndexCache.move(col1, col1 + addSize,
                            col2 - col1 + 1);
                    colIndexCache.shrink();

                    m_colInfo.moveEntries(col1 + addSize, col1,
                            col2 - col1 + 1);
                }

                // Restores the clamped source, since cropping and reversal altered oldr; the
                // subtraction and the row updates below need it.
                oldr.set(row1, col1, row2, col2);

                if (appendsByDefault) {
                    // When appending, copy the neighbouring row or column over the
                    // area that the move has opened:
                    boolean copy = false;
                    EK copyFrom = new EK(row1, col1, row2, col2),
                            copyTo = new EK(copyFrom);
                    // Rows: copyTo is the row above the source and copyFrom spans the opened rows,
                    // so row1=5 with add=3 gives copyTo row 4 and copyFrom rows 5..7. With row1 or
                    // col1 at 0 there is no neighbour and nothing is copied.
                    if (add != 0) {
                        if (row1 != 0) {
                            copyTo.setRows(row1 - 1, row1 - 1);
                            copyFrom.setRow2(row1 + add - 1);
                            copy = true;
                        }
                    } else {
                        if (col1 != 0) {
                            copyTo.setCols(col1 - 1, col1 - 1);
                            copyFrom.setCol2(col1 + addSize - 1);
                            copy = true;
                        }
                    }
                    if (copy) {
                        try {
                            copyRange(copyFrom,
                                    Worksheet.this,
                                    copyTo,
                                    null,
                                    (short) 0, false,
                                    (short) 4,
                                    false, true);
                        } catch (CopyRangeException invalidFormula) {
                            // Turns the checked copy failure into an unchecked one; the finally
                            // block still ends the update.
                            throw new WrappedException(invalidFormula);
                        }
                        // The flag is true for a row move.
                        new RangeFill(Worksheet.this, copyFrom,
                                add != 0).apply(false);
                    }
                } else if (!checkDie && Worksheet.this.formatsMoving && checkPartialChange) {
                    // Format the part that's not been processed by the rows/columns:
                    EK[] son = oldr.subtract(newr);

                    for (int i = 0; i != son.length; i++) {
                        EK range = son[i];
                        Worksheet.this.clearArea(range.getRow1(), range.getCol1(),
                                range.getRow2(), range.getCol2(),
                                range.isWholeRows(),
                                (short) 0,
                                (short) 7, true, false,
                                true, false);
                    }
                }
                // Like every loop below, removes each anchor before changing it and inserts it
                // again afterwards; this one shifts the anchor by the move and completes the fixup
                // prepared at 176.
                for (N_2 anchor = checkShear; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.deleteAnchor(Worksheet.this, true);
                    anchor.offset(add, addSize);
                    if (anchor.floatsOverCells()
                            && ((rowMove && !anchor.sizesWithCells(false))
                            || (colMove && !anchor.sizesWithCells(true)))) {
                        anchor.fixup(rowMove, colMove, newrow1, newcol1);
                    }
                    anchor.insertAnchor(Worksheet.this, true);
                }
                // Anchors lying wholly before the source start are cropped to end before the new
                // start; with row1=5, add=3, an anchor at rows 2..4 gets cropBottom(7). All others
                // grow by the offsets.
                for (N_2 anchor = checkSize; anchor != null; anchor = anchor.getNextHit()) {
                    if (anchor.replicatesWithCells(moveCollection())) {
                        throw new AssertionError();
                    }
                    anchor.deleteAnchor(Worksheet.this, true);
                    if ((checkDie && colMove)
                            ? (anchor.getCol2() < col1) : (anchor.getRow2() < row1)) {
                        if (colMove) {
                            anchor.cropRight(newcol1 - 1);
                        } else {
                            anchor.cropBottom(newrow1 - 1);
                        }
                    } else {
                        anchor.addSize(add, addSize);
                    }
                    anchor.insertAnchor(Worksheet.this,
                            true);
                }
                if ((clear != null) && !appendsByDefault) {
                    throw new AssertionError();
                }
                // Each anchor must be one row or column thick on the moving axis; with add=3,
                // copies are inserted at offsets +3, +2 and +1.
                for (N_2 anchor = clear; anchor != null; anchor = anchor.getNextHit()) {
                    {
                        if (colMove ? (anchor.getCol2()
                                != anchor.getCol1()) : (anchor.getRow2()
                                != anchor.getRow1())) {
                            throw new AssertionError();
                        }
                    }
                    for (int incr = colMove ? addSize : add; incr > 0; incr--) {
                        N_2 n2 = anchor.replicate(moveCollection(), false);
                        n2.offset(colMove ? 0 : incr,
                                colMove ? incr : 0);
                        n2.insertAnchor(Worksheet.this, false);
                    }
                }

                if ((clearAnchorHits != null) && !appendsByDefault) {
                    throw new AssertionError();
                }
                // Must also be one row or column thick and not floating; the anchor itself shifts,
                // and with add=3 copies go at -3, -2 and -1 from its new place.
                for (N_2 anchor = clearAnchorHits; anchor != null; anchor = anchor.getNextHit()) {
                    {
                        if (colMove ? (anchor.getCol2()
                                != anchor.getCol1()) : (anchor.getRow2()
                                != anchor.getRow1())) {
                            throw new AssertionError();
                        }
                    }
                    if (anchor.floatsOverCells()) {
                        throw new AssertionError();
                    }
                    anchor.offset(add, addSize);
                    for (int incr = colMove ? -addSize : -add;
                            incr < 0; incr++) {
                        N_2 n2 = anchor.replicate(moveCollection(), true);
                        n2.offset(colMove ? 0 : incr,
                                colMove ? incr : 0);
                        n2.insertAnchor(Worksheet.this, false);
                    }
                }

                // Both crops use the new start boundary, one on each side.
                for (N_2 anchor = clearedCells; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.deleteAnchor(Worksheet.this, true);
                    if (colMove) {
                        anchor.cropLeft(newcol1);
                        anchor.cropRight(newcol1 - 1);
                    } else {
                        anchor.cropTop(newrow1);
                        anchor.cropBottom(newrow1 - 1);
                    }
                    anchor.insertAnchor(Worksheet.this, true);
                }

                // Crops to begin at the destination start, then finishes the floating fixup
                // prepared at 169.
                for (N_2 anchor = constrain; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.deleteAnchor(Worksheet.this, true);
                    if (colMove) {
                        anchor.cropLeft(newcol1);
                    } else {
                        anchor.cropTop(newrow1);
                    }
                    if (anchor.floatsOverCells()) {
                        anchor.fixup(rowMove, colMove, newrow1, newcol1);
                    }
                    anchor.insertAnchor(Worksheet.this,
                            true);
                }
                // Shifted with the block, then cropped to begin at the destination start.
                for (N_2 anchor = copyRange; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.deleteAnchor(Worksheet.this, true);
                    anchor.offset(add, addSize);
                    if (colMove) {
                        anchor.cropLeft(newcol1);
                    } else {
                        anchor.cropTop(newrow1);
                    }
                    anchor.insertAnchor(Worksheet.this, true);
                }
                // Completes the fixup prepared in the first loop of the try block.
                for (N_2 anchor = cropBottom; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.deleteAnchor(Worksheet.this, true);
                    anchor.fixup(rowMove, colMove, newrow1, newcol1);
                    anchor.insertAnchor(Worksheet.this, true);
                }
                // These anchors are removed and never inserted again.
                for (N_2 anchor = clearHits; anchor != null; anchor = anchor.getNextHit()) {
                    anchor.deleteAnchor(Worksheet.this, false);
                }
                // Recorded only for a nonzero offset; for example append mode with checkDie false
                // and checkReplicate 0 gives flags 128.
                if (checkMove && ((add | addSize) != 0)) {
                    recordMove(Worksheet.this.m_book,
                            Worksheet.this.sheetIndex, oldrow1, oldcol1,
                            Worksheet.this.sheetIndex, oldrow2, oldcol2,
                            Worksheet.this.m_book,
                            Worksheet.this.sheetIndex, oldrow1 + add, oldcol1 + addSize,
                            Worksheet.this.sheetIndex, oldrow2 + add, oldcol2 + addSize,
                            (appendsByDefault ? 128 : 0)
                            | (checkDie ? 1 : 0)
                            | checkReplicate, true);
                }
            } finally {
                // Runs even when a copy failure or an assertion escapes, so fragments are applied,
                // the hit chains are cleared and the book's update always ends.
                cropRight.flush();
                releaseAnchors();
                Worksheet.this.m_book.endUpdate();
            }

            // Whole rows or columns invalidate everything; otherwise the source rows and then the
            // shifted, constrained rows are updated, for example 5..9 and then 8..12.
            if (whole_col | whole_row) {
                Worksheet.this.invalidateAll(false, true);
            } else {
                Worksheet.this.updateRows(oldr.getRow1(), oldr.getRow2(), false,
                        true);
                oldr.add(add, addSize);
                oldr.constrain();
                Worksheet.this.updateRows(oldr.getRow1(), oldr.getRow2(), false,
                        true);
            }
            // Recalculation, related books and the change notice are reached only when the move
            // completed without an exception.
            Worksheet.this.invalidateCalc();
            Worksheet.this.m_book.m_relatedBooks.clearedCells();
            Worksheet.this.m_book.notifyChanged();
        }

        /**
         * Clears the hit chains through AnchorList but keeps the list fields set, unlike
         * releaseHits; only cropLeft is dropped.
         */
        void releaseAnchors() {
            Q_2.clearAnchorHits(checkShear);
            Q_2.clearAnchorHits(checkSize);
            Q_2.clearAnchorHits(clear);
            Q_2.clearAnchorHits(clearAnchorHits);
            Q_2.clearAnchorHits(clearHits);
            Q_2.clearAnchorHits(clearedCells);
            Q_2.clearAnchorHits(constrain);
            Q_2.clearAnchorHits(copyRange);
            Q_2.clearAnchorHits(cropBottom);
            cropLeft = null;
        }
    }

}
