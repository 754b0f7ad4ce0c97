package T;

import CI.E_2;
import CI.JD;
import CI.KB;
import CI.R_2;
import CI.SI;
import CI.X_2;
import app.shape.Worksheet;

import java.util.ArrayList;
import java.util.List;

/**
 * A region of one or more areas on a sheet. Subclasses can make their areas anchors through the
 * createArea and removeArea hooks.
 */
public class AG extends JD implements B_2 {
    /** The sheet the region lies on; null when not known. */
    public Worksheet m_sheet;
    private final ArrayList areas = new ArrayList();

    /** Whether an added area is merged with the areas already there. */
    public static final class Coalesce {
        public static final Coalesce YES = new Coalesce();
        public static final Coalesce NO = new Coalesce();

        private Coalesce() {}
    }

    public AG() {}

    public AG(final Worksheet sheet) {
        m_sheet = sheet;
    }

    /** A region of the one area. */
    public AG(final GK area) {
        add(area);
    }

    public AG(final AG region) {
        m_sheet = region.m_sheet;
        add(region);
    }

    /** The hook that makes each new area. */
    protected EK createArea() {
        return new EK();
    }

    /** The hook that takes an area out of the region. */
    protected void removeArea(final EK area) {
        areas.remove(area);
    }

    public int getAreaCount() {
        return areas.size();
    }

    public EK getArea(final int index) {
        return (EK)areas.get(index);
    }

    public EK getAreaConst(final int index) {
        return (EK)areas.get(index);
    }

    /** The areas, in order; the list is the region's own. */
    public List getAreas() {
        return areas;
    }

    public boolean hasArea(final EK area) {
        for (int i = 0; i < areas.size(); i++)
            if (areas.get(i) == area)
                return true;
        return false;
    }

    public EK add(final int row1, final int col1, final int row2, final int col2) {
        final EK area = createArea();
        area.set(row1, col1, row2, col2);
        areas.add(area);
        return area;
    }

    /**
     * With Coalesce.YES the parts of the new area that the region already covers are left out
     * and the region is coalesced; the area returned is then the one that holds the new area's
     * first cell.
     */
    public EK add(final int row1, final int col1, final int row2, final int col2, final Coalesce coalesce) {
        if (coalesce == Coalesce.NO)
            return add(row1, col1, row2, col2);
        ArrayList pieces = new ArrayList();
        pieces.add(new EK(row1, col1, row2, col2));
        for (int i = 0; i < areas.size(); i++) {
            final ArrayList rest = new ArrayList();
            for (int j = 0; j < pieces.size(); j++) {
                final EK[] parts = ((EK)pieces.get(j)).subtract(getArea(i));
                for (int k = 0; k < parts.length; k++)
                    rest.add(parts[k]);
            }
            pieces = rest;
        }
        for (int j = 0; j < pieces.size(); j++)
            add((EK)pieces.get(j));
        coalesce();
        for (int i = 0; i < areas.size(); i++)
            if (getArea(i).contains(row1, col1))
                return getArea(i);
        return null;
    }

