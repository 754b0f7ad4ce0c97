/*
 * Checks how CZ stores typed entries and direct sets of numbers, texts and formulas, both on the
 * current sheet and on a sheet given by index. It also checks how CZ reports used extents, pastes
 * tab-separated text, and converts between cell positions and reference text. Rows and columns are
 * zero-based.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CellEntryTest
{
    @Test
    void entriesAreTakenAsAUserTypesThem() throws Exception
    {
        CZ book = new CZ();
        book.setEntry(0, 0, "12.5");
        book.setEntry(0, 1, "hello");
        book.setEntry(0, 2, "'123");
        book.setEntry(0, 3, "=A1*2");
        book.setEntry(0, 4, "50%");
        // Type 1 is a number and type 2 is text. The leading apostrophe stores "123" as text. A
        // formula entry gives type -1, drops the "=", and shows 25 from 12.5 * 2. "50%" stores 0.5
        // but keeps its display.
        assertEquals("1 2 123 2 -1 25 A1*2 0.5 50%", book.getType(0, 0) + " " + book.getType(0, 1) + " " + book.getText(0, 2) + " "
                + book.getType(0, 2) + " " + book.getType(0, 3) + " " + book.getText(0, 3) + " " + book.getFormula(0, 3) + " "
                + book.getNumber(0, 4) + " " + book.getFormattedText(0, 4));
        // an empty entry empties the cell, and what refers to it reads 0
        book.setEntry(0, 0, "");
        assertEquals("0 0", book.getType(0, 0) + " " + book.getText(0, 3));
    }

    @Test
    void settersAndGettersOnThisOrAnotherSheet() throws Exception
    {
        CZ book = new CZ();
        book.setNumSheets(2);
        book.setNumber(0, 0, 1234.5);
        book.setText(0, 1, "42");
        // A1+B1 gives 1276.5, because the text "42" is added in as 42.
        book.setFormula(0, 2, "A1+B1");
        // The four-argument forms take a sheet index first; this cell on the second sheet copies
        // C1 of the first sheet.
        book.setEntry(1, 0, 0, "=Sheet1!C1");
        // A2 of the second sheet is half of its A1, which gives 638.25.
        book.setFormula(1, 1, 0, "A1/2");
        book.setText(1, 2, 0, "x");
        book.setNumber(1, 3, 0, 7);
        assertEquals("2 42 1276.5 A1+B1", book.getType(0, 1) + " " + book.getText(0, 1) + " " + book.getNumber(0, 2) + " "
                + book.getFormula(0, 2));
        assertEquals("1276.5 638.25 x 7.0 A1/2", book.getText(1, 0, 0) + " " + book.getNumber(1, 1, 0) + " " + book.getText(1, 2, 0) + " "
                + book.getNumber(1, 3, 0) + " " + book.getFormula(1, 1, 0));
    }

    @Test
    void lastRowAndColumnFollowTheEntries() throws Exception
    {
        CZ book = new CZ();
        // -1 means there is no used row or column.
        assertEquals("-1 -1", book.getLastRow() + " " + book.getLastCol());
        book.setNumber(3, 1, 1);
        book.setText(1, 4, "a");
        // Row 3 holds only column 1 and row 1 ends at column 4, so the overall last column is 4.
        assertEquals("3 4 1 4", book.getLastRow() + " " + book.getLastCol() + " " + book.getLastColForRow(3) + " " + book.getLastColForRow(1));
    }

    @Test
    void tabbedTextFillsCellsAndGivesItsRange() throws Exception
    {
        CZ book = new CZ();
        // Tabs separate columns and newlines separate rows, starting at row 2, column 1. The
        // widest line has three fields, so the range reaches column 3. Numeric fields are stored
        // as numbers.
        CG range = book.setTabbedText(2, 1, true, "1\t2\tz\n3\tx");
        assertEquals("2,1:3,3", range.getRow1() + "," + range.getCol1() + ":" + range.getRow2() + "," + range.getCol2());
        assertEquals("1.0 2.0 z 3.0 x", book.getNumber(2, 1) + " " + book.getNumber(2, 2) + " " + book.getText(2, 3) + " "
                + book.getNumber(3, 1) + " " + book.getText(3, 2));
    }

    @Test
    void cellAndRangeTexts() throws Exception
    {
        CZ book = new CZ();
        book.setNumSheets(2);
        CG range = book.formulaToRangeRef("Sheet2!B2:C5");
        // Row 2, column 3 is D3, and the flag adds the $ signs. B2:C5 becomes rows 1 to 4 and
        // columns 1 to 2.
        assertEquals("$D$3 D3 1,1:4,2 Sheet2", book.formatRCNr(2, 3, true) + " " + book.formatRCNr(2, 3, false) + " " + range.getRow1()
                + "," + range.getCol1() + ":" + range.getRow2() + "," + range.getCol2() + " " + range.getSheet1().getName());
    }
}
