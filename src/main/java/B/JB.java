package B;

import app.chart.layout.ChartArea;

/**
 * A pie with a secondary plot. The points of this series come first, followed by those of the
 * secondary plot. Most operations are therefore applied to both parts.
 */
public class JB extends HB {
  private DB secondary;
  
  private XZ seriesLinesPainter;
  
  public boolean checkType(QD var1) {
    return (var1.getType() == 10);
  }
  
  public void add2PlotPaintRect(P.RZ var1) {
    super.add2PlotPaintRect(var1);
    this.secondary.add2PlotPaintRect(var1);
  }
  
  public void compareDataLabelGUISelection(ND var1, NI var2) {
    Object var3 = var1.Z();
    boolean var4 = false;
    // A selected object counts as belonging to this chart if it is either series' own data label
    // or a data label of any point in either part.
    if (var1.S() || var3 == this.m_series.getDataLabel() || var3 == this.secondary.m_series.getDataLabel()) {
      var4 = true;
    } else {
      int var5;
      for (var5 = 0; var5 < getSize(); var5++) {
        if (var3 == getDataPoint(var5).getDataLabel()) {
          var4 = true;
          break;
        } 
      } 
      if (!var4)
        for (var5 = 0; var5 < this.secondary.getSize(); var5++) {
          if (var3 == this.secondary.getDataPoint(var5).getDataLabel()) {
            var4 = true;
            break;
          } 
        }  
    } 
    if (var4) {
      var1.setNewSelectable(var2);
    } else {
      // If the label is not found, selection is handed to the plot info instead of being kept
      // here.
      getPlotInfo().I(var1, this);
    } 
  }
  
  public void compareGUISelection(ND var1, RI var2) {
    boolean var3 = false;
    // With no point info given, the selection always falls back to this object.
    if (var2 != null) {
      Object var4 = var1.Z();
      if (var1.S() || var4 == this.m_series || var4 == this.secondary.m_series) {
        var3 = true;
      } else {
        int var5;
        for (var5 = 0; var5 < getSize(); var5++) {
          if (var4 == getDataPoint(var5)) {
            var3 = true;
            break;
          } 
        } 
        if (!var3)
          for (var5 = 0; var5 < this.secondary.getSize(); var5++) {
            if (var4 == this.secondary.getDataPoint(var5)) {
              var3 = true;
              break;
            } 
          }  
      } 
    } 
    if (var3) {
      var1.setNewSelectable(var2);
    } else {
      var1.setNewSelectable(this);
    } 
  }
  
  public ZZ createSelectionDraggable(YC var1, RI var2) {
    return super.createSelectionDraggable(var1, var2);
  }
  
  public DB getExtraSeriesInfo() {
    return this.secondary;
  }
  
  public int getPointCount() {
    return getSize() + this.secondary.getSize();
  }
  
  /**
   * Half the angle of the last primary slice, which is the slice linked to the secondary plot.
   * Example: a value of 25 out of a total of 100 gives 90 degrees, so the method returns 45. A
   * secondary-value point gives 0, and a zero total gives the full 360 halved.
   */
  public int getStartAngleForLayout() {
    QI var1 = getLastDataPoint();
    double var2 = 0.0D;
    if (!var1.isSecondaryValue()) {
      double var4 = this.I.m_dAbsoluteSeriesYValueTotal;
      if (var4 > 0.0D) {
        var2 = 360.0D * (var1.getYValueAbsolute() / var4);
      } else {
        var2 = 360.0D;
      } 
    } 
    // The cast is applied before the division, so fractional degrees are truncated first.
    return (int)var2 / 2;
  }
  
  public NI getPointLabelInfo(int var1) {
    RI var2 = this.getPointInfoCombined(var1);
    return (var2 != null) ? var2.I : null;
  }
  
  public RI getPointInfoCombined(int var1) {
    // Combined indices past the primary size map into the secondary plot: with 5 primary points,
    // index 6 is secondary point 1.
    return (var1 < getSize()) ? getPointInfo(var1) : this.secondary.getPointInfo(var1 - getSize());
  }
  