    public EK add(final GK area) {
        return add(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
    }

    /** Adds the single cell. */
    public EK add(final int row, final int col) {
        return add(row, col, row, col);
    }

    public void add(final AG region) {
        for (int i = 0; i < region.getAreaCount(); i++)
            add(region.getAreaConst(i));
    }

    /** Takes the area object itself into the region. */
    public void addDirect(final EK area) {
        areas.add(area);
    }

    /** Makes the region the one area. */
    public EK set(final int row1, final int col1, final int row2, final int col2) {
        clear();
        return add(row1, col1, row2, col2);
    }

    /** Takes every area out through the removeArea hook. */
    public void clear() {
        while (!areas.isEmpty())
            removeArea(getArea(areas.size() - 1));
    }

    /** Drops the areas without the hook. */
    public void clearAreas() {
        areas.clear();
    }

    /** Takes out the area that equals the given one, or with same false the given object itself. */
    public void removeArea(final EK area, final boolean same) {
        for (int i = 0; i < areas.size(); i++) {
            final EK a = getArea(i);
            if (same ? a.equals(area) : a == area) {
                removeArea(a);
                return;
            }
        }
    }

    public boolean contains(final int row, final int col) {
        for (int i = 0; i < areas.size(); i++)
            if (getArea(i).contains(row, col))
                return true;
        return false;
    }

    /** Whether one of the areas holds the whole of the given one. */
    public boolean contains(final GK area) {
        for (int i = 0; i < areas.size(); i++)
            if (getArea(i).contains(area))
                return true;
        return false;
    }

    public boolean intersects(final int row1, final int col1, final int row2, final int col2) {
        for (int i = 0; i < areas.size(); i++)
            if (getArea(i).intersects(row1, col1, row2, col2))
                return true;
        return false;
    }

    /** The smallest area that holds all areas; an invalid one for an empty region. */
    public EK getBounds() {
        final EK bounds = new EK(-1, -1, -1, -1);
        for (int i = 0; i < areas.size(); i++) {
            if (i == 0)
                bounds.copy(getArea(i));
            else
                bounds.union(bounds, getArea(i));
        }
        return bounds;
    }

    /** Cuts the area out of the region; an area it splits is replaced by its remaining parts. */
    public void subtract(final GK area) {
        final Object[] before = areas.toArray();
        for (int i = 0; i < before.length; i++) {
            final EK a = (EK)before[i];
            if (!a.intersects(area))
                continue;
            final EK[] parts = a.subtract(area);
            removeArea(a);
            for (int k = 0; k < parts.length; k++)
                add(parts[k]);
        }
    }

    /**
     * Merges the areas: an area inside another is dropped, and of two areas that share a full edge
     * the first takes in the second. Repeats until nothing merges.
     */
    public void coalesce() {
        boolean merged = true;
        while (merged) {
            merged = false;
            for (int i = 0; i < areas.size() && !merged; i++) {
                for (int j = 0; j < areas.size() && !merged; j++) {
                    if (i == j)
                        continue;
                    final EK a = getArea(i);
                    final EK b = getArea(j);
                    if (a.contains(b)) {
                        removeArea(b);
                        merged = true;
                    } else if (a.getCol1() == b.getCol1() && a.getCol2() == b.getCol2() && a.getRow2() + 1 == b.getRow1()
                            || a.getRow1() == b.getRow1() && a.getRow2() == b.getRow2() && a.getCol2() + 1 == b.getCol1()) {
                        // The first area grows in place, so an anchor keeps its place on the sheet.
                        final EK union = new EK();
                        union.union(a, b);
                        a.copy(union);
                        removeArea(b);
                        merged = true;
                    }
                }
            }
        }
    }

    public KB newInstance(final SI si) {
        return new AG();
    }

    public void copy(final X_2 source, final SI si) {
        final AG region = (AG)source;
        clear();
        m_sheet = region.m_sheet;
        add(region);
    }

    /**
     * Writes the areas as reference text, each as WS.formatArea gives it with relative corners (as
     * a reference picked into a formula reads), with sheet's name before each when a sheet is
     * given. Areas are parted by delimiter, or by a comma when it is null. rowRelative is not
     * looked at; textEndAllRows writes an area of whole columns as its column span.
     */
    public static void areasToText(final EK.Array areas, final R_2 text, final boolean rowRelative, final boolean textEndAllRows,
                                   final Worksheet sheet, final E_2 locale, final String delimiter) {
        for (int i = 0; i < areas.getSize(); i++) {
            if (i > 0)
                text.append(delimiter != null ? delimiter : ",");
            final EK area = areas.get(i);
            if (sheet != null)
                WS.formatArea(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(),
                        false, false, false, false, textEndAllRows, text);
            else
                WS.formatArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(),
                        false, false, false, false, textEndAllRows, text);
        }
    }
}
