/*
 * Tests ChartImpl over the chart of a chart object added to a book. Titles set through plain and
 * Local setters read back through matching getters. An axis index that does not exist throws
 * ErrorTypes and leaves the chart's group unlocked. setDefaults turns 3-D drawing on, and
 * clone(null) keeps the titles.
 */
package app.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import T.CZ;
import T.DJ;
import T.HS;

/**
 * The titles of a chart kept as values (ChartImpl) beside the data of a chart from cells.
 */
class ChartImplTest
{
    @Test
    void titlesAreKeptAndAWrongAxisLeavesTheBookUnlocked() throws Exception
    {
        CZ book = new CZ();
        // Object type 4 is added over the given cell span, and its chart implementation is taken
        // from the object.
        DJ chart = ((HS)book.addObject((short)4, 1, 5, 6, 20)).getFcChartImpl();
        ChartImpl titles = new ChartImpl(chart);
        titles.setTitle("Sales");
        titles.setAxisTitle((short)0, 0, "Month");
        titles.setAxisTitleLocal((short)1, 0, "Amount");
        assertEquals("Sales", titles.getTitle());
        assertEquals("Month", titles.getAxisTitle((short)0, 0));
        // The Value getter returns a title object whose text matches the plain getter.
        assertEquals("Month", titles.getAxisTitleValue((short)0, 0).getText());
        assertEquals("Amount", titles.getAxisTitleLocal((short)1, 0));
        // Title index 3 on axis 1 is refused by both the getter and the Local setter.
        assertThrows(ErrorTypes.class, () -> titles.getAxisTitle((short)1, 3));
        assertThrows(ErrorTypes.class, () -> titles.setAxisTitleLocal((short)1, 3, "x"));
        // The refused calls released the group's lock.
        assertFalse(chart.getChart().getGroup().hasLock());
        titles.setDefaults();
        assertTrue(chart.getChart().do3Dimensional());
    }

    @Test
    void aCopyKeepsTheTitles() throws Exception
    {
        CZ book = new CZ();
        DJ chart = ((HS)book.addObject((short)4, 1, 5, 6, 20)).getFcChartImpl();
        ChartImpl titles = new ChartImpl(chart);
        titles.setTitle("Sales");
        titles.setAxisTitle((short)1, 0, "Amount");
        ChartImpl copy = (ChartImpl)titles.clone(null);
        assertEquals("Sales", copy.getTitle());
        assertEquals("Amount", copy.getAxisTitle((short)1, 0));
    }
}
