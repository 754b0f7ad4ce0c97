package app.chart.layout;

import B.II_2;
import B.JF;
import B.MZ;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * The title of a chart: its text comes from the data source; it shows when asked for and when it
 * has text.
 */
public class ChartTitle extends JF {
  private boolean visible;

  public ChartTitle(II_2 chart) {
    super(chart);
  }

  protected ChartTitle(ChartTitle source, SI si) {
    super(source, si);
  }

  protected KB createCopy(SI si) {
    return new ChartTitle(this, si);
  }

  protected void copyFrom(X_2 source, SI si) {
    visible = ((ChartTitle) source).visible;
    super.copyFrom(source, si);
  }

  protected MZ getParentLabel() {
    return getOwner().m_label;
  }

  public boolean isVisible() {
    return visible && getText() != null;
  }

  public void setVisible(boolean visible) {
    if (this.visible != visible) {
      this.visible = visible;
      getOwner().C(0x12);
    }
  }
}
