/*
 * Prints a chart as one page. The constructor builds a ChartArea renderer over the chart model,
 * and print positions, sizes and draws that renderer before passing the page to the base print.
 * Page geometry comes from the base class's paper size and margins in points, converted to twips
 * and then to device pixels. getNumPages and print each take the chart's lock and release it
 * before returning.
 */
package app.chart.layout;

import B.II_2;
import B.OF;

public class ChartPrintable extends N.PrintDocument {

  private II_2 chart;
  private ChartArea renderer;

  public ChartPrintable(II_2 chartmodel, N.Z_2 printmgr,
      OF charthost, Object obj) {
    super(printmgr, charthost, chartmodel.getPrintInfo(), false, obj);
    chart = chartmodel;
    renderer = new ChartArea(chart, charthost);
  }

  public void getLock() {
    chart.getLock();
  }

  /**
   * flag is never changed between the lock calls, so this always reports one page.
   */
  public int getNumPages(P.L_2 devicegraphics) {
    getLock();
    boolean flag = true;
    releaseLock();
    return flag ? 1 : 0;
  }

  public P.QZ getPrintRect() {
    return new P.QZ(renderer);
  }

  public P.QZ getPrintClipRect() {
    return getPrintRect();
  }

  public void print(P.L_2 devicegraphics, int i) {
    getLock();
    // j and k are the top and left offsets, and l and i1 the printable width and height, all in
    // twips. When the margins leave no positive width or height, nothing is drawn, but the lock is
    // still released.
    int j = convertPointstoTwips(getTopMargin());
    int k = convertPointstoTwips(getLeftMargin());
    int l = convertPointstoTwips(getPaperWidth() - getLeftMargin()
        - getRightMargin());
    int i1 = convertPointstoTwips(getPaperHeight() - getTopMargin()
        - getBottomMargin());

    if (l > 0 && i1 > 0) {
      PrintInfo printInfo = chart.getPrintInfo();
      boolean flag = false;
      boolean flag1 = false;
      int j1 = 0;
      int k1 = 0;

      // The default mode uses the chart's own twips size, clipped to the printable area, and
      // centres as the print info asks. Mode 2 fits the chart's proportions into the area and
      // always centres. Mode 3 stretches the chart to the whole area without centring.
      switch (printInfo.m_sPrintSize) {
      default:
        P.RZ paintrectangle = chart.getTwipsCoordinates();
        j1 = Math.min(l, paintrectangle.width);
        k1 = Math.min(i1, paintrectangle.height);
        flag = printInfo.m_bHCenter;
        flag1 = printInfo.m_bVCenter;
        break;

      case 2:
        P.ZZ paintpoint = new P.ZZ(l, i1);
        P.RZ paintrectangle1 = chart.getTwipsCoordinates();
        P.RZ.getAspectDimensions(paintpoint,
            paintrectangle1.width, paintrectangle1.height);
        j1 = paintpoint.x;
        k1 = paintpoint.y;
        flag = true;
        flag1 = true;
        break;

      case 3:
        j1 = l;
        k1 = i1;
        break;
      }

      // Centring adds half the spare room: a printable width of 10000 and a chart width of 8000
      // twips move the left edge 1000 twips to the right.
      if (flag)
        k += (l - j1) / 2;
      if (flag1)
        j += (i1 - k1) / 2;
      devicegraphics.setViewportOrg(toTwipsX(devicegraphics, k), toTwipsY(
          devicegraphics, j));
      renderer.invalidateAll();
      renderer.setSize(toTwipsX(devicegraphics, j1), toTwipsY(devicegraphics,
          k1));
      renderer.draw(devicegraphics);
      super.print(devicegraphics, i);
    }

    releaseLock();
  }

  public void releaseLock() {
    chart.releaseLock();
  }

  // Converts a horizontal length in twips to device pixels.
  private int toTwipsX(P.L_2 devicegraphics, int i) {
    return (int) (((double) i * devicegraphics.getActualPixelsX()) / 1440D + 0.5D);
  }

  // Converts a vertical length in twips to device pixels.
  private int toTwipsY(P.L_2 devicegraphics, int i) {
    return (int) (((double) i * devicegraphics.getActualPixelsY()) / 1440D + 0.5D);
  }
}
