package app.chart.layout;

import B.II_2;
import B.MZ;
import CI.KB;
import CI.S_2;
import CI.SI;
import CI.X_2;

/**
 * The legend of a chart: whether it shows and where, 0 at the bottom, 1 in the top right corner,
 * 2 at the top, 3 on the right, 4 on the left; and the entries given a format of their own,
 * counted from the first.
 */
public class ChartLegend extends MZ {
  private boolean visible;
  private short position;
  private S_2 items = new S_2(LegendEntry.class);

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
    items = (S_2) CI.JC.clone(other.items, si);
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

  public int getItemCount() {
    return items.getSize();
  }

  // The entry at index, made with the entries before it when it has none yet.
  public LegendEntry getItemImpl(int index) {
    for (int i = items.getSize(); i <= index; i++)
      items.add(new LegendEntry(this));
    return (LegendEntry) items.getObject(index);
  }

  // The entries changed: the legend and the chart are laid out again.
  public void K() {
    getOwner().C(0x10A);
  }
}