  public void getSelectionRgn(P.TZ var1, boolean var2) {
    super.getSelectionRgn(var1);
    if (var2)
      this.secondary.getSelectionRgn(var1, false); 
  }
  
  public void getSelectionRgn(P.TZ var1) {
    getSelectionRgn(var1, true);
  }
  
  public void getSelectionRgn4DataPoint(P.TZ var1, int var2) {
    super.getSelectionRgn4DataPoint(var1, var2);
  }
  
  public boolean isDataPointSelectionDraggable() {
    return super.isDataPointSelectionDraggable();
  }
  
  public JB(ChartArea var1) {
    super(var1);
    this.secondary = new DB(var1, this);
  }
  
  void I(ND var1) {
    super.I(var1);
    this.secondary.I(var1);
  }
  
  void C(ND var1) {
    super.C(var1);
    this.secondary.C(var1);
  }
  
  void C(P.L_2 var1, ND var2) {
    if (isPaintable() && hasSeriesLines()) {
      B(var1);
      this.seriesLinesPainter.render(var1, var2);
      D(var1);
    } 
  }
  
  /**
   * The label list is sized by countVisibleLabels first, then filled with primary labels followed
   * by secondary ones. Both passes must use the same visibility test, or the size and the fill
   * count will disagree.
   */
  void I(PD var1) {
    CI.OD var2 = var1.I();
    var2.setSize(countVisibleLabels(), true);
    int var3 = 0;
    for (int var4 = 0; var4 < getSize(); var4++) {
      NI var5 = getPointLabelInfo(var4);
      if (var5.isVisible())
        var2.setObject(var3++, var5); 
    } 
    int var6 = this.secondary.getSize();
    for (int var7 = 0; var7 < var6; var7++) {
      NI var5 = this.secondary.getPointLabelInfo(var7);
      if (var5.isVisible())
        var2.setObject(var3++, var5); 
    } 
  }
  
  int countVisibleLabels() {
    int var1 = 0;
    for (int var2 = getSize(); var2-- > 0;) {
      if (getPointLabelInfo(var2).isVisible())
        var1++; 
    } 
    for (int var3 = this.secondary.getSize(); var3-- > 0;) {
      if (this.secondary.getPointLabelInfo(var3).isVisible())
        var1++; 
    } 
    return var1;
  }
  
  public void draw(P.L_2 var1) {
    super.draw(var1);
    this.secondary.draw(var1);
  }
  
  /**
   * The series-lines painter is created only while the plot group shows series lines and is
   * dropped after clearing when they are hidden. hasSeriesLines() depends on it being null in that
   * case.
   */
  public void init(QD var1) {
    super.init(var1);
    this.secondary.init(var1, false);
    FC var2 = getPlotGroup().getSeriesLines();
    if (var2.isVisible()) {
      if (!hasSeriesLines())
        this.seriesLinesPainter = new XZ(this.m_painter, 1073741840, (short)15, true, false); 
      this.seriesLinesPainter.setItem(var2);
      // Two lines are kept: one to each edge of the secondary plot.
      this.seriesLinesPainter.setSegmentCount(2);
    } else if (hasSeriesLines()) {
      this.seriesLinesPainter.clear();
      this.seriesLinesPainter = null;
    } 
  }
  
