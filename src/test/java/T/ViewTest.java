/*
 * Checks the view side of CZ. View settings saved to a book reach the next CZ built on it, and
 * attaching another book leaves both locks free. Cell ranges and object positions map to pixels,
 * and frozen panes hold their place while the rest scrolls.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class ViewTest
{
    @Test
    void keepsItsSettingsForTheNextView() throws Exception
    {
        CZ book = new CZ();
        book.setViewScale(150);
        book.setShowGridLines(false);
        book.setShowZeroValues(false);
        book.setShowHScrollBar((short)0);
        book.setShowVScrollBar((short)1);
        book.setShowTabs((short)0);
        book.setShowEditBar(false);
        book.setSheetViewType(1);
        // Saving the view info puts the settings in the book, so the CZ built on it reads them
        // back.
        book.saveViewInfo();
        CZ next = new CZ(book.getBook());
        assertEquals("150 false false 0 1 0 1", next.getViewScale() + " " + next.isShowGridLines() + " " + next.isShowZeroValues() + " "
                + next.getShowHScrollBar() + " " + next.getShowVScrollBar() + " " + next.getShowTabs() + " " + next.getSheetViewType());
    }

    @Test
    void showingAnotherBookLeavesTheFirstUnlocked() throws Exception
    {
        CZ book = new CZ();
        UI first = book.bookImpl();
        book.attach(new CZ());
        assertFalse(first.getGroup().hasLock());
        assertFalse(book.bookImpl().getGroup().hasLock());
    }

    @Test
    void mapsRangesAndObjectsToPixels() throws Exception
    {
        CZ book = new CZ();
        book.getSSView().setClientRect(0, 0, 800, 600);
        Rectangle a1 = new Rectangle();
        Rectangle b2c3 = new Rectangle();
        assertEquals(1, book.rangeToPixels(0, 0, 0, 0, a1));
        book.rangeToPixels(1, 1, 2, 2, b2c3);
        // Cells have equal widths and heights here, so B2:C3 starts at A1's far corner and spans
        // two cells each way.
        assertEquals(new Rectangle(a1.x + a1.width, a1.y + a1.height, 2 * a1.width, 2 * a1.height), b2c3);
        // objects lie at column and row positions, the fraction within the cell
        Rectangle object = new Rectangle();
        // Column 1, row 1 to column 3, row 3 is the same area as B2:C3.
        assertEquals(1, book.objectPosToPixels(1, 1, 3, 3, object));
        assertEquals(b2c3, object);
        book.setViewScale(200);
        book.objectPosToPixels(0, 0, 1.5, 1, object);
        book.rangeToPixels(0, 0, 0, 0, a1);
        // At 200 % the position 1.5 ends halfway through column B, so the width is one and a half
        // of A1's, with the half rounded down.
        assertEquals(new Rectangle(a1.x, a1.y, a1.width + a1.width / 2, a1.height), object);
        // A return of 0 means the range lies outside the view; row 1000 is far beyond 600 pixels.
        assertEquals(0, book.rangeToPixels(1000, 0, 1000, 0, new Rectangle()));
    }

    @Test
    void frozenPanesStayWhileTheRestScrolls() throws Exception
    {
        CZ book = new CZ();
        book.getSSView().setClientRect(0, 0, 800, 600);
        Rectangle a1 = new Rectangle();
        book.rangeToPixels(0, 0, 0, 0, a1);
        book.freezePanes(0, 0, 2, 1, false);
        book.setActiveCell(500, 50);
        book.showActiveCell();
        Rectangle r = new Rectangle();
        assertEquals(1, book.rangeToPixels(0, 0, 0, 0, r));
        assertEquals(a1, r);
        assertEquals(1, book.rangeToPixels(500, 50, 500, 50, r));
        // Row 11 is neither frozen nor in the area scrolled to near row 500.
        assertEquals(0, book.rangeToPixels(10, 0, 10, 0, r));
        book.unfreezePanes();
        assertEquals(0, book.rangeToPixels(500, 50, 500, 50, r));
        assertEquals(1, book.rangeToPixels(0, 0, 0, 0, r));
    }
}
