package app.chart.layout;

import app.graphics.ClientAnchor;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * Where a drawing shape sits on a chart: its edges in 1/4000 of the chart's inner size (model
 * coordinates).
 */
public class ChartAnchor extends CI.JD implements ClientAnchor {
  public int left;
  public int top;
  public int right;
  public int bottom;

  public KB newInstance(SI si) {
    return new ChartAnchor();
  }

  public void copy(X_2 source, SI si) {
    ChartAnchor other = (ChartAnchor) source;
    left = other.left;
    top = other.top;
    right = other.right;
    bottom = other.bottom;
  }

  public boolean isModelCoordinates() {
    return true;
  }

  public void union(ClientAnchor anchor) {
    ChartAnchor other = (ChartAnchor) anchor;
    left = Math.min(left, other.left);
    top = Math.min(top, other.top);
    right = Math.max(right, other.right);
    bottom = Math.max(bottom, other.bottom);
  }
}
