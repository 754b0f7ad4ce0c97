/*
 * Lays out and handles selection for a type-10 pie series paired with a secondary plot, a DB built
 * in the constructor with this as its owner. Most drawing, selection and layout calls run the
 * inherited version first and then forward to the secondary. Point counts and labels treat the two
 * as one list, primary points first. init() creates or drops a painter for two series lines.
 * layout() sizes the primary pie as a square, lays out the secondary, and then aims those two
 * lines from the last primary wedge at the secondary plot.
 */
package B;

import app.chart.layout.ChartArea;

public class JB extends HB {
  private DB secondary;
  
  /**
   * Stays null while series lines are hidden; hasSeriesLines() tests exactly this.
   */
  private XZ seriesLinesPainter;
  
  public boolean checkType(QD series) {
    return (series.getType() == 10);
  }
  
  public void add2PlotPaintRect(P.RZ rect) {
    super.add2PlotPaintRect(rect);
    this.secondary.add2PlotPaintRect(rect);
  }
  
  public void compareDataLabelGUISelection(ND sel, NI label) {
    Object selected = sel.Z();
    boolean own = false;
    // The selection counts as belonging to this series if sel.S() holds, if the selected object is
    // either series' data label, or if it is any point's label in either plot. Otherwise the plot
    // info decides.
    if (sel.S() || selected == this.m_series.getDataLabel() || selected == this.secondary.m_series.getDataLabel()) {
      own = true;
    } else {
      int i;
      for (i = 0; i < getSize(); i++) {
        if (selected == getDataPoint(i).getDataLabel()) {
          own = true;
          break;
        } 
      } 
      if (!own)
        for (i = 0; i < this.secondary.getSize(); i++) {
          if (selected == this.secondary.getDataPoint(i).getDataLabel()) {
            own = true;
            break;
          } 
        }  
    } 
    if (own) {
      sel.setNewSelectable(label);
    } else {
      getPlotInfo().I(sel, this);
    } 
  }
  
  public void compareGUISelection(ND sel, RI point) {
    boolean own = false;
    if (point != null) {
      Object selected = sel.Z();
      // Works like the label check, but compares series and data-point objects. A null point never
      // matches, so this series itself is selected.
      if (sel.S() || selected == this.m_series || selected == this.secondary.m_series) {
        own = true;
      } else {
        int i;
        for (i = 0; i < getSize(); i++) {
          if (selected == getDataPoint(i)) {
            own = true;
            break;
          } 
        } 
        if (!own)
          for (i = 0; i < this.secondary.getSize(); i++) {
            if (selected == this.secondary.getDataPoint(i)) {
              own = true;
              break;
            } 
          }  
      } 
    } 
    if (own) {
      sel.setNewSelectable(point);
    } else {
      sel.setNewSelectable(this);
    } 
  }
  
  public ZZ createSelectionDraggable(YC tracker, RI point) {
    return super.createSelectionDraggable(tracker, point);
  }
  
  public DB getExtraSeriesInfo() {
    return this.secondary;
  }
  
  public int getPointCount() {
    return getSize() + this.secondary.getSize();
  }
  
  public int getStartAngleForLayout() {
    // Relies on the primary series having at least one data point.
    QI lastPoint = getLastDataPoint();
    double angle = 0.0D;
    if (!lastPoint.isSecondaryValue()) {
      double total = this.I.m_dAbsoluteSeriesYValueTotal;
      if (total > 0.0D) {
        angle = 360.0D * (lastPoint.getYValueAbsolute() / total);
      } else {
        angle = 360.0D;
      } 
    } 
    // The cast happens before the division. For a last value of 25 out of 100, the angle is 90 and
    // the result is 45. A total of zero gives 180, and a secondary-valued last point gives 0.
    return (int)angle / 2;
  }
  
  public NI getPointLabelInfo(int index) {
    RI point = this.getPointInfoCombined(index);
    return (point != null) ? point.I : null;
  }
  
