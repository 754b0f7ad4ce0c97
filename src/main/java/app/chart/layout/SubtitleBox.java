package app.chart.layout;

import B.KC;
import B.MZ;
import P.L_2;
import P.RZ;

/**
 * The box of the chart's title, centred at the top of the chart, m_iDefaultY below its edge.
 */
class SubtitleBox extends KC {
  public int m_iDefaultY;

  SubtitleBox(ChartArea painter) {
    super(painter);
  }

  protected MZ getLabel() {
    return m_painter.getTitle();
  }

  public boolean isVisible() {
    return m_painter.getTitle() != null && m_painter.getTitle().isVisible();
  }

  // Sizes the box to the title, at most 80 % wide and 20 % high, and centres it at the top.
  void layoutBox(L_2 dc) {
    m_iDefaultY = m_painter.m_iY72;
    E();
    I(dc, 80, 20, Z, true, true);
    x = m_painter.midX() - width / 2;
    y = m_painter.y + m_iDefaultY;
  }

  RZ getInvalidRect(RZ rect) {
    rect.setBounds(this);
    return rect;
  }

  public short getSelectedType() {
    return 6;
  }

  public String getSelectedTip() {
    return m_painter.getRscString(1073741835);
  }
}
