package T;

import app.shape.AdvancedFilterTarget;
import app.shape.CellSearch;
import app.shape.PageSetup;
import app.shape.ValueRange;
import app.shape.Workbook;
import app.shape.Worksheet;
import app.core.LockableGroup;

import K.D_2;
import K.ZZ;

import R.K_2;
import R.L_2;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Facade over one spreadsheet view (KL) and its controller (SD). Nearly every public method takes
 * the view lock with getLock and releases it in a finally block. The convenience methods near the
 * end assume the caller already holds that lock.
 */
public class CZ implements ZD
{
    transient KL ssView;
    transient SD controller;
    transient String fileName;
    /**
     * Scratch buffer shared by the text getters. setup replaces it, so each view gets its own
     * instance.
     */
    transient CI.NZ apiCharBuffer = new CI.NZ();
    transient YE tempRange;
    transient NF drawingModel;
    transient W.ZJ pivotRange;

    private int cachedSheet = -1;
    private int cachedRow   = -1;

    public CZ()
    {
        this(null);
    }

    public CZ(Workbook theBook)
    {
        this(theBook, null);
    }

    /**
     * With a null book, a new UI is created from appCtxt, so callers never have to supply one.
     */
    public CZ(Workbook theBook, LockableGroup appCtxt)
    {
        if (theBook == null)
        {
            theBook = new UI(appCtxt);
        }
        // The book stays locked while the view and controller are created and wired to each other.
        // No other holder of the book lock can see a view without its controller.
        theBook.getLock();
        KL ssView = new KL((UI)theBook, null);
        SD c = new SD(ssView);
        ssView.setController(c);
        setup(ssView, c);
        theBook.releaseLock();
    }

    /**
    This constructor takes a KL and a SD.
    */
    public CZ(KL ssView,
                    SD c)
    {
        setup(ssView, c);
    }

    /**
     * Registers this facade with the view, stores the controller and creates per-view scratch
     * objects. tempRange is bound to the view's group, so it must be created after ssView is set.
     */
    protected void setup(KL ssView,
                          SD c)
    {
        this.ssView = ssView;
        ssView.I(this);
        controller = c;
        apiCharBuffer = new CI.NZ();
        tempRange = new YE(ssView.getGroup());
    }