  public RI getPointInfoCombined(int index) {
    // Combined index: with 5 primary points, index 7 maps to secondary point 2.
    return (index < getSize()) ? getPointInfo(index) : this.secondary.getPointInfo(index - getSize());
  }
  
  public void getSelectionRgn(P.TZ region, boolean withSecondary) {
    super.getSelectionRgn(region);
    if (withSecondary)
      this.secondary.getSelectionRgn(region, false); 
  }
  
  public void getSelectionRgn(P.TZ region) {
    // The one-argument version always includes the secondary plot's region.
    getSelectionRgn(region, true);
  }
  
  public void getSelectionRgn4DataPoint(P.TZ region, int index) {
    super.getSelectionRgn4DataPoint(region, index);
  }
  
  public boolean isDataPointSelectionDraggable() {
    return super.isDataPointSelectionDraggable();
  }
  
  public JB(ChartArea painter) {
    super(painter);
    this.secondary = new DB(painter, this);
  }
  
  void I(ND sel) {
    super.I(sel);
    this.secondary.I(sel);
  }
  
  void C(ND sel) {
    super.C(sel);
    this.secondary.C(sel);
  }
  
  void C(P.L_2 dc, ND sel) {
    // Series lines are drawn only when the series can be painted and init() has created the
    // painter.
    if (isPaintable() && hasSeriesLines()) {
      B(dc);
      this.seriesLinesPainter.render(dc, sel);
      D(dc);
    } 
  }
  
  void I(PD list) {
    CI.OD labels = list.I();
    // Sized to the visible-label count, then filled with primary labels followed by secondary
    // labels. The same visibility test is used in both places, so the indexes fill the list
    // exactly.
    labels.setSize(countVisibleLabels(), true);
    int labelIndex = 0;
    for (int i = 0; i < getSize(); i++) {
      NI label = getPointLabelInfo(i);
      if (label.isVisible())
        labels.setObject(labelIndex++, label); 
    } 
    int secondaryCount = this.secondary.getSize();
    for (int j = 0; j < secondaryCount; j++) {
      NI label = this.secondary.getPointLabelInfo(j);
      if (label.isVisible())
        labels.setObject(labelIndex++, label); 
    } 
  }
  
  int countVisibleLabels() {
    int count = 0;
    // Counting down is only loop style; the order does not affect the count.
    for (int i = getSize(); i-- > 0;) {
      if (getPointLabelInfo(i).isVisible())
        count++; 
    } 
    for (int j = this.secondary.getSize(); j-- > 0;) {
      if (this.secondary.getPointLabelInfo(j).isVisible())
        count++; 
    } 
    return count;
  }
  
  public void draw(P.L_2 dc) {
    super.draw(dc);
    this.secondary.draw(dc);
  }
  
  public void init(QD series) {
    super.init(series);
    this.secondary.init(series, false);
    FC seriesLines = getPlotGroup().getSeriesLines();
    if (seriesLines.isVisible()) {
      // The painter is created only the first time lines become visible and is reused after that.
      // It always holds two segments.
      if (!hasSeriesLines())
        this.seriesLinesPainter = new XZ(this.m_painter, 1073741840, (short)15, true, false); 
      this.seriesLinesPainter.setItem(seriesLines);
      this.seriesLinesPainter.setSegmentCount(2);
    } else if (hasSeriesLines()) {
      // Hiding the lines clears the painter and drops it, so hasSeriesLines() becomes false.
      this.seriesLinesPainter.clear();
      this.seriesLinesPainter = null;
    } 
  }
  
  public void layout(P.L_2 dc) {
    UB plotInfo = getPlotInfo();
    // Skips layout for an empty plot area. The order matters: layoutLabels() reads the secondary
    // rectangle that secondary.layout() has just set.
    if (plotInfo.width > 0 && plotInfo.height > 0) {
      layoutPieRect(dc);
      this.secondary.layout(dc);
      layoutLabels();
    } 
  }
  
  private KB getSecondaryPlotInfo() {
    return this.secondary.I;
  }
  
