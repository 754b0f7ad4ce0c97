package app.chart.layout;

import B.II_2;
import B.MZ;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * The legend of a chart: whether it shows and where, 0 at the bottom, 1 in the top right corner,
 * 2 at the top, 3 on the right, 4 on the left.
 */
public class ChartLegend extends MZ {
  private boolean visible;
  private short position;

  public ChartLegend(II_2 chart) {
    super(chart);
    position = 3;
  }

  protected ChartLegend(ChartLegend source, SI si) {
    super(source, si);
  }

  protected KB createCopy(SI si) {
    return new ChartLegend(this, si);
  }

  protected void copyFrom(X_2 source, SI si) {
    ChartLegend other = (ChartLegend) source;
    visible = other.visible;
    position = other.position;
    super.copyFrom(source, si);
  }

  protected MZ getParentLabel() {
    return getOwner().m_label;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    if (this.visible != visible) {
      this.visible = visible;
      K();
    }
  }

  public short getPosition() {
    return position;
  }

  public void setPosition(short position) {
    if (this.position != position) {
      this.position = position;
      K();
    }
  }

  // The entries changed: the legend and the chart are laid out again.
  public void K() {
    getOwner().C(0x10A);
  }
}
