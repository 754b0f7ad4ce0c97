package app.chart.layout;

import B.II_2;
import B.JZ;
import B.LZ;
import B.SC;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * The markers of a series or of one data point: automatic (the series' automatic style and
 * size), or a style (0 none, 1 square, 2 diamond, 3 triangle, 4 x, 5 star, 6 dot, 7 dash,
 * 8 circle, 9 plus) and a size in twips, with a fill and a line.
 */
public class MarkerFormat extends CI.JD {
  private II_2 chart;
  private boolean auto;
  private short style;
  private int size;
  private final JZ fill = new JZ();
  private final SC line = new SC();

  public MarkerFormat(II_2 chart) {
    this.chart = chart;
    auto = true;
  }

  public KB newInstance(SI si) {
    return new MarkerFormat((II_2) CI.JC.getDstCopy(chart, si));
  }

  public void copy(X_2 source, SI si) {
    MarkerFormat other = (MarkerFormat) source;
    auto = other.auto;
    style = other.style;
    size = other.size;
    fill.copy(other.fill);
    line.copy(other.line);
  }

  public boolean isAuto() {
    return auto;
  }

  // The markers as the series with the index draws them, for the file formats.
  public RWMarkerImpl getRWMarker(int series) {
    return new RWMarkerImpl(series);
  }

  public class RWMarkerImpl extends RWBackDrop {
    private final int series;

    RWMarkerImpl(int series) {
      super(chart, fill, line);
      this.series = series;
    }

    public boolean isAuto() {
      return auto;
    }

    public short getStyle() {
      return auto ? LZ.getMarkerAutoStyle(series) : style;
    }

    // In points.
    public int getSize() {
      return (auto ? LZ.getMarkerAutoSize() : size) / 20;
    }

    // Setting a style or a size ends the automatic marker; it starts from the automatic one.
    public void setStyle(short style) {
      fix();
      MarkerFormat.this.style = style;
      chart.C(3);
    }

    public void setSize(int points) {
      fix();
      size = points * 20;
      chart.C(3);
    }

    private void fix() {
      if (auto) {
        style = LZ.getMarkerAutoStyle(series);
        size = LZ.getMarkerAutoSize();
        auto = false;
      }
    }
  }
}
