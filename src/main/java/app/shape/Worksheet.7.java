/*
 * Models one sheet of a workbook and handles edits that touch whole cell ranges: clipboard copy,
 * cut and paste, paste-size adjustment, scans for empty cells and range growth, and pixel or EMU
 * positions turned into cell ranges with offsets. Floating objects are kept as anchors in the
 * spatial lists m_anchors and m_anchorsEx, which are queried through iterators that must be
 * released after use. Copy, cut and paste all go through the book-wide clipboard in
 * m_book.m_cache, and each runs between m_book.beginUpdate and m_book.endUpdate. The class also
 * keeps a list of pivot ranges, looked up by index, name, range or ID, and gives access to the
 * sheet's data filter.
 */
package app.shape;

import T.DC;
import T.DH;
import T.EK;
import T.GK;
import T.N_2;
import T.Q_2;
import T.RangeException;
import P.RTree;
import P.T_2;
import P.UI;
import app.base.PaletteColor;
import CI.R_2;
import app.core.ErrorCode;
import app.core.InternalException;
import CI.S_2;
import app.core.ResourceException;
import app.core.SheetBase;
import app.filter.AutoFilter;
import U.AutoFilterData;
import app.graphics.ShapeContainer;
import app.graphics.ShapeImpl;
import app.pivot.PivotResources;

public class Worksheet extends SheetBase implements DH, WorkbookComponent {

    /**
     * Base visitor used by checkAnchors. An anchor lying wholly inside the params area passes
     * without action. An anchor that only overlaps it goes to checkPartialChange, which may throw
     * to refuse the change. visit always returns true, so the base class walks every anchor in the
     * area; subclasses can override the protected visit to stop early by returning false.
     */
    public static class CheckAnchorVisitor {

        protected boolean visit(final N_2 anchor, final N_2.Params params) throws RangeException {
            final boolean visitedOK = anchor.isContainedBy(params.getRow1(),params.getCol1(),
                    params.getRow2(),params.getCol2());
            if (!visitedOK) anchor.checkPartialChange(params);
            return true;
        }
    }

    /**
     * Shared scratch range that editPaste and createRange overwrite. A caller that keeps a
     * reference to it will see its value change on the next such call.
     */
    public EK     m_tmpArea = new EK();
    SheetState[]          states;
    int                   sheetFlags;
    public final Workbook2 m_book;
    /**
     * defaultStyle and dpi are the two factors in convertColWidth, and setSizingInfo sets all
     * three sizing fields together.
     */
    int           defaultStyle = 7;
    int           dpi = 96;
    int           dpiScale = 96;
    int           sheetIndex;
    private int   anchorCheckMask = 255;
    /**
     * After each calcRCFromLPos call, m_rowInfo and m_colInfo hold the result in their index and
     * offset fields. These must be read before the next call on the same object replaces them.
     */
    public HeaderInfo               m_rowInfo;
    public HeaderInfo               m_colInfo;
    SheetState            currentState;
    CellFormatCache       underlineFormat;
    public final S_2 m_shapes;
    /**
     * m_anchors holds the sheet's Anchor objects by cell area. Paste code casts the items in
     * m_anchorsEx to AxisLabel.
     */
    public final Q_2 m_anchors;
    public final Q_2 m_anchorsEx;
    boolean               flagged;
    private byte[]        extraBytes;

    // Applies an underlined format in a palette colour to the given cells.
    private void applyUnderlineFormat(final int r1, final int c1, final int r2, final int c2) throws ProtectionException, RangeException, ErrorTypes, ResourceException {
        // The format is built on the first call and reused on every later one. Its font is a copy
        // of the book's default font with underline turned on and a colour taken from the
        // palette's nearest index.
        if (underlineFormat == null) {
            final T_2 font = new T_2(m_book.getGroup());
            font.copy(m_book.getDefaultFont());
            final UI palette = m_book.getPalette();
            font.setColor(new PaletteColor(palette.getNearestPaletteIndex(palette.getRGB(64), 8)));
            font.m_bUnderline = true;
            underlineFormat = new CellFormatCache(m_book);
            underlineFormat.setAllUsed(false);
            underlineFormat.setFont(font);
        }
        underlineFormat.setCellFormats(this, r1, c1, r2, c2);
    }

