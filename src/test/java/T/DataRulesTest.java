/*
 * Exercises cell data validation, sheet and book protection, sorting and subtotals through the
 * book's public calls. Each test builds a fresh book, so no state carries between tests. Two
 * helpers turn outcomes into strings. enter records one '+' or '-' per attempted entry, and cells
 * joins cell texts row by row. That lets a single assertEquals check a whole run of entries or a
 * whole grid.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.shape.ValidationException;
import org.junit.jupiter.api.Test;

class DataRulesTest
{
    /**
     * Builds a rule whose formulas are read relative to column A of the given row and sets its
     * error text to "no " plus the row. It selects that one cell first, because setDataValidation
     * acts on the current selection. The rule is returned so a caller can reapply it to a wider
     * range or change it further.
     */
    private static OD rule(CZ book, int row, int type, int operator, String formula1, String formula2) throws Exception
    {
        OD rule = book.CreateDataValidation();
        rule.setType(type);
        rule.setOperator(operator);
        rule.setFormula1(formula1, row, 0);
        rule.setFormula2(formula2, row, 0);
        rule.setErrorBoxText("no " + row);
        book.setSelection(row, 0, row, 0);
        book.setDataValidation(rule);
        return rule;
    }

    // "+" where the entry is taken, "-" where it is refused
    private static String enter(CZ book, int row, String... entries) throws Exception
    {
        StringBuilder b = new StringBuilder();
        for (String entry : entries)
        {
            try
            {
                // A refused entry throws ValidationException, which is caught so the remaining
                // entries still run; any other exception ends the test.
                book.setEntry(row, 0, entry);
                b.append('+');
            }
            catch (ValidationException e)
            {
                b.append('-');
            }
        }
        return b.toString();
    }

    @Test
    void aBrokenRuleRefusesTheEntryWithItsError() throws Exception
    {
        CZ book = new CZ();
        OD rule = rule(book, 0, OD.eInteger, OD.eBetween, "1", "10");
        // Reapplying the same rule to A1:A4 extends it, while A5 stays without a rule, hence the
        // null below.
        book.setSelection(0, 0, 3, 0);
        book.setDataValidation(rule);
        assertEquals("1 null", book.getValidation(3, 0).getFormula1(0, 0) + " " + book.getValidation(4, 0));
        book.setEntry(2, 0, "5");
        // The message is the error text set when the rule was built for row 0, and the refused
        // entry leaves the earlier 5 in place.
        assertEquals("no 0", assertThrows(ValidationException.class, () -> book.setEntry(2, 0, "50")).getLocalizedMessage());
        assertEquals("5", book.getText(2, 0));
    }

    @Test
    void eachKindOfRuleComparesByItsOperator() throws Exception
    {
        CZ book = new CZ();
        book.setText(0, 3, "red");
        book.setNumber(1, 3, 7);
        // Row 0 refuses 5 because it lies inside 1..10, takes 11, and refuses 11.5 and x as not
        // integers.
        rule(book, 0, OD.eInteger, OD.eNotBetween, "1", "10");
        rule(book, 1, OD.eDecimal, OD.eGreater, "0.5", null);
        // List rules match without regard to case. The quoted list takes b and A but not c. The
        // range list reads D1:D2, so RED matches red and 7 matches the number 7, while 8 does not.
        rule(book, 2, OD.eUser, 0, "\"a,b\"", null);
        rule(book, 3, OD.eUser, 0, "$D$1:$D$2", null);
        rule(book, 4, OD.eDate, OD.eGreaterOrEqual, "DATE(2024,1,1)", null);
        // Text length counts typed characters even for a numeric entry, so 1234, with four digits,
        // is refused just like abcd.
        rule(book, 5, OD.eTextLength, OD.eLessOrEqual, "3", null);
        // The warning style is set after the rule was applied, yet the test expects 5 to be taken
        // even though it breaks the less-than-0 rule.
        rule(book, 6, OD.eInteger, OD.eLess, "0", null).setErrorStyle(OD.eWarning);
        assertEquals("-+-- +- ++- ++- +- +-- +", enter(book, 0, "5", "11", "11.5", "x") + " " + enter(book, 1, "0.75", "0.5") + " "
                + enter(book, 2, "b", "A", "c") + " " + enter(book, 3, "RED", "7", "8") + " " + enter(book, 4, "1/1/2024", "12/31/2023")
                + " " + enter(book, 5, "abc", "abcd", "1234") + " " + enter(book, 6, "5"));
    }

    @Test
    void lockedCellsRefuseEditsUnderProtection() throws Exception
    {
        CZ book = new CZ();
        KC open = book.getCellFormat(0, 1, 0, 1);
        open.setLocked(false);
        book.setCellFormat(open, 0, 1, 0, 1);
        book.setEnableProtection(true);
        assertThrows(J_2.class, () -> book.setEntry(0, 0, "x"));
        book.setEntry(0, 1, "y");
        book.setEnableProtection(false);
        book.setEntry(0, 0, "x");
        book.setSheetProtection(0, true, "pw", 0);
        assertThrows(J_2.class, () -> book.setEntry(0, 0, "z"));
        // A wrong password leaves the sheet protected; only the password it was protected with
        // lifts it.
        assertThrows(J_2.class, () -> book.setSheetProtection(0, false, "bad", 0));
        assertEquals(true, book.isSheetProtected(0));
        book.setSheetProtection(0, false, "pw", 0);
        assertEquals("false x y", book.isSheetProtected(0) + " " + book.getText(0, 0) + " " + book.getText(0, 1));
        book.setBookProtection(true, "bk", Integer.MIN_VALUE);
        assertThrows(J_2.class, () -> book.insertSheets(0, 1));
        assertThrows(J_2.class, () -> book.setBookProtection(false, "no", 0));
        book.setBookProtection(false, "bk", 0);
        book.insertSheets(0, 1);
        assertEquals(2, book.getNumSheets());
    }

    /**
     * Appends each cell's text across the rectangle and a comma after the last column of every
     * row, so a row holding b and 0 reads b0,.
     */
    private static String cells(CZ book, int row1, int col1, int row2, int col2) throws Exception
    {
        StringBuilder b = new StringBuilder();
        for (int r = row1; r <= row2; r++)
            for (int c = col1; c <= col2; c++)
                b.append(book.getText(r, c)).append(c < col2 ? "" : ",");
        return b.toString();
    }

    @Test
    void sortOrdersRowsOrColumnsByTheKeys() throws Exception
    {
        CZ book = new CZ();
        String[] keys = {"b", "a", "c", "a", "b"};
        for (int r = 0; r < 5; r++)
        {
            book.setText(r, 0, keys[r]);
            book.setNumber(r, 1, r);
        }
        // Keys are 1-based columns within the range, positive for ascending and negative for
        // descending. Here A is sorted ascending with ties broken by B descending, so the two a
        // rows come out as a3 before a1.
        book.sort(0, 0, 4, 1, true, new int[] {1, -2});
        assertEquals("a3,a1,b4,b0,c2,", cells(book, 0, 0, 4, 1));
        // B descending alone reorders the B values 3,1,4,0,2 to 4,3,2,1,0; B has no ties, so no
        // later key is needed to settle the order.
        book.sort3(0, 0, 4, 1, true, -2, 0, 1);
        assertEquals("b4,a3,c2,a1,b0,", cells(book, 0, 0, 4, 1));
        // With false the columns are sorted by the first row instead: the number 4 goes ahead of
        // the text b, so both rows swap their two cells.
        book.sort(0, 0, 1, 1, false, new int[] {1});
        assertEquals("4b,3a,", cells(book, 0, 0, 1, 1));
    }

    @Test
    void sortPutsNumbersBeforeTextsKeepsTiesAndLeavesBlanksLast() throws Exception
    {
        CZ book = new CZ();
        String[] keys = {"b", "10", "A", "", "2", "a", "TRUE"};
        for (int r = 0; r < keys.length; r++)
        {
            // setEntry parses its input, so 10 and 2 become numbers and TRUE a boolean, unlike
            // setText in the previous test.
            book.setEntry(r, 0, keys[r]);
            book.setNumber(r, 1, r);
        }
        book.sort(0, 0, 6, 1, true, new int[] {1});
        // Ascending puts numbers first by value (2 before 10), then text without regard to case,
        // then the boolean, with the blank row last. A stays before a because tied keys keep their
        // order.
        assertEquals("24,101,A2,a5,b0,TRUE6,3,", cells(book, 0, 0, 6, 1));
        book.sort(0, 0, 6, 1, true, new int[] {-1});
        // Descending reverses the type order, but A and a keep their original order and the blank
        // still comes last.
        assertEquals("TRUE6,b0,A2,a5,101,24,3,", cells(book, 0, 0, 6, 1));
    }

    @Test
    void subTotalInsertsSubtotalRowsAndAGrandTotal() throws Exception
    {
        CZ book = new CZ();
        String[] groups = {"East", "East", "West", "West", "West"};
        for (int r = 0; r < 5; r++)
        {
            book.setText(r, 0, groups[r]);
            book.setNumber(r, 1, r + 1);
        }
        // Groups by column index 0 and totals column index 1, zero-based unlike the sort keys.
        // Each inserted total row pushes later rows down, so 5 rows become 8.
        book.subTotal(0, 0, 4, 1, 0, new int[] {1});
        book.recalc();
        assertEquals("East1,East2,East Total3,West3,West4,West5,West Total12,Grand Total15,", cells(book, 0, 0, 7, 1));
        // The grand total's range spans the group total rows too, yet evaluates to 15 rather than
        // 30, since SUBTOTAL skips other SUBTOTAL results. Detail rows sit at outline level 2 and
        // the grand total row at 0.
        assertEquals("SUBTOTAL(9,$B$4:$B$6) SUBTOTAL(9,$B$1:$B$7) true 2 0", book.getFormula(6, 1) + " " + book.getFormula(7, 1) + " "
                + book.getCellFormat(6, 0, 6, 0).getFontFormat().isBold() + " " + book.getRowOutlineLevel(1) + " " + book.getRowOutlineLevel(7));
    }
}
