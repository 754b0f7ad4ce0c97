package app.core;

import CI.IJ;
import CI.KB;
import CI.SI;
import T.NZ;
import T.QZ;
import T.UI;
import T.VI;
import app.shape.Worksheet;

/**
 * Base of the sheet: its part in the copy framework, the errors it throws, and the notices it
 * gives the book and its calc engine. Sheets are copied whole or in the subset the copy context
 * names; both go through createSubset.
 */
public abstract class SheetBase extends IJ
{
    // An internal sheet, such as the cache sheet of a book, is no part of the book's sheets: it
    // gives the book no notices.
    private boolean internal;

    protected SheetBase()
    {
    }

    protected SheetBase(SheetBase source, SI si)
    {
        super(source, si);
    }

    public abstract LockableGroup getGroup();

    public abstract int getSheetNumber();

    /** The copy of the sheet, whole or the subset that the context names. */
    protected abstract KB createSubset(SI si);

    protected KB createCopy(SI si)
    {
        return createSubset(si);
    }

    public void setInternal(boolean internal)
    {
        this.internal = internal;
    }

    /** The sheet's position in its book. */
    public int getIndex()
    {
        return getSheetNumber();
    }

    /** The key of the sheet's view records. */
    public int getKey()
    {
        return getSheetNumber();
    }

    public boolean hasDstCopy(SI si)
    {
        return si != null && si.getDstCopy(this) != null;
    }

    /** Makes target this sheet's copy in the context, so that its state can be applied to it. */
    public void copyState(SheetBase target, SI si, boolean undoCopy)
    {
        if (si != null)
            si.setDstCopy(this, target);
    }

    /** Takes the state of the source, whose copy this sheet is. */
    public void applyState(SheetBase source, SI si)
    {
        copy(source, si);
    }

    // EDITS

    /** No edit collector exists: edits go straight to the cells. */
    protected boolean isCollectingEdits()
    {
        return false;
    }

    /** Hands the entry to the edit collector; false, as none collects, so the caller writes the cell. */
    protected boolean add(int row, int col, app.shape.ZJ entry, boolean copy)
    {
        return false;
    }

    /** The sheet's row arrays tell it of each new size; it keeps nothing per row. */
    public void onCellArrayResized(int length)
    {
    }

    /** An edit of the sheet ends a pending cut of its cells. */
    protected void checkEditCut()
    {
        if (internal)
            return;
        NZ.Clipboard clipboard = sheet().m_book.m_cache.clipboard;
        if (clipboard.getMode() == 2 && clipboard.getSheet() == sheet())
            clipboard.cancel();
    }

    /** Gives up the book's lock when another thread waits for it, by interrupting this one. */
    protected void checkForInterrupt()
    {
        try
        {
            getGroup().checkForInterrupt();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /** A formula was stored at the cell: the order of recalculation is to be worked out again. */
    protected void formulaChanged(int row, int col)
    {
        if (internal)
            return;
        UI book = sheet().m_book;
        book.getCalcEngine().invalidateOrder(book);
        // calculated by hand, the book still shows the new formula's value; its dependants wait
        if (!book.isAutoRecalc())
            book.getCalcEngine().recalc(sheet(), row, col);
    }

    /** The cells hold links now, which they show as such: they are drawn again. */
    protected void markHyperlinkRange(int row1, int col1, int row2, int col2)
    {
        sheet().updateRows(row1, row2, false, false);
    }

    /** Recalculates the formulas of the area. */
    protected void recalcArea(int row1, int col1, int row2, int col2)
    {
        Worksheet sheet = sheet();
        QZ engine = sheet.m_book.getCalcEngine();
        VI cells = new VI(sheet, row1, col1, row2, col2);
        if (cells.getFirst())
        {
            do
            {
                if (cells.m_cell.isFormula())
                    engine.recalc(sheet, cells.m_nCol, cells.m_nRow);
            }
            while (cells.getNext());
        }
    }

    /**
     * Cells moved from the first area to the second: the references to them follow. flags and
     * the last argument tell what kind of move it was (insert 128, delete 1, replication bits).
     */
    protected void recordMove(UI srcBook, int srcSheet1, int srcRow1, int srcCol1, int srcSheet2, int srcRow2, int srcCol2,
                              UI dstBook, int dstSheet1, int dstRow1, int dstCol1, int dstSheet2, int dstRow2, int dstCol2,
                              int flags, boolean references)
    {
        if (internal || !references)
            return;
        srcBook.getCalcEngine().fixup(srcBook, srcCol1, srcRow1, srcCol2, srcRow2, srcSheet1, srcSheet2,
                dstBook, dstCol1, dstRow1, dstCol2, dstRow2, dstSheet1, dstRow1 - srcRow1, dstCol1 - srcCol1);
    }

    /** Whether an array formula lies partly in the area. */
    protected boolean isPartialArrayFormula(int row1, int col1, int row2, int col2)
    {
        VI cells = new VI(sheet(), row1, col1, row2, col2);
        if (cells.getFirst())
        {
            do
            {
                if (cells.m_cell.isArrayFormula())
                {
                    T.RZ formula = cells.m_cell.getFormula();
                    if (formula.getArrayRow1() < row1 || formula.getArrayCol1() < col1
                            || formula.getArrayRow2() > row2 || formula.getArrayCol2() > col2)
                        return true;
                }
            }
            while (cells.getNext());
        }
        return false;
    }

    private Worksheet sheet()
    {
        return (Worksheet) this;
    }
}