    public void setSizingInfo(final int style, final int px_dpi, final int px_dpiScale) {
        defaultStyle = style;
        dpi = px_dpi;
        dpiScale = px_dpiScale;
    }

    // Nesting depth of fixup calls; only the outermost begin and end touch the anchors.
    private int fixupDepth;

    /**
     * Must be paired with endFixup using the same arguments. While fixupDepth is zero, anchors
     * that float over cells but don't size with cells along the changing axis are prepared before
     * rows or columns shift. Nested calls only raise the depth.
     */
    void beginFixup(final boolean row, final boolean col, final int position, final int count) throws RangeException {
        if (0 == fixupDepth) {
            // If not already happening, update anchors that float over cells.
            final RTree.Iterator iterator = m_anchors.getIterator(null, position, count, 1073741824, 32768);
            while (iterator.next()) {
                N_2 ax = (N_2)iterator.get();
                if (ax.floatsOverCells() && (row && !ax.sizesWithCells(false) || col && !ax.sizesWithCells(true)) ) {
                    ax.prepareForFixup(row, col, position, count);
                }
            }
            iterator.release();
        }
        ++fixupDepth;
    }
    void endFixup(final boolean row, final boolean col, final int position, final int count) {
        // Only the call that takes the depth back to zero does the work. Each matching anchor is
        // deleted from the list, fixed up, and then inserted again, so the list holds it under its
        // new cell position.
        if (1 == fixupDepth) {
            final RTree.VolatileIterator iterator = m_anchors.getVolatileIterator(null, count, position, 32767L, 1073741823L);
            while (iterator.next()) {
                final N_2 ax = (N_2)iterator.get();
                if (ax.floatsOverCells() && (row && !ax.sizesWithCells(false) || col && !ax.sizesWithCells(true)) ) {
                    m_anchors.delete(ax);
                    ax.fixup(row, col, position, count);
                    m_anchors.insert(ax);
                }
            }
        }
        --fixupDepth;
    }

    /**
     * Convert a column width using the sizing info of this worksheet.
     * @param width the width to be converted.
     * @param toPixel selects the direction of the conversion.
     * @return the converted width.
     */
    public long convertColWidth(final long width, final boolean toPixel) {
        // Both directions use the ratio (defaultStyle/256) / (dpi/1440), one multiplying by it and
        // the other dividing, and both round half up. With the defaults 7 and 96 the ratio is
        // about 0.41016. toPixel turns 1000 into 410 (410.16 + 0.5, truncated), and the other
        // direction turns 410 back into 1000 (999.62 + 0.5, truncated).
        return toPixel
            ? (long)((( defaultStyle / 256.0 / (dpi / 1440.0) ) * width) + 0.5)
            : (long)(((         dpi / 1440.0   / (defaultStyle / 256.0) ) * width) + 0.5) ;
    }

    /**
     * Convert pixel positions to a range of cells with offsets.
     * @param range store result here
     * @param x1 left position in pixels
     * @param y1 top position in pixels
     * @param w right position in pixels
     * @param h bottom position in pixels
     * */
    public void pixelsToRange(final OffsetRange range, final long x1, final long y1, final long w, final long h) {

        // w and h are the right and bottom pixel positions, not sizes. Each coordinate goes
        // through the row or column HeaderInfo in turn, and its index and offset are copied out
        // before the next call overwrites them. Offsets are stored narrowed to short.
        m_rowInfo.calcRCFromLPosPixels(y1);
        range.setRow1(m_rowInfo.index);
        range.m_nR1 = (short)m_rowInfo.offset;
        m_rowInfo.calcRCFromLPosPixels(h);
        range.setRow2(m_rowInfo.index);
        range.m_nR2 = (short)m_rowInfo.offset;

        m_colInfo.calcRCFromLPosPixels(x1);
        range.setCol1(m_colInfo.index);
        range.m_nC1 = (short)m_colInfo.offset;
        m_colInfo.calcRCFromLPosPixels(w);
        range.setCol2(m_colInfo.index);
        range.m_nC2 = (short)m_colInfo.offset;
    }

