/*
 * Checks CZ's recalculation settings. With automatic recalculation off, only a formula just
 * entered is calculated, and the others wait for recalc or for the setting to come back on. With
 * iteration on, circular formulas repeat until the count or the change limit stops them.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RecalcTest
{
    @Test
    void withoutAutoRecalcDependantsWaitForRecalc() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(0, 0, 1);
        book.setFormula(0, 1, "A1+1");
        book.setFormula(0, 2, "B1*10");
        book.setAutoRecalc(false);
        book.setNumber(0, 0, 5);
        book.setFormula(1, 0, "A1*2");
        // B1 and C1 keep 2 and 20 from A1 = 1, while A2, entered after the switch, is 5 * 2 = 10
        // at once.
        assertEquals("2.0 20 10.0", book.getNumber(0, 1) + " " + book.getText(0, 2) + " " + book.getNumber(1, 0));
        book.recalc();
        assertEquals("6.0 60.0", book.getNumber(0, 1) + " " + book.getNumber(0, 2));
        book.setNumber(0, 0, 0);
        // Turning it back on recalculates: with A1 = 0, B1 = 1 and C1 = 10.
        book.setAutoRecalc(true);
        assertEquals(10, book.getNumber(0, 2));
    }

    @Test
    void iterationResolvesACircularReference() throws Exception
    {
        CZ book = new CZ();
        book.setIterationEnabled(true);
        book.setIterationMax(100);
        book.setIterationMaxChange(0.001);
        book.setFormula(0, 0, "B1/2+1");
        book.setFormula(0, 1, "A1");
        book.recalc();
        // Both cells settle where x = x/2 + 1, that is x = 2.
        assertEquals(2, book.getNumber(0, 0), 0.01);
        assertEquals(2, book.getNumber(0, 1), 0.01);
    }

    @Test
    void iterationStopsAtItsCountOrItsChange() throws Exception
    {
        CZ book = new CZ();
        book.setIterationEnabled(true);
        book.setIterationMax(3);
        book.setIterationMaxChange(0);
        book.setFormula(0, 0, "A1+1");
        assertEquals(3, book.getNumber(0, 0));
        book.recalc();
        assertEquals(6, book.getNumber(0, 0));
        // 1, 1.5, 1.75, 1.875, 1.9375: the last step changes the value by no more than 0.1
        CZ other = new CZ();
        other.setIterationEnabled(true);
        other.setIterationMaxChange(0.1);
        other.setFormula(0, 0, "A1/2+1");
        assertEquals(1.9375, other.getNumber(0, 0));
    }
}
