package app.chart.layout;

import B.II_2;
import app.base.SettingsObject;

/**
 * How a chart prints: the page settings, and the print size: 2 keeps its proportions in the
 * printable area, 3 fills the area, other sizes keep the chart's own size; h/v centre put it in
 * the middle of the page. The resolutions are in dots per inch, 0 when not set.
 */
public class PrintInfo extends SettingsObject {
  public static final short kPaperLetter = 1;

  public short m_sPrintSize;
  public boolean m_bHCenter;
  public boolean m_bVCenter;
  public short m_sRes;
  public short m_sVRes;
  private final II_2 chart;

  public PrintInfo(II_2 chart) {
    this.chart = chart;
    init(chart.getGroup().getBasicLocaleInfo());
  }

  public void modified() {
    chart.getModelSource().modified();
  }
}
