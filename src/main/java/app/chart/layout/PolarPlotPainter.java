/*
 * layout builds one PointLayout from the plot's centre and the first value axis's scale, with a
 * spoke per category display value, and then lays out each series. getPointLayout returns that
 * same layout for every series, so layout must run before any series places points. drawElements
 * draws the rings and spokes first and the series on top.
 */
package app.chart.layout;

import B.D_2;
import B.ND;
import B.QD;
import B.RD;
import B.UB;
import P.L_2;
import P.ZZ;

/**
 * Paints a radar plot: a spoke per category, rings at the value axis's major values, and the
 * series' points on the spokes.
 */
class PolarPlotPainter extends UB implements PlotLayoutInfo {
  private PointLayout layout;

  PolarPlotPainter(ChartArea painter) {
    super(painter);
  }

  public boolean checkType(short type) {
    return type == 11 && !do3Dimensional();
  }

  public RD createSeriesInfo(short type) {
    return type == 11 ? new MarkerLayout(m_painter) : null;
  }

  public PointLayout getPointLayout(QD series) {
    return layout;
  }

  public void layout(L_2 dc) {
    // This keeps the spokes inside the plot: a 400 by 300 plot gives a radius of 150.
    int radius = Math.min(width, height) / 2;
    D_2 values = getPlot().getYAxis(0);
    layout = new PointLayout(midX(), midY(), radius, m_painter.getChartModel().getCategoryDisplayValueCount(), values.m_scale);
    for (int i = 0; i < getSize(); i++)
      getSeriesInfo(i).layout(dc);
  }

  public void drawElements(L_2 dc, ND sel) {
    // With no device or no spokes, the grid is skipped, but each series still gets its paint call.
    if (dc != null && layout != null && layout.getCount() > 0) {
      dc.setPen(1, 0, 23);
      // The painter's shared point is borrowed for the whole grid and must be released at the end
      // of this block.
      ZZ point = m_painter.getGlobalPoint();
      AxisScale scale = getPlot().getYAxis(0).m_scale;
      for (int v = 0; v < scale.getValueCount(); v++) {
        double value = scale.getValue(0, v).getNumber();
        P.CZ ring = new P.CZ();
        // Each ring joins the same value's point on every spoke, so four categories give a
        // four-sided ring.
        for (int i = 0; i < layout.getCount(); i++) {
          layout.getPosition(i).locatePoint(point, value, true);
          ring.addPoint(point.x, point.y);
        }
        dc.setNullFill();
        dc.polygon(ring);
      }
      for (int i = 0; i < layout.getCount(); i++) {
        P.UZ spoke = layout.getPosition(i).m_segment;
        dc.drawLine(spoke.x1, spoke.y1, spoke.x2, spoke.y2);
      }
      m_painter.releaseGlobalPoint();
    }
    for (int i = 0; i < getSize(); i++)
      getSeriesInfo(i).paint(dc, sel);
  }
}
