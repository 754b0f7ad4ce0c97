package app.chart.layout;

import B.HB;
import B.KB;
import B.ND;
import B.RD;
import B.UB;
import P.L_2;
import P.RZ;

/**
 * Paints a plot without axes: pies, doughnuts and pies of pies. Each series gets a tile of the
 * plot, side by side, and its pie is the largest square in the tile that leaves room for the
 * labels.
 */
public class ChartOnlyPainter extends UB {
  public ChartOnlyPainter(ChartArea painter) {
    super(painter);
  }

  public boolean checkType(short type) {
    return (type == 6 || type == 7 || type == 10) && !do3Dimensional();
  }

  public RD createSeriesInfo(short type) {
    switch (type) {
    case 6:
    case 7:
      return new HB(m_painter);
    case 10:
      return new B.JB(m_painter);
    default:
      return null;
    }
  }

  // A pie shows its first series only; doughnuts show all of theirs.
  public void init() {
    super.init();
    if (getChartType() != 7 && getSize() > 1)
      m_seriesInfos.setSize(1);
  }

  public void layout(L_2 dc) {
    for (int i = 0; i < getSize(); i++)
      getSeriesInfo(i).layout(dc);
  }

  /**
   * Gives the pie its square: in its series' tile, less the labels' room, centred. A pie of pie
   * keeps the right part of its tile for the secondary pie.
   */
  public void getTile(KB info, L_2 dc) {
    int count = Math.max(getSize(), 1);
    int index = Math.max(m_seriesInfos.find(info.getLayout()), 0);
    int tileWidth = width / count;
    RZ tile = info.m_rect;
    tile.setBounds(x + index * tileWidth, y, tileWidth, height);
    if (getChartType() == 10)
      tile.width = tile.width * 3 / 5;
    tile.grow(-info.m_iLabelRoom - m_painter.m_iX72, -info.m_iLabelRoom - m_painter.m_iY72);
    ChartArea.makeSquare(tile);
  }

  public void drawElements(L_2 dc, ND sel) {
    for (int i = 0; i < getSize(); i++)
      getSeriesInfo(i).paint(dc, sel);
  }
}
