package app.chart.layout;

/**
 * How a chart prints: size 2 keeps its proportions in the printable area, 3 fills the area, other
 * sizes keep the chart's own size; h/v centre put it in the middle of the page.
 */
public class PrintInfo {
  public short m_sPrintSize;
  public boolean m_bHCenter;
  public boolean m_bVCenter;
}