    /**
     * Convert emu positions to a range of cells with offsets.
     * @param range store result here
     * @param x1 left position in emus
     * @param y1 top position in emus
     * @param w right position in emus
     * @param h bottom position in emus
     * */
    public void emusToRange(final OffsetRange range, final long x1, final long y1, final long w, final long h) {

        // 635 emus per twip, rounded to the nearest twip
        final long x = (long)(x1/635.0 + 0.5);
        // Example: 6350 EMUs becomes 10 twips, and 952 EMUs becomes 1 twip (1.499 + 0.5 = 1.999,
        // truncated).
        final long wi = (long)(w/635.0 + 0.5);
        final long y = (long)(y1/635.0 + 0.5);
        final long he = (long)(h/635.0 + 0.5);

        // The same steps as pixelsToRange, but done in twips, using the values that were just
        // rounded.
        m_rowInfo.calcRCFromLPosTwips(y);
        range.setRow1(m_rowInfo.index);
        range.m_nR1 = (short)m_rowInfo.offset;
        m_rowInfo.calcRCFromLPosTwips(he);
        range.setRow2(m_rowInfo.index);
        range.m_nR2 = (short)m_rowInfo.offset;

        m_colInfo.calcRCFromLPosTwips(x);
        range.setCol1(m_colInfo.index);
        range.m_nC1 = (short)m_colInfo.offset;
        m_colInfo.calcRCFromLPosTwips(wi);
        range.setCol2(m_colInfo.index);
        range.m_nC2 = (short)m_colInfo.offset;
    }

    public ShapeImpl getShape(final int shapeID) {
        return (ShapeImpl)m_shapes.getObject(shapeID);
    }

    public void rcVisibilityChanged() {
        // Marks every SheetObject in the drawing as invalid after rows or columns are shown or
        // hidden. Shapes of other kinds are left alone, and without a drawing the method does
        // nothing.
        if (hasDrawing()) {
            final ShapeContainer shapes = getDrawingImpl();
            for (int i = 0; i < shapes.getShapeCount(); i++) {
                final ShapeImpl shx = shapes.getShapeImpl(i);
                if (shx instanceof SheetObject) {
                    ((SheetObject)shx).invalidate2();
                }
            }
        }
    }

    public CellFormatCache getCellFormat(final int r1, final int c1, final int r2, final int c2) throws ResourceException {
        return getCellFormat(new EK(r1, c1, r2, c2));
    }
    public CellFormatCache getCellFormat(final GK rez) throws ResourceException {
        // The range must be on this sheet, because sheetIndex is passed as both the first and the
        // last sheet of the book-level lookup.
        return m_book.getCellFormat(sheetIndex, rez.getRow1(), rez.getCol1(), sheetIndex, rez.getRow2(), rez.getCol2());
    }

    /**
     * Get the first shape of a chart sheet's drawing as its chart.
     * @return the chart, or null if there is none.
     */
    public ChartShape getChartSheetFcChartImpl() {
        ChartShape fc = null;
        if (isChartSheet() && hasDrawing()) {
            // Any exception, such as a failed cast when the first shape isn't a ChartShape or an
            // empty drawing, is caught, and the method returns null.
            try {
                fc = (ChartShape)getDrawingImpl().getShapeImpl(0);
            } catch (final Exception ex) { }
        }
        return fc;
    }


    // *****************************************
    // Pivot table support.
    //
    private S_2 dataRanges;
    public int getDataRangeCount() {
        return dataRanges.getSize();
    }

    // PivotRange list.
    private S_2 pivotRanges;

