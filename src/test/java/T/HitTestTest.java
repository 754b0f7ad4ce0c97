package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The cell at a pixel of a 600 by 400 view: headings are 50 pixels wide and 17 high, columns 73
 * pixels and rows 17; -1 stands for a heading.
 */
class HitTestTest
{
    private final CZ book = new CZ();
    private final KL view = book.getSSView();
    private final HK cell = new HK();

    HitTestTest()
    {
        view.setClientRect(0, 0, 600, 400);
    }

    private String at(int x, int y)
    {
        return view.getCellAt(x, y, cell, false) ? cell.getRow() + "," + cell.getCol() + "/" + view.getPane(x, y) : "none";
    }

    @Test
    void headingsAndCellsOfScrolledAndFrozenPanes() throws Exception
    {
        assertEquals("-1,-1/3", at(10, 10));
        assertEquals("-1,0/3", at(100, 10));
        assertEquals("0,-1/3", at(10, 30));
        assertEquals("1,1/3", at(130, 40));
        assertEquals("22,7/3", at(599, 399));
        assertEquals("none", at(700, 10));
        view.setLeftCol(3);
        view.setTopRow(10);
        assertEquals("-1,3/3", at(60, 10));
        assertEquals("10,3/3", at(60, 25));

        // two rows and a column frozen: the headings stay with the top and left panes
        view.setLeftCol(0);
        view.setTopRow(0);
        book.freezePanes(0, 0, 2, 1, false);
        assertEquals("-1,0/3", at(60, 10));
        assertEquals("2,-1/2", at(10, 60));
        assertEquals("-1,1/1", at(150, 10));
        assertEquals("4,2/0", at(200, 100));
        view.setTopRow(20);
        assertEquals("1,0/3", at(60, 40));
        assertEquals("20,0/2", at(60, 60));
        assertFalse(view.getCellAt(-5, 10, cell, false));
    }
}
