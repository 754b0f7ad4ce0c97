/*
 * Draws one marker at a time into the box the caller gives. Polygon styles put their corners in
 * one reused shape that is drawn once at the end; line and oval styles draw straight away and
 * return early. Any style not listed in the switch, including 1, gets the square.
 */
package app.chart.layout;

import P.CZ;
import P.L_2;
import P.RZ;

/**
 * Draws data point markers in a box. Styles: 1 square, 2 diamond, 3 triangle, 4 x, 5 star,
 * 6 short bar, 7 long bar, 8 circle, 9 plus.
 */
public class MarkerPainter {
  private final CZ shape = new CZ();

  public void paint(L_2 dc, RZ box, short style) {
    int l = box.x, t = box.y, r = box.right(), b = box.bottom(), mx = box.midX(), my = box.midY();
    // The shape is kept between calls, so its points are reset before each marker.
    shape.npoints = 0;
    switch (style) {
    case 2:
      add(mx, t);
      add(r, my);
      add(mx, b);
      add(l, my);
      break;
    case 3:
      add(mx, t);
      add(r, b);
      add(l, b);
      break;
    case 4:
      dc.drawLine(l, t, r, b);
      dc.drawLine(l, b, r, t);
      return;
    case 5:
      dc.drawLine(l, t, r, b);
      dc.drawLine(l, b, r, t);
      dc.drawLine(mx, t, mx, b);
      return;
    case 6:
      // This runs only from the centre to the right edge, half the length of style 7.
      dc.drawLine(mx, my, r, my);
      return;
    case 7:
      dc.drawLine(l, my, r, my);
      return;
    case 8:
      dc.oval(l, t, box.width, box.height);
      return;
    case 9:
      dc.drawLine(l, my, r, my);
      dc.drawLine(mx, t, mx, b);
      return;
    default:
      add(l, t);
      add(r, t);
      add(r, b);
      add(l, b);
    }
    dc.polygon(shape);
  }

  private void add(int x, int y) {
    shape.addPoint(x, y);
  }
}