    public void addPivotRange(final W.XF area) {
        pivotRanges.add(area);
    }
    public void removePivotRange(final W.XF area) {
        pivotRanges.remove(area);
    }
    public W.XF getPivotRangeImpl(final int index) {
        return (W.XF)pivotRanges.getObject(index);
    }
    public W.XF getPivotRangeImpl(final R_2 name) {
        W.XF area, prThisName = null;
        if (null != name) {
            // Searches from the last entry to the first, comparing names without regard to case,
            // and returns the first match found. A null name always gives null.
            for (int i = pivotRanges.getSize(); !(--i<0);) {
                area = (W.XF)pivotRanges.getObject(i);
                if (area.getName().equalsIgnoreCase(name)) {
                    prThisName = area;
                    break;
                }
            }
        }
        return prThisName;
    }
    public app.pivot.PivotTable getPivotRange(final int index) {
        return getPivotRangeImpl(index).getAPI();
    }
    public int getPivotRangeCount() {
        return pivotRanges.getSize();
    }
    public W.XF getPivotRange(final GK range) {
        W.XF pr;
        // An anchor of the pivot-range kind found at the range takes priority. Failing that, the
        // list is searched from last to first for a pivot whose page area contains the range.
        if (null != (pr = W.XF.fromAnchor((N_2)m_anchors.findItem(range, N_2.ePivotRange)))) {
            return pr;
        }
        for (int i = pivotRanges.getSize(); !(--i < 0); ) {
            pr =  (W.XF)pivotRanges.getObject(i);
            if (pr.pageAreaContains(range)) {
                return pr;
            }
        }
        return null;
    }

    public W.XF getPivotRange(final ID id){
        W.XF pr;
        for (int i = pivotRanges.getSize(); !(--i < 0); ) {
            pr =  (W.XF)pivotRanges.getObject(i);
            if(pr.isUsing(id))
                return pr;
        }
        return null;
    }

    public void getPivotRanges(final S_2 arr) {
        // Appends to arr in reverse list order, and never clears arr first.
        for (int i = pivotRanges.getSize(); !(--i < 0); ) {
            arr.add((W.XF)pivotRanges.getObject(i));
        }
    }
    public R_2 getPivotRangeDefaultName(final R_2 nestName) {
        R_2 defaultName = null;
        // A name that is given and not already in use is returned as it is. Otherwise a base name
        // from the pivot resources gets a counter starting at 1 until no pivot range has that
        // name. For example, if base+1 and base+2 exist, the result is base+3.
        if (null == nestName || null != getPivotRangeImpl(nestName)) {
            defaultName = new R_2(PivotResources.getResources(getBook().getGroup()).getString(1073741825));
            final R_2 search = new R_2(defaultName);
            int i = 1;
            do {
                search.copy(defaultName);
                search.append(i++);
            } while (null != getPivotRangeImpl(search));
            defaultName = search;
        } else {
            defaultName = nestName;
        }
        return defaultName;
    }

    // *****************************************
    //


    public void editCopy(final int r1,final int c1,final int r2,final int c2) throws RangeException {
        // Anchors wholly inside the area are checked only if they copy with cells. Anchors that
        // only overlap it go to checkPartialChange, which can throw before anything reaches the
        // clipboard.
        final RTree.Iterator iterator = m_anchors.getIterator(null, r1, c1, r2, c2);
        m_book.beginUpdate();
        final N_2.Params params = N_2.Params.getEditCopyParams(this, r1, c1, r2, c2);

        while (iterator.next()) {
            final N_2 ax = (N_2)iterator.get();
            if (ax.isContainedBy(r1, c1,r2,c2)) {
                if (ax.copiesWithCells((short)7)) ax.checkEditCopy(params);
                continue;
            }
            ax.checkPartialChange(params);
        }
        m_book.m_cache.clipboard.copy(this,r1,c1,r2,c2);
        m_book.endUpdate();
        iterator.release();
    }

