/*
 * Lays out the one series type checkType accepts as markers. For each plotted value, the x value,
 * truncated to an int, picks a PointPosition, and the y value becomes a device point. The marker
 * is placed at that point, and its label is laid out outside it, starting from the position's
 * segment.
 */
package app.chart.layout;

import B.QD;
import B.RD;
import B.XB;
import B.YB;

class MarkerLayout extends RD {
  MarkerLayout(ChartArea chartarea) {
    super(chartarea);
  }

  public boolean checkType(QD series) {
    return series.getType() == 11;
  }

  public void layout(P.L_2 devicegraphics) {
    // locatePoint overwrites this one shared painter point on every pass, so its coordinates are
    // copied into i and j before use; it is handed back after the loop.
    P.ZZ paintpoint = m_painter.getGlobalPoint();
    PointLayout pointlayout = getPointLayout();
    YB plotvalues = getPlotValues();

    for (int k = 0; k < getSize(); k++) {
      XB value = plotvalues.getValue(k);
      PointPosition position = pointlayout.getPosition((int) value.getXValue());
      position.locatePoint(paintpoint, value.getYValue(), false);
      int i = paintpoint.x;
      int j = paintpoint.y;

      layoutMarker(devicegraphics, k, i, j);
      getPointLabelInfo(k).layoutOutside(devicegraphics, position.m_segment.x1, position.m_segment.y1, i, j, position.anchor);
    }

    m_painter.releaseGlobalPoint();
  }

  PointLayout getPointLayout() {
    return getLayoutInfo().getPointLayout(m_series);
  }

  PlotLayoutInfo getLayoutInfo() {
    return (PlotLayoutInfo) getPlotInfo();
  }

  /**
   * With flag set, returns null when the series' last data point is not plottable; otherwise
   * returns the bounds of the last laid-out point.
   */
  P.RZ getLastPoint(boolean flag) {
    if (flag) {
      int i = m_series.getDataPointCount() - 1;

      if (!m_series.getDataPoint(i).isPlottable()) {
        return null;
      }
    }

    return getPointBounds(getSize() - 1);
  }
}
