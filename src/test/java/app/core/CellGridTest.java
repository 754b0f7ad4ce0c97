/*
 * Checks that resizing a CellGrid keeps the values that still fit and starts new cells empty, and
 * that copy gives the copy its own cell objects, equal to the originals until one of them changes.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CellGridTest
{
    @Test
    void resizesKeepingValuesAndCopiesIntoOwnCells()
    {
        CellGrid grid=new CellGrid();
        grid.setSize(2,2);
        grid.getValue(1,1).setNumber(4);
        grid.setSize(3,3);
        assertEquals(4,grid.getValue(1,1).getNumber());
        assertTrue(grid.getValue(2,2).isEmpty());
        grid.getValue(2,2).setText("x");
        CellGrid copy=new CellGrid();
        copy.copy(grid);
        assertTrue(copy.equals(grid));
        assertNotSame(grid.getValue(2,2),copy.getValue(2,2));
        copy.getValue(2,2).setText("y");
        assertFalse(copy.equals(grid));
        grid.setSize(1,3);
        assertEquals(1,grid.getRowCount());
        // Shrinking to one row drops row 1, so it has no allocated columns.
        assertEquals(0,grid.getAllocedColLength(1));
    }
}