    public void editCut(final int r1,final int c1, final int r2, final int c2) throws RangeException, ResourceException {
        final RTree.Iterator i = m_anchors.getIterator(null, r1, c1, r2, c2);
        m_book.beginUpdate();

        // Protection is checked before any anchor is visited, so a locked range stops the cut
        // before the clipboard changes.
        checkLocked(r1,c1,r2,c2,(short)15);
        final N_2.Params params = N_2.Params.getEditCutParams(this,r1,c1,r2,c2);

        while (i.next()) {
            final N_2 ax = (N_2)i.get();
            if (ax.isContainedBy( r1, c1, r2, c2)) {
                // Only anchors that move with cells are checked for the cut. Partly covered
                // anchors may refuse the cut in the same way as in editCopy.
                if (ax.movesWithCells()) ax.checkEditCut(params);
                continue;
            }
            ax.checkPartialChange(params);
        }
        m_book.m_cache.clipboard.cut(this, r1, c1, r2, c2);
        m_book.endUpdate();
        i.release();
    }

    public void editPaste(final int pasteStartRow, final int pasteStartCol, final int pasteEndRow, final int pasteEndCol, boolean clearClipAfterPaste) throws ProtectionException, RangeException, ErrorTypes, ResourceException {
        m_book.beginUpdate();

        final BookCache.Clipboard clip = m_book.m_cache.clipboard;
        boolean handled = false;
        // The first AxisLabel in the clipboard area whose onEditPaste returns true takes over the
        // paste, and the normal copy or move is then skipped. The clipboard is still cancelled as
        // the mode rules below require.
        final RTree.Iterator i = m_anchorsEx.getIterator(null, clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2());

        for (; !handled && i.next();) {
            if (((AxisLabel)i.get()).onEditPaste(pasteStartRow, pasteStartCol, pasteEndRow, pasteEndCol, clearClipAfterPaste)) {
                handled = true;
            }
        }
        i.release();
        // Mode 1 is copy and 2 is cut. Any other mode, including the empty clipboard that
        // canEditPaste rejects, throws InternalException.
        switch (clip.getMode()) {
            case 1: // copy
                if (!handled) {
                    if (!clearClipAfterPaste) {
                        // When a copy is pasted on its own sheet into a different area that
                        // overlaps the source, the paste is forced to clear the clipboard
                        // afterwards, because the source cells have been written over.
                        if (clip.getSheet() == this) {
                            m_tmpArea.set( pasteStartRow, pasteStartCol, pasteEndRow, pasteEndCol);
                            if (!m_tmpArea.equals(clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2())) {
                                clearClipAfterPaste = m_tmpArea.intersects(clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2());
                            }
                        }
                    }
                    copyRange( pasteStartRow, pasteStartCol, pasteEndRow, pasteEndCol, clip.getSheet(), clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2(), true, (short)7, false, true);
                }
                if (clearClipAfterPaste) clip.cancel();
                break;
            case 2: // cut
                if (!handled) {
                    if (clip.getSheet() == this) {
                        // A cut within the same sheet checks protection over a destination the
                        // size of the clipboard, then moves the source cells by the row and column
                        // distance to the paste start.
                        checkLocked( pasteStartRow, pasteStartCol, (pasteStartRow + clip.getNrRows() - 1), (pasteStartCol + clip.getNrCols() - 1), (short)15);
                        move(clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2(), pasteStartRow - clip.getRow1(), pasteStartCol - clip.getCol1(),
                            false, false, true, true, 0);
                    } else {
                        // A cut to another sheet ends at the paste start plus the clipboard size.
                        // For example, source rows 5..9 pasted at row 100 end at row 104. An end
                        // beyond the largest row or column index the code allows throws before any
                        // copy.
                        final int pasteEndRowWindow = clip.getRow2() - clip.getRow1() + pasteStartRow;
                        final int pasteEndColWindow = clip.getCol2() - clip.getCol1() + pasteStartCol;

                        if (pasteEndRowWindow > 1073741823 || pasteEndColWindow > 32767) {
                            throw new RangeException(RangeException.ePasteOverflowsSheet);
                        }
                        copyRange( pasteStartRow, pasteStartCol, pasteEndRowWindow, pasteEndColWindow, clip.getSheet(), clip.getRow1(), clip.getCol1(),
                                clip.getRow2(), clip.getCol2(), false, (short)7, true, true);
                        // After the cells are copied, ROWS is called on the source sheet over the
                        // clipboard area.
                        clip.getSheet().ROWS( clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2(),
                                false, (short)0, (short)7, false, true, true, true);
                    }
                }
                // A cut clipboard is always cancelled after a paste, whether or not an AxisLabel
                // handled it.
                clip.cancel();
                break;
            default: throw new InternalException();
        }
        m_book.endUpdate();
    }

