package T;

import app.shape.PageSetup;

/**
 * The manual page breaks of one direction (rows or columns) of a sheet, kept in ascending order.
 * A break at n starts a new page before row or column n.
 */
public class PA {
    private final PageSetup owner;
    private int[] breaks = new int[0];

    public PA(PageSetup owner) {
        this.owner = owner;
    }

    /** Adds a break; a break that is already there is not added twice. */
    public void add(int rc) {
        if (insert(rc))
            owner.modified();
    }

    /** Removes the break at rc; nothing happens when there is none. */
    public void remove(int rc) {
        int i = find(rc);
        if (i < 0)
            return;
        int[] b = new int[breaks.length - 1];
        System.arraycopy(breaks, 0, b, 0, i);
        System.arraycopy(breaks, i + 1, b, i, b.length - i);
        breaks = b;
        owner.modified();
    }

    public void clear() {
        breaks = new int[0];
    }

    public void copy(PA src) {
        breaks = src.breaks.clone();
    }

    /** Replaces all breaks, as read from a file; the list is sorted and duplicates dropped. */
    public void setBreaks(int[] rcs) {
        breaks = new int[0];
        for (int i = 0; i < rcs.length; i++)
            insert(rcs[i]);
    }

    public int[] getBreaks() {
        return breaks.clone();
    }

    private boolean insert(int rc) {
        int i = find(rc);
        if (i >= 0)
            return false;
        i = -i - 1;
        int[] b = new int[breaks.length + 1];
        System.arraycopy(breaks, 0, b, 0, i);
        b[i] = rc;
        System.arraycopy(breaks, i, b, i + 1, breaks.length - i);
        breaks = b;
        return true;
    }

    private int find(int rc) {
        return java.util.Arrays.binarySearch(breaks, rc);
    }
}