  private QI getLastDataPoint() {
    return this.m_series.getDataPoint(this.m_series.getDataPointCount() - 1);
  }
  
  private boolean hasSeriesLines() {
    return (this.seriesLinesPainter != null);
  }
  
  private void layoutPieRect(P.L_2 dc) {
    this.I.sizeLabels(dc);
    C().getTile(this.I, dc);
    P.RZ rect = this.I.m_rect;
    int sizePercent = getPlotGroup().getBOPPOPSizePercent();
    // Uses the shorter side. For a 300x200 rectangle with a size percent of 150, the side is
    // 200*100/150 = 133, and y moves down by 33, because (133-200)/2 truncates to -33. x stays the
    // same.
    boolean wide = (rect.height < rect.width);
    int side = wide ? rect.height : rect.width;
    if (sizePercent > 100)
      side = side * 100 / sizePercent; 
    if (wide) {
      rect.setBounds(rect.x, rect.y - (side - rect.height) / 2, side, side);
    } else {
      rect.setBounds(rect.x - (side - rect.width) / 2, rect.y, side, side);
    } 
    I(dc, true);
    // Runs only when the secondary plot has a positive value total, using the last primary wedge.
    if (getSecondaryPlotInfo().m_dAbsoluteSeriesYValueTotal > 0.0D)
      I(dc, I(getSize() - 1), Z(getSize() - 1), 0.0D);
  }
  