    public void editPasteSpecial(final int pasteStartRow, final int pasteStartCol, final int pasteEndRow, final int pasteEndCol, final short dr) throws ProtectionException, RangeException, ErrorTypes, ResourceException {
        // dr may use only its three lowest bits, and any other bit set raises ErrorTypes before
        // any update starts.
        if ((dr & ~7) != 0) throw new ErrorTypes(ErrorCode.eGeneric);

        m_book.beginUpdate();

        final BookCache.Clipboard clip = m_book.m_cache.clipboard;
        boolean handled = false;
        final RTree.Iterator i = m_anchorsEx.getIterator(null, clip.getRow1(), clip.getCol1(), clip.getRow2(), clip.getCol2());

        for (; !handled && i.next();) {
            if (((AxisLabel)i.get()).onEditPasteSpecial(pasteStartRow, pasteStartCol, pasteEndRow, pasteEndCol, dr)) {
                handled = true;
            }
        }
        i.release();
        // Paste special accepts only a copy clipboard, matching canEditPasteSpecial. A cut
        // clipboard throws InternalException, and the clipboard is left as it was.
        switch (clip.getMode()) {
            case 1: // copy
                if (!handled) {
                    copyRange( pasteStartRow, pasteStartCol, pasteEndRow, pasteEndCol, clip.getSheet(), clip.getRow1(), clip.getCol1(),
                            clip.getRow2(), clip.getCol2(), true, dr, false, true);
                }
                break;
            default: throw new InternalException();
        }
        m_book.endUpdate();
    }

    // **************************************************************

    // Resize the destination range to the clipboard's size, or to a whole multiple of it when pasting a copy.
    public boolean adjustPasteRange(final EK range) throws RangeException {

        final BookCache.Clipboard clip = m_book.m_cache.clipboard;

        // An empty clipboard (mode 0), or a range that already matches it, leaves the range
        // unchanged and returns false.
        if (0 != clip.getMode()) {
            final int rows = (clip.getRow2() - clip.getRow1()) + 1;
            final int cols = (clip.getCol2() - clip.getCol1()) + 1;

            if (range.getNrRows() != rows || range.getNrCols() != cols) {
                int filledRows = rows;
                int filledCols = cols;
                // With a copy, a larger destination is cut down to a whole multiple of the
                // clipboard size. For a 2x3 clipboard and a 7x3 range, the rows become 7 - 7%2 = 6
                // and the columns stay 3. A cut, or a destination smaller than the clipboard, gets
                // exactly the clipboard size.
                if (clip.getMode() == 1 && rows < range.getNrRows()) {
                    filledRows = range.getNrRows() - (range.getNrRows() % rows);
                }
                if (clip.getMode() == 1 && cols < range.getNrCols()) {
                    filledCols = range.getNrCols() - (range.getNrCols() % cols);
                }
                // The new size is checked against the sheet limits before the range changes, so on
                // overflow the range is left as it was.
                if (range.getRow1() + filledRows > 1073741824
                || range.getCol1() + filledCols > 32768) {
                    throw new RangeException(RangeException.ePasteOverflowsSheet);
                }
                range.setRow2(range.getRow1() + filledRows - 1);
                range.setCol2(range.getCol1() + filledCols - 1);
                return true;
            }
        }
        return false;
    }

    public boolean canEditPaste() {
        return 0 != m_book.m_cache.clipboard.getMode();
    }

    public boolean canEditPasteSpecial() {
        return 1 == m_book.m_cache.clipboard.getMode();
    }

