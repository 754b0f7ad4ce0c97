package app.chart.layout;

/**
 * What axes take their defaults from: whether the chart's axes are cartesian.
 */
public class AxisContext {
  private final boolean cartesian;

  public AxisContext(boolean cartesian) {
    this.cartesian = cartesian;
  }

  public boolean isCartesian() {
    return cartesian;
  }
}
