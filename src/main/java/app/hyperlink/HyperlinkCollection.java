/*
 * Collects a worksheet's links into a list: either all links with an area intersecting a range, or
 * single-cell links over an area together with their cells. Both factories return null, not an
 * empty collection, when nothing matches. In single-cell collections the cells list runs parallel
 * to the links, so entry i of cells belongs to link i, and moveLinkWithCell relies on that.
 */
package app.hyperlink;

import CI.S_2;
import CI.JD;

import T.EK;
import T.DC;
import app.shape.Worksheet;

public class HyperlinkCollection
        extends JD {
    private S_2 hyperlinks;
    /**
     * Set only by getSingleCellLinks; null in collections built by getHyperlinks.
     */
    private S_2 cells;
    static Class hyperlinkClass;
    static Class cellClass;

    HyperlinkCollection() {
        this.hyperlinks = new S_2(HyperlinkCollection.hyperlinkClass == null
                ? (HyperlinkCollection.hyperlinkClass = HyperlinkCollection.resolveClass("app.hyperlink.Hyperlink"))
                : HyperlinkCollection.hyperlinkClass);
    }

    public Hyperlink getHyperlink(final int index) {
        return (Hyperlink) this.hyperlinks.getObject(index);
    }

    public int getHyperlinkCount() {
        return this.hyperlinks.getSize();
    }

    void addHyperlink(final Hyperlink hyperlink) {
        this.hyperlinks.add(hyperlink);
    }

    /**
     * Finds the link at the cell's index in the parallel cells list and moves its bounds so the
     * top-left corner lands at row, col while keeping the size; e.g. a 1x1 link moved to (4, 2)
     * gets bounds (4, 2, 4, 2). Requires a collection from getSingleCellLinks, since cells is null
     * otherwise.
     */
    public void moveLinkWithCell(final DC cell, final int row, final int col) {
        if (cell != null) {
            final int find = this.cells.find(cell);
            if (find != -1) {
                final Hyperlink hyperlink = this.getHyperlink(find);
                final EK area = new EK(hyperlink.getBounds());
                final int nrRows = area.getNrRows();
                final int nrCols = area.getNrCols();
                area.setRow1(row);
                area.setCol1(col);
                area.setRow2(row + nrRows - 1);
                area.setCol2(col + nrCols - 1);
                hyperlink.setBounds(area);
            }
        }
    }

    /**
     * Picks links whose bounds are one cell, intersect the area and cover an existing cell; links
     * over absent cells are skipped.
     */
    public static HyperlinkCollection getSingleCellLinks(final Worksheet sheet, final EK area) {
        HyperlinkCollection hyperlinkCollection = null;
        for (int hyperlinkCount = sheet.getHyperlinkCount(), i = 0; i < hyperlinkCount; ++i) {
            final Hyperlink hyperlink = sheet.getHyperlink(i);
            final EK bounds = hyperlink.getBounds();
            if (area.intersects(bounds) && bounds.getNrRows() == 1 && bounds.getNrCols() == 1) {
                final DC cell = sheet.getCell(bounds.getRow1(), bounds.getCol1());
                if (cell == null) {
                    continue;
                }
                if (hyperlinkCollection == null) {
                    hyperlinkCollection = new HyperlinkCollection();
                    hyperlinkCollection.cells = new S_2(HyperlinkCollection.cellClass == null
                            ? (HyperlinkCollection.cellClass = HyperlinkCollection.resolveClass("T.DC"))
                            : HyperlinkCollection.cellClass);
                }
                hyperlinkCollection.cells.add(cell);
                hyperlinkCollection.addHyperlink(hyperlink);
            }
        }
        return hyperlinkCollection;
    }

    /**
     * Picks links with any area intersecting the rectangle, in the sheet's own order.
     */
    public static HyperlinkCollection getHyperlinks(final Worksheet sheet, final int row1, final int col1,
                                                    final int row2, final int col2) {
        HyperlinkCollection hyperlinkCollection = null;
        for (int hyperlinkCount = sheet.getHyperlinkCount(), i = 0; i < hyperlinkCount; ++i) {
            final Hyperlink hyperlink = sheet.getHyperlink(i);
            if (hyperlink.intersects(row1, col1, row2, col2)) {
                if (hyperlinkCollection == null) {
                    hyperlinkCollection = new HyperlinkCollection();
                }
                hyperlinkCollection.addHyperlink(hyperlink);
            }
        }
        return hyperlinkCollection;
    }

    /**
     * Unlike Hyperlink.loadClass, a missing class raises NoClassDefFoundError with the lookup
     * failure attached as its cause.
     */
    static Class resolveClass(final String name) {
        try {
            return Class.forName(name);
        } catch (final ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
