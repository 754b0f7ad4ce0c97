package app.chart.layout;

import B.M_2;

/**
 * Renders its own segments and then the delegate, which holds the region set through setRegion.
 */
class SeriesSelection extends SegmentSelection {
  TraceArea item;
  private SegmentSelection delegate;
  private M_2 owner;

  SeriesSelection(M_2 tracelayout) {
    super(tracelayout.m_painter);
    owner = tracelayout;
    delegate = new SegmentSelection(m_painter);
    delegate.attach(this, false);
  }

  void render(P.L_2 devicegraphics, SelectionInfo selectioninfo) {
    super.render(devicegraphics, selectioninfo);
    delegate.render(devicegraphics, selectioninfo);
  }

  SelectionItem getSelectionItem() {
    return item;
  }

  /**
   * The delegate keeps the offset only for tee-top items and is reset to 0 otherwise; setItem must
   * run first because item is dereferenced here.
   */
  void setOffset(int i) {
    super.setOffset(i);
    delegate.setOffset(item.isTeeTop() ? i : 0);
  }

  void setItem(TraceArea tracearea) {
    item = tracearea;
    delegate.setItem(tracearea);
  }

  void setRegion(int i, int j, int k, int l, int i1) {
    delegate.setSegment(i, j, k, l, i1);
  }

  // Selectable impl start

  public void delete() {
    item.delete();
  }

  /**
   * params needs at least two slots: the series index, then the item index.
   */
  public void getAPISelectionParams(int[] params) {
    params[0] = item.getSeriesIndex();
    params[1] = item.getIndex();
  }

  /**
   * Only this selection's own segments are added; the delegate's region is not included.
   */
  public void getSelectionRgn(P.TZ selectionregion) {
    int i = getSegmentCount();

    while (i-- > 0)
      SelectionInfo.addSegmentRegion(selectionregion, getSegment(i), false, true);
  }

  public String getSelectedTip() {
    return m_painter.formatRscString(0x40000008, owner.getSelectedTip());
  }

  public short getSelectedType() {
    return 23;
  }

  // Selectable impl end
}
