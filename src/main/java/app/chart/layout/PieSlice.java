package app.chart.layout;

/**
 * A slice of an ellipse: the bounds of the ellipse and the slice's start and sweep, in degrees
 * counter-clockwise from the right.
 */
public class PieSlice {
  public final P.RZ bounds = new P.RZ();
  public double startAngle;
  public double sweepAngle;
}
