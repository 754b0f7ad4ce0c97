/*
 * Enters 1 and 2 in A1:A2 and SUM(A1:A2) in A3, which gives 3 as a number and as formatted text,
 * and 12 after A1 becomes 10 and the book is recalculated.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StartTest
{
    @Test
    void aSumFollowsItsInputs() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(0, 0, 1);
        book.setNumber(1, 0, 2);
        book.setFormula(2, 0, "SUM(A1:A2)");
        book.recalc();
        assertEquals(3, book.getNumber(2, 0));
        assertEquals("3", book.getFormattedText(2, 0));
        book.setNumber(0, 0, 10);
        book.recalc();
        assertEquals(12, book.getNumber(2, 0));
    }
}