  // Places the two series lines joining the last primary slice to the secondary plot.
  private void layoutLabels() {
    if (hasSeriesLines()) {
      P.RZ pieRect = this.I.m_rect;
      LB wedge = Z(getSize() - 1);
      KB secondaryInfo = getSecondaryPlotInfo();
      // Lines are aimed only when the secondary has values and the last wedge reaches past the
      // secondary rectangle's left or right edge. Otherwise both segments collapse to the pie
      // centre.
      if (getSecondaryPlotInfo().m_dAbsoluteSeriesYValueTotal > 0.0D && (wedge.getBounds().x < secondaryInfo.m_rect.x || wedge.getBounds().right() > secondaryInfo.m_rect.right())) {
        // Four points are borrowed from the painter and returned together by
        // releaseGlobalPoints(4) below.
        P.ZZ firstFrom = this.m_painter.getGlobalPoint();
        P.ZZ firstTo = this.m_painter.getGlobalPoint();
        P.ZZ secondFrom = this.m_painter.getGlobalPoint();
        P.ZZ secondTo = this.m_painter.getGlobalPoint();
        // Vertex 1 and the last vertex are the two outer edge ends of the wedge. Vertex 0 is used
        // further down as the slice centre.
        int startEdgeX = wedge.xpoints[1];
        int endEdgeX = wedge.xpoints[wedge.npoints - 1];
        int startEdgeY = wedge.ypoints[1];
        int endEdgeY = wedge.ypoints[wedge.npoints - 1];
        boolean left = (wedge.getBounds().x < secondaryInfo.m_rect.x) ? true : false;
        firstFrom.x = startEdgeX;
        secondFrom.x = endEdgeX;
        firstFrom.y = startEdgeY;
        secondFrom.y = endEdgeY;
        // When Z() holds, the lines end at the top and bottom of the secondary rectangle's nearer
        // side. Otherwise they end at its centre column, at midY and at the bottom.
        firstTo.x = secondTo.x = Z() ? (left ? secondaryInfo.m_rect.x : secondaryInfo.m_rect.right()) : secondaryInfo.m_rect.midX();
        firstTo.y = Z() ? secondaryInfo.m_rect.y : secondaryInfo.m_rect.midY();
        secondTo.y = secondaryInfo.m_rect.bottom();
        DB secondaryLayout = getExtraSeriesInfo();
        int explosion = secondaryLayout.getPlot().getExplosionForLayout();
        int sliceCenterX = wedge.xpoints[0];
        int sliceCenterY = wedge.ypoints[0];
        // Explosion shrinks the radius. With halfWidth 100 and explosion 25, the radius is 100 -
        // 2500/125 = 80.
        int sliceRadius = (explosion <= 0) ? pieRect.halfWidth() : (pieRect.halfWidth() - explosion * pieRect.halfWidth() / (explosion + 100));
        if (Z()) {
          // If the slice centre lies outside the secondary's horizontal span, tangents run from
          // the slice circle to the end points. Start points that fall outside the wedge bounds
          // revert to the edge vertices.
          if (wedge.xpoints[0] < secondaryInfo.m_rect.x || wedge.xpoints[0] > secondaryInfo.m_rect.right()) {
            ID.getTangentLineBetween2Circles(sliceCenterX, sliceCenterY, firstTo.x, firstTo.y, sliceRadius, 0, left, firstFrom, firstTo);
            ID.getTangentLineBetween2Circles(sliceCenterX, sliceCenterY, secondTo.x, secondTo.y, sliceRadius, 0, !left, secondFrom, secondTo);
            if (!wedge.getBounds().contains(firstFrom.x, firstFrom.y) || !wedge.getBounds().contains(secondFrom.x, secondFrom.y)) {
              firstFrom.x = startEdgeX;
              secondFrom.x = endEdgeX;
              firstFrom.y = startEdgeY;
              secondFrom.y = endEdgeY;
            } 
          } else {
            // Otherwise all four points collapse to the pie centre, giving two zero-length lines.
            int i = pieRect.midX();
            secondTo.x = i;
            firstTo.x = i;
            secondFrom.x = i;
            firstFrom.x = i;
            i = pieRect.midY();
            secondTo.y = i;
            firstTo.y = i;
            secondFrom.y = i;
            firstFrom.y = i;
          } 
        } else {
          int secondaryCenterX = secondaryInfo.m_rect.midX();
          int secondaryCenterY = secondaryInfo.m_rect.midY();
          int secondaryRadius = (explosion <= 0) ? secondaryInfo.m_rect.halfWidth() : (secondaryInfo.m_rect.halfWidth() - explosion * secondaryInfo.m_rect.halfWidth() / (explosion + 100));
          // When the wedge sticks out on the right, tangents run from the wedge edge points,
          // treated as zero-radius circles, to the secondary circle.
          if (wedge.getBounds().right() > secondaryInfo.m_rect.right()) {
            ID.getTangentLineBetween2Circles(firstFrom.x, firstFrom.y, secondaryCenterX, secondaryCenterY, 0, secondaryRadius, left, firstFrom, firstTo);
            ID.getTangentLineBetween2Circles(secondFrom.x, secondFrom.y, secondaryCenterX, secondaryCenterY, 0, secondaryRadius, !left, secondFrom, secondTo);
          } else {
            // Circle-to-circle tangents are tried first. If their start points leave the wedge
            // bounds, the lines are redone from the edge vertices.
            ID.getTangentLineBetween2Circles(sliceCenterX, sliceCenterY, secondaryCenterX, secondaryCenterY, sliceRadius, secondaryRadius, left, firstFrom, firstTo);
            ID.getTangentLineBetween2Circles(sliceCenterX, sliceCenterY, secondaryCenterX, secondaryCenterY, sliceRadius, secondaryRadius, !left, secondFrom, secondTo);
            if (!wedge.getBounds().contains(firstFrom.x, firstFrom.y) || !wedge.getBounds().contains(secondFrom.x, secondFrom.y)) {
              firstFrom.x = startEdgeX;
              secondFrom.x = endEdgeX;
              firstFrom.y = startEdgeY;
              secondFrom.y = endEdgeY;
              ID.getTangentLineBetween2Circles(firstFrom.x, firstFrom.y, secondaryCenterX, secondaryCenterY, 0, secondaryRadius, left, firstFrom, firstTo);
              ID.getTangentLineBetween2Circles(secondFrom.x, secondFrom.y, secondaryCenterX, secondaryCenterY, 0, secondaryRadius, !left, secondFrom, secondTo);
            } 
          } 
          // When a primary slice is exploded, each end point is re-aimed at the secondary slice
          // whose angular range contains that point's angle from the secondary centre.
          if (getPlot().isAnyExploded()) {
            double d1 = (ID.getAngle(firstTo.x, firstTo.y, secondaryCenterX, secondaryCenterY) + 360.0D) % 360.0D;
            double d2 = ID.getAngle(secondTo.x, secondTo.y, secondaryCenterX, secondaryCenterY);
            double d3 = 0.0D;
            double d4 = secondaryLayout.getStartAngleForLayout();
            YB values = secondaryLayout.getPlotValues(false);
            for (int index = 0; index < secondaryLayout.getSize(); index++) {
              // A slice's span is its share of 360. A value of 30 out of a total of 120, starting
              // at 45, covers 45 to 135.
              double d5 = 360.0D * (values.getValue(index).getYValue() / secondaryInfo.m_dAbsoluteSeriesYValueTotal);
              double d6 = d4;
              double d7 = d6 + d5;
              if (d6 >= 360.0D) {
                d6 %= 360.0D;
                d7 %= 360.0D;
              } 
              // A range that crosses 360 becomes negative-to-positive. A start of 330 with a span
              // of 60 becomes -30 to 30.
              if (d7 >= 360.0D) {
                d6 -= 360.0D;
                d7 %= 360.0D;
              } 
              // Slices are re-aimed only when the secondary plot or that slice has a positive
              // explosion.
              if (explosion > 0 || secondaryLayout.getDataPoint(index).getExplosionForLayout() > 0) {
                boolean bool = false;
                if (d1 >= d6 && d1 <= d7) {
                  bool = true;
                  wedge = secondaryLayout.Z(index);
                  ID.getTangentLineBetween2Circles(firstFrom.x, firstFrom.y, wedge.xpoints[0], wedge.ypoints[0], 0, secondaryRadius, left, firstFrom, firstTo);
                  // If the tangent misses the slice, the line ends at a slice edge vertex instead:
                  // vertex 1 on the left, the last vertex on the right.
                  if (!wedge.getBounds().contains(firstTo.x, firstTo.y)) {
                    firstTo.x = left ? wedge.xpoints[1] : wedge.xpoints[wedge.npoints - 1];
                    firstTo.y = left ? wedge.ypoints[1] : wedge.ypoints[wedge.npoints - 1];
                  } 
                } 
                if (d2 >= d6 && d2 <= d7) {
                  wedge = secondaryLayout.Z(index);
                  ID.getTangentLineBetween2Circles(secondFrom.x, secondFrom.y, wedge.xpoints[0], wedge.ypoints[0], 0, secondaryRadius, !left, secondFrom, secondTo);
                  if (!wedge.getBounds().contains(secondTo.x, secondTo.y)) {
                    // The second line uses the last vertex only when left holds and the first line
                    // did not match this same slice.
                    secondTo.x = (left && !bool) ? wedge.xpoints[wedge.npoints - 1] : wedge.xpoints[1];
                    secondTo.y = (left && !bool) ? wedge.ypoints[wedge.npoints - 1] : wedge.ypoints[1];
                  } 
                } 
              } 
              // Moves the start angle on to the next secondary slice.
              d4 += d5;
            } 
          } 
        } 
        // Segments 0 and 1 are the two that init() allotted.
        this.seriesLinesPainter.setSegment(0, firstFrom.x, firstFrom.y, firstTo.x, firstTo.y);
        this.seriesLinesPainter.setSegment(1, secondFrom.x, secondFrom.y, secondTo.x, secondTo.y);
        this.m_painter.releaseGlobalPoints(4);
      } else {
        int centerX = pieRect.midX();
        int centerY = pieRect.midY();
        this.seriesLinesPainter.setSegment(0, centerX, centerY, centerX, centerY);
        this.seriesLinesPainter.setSegment(1, centerX, centerY, centerX, centerY);
      } 
    } 
  }
}