  /**
   * Layout is skipped while the plot area has no width or height.
   */
  public void layout(P.L_2 var1) {
    UB var2 = getPlotInfo();
    if (var2.width > 0 && var2.height > 0) {
      layoutPieRect(var1);
      this.secondary.layout(var1);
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
  
  private void layoutPieRect(P.L_2 var1) {
    this.I.sizeLabels(var1);
    C().getTile(this.I, var1);
    P.RZ var2 = this.I.m_rect;
    int var3 = getPlotGroup().getBOPPOPSizePercent();
    // The pie is made square using the shorter side and centred along the longer one. A size
    // percent above 100 shrinks it: side 200 at 200 percent becomes 100.
    boolean var4 = (var2.height < var2.width);
    int var5 = var4 ? var2.height : var2.width;
    if (var3 > 100)
      var5 = var5 * 100 / var3; 
    if (var4) {
      var2.setBounds(var2.x, var2.y - (var5 - var2.height) / 2, var5, var5);
    } else {
      var2.setBounds(var2.x - (var5 - var2.width) / 2, var2.y, var5, var5);
    } 
    I(var1, true);
    // The secondary plot is laid out against the last primary slice only when it has a positive
    // value total.
    if (getSecondaryPlotInfo().m_dAbsoluteSeriesYValueTotal > 0.0D)
      I(var1, I(getSize() - 1), Z(getSize() - 1), 0.0D);
  }
  
  // Places the two series lines joining the last primary slice to the secondary plot.
  private void layoutLabels() {
    if (hasSeriesLines()) {
      P.RZ var1 = this.I.m_rect;
      LB var2 = Z(getSize() - 1);
      KB var3 = getSecondaryPlotInfo();
      // Lines are drawn only when the last slice sticks out past the left or right edge of the
      // secondary plot. Otherwise both lines collapse to the pie centre.
      if (getSecondaryPlotInfo().m_dAbsoluteSeriesYValueTotal > 0.0D && (var2.getBounds().x < var3.m_rect.x || var2.getBounds().right() > var3.m_rect.right())) {
        P.ZZ var4 = this.m_painter.getGlobalPoint();
        P.ZZ var5 = this.m_painter.getGlobalPoint();
        P.ZZ var6 = this.m_painter.getGlobalPoint();
        P.ZZ var7 = this.m_painter.getGlobalPoint();
        int var8 = var2.xpoints[1];
        int var9 = var2.xpoints[var2.npoints - 1];
        int var10 = var2.ypoints[1];
        int var11 = var2.ypoints[var2.npoints - 1];
        boolean var12 = (var2.getBounds().x < var3.m_rect.x) ? true : false;
        var4.x = var8;
        var6.x = var9;
        var4.y = var10;
        var6.y = var11;
        var5.x = var7.x = Z() ? (var12 ? var3.m_rect.x : var3.m_rect.right()) : var3.m_rect.midX();
        var5.y = Z() ? var3.m_rect.y : var3.m_rect.midY();
        var7.y = var3.m_rect.bottom();
        DB var13 = getExtraSeriesInfo();
        int var14 = var13.getPlot().getExplosionForLayout();
        int var15 = var2.xpoints[0];
        int var16 = var2.ypoints[0];
        // Explosion reduces the usable radius. For example, at explosion 50 a half-width of 90
        // becomes 90 - 50*90/150 = 60.
        int var17 = (var14 <= 0) ? var1.halfWidth() : (var1.halfWidth() - var14 * var1.halfWidth() / (var14 + 100));
        if (Z()) {
          if (var2.xpoints[0] < var3.m_rect.x || var2.xpoints[0] > var3.m_rect.right()) {
            ID.getTangentLineBetween2Circles(var15, var16, var5.x, var5.y, var17, 0, var12, var4, var5);
            ID.getTangentLineBetween2Circles(var15, var16, var7.x, var7.y, var17, 0, !var12, var6, var7);
            // If the tangent points fall outside the slice bounds, the slice's own edge points are
            // used instead.
            if (!var2.getBounds().contains(var4.x, var4.y) || !var2.getBounds().contains(var6.x, var6.y)) {
              var4.x = var8;
              var6.x = var9;
              var4.y = var10;
              var6.y = var11;
            } 
          } else {
            int i = var1.midX();
            var7.x = i;
            var5.x = i;
            var6.x = i;
            var4.x = i;
            i = var1.midY();
            var7.y = i;
            var5.y = i;
            var6.y = i;
            var4.y = i;
          } 
        } else {
          int var18 = var3.m_rect.midX();
          int var19 = var3.m_rect.midY();
          int var20 = (var14 <= 0) ? var3.m_rect.halfWidth() : (var3.m_rect.halfWidth() - var14 * var3.m_rect.halfWidth() / (var14 + 100));
          if (var2.getBounds().right() > var3.m_rect.right()) {
            ID.getTangentLineBetween2Circles(var4.x, var4.y, var18, var19, 0, var20, var12, var4, var5);
            ID.getTangentLineBetween2Circles(var6.x, var6.y, var18, var19, 0, var20, !var12, var6, var7);
          } else {
            ID.getTangentLineBetween2Circles(var15, var16, var18, var19, var17, var20, var12, var4, var5);
            ID.getTangentLineBetween2Circles(var15, var16, var18, var19, var17, var20, !var12, var6, var7);
            if (!var2.getBounds().contains(var4.x, var4.y) || !var2.getBounds().contains(var6.x, var6.y)) {
              var4.x = var8;
              var6.x = var9;
              var4.y = var10;
              var6.y = var11;
              ID.getTangentLineBetween2Circles(var4.x, var4.y, var18, var19, 0, var20, var12, var4, var5);
              ID.getTangentLineBetween2Circles(var6.x, var6.y, var18, var19, 0, var20, !var12, var6, var7);
            } 
          } 
          // With exploded secondary slices, each line end that falls inside a slice's angular span
          // is moved to be tangent to that slice. The start and end angles are wrapped into the
          // range 0 to 360.
          if (getPlot().isAnyExploded()) {
            double d1 = (ID.getAngle(var5.x, var5.y, var18, var19) + 360.0D) % 360.0D;
            double d2 = ID.getAngle(var7.x, var7.y, var18, var19);
            double d3 = 0.0D;
            double d4 = var13.getStartAngleForLayout();
            YB var30 = var13.getPlotValues(false);
            for (int var31 = 0; var31 < var13.getSize(); var31++) {
              double d5 = 360.0D * (var30.getValue(var31).getYValue() / var3.m_dAbsoluteSeriesYValueTotal);
              double d6 = d4;
              double d7 = d6 + d5;
              if (d6 >= 360.0D) {
                d6 %= 360.0D;
                d7 %= 360.0D;
              } 
              if (d7 >= 360.0D) {
                d6 -= 360.0D;
                d7 %= 360.0D;
              } 
              if (var14 > 0 || var13.getDataPoint(var31).getExplosionForLayout() > 0) {
                boolean bool = false;
                if (d1 >= d6 && d1 <= d7) {
                  bool = true;
                  var2 = var13.Z(var31);
                  ID.getTangentLineBetween2Circles(var4.x, var4.y, var2.xpoints[0], var2.ypoints[0], 0, var20, var12, var4, var5);
                  if (!var2.getBounds().contains(var5.x, var5.y)) {
                    var5.x = var12 ? var2.xpoints[1] : var2.xpoints[var2.npoints - 1];
                    var5.y = var12 ? var2.ypoints[1] : var2.ypoints[var2.npoints - 1];
                  } 
                } 
                if (d2 >= d6 && d2 <= d7) {
                  var2 = var13.Z(var31);
                  ID.getTangentLineBetween2Circles(var6.x, var6.y, var2.xpoints[0], var2.ypoints[0], 0, var20, !var12, var6, var7);
                  if (!var2.getBounds().contains(var7.x, var7.y)) {
                    var7.x = (var12 && !bool) ? var2.xpoints[var2.npoints - 1] : var2.xpoints[1];
                    var7.y = (var12 && !bool) ? var2.ypoints[var2.npoints - 1] : var2.ypoints[1];
                  } 
                } 
              } 
              d4 += d5;
            } 
          } 
        } 
        this.seriesLinesPainter.setSegment(0, var4.x, var4.y, var5.x, var5.y);
        this.seriesLinesPainter.setSegment(1, var6.x, var6.y, var7.x, var7.y);
        // The four points taken from getGlobalPoint are handed back here, so the number released
        // must match the number taken.
        this.m_painter.releaseGlobalPoints(4);
      } else {
        int var4 = var1.midX();
        int var5 = var1.midY();
        this.seriesLinesPainter.setSegment(0, var4, var5, var4, var5);
        this.seriesLinesPainter.setSegment(1, var4, var5, var4, var5);
      } 
    } 
  }
}
