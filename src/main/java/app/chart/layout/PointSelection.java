/*
 * Selectable set of rectangles for one series in a layout. The layout appends rectangles through
 * addPoint. paintOrHitTest either draws them with the series' pen and fill or, when it gets no
 * graphics, hit-tests the selection point against them. setSeries and refresh empty the set, and
 * setSeries must run before any method that reads the series. Type 17 selects the rectangle brush
 * and a separate tip string.
 */
package app.chart.layout;

import B.HZ;
import B.LD;
import B.ND;
import B.P_2;
import B.ZZ;
import B.IF;
import B.YC;

public class PointSelection implements LD {

  private P_2 series;
  private IF parent;
  private short type;
  private CI.OD rectangles;
  static Class rectangleClass;

  public PointSelection(IF layout, short type) {
    parent = layout;
    this.type = type;
    rectangles = new CI.OD(
        rectangleClass == null ? (rectangleClass = classForName("P.RZ"))
            : rectangleClass);
  }

  /**
   * The list grows by one, and the new last slot receives the given bounds. That slot is returned
   * so the caller can keep it.
   */
  public P.RZ addPoint(int i, int j, int k, int l) {
    int i1 = getPointCount();
    setPointCount(i1 + 1);
    P.RZ paintrectangle = getPoint(i1);
    paintrectangle.setBounds(i, j, k, l);
    return paintrectangle;
  }

  // Selectable impl start

  public void clear() {
    rectangles.clear();
  }

  public ZZ createSelectionDraggable(YC context) {
    return null;
  }

  public void delete() {
    series.delete();
  }

  public void getAPISelectionParams(int[] params) {
  }

  /**
   * Every rectangle is added to the region; order has no effect on the union.
   */
  public void getSelectionRgn(P.TZ selectionregion) {
    for (int i = getPointCount(); i-- > 0;)
      ND.addRectRegion(selectionregion, getPoint(i));
  }

  public HZ getSelectedFormat() {
    return series.getFormat();
  }

  public Object getSelectedItem() {
    return series;
  }

  public String getSelectedTip() {
    return chartArea().getRscString(
        !isRectangleType() ? 0x4000001c : 0x4000001b);
  }

  public short getSelectedType() {
    return type;
  }

  public boolean isSelectionDraggable() {
    return false;
  }

  public boolean isSelectionPaintable() {
    return parent.getPlotGroup().isStockOpenCloseBarsVisible();
  }

  public void setSelectedFormat(HZ chartformat)
      throws app.core.ResourceException {
    series.setFormat(chartformat);
  }

  // Selectable impl end

  public void paintOrHitTest(P.L_2 devicegraphics,
      ND selectioninfo) {
    // Null graphics means hit-testing. Outside API mode, the first rectangle containing the point
    // becomes the new selection; in API mode, the check is left to the selection info.
    if (devicegraphics == null) {
      if (!selectioninfo.isAPIMode()) {
        int i = getPointCount();

        for (int k = 0; k < i; k++)
          if (getPoint(k).contains(selectioninfo.m_x, selectioninfo.m_y)) {
            selectioninfo.setNewSelectable(this);
            break;
          }

      } else {
        selectioninfo.checkAPISelection(this);
      }

    } else {
      devicegraphics.setPen(series.getLineStyle());
      // Brush index 1 is used for the rectangle type and index 0 for every other type.
      int j = !isRectangleType() ? 0 : 1;
      devicegraphics.setFill(series.getFill().getBrush(j));

      for (int l = 0, i1 = getPointCount(); l < i1; l++)
        ChartArea.drawFramedRect(devicegraphics, getPoint(l), true);
    }
  }

  int getPointCount() {
    return rectangles.getSize();
  }

  P.RZ getPoint(int i) {
    return (P.RZ) rectangles.getObject(i);
  }

  public void setSeries(P_2 backdrop) {
    series = backdrop;
    setPointCount(0);
  }

  public void refresh() {
    setPointCount(0);
  }

  // Resizes the rectangle list, creating rectangles for new empty slots.
  private void setPointCount(int i) {
    // Only a change of count touches the list. Growing from 2 to 5 checks slots 2, 3 and 4 and
    // fills any null slot with a new rectangle, so getPoint never returns null for a slot below
    // the count.
    int j = getPointCount();

    if (j != i) {
      rectangles.setSize(i, false);

      for (int k = j; k < i; k++)
        if (rectangles.getObject(k) == null)
          rectangles.setObject(k, new P.RZ());
    }
  }

  private ChartArea chartArea() {
    return parent.getPainter();
  }

  private boolean isRectangleType() {
    return type == 17;
  }

  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
    }
  }
}
