/*
 * Drives the sheet and row-column calls of CZ. Sheets are inserted, moved, renamed, copied and
 * deleted while a formula on another sheet follows them. Then widths, heights, hidden flags,
 * outline levels and summary placement are set and read back.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class SheetsTest
{
    /**
     * Joins the sheet names in index order with commas; a book with no sheets gives the empty
     * string.
     */
    public static String names(CZ book) throws Exception
    {
        String names = "";
        for (int i = 0; i < book.getNumSheets(); i++)
        {
            names += (i > 0 ? "," : "") + book.getSheetName(i);
        }
        return names;
    }

    @Test
    void addsMovesRenamesCopiesAndDeletesSheets() throws Exception
    {
        CZ book = new CZ();
        book.setNumSheets(3);
        book.setNumber(1, 0, 0, 2);
        book.setFormula(0, 0, 0, "Sheet2!A1*2");
        book.insertSheets(1, 2);
        // The two new sheets take the next unused numbers, 4 and 5, go in at index 1 and push
        // Sheet2 and Sheet3 to 3 and 4; the active sheet index reads 1.
        assertEquals("Sheet1,Sheet4,Sheet5,Sheet2,Sheet3 1", names(book) + " " + book.getSheet());
        book.setSheet(3);
        book.moveSheet(0);
        book.setSheetName(0, "Data");
        // Moving and renaming Sheet2 rewrites the formula that points at it, which is now on index
        // 1.
        assertEquals("Data,Sheet1,Sheet4,Sheet5,Sheet3 0 Data!A1*2", names(book) + " " + book.getSheet() + " " + book.getFormula(1, 0, 0));
        assertThrows(app.shape.SheetNameException.class, () -> book.setSheetName(1, "a/b"));
        // Names are compared without regard to case, so DATA clashes with Data.
        assertThrows(app.shape.DuplicateNameException.class, () -> book.setSheetName(1, "DATA"));
        book.copySheet(2);
        // Index 2 now holds 2, the value of Data!A1.
        assertEquals("6 2.0", book.getNumSheets() + " " + book.getNumber(2, 0, 0));
        book.deleteSheets(0, 1);
        book.recalc();
        // Deleting Data leaves Sheet1's formula a #REF! reference that shows #REF!.
        assertEquals("5 #REF!*2 #REF!", book.getNumSheets() + " " + book.getFormula(0, 0, 0) + " " + book.getText(0, 0, 0));
    }

    @Test
    void sizesHidesAndOutlinesRowsAndColumns() throws Exception
    {
        CZ book = new CZ();
        int width = book.getColWidth(3);
        book.setColWidth(1, 2, 3000, false);
        book.setText(0, 3, "a text wider than the column");
        book.setColWidthAuto(0, 3, 0, 3, false);
        assertEquals("3000 3000", book.getColWidth(1) + " " + book.getColWidth(2));
        assertEquals(true, book.getColWidth(3) > width);
        book.setRowHeight(1, 600);
        book.setRowHeightAutomatic(1, true);
        assertEquals("600 true", book.getRowHeight(1) + " " + book.isRowHeightAutomatic(1));
        book.setRowHeightAutomatic(1, false);
        assertEquals(false, book.isRowHeightAutomatic(1));
        book.setColHidden(4, true);
        book.setRowHidden(5, true);
        assertEquals("true false true false", book.isColHidden(4) + " " + book.isColHidden(5) + " " + book.isRowHidden(5) + " " + book.isRowHidden(4));
        book.setColOutlineLevel(1, 3, 2, false);
        book.setRowOutlineLevel(2, 4, 1, false);
        // Levels cover both ends of their ranges: columns 1 to 3 at 2 and rows 2 to 4 at 1, while
        // column 4 and row 5 stay at 0.
        assertEquals("2 0 1 0", book.getColOutlineLevel(2) + " " + book.getColOutlineLevel(4) + " " + book.getRowOutlineLevel(3) + " " + book.getRowOutlineLevel(5));
        book.setColSummaryBeforeDetail(true);
        assertEquals("true false", book.isColSummaryBeforeDetail() + " " + book.isRowSummaryBeforeDetail());
        book.setRowSummaryBeforeDetail(true);
        assertEquals(true, book.isRowSummaryBeforeDetail());
    }
}
