package app.chart.layout;

import B.F_2;
import P.L_2;
import P.ZZ;

/**
 * The box of an axis's tick labels or of its title, as checked against other text of the chart.
 */
public class AxisLabel extends P.RZ implements CI.KB {
  public final F_2 m_axisInfo;
  private final boolean title;

  public AxisLabel(F_2 axisInfo, boolean title) {
    m_axisInfo = axisInfo;
    this.title = title;
  }

  /**
   * Moves the box out of the way by the overlap: titles move outwards from the plot, tick labels
   * along their axis.
   */
  public void moveBy(L_2 dc, ZZ overlap) {
    if (m_axisInfo.m_bVerticalForTickLabels)
      translate(title ? -overlap.x - overlap.y : 0, title ? 0 : overlap.y);
    else
      translate(title ? 0 : overlap.x, title ? overlap.x + overlap.y : 0);
  }

  public CI.KB newInstance(CI.SI si) {
    return new AxisLabel(m_axisInfo, title);
  }

  public void copy(CI.X_2 source, CI.SI si) {
    setBounds((AxisLabel) source);
  }

  public void clear() {
    setBounds(0, 0, 0, 0);
  }

  public void shrink() {
  }

  // Tick labels that run into others show fewer labels.
  public void adjustLayout(L_2 dc) {
    if (!title)
      m_axisInfo.thinLabels();
  }
}
