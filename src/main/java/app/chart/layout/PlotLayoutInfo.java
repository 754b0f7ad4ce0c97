package app.chart.layout;

import B.QD;

/**
 * A plot that places each series' points through a point layout.
 */
interface PlotLayoutInfo {
  PointLayout getPointLayout(QD series);
}
