/*
 * Tests find and replace, hyperlinks, auto and advanced filters, the lock state after refused
 * range calls, and delimited text import and export. Each test uses a fresh book. Filters and
 * range calls go through the worksheet the book exposes, while the others call the book directly.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.shape.CellRange;
import app.shape.CellSearch;
import app.shape.Worksheet;
import org.junit.jupiter.api.Test;

class DataToolsTest
{
    /**
     * Formats a search hit as row,col, or none when nothing is found, so several searches compare
     * in one string.
     */
    private static String at(CellSearch found)
    {
        return found == null ? "none" : found.getRow() + "," + found.getCol();
    }

    @Test
    void findAndReplaceInValuesAndFormulas() throws Exception
    {
        CZ book = new CZ();
        book.setText(0, 0, "Apple");
        book.setText(0, 1, "apple pie");
        book.setText(1, 0, "pineapple");
        // A plain search ignores case and matches substrings, so A1 is hit first. Match case moves
        // the hit to B1, and whole cell still accepts Apple. Searching by columns reaches A2
        // before B1. SUM is found only when formulas are searched, since B2 shows a number.
        book.setFormula(1, 1, "SUM(A3:A4)");
        // flags: 1 match case, 2 whole cell, 4 by columns, 8 in formulas
        assertEquals("0,0 0,1 0,0 1,0 1,1 none", at(book.findFirst(0, 0, 9, 9, "apple", 0)) + " " + at(book.findFirst(0, 0, 9, 9, "apple", 1))
                + " " + at(book.findFirst(0, 0, 9, 9, "apple", 2)) + " " + at(book.findFirst(0, 0, 9, 9, "pineapple", 4)) + " "
                + at(book.findFirst(0, 0, 9, 9, "SUM", 8)) + " " + at(book.findFirst(0, 0, 9, 9, "SUM", 0)));
        // replace starts from the hit findFirst returns. This first call rewrites the reference
        // inside B2's formula, and the next call changes all three apple cells, including the
        // capitalized one.
        book.replace("A3", "A2", 0, book.findFirst(0, 0, 9, 9, "A3", 8));
        book.replace("apple", "pear", 0x10, book.findFirst(0, 0, 9, 9, "apple", 0));
        assertEquals("pear pear pie pinepear SUM(A2:A4)", book.getText(0, 0) + " " + book.getText(0, 1) + " " + book.getText(1, 0) + " "
                + book.getFormula(1, 1));
    }

    @Test
    void hyperlinksAreAddedListedAndRemoved() throws Exception
    {
        CZ book = new CZ();
        // After the sheet come row1, col1, row2, col2, so this link covers A1:B2, as its range
        // string shows; the second link sits on F6.
        book.addHyperlink(0, 0, 0, 1, 1, "http://example.com", 1, "tip");
        book.addHyperlink(0, 5, 5, 5, 5, "Sheet1!A1", 0, "go");
        XS[] links = book.getHyperlinks(0);
        assertEquals("1 http://example.com tip Sheet1!$A$1:$B$2", links[0].getType() + " " + links[0].getLinkString() + " "
                + links[0].getToolTipString() + " " + links[0].getRange());
        // The range query returns the links that overlap B2:C3, and only the first one does.
        assertEquals("2 http://example.com", links.length + " " + book.getHyperlinks(1, 1, 2, 2)[0].getLinkString());
        book.removeHyperlink(links[0]);
        // When no link overlaps, the query returns null rather than an empty array.
        assertNull(book.getHyperlinks(0, 0, 2, 2));
        assertEquals("go", book.getHyperlinks(0)[0].getToolTipString());
    }

    private static String hidden(CZ book) throws Exception
    {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < 6; r++)
            b.append(book.isRowHidden(r) ? 'H' : '.');
        return b.toString();
    }

    @Test
    void filtersHideRowsUntilAllDataIsShown() throws Exception
    {
        CZ book = new CZ();
        Worksheet sheet = book.sheetImpl();
        // Tabs split columns and newlines split rows, filling A1:B5 with a header and four data
        // rows.
        book.setTabbedText(0, 0, false, "Region\tSales\nEast\t10\nWest\t20\nEast\t30\nNorth\t40");
        U.I_2 filter = sheet.getRange(0, 0, 4, 1).autoFilter();
        sheet.getDataFilter().getAutoFilter(0).I((short)2, "East");
        // Keeping East hides the West and North rows, 2 and 4, and the filter count is one per
        // column of the range.
        assertEquals("2 ..H.H.", filter.getNumFilters() + " " + hidden(book));
        sheet.getDataFilter().getAutoFilter(1).I((short)6, "20");
        // Conditions on two columns combine, so the East 10 row is hidden too and only East 30
        // remains among the East rows.
        assertEquals(".HH.H.", hidden(book));
        sheet.showAllData();
        assertEquals("...... true", hidden(book) + " " + filter.getFilter(0).isShowAll());
        book.setTabbedText(0, 4, false, "Sales\n>15");
        // The criteria in E1:E2 keep Sales above 15, hiding only the row with 10; showAllData had
        // already cleared the column conditions.
        sheet.getRange(0, 0, 4, 1).advancedFilter(sheet.getRange(0, 4, 1, 4), false, true, null);
        assertEquals(".H....", hidden(book));
        sheet.showAllData();
        assertEquals("......", hidden(book));
    }

    @Test
    void aRangeCallThatIsRefusedLeavesTheBookUnlocked() throws Exception
    {
        CZ book = new CZ();
        CellRange range = book.sheetImpl().getRange(0, 0, 1, 1);
        // Each refused call throws, and the last assertion checks that none of them left the group
        // lock held.
        assertThrows(SheetException.class, () -> range.removeSheet(0));
        assertThrows(CI.PC.class, () -> range.getArea(1));
        range.addArea(3, 3, 3, 3);
        // Once a second area is added, reading a single entry from the range is refused.
        assertThrows(SheetException.class, () -> range.getEntry());
        assertFalse(book.sheetImpl().getGroup().hasLock());
    }

    @Test
    void delimitedTextComesInAndGoesOut() throws Exception
    {
        CZ book = new CZ();
        // Commas split fields here, a doubled quote inside quotes stands for one quote, and a
        // quoted comma stays in its field. -1.5e2 is read as a number.
        book.setTabbedText(0, 0, false, "\"say \"\"hi\"\"\",2,x y\n\"a,b\",-1.5e2,");
        assertEquals("2 1 2 2 1", book.getType(0, 0) + " " + book.getType(0, 1) + " " + book.getType(0, 2) + " " + book.getType(1, 0) + " "
                + book.getType(1, 1));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        book.sheetImpl().writeTabbedText(0, 0, 1, 2, false, out::write, null, (short)0);
        // Output ends rows with CR LF and quotes again each field holding a quote or comma. It
        // writes the number as -150 and keeps the empty last field.
        String text = "\"say \"\"hi\"\"\",2,x y\r\n\"a,b\",-150,\r\n";
        assertEquals(text, out.toString());
        out.reset();
        book.sheetImpl().getRange(0, 0, 1, 2).write(out, EF.forCode((short)3));
        assertEquals(text, out.toString());
    }

    @Test
    void delimitedTextWithATooLongFieldIsRefused() throws Exception
    {
        CZ book = new CZ();
        assertThrows(app.core.ResourceException.class, () -> book.setTabbedText(0, 0, false, "a\t" + "x".repeat(40000)));
    }
}
