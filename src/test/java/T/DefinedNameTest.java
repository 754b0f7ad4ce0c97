/*
 * Checks defined names: how they are listed and looked up, how formulas use them, and what a name
 * defined relative to the active cell means.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DefinedNameTest
{
    @Test
    void namesAreListedAndFound() throws Exception
    {
        CZ book = new CZ();
        book.setDefinedName("Vals", "$A$1:$A$2");
        book.setDefinedName("Rate", "0.5");
        // Names are numbered from 1 in the order defined. A string lookup works both ways, from a
        // name to its definition and from a definition back to its name.
        assertEquals("2 Vals Rate $A$1:$A$2 Vals", book.getDefinedNameCount() + " " + book.getDefinedName(1) + " " + book.getDefinedName(2)
                + " " + book.getDefinedName("Vals") + " " + book.getDefinedName("$A$1:$A$2"));
        assertThrows(CI.MC.class, () -> book.getDefinedName(0));
        assertThrows(CI.MC.class, () -> book.getDefinedName(3));
    }

    @Test
    void formulasUseNames() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(0, 0, 3);
        book.setNumber(1, 0, 4);
        book.setDefinedName("Vals", "$A$1:$A$2");
        book.setDefinedName("Rate", "0.5");
        // SUM(Vals) is 3+4=7, and times 0.5 that gives 3.5. After Rate becomes 2 and a recalc, 7*2
        // gives 14.
        book.setFormula(2, 0, "SUM(Vals)*Rate");
        assertEquals("3.5 SUM(Vals)*Rate", book.getNumber(2, 0) + " " + book.getFormula(2, 0));
        book.setDefinedName("Rate", "2");
        book.recalc();
        assertEquals(14, book.getNumber(2, 0));
        // an emptied name leaves the list, and the formula no longer knows it
        book.setDefinedName("Rate", "");
        book.recalc();
        assertEquals("1 #NAME?", book.getDefinedNameCount() + " " + book.getText(2, 0));
    }

    @Test
    void aRelativeNameIsReadFromTheCellUsingIt() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(4, 0, 8);
        book.setActiveCell(0, 1);
        // Defined while B1 is active, A1 here means the cell one column to the left in the same
        // row. From B5 it reads A5's 8, giving 16, and from A1 no column lies to the left, giving
        // #REF!.
        book.setDefinedName("Left", "A1");
        book.setFormula(4, 1, "Left*2");
        book.setFormula(0, 0, "Left");
        assertEquals("16.0 #REF!", book.getNumber(4, 1) + " " + book.getText(0, 0));
    }
}
