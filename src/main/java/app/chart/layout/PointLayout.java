package app.chart.layout;

import CI.S_2;

/**
 * The spokes of a radar plot, one per category, evenly round the centre, the first pointing up.
 */
class PointLayout {
  private final S_2 positions = new S_2(PointPosition.class);

  PointLayout(int cx, int cy, int radius, int count, AxisScale scale) {
    for (int i = 0; i < count; i++) {
      PointPosition position = new PointPosition(scale);
      position.anchor = 90.0 - 360.0 * i / count;
      double angle = Math.toRadians(position.anchor);
      position.m_segment.set(cx, cy, (int) Math.round(cx + radius * Math.cos(angle)), (int) Math.round(cy - radius * Math.sin(angle)));
      positions.add(position);
    }
  }

  int getCount() {
    return positions.getSize();
  }

  PointPosition getPosition(int category) {
    return (PointPosition) positions.getObject(Math.max(0, Math.min(category, getCount() - 1)));
  }
}