    /**
    Add a manual column break before the specified column.
    @param col The column.
    */
    public void addColPageBreak(int col) throws app.core.ResourceException
    {
        // Validation runs before the lock, so a bad column fails without touching the sheet.
        WS.checkCol(col);
        try
        {
            getLock();
            sheet().addColPageBreak(col);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Add a new drawing object of the specified type to the active sheet.
    @param type The object type
    @param x1 The x position of the first corner (in points).
    @param y1 The y position of the first corner (in points)
    @param x2 The x position of the second corner.
    @param y2 The y position of the second corner.
    @return A drawing object of the specified type.
    */
    public KS addObject(short type, double x1, double y1, double x2, double y2) throws app.core.ResourceException
    {
        getLock();
        try
        {
            // Types 7 and 8 are refused here with error 37 even when KS accepts them. Type 7 is
            // the one the addPicture overloads create, so pictures only come in through those
            // methods.
            if (!KS.isValidObjectType(type) || type == 8 ||
                 type == 7)
            {
                throwException((short)37);
            }
            return sheet().addGRObject(type, x1, y1, x2, y2);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Add a picture from a byte array.
    @return The new picture object.
    */
    public KS addPicture(double x1, double y1, double x2, double y2, byte[] image) throws app.core.ResourceException
    {
        getLock();
        try
        {
            // The picture object is created empty and then filled. If setImage throws, the object
            // has already been added to the sheet.
            KS result = sheet().addGRObject((short)7, x1, y1, x2, y2);
            result.setImage(image);
            return result;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Add a picture from a file.
    @return The new picture object.
    */
    public KS addPicture(double x1, double y1, double x2, double y2, String fileName) throws app.core.ResourceException
    {
        getLock();
        try
        {
            KS result = sheet().addGRObject((short)7, x1, y1, x2, y2);
            result.setImageFileName(fileName);
            return result;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Adds a manual page break above the specified row.
    @param row The row.
    */
    public void addRowPageBreak(int row) throws app.core.ResourceException
    {
        WS.checkRow(row);
        try
        {
            getLock();
            sheet().addRowPageBreak(row);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Saves the current view state before switching the view to the other facade's book, so the
     * state can be restored.
     */
    public void attach(CZ s)
    {
        UI old = bookImpl();
        getLock();
        try
        {
            ssView.saveViewInfo();
            ssView.attach((UI)(s.getBook()));
        }
        finally
        {
            old.releaseLock();
        }
    }

    public void attach(String workBookName) throws app.core.ResourceException
    {
        UI old = bookImpl();
        try
        {
            getLock();
            ssView.attach(workBookName);
        }
        finally
        {
            old.releaseLock();
        }
    }

    /**
    Empty the clipboard.
    */
    public void cancelClipboard()
    {
        getLock();
        try
        {
            action().cancelClipboard();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Empty the range of the specified types.
    Specify the types as a bit union.
    @param row1 The row offset of the first corner.
    @param col1 The column offset of the first corner.
    @param row2 The row offset of the second corner.
    @param col2 The column offset of the second corner.
    @param types Bit map of the types.
    */
    public void clearRange(int row1, int col1, int row2, int col2,
                                  short types) throws app.core.ResourceException
    {
        WS.checkRowsAndCols(row1, col1, row2, col2);
        getLock();
        try
        {
            // types must be a non-empty subset of the low three bits. For example, 5 is accepted,
            // while 0 or 8 are rejected with MC.
            if ((types & 7) == 0 ||
                 (types & ~7) != 0)
            {
                throw new CI.MC();
            }
            // Runtime failures from the action layer are wrapped in CI.EF, so callers only have to
            // handle the checked type.
            action().clearRange(row1, col1, row2, col2, false, (short)6,
                                           types, true);
        }
        catch (RuntimeException e)
        {
            throw new app.core.ResourceException(e);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Copy the range indicated from a sheet of this view to a sheet of the destination view.
    @param srcSheetIdx Source sheet index.
    @param row1 Source row offset of first corner of range to copy.
    @param col1 Source column offset of first corner of range to copy.
    @param row2 Source row offset of second corner of range to copy.
    @param col2 Source column offset of second corner of range to copy.
    @param destView The destination view.
    @param destSheetIdx Destination sheet index.
    */
    public void copyRange(int srcSheetIdx, int row1, int col1, int row2, int col2,
                                 CZ destView, int destSheetIdx, int row1Dest, int col1Dest,
                                 int row2Dest, int col2Dest) throws app.core.ResourceException
    {
        // Copies everything: the default inRows value is 7.
        copyRange(srcSheetIdx, row1, col1, row2, col2, destView, destSheetIdx,
                             row1Dest, col1Dest, row2Dest, col2Dest, (short)7);
    }

    /**
    Copy the range indicated to a destination.
    @param row1 Source row offset of first corner of range to copy.
    @param col1 Source column offset of first corner of range to copy.
    @param row2 Source row offset of second corner of range to copy.
    @param col2 Source column offset of second corner of range to copy.
    */
    public void copyRange(int row1, int col1, int row2, int col2,
                                 CZ destSheet, int row1Dest, int col1Dest,
                                 int row2Dest, int col2Dest) throws app.core.ResourceException
    {
        copyRange(row1, col1, row2, col2, destSheet, row1Dest, col1Dest,
                             row2Dest, col2Dest, (short)7);
    }

    /**
     * When the destination is this same view, the copy goes through the action layer. Otherwise
     * the destination view is locked as well, always after this view's lock.
     */
    public void copyRange(int row1, int col1, int row2, int col2,
                                 CZ destSheet, int row1Dest, int col1Dest,
                                 int row2Dest, int col2Dest, short inRows) throws app.core.ResourceException
    {
        getLock();
        try
        {
            WS.checkRowsAndCols(row1, col1, row2, col2);
            WS.checkRowsAndCols(row1Dest, col1Dest, row2Dest, col2Dest);
            EK src = new EK(row1, col1, row2, col2);
            EK dest = new EK(row1Dest, col1Dest, row2Dest, col2Dest);
            if (this == destSheet)
            {
                action().copyRange(dest, src, (short)6, false, inRows);
            }
            else
            {
                destSheet.getLock();
                try
                {
                    DH tgtSheet = destSheet.getBook().getSheet(destSheet.getSheet());
                    // Only when the low two bits of inRows equal 2 is the target book recalculated
                    // first, and only if auto-recalc is on. For example, 6 & 3 = 2 triggers it,
                    // but 7 & 3 = 3 does not.
                    if ((inRows & 3) == 2)
                    {
                        // Recalculate the target book first if needed
                        Workbook book = tgtSheet.getBook();
                        if (book.isAutoRecalc())
                        {
                            book.checkRecalc();
                        }
                    }
                    // The cross-view path passes 15 where the same-view path passes 6. Keep both
                    // values in step with whatever the sheet copy expects.
                    tgtSheet.copyRange(dest, sheet(), src, null, (short)15,
                                              false, inRows, false);
                }
                finally
                {
                    destSheet.releaseLock();
                }
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Both views are locked before the try: this one first, then destView. Both are released in
     * the finally block, this one first.
     */
    public void copyRange(int srcSheetIdx, int row1Src, int col1Src, int row2Src, int col2Src,
                                 CZ destView, int destSheetIdx, int row1Dest, int col1Dest,
                                 int row2Dest, int col2Dest,  short inRows) throws app.core.ResourceException
    {
        getLock();
        destView.getLock();
        try
        {
            // Sheet indices are checked against each view's own book, so the source and
            // destination may hold different sheet counts.
            DH srcSheet = checkSheet(srcSheetIdx);
            DH destSheet = destView.checkSheet(destSheetIdx);
            WS.checkRowsAndCols(row1Src, col1Src, row2Src, col2Src);
            WS.checkRowsAndCols(row1Dest, col1Dest, row2Dest, col2Dest);
            EK src = new EK(row1Src, col1Src, row2Src, col2Src);
            EK dest = new EK(row1Dest, col1Dest, row2Dest, col2Dest);
            // Same rule as the other overload: the destination book is recalculated first only
            // when (inRows & 3) == 2 and its auto-recalc is on.
            if ((inRows & 3) == 2)
            {
                // Recalculate the target book first if needed
                Workbook book = destSheet.getBook();
                if (book.isAutoRecalc())
                {
                    book.checkRecalc();
                }
            }
            destSheet.copyRange(dest, srcSheet, src, null,
                                      (short)6, false, inRows, false);
        }
        finally
        {
            releaseLock();
            destView.releaseLock();
        }
    }

    /**
    Delete the range specified.
    @param row1 An offset indicating the starting row.
    @param col1 An offset indicating the starting column.
    @param row2 An offset indicating the ending row.
    @param col2 An offset indicating the ending column.
    @param shiftType The type of delete shift required.
    */
    public void deleteRange(int row1, int col1, int row2, int col2, short shiftType) throws app.core.ResourceException
    {
        // The range and the shift type are both validated before the lock is taken.
        WS.checkRowsAndCols(row1, col1, row2, col2);
        WS.checkShiftType(shiftType);
        getLock();
        try
        {
            action().deleteRange(row1, col1, row2, col2, shiftType);
        }
        catch (RuntimeException e)
        {
            throw new app.core.ResourceException(e);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Delete sheet(s).
    @param index The index (0 based) of the sheet(s) to be deleted.
    @param count Zero or more.
    */
    public void deleteSheets(int index, int count) throws app.core.ResourceException
    {
        getLock();
        try
        {
            // The last index is index + count - 1. A count of 0 gives a last index below the
            // first, and checkSheets then throws PC. For example, index 2 and count 3 check sheets
            // 2 through 4.
            checkSheets(index, index + count - 1);
            // Structural changes to the sheet list are gated by checkProhibited, which is called
            // before anything is deleted.
            book().checkProhibited(Integer.MIN_VALUE);
            book().deleteSheets(index, count);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Destroy this %CZ view.
    */
    public void destroy()
    {
        ssView.destroy();
    }

    /**
    Copy the selected area to the clipboard.
    @throws TG If more than one area is selected.
    */
    public void editCopy() throws app.core.ResourceException
    {
        getLock();
        try
        {
            GK area = requireOneArea();
            sheetImpl().editCopy(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
            bookImpl().m_cache.clipboard.I(ssView);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Populate the selected anchored cell to the selected trailing cells going up or down.
    */
    public void editCopyDown() throws app.core.ResourceException
    {
        getLock();
        try
        {
            action().copyDown();
        }
        catch (RuntimeException e)
        {
            throw new app.core.ResourceException(e);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Insert the anchored and contents into the trailing cells.
    */
    public void editCopyRight() throws app.core.ResourceException
    {
        getLock();
        try
        {
            action().copyRight();
        }
        catch (RuntimeException e)
        {
            throw new app.core.ResourceException(e);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Cut the selected area to the clipboard; the paste moves it.
    @throws TG If more than one area is selected.
    */
    public void editCut() throws app.core.ResourceException
    {
        getLock();
        try
        {
            GK area = requireOneArea();
            sheetImpl().editCut(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
            bookImpl().m_cache.clipboard.I(ssView);
        }
        catch (RuntimeException e)
        {
            throw new app.core.ResourceException(e);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Insert cells at the selection.
    @param shiftType The type of insert shift.
    */
    public void editInsert(short shiftType) throws app.core.ResourceException
    {
        // Bits 0x30 are masked off before validation, so 0x31 is checked as shift type 1. forRows
        // compares the masked value too, so 0x31 counts as a row insert.
        WS.checkShiftType((short)(shiftType & ~0x30));
        getLock();
        boolean forRows = ((shiftType & ~0x30) == 1 ||
                            (shiftType & ~0x30) == 4);
        try
        {
            // Row inserts need sheet permission 32 and all others need 64; a refused permission
            // raises error 30.
            if (!controller().isAllowedSheetAction(forRows ? 32 :
                                                                     64))
            {
                throwException((short)30);
            }
            else if (selection().getAreaCount() != 1)
            {
                throwException((short)14);
            }
            else
            {
                GK curRange = selection().getAreaConst(0);
                action().insertRange(curRange.getRow1(), curRange.getCol1(),
                                     curRange.getRow2(), curRange.getCol2(),
                                     shiftType);
            }
        }
        catch (RuntimeException e)
        {
            throw new app.core.ResourceException(e);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Paste the clipboard at the selection. A copy stays on the clipboard; a cut is moved.
    @throws TG If more than one area is selected.
    */
    public void editPaste() throws app.core.ResourceException
    {
        getLock();
        try
        {
            action().editPaste(false);
        }
        catch (RuntimeException e)
        {
            throw new app.core.ResourceException(e);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Paste part of a copied clipboard at the selection.
    @param types Bit union: 1 formulas, 2 values, 4 formats.
    @throws TG If more than one area is selected.
    */
    public void editPasteSpecial(short types) throws app.core.ResourceException
    {
        getLock();
        try
        {
            EK area = new EK(requireOneArea());
            // Values without formulas are pasted as calculated, as copyRange does.
            if ((types & 3) == 2 && book().isAutoRecalc())
            {
                book().checkRecalc();
            }
            if (sheetImpl().adjustPasteRange(area))
            {
                selection().setSelection(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
            }
            sheetImpl().editPasteSpecial(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), types);
        }
        catch (RuntimeException e)
        {
            throw new app.core.ResourceException(e);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Print this sheet.
     * @param showDlg Whether to show the printing dialog.
     * @exception CI.EF If there is a printing error.
     */
    public void filePrint(boolean showDlg) throws app.core.ResourceException
    {
        filePrint(showDlg, null);
    }

    /**
     * Print this sheet, or the top level chart of a chart sheet.
     * @param showDlg Whether to show the printing dialog.
     * @param printService The print service on which it should be printed.
     * @exception CI.EF If there is a printing error.
     */
    public void filePrint(boolean showDlg, Object printService) throws app.core.ResourceException
    {
        // For a chart sheet, just print the top-level chart
        Worksheet sheet = sheetImpl();
        // For a chart sheet, only its top-level chart is printed. If that sheet has no chart,
        // error 21 is raised. This method takes no lock itself.
        if (sheet.isChartSheet())
        {
            DJ fcChart = sheet.getChartSheetFcChartImpl();
            if (fcChart == null)
            {
                throw new app.core.ResourceException((short)21);
            }
            else
            {
                fcChart.getChartModel().getChartView().print(showDlg, printService);
            }
        }
        else
        {
            try
            {
                new CE(ssView, false, printService).filePrint(showDlg);
            }
            catch (CI.KF e)
            {
                // Print failures of type KF are rethrown as CI.EF.
                throw new app.core.ResourceException(e);
            }
        }
    }

    /**
     * Find the first occurrance of one string (or regular expression) within one or
     * more sheets.
     * @param sheetIdx1      Beginning sheet number.
     * @param sheetIdx2      Ending sheet number.
     * @param row1           The row offset for the first corner.
     * @param col1           The col offset for the first corner.
     * @param row2           The row offset of the second corner.
     * @param col2           The col offset of the second corner.
     * @param strOrRegExpObj The string or regular expression object to be searched for.
     * @param flags          Search flags.
     * @return A find object to be used for find next or find all.
     * @exception CI.EF If there is an invalid param.
     */
    public CellSearch findFirst(int sheetIdx1, int row1, int col1, int sheetIdx2, int row2, int col2,
                        String strOrRegExpObj, int flags) throws app.core.ResourceException
    {
        WS.checkRowsAndCols(row1, col1, row2, col2);
        getLock();
        try
        {
            // Both sheet indices are checked with checkSheets, which also requires sheetIdx1 <=
            // sheetIdx2.
            checkSheets(sheetIdx1, sheetIdx2);
            CellSearch find = new CellSearch(bookImpl(), sheetIdx1,
                                               row1, col1, sheetIdx2,
                                               row2, col2);
            return find.find(strOrRegExpObj, flags, true, false);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Find the specified string or regular expression in the range specified on the current sheet and return a Find object to be used with findNext and findAll.
    @param row1 The row offset for the first corner.
    @param col1 The col offset for the first corner.
    @param row2 The row offset of the second corner.
    @param col2 The col offset of the second corner.
    @param strObj The string or regular expression object to be searched for.
    @param flags Search flags.
    @return A find object to be used for find next or find all.
    */
    public CellSearch findFirst(int row1, int col1, int row2, int col2,
                               String strObj, int flags) throws app.core.ResourceException
    {
        getLock();
        try
        {
            // This calls the locking overload while the lock is already held, so the view lock
            // must allow the same thread to take it again.
            return findFirst(getSheet(), row1, col1, getSheet(), row2, col2,
                             strObj, flags);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Format the row & column number with or without the A1 format.
    The format of the string returned is R#C# or A#.
    @param row The row in the format.
    @param col The column in the format.
    @param isA1Format A flag indicating if a row and column format.
    @return The string formatted with the row and column number.
    */
    public String formatRCNr(int row, int col, boolean isA1Format) throws app.core.ResourceException
    {
        WS.checkRowAndCol(row, col);
        getLock();
        try
        {
            // getAPICharBuffer hands back one shared buffer that has just been cleared. It must be
            // turned into a String before the lock is released or the buffer is used again.
            CI.NZ tmp = getAPICharBuffer();
            WS.formatRCNr(row, col, isA1Format, isA1Format, tmp);
            return tmp.toString();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Parse a formula and return the first range reference it finds.
    If no range is found or the formula could not be evaluated, an exception is thrown.
    @param formula The formula to parsed.
    @return The first range reference found.
    @see CG
    */
    public CG formulaToRangeRef(String formula) throws app.core.ResourceException
    {
        getLock();
        try
        {
            UI b = bookImpl();
            // The formula is evaluated relative to the active cell, so relative references resolve
            // from the cursor position.
            ValueRange e = b.m_cache.getCalcEngine().evaluate(formula, sheetImpl(), getActiveRow(),
                                      getActiveCol(), false,
                                      b.getGroup().getBasicLocaleInfo(
                                      536870912));
            // A failed evaluation throws RC. A result that holds no range reference throws EF with
            // code 7.
            if (e == null)
            {
                throw new app.core.InvalidOperationException();
            }
            else
            {
                CG range = e.getRangeRef();
                if (range == null)
                {
                    throw new app.core.ResourceException((short)7);
                }
                return range;
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Freeze rows and/or columns so that they don't scroll off the screen.
    Frozen panes are always at the top and/or left.
    To freeze rows, set rowsToFreeze to greater than 0.
    To freeze columns, set columnsToFreeze to greater than 0.
    To unfreeze panes, set the rows and columns to 0.
    @param rowOffset The row offset for the bottom freeze line.
    @param colOffset The column offset for the right freeze line.
    @param rowsToFreeze The number of rows to freeze at the top.
    @param columnsToFreeze The number of columns to freeze at the left.
    @param needNewTab Set to be put on to a new tab.
    */
    public void freezePanes(int rowOffset, int colOffset,
                                   int rowsToFreeze, int columnsToFreeze,
                                   boolean needNewTab) throws app.core.ResourceException
    {
        getLock();
        try
        {
            // The row and column counts may reach 1073741824 and 32768. These are one above the
            // largest row and column index that checkSheetCell accepts (1073741823 and 32767), so
            // a whole axis can be frozen.
            if ((rowOffset < 0) || (rowsToFreeze < 0) ||
                 (rowsToFreeze > 1073741824) ||
                 (colOffset < 0) || (columnsToFreeze < 0) ||
                 (columnsToFreeze > 32768))
            {
                throwException((short)7);
            }
            // Negative values were already rejected, so this branch means both counts are zero.
            if ((rowsToFreeze <= 0) && (columnsToFreeze <= 0))
            {
                ssView.unfreeze();
            }
            else
            {
                // For an axis with a zero count, the current top or left of the active pane is
                // kept and its split is 0. Otherwise the split is offset plus count. For example,
                // rowOffset 5 and rowsToFreeze 3 put the split at row 8.
                ssView.setFrozen((rowsToFreeze != 0) ? rowOffset :
                                                             sheetViewInfo().getTopRowInActivePane(),
                                                             (columnsToFreeze != 0) ? colOffset :
                                                             sheetViewInfo().getLeftColInActivePane(),
                                                             (rowsToFreeze != 0) ? rowsToFreeze + rowOffset : 0,
                                                             (columnsToFreeze != 0) ? columnsToFreeze + colOffset : 0,
                                                             needNewTab);
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get information about the active cell.
    @param cr A cell range. If null is passed in a new cell range will be
    constructed and returned otherwise the cell range data will be overwritten.
    @throws TG
    @return The requested cell range object (cr).
    */
    public YE getActiveCellImpl(YE cr) throws SheetException
    {
        getLock();
        try
        {
            // An active cell only exists when the selection has at least one area; otherwise TG is
            // thrown.
            requireSelection();
            // A caller-supplied cr is overwritten in place. A new one is built only when cr is
            // null.
            if (cr == null)
            {
                cr = new YE(ssView.getGroup());
            }
            ssView.I(cr, false, true, false,
                                    true);
        }
        finally
        {
            releaseLock();
        }
        return cr;
    }

    /**
    Get Active Column Number.
    @return The active column.
    */
    public int getActiveCol()
    {
        getLock();
        try
        {
            return ssView.getActiveCol();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get Active Row Number.
    @return The active row.
    */
    public int getActiveRow()
    {
        getLock();
        try
        {
            return ssView.getActiveRow();
        }
        finally
        {
            releaseLock();
        }
    }

    public Workbook getBook()
    {
        return ssView.getBook();
    }

    public CZ getBookModelImpl()
    {
        return this;
    }

    public SZ getBookViewInfo()
    {
        getLock();
        try
        {
            return ssView.getBookViewInfo();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the cell format for the current selection.
    */
    public KC getCellFormat()
    {
        // Any CI.EF while building the format yields null instead of an exception.
        try
        {
            getLock();
            return new KC(action());
        }
        catch (app.core.ResourceException e)
        {
            return null;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the cell format for the range specified.
    @param row An offset value representing the starting row of the range.
    @param col An offset value representing the starting column of the range.
    @param rowEnd An offset value representing the ending row of the range.
    @param colEnd An offset value representing the ending column of the range.
    */
    public KC getCellFormat(int row, int col,
                                      int rowEnd, int colEnd) throws app.core.ResourceException
    {
        getLock();
        // The sheet index is taken from the current sheet, so both corners of the range lie on
        // that one sheet.
        int sheetIdx = sheet().getSheetNumber();
        try
        {
            return book().getCellFormat(sheetIdx, row, col, sheetIdx, rowEnd, colEnd);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the current column location of the cell cursor.
    @throws TG
    @return The active column.
    */
    public int getCol() throws app.core.ResourceException
    {
        getLock();
        try
        {
            requireSelection();
            return getActiveCol();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the group level for a column.
    @param col A column.
    @return The group level.
    */
    public int getColOutlineLevel(int col) throws app.core.ResourceException
    {
        WS.checkCol(col);
        getLock();
        try
        {
            return sheet().getColOutlineLevel(col);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the column widths.
    @param col A column.
    @return Column width.
    */
    public int getColWidth(int col) throws app.core.ResourceException
    {
        WS.checkCol(col);
        getLock();
        try
        {
            return sheet().getColWidth(col);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Copies only the first getSize() entries, because the backing array from getObjects may be
     * longer than the live count.
     */
    private GK[] toGKArray(EK.Array inA)
    {
        int sz = inA.getSize();
        GK[] gkA = new GK[sz];
        System.arraycopy(inA.getObjects(),0,gkA,0,sz);
        return gkA;
    }

    /**
    Get the conditional formats of the selected range(s).
    @return The conditional formats.
    */
	public QB[] getConditionalFormats() throws app.core.ResourceException
    {
        getLock();
        try
        {
            // Conditional formats apply to every selected area; an empty selection throws TG.
            requireSelectionArea();
            return sheet().getConditionalFormats(toGKArray(selection().getAreas()));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the defined name at the specified index.
    Names that belong to a sheet are prefixed with the sheet name.
    @param nameIndex The 1-based index of a defined name.
    @return The defined name.
    @throws MC if nameIndex is not valid.
    */
    public String getDefinedName(int nameIndex) throws app.core.ResourceException
    {
        getLock();
        try
        {
            // Names are 1-based for callers and 0-based inside the book. Index 0 and anything
            // above the count throw MC.
            if (nameIndex <= 0 || nameIndex > book().getDefinedNameCount())
            {
                throw new CI.MC();
            }
            XD d = bookImpl().getDefinedName(nameIndex - 1);
            String result = d.getName();
            Worksheet ds = d.m_sheet;
            // Sheet-level names come back as "SheetName!Name"; book-level names come back bare.
            if (ds != null)
            {
                result = ds.getName() + "!" + result;
            }
            return result;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Gets a defined name associated with a range.
    @param nameOrRange The defined name or the range.
    @return A string representing a defined name.
    */
    public String getDefinedName(String nameOrRange) throws app.core.ResourceException
    {
        getLock();
        try
        {
            return book().getDefinedName(nameOrRange, getActiveRow(),
                                                   getActiveCol());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Gets the number of defined names.
    @return The number of defined names.
    */
    public int getDefinedNameCount()
    {
        getLock();
        try
        {
            return book().getDefinedNameCount();
        }
        finally
        {
            releaseLock();
        }
    }

    public LF getDrawing()
    {
        getLock();
        try
        {
            return (LF)getDrawingModelImpl().getAPI();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    @return the name of the file that is associated with this view instance.
    Null if there isn't one.
    */
    public String getFileName()
    {
        return this.fileName;
    }

    /**
    Get the first object in the object list.
    @return The first object.
    */
    public KS getFirstObject()
    {
        getLock();
        try
        {
            return sheet().getFirstGRObject();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the formatted text for the specified cell.
    This includes formatting such as thousands separators and brackets.
    @param row The row of the cell.
    @param col The column of the cell.
    @return The formatted text for the cell.
    */
    public String getFormattedText(int row, int col) throws app.core.ResourceException
    {
        getLock();
        try
        {
            // formattedText validates the row and column itself.
            return formattedText(sheet(), row, col);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the formula for a cell.
    @param row The cell row.
    @param col The cell column.
    @return The string with the current formula (as text) at the specified cell location.
    */
    public String getFormula(int row, int col) throws app.core.ResourceException
    {
        getLock();
        try
        {
            return formulaOf(sheet(), row, col, getBook().getGroup()
                                             .getBasicLocaleInfo(536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the formula for a cell.
    @param sheetIdx A sheet index (0 based).
    @param row The cell row.
    @param col The cell column.
    @return The string with the current formula (as text) at the specified cell location.
    */
    public String getFormula(int sheetIdx, int row, int col) throws app.core.ResourceException
    {
        getLock();
        try
        {
            return formulaOf(checkSheet(sheetIdx), row, col,
                             getBook().getGroup().getBasicLocaleInfo(
                             536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       @return The maximum number of iterations.

       @see #setIterationMax
    */
    public int getIterationMax()
    {
        getLock();
        try
        {
            return book().getIterationMax();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       @return The maximum ammount of change between calculations for the iteration to stop.

       @see #setIterationMaxChange
    */
    public double getIterationMaxChange()
    {
        getLock();
        try
        {
            return book().getIterationMaxChange();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get last column in sheet that has an entry.
    @return The last column on the sheet.
    */
    public int getLastCol()
    {
        getLock();
        try
        {
            return sheet().getLastCol();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get last column in row that has an entry.
    @param row A row of a sheet.
    @return The last column on the sheet for the specified row.
    */
    public int getLastColForRow(int row) throws app.core.ResourceException
    {
        WS.checkRow(row);
        getLock();
        try
        {
            return sheet().getLastColForRow(row);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get last row with contents in it.
    @return The last row on the sheet.
    */
    public int getLastRow()
    {
        getLock();
        try
        {
            return sheet().getLastRow();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Lock this %CZ.

       @see #releaseLock
    */
    public void getLock()
    {
        // Locking is delegated to the view, so all facades on one view share one lock.
        ssView.getLock();
    }

    /**
    Gets the unformatted number in a cell on the specified sheet.
    @param sheetIdx The sheet index of the sheet.
    @param row The row of the cell to get the number from.
    @param col The col of the cell to get the number from.
    @return The number of the cell.
    */
    public double getNumber(int sheetIdx, int row, int col) throws app.core.ResourceException
    {
        WS.checkRowAndCol(row, col);
        getLock();
        try
        {
            // The cast to XH assumes that every sheet the book returns is an XH.
            Worksheet theSheet = (Worksheet)(checkSheet(sheetIdx));
            return theSheet.getNumber(row, col, true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Gets the unformatted number in the specified Cell.
    @param row The row of the cell to get the number from.
    @param col The col of the cell to get the number from.
    @return The number of the cell.
    */
    public double getNumber(int row, int col) throws app.core.ResourceException
    {
        WS.checkRowAndCol(row, col);
        getLock();
        try
        {
            return sheetImpl().getNumber(row, col, true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Gets the unformatted number in the active Cell.
    @throws TG
    @return The number in the currently selected cell.
    */
    public double getNumber() throws app.core.ResourceException
    {
        getLock();
        try
        {
            requireSelection();
            return sheetImpl().getNumber(getActiveRow(), getActiveCol(), true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Return the number of sheets in the workbook.
    @return The number of sheets.
    */
    public int getNumSheets()
    {
        getLock();
        try
        {
            return book().getSheetCount();
        }
        finally
        {
            releaseLock();
        }
    }


    /**
    Returns the RGB value for index in the palette.
    @param index Custom color index.
    @return The custom RGB value as an integer.
    */
    public int getPaletteRGB(int index) throws app.core.ResourceException
    {
        getLock();
        try
        {
            // Caller indices are offset by 8 into the palette, so index 0 reads entry 8 and index
            // 2 reads entry 10.
            return bookImpl().getPalette().getRGB((8 +
                                                            index));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the print area for the current sheet.
    @return The print area on the current sheet.
    */
    public String getPrintArea() throws app.core.ResourceException
    {
        getLock();
        try
        {
            return bookImpl().getPrintArea(sheetImpl(),
                                                 getBook().getGroup().
                                                 getBasicLocaleInfo(
                                                 536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the bottom margin for printing.
    @return The bottom margin for printing.
    */
    public double getPrintBottomMargin()
    {
        getLock();
        try
        {
            return printInfo().getBottomMargin();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Gets the print footer string.
    @return The print footer string.
    */
    public String getPrintFooter()
    {
        getLock();
        try
        {
            return printInfo().getFooter();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Gets the footer margin for printing.
    @return The footer print margin.
    */
    public double getPrintFooterMargin()
    {
        getLock();
        try
        {
            return printInfo().getFooterMargin();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Gets the print header string.
    @return The print header string.
    */
    public String getPrintHeader()
    {
        getLock();
        try
        {
            return printInfo().getHeader();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Gets the header margin for printing.
    @return The header print margin.
    */
    public double getPrintHeaderMargin()
    {
        getLock();
        try
        {
            return printInfo().getHeaderMargin();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the left margin for printing.
    @return The left margin for printing.
    */
    public double getPrintLeftMargin()
    {
        getLock();
        try
        {
            return printInfo().getLeftMargin();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the number of copies to print.
    @return The number of copies to print.
    */
    public int getPrintNumberOfCopies()
    {
        getLock();
        try
        {
            return printInfo().getNumCopies();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the print paper size.
    @return The print paper size.
    */
    public short getPrintPaperSize()
    {
        getLock();
        try
        {
            return printInfo().getPaperSize();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the print paper height.
    @return The print paper height.
    */
    public int getPrintPaperHeight()
    {
        getLock();
        try
        {
            return printInfo().getPaperHeight();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the print paper width.
    @return The print paper width.
    */
    public int getPrintPaperWidth()
    {
        getLock();
        try
        {
            return printInfo().getPaperWidth();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the right margin for printing.
    @return The right margin for printing.
    */
    public double getPrintRightMargin()
    {
        getLock();
        try
        {
            return printInfo().getRightMargin();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Gets the scale used when printing.
    @return A percentage value.
    @see #setPrintScale
    */
    public int getPrintScale()
    {
        getLock();
        try
        {
            return printInfo().getScale();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the number of horizontal pages if printing is scaling to fit.
    @return The number of horizontal pages.
    */
    public int getPrintScaleFitHPages()
    {
        getLock();
        try
        {
            return printInfo().getFitWidth();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the number of vertical pages if printing is scaling to fit.
    @return The number of vertical pages.
    */
    public int getPrintScaleFitVPages()
    {
        getLock();
        try
        {
            return printInfo().getFitHeight();
        }
        finally
        {
            releaseLock();
        }
    }


    public int getPrintStartPageNumber()
    {
        getLock();
        try
        {
            return printInfo().getStartPageNumber();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setPrintStartPageNumber(int newValue) throws app.core.ResourceException
    {
        getLock();
        try
        {
            printInfo().setStartPageNumber(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    @return The print titles of the current sheet.
    */
    public String getPrintTitles() throws app.core.ResourceException
    {
        getLock();
        try
        {
            return bookImpl().getPrintTitles(sheetImpl(),
                                                   getBook().getGroup().
                                                   getBasicLocaleInfo(
                                                   536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the top margin for printing.
    @return The top margin for printing.
    */
    public double getPrintTopMargin()
    {
        getLock();
        try
        {
            return printInfo().getTopMargin();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the current row location of the cell cursor.
    @throws TG
    @return The active row.
    */
    public int getRow() throws app.core.ResourceException
    {
        getLock();
        try
        {
            requireSelection();
            return getActiveRow();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the height of a row.
    @param row A row.
    @return The height of the row.
    */
    public int getRowHeight(int row) throws app.core.ResourceException
    {
        WS.checkRow(row);
        getLock();
        try
        {
            // Force KL to update row heights for the current page
            Worksheet theSheet = sheetImpl();
            // For rows inside the sheet's B..F span, a painter for the active pane is requested
            // first. This refreshes row heights, so the height read below is current for those
            // rows.
            if (row >= theSheet.getRow1() && row <= theSheet.getRow2())
            {
                ssView.getPainter(ssView.getActivePane(),
                       40);
            }
            return sheet().getRowHeight(row);
            }
            finally
            {
            releaseLock();
            }
            }

    /**
    Gets the group level for a row.
    @param row A row.
    @return The group level.
    */
    public int getRowOutlineLevel(int row) throws app.core.ResourceException
    {
        WS.checkRow(row);
        getLock();
        try
        {
            return sheet().getRowOutlineLevel(row);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the currently selected range of cells.
    @return The selected cells.
    @see YE
    */
    public YE getSelectedRangeImpl()
    {
        return getSelectedRangeImpl(null);
    }

    /**
    Get the currently selected range of cells.
    @param cr A cell range. If null is passed in a new cell range will be
    constructed and returned otherwise the cell range data will be overwritten.
    @return The selected cells.
    @see YE
    */
    public YE getSelectedRangeImpl(YE cr)
    {
        getLock();
        try
        {
            if (cr == null)
            {
                cr = new YE(ssView.getGroup());
            }
            // cr is cleared before the selection is copied in, so stale areas from earlier use do
            // not remain.
            cr.clear();
            RG selRanges = ssView.getSelection();
            cr.copy(selRanges, getBook().getNullCopyInfo());
            // update cell range data
            ssView.I(cr);
        }
        finally
        {
            releaseLock();
        }
        return cr;
    }

    /**
    Get an area of the current selection.
    @param reference Offset into RG, 0 to (RG.getAreaCount()-1)
    @return A new range reference for the area.
    @see CG
    @throws MC
    */
    public CG getSelection(int reference) throws app.core.ResourceException
    {
        getLock();
        try
        {
            RG ssSel = selection();
            // The area index must lie between 0 and getAreaCount() - 1; anything else throws MC.
            if (reference < 0 || reference >= ssSel.getAreaCount())
            {
                throw new CI.MC();
            }
            return new CG(ssSel.getAreaConst(reference),
                                       ssView.getSheet());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Return the currently selected sheet index.
    @return The index of the selected sheet.
    */
    public int getSheet()
    {
        getLock();
        try
        {
            return sheet().getSheetNumber();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the sheet name for the specified sheet index.
    @param sheetIdx A sheet index.
    @return The sheet name for the specified sheet index.
    @throws MC
    */
    public String getSheetName(int sheetIdx) throws app.core.ResourceException
    {
        getLock();
        try
        {
            return checkSheet(sheetIdx).getName();
        }
        finally
        {
            releaseLock();
        }
    }

    public DK getSheetViewInfo()
    {
        getLock();
        try
        {
            return ssView.getSheetViewInfo();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get if the horizontal slider will be shown.
    @return A three state value (off, on, auto).
    */
    public short getShowHScrollBar()
    {
        getLock();
        try
        {
            return sheetViewInfo().getShowHScrollbar();
        }
        finally
        {
            releaseLock();
        }
    }

    public short getShowTabs()
    {
        getLock();
        try
        {
            return bookViewInfo().getShowTabs();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get if the vertical slider will be shown.
    @return A three state value (off, on, auto).
    */
    public short getShowVScrollBar()
    {
        getLock();
        try
        {
            return sheetViewInfo().getShowVScrollbar();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       @return the associated ssView
    */
    public KL getSSView()
    {
        return ssView;
    }

    /**
    Gets the text in a cell.
    @param row The row of the cell to get the text from.
    @param col The col of the cell to get the text from.
    @return The text in a cell.
    */
    public String getText(int row, int col) throws app.core.ResourceException
    {
        WS.checkRowAndCol(row, col);
        getLock();
        try
        {
            CI.NZ tmp = getAPICharBuffer();
            sheetImpl().getText(row, col, true, tmp);
            return tmp.toString();
        }
        finally
        {
            releaseLock();
        }
    }

    public String getText(int sheetIdx, int row, int col) throws app.core.ResourceException
    {
        WS.checkRowAndCol(row, col);
        getLock();
        try
        {
            CI.NZ tmp = getAPICharBuffer();
            Worksheet sheet = (Worksheet)checkSheet(sheetIdx);
            sheet.getText(row, col, true, tmp);
            return tmp.toString();
        }
        finally
        {
            releaseLock();
        }
    }

    public short getType(int row, int col) throws app.core.ResourceException
    {
        getLock();
        try
        {
            return sheet().getType(row, col);
        }
        finally
        {
            releaseLock();
        }
    }

    public short getType(int sheetIdx, int row, int col) throws app.core.ResourceException
    {
        getLock();
        try
        {
            return checkSheet(sheetIdx).getType(row, col);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Gets the type of the current selected cell.
    @throws TG
    @return The type of the cell.
    */
    public short getType() throws app.core.ResourceException
    {
        getLock();
        try
        {
            requireSelection();
            return sheet().getType(getActiveRow(), getActiveCol());
        }
        finally
        {
            releaseLock();
        }
    }

    public int getViewScale()
    {
        getLock();
        try
        {
            return sheetViewInfo().getScale();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Check if the book has a drawing group.
       @return true if the book has a drawing group.
    */
    public boolean hasDrawing()
    {
        getLock();
        try
        {
            return getSSView().getBook().hasDrawingGroup();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Initialize the workbook.
    @throws OutOfMemoryError
    */
    public void initWorkbook() throws app.core.ResourceException,
                                            OutOfMemoryError
    {
        getLock();
        try
        {
            book().initBook();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Insert a range of cells.
    @param row1 An offset value representing the starting row of the range.
    @param col1 An offset value representing the starting column of the range.
    @param row2 An offset value representing the ending row of the range.
    @param col2 An offset value representing the ending column of the range.
    @param  shiftType The shift type for insert.
    */
    public void insertRange(int row1, int col1, int row2, int col2,
                                   short shiftType) throws app.core.ResourceException
    {
        WS.checkRowsAndCols(row1, col1, row2, col2);
        WS.checkShiftType((short)(shiftType & ~0x30));
        getLock();
        try
        {
            action().insertRange(row1, col1, row2, col2, shiftType);
        }
        catch (RuntimeException e)
        {
            throw new app.core.ResourceException(e);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Insert one or more new worksheets into the workbook in front of the sheet at the specified index.
    @param index The index (0 based) in front of which the sheet(s) need to be inserted.
    @param count One or more.
    */
    public void insertSheets(int index, int count) throws app.core.ResourceException
    {
        getLock();
        try
        {
            book().checkProhibited(Integer.MIN_VALUE);
            book().insertSheets(index, count);
            // After the insert, the view switches to the first new sheet.
            setSheet(index);
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isAllowDesigner()
    {
        getLock();
        try
        {
            return bookViewInfo().isAllowDesigner();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Check if a column is hidden.
    @param col A column.
    @return The true if the column is hidden at the specified offset, otherwise false.
    */
    public boolean isColHidden(int col) throws app.core.ResourceException
    {
        WS.checkCol(col);
        getLock();
        try
        {
            return sheetImpl().isColHidden(col);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Check whether summary columns are before the detail columns.
    @return True if summary columns are before the detail columns.
    */
    public boolean isColSummaryBeforeDetail()
    {
        getLock();
        try
        {
            return sheetImpl().m_colInfo.summaryBeforeDetail;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    See if a sheet is protected or not.
    @param index The index (0 based) of the sheet.
    @return true if the sheet at index is protected, otherwise false.
    */
    public boolean isSheetProtected(int index) throws CI.MC
    {
        getLock();
        try
        {
            return checkSheet(index).isProtected();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    @return true if iteration is enabled
             (i.e. if circular references should be calculated)

       @see #setIterationEnabled
    */
    public boolean isIterationEnabled()
    {
        getLock();
        try
        {
            return book().isIterationEnabled();
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isPrintAutoPageNumbering()
    {
        getLock();
        try
        {
            return printInfo().isAutoPageNumbering();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setPrintAutoPageNumbering(boolean newValue)
    {
        getLock();
        try
        {
            printInfo().setAutoPageNumbering(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Gets the option to print gridlines or no gridlines.
    @return true if gridlines should be printed, otherwise false.
    */
    public boolean isPrintGridLines()
    {
        getLock();
        try
        {
            return printInfo().isShowGridLines();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the horizontal centering flag for printing.
    @return The horizontal centering flag.
    */
    public boolean isPrintHCenter()
    {
        getLock();
        try
        {
            return printInfo().isHCenter();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the landscape print flag.
    @return The landscape print flag.
    */
    public boolean isPrintLandscape()
    {
        getLock();
        try
        {
            return printInfo().isLandscape();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the "print left to right" print flag.
    @return The "print left to right" print flag.
    */
    public boolean isPrintLeftToRight()
    {
        getLock();
        try
        {
            return printInfo().isLeftToRight();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    @return The "No color" print flag.
    */
    public boolean isPrintNoColor()
    {
        getLock();
        try
        {
            return printInfo().isNoColor();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    @return The "Print Row and column headings" print flag.
    */
    public boolean isPrintRowHeading()
    {
        getLock();
        try
        {
            return printInfo().isShowRowHeading();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the scale to fit to page flag for printing.
    @return The scale to fit to page flag.
    */
    public boolean isPrintScaleFitToPage()
    {
        getLock();
        try
        {
            return printInfo().isFitToPage();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Get the virtical centering flag for printing.
    @return The virtical centering flag.
    */
    public boolean isPrintVCenter()
    {
        getLock();
        try
        {
            return printInfo().isVCenter();
        }
        finally
        {
            releaseLock();
        }
    }


    /**
    Checks to see if the automatically calculated row height is going to be used
    or if the manually set row height is going to be used.
    @param row A row.
    @return true if the height will be automatically calculated, otherwise false.
    */
    public boolean isRowHeightAutomatic(int row) throws app.core.ResourceException
    {
        WS.checkRow(row);
        getLock();
        try
        {
            return sheetImpl().isRowHeightAutomatic(row);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Checks to see if a row is hidden.
    @param row A row.
    @return true if the row is hidden, otherwise false.
    */
    public boolean isRowHidden(int row) throws app.core.ResourceException
    {
        WS.checkRow(row);
        getLock();
        try
        {
            return sheetImpl().isRowHidden(row);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Check whether summary rows are before the detail rows.
    @return True if summary rows are before the detail rows.
    */
    public boolean isRowSummaryBeforeDetail()
    {
        getLock();
        try
        {
            return
                    sheetImpl().m_rowInfo.summaryBeforeDetail;
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isShowGridLines()
    {
        getLock();
        try
        {
            return sheetViewInfo().isShowGridLines();
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isShowZeroValues()
    {
        getLock();
        try
        {
            return sheetViewInfo().isShowZeroValues();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Convert an object position to a screen rectangle in the current zoom.
    @param x1 The x position of the first corner.
    @param y1 The y position of the first corner.
    @param x2 The x position of the second corner.
    @param y2 The y position of the second corner.
    @param result Set with the corresponding rectangle in screen coordinates.
    */
    public short objectPosToPixels(double x1, double y1, double x2, double y2, Rectangle result) throws app.core.ResourceException
    {
        getLock();
        try
        {
            P.QZ r = new P.QZ();
            // The view's int result is narrowed to short. The caller's Rectangle is filled from
            // the computed bounds.
            short res = (short)ssView.objectPosToPixels(x1, y1, x2, y2, r);
            result.setBounds(r.left, r.top, r.getWidth(), r.getHeight());
            return res;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Convert a range to a screen rectangle in the current zoom.
    @param r1 The row offset of the first corner.
    @param c1 The column offset of the first corner.
    @param r2 The row offset of the second corner.
    @param c2 The column offset of the second corner.
    @param result Set with the corresponding rectangle in screen
    coordinates.
    */
    public short rangeToPixels(int r1, int c1, int r2, int c2, Rectangle result) throws app.core.ResourceException
    {
        getLock();
        try
        {
            P.QZ r = new P.QZ();
            short res = (short)ssView.rangeToPixels(r1, c1, r2, c2, r);
            result.setBounds(r.left, r.top, r.getWidth(), r.getHeight());
            return res;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Read the workbook from the input stream.
    @param inf The input stream.
    @return The file type that was read in.
    */
    public short read(InputStream inf) throws IOException, app.core.ResourceException
    {
        getLock();
        try
        {
            return book().read(inf);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Read a workbook from the input stream.
       @param inf the input stream for the workbook.
       @param readOptions an object with optional read parameters including
                the passwords.
    */
    public FG read(InputStream inf, DG readOptions) throws IOException, app.core.ResourceException
    {
        // The stream is wrapped in a B_2 resource, and the read uses that resource's own stream
        // instead of inf.
        K.B_2 src = K.B_2.getARL(inf);
        return read(src.getJavaInputStream(), src, readOptions);
    }

    /**
       Read a workbook from the input stream.
       @param inf the input stream for the workbook.
       @param src the resource this file was read from.
       @param readOptions an object with optional read parameters including
                the passwords.
    */
    public FG read(InputStream inf, K.B_2 src, DG readOptions) throws IOException, app.core.ResourceException
    {
        getLock();
        try
        {
            return ((UI)book()).
                    read(inf, src, readOptions);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Read the workbook from the input file.
    @param name The name of the file to be read or a URL.
    @return The file type that was read in.
    */
    public short read(String name) throws IOException, app.core.ResourceException
    {
        getLock();
        try
        {
            // check and see if its a URL
            return !name.startsWith("http:") && !name.startsWith("https:") &&
                       !name.startsWith("file:") ? book().read(name) :
                    readURL(name);
            }
                    finally
            {
            releaseLock();
            }
            }

    /**
       Read the workbook from the file or URL.

       @param inf the name of the file to be read or a URL
       @param readOptions optional import parameters including
       user-provided passwords
    */
    public FG read(String inf, DG
            readOptions) throws IOException, app.core.ResourceException
    {
        getLock();
        try
        {
            // Same URL prefix rule as read(String). Runtime failures on either path are wrapped in
            // CI.EF.
            return (!inf.startsWith("http:") && !inf.startsWith("https:") && !inf.startsWith("file:")) ?
                   book().
                    read(inf, readOptions) :
                           readURL(inf, readOptions);
           }
               catch (RuntimeException e)
           {
            throw new app.core.ResourceException(e);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Read from a byte array.
    @param data The input byte array to be read.
    @return The file type that was read in.
    */
    public short readFromBlob(byte[] data) throws app.core.ResourceException, IOException
    {
        getLock();
        try
        {
            return book().readFromBlob(data);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Read the workbook from the URL.
    @param urlString The URL of the file to be read.
    @return The file type that was read in.
    */
    public short readURL(String urlString) throws IOException, app.core.ResourceException
    {
        // Reads with default options and returns only the file type from the result.
        return readURL(new URL(urlString), new DG()).getFileType();
    }

    /**
       Read the workbook from the URL.

       @param url the url to the document resource.
       @param readOptions optional import parameters including
       user-provided passwords
    */
    public FG readURL(String url, DG
            readOptions) throws IOException, app.core.ResourceException
    {
        return readURL(new URL(url), readOptions);
    }

    /**
       Read the workbook from the URL.

       @param url the url to the document resource.
       @param readOptions optional import parameters including
       user-provided passwords

       @return the result of the workbook read.
    */
    public FG readURL(URL url,
                                   DG readOptions) throws IOException, app.core.ResourceException
    {
        getLock();
        try
        {
            // The URL is both opened as a stream and recorded as the source resource for the book.
            return ((UI)getBook())
                                                    .read(url.openStream(),
                                                             K.B_2.getARL(url),
                                                             readOptions);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Recalculates the workbook.
    */
    public void recalc() throws app.core.ResourceException
    {
        getLock();
        try
        {
            book().recalc();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Release the lock on this %CZ.
       @see #getLock
    */
    public void releaseLock()
    {
        ssView.releaseLock();
    }

    /**
    Removes a manual column break.
    @param col A column.
    */
    public void removeColPageBreak(int col) throws app.core.ResourceException
    {
        WS.checkCol(col);
        getLock();
        try
        {
            // Removes the break from the current sheet's column break list. No validation takes
            // place beyond the column range check.
            printInfo().getColBreaks().remove(col);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Remove the object from the object list.
    @param obj The object.
    */
    public void removeObject(KS obj) throws app.core.ResourceException
    {
        getLock();
        try
        {
            sheet().removeGRObject(obj);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Removes a manual row break.
    @param row A row.
    */
    public void removeRowPageBreak(int row) throws app.core.ResourceException
    {
        WS.checkRow(row);
        getLock();
        try
        {
            printInfo().getRowBreaks().remove(row);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Replace the found cell's text using a find object from a previous find.
    @param searchStr The string to search for in the found cell's text
    @param repStr The string to replace the found search string
    @param flags Replace flags.
    @param findObj A find object from a previous find.
    @return true if the replace was successful.
    */
    public boolean replace(String searchStr, String repStr,
                                  int flags, CellSearch findObj) throws app.core.ResourceException
    {
        getLock();
        try
        {
            return findObj.replace(searchStr, repStr, flags);
        }
        catch (RuntimeException e)
        {
            throw new app.core.ResourceException(e);
        }
        finally
        {
            releaseLock();
        }
    }

    public void saveViewInfo()
    {
        getLock();
        try
        {
            ssView.saveViewInfo();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the active cell.
    @param row The row to select.
    @param col The col to select.
    */
    public void setActiveCell(int row, int col) throws app.core.ResourceException
    {
        getLock();
        try
        {
            WS.checkRowAndCol(row, col);
            selection().setActiveCell(row, col);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set whether auto-recalculation of the book occurs.
    */
    public void setAutoRecalc(boolean autoRecalc)
    {
        getLock();
        try
        {
            book().setAutoRecalc(autoRecalc);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the cell format for the specified cell range.
    @param attrObj The format to set.
    @param row An offset value representing the starting row of the range.
    @param col An offset value representing the starting column of the range.
    @param rowEnd An offset value representing the ending row of the range.
    @param colEnd An offset value representing the ending column of the range.
    @see KC
    */
    public void setCellFormat(KC attrObj, int row,
                                     int col, int rowEnd, int colEnd) throws app.core.ResourceException
    {
        getLock();
        try
        {
            attrObj.setCellFormats(sheetImpl(), row, col, rowEnd, colEnd);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setCellFormat(KC attrObj, int sheetIdx,
                                     int row, int col, int sheetIdxEnd, int rowEnd,
                                     int colEnd) throws app.core.ResourceException
    {
        getLock();
        try
        {
            attrObj.setCellFormats(book(), sheetIdx, row, col, sheetIdxEnd, rowEnd, colEnd);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the cell format for the current selection.
    @param attrObj The attributes object that describes the format to add to the range.
    @see KC
    */
    public void setCellFormat(KC attrObj) throws app.core.ResourceException
    {
        getLock();
        try
        {
            attrObj.setCellFormats(action());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the column(s) hidden.
    @param col1 A column.
    @param col2 A column.
    @param hide set to true to hide the column.
    */
    public void setColHidden(int col1, int col2,
                                    boolean hide) throws app.core.ResourceException
    {
        WS.checkCols(col1, col2);
        getLock();
        try
        {
            action().setColHidden(col1, col2, hide);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Hide a single column.
    @param col A column.
    @param hide Flag, true to hide the column.
    */
    public void setColHidden(int col, boolean hide) throws app.core.ResourceException
    {
        setColHidden(col, col, hide);
    }

    /**
    Set the group level for a column.
    @param col1 A column.
    @param col2 A column.
    @param level The group level.
    @param collapsed Flag, true to collapse the outline group.
    */
    public void setColOutlineLevel(int col1, int col2,
                                          int level,
                                          boolean collapsed) throws app.core.ResourceException
    {
        WS.checkCols(col1, col2);
        WS.checkOutlineLevel(level, collapsed);
        getLock();
        try
        {
            sheet().setColOutlineLevel(col1, col2, level, collapsed);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Specifies whether summary columns are before the detail columns.
    @param theSetting True if summary columns are before the detail columns.
    */
    public void setColSummaryBeforeDetail(boolean theSetting)
    {
        getLock();
        try
        {
            sheetImpl().setColSummaryBeforeDetail(theSetting);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the column width for the specified column(s).
    @param col1 A column.
    @param col2 A column.
    @param pixWidth The width of the column.
    @param updateDocument Update flag passed on to the action.
    */
    public void setColWidth(int col1, int col2,
                                   int pixWidth,
                                   boolean updateDocument) throws app.core.ResourceException
    {
        WS.checkCols(col1, col2);
        getLock();
        try
        {
            action().setColWidth(col1, col2, pixWidth, updateDocument);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the column width for the specified column.
    @param col A column.
    @param pixWidth The width of the column.
    */
    public void setColWidth(int col, int pixWidth) throws app.core.ResourceException
    {
        setColWidth(col, col, pixWidth, false);
    }

    /**
    Sets the column widths of a column to fit the width of its largest cell.
    @param col1 A column.
    @param col2 A column.
    @param additionalWidth Width added to the fitted width.
    @param maxWidth The maximum width.
    @param updateDocument A flag indicating if the document should be updated.
    */
    public void setColWidthAuto(int col1, int col2,
                                       int additionalWidth, int maxWidth,
                                       boolean updateDocument) throws app.core.ResourceException
    {
        getLock();
        try
        {
            ssView.setColWidthAuto(col1, col2, additionalWidth,
                                                maxWidth, updateDocument);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the conditional formats of the selected range(s).
    @param fmts The conditional formats.
    */
	public void setConditionalFormats(QB[] fmts)
        throws app.core.ResourceException
    {
        getLock();
        try
        {
            requireSelectionArea();
            sheet().setConditionalFormats(fmts, toGKArray(selection().getAreas()));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Set the default font of the book.

       @param name the name of the font.
       @param numPoints The font size in points.
    */
    public void setDefaultFont(String name, int numPoints)
    {
        setDefaultFont(name, numPoints, 0);
    }

    /**
       Set the default font of the book.

       @param name the name of the font.
       @param numPoints The font size in points.
       @param style The font style.
    */
    public void setDefaultFont(String name, int numPoints,
                                      int style)
    {
        getLock();
        try
        {
            bookImpl().setDefaultFont(name, numPoints, style);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the defined name associated with a range
    @param rangeStr The defined name.
    @param nameOrRange The definition associated with this name.
    */
    public void setDefinedName(String rangeStr,
                                      String nameOrRange) throws app.core.ResourceException
    {
        try
        {
            getLock();
            book().setDefinedName(rangeStr, nameOrRange, sheetImpl(), getActiveRow(),
                                  getActiveCol());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Sets whether protection is enabled.

       @param theSetting the new protection enable setting.
    */
    public void setEnableProtection(boolean theSetting)
    {
        getLock();
        try
        {
            action().setEnableProtection(theSetting);
        }
        finally
        {
            releaseLock();
        }
    }


    public void setSheetProtection(int sheetIdx, boolean isProtected, String password, int options) throws app.core.ResourceException
    {
        getLock();
        try
        {
            checkSheet(sheetIdx).setProtection(isProtected, password, options);
            // After protection changes, the selection rechecks protection and is repainted, so
            // locked cells are shown correctly.
            ssView.getSelection().checkProtection();
            ssView.invalidateSelection();
        }
        finally
        {
            releaseLock();
        }
    }


    /**
    Set the cell at the row and column specified with the specified contents.
    If entry is a formula, it's automatically converted.
    @param row The row of the cell to set the entry.
    @param col The col of the cell to set the entry.
    @param entry The string to set in the cell.
    */
    public void setEntry(int row, int col, String entry) throws app.core.ResourceException
    {
        getLock();
        try
        {
            WS.checkRowAndCol(row, col);
            // rangeForEntry reuses the shared tempRange, and the range it returns stays valid only
            // until the next such call.
            rangeForEntry(row, col).setEntry(entry);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the cell with the specified contents at the row and column specified.
    If entry is a formula, it's automatically converted.
    @param sheetIdx The sheet index of the sheet.
    @param row The row of the cell to set the entry.
    @param col The col of the cell to set the entry.
    @param entry The string to set in the cell.
    */
    public void setEntry(int sheetIdx, int row, int col,
                                String entry) throws app.core.ResourceException
    {
        getLock();
        try
        {
            // checkSheetCell checks both the sheet index and the cell bounds before the shared
            // temporary range is used.
            checkSheetCell(sheetIdx, row, col);
            AdvancedFilterTarget cr = entryRange(sheetIdx, row, col);
            cr.setEntry(entry);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Sets a calculated formula in the specified cell.
    @param row A row of a sheet.
    @param col A column of the sheet.
    @param formula The formula to be set into the specified cell.
    */
    public void setFormula(int row, int col,
                                  String formula) throws app.core.ResourceException
    {
        WS.checkRowAndCol(row, col);
        getLock();
        try
        {
            action().setFormula(row, col, false, formula,
                                          getBook().getGroup().
                                          getBasicLocaleInfo(
                                          536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Sets a calculated formula in the specified cell.
    @param sheetIdx The sheet index of the sheet.
    @param row A row of a sheet.
    @param col A column of the sheet.
    @param formula The formula to be set into the specified cell.
    */
    public void setFormula(int sheetIdx, int row, int col,
                                  String formula) throws app.core.ResourceException
    {
        WS.checkRowAndCol(row, col);
        getLock();
        try
        {
            Worksheet theSheet = (Worksheet)(checkSheet(sheetIdx));
            theSheet.setFormula(row, col, formula, getBook().getGroup().
                                getBasicLocaleInfo(536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    public void setGroup(String name) throws app.core.ResourceException
    {
        getLock();
        try
        {
            book().setGroupName(name);
        }
        finally
        {
            releaseLock();
        }
    }

    public void quitGroup()
    {
        ((UI)book()).quitGroup();
    }

    /**
       Sets wether the book's circular references should be recalculated
       during book calculation.

       @param theSetting true if circular references should be recalculated.

       @see #isIterationEnabled
    */
    public void setIterationEnabled(boolean theSetting)
    {
        getLock();
        try
        {
            book().setIterationEnabled(theSetting);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Sets the maximum number of iterations to calculate
       circular references.

       @param value the maximum number of iterations.

       @see #getIterationMax
    */
    public void setIterationMax(int value)
    {
        getLock();
        try
        {
            book().setIterationMax(value);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Sets the maximum ammount of change between calculations
       for the iteration to stop.

       @param value the minimum ammount of change.

       @see #getIterationMaxChange
    */
    public void setIterationMaxChange(double value)
    {
        getLock();
        try
        {
            book().setIterationMaxChange(value);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set cell contents to the specified number.
    @param row A row of a sheet.
    @param col A column of a sheet.
    @param number The number to set at the specified cell.
    */
    public void setNumber(int row, int col,
                                 double number) throws app.core.ResourceException
    {
        WS.checkRowAndCol(row, col);
        try
        {
            getLock();
            action().setNumber(row, col, number);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set cell contents to the specified number.
    @param sheetIdx The sheet index of the sheet.
    @param row A row of a sheet.
    @param col A column of a sheet.
    @param number The number to set at the specified cell.
    */
    public void setNumber(int sheetIdx, int row, int col,
                                 double number) throws app.core.ResourceException
    {
        try
        {
            getLock();
            // checkSheetCell validates the sheet index and the cell, and returns the sheet to
            // write to.
            DH sheet = checkSheetCell(sheetIdx, row, col);
            sheet.setNumber(row, col, number);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set number in current selected cell.
    @param number A double type value representing the number to set in the active cell.
    @throws TG if no selection.
    */
    public void setNumber(double number) throws app.core.ResourceException
    {
        try
        {
            getLock();
            requireSelection();
            action().setNumber(getActiveRow(), getActiveCol(), number);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the number of sheets in workbook.
    @param numSheets Number of sheets.
    */
    public void setNumSheets(int numSheets) throws app.core.ResourceException
    {
        try
        {
            getLock();
            book().checkProhibited(Integer.MIN_VALUE);
            book().setNumSheets(numSheets);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the print area for the current sheet.
    @param area The print area.
    */
    public void setPrintArea(String area) throws app.core.ResourceException
    {
        try
        {
            getLock();
            bookImpl().setPrintArea(sheetImpl(), area,
                                          getBook().getGroup().
                                          getBasicLocaleInfo(
                    536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the bottom margin for printing.
    @param newValue The bottom margin.
    */
    public void setPrintBottomMargin(double newValue)
    {
        getLock();
        try
        {
            printInfo().setBottomMargin(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Sets the print footer string.
    @param newValue The footer.
    */
    public void setPrintFooter(String newValue)
    {
        getLock();
        try
        {
            printInfo().setFooter(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the footer margin for printing.
    @param newValue The footer margin.
    */
    public void setPrintFooterMargin(double newValue)
    {
        getLock();
        try
        {
            printInfo().setFooterMargin(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set whether or not to print the grid.
    @param newValue A boolean value, true to show the grid lines in the print view.
    */
    public void setPrintGridLines(boolean newValue)
    {
        getLock();
        try
        {
            printInfo().setShowGridLines(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the horizontal centering flag for printing.
    @param newValue The horizontal centering flag
    */
    public void setPrintHCenter(boolean newValue)
    {
        getLock();
        try
        {
            printInfo().setHCenter(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Sets the print header string.
    @param newValue The header.
    */
    public void setPrintHeader(String newValue)
    {
        getLock();
        try
        {
            printInfo().setHeader(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the header margin for printing.
    @param newValue The header margin.
    */
    public void setPrintHeaderMargin(double newValue)
    {
        getLock();
        try
        {
            printInfo().setHeaderMargin(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the landscape mode flag for printing.
    @param newValue A boolean value, true to print in landscape mode.
    */
    public void setPrintLandscape(boolean newValue)
    {
        getLock();
        try
        {
            printInfo().setLandscape(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the left margin for printing.
    @param newValue The left margin.
    */
    public void setPrintLeftMargin(double newValue)
    {
        getLock();
        try
        {
            printInfo().setLeftMargin(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Sets the left to right printing.
    @param newValue A boolean value, true to print left to right.
    */
    public void setPrintLeftToRight(boolean newValue)
    {
        getLock();
        try
        {
            printInfo().setLeftToRight(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Sets the no color printing.
    @param newValue A boolean value, true to print without color.
    */
    public void setPrintNoColor(boolean newValue)
    {
        getLock();
        try
        {
            printInfo().setNoColor(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the number of copies to print.
    @param newCount The number of copies to print.
    */
    public void setPrintNumberOfCopies(int newCount)
    {
        getLock();
        try
        {
            printInfo().setNumCopies(newCount);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the print paper size.
    @param newValue The new paper size.
    */
    public void setPrintPaperSize(short newValue) throws app.core.ResourceException
    {
        getLock();
        try
        {
            printInfo().setPaperSize(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the print paper size to the given size.
    @param width The width to set.
    @param height The height to set.
    */
    public void setPrintPaperSize(int width, int height) throws app.core.ResourceException
    {
        getLock();
        try
        {
            printInfo().setPaperSize(width, height);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the right margin for printing.
    @param newValue The right margin.
    */
    public void setPrintRightMargin(double newValue)
    {
        getLock();
        try
        {
            printInfo().setRightMargin(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Specifies whether printing of row and column headings is on or off.
    @param theSetting A boolean value, true to show row and column headings
    in the print view.
    */
    public void setPrintRowHeading(boolean theSetting)
    {
        getLock();
        try
        {
            printInfo().setShowRowHeading(theSetting);
            printInfo().setShowColHeadings(theSetting);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the scale used when printing.
    @param newValue A percentage value between 10 and 400.
    @see #setPrintScaleFitToPage
    @throws MC If newValue is incorrect.
    */
    public void setPrintScale(int newValue) throws app.core.ResourceException
    {
        // Limits are inclusive: 10 and 400 are accepted.
        if ((newValue < 10) || (newValue > 400))
        {
            throw new CI.MC();
        }
        getLock();
        try
        {
            printInfo().setScale(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the number of horizontal pages to use if printing is scaling to fit.
    @param newValue The number of horizontal pages (must not be negative).
    @throws MC
    */
    public void setPrintScaleFitHPages(int newValue) throws app.core.ResourceException
    {
        // Zero is allowed, and only negative values throw MC.
        if (newValue < 0)
        {
            throw new CI.MC();
        }
        getLock();
        try
        {
            printInfo().setFitWidth(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the scale to fit to page flag for printing.
    @param newValue A boolean value, true to scale to fit the page.
    @see #setPrintScale
    */
    public void setPrintScaleFitToPage(boolean newValue)
    {
        getLock();
        try
        {
            printInfo().setFitToPage(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the number of vertical pages to use if printing is scaling to fit.
    @param newValue The number of vertical pages (must not be negative).
    @throws MC
    */
    public void setPrintScaleFitVPages(int newValue) throws app.core.ResourceException
    {
        if (newValue < 0)
        {
            throw new CI.MC();
        }
        getLock();
        try
        {
            printInfo().setFitHeight(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Specify the rows or columns to repeat on each printed page.
    @param text The row(s) or column(s) to repeat.
    */
    public void setPrintTitles(String text) throws app.core.ResourceException
    {
        getLock();
        try
        {
            bookImpl().setPrintTitles(sheetImpl(), text,
                                            getBook().getGroup().
                                            getBasicLocaleInfo(
                                            536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the top margin for printing.
    @param newValue The top margin.
    */
    public void setPrintTopMargin(double newValue)
    {
        getLock();
        try
        {
            printInfo().setTopMargin(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set a virtical centering flag for printing.
    @param newValue The virtical centering flag
    */
    public void setPrintVCenter(boolean newValue)
    {
        getLock();
        try
        {
            printInfo().setVCenter(newValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the row height for the specified row(s).
    @param row1 The starting row to set height.
    @param row2 The ending row to set height.
    @param height The height of the row to set.
    @param isMinHeight A flag to determine if its a minimum height or not.
    @param updateDocument Update flag passed on to the action.
    */
    public void setRowHeight(int row1, int row2, int height,
                                    boolean isMinHeight,
                                    boolean updateDocument) throws app.core.ResourceException
    {
        WS.checkRows(row1, row2);
        getLock();
        try
        {
            action().setRowHeight(row1, row2, height, isMinHeight,
                                            updateDocument);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set a row to the specified height.
    @param row The row to set.
    @param height The height of the row.
    */
    public void setRowHeight(int row, int height) throws app.core.ResourceException
    {
        setRowHeight(row, row, height, false, false);
    }

    /**
    Specifies that a row should use the automatically calculated height or the manually set height.
    @param row A row.
    @param isHeightAutomatic Flag, true to allow automatically calculate row heights.
    */
    public void setRowHeightAutomatic(int row,
                                             boolean isHeightAutomatic) throws app.core.ResourceException
    {
        // Height -1 keeps the row's height and sets only whether it is automatic.
        setRowHeight(row, row, -1, isHeightAutomatic, false);
    }

    /**
    Set the status of a row(s) to hidden.
    @param row1 The first row to hide.
    @param row2 The last row to hide.
    @param hide Set to true to hide the rows.
    */
    public void setRowHidden(int row1, int row2,
                                    boolean hide) throws app.core.ResourceException
    {
        WS.checkRows(row1, row2);
        getLock();
        try
        {
            action().setRowHidden(row1, row2, hide);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the status of a row to hidden.
    @param row A row.
    @param hide Flag, true to hide the row.
    */
    public void setRowHidden(int row, boolean hide) throws app.core.ResourceException
    {
        setRowHidden(row, row, hide);
    }

    /**
    Set the group level for a row(s).
    @param row1 A row.
    @param row2 A row.
    @param level The group level.
    @param collapsed Flag, true to collapse the outline group.
    */
    public void setRowOutlineLevel(int row1, int row2,
                                          int level,
                                          boolean collapsed) throws app.core.ResourceException
    {
        WS.checkRows(row1, row2);
        WS.checkOutlineLevel(level, collapsed);
        getLock();
        try
        {
            sheet().setRowOutlineLevel(row1, row2, level, collapsed);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Specifies whether summary rows are before the detail rows.
    @param theSetting  True if summary rows are before the detail rows.
    */
    public void setRowSummaryBeforeDetail(boolean theSetting)
    {
        getLock();
        try
        {
            sheetImpl().setRowSummaryBeforeDetail(theSetting);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Create a selection from a string reference of the form
    [Range1,[Range2,...]].
    Examples: R2C2, $B$3, A2, a2, A3,$b:$b
    @param range A range.
    */
    public void setSelection(String range) throws app.core.ResourceException
    {
        getLock();
        try
        {
            ssView.setSelection(range, getBook().getGroup().
                                       getBasicLocaleInfo(536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    This method sets the selected range.
    @param row1 An offset value representing the starting row of the range.
    @param col1 An offset value representing the starting column of the range.
    @param row2 An offset value representing the ending row of the range.
    @param col2 An offset value representing the ending column of the range.
    */
    public void setSelection(int row1, int col1,
                                    int row2, int col2) throws app.core.ResourceException
    {
        getLock();
        try
        {
            WS.checkRowsAndCols(row1, col1, row2, col2);
            // showAnchor is true, so setSelectionAndShow does not scroll to the active cell.
            setSelectionAndShow(row1, col1, row2, col2, row1, col1, true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Makes the specified cells the selection (selection info only).
       @param cr The cell ranges.

       @see YE
    */
    public void setSelectedCells(YE cr)
    {
        // This takes no lock. The copied selection's sheet list is cleared inside a begin/end
        // refresh pair, so listeners see one change.
        RG rangeSel = selection();
        rangeSel.copy(cr, getBook().getNullCopyInfo());
        rangeSel.beginSheetRefresh();
        rangeSel.clearSheets();
        rangeSel.endSheetRefresh();
    }

    /**
    Set the current sheet.
    @param sheet 0 based sheet index.
    @throws MC
    */
    public void setSheet(int sheet) throws app.core.ResourceException
    {
        getLock();
        try
        {
            ssView.setSheet(checkSheet(sheet));
        }
        finally
        {
            releaseLock();
       }
        }

    /**
    Set the sheet name for the specified sheet index.
    @param sheetIndex A sheet index.
    @param sheetName The string to set the specified sheet name to.
    @throws MC
    */
    public void setSheetName(int sheetIndex, String sheetName) throws app.core.ResourceException
    {
        getLock();
        try
        {
            book().checkProhibited(Integer.MIN_VALUE);
            checkSheet(sheetIndex).setName(sheetName);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setShowEditBar(boolean theSetting)
    {
        getLock();
        try
        {
            bookViewInfo().setShowEditBar(theSetting);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Specify to show gridlines.
    @param theSetting set to show gridlines
    */
    public void setShowGridLines(boolean theSetting)
    {
        getLock();
        try
        {
            sheetViewInfo().setShowGridLines(theSetting);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Specify if the horizontal slider will be shown.
    @param turnOn A three state value (off, on, auto).
    */
    public void setShowHScrollBar(short turnOn) throws app.core.ResourceException
    {
        WS.checkOffOnAuto(turnOn);
        getLock();
        try
        {
            sheetViewInfo().setShowHScrollbar(turnOn);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Specify to show the sheet tabs.
    @param aSetting A three state value (off, on, auto).
    */
    public void setShowTabs(short aSetting) throws app.core.ResourceException
    {
        WS.checkOffOnAuto(aSetting);
        getLock();
        try
        {
            bookViewInfo().setShowTabs(aSetting);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Specify if the vertical slider will be shown.
    @param turnOn A three state value (off, on, auto).
    */
    public void setShowVScrollBar(short turnOn) throws app.core.ResourceException
    {
        WS.checkOffOnAuto(turnOn);
        getLock();
        try
        {
            sheetViewInfo().setShowVScrollbar(turnOn);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Specify whether to show zero values in cells.
    @param yesOrNo The Show Zeros value.
    */
    public void setShowZeroValues(boolean yesOrNo)
    {
        getLock();
        try
        {
            sheetViewInfo().setShowZeroValues(yesOrNo);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    This method parses the multiline string placing the entries in cells,
    starting at the specified cell.
    @param row1 The row to insert the text at.
    @param col1 The col to insert the text at.
    @param beginningCell Flag passed on to the sheet.
    @param textSeparatedByLFs The multiline string.
    @return Corresponding reference for the cell range.
    @see CG
    */
    public CG setTabbedText(int row1, int col1,
                                   boolean beginningCell,
                                   String textSeparatedByLFs) throws app.core.ResourceException
    {
        WS.checkRowAndCol(row1, col1);
        getLock();
        try
        {
            Worksheet sheet = sheetImpl();
            CG r = new CG(row1, col1, sheet);
            // With beginningCell set, the fourth argument is false, and the reverse when it is not
            // set; the two flags are always opposite.
            sheet.setClipText(textSeparatedByLFs, r, beginningCell,
                               !beginningCell);
            return r;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * null text does nothing. Text containing "\n" turns on word wrap for just that cell, so the
     * line breaks are visible. A lone "\r" does not trigger this.
     */
    private void wrapNewlines(int sheetIdx, int row, int col, String text) throws app.core.ResourceException
    {
        if (text == null)
        {
            return;
        }
        if (text.indexOf("\n") >= 0)
        {
            KC atts =
                    checkSheetCell(sheetIdx, row, col).getCellFormat(row, col,
                    row, col);
            atts.getAlignFormat().setWordWrap(true);
            setCellFormat(atts, sheetIdx, row, col, sheetIdx, row, col);
        }

    }

    /**
    Set the cell's contents by text.
    @param sheetIdx The sheet index of the sheet.
    @param row The row of the cell to set the entry.
    @param col The col of the cell to set the entry.
    @param text The text to place in the specified cell(s).
    */
    public void setText(int sheetIdx, int row, int col,
                               String text) throws app.core.ResourceException
    {
        try
        {
            getLock();
            checkSheetCell(sheetIdx, row, col).setText(row, col, text);
            // Wrapping is applied after the text is stored, and uses the same sheet and cell.
            wrapNewlines(sheetIdx, row, col, text);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the cell's contents by text.
    @param row The row of the cell to set the entry.
    @param col The col of the cell to set the entry.
    @param text The text to place in the cell.
    */
    public void setText(int row, int col,
                               String text) throws app.core.ResourceException
    {
        WS.checkRowAndCol(row, col);
        try
        {
            getLock();
            action().setText(row, col, text);
            // The current sheet's index is used, so wrapping targets the cell just written through
            // the action.
            wrapNewlines(getSheet(), row, col, text);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the text selection.
    @param mode The text mode to set the selection.
    @param charOffset The character position in the cell.
    */
    public void setTextSelection(int mode,
                                       int charOffset) throws app.core.ResourceException
    {
        try
        {
            getLock();
            ssView.Z(mode, charOffset);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set view zoom in percentage, between 10 and 400.
    @param zoom The zoom to set the view in percentage.
    @throws MC
    */
    public void setViewScale(int zoom) throws app.core.ResourceException
    {
        // Zoom limits are inclusive, from 10 to 400.
        if (zoom < 10 || zoom > 400)
        {
            throw new CI.MC();
        }
        try
        {
            getLock();
            sheetViewInfo().setScale(zoom);
            SheetAction c = action();
            DH sheet = sheet();
            // The current sheet was already scaled through sheetViewInfo. The loop applies the
            // same zoom to every other sheet the action iterates over, so they stay in step.
            for (c.start(); c.getNext(); )
            {
                if (c.sheet != sheet)
                {
                    c.sheet.findSheetViewInfo(c.bookViewInfo).setScale(
                            zoom);
                }
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Set the whole workbook's name.
    @param newName The workbook's name to set.
    */
    public void setWorkbookName(String newName)
    {
        try
        {
            getLock();
            book().setName(newName);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Display the cell cursor within the visible portion of the window.
    */
    public void showActiveCell() throws app.core.ResourceException
    {
        try
        {
            getLock();
            // getRow and getCol throw TG when nothing is selected, so this does not scroll when
            // there is no selection.
            ssView.showCell(getRow(), getCol());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Sorts the contents of the range according to the sort keys.
    @param row1 A row of a sheet to include in sort.
    @param col1 A column of a sheet to include in sort.
    @param row2 A row of a sheet to include in sort.
    @param col2 A column of a sheet to include in sort.
    @param inRows Sort direction flag.
    @param sortTriples The sort keys.
    */
    public void sort(int row1, int col1, int row2, int col2,
                            boolean inRows, int[] sortTriples) throws app.core.ResourceException
    {
        WS.checkRowsAndCols(row1, col1, row2, col2);
        try
        {
            getLock();
            sheet().sort(row1, col1, row2, col2, inRows, sortTriples);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Sorts the contents of the range according to up to three sort keys.
    A zero key ends the list of keys.
    @param row1 A row of a sheet to include in sort.
    @param col1 A column of a sheet to include in sort.
    @param row2 A row of a sheet to include in sort.
    @param col2 A column of a sheet to include in sort.
    @param inRows Sort direction flag.
    */
    public void sort3(int row1, int col1, int row2, int col2,
                             boolean inRows, int fieldNum1,
                             int fieldNum2, int fieldNum3) throws app.core.ResourceException
    {
        WS.checkRowsAndCols(row1, col1, row2, col2);
        getLock();
        try
        {
            // ix ends up as the number of keys before the first zero. For example, keys (3, 0, 5)
            // give ix = 1, so key 5 is ignored.
            int[] sortTriples = new int[3];
            sortTriples[0] = fieldNum1;
            sortTriples[1] = fieldNum2;
            sortTriples[2] = fieldNum3;
            int ix;
            for (ix = 0; ix < 3; ++ix)
            {
                if (sortTriples[ix] == 0)
                {
                    break;
                }
            }
            sheetImpl().sort(row1, col1, row2, col2, inRows, sortTriples, ix);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Unfreeze rows and/or columns from being frozen.
    */
    public void unfreezePanes()
    {
        try
        {
            getLock();
            if (sheetViewInfo().isFrozenPanes())
            {
                ssView.unfreeze();
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Write the workbook to the output file in the specified file type.
    @param outf The output file.
    @param fileType The file type to be saved.
    */
    public void write(String outf,
                             short fileType) throws IOException, app.core.ResourceException
    {
        write(outf, new OL(fileType));
    }

    /**
    Write the workbook to the output file.
    @param outf The output file.
    @param wp Write parameters.
    */
    public void write(String outf, OL wp) throws IOException,
              app.core.ResourceException
    {
        // The write type in wp is checked against the accepted list before the lock is taken; any
        // other value throws MC.
        checkHyperlinkType(wp.I);
        try
        {
            getLock();
            book().write(sheetImpl(), outf, wp);
        }
        finally
        {
            releaseLock();
        }
    }

    public void write(OutputStream os, short outType) throws IOException, app.core.ResourceException
    {
        write(os, new OL(outType));
    }

    public void write(OutputStream os, OL wp) throws IOException, app.core.ResourceException
    {
        checkHyperlinkType(wp.I);
        try
        {
            getLock();
            book().write(sheetImpl(), os, wp);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
    Save the workbook to a byte array.
    @return A byte array with the saved workbook.
    @see #write(OutputStream,short)
    */
    public byte[] writeToBlob() throws IOException,
              app.core.ResourceException
    {
        // A blob is written with type 11 by default.
        return writeToBlob(new OL((short)11));
    }

    /**
    Save the workbook to a byte array.
    @param wp Write parameters.
    @return A byte array with the saved workbook.
    @see #write(OutputStream,short)
    */
    public byte[] writeToBlob(OL wp) throws IOException,
              app.core.ResourceException
    {
        getLock();
        try
        {
            return book().writeToBlob(sheetImpl(), wp);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setBookProtection(boolean protect, String password,
                                         int options) throws app.core.ResourceException
    {
        getLock();
        try
        {
            book().setProtection(protect, password, options);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The anchor is passed for both anchor pairs. The view scrolls to the active cell only when
     * showAnchor is false.
     */
    void setSelectionAndShow(int row1, int col1, int row2,
                                     int col2, int rowAnchor, int colAnchor,
                                     boolean showAnchor)
    {
        selection().setSelection(row1, col1, row2, col2, rowAnchor, colAnchor,
                                         rowAnchor, colAnchor);
        if (!showAnchor)
        {
            ssView.showCell(getActiveRow(), getActiveCol());
        }
    }

    //----------- convenience methods ---------------------------------

    // it is expected that when these methods are called that they are
    // already synchronized.

    public final DH sheet()
    {
        return ssView.getSheet();
    }

    public final Worksheet sheetImpl()
    {
        return ssView.getSheet();
    }

    public final SD controller()
    {
        return controller;
    }

    public final RG selection()
    {
        return ssView.getSelection();
    }

    public final SheetAction action()
    {
        return controller.getAction();
    }

    public final Workbook book()
    {
        return ssView.getBook();
    }

    public final UI bookImpl()
    {
        return ssView.getBook();
    }

    public final DK sheetViewInfo()
    {
        return ssView.getSheetViewInfo();
    }

    final SZ bookViewInfo()
    {
        return ssView.getBookViewInfo();
    }

    public final PageSetup printInfo()
    {
        return sheetImpl().getPrintInfo();
    }

    /**
     * An empty selection throws TG.
     */
    void requireSelection() throws SheetException
    {
        if (selection().getAreaCount() == 0)
        {
            throw new SheetException();
        }
    }

    // Clipboard edits take one area.
    GK requireOneArea() throws SheetException
    {
        if (selection().getAreaCount() != 1)
        {
            throw new SheetException(SheetException.eOnlyOneArea);
        }
        return selection().getAreaConst(0);
    }

    /**
     * Applies the same rule as requireSelection, and is used where every selected area is
     * processed.
     */
    void requireSelectionArea() throws SheetException
    {
        if (selection().getAreaCount() == 0)
        {
            throw new SheetException();
        }
    }

    /**
     * Valid indices run from 0 to getSheetCount() - 1; anything else throws MC.
     */
    public DH checkSheet(int sheetIdx) throws CI.MC
    {
        if (sheetIdx < 0 || sheetIdx >= book().getSheetCount())
        {
            throw new CI.MC();
        }
        return book().getSheet(sheetIdx);
    }

    DH checkSheetCell(int sheetIdx, int row, int col) throws app.core.ResourceException
    {
        if (sheetIdx < 0 || sheetIdx >= book().getSheetCount())
        {
            throw new CI.MC();
        }
        else if (row < 0 || row > 1073741823 || col < 0 ||
                 col > 32767)
        {
            throwException((short)7);
        }
        return book().getSheet(sheetIdx);
    }

    /**
       Check a range of sheets.

       @param firstSheet the index of the first sheet.
       @param lastSheet the index of the last sheet.
       @throws CI.PC if the range is invalid.
    */
    public void checkSheets(int firstSheet, int lastSheet) throws CI.PC
    {
        // Throws PC for a negative first index, a last index past the end, or a reversed pair.
        if (firstSheet < 0 || lastSheet >= book().getSheetCount() ||
             firstSheet > lastSheet)
        {
            throw new CI.PC();
        }
    }

    public final CI.NZ getAPICharBuffer()
    {
        // The buffer is cleared on every fetch, so whatever a previous caller held is wiped.
        apiCharBuffer.clear();
        return apiCharBuffer;
    }

    final AdvancedFilterTarget rangeForEntry(int row, int col)
    {
        // The shared tempRange is reset from the view, including its current sheet, and then
        // narrowed to the single cell.
        ssView.I(tempRange, false, true, false,
                                false);
        tempRange.clearAreas();
        tempRange.add(row, col);
        return tempRange.getRangeAPI();
    }

    final AdvancedFilterTarget entryRange(int sheetIdx, int row, int col)
    {
        return rangeOf(getBook().getSheet(sheetIdx), row, col);
    }

    final AdvancedFilterTarget rangeOf(DH sheet, int row, int col)
    {
        // Unlike rangeForEntry, the sheet list is cleared and replaced with the given sheet, so
        // the entry lands on that sheet rather than the view's.
        ssView.I(tempRange, false, false, false,
                                false);
        tempRange.clearSheets();
        tempRange.add(Worksheet.fromAPI(sheet));
        tempRange.clearAreas();
        tempRange.add(row, col);
        return tempRange.getRangeAPI();
    }

    String formattedText(DH sheet, int row, int col) throws app.core.ResourceException
    {
        // Shared by the getters, so every path validates the row and column.
        WS.checkRowAndCol(row, col);
        return sheet.getFormattedText(row, col);
    }

    String formulaOf(DH sheet, int row, int col, CI.E_2 loc) throws app.core.ResourceException
    {
        WS.checkRowAndCol(row, col);
        return ((Worksheet)sheet).getFormula(row, col, loc);
    }

    /**
       Create and throw a new %CI.EF exception.

       @param errorCode the code for the error
    */
    public static void throwException(short errorCode) throws app.core.ResourceException
    {
        throw new app.core.ResourceException(errorCode);
    }

    void checkHyperlinkType(short code) throws app.core.ResourceException
    {
        if (code != 5 && code != 12 && code != 13 && code != 17 &&
             code != 18 && code != 4 && code != 11 && code != 14 &&
             code != 3 && code != 6 && code != 15 && code != 16)
        {
            throw new CI.MC();
        }
    }

    /**
     * Looks through the other books in the cache for a view whose file name equals reference, and
     * attaches to the first match. A null fileName never matches, because the listener's name must
     * be non-null for equals to be tried.
     */
    public boolean attachToFileName(String reference) throws app.core.ResourceException
    {
        UI originalBook = bookImpl();
        for (int i = 0; i < originalBook.m_cache.getBookCount(); i++)
        {
            UI b = originalBook.m_cache.getBook(i);
            if (b != originalBook)
            {
                // b may have a view listener attached
                for (int j = 0; j < b.getBookListenerCount(); j++)
                {
                    // This cast assumes that every book listener's model is a CZ.
                    CZ s = (CZ)b.getBookListener(j).
                            getBookModel();
                    if ((s != null) && (s.getFileName() != null) &&
                        (s.getFileName().equals(reference)))
                    {
                        attach(s);
                        return (true);
                    }
                }
            }
        }
        return false;
    }

    /**
       Add a hyperlink to a range on a sheet.
       @param sheetIdx The sheet index.
       @param descriptor the link descriptor.
       @param toolTip The text for the ToolTip.
    */
    public void addHyperlink(int sheetIdx, int row1, int col1,
                                    int row2, int col2, String descriptor,
                                    int linkType, String toolTip) throws app.core.ResourceException
    {
        getLock();
        try
        {
            Worksheet sheet = (Worksheet)checkSheet(sheetIdx);
            sheet.addHyperlink(row1, col1, row2,
                                  col2, descriptor, linkType, toolTip);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       @return Returns the array of hyperlinks associated with sheetIdx.
       @throws MC if sheetIdx is out of bounds.
    */
    public XS[] getHyperlinks(int sheetIdx) throws app.core.ResourceException
    {
        getLock();
        try
        {
            return checkSheet(sheetIdx).getHyperlinks();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       @return Returns the array of hyperlinks in the range
       specified by the indices, or null if there are none.
    */
    public XS[] getHyperlinks(int row1, int col1,
                                         int row2, int col2)
    {
        getLock();
        try
        {
            app.hyperlink.HyperlinkCollection links =
                    getSSView().getSheet().
                    getHyperlinks(row1, col1, row2, col2);
            // null, not an empty array, means the range holds no hyperlinks.
            if (links == null)
            {
                return null;
            }
            XS[] retVal =
                    new XS[links.getHyperlinkCount()];
            for (int i = 0; i < retVal.length; i++)
            {
                retVal[i] =
                        links.getHyperlink(i).getAPI();
            }
            return retVal;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Remove the specified hyperlink from its sheet.
    */
    public void removeHyperlink(XS link) throws app.core.ResourceException
    {
        getLock();
        try
        {
            app.hyperlink.Hyperlink impl = app.hyperlink.Hyperlink.fromAPI(link);
            impl.getSheet().removeHyperlink(impl);
        }
        finally
        {
            releaseLock();
        }
    }

    public void clearDrawingModel()
    {
        // just throw it away - its lazily initialized
        drawingModel = null;
    }

    public NF getDrawingModelImpl()
    {
        // Created lazily without taking the lock.
        if (drawingModel == null)
        {
            drawingModel = new NF(getSSView().getClientView());
        }
        return drawingModel;
    }

    public Object getAPIObject(Object val)
    {
        Object result = null;
        // The controller maps to this facade. Any other value is looked up in the drawing, and the
        // result is null when the book has no drawing group.
        if (val == this.controller)
        {
            result = this;
        }
        else
        {
            if (hasDrawing())
            {
                result =
                        getDrawing().getDrawingModelImpl().getAPIObject(val);
            }
        }
        return result;
    }

    /**
       Return the range model for all pivot tables on the worksheet.

       @return The range model for all pivot tables on the worksheet.
    */
    public W.YF getPivotRangeModel()
    {
        getLock();
        try
        {
            // Created once per facade, on first request.
            if (pivotRange == null)
            {
                pivotRange = new W.ZJ(this);
            }
            return pivotRange.getAPI();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Moves the current sheet to the specified index.

       @param index the index for a sheet in the book.
    */
    public void moveSheet(int index) throws CI.MC
    {
        getLock();
        try
        {
            bookImpl().moveSheet(index, getBookView());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Copy the current worksheet to the specified index.

       @param index the index for a sheet in the book.
    */
    public void copySheet(int index) throws CI.MC
    {
        getLock();
        try
        {
            bookImpl().copySheet(index, getBookView());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       @return the API side of this spreadsheet view.
    */
    public DZ getBookView()
    {
        return getBookViewInfo().getAPI();
    }

    /**
       Adds a data validation for the selected range(s).
       @param validationObject the validation object to be added.
    */
    public void setDataValidation(OD validationObject) throws app.core.ResourceException
    {
        getLock();
        try
        {
            requireSelectionArea();
            sheetImpl().addValidation(validationObject, toGKArray(selection().getAreas()));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
       Add a single data validation object to the sheet
       @param row the row of the cell.
       @param col the column of the cell.
       @param validationObject the validation object to be added.
    */
    public void setDataValidation(int row, int col,
                                         OD validationObject) throws app.core.ResourceException
    {
        // This overload takes no lock and does not check for a selection.
        sheetImpl().addValidation(validationObject, row, col);
    }

    public OD CreateDataValidation()
    {
        return new OD(sheetImpl());
    }

    public OD getValidation(int row, int col)
    {
        return sheetImpl().getValidation(row, col);
    }

    /**
       Reads an Excel file from the specified file.
     * @param fileName a path to the file specified as a String.
     * @throws IOException
     * @throws  ParserConfigurationException
     * @throws  SAXException
     * @throws  CI.EF thrown when an error occurs.
    */
    public void readXLSX(String fileName) throws IOException,
            ParserConfigurationException, SAXException, app.core.ResourceException
    {
        // The reader is built before initWorkbook. If opening the reader throws, that happens
        // before the current book is reset.
        FI.G_2 reader = new FI.G_2(fileName);

        initWorkbook();

        // The workbook is filled from the reader after initWorkbook has cleared it.
        new WorkbookReader(reader, this).Construct();

        UI ImplMI = bookImpl();
        // The source becomes the template and the working file is cleared. A later save therefore
        // does not silently overwrite the source.
        ImplMI.setExcelTemplate(K.B_2.getARL(fileName));

        ImplMI.setWorkingFile(null);
        ImplMI.I();

        // Global records are finished only after all the content has been built.
        ImplMI.getCalcEngine().getReader(ImplMI, (short)5, false).finishGlobals();
    }


    /**
       Reads an Excel file from the provided stream.
     * @param input a stream to the input file.
     * @throws IOException
     * @throws  ParserConfigurationException
     * @throws  SAXException
     * @throws  CI.EF thrown when an error occurs.
    */
    public void readXLSX(InputStream input) throws IOException,
            ParserConfigurationException, SAXException, app.core.ResourceException
    {
        K.B_2 arl = K.B_2.getARL(input);
        FI.G_2 reader = new FI.G_2(arl.getJavaInputStream());

        initWorkbook();

        new WorkbookReader(reader, this).Construct();

        UI ImplMI = bookImpl();
        ImplMI.setExcelTemplate(arl);

        ImplMI.setWorkingFile(null);
        ImplMI.I();

        ImplMI.getCalcEngine().getReader(ImplMI, (short)5, false).finishGlobals();
    }


    /**
       Reads a password protected Excel file from the specified file. Throws IOException
       if the password is not correct.
     * @param fileName a path to the input file specified as a String.
     * @param password a password to the file specified as a String.
     * @throws IOException
     * @throws  ParserConfigurationException
     * @throws  SAXException
     * @throws  CI.EF thrown when an error occurs.
    */
    public void readXLSX(String fileName, String password) throws IOException,
            ParserConfigurationException, SAXException, app.core.ResourceException
    {
        K_2 handler = new K_2();

        K.WI key = K.WI.create(new File(fileName), "r");

        ZZ encryptedDocument = null;
        try
        {
            encryptedDocument = L.I_2.openStorage(key, 16);

            handler.Initialize(encryptedDocument);

            // A null password is replaced by a fixed default before the check, so files encrypted with
            // that default open without one.
            if (password == null)
            {
                password = "VelvetSweatshop";
            }
            // A wrong password fails here with IOException, before any decryption is attempted.
            if (!handler.CheckPassword(password))
            {
                throw new IOException("Workbook is protected and password wasn't specified.");
            }
            // The whole decrypted package is held in memory and then parsed as a plain file.
            ByteArrayOutputStream output = handler.Decrypt();

            byte[] arrInput = output.toByteArray();

            readXLSX(new ByteArrayInputStream(arrInput));
        }
        finally
        {
            // These releases run whether or not the read succeeds.
            if (encryptedDocument != null)
            {
                encryptedDocument.release();
            }
            if (key != null)
            {
                key.release();
            }
        }
    }


    /**
       Reads a password protected Excel file from the specified stream. Throws IOException
       if the password is not correct.
     * @param input a stream to the input file.
     * @param password a password to the file specified as a String.
     * @throws IOException
     * @throws  ParserConfigurationException
     * @throws  SAXException
     * @throws  CI.EF thrown when an error occurs.
    */
    public void readXLSX(InputStream input, String password) throws IOException,
            ParserConfigurationException, SAXException, app.core.ResourceException
    {
        K_2 handler = new K_2();

        D_2 key;
        key = new D_2(input);


        // The same storage mode, 16, is used as in the file-name overload.
        ZZ encryptedDocument = L.I_2.openStorage(key, 16);

        handler.Initialize(encryptedDocument);

        if (password == null)
        {
            password = "VelvetSweatshop";
        }
        if (!handler.CheckPassword(password))
        {
            throw new IOException("Workbook is protected and password wasn't specified.");
        }
        ByteArrayOutputStream output = handler.Decrypt();

        byte[] arrInput = output.toByteArray();

        readXLSX(new ByteArrayInputStream(arrInput));
        encryptedDocument.release();
        key.release();

    }


    /**
       Saves an Excel file to the specified location.
     * @param fileName a path to where the file is saved.
     * @throws IOException
     * @throws  ParserConfigurationException
     * @throws  SAXException
     * @throws  CI.EF thrown when an error occurs.
    */
    public void writeXLSX(String fileName) throws IOException,
            ParserConfigurationException, SAXException, app.core.ResourceException
    {
        getLock();
        try
        {
            // Read-result field B holds 15 during the write and is set to 11 afterwards. If the
            // write throws, it stays at 15.
            bookImpl().getReadResults().B = 15;
            bookImpl().O();
            bookImpl().A();
            // All index tables are reset to identity before the writer prepares tables, so the
            // written indices match the in-memory order.
            bookImpl().S_3.setNewIndexToIdentity();
            bookImpl().m_formats.setNewIndexToIdentity();
            bookImpl().m_fonts.setNewIndexToIdentity();
            bookImpl().m_valFormats.setNewIndexToIdentity();
            bookImpl().m_validationRules.setNewIndexToIdentity();
            if (bookImpl().hasPivotGroup())
            {
                bookImpl().getPivotGroupImpl().resetIndexes();
            }

            bookImpl().getCalcEngine().getWriter(bookImpl(), (short)5, false).prepareAllTablesForWrite();
            // The file is opened only after all preparation has succeeded.
            FileOutputStream file = new FileOutputStream(fileName);
            try
            {
                FI.G_2 writeXLSX = new FI.G_2(file);
                new IM(writeXLSX, this).Construct();
                writeXLSX.Dispose();
            }
            finally
            {
                file.close();
            }
            bookImpl().getReadResults().B = 11;
        }
        finally
        {
            releaseLock();
        }
    }


    /**
       Saves an Excel file to the specified stream.
     * @param output a stream to where the file is saved.
     * @throws IOException
     * @throws  ParserConfigurationException
     * @throws  SAXException
     * @throws  CI.EF thrown when an error occurs.
    */
    public void writeXLSX(OutputStream output) throws IOException,
            ParserConfigurationException, SAXException, app.core.ResourceException
    {
        getLock();
        try
        {

            // Same preparation sequence as the file-name overload; the two must stay in the same
            // order.
            bookImpl().getReadResults().B = 15;
            bookImpl().O();
            bookImpl().A();
            bookImpl().S_3.setNewIndexToIdentity();
            bookImpl().m_formats.setNewIndexToIdentity();
            bookImpl().m_fonts.setNewIndexToIdentity();
            bookImpl().m_valFormats.setNewIndexToIdentity();
            bookImpl().m_validationRules.setNewIndexToIdentity();
            if (bookImpl().hasPivotGroup())
            {
                bookImpl().getPivotGroupImpl().resetIndexes();
            }

            bookImpl().getCalcEngine().getWriter(bookImpl(), (short)5, false).prepareAllTablesForWrite();
            FI.G_2 writeXLSX = new FI.G_2(output);

            new IM(writeXLSX, this).Construct();
            writeXLSX.Dispose();
            bookImpl().getReadResults().B = 11;
        }
        finally
        {
            releaseLock();
        }
    }


    /**
       Saves an Excel file to the specified location and protects it with a password.
     * @param fileName a path to where the file is saved.
     * @param password the password.
     * @throws IOException
     * @throws  ParserConfigurationException
     * @throws  SAXException
     * @throws  CI.EF thrown when an error occurs.
    */
    public void writeXLSX(String fileName, String password) throws IOException,
            ParserConfigurationException, SAXException, app.core.ResourceException
    {
        // The plain package is first written entirely into memory, then encrypted into storage
        // created with mode 18.
        K.WI key = K.WI.create(fileName, "rw");
        try
        {
            ZZ encryptedDocument = L.I_2.createStorage(key, 18);
            L_2 encrypter = new L_2();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // writeXLSX takes and releases the lock itself; this method holds no lock around it.
            writeXLSX(baos);
            D_2 destination = new D_2(baos.toByteArray());
            encrypter.Encrypt(destination, password, encryptedDocument);
            destination.release();
            encryptedDocument.release();
        }
        finally
        {
            key.release();
        }
    }


    /**
       Saves an Excel file to the specified stream and protects it with a password.
     * @param outputStream a stream to where the file is saved.
     * @param password the password.
     * @throws IOException
     * @throws  ParserConfigurationException
     * @throws  SAXException
     * @throws  CI.EF thrown when an error occurs.
    */
    public void writeXLSX(OutputStream outputStream, String password) throws IOException,
            ParserConfigurationException, SAXException, app.core.ResourceException
    {
        // The caller's stream is wrapped twice before the storage is created. All three objects
        // are released at the end of a successful write.
        K.UI fileOut = new K.UI(outputStream);
        D_2 key = new D_2(fileOut);
        ZZ encryptedDocument = L.I_2.createStorage(key, 18);
        L_2 encrypter = new L_2();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeXLSX(baos);
        D_2 source = new D_2(baos.toByteArray());
        encrypter.Encrypt(source, password, encryptedDocument);

        encryptedDocument.release();
        key.release();
        fileOut.release();
    }


    /**
       Inserts SUBTOTAL rows between groups of rows whose group-by column value changes,
       followed by a Grand Total row.
     * @param startRow row for top of the table.
     * @param startCol column for leftmost table column.
     * @param endRow row for bottom of the table.
     * @param endCol column for rightmost table column.
     * @param titlesOffset column offset of the group-by column within the table.
     * @param csListSubTotals column offsets of the columns to subtotal.
     * @throws CI.EF thrown when error occurs.
    */

    public void subTotal(int startRow, int startCol, int endRow, int endCol,
                                final int titlesOffset, final int[] csListSubTotals) throws app.core.ResourceException
    {
        WS.checkRowsAndCols(startRow, startCol, endRow, endCol);
        getLock();
        try
        {
            // The loop runs one step past the last data row, so the row below the table is also
            // compared. A change there closes the last group.
            final int dataRows = endRow - startRow + 1;
            int currStartRow = startRow;

            int rowsInserted = 0;
            int aboveRow;

            KC atts;
            KC boldatts;
            String levelToCheck = null;
            String lastGroup = null;

            // The row format is taken from the first table row. Every subtotal and total row
            // copies it and then turns it bold in the group-by column's format.
            atts = getCellFormat(startRow, startCol, startRow, endCol);
            atts.useAllFormats();
            boldatts = getCellFormat(startRow + rowsInserted, startCol + titlesOffset,
                                             startRow + rowsInserted,
                                             startCol + titlesOffset);

            for (int i = 0; i <= dataRows; i++)
            {

                // rowsInserted shifts the scan to account for the subtotal rows already inserted
                // above.
                aboveRow = startRow + i + rowsInserted;
                // measure change in value of specified column
                levelToCheck = sheet().getText(aboveRow,
                                                    startCol + titlesOffset);
                // The first row sets lastGroup without inserting anything. A null cell also skips
                // the comparison and resets lastGroup to null.
                if (levelToCheck != null && lastGroup != null)
                {
                    // Group values are compared ignoring case, so "east" and "East" belong to the
                    // same group.
                    if (!levelToCheck.equalsIgnoreCase(lastGroup))
                    {
                        setSelection(aboveRow, startCol + titlesOffset,
                                          aboveRow, startCol + titlesOffset);
                        // Inserts a whole row at the selected cell, and the group's subtotal row
                        // goes into it.
                        editInsert((short)3);
                        // The finished group's rows get outline level 1 and are collapsed.
                        setRowOutlineLevel(currStartRow,
                                                aboveRow - 1, 1, true);
                        setText(aboveRow, startCol + titlesOffset,
                                     lastGroup + " Total");
                        atts.setFontColor(0);
                        setCellFormat(atts, aboveRow, startCol, aboveRow,
                                           endCol);
                        boldatts.setFontBold(true);
                        setCellFormat(boldatts, aboveRow, startCol, aboveRow,
                                           endCol);

                        for (int col = 0; col < csListSubTotals.length; col++)
                        {

                            int offSet = csListSubTotals[col];
                            CI.R_2 rc = new CI.R_2();
                            WS.formatArea(currStartRow,
                                               startCol + offSet, aboveRow - 1,
                                               startCol + offSet, true,
                                               true, true, true, true, rc);

                            // Each listed column gets SUBTOTAL(9, range) over that group's rows.
                            // For example, rows 2 to 4 of column C give the area text that
                            // formatArea builds for C2:C4.
                            setFormula(aboveRow, startCol + offSet,
                                            "SUBTOTAL(9," + rc.toString() +
                                            ")");
                        }
                        // The next group starts below the new subtotal row.
                        currStartRow = aboveRow + 1;
                        rowsInserted++;
                    }
                }

                lastGroup = levelToCheck;
            }

            // The grand total goes one row below the shifted end of the table. For example, endRow
            // 10 with 2 subtotal rows puts it at row 13.
            aboveRow = endRow + rowsInserted + 1;

            setSelection(aboveRow, startCol + titlesOffset,
                              aboveRow, startCol + titlesOffset);
            editInsert((short)3);
            // The whole table, including the subtotal rows, gets outline level 2.
            setRowOutlineLevel(startRow, aboveRow - 1, 2, true);
            setText(aboveRow, startCol + titlesOffset, "Grand Total");
            atts.setFontColor(0);
            setCellFormat(atts, aboveRow, startCol, aboveRow, endCol);
            boldatts.setFontBold(true);
            setCellFormat(boldatts, aboveRow, startCol, aboveRow, endCol);


            for (int col = 0; col < csListSubTotals.length; col++)
            {
                int offSet = csListSubTotals[col];
                CI.R_2 rc = new CI.R_2();
                // The grand total ranges span all rows, including the subtotal rows. SUBTOTAL
                // skips nested SUBTOTAL cells, so groups are not counted twice.
                WS.formatArea(startRow, startCol + offSet,
                                   aboveRow - 1, startCol + offSet, true, true,
                                   true, true, true, rc);
                setFormula(aboveRow, startCol + offSet,
                                "SUBTOTAL(9," + rc.toString() + ")");
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns 1 when sheetViewInfo().A() is true, otherwise 2 when S() is true, otherwise 0. A()
     * is checked first.
     */
    public int getSheetViewType()
    {
        if (sheetViewInfo().A())
        {
            return 1;
        }
        if (sheetViewInfo().S())
        {
            return 2;
        }
        return 0;
    }

    /**
     * Values other than 0, 1 and 2 change nothing.
     */
    public void setSheetViewType(int sheetViewType)
    {
        if (sheetViewType == 0)
        {
            sheetViewInfo().Z(true, false);
            sheetViewInfo().I((short)100, false);
        }
        else if (sheetViewType == 1)
        {
            sheetViewInfo().I((short)100, true);
        }
        else if (sheetViewType == 2)
        {
            sheetViewInfo().Z(true, true);
        }
    }

    /**
     * The factory only forwards to the no-argument constructor, which creates a new book.
     */
    public static class Factory
    {
        public static CZ create()
        {
            return new CZ();
        }

        private Factory()
        {
        }
    }

}
