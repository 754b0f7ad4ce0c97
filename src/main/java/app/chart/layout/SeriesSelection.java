/*
 * Selection of a trace area that mirrors itself onto a second XZ attached to it. setItem hands the
 * item to both, setRegion feeds segments only to the delegate, and render draws this selection and
 * then the delegate. The item must be set before setOffset, delete or getAPISelectionParams, which
 * read it.
 */
package app.chart.layout;

import B.CZ;
import B.FC;
import B.ND;
import B.XZ;
import B.M_2;

public class SeriesSelection extends XZ {
  public CZ item;
  private XZ delegate;
  private M_2 owner;

  public SeriesSelection(M_2 tracelayout) {
    super(tracelayout.m_painter);
    owner = tracelayout;
    delegate = new XZ(m_painter);
    delegate.attach(this, false);
  }

  public void render(P.L_2 devicegraphics, ND selectioninfo) {
    super.render(devicegraphics, selectioninfo);
    delegate.render(devicegraphics, selectioninfo);
  }

  public FC getSelectionItem() {
    return item;
  }

  public void setOffset(int i) {
    super.setOffset(i);
    // The delegate follows the offset only for a tee-top item: an offset of 12 gives it 12, and
    // any other item gives it 0.
    delegate.setOffset(item.isTeeTop() ? i : 0);
  }

  public void setItem(CZ tracearea) {
    item = tracearea;
    delegate.setItem(tracearea);
  }

  public void setRegion(int i, int j, int k, int l, int i1) {
    delegate.setSegment(i, j, k, l, i1);
  }

  // Selectable impl start

  public void delete() {
    item.delete();
  }

  /**
   * params must hold at least two entries: the series index and the item index.
   */
  public void getAPISelectionParams(int[] params) {
    params[0] = item.getSeriesIndex();
    params[1] = item.getIndex();
  }

  /**
   * Only this selection's own segments are used, not the segments given to the delegate through
   * setRegion.
   */
  public void getSelectionRgn(P.TZ selectionregion) {
    int i = getSegmentCount();

    while (i-- > 0)
      ND.addSegmentRegion(selectionregion, getSegment(i), false, true);
  }

  public String getSelectedTip() {
    return m_painter.formatRscString(0x40000008, owner.getSelectedTip());
  }

  public short getSelectedType() {
    return 23;
  }

  // Selectable impl end
}
