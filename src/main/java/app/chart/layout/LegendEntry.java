package app.chart.layout;

import B.MZ;
import CI.FJ;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * An entry of the legend: whether it shows, and its own label (font) when it has one.
 */
public class LegendEntry extends FJ {
  private ChartLegend legend;
  private boolean visible;
  private MZ label;

  LegendEntry(ChartLegend legend) {
    this.legend = legend;
    visible = true;
  }

  protected LegendEntry(LegendEntry source, SI si) {
    super(source, si);
  }

  protected KB createCopy(SI si) {
    return new LegendEntry(this, si);
  }

  protected void copyFrom(X_2 source, SI si) {
    LegendEntry other = (LegendEntry) source;
    legend = (ChartLegend) CI.JC.getDstCopy(other.legend, si);
    visible = other.visible;
    label = (MZ) CI.JC.clone(other.label, si);
    super.copyFrom(source, si);
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    if (this.visible != visible) {
      this.visible = visible;
      legend.K();
    }
  }

  public boolean hasLabel() {
    return label != null;
  }

  // The entry's own label, made from the legend's when it has none.
  public MZ getLabelImpl() {
    if (label == null) {
      label = new DataLabel(legend.getOwner());
      label.init(legend);
    }
    return label;
  }
}
