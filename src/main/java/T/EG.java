package T;

/**
 * The related books: books that refer to one another share one change counter. Every change to a
 * cell takes a new count, so the calc engine can tell which books changed since their last
 * recalculation. (app.shape.RelatedBooks is this class.)
 */
public class EG {
    private int m_iChangeCount = 1;
    /** The count taken when cells were last cleared; empty positions report it as their count. */
    public int m_iCellsClearedChangeCount = 1;
    private boolean m_bLookAtStableCells;

    /** Takes and returns a new change count. */
    public int getNewChangeCount() {
        return ++m_iChangeCount;
    }

    /** Returns the last change count taken. */
    public int getChangeCount() {
        return m_iChangeCount;
    }

    /** Records that cells were removed. */
    public void clearedCells() {
        m_iCellsClearedChangeCount = getNewChangeCount();
    }

    /**
     * Records that a cell that had not changed since loading (count 1 or less) changes now, so
     * the next recalculation cannot skip the stable cells.
     */
    public void setLookAtStableCells() {
        m_bLookAtStableCells = true;
    }

    /** Returns and clears the stable-cells mark. */
    boolean takeLookAtStableCells() {
        final boolean look = m_bLookAtStableCells;
        m_bLookAtStableCells = false;
        return look;
    }
}
