package app.chart.layout;

import B.II_2;
import B.MZ;
import CI.AS;
import CI.KB;
import CI.NZ;
import CI.SI;
import CI.X_2;

/**
 * The title of a chart: its text comes from the data source; it shows when asked for and when it
 * has text.
 */
public class ChartTitle extends MZ {
  private boolean visible;
  private AS text;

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
    ChartTitle other = (ChartTitle) source;
    visible = other.visible;
    text = other.text;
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

  // Takes the text again from the data source.
  public void refresh() {
    text = getOwner().getDataSource() != null ? getOwner().getDataSource().getTitleValue() : null;
  }

  public String getText() {
    if (text == null || text.isEmpty())
      return null;
    return text.getType() == AS.eText ? text.getText() : new CI.GS().format(text.getNumber(), new CI.R_2()).toString();
  }

  public NZ valueToBuffer(NZ buffer) {
    buffer.append(getText());
    return buffer;
  }
}
