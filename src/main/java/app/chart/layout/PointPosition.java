package app.chart.layout;

import P.UZ;
import P.ZZ;

/**
 * A spoke of a radar plot: it runs (m_segment) from the centre to the outer end at angle anchor
 * (degrees counter-clockwise from the right); values lie along it as the scale says.
 */
class PointPosition {
  final UZ m_segment = new UZ();
  double anchor;
  private final AxisScale scale;

  PointPosition(AxisScale scale) {
    this.scale = scale;
  }

  // Puts the point for the value on the spoke into point.
  void locatePoint(ZZ point, double value, boolean clamp) {
    double percent = scale.getPercentOfValue(value, clamp);
    point.set((int) Math.round(m_segment.x1 + percent * (m_segment.x2 - m_segment.x1)),
        (int) Math.round(m_segment.y1 + percent * (m_segment.y2 - m_segment.y1)));
  }
}