    public void cancelClipboard() {
        m_book.m_cache.clipboard.cancel();
    }


    // True if every cell in the range, except the target cell, is empty.
    private boolean allCellsEmptyExcept(final GK range, final CellRef target) {
        boolean allEmpty = true;
        final int endRow = range.getRow2();
        final int startCol = range.getCol1();
        final int endCol = range.getCol2();
        for (int r = range.getRow1(); r <= endRow; r++) {
            for (int c = startCol; c <= endCol; c++) {
                // The target cell is skipped, and a null target skips nothing. A cell that doesn't
                // exist counts as empty, and the first non-empty cell ends both loops.
                if (null == target || r != target.row || c != target.col) {
                    final DC cell = getCell(r,c);
                    if (null != cell) {
                        if (!cell.isEmpty()) {
                            allEmpty = false;
                            break;
                        }
                    }
                }
            }
            if (!allEmpty) {
                break;
            }
        }
        return allEmpty;
    }

    public boolean allCellsInRangeAreEmpty(final GK range) {
        return allCellsEmptyExcept(range, null);
    }

    // True if all cells around the given cell are empty.
    public boolean isLoneSingleCell(final CellRef hk) {
        int startRow = hk.row;
        // The 3x3 block around the cell is clipped at the sheet's first and last row and column. A
        // cell at (0,0) checks only (0,0)-(1,1) and leaves out the cell itself.
        if (startRow != 0) --startRow;
        int startCol = hk.col;
        if (startCol != 0) --startCol;
        int endRow = hk.row;
        if (endRow != 1073741823) ++endRow;
        int endCol = hk.col;
        if (endCol != 32767) ++endCol;

        return allCellsEmptyExcept(new EK(startRow, startCol, endRow, endCol), hk);
    }

    /**
     * Grow the range until no non-empty cell borders it.
     * @param range the range to grow, updated in place.
     * @param frameSize the lowest row the search starts from when the range starts at or above it.
     */
    public void growRange(final EK range, final int frameSize) {

        final int R_MAX = getLastRow();
        final int C_MAX = getLastCol();

        int startRow = range.getRow1();
        int startCol = range.getCol1();
        // The end is trimmed to the last used row or column only when the range runs past it and
        // still starts at or before it.
        int endRow = range.getRow2() > R_MAX && R_MAX >= startRow ? R_MAX : range.getRow2();
        int endCol = range.getCol2() > C_MAX && C_MAX >= startCol ? C_MAX : range.getCol2();

        boolean more;                                           // while expanding
        do {
            more = false;
            // The scan bounds are fixed for one pass; the range itself may grow during it.
            final int fromRow = startRow;
            final int fromCol = startCol;
            final int toRow = endRow;
            final int toCol = endCol;

            // Each pass scans a one-cell border around the range, but never goes above frameSize
            // and never past the sheet's edges. Example: from (5,5), with cells at (6,6) and (7,7)
            // filled, pass one reaches (6,6), pass two reaches (7,7), and pass three finds
            // nothing, leaving (5,5)-(7,7).
            for (int r = fromRow <= frameSize ? frameSize : fromRow - 1; r <= (toRow >= 1073741823 ? toRow : toRow + 1); ++r) {
                for (int c = fromCol <= 0 ? 0 : fromCol - 1; c <= (toCol >= 32767 ? toCol : toCol + 1); ++c) {
                    // Cells already inside the live bounds are skipped, and those bounds may have
                    // widened earlier in the same pass.
                    if (r < startRow || r > endRow || c < startCol || c > endCol) {
                        final DC cellx = getCell(r, c);
                        if (null != cellx && !cellx.isEmpty()) {
                            if (r < startRow) {
                                startRow = r;
                                more = true;
                            } else if (r > endRow) {
                                endRow = r;
                                more = true;
                            }
                            if (c < startCol) {
                                startCol = c;
                                more = true;
                            } else if (c > endCol) {
                                endCol = c;
                                more = true;
                            }
                        }
                    }
                }
            }
        } while (more);

        range.setRow1(startRow);
        range.setCol1(startCol);
        range.setRow2(endRow);
        range.setCol2(endCol);
    }

