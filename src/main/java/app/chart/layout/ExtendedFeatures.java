package app.chart.layout;

/**
 * Options of a chart's behaviour, as bits: 0x1 a 3D world fills the plot, 0x2 text may overlap
 * other text, 0x4 a chart without data says so, 0x8 text cut short shows an ellipsis.
 */
public class ExtendedFeatures {
  private int flags;

  public ExtendedFeatures(int flags) {
    this.flags = flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public boolean is3DWorldFillsPlot() {
    return (flags & 0x1) != 0;
  }

  public boolean isAllowTextIntersect() {
    return (flags & 0x2) != 0;
  }

  public boolean isShowNoDataLabel() {
    return (flags & 0x4) != 0;
  }

  public boolean isShowMissingTextIndicator() {
    return (flags & 0x8) != 0;
  }
}
