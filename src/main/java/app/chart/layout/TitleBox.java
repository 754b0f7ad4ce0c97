package app.chart.layout;

import B.KC;
import B.LZ;
import B.MZ;
import B.ND;
import B.QD;
import B.TB;
import CI.NZ;
import CI.R_2;
import CI.S_2;
import P.L_2;
import P.RZ;
import P.VZ;

/**
 * The box of the chart's legend: a key and a name for each series, or for each point of a chart
 * without axes. In auto layout it sits at the legend's place and the plot gives way to it.
 */
class TitleBox extends KC {
  private final S_2 names = new S_2(NZ.class);
  private int[] colors = new int[0];
  private int lineHeight;
  private boolean valid;

  TitleBox(ChartArea painter) {
    super(painter);
  }

  protected MZ getLabel() {
    return m_painter.getLegend();
  }

  public boolean isVisible() {
    return m_painter.getLegend() != null && m_painter.getLegend().isVisible() && m_painter.getPlot().getPlottableSeriesCount() > 0;
  }

  void invalidateLayout() {
    valid = false;
  }

  void refresh(L_2 dc) {
    if (!valid)
      layout(dc);
  }

  // Collects the entries: series names with their colours, or the categories of the first series.
  private void collectEntries() {
    names.clear();
    TB plot = m_painter.getPlot();
    S_2 series = plot.getPlottableSeries(false);
    boolean byPoint = !m_painter.getChartModel().usesAxes() && series.getSize() > 0;
    if (byPoint)
      ((QD) series.getObject(0)).getAxes().getXAxisImpl().m_scale.updateData();
    int count = byPoint ? ((QD) series.getObject(0)).getDataPointCount() : series.getSize();
    colors = new int[count];
    for (int i = 0; i < count; i++) {
      QD item = (QD) series.getObject(byPoint ? 0 : i);
      NZ name = new NZ();
      if (byPoint)
        item.getAxes().getXAxisImpl().m_scale.valueToBufferForLayout(0, i, name);
      else
        name.append(item.getName());
      names.add(name);
      boolean line = item.getType() == 1 || item.getType() == 8;
      int auto = LZ.getSeriesAutoPaletteIndex(byPoint ? i : item.getIndex(), line);
      colors[i] = item.getFill().isAuto() ? auto : item.getFill().getForeColor();
    }
  }

  /**
   * Sizes the box to its entries; in auto layout it takes its place at the side the legend is
   * on, and the plot gives way.
   */
  void layout(L_2 dc) {
    collectEntries();
    valid = true;
    if (names.getSize() == 0)
      return;
    L_2 measure = getMeasureDC(dc);
    m_painter.selectFontForLayout(measure, getLabel());
    VZ size = m_painter.getGlobalSize();
    int textWidth = 0;
    for (int i = 0; i < names.getSize(); i++) {
      measure.getTextExtent((R_2) names.getObject(i), size);
      textWidth = Math.max(textWidth, size.cx);
    }
    m_painter.releaseGlobalSize();
    lineHeight = measure.getTextHeight();
    width = textWidth + lineHeight + 3 * m_painter.m_iX72;
    height = names.getSize() * lineHeight + 2 * m_painter.m_iY72;
    if (!m_painter.m_bAutoLayout)
      return;
    // A legend dragged to a place of its own keeps it, and the plot does not give way.
    if (!getModelLocation().isAutoLocation()) {
      model2View();
      return;
    }
    RZ plot = m_painter.getChartPainter();
    int gap = m_painter.m_iX144;
    switch (((ChartLegend) getLabel()).getPosition()) {
    case 0:
      x = m_painter.midX() - width / 2;
      y = m_painter.bottom() - m_painter.m_iY144 - height;
      plot.height = Math.min(plot.height, y - gap - plot.y);
      break;
    case 2:
      x = m_painter.midX() - width / 2;
      y = plot.y;
      plot.height -= height + gap;
      plot.y += height + gap;
      break;
    case 4:
      x = m_painter.x + m_painter.m_iX144;
      y = m_painter.midY() - height / 2;
      plot.width -= x + width + gap - plot.x;
      plot.x = x + width + gap;
      break;
    default:
      x = m_painter.right() - m_painter.m_iX144 - width;
      y = ((ChartLegend) getLabel()).getPosition() == 1 ? plot.y : m_painter.midY() - height / 2;
      plot.width = Math.min(plot.width, x - gap - plot.x);
    }
  }

  RZ getInvalidRect(RZ rect) {
    rect.setBounds(this);
    return rect;
  }

  /**
   * Draws the box: a key square in each entry's colour before its name. Without a device a hit
   * selects the legend.
   */
  public void paint(L_2 dc, ND sel) {
    if (!isVisible())
      return;
    if (dc == null) {
      super.paint(dc, sel);
      return;
    }
    drawBackground(dc, this);
    m_painter.selectFontForPaint(dc, getLabel(), getLabel().getFont().m_nHeight);
    int key = lineHeight * 3 / 5;
    for (int i = 0; i < names.getSize(); i++) {
      int top = y + m_painter.m_iY72 + i * lineHeight;
      dc.setPen(1, 0, 8);
      dc.setFill(colors[i]);
      dc.rectangle(x + m_painter.m_iX72, top + (lineHeight - key) / 2, key, key);
      dc.textOut(x + 2 * m_painter.m_iX72 + key, top, false, null, (R_2) names.getObject(i));
    }
    drawChart(dc, this);
  }

  public short getSelectedType() {
    return 5;
  }

  public String getSelectedTip() {
    return m_painter.getRscString(1073741836);
  }
}
