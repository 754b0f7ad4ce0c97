package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.shape.ErrorTypes;
import org.junit.jupiter.api.Test;

class FormulaTest
{
    // The texts of the formulas' results, entered one per row in column E.
    private static String results(CZ book, String... formulas) throws Exception
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < formulas.length; i++)
        {
            book.setFormula(i, 4, formulas[i]);
            s.append(i == 0 ? "" : " ").append(book.getText(i, 4));
        }
        return s.toString();
    }

    @Test
    void operatorsKeepTheirPrecedence() throws Exception
    {
        CZ book = new CZ();
        assertEquals("7 9 4 64 18 1 0 1.1 33 -6 0.5",
                results(book, "1+2*3", "(1+2)*3", "-2^2", "2^3^2", "2*3^2", "12/4/3", "3-2-1", "1+10%", "1+2&3", "2*-3", "2^-1"));
        // comparisons come last and give logicals: 1+2>2 is TRUE, and (1=1)=1 compares a logical with a number
        book.setFormula(0, 0, "1+2>2");
        book.setFormula(0, 1, "1=1=1");
        book.setFormula(0, 2, "\"a\"&1=\"a1\"");
        assertEquals("-3 1.0 0.0 1.0", book.getType(0, 0) + " " + book.getNumber(0, 0) + " " + book.getNumber(0, 1) + " " + book.getNumber(0, 2));
    }

    @Test
    void referencesRangesAndOtherSheets() throws Exception
    {
        CZ book = new CZ();
        book.setNumSheets(2);
        book.setSheetName(1, "My Data");
        for (int i = 0; i < 3; i++)
        {
            book.setNumber(i, 0, i + 1);
        }
        book.setNumber(1, 0, 0, 10);
        assertEquals("6 16 4 3 8 20",
                results(book, "SUM(A1:A3)", "$A$1+A$2+$A3+'My Data'!A1", "SUM(A1:A3 A2:B2)*2", "SUM((A1,A2))", "AVERAGE(A1:A3)*MAX(A1,4)", "SUM('My Data'!A1:A2)*2"));
        assertEquals("$A$1+A$2+$A3+'My Data'!A1", book.getFormula(1, 4));
    }

    @Test
    void functionsTheCodeNames() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(0, 0, 1);
        book.setNumber(1, 0, 2);
        book.setFormula(2, 0, "SUBTOTAL(9,A1:A2)");
        // SUBTOTAL leaves out the subtotals within its range; DATE and TIME give serial numbers
        assertEquals("3 3 1.5 43861 0.5 y", results(book, "SUBTOTAL(9,A1:A3)", "SUM(A1:A2)", "SUBTOTAL(1,A1:A3)", "DATE(2020,1,31)",
                "TIME(12,0,0)", "IF(A2>A1,\"y\",\"n\")"));
    }

    @Test
    void errorValuesShowAsText() throws Exception
    {
        CZ book = new CZ();
        assertEquals("#DIV/0! #REF! #NAME? #NAME? #VALUE! #N/A",
                results(book, "1/0", "#REF!", "Nope()", "Nope+1", "\"x\"*2", "NA()"));
        assertEquals(-4, book.getType(0, 4));
    }

    @Test
    void aBadFormulaIsRefused() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(0, 0, 5);
        assertSame(ErrorTypes.eBadFormula, assertThrows(ErrorTypes.class, () -> book.setFormula(0, 0, "1+*2")).getType());
        assertSame(ErrorTypes.eBadFormula, assertThrows(ErrorTypes.class, () -> book.setEntry(0, 0, "=SUM(1,")).getType());
        assertEquals(5, book.getNumber(0, 0));
    }

    @Test
    void errorsPropagateUntilCaught() throws Exception
    {
        CZ book = new CZ();
        book.setFormula(9, 0, "1/0");
        // the left operand's error wins; a branch not taken and ISERROR stop the error
        assertEquals("#DIV/0! #DIV/0! #N/A #DIV/0! #N/A #DIV/0! 2 -1 #DIV/0!",
                results(book, "A10+1", "1/0+#N/A", "#N/A+1/0", "-SUM(1,A10)", "SUM(2,#N/A)", "\"a\"&A10", "IF(FALSE,A10,2)",
                        "IF(ISERROR(A10),-1,1)", "A10=1"));
    }

    @Test
    void copiedFormulasMoveTheirRelativeReferences() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(0, 0, 1);
        book.setNumber(1, 0, 2);
        book.setFormula(1, 1, "A1+$A$1+A$1+$A1+SUM(A1:A2)");
        book.copyRange(1, 1, 1, 1, book, 2, 2, 2, 2);
        assertEquals("B2+$A$1+B$1+$A2+SUM(B2:B3) 17.0", book.getFormula(2, 2) + " " + book.getNumber(2, 2));
        book.copyRange(1, 1, 1, 1, book, 0, 0, 0, 0);
        // copied to the top left corner, the relative parts point off the sheet
        assertEquals("#REF!+$A$1+#REF!+#REF!+SUM(#REF!)", book.getFormula(0, 0));
    }

    @Test
    void anAreaListStopsAtItsFirstError() throws Exception
    {
        CZ book = new CZ();
        book.setFormula(0, 0, "1/0");
        book.setFormula(1, 0, "NA()");
        assertEquals("#DIV/0!", results(book, "SUM((A1,A2))"));
    }

    @Test
    void countPassesErrorsByAndOffsetSpansItsSize() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(0, 0, 1);
        book.setFormula(1, 0, "1/0");
        book.setNumber(2, 0, 2);
        book.setNumber(0, 1, 3);
        book.setNumber(1, 1, 4);
        // COUNT counts the numbers past an error, and a negative height runs up from the start
        assertEquals("2 2 7 1",
                results(book, "COUNT(A1:A3)", "COUNT(1,\"a\",2)", "SUM(OFFSET(B2,0,0,-2))", "ROWS(OFFSET(B2,0,0,-1))"));
    }

    @Test
    void functionNamesAreFoundInAnyLocale() throws Exception
    {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try
        {
            assertEquals("1 2 2", results(new CZ(), "min(1,2)", "if(1,2,3)", "iferror(1/0,2)"));
        }
        finally
        {
            java.util.Locale.setDefault(locale);
        }
    }
}
