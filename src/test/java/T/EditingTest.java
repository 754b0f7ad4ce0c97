/*
 * Tests editing through the book: selection and navigation, inserting, deleting and clearing
 * cells, copying and filling, cut and paste, edits across selected sheets, reference updates,
 * merged cells and protection. Rows and columns are zero-based throughout. The numeric codes
 * passed to insert, delete, clear and paste special are checked only by the effects each test
 * asserts.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class EditingTest
{
    /**
     * Formats an area as row1,col1:row2,col2.
     */
    private static String area(CG a)
    {
        return a.getRow1() + "," + a.getCol1() + ":" + a.getRow2() + "," + a.getCol2();
    }

    @Test
    void selectsAndNavigates() throws Exception
    {
        CZ book = new CZ();
        // A string selection may hold several areas: A1:B3 becomes rows 0 to 2 and columns 0 to 1,
        // and D4 becomes a one-cell area.
        book.setSelection("A1:B3,D4");
        assertEquals("0,0:2,1 3,3:3,3", area(book.getSelection(0)) + " " + area(book.getSelection(1)));
        book.setSelection(5, 2, 7, 4);
        book.setActiveCell(6, 3);
        assertEquals("5,2:7,4 6 3", area(book.getSelection(0)) + " " + book.getActiveRow() + " " + book.getActiveCol());
        YE cells = new YE(book.getBook().getGroup());
        cells.add(1, 1, 2, 2);
        // Replacing the selection moves the active cell to its top-left corner, B2.
        book.setSelectedCells(cells);
        assertEquals("1,1:2,2 1 1", area(book.getSelection(0)) + " " + book.getRow() + " " + book.getCol());
        book.getSSView().setClientRect(0, 0, 800, 600);
        // Row 300 lies far outside an 800 by 600 view, so showActiveCell must scroll to it before
        // rangeToPixels gives the value the test expects.
        book.setActiveCell(300, 40);
        book.showActiveCell();
        assertEquals(1, book.rangeToPixels(300, 40, 300, 40, new java.awt.Rectangle()));
        book.setNumSheets(2);
        book.setSheet(1);
        // After switching to the second sheet, edits go there, and that sheet's default name is
        // Sheet2.
        book.setNumber(0, 0, 5);
        assertEquals("1 Sheet2 5.0", book.getSheet() + " " + book.getSheetName(1) + " " + book.getNumber(1, 0, 0));
    }

    @Test
    void insertsAndDeletesCells() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(0, 0, 1);
        book.setNumber(1, 0, 2);
        book.setNumber(0, 1, 3);
        // Code 2 shifts A1 down, moving 1 and 2 to A2 and A3, and code 1 then shifts B1 right,
        // moving 3 to C1.
        book.insertRange(0, 0, 0, 0, (short)2);
        book.insertRange(0, 1, 0, 1, (short)1);
        assertEquals("0 1 2 0 3", (int)book.getNumber(0, 0) + " " + (int)book.getNumber(1, 0) + " " + (int)book.getNumber(2, 0)
                + " " + (int)book.getNumber(0, 1) + " " + (int)book.getNumber(0, 2));
        book.setSelection(0, 0, 0, 0);
        // Codes 3 and 4 insert a whole row and a whole column at the selection, carrying the 3
        // from C1 to D2.
        book.editInsert((short)3);
        book.editInsert((short)4);
        assertEquals(3, book.getNumber(1, 3));
        // Deleting with the same codes in reverse order undoes the four inserts and restores A1,
        // A2 and B1.
        book.deleteRange(0, 0, 0, 0, (short)3);
        book.deleteRange(0, 0, 0, 0, (short)4);
        book.deleteRange(0, 0, 0, 0, (short)2);
        book.deleteRange(0, 1, 0, 1, (short)1);
        assertEquals("1 2 3", (int)book.getNumber(0, 0) + " " + (int)book.getNumber(1, 0) + " " + (int)book.getNumber(0, 1));
    }

    @Test
    void clearsValuesFormatsOrAll() throws Exception
    {
        CZ book = new CZ();
        book.setSelection(0, 0, 2, 0);
        KC unlocked = book.getCellFormat();
        unlocked.setLocked(false);
        book.setCellFormat(unlocked);
        for (int row = 0; row < 3; row++)
        {
            book.setNumber(row, 0, row + 1);
        }
        // Code 2 clears only the value, code 1 only the format, and code 7 both, as the types and
        // locked flags below show.
        book.clearRange(0, 0, 0, 0, (short)2);
        book.clearRange(1, 0, 1, 0, (short)1);
        book.clearRange(2, 0, 2, 0, (short)7);
        assertEquals("0 false", book.getType(0, 0) + " " + book.getCellFormat(0, 0, 0, 0).isLocked());
        assertEquals("2.0 true", book.getNumber(1, 0) + " " + book.getCellFormat(1, 0, 1, 0).isLocked());
        assertEquals("0 true", book.getType(2, 0) + " " + book.getCellFormat(2, 0, 2, 0).isLocked());
    }

    @Test
    void copiesRanges() throws Exception
    {
        CZ book = new CZ();
        book.setNumSheets(2);
        book.setNumber(0, 0, 1);
        book.setFormula(0, 1, "A1*2");
        // A copy within the sheet shifts relative references by the same offset, so A1*2 moved two
        // rows down becomes A3*2. The form with sheet indexes copies to E5:F5 of the second sheet,
        // giving E5*2.
        book.copyRange(0, 0, 0, 1, book, 2, 0, 2, 1);
        book.copyRange(0, 0, 0, 0, 1, book, 1, 4, 4, 4, 5);
        CZ other = new CZ();
        // Copies into another book adjust references the same way.
        book.copyRange(0, 0, 0, 1, other, 0, 0, 0, 1);
        book.copyRange(0, 0, 0, 0, 1, other, 0, 5, 0, 5, 1);
        assertEquals("1.0 A3*2 1.0", book.getNumber(2, 0) + " " + book.getFormula(2, 1) + " " + book.getNumber(0, 0));
        assertEquals("1.0 E5*2", book.getNumber(1, 4, 4) + " " + book.getFormula(1, 4, 5));
        assertEquals("A1*2 A6*2", other.getFormula(0, 1) + " " + other.getFormula(5, 1));
    }

    @Test
    void copiesDownRightAndFillsASeries() throws Exception
    {
        CZ book = new CZ();
        book.setFormula(0, 0, "ROW()*2");
        book.setSelection(0, 0, 3, 0);
        // Copying ROW()*2 down and then along row 4 leaves C4 at 4*2 = 8.
        book.editCopyDown();
        book.setSelection(3, 0, 3, 2);
        book.editCopyRight();
        assertEquals("ROW()*2 8.0", book.getFormula(3, 0) + " " + book.getNumber(3, 2));
        book.setNumber(0, 4, 1);
        book.setNumber(1, 4, 3);
        // From 1 and 3 the fill continues with step 2, giving 5 in E3 and 9 in E5.
        book.action().autoFill(0, 4, 1, 4, 4, 4, 0);
        assertEquals("5 9", book.getText(2, 4) + " " + book.getText(4, 4));
        book.setText(0, 5, "Item1");
        book.setText(1, 5, "Item");
        book.action().autoFill(0, 5, 1, 5, 3, 5, 0);
        assertEquals("Item3 Item4", book.getText(2, 5) + " " + book.getText(3, 5));
    }

    @Test
    void cutsCopiesAndPastes() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(0, 0, 1);
        book.setFormula(0, 1, "A1*2");
        book.setSelection(0, 0, 0, 1);
        book.editCopy();
        book.setSelection(2, 0, 3, 1);
        // One copied row pasted into two rows is repeated, so B4 gets A4*2.
        book.editPaste();
        book.setSelection(5, 0, 5, 0);
        // Code 2 pastes values only, so B6 holds the number 2 and has no formula.
        book.editPasteSpecial((short)2);
        assertEquals("A4*2 2.0 ", book.getFormula(3, 1) + " " + book.getNumber(5, 1) + " " + book.getFormula(5, 1));
        book.cancelClipboard();
        // After cancelClipboard there is nothing left to paste.
        assertThrows(app.core.ResourceException.class, book::editPaste);
        book.setSelection("A1,C1");
        // A selection of two separate cells cannot be copied.
        assertThrows(SheetException.class, book::editCopy);
        book.setFormula(9, 9, "B1");
        book.setSelection(0, 0, 0, 1);
        book.editCut();
        book.setSelection(3, 3, 3, 3);
        // Cut and paste moves the cells, so the moved formula points at its moved neighbour as
        // D4*2 and A1 is left empty. J10's reference to B1 follows the move to E4.
        book.editPaste();
        assertEquals("D4*2 0 E4", book.getFormula(3, 4) + " " + book.getType(0, 0) + " " + book.getFormula(9, 9));
    }

    @Test
    void editsEverySelectedSheet() throws Exception
    {
        CZ book = new CZ();
        book.setNumSheets(3);
        // Selecting the third sheet alongside the active first sheet makes each edit land on both,
        // while the unselected second sheet stays empty.
        book.getBookViewInfo().setSheetSelected(2, true);
        book.setText(0, 0, "x");
        book.setNumber(1, 0, 4);
        assertEquals("x4.0 0.0 x4.0", book.getText(0, 0, 0) + book.getNumber(0, 1, 0) + " " + book.getNumber(1, 1, 0) + " "
                + book.getText(2, 0, 0) + book.getNumber(2, 1, 0));
    }
    @Test
    void referencesFollowInsertedAndDeletedCells() throws Exception
    {
        CZ book = new CZ();
        book.setNumSheets(2);
        book.setFormula(0, 2, "SUM(A1:A3)");
        book.setFormula(1, 2, "A3+B2");
        book.setFormula(1, 0, 0, "Sheet1!A2");
        // Shifting A2 down moves A2 and A3 one row, so ranges and references to them grow or move,
        // including the one from the other sheet.
        book.insertRange(1, 0, 1, 0, (short)2);
        assertEquals("SUM(A1:A4) A4+B2 Sheet1!A3", book.getFormula(0, 2) + " " + book.getFormula(1, 2) + " " + book.getFormula(1, 0, 0));
        // Deleting A2:A3 upward removes the cell the other sheet points at, giving #REF!, while
        // A4's content moves to A2.
        book.deleteRange(1, 0, 2, 0, (short)2);
        assertEquals("SUM(A1:A2) A2+B2 #REF!", book.getFormula(0, 2) + " " + book.getFormula(1, 2) + " " + book.getFormula(1, 0, 0));
        book.insertRange(0, 0, 0, 0, (short)3);
        // A full row inserted at the top moves the formulas from C1 and C2 to C2 and C3. Deleting
        // column B then moves them to B2 and B3 and turns the reference into the deleted column
        // into #REF!.
        book.deleteRange(0, 1, 0, 1, (short)4);
        assertEquals("SUM(A2:A3) A3+#REF!", book.getFormula(1, 1) + " " + book.getFormula(2, 1));
    }

    @Test
    void overlappingCopiesRunBackwardsOrAreRefused() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(0, 0, 1);
        book.setNumber(1, 0, 2);
        // Copying A1:A2 one row down over itself gives 1, 1, 2, so the source is read before it is
        // overwritten.
        book.copyRange(0, 0, 1, 0, book, 1, 0, 2, 0);
        assertEquals("1.0 1.0 2.0", book.getNumber(0, 0) + " " + book.getNumber(1, 0) + " " + book.getNumber(2, 0));
        // A four-row destination overlapping the two-row source is refused.
        assertThrows(app.shape.CopyPasteException.class, () -> book.copyRange(0, 0, 1, 0, book, 1, 0, 4, 0));
    }

    @Test
    void mergedCellsRefuseAPartialMove() throws Exception
    {
        CZ book = new CZ();
        book.setSelection(1, 1, 2, 2);
        KC merge = book.getCellFormat();
        merge.setMergeCells(true);
        book.setCellFormat(merge);
        book.setNumber(2, 3, 7);
        // Shifting only part of the merged B2:C3 is refused and leaves D3 untouched, while a
        // whole-row insert moves the merge down one row.
        assertThrows(app.shape.EditException.class, () -> book.insertRange(1, 1, 1, 1, (short)2));
        assertThrows(app.shape.EditException.class, () -> book.deleteRange(2, 2, 2, 2, (short)1));
        assertEquals(7, book.getNumber(2, 3));
        book.insertRange(0, 0, 0, 0, (short)3);
        assertEquals("2,1:3,2", area(new CG(book.sheetImpl().getMergedCell(2, 1))));
    }

    @Test
    void protectionRefusesEditsOfLockedCells() throws Exception
    {
        CZ book = new CZ();
        book.setSelection(0, 1, 0, 1);
        KC unlocked = book.getCellFormat();
        unlocked.setLocked(false);
        book.setCellFormat(unlocked);
        // The sheet is protected here with a null password.
        book.setSheetProtection(0, true, null, 0);
        assertThrows(J_2.class, () -> book.setEntry(0, 0, "5"));
        book.setEntry(0, 1, "6");
        book.setSelection(0, 0, 0, 1);
        // Cutting a selection that includes the locked A1 is refused, and neither cell changes.
        assertThrows(J_2.class, book::editCut);
        assertEquals("0 6.0", book.getType(0, 0) + " " + book.getNumber(0, 1));
    }
}
