package T;

/**
 * The layout of one pane of a sheet view: its rectangle N (with the header bands it owns) and
 * the rows and columns it shows. Painting the pane comes with the component.
 */
public class XA {
    public final KL m_view;
    /** Pixels per inch of the pane at the view's zoom. */
    public int m_dpi;
    final int pane;
    final P.QZ N = new P.QZ();
    final EE m_rowList;
    final EE m_colList;

    XA(KL view, int pane) {
        this.m_view = view;
        this.pane = pane;
        m_rowList = new EE(view, pane, true);
        m_colList = new EE(view, pane, false);
    }

    /**
     * Puts the row and column at a pixel into cell, -1 where there is none; beyond takes the
     * next index past the last cell shown, headerToFirst takes the first index in a header band.
     */
    void I(int x, int y, HK cell, boolean beyond, boolean headerToFirst) {
        cell.setRow(m_rowList.indexAt(y, beyond, headerToFirst));
        cell.setCol(m_colList.indexAt(x, beyond, headerToFirst));
    }
}