    MultiAreaRange createRange(final int r0,final int c0,int r1,int c1) {
        // Overwrites the shared m_tmpArea before building the range from it.
        this.m_tmpArea.set(r0, c0, r1, c1);
        return new MultiAreaRange(this, this.m_tmpArea);
    }

    public CellRange getRange(final int synopticRows, final int synopticCols, final int r1, final int c1) {
        return createRange(synopticRows, synopticCols, r1, c1).getRangeAPI();
    }

    public AutoFilter getAutoFilter() {
        if (hasDataFilter()) {
            final AutoFilterData da = getDataFilter();
            final AutoFilter af = da.getAPI();
            // A data filter with no filters counts as having no auto filter, so the method returns
            // null.
            return af.getNumFilters() != 0 ? af : null;
        }
        return null;
    }
    public boolean hasAutoFilter() {
        return getAutoFilter() != null;
    }
    public boolean isFiltering() {
        return hasDataFilter() && getDataFilter().isHidingData();
    }

    public void showAllData() throws ResourceException {
        if (hasDataFilter()) {
            getDataFilter().showAll(true);
        }
    }

    // Get the decoration of an anchor that covers the given cell, or null.
    public CellDecoration getCellDecoration(final int row, final int col) {
        // The iterator is released on both the found path and the not-found path. The first
        // covering anchor whose decoration hits the cell wins.
        final RTree.Iterator iter = m_anchors.getIterator(null, row, col, row, col);
        CellDecoration cc;
        while (iter.next()) {
            if (null != (cc = ((N_2)iter.get()).getCellDecoration()) && cc.hit(row, col)) {
                iter.release();
                return cc;
            }
        }
        iter.release();
        return null;
    }

    public void setAttentionFlag(final MultiAreaRange yp, final boolean flag) {
        int idx, r, c, cx, rx;

        for (idx = yp.getAreaCount(); !(--idx < 0);) {
            final GK range = yp.getAreaConst(idx);

            // Rows are capped at the last used row, and columns at each row's own last used
            // column. Cells that don't exist are skipped, not created.
            for (r = range.getRow1(), rx = Math.min(getLastRow(), range.getRow2()); r <= rx; ++r) {
                for (c = range.getCol1(), cx = Math.min(getLastColForRow(r), range.getCol2()); c <= cx; ++c) {
                    final DC cellx = getCell(r,c);
                    if (null != cellx) {
                        cellx.setNeedsAttention(flag);
                    }
                }
            }
        }
    }


    // *****************************************
    public void checkAnchors(final int iStartRow, final int iStartCol, final int iEndRow, final int iEndCol) throws RangeException {
        final app.shape.Worksheet.CheckAnchorVisitor rv = new Worksheet.CheckAnchorVisitor();
        checkAnchors(rv, iStartRow, iStartCol, iEndRow, iEndCol);
    }

    public void checkAnchors(final app.shape.Worksheet.CheckAnchorVisitor rv, final int iStartRow, final int iStartCol, final int iEndRow, final int iEndCol) throws RangeException {
        // Builds clear parameters over the given corners and visits with them.
        checkAnchors(rv, N_2.Params.getClearParams((short)6, this, iStartRow, iStartCol, iEndRow,iEndCol));
    }

    // Visit every anchor in the range until the visitor returns false.
    public void checkAnchors(final app.shape.Worksheet.CheckAnchorVisitor rv, final N_2.Params params) throws RangeException {
        final int r0 = params.getRow1();
        final int c0 = params.getCol1();
        final int r1 = params.getRow2();
        final int c1 = params.getCol2();

        final RTree.Iterator t = m_anchors.getIterator(null, r0, c0, r1, c1);
        // The loop ends when the anchors run out or when the visitor returns false, and the
        // iterator is released in both cases.
        while (t.next() && rv.visit((N_2)t.get(), params)) {
        }
        t.release();
    }
}
