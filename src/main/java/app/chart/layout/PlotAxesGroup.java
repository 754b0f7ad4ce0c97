/*
 * Groups a plot's axes with the plot groups that draw on them. A value axis always exists, while x
 * and z axes exist only in the primary group (index 0); secondary groups borrow them from the
 * plot's axes group 0. Most axis operations touch y, and also x and z only when the group is
 * primary. Plot groups are kept one per type, sorted, and are created on demand as series are
 * assigned. Limits are folded by min or max over the plot groups, and value limits over every axes
 * group of the plot.
 */
package app.chart.layout;

import B.II_2;
import B.QD;
import B.RB;
import B.WF;
import B.XF;
import B.LZ;
import B.TB;
import B.YF;
import CI.EJ;
import CI.FJ;

public class PlotAxesGroup extends FJ {
  private WF xAxis;
  private XF yAxis;
  private YF zAxis;
  private TB plot;
  /**
   * 0 marks the primary group; setPrimary writes 0 or 1.
   */
  private int index;
  private P.RZ location;
  private CI.S_2 plotGroups;
  /**
   * Element class for the plot group list, loaded by name on first construction and then reused by
   * later instances.
   */
  static Class plotGroupClass;

  /**
   * For a secondary group, xAxis and zAxis stay null, so any direct use of them must first check
   * isPrimary.
   */
  public PlotAxesGroup(TB chartplot1, int i) {
    plot = chartplot1;
    index = i;
    location = new P.RZ();
    plotGroups = new CI.S_2(
        plotGroupClass == null ? (plotGroupClass = classForName("B.RB"))
            : plotGroupClass);
    yAxis = new XF(this);
    if (isPrimary()) {
      xAxis = new WF(this);
      zAxis = new YF(this);
    }
  }

  protected PlotAxesGroup(PlotAxesGroup plotaxesgroup, CI.SI copycontext) {
    super(plotaxesgroup, copycontext);
  }

  public CI.KB createCopy(CI.SI copycontext) {
    return new PlotAxesGroup(this, copycontext);
  }

  /**
   * Lists, axes and location are cloned through the copy context. The plot is not cloned; it is
   * mapped to its destination copy.
   */
  protected void copyFrom(CI.X_2 copyable, CI.SI copycontext) {
    PlotAxesGroup plotaxesgroup = (PlotAxesGroup) copyable;
    plotGroups = (CI.S_2) LZ.clone(plotaxesgroup.plotGroups, copycontext);
    yAxis = (XF) LZ.clone(plotaxesgroup.yAxis, copycontext);
    xAxis = (WF) LZ.clone(plotaxesgroup.xAxis, copycontext);
    zAxis = (YF) LZ.clone(plotaxesgroup.zAxis, copycontext);
    location = (P.RZ) LZ.clone(plotaxesgroup.location, copycontext);
    index = plotaxesgroup.index;
    super.copyFrom(copyable, copycontext);
    plot = (TB) LZ.getDstCopy(plotaxesgroup.plot, copycontext);
  }

  public void addSeriesToPlotGroup(QD series, short type) {
    RB plotGroup = makePlotGroup(type);
    plotGroup.addSeries(series);
  }

  /**
   * True as soon as any plot group reports percent; false when there are no plot groups. doStack
   * below follows the same pattern.
   */
  public boolean doPercent() {
    int i = getPlotGroupCount();

    for (int j = 0; j < i; j++)
      if (getPlotGroupImpl(j).doPercent())
        return true;

    return false;
  }

  public boolean doStack() {
    int i = getPlotGroupCount();

    for (int j = 0; j < i; j++)
      if (getPlotGroupImpl(j).doStack())
        return true;

    return false;
  }

  public boolean isPlotGroupsEmpty() {
    return plotGroups.isEmpty();
  }

  public int getIndex() {
    return index;
  }

  public P.RZ getLocation() {
    return location;
  }

  public int getPlotGroupCount() {
    return plotGroups.getSize();
  }

  public RB getPlotGroupImpl(int i) {
    return (RB) plotGroups.getObject(i);
  }

  public RB getPrimaryPlotGroup() {
    return getPlotGroupImpl(0);
  }

  /**
   * Secondary groups return the x axis of the plot's axes group 0, so x-axis settings are shared
   * across groups. getZAxisImpl does the same for z.
   */
  public WF getXAxisImpl() {
    return !isPrimary() ? plot.getXAxisImpl(0) : xAxis;
  }

  public XF getYAxisImpl() {
    return yAxis;
  }

  public YF getZAxisImpl() {
    return !isPrimary() ? plot.getZAxisImpl(0) : zAxis;
  }

  /**
   * Returns the first plot group of the requested type, creating one only when none matches, so
   * this method never adds a second group for a type it finds. A request for type 5 is served by
   * the type 0 group. The list is re-sorted after an insert, so indexes taken earlier from
   * getPlotGroupImpl may no longer point at the same groups.
   */
  public RB makePlotGroup(short type) {
    if (type == 5)
      type = 0;
    RB plotGroup = null;
    int i = getPlotGroupCount();

    for (int j = 0; j < i; j++) {
      RB candidate = getPlotGroupImpl(j);

      if (candidate.getType() == type) {
        plotGroup = candidate;
        break;
      }
    }

    if (plotGroup == null) {
      plotGroup = new RB(this);
      plotGroup.init();
      plotGroup.setType(type);
      plotGroups.add(plotGroup);
      plotGroups.sort();
    }

    return plotGroup;
  }

  /**
   * Starts the group over: no plot groups, and axes with their defaults for the chart.
   */
  public void init() {
    plotGroups.clear();
    initAxes(new AxisContext(getChart().usesAxesCartesian()));
  }

  /**
   * Whether the group's location can be used for layout: it is not inverted.
   */
  public boolean checkLocation() {
    return location.width >= 0 && location.height >= 0;
  }

  void initAxes(AxisContext context) {
    if (isPrimary())
      xAxis.init(context);
    yAxis.init(context);
  }

  public void handleAxesEvent(EJ event) {
    yAxis.handleEvent(event);
    if (isPrimary()) {
      xAxis.handleEvent(event);
      zAxis.handleEvent(event);
    }
  }

  public void resetAxes() {
    yAxis.reset();
    if (isPrimary()) {
      xAxis.reset();
      zAxis.reset();
    }
  }

  public void resetPlotGroups() {
    for (int i = getPlotGroupCount(); i-- > 0;)
      getPlotGroupImpl(i).reset();

  }

  void refreshPlotGroups() {
    for (int i = getPlotGroupCount(); i-- > 0;)
      getPlotGroupImpl(i).refresh();

  }

  public void validateAxes() {
    yAxis.validate();
    if (isPrimary()) {
      xAxis.validate();
      zAxis.validate();
    }
  }

  final II_2 getChart() {
    return plot.chart;
  }

  public final TB getPlot() {
    return plot;
  }

  final AxisScale getXScale() {
    return getXAxisImpl().m_scale;
  }

  final AxisScale getYScale() {
    return getYAxisImpl().m_scale;
  }

  final AxisScale getZScale() {
    return getZAxisImpl().m_scale;
  }

  /**
   * flag true takes the minimum and flag false the maximum, starting from initLimit's seed. The
   * loop covers every axes group of the plot, not only this one, and the result is checked once at
   * the end. For example, with flag false and group limits of 40 and 75, the result is 75.
   */
  public double getAxesValueLimit(boolean flag, boolean flag1) {
    int i = plot.getAxesCount();
    double d = LZ.initLimit(flag);

    for (int k = 0; k < i; k++) {
      double d1 = plot.getAxesImpl(k).getPlotGroupsLimit(flag, flag1);
      d = !flag ? Math.max(d1, d) : Math.min(d1, d);
    }

    return LZ.getCheckedLimit(d);
  }

  /**
   * Returns the unchecked fold so that getAxesValueLimit applies getCheckedLimit once over the
   * whole plot.
   */
  private double getPlotGroupsLimit(boolean flag, boolean flag1) {
    double d = LZ.initLimit(flag);

    for (int i = 0, j = getPlotGroupCount(); i < j; i++) {
      double d1 = getPlotGroupImpl(i).getValueLimit(flag, flag1);
      d = !flag ? Math.max(d1, d) : Math.min(d1, d);
    }

    return d;
  }

  /**
   * Same min/max fold as the value limit, but only over this group's plot groups; getSeriesLimit
   * follows the same pattern.
   */
  public double getCategoryLimit(boolean flag, boolean flag1) {
    double d = LZ.initLimit(flag);

    for (int i = 0, j = getPlotGroupCount(); i < j; i++) {
      double d1 = getPlotGroupImpl(i).getCategoryLimit(flag, flag1);
      d = !flag ? Math.max(d1, d) : Math.min(d1, d);
    }

    return LZ.getCheckedLimit(d);
  }

  double getSeriesLimit(boolean flag) {
    double d = LZ.initLimit(flag);

    for (int i = 0, j = getPlotGroupCount(); i < j; i++) {
      double d1 = getPlotGroupImpl(i).getSeriesLimit(flag);
      d = !flag ? Math.max(d1, d) : Math.min(d1, d);
    }

    return LZ.getCheckedLimit(d);
  }

  public void updatePlotGroups(boolean flag) {
    for (int i = 0, j = getPlotGroupCount(); i < j; i++)
      getPlotGroupImpl(i).update(flag);

  }

  public void clearAll() {
    yAxis.clear();
    if (isPrimary()) {
      xAxis.clear();
      zAxis.clear();
    }
    plotGroups.clear();
  }

  boolean areTitlesAuto() {
    // All titles must be automatic for this to be true; a secondary group checks only its y title.
    boolean flag = yAxis.m_title.m_location.isAuto();

    if (flag && isPrimary())
      flag = xAxis.m_title.m_location.isAuto() && zAxis.m_title.m_location.isAuto();

    return flag;
  }

  public boolean isPrimary() {
    return index == 0;
  }

  boolean isXValueScale() {
    return getXAxisImpl().isValueScale();
  }

  /**
   * Deleting from the end keeps the indexes still to be visited valid; the list is shrunk once
   * afterwards.
   */
  public void removeEmptyPlotGroups() {
    for (int i = getPlotGroupCount(); i-- > 0;)
      if (getPlotGroupImpl(i).isSeriesEmpty())
        plotGroups.delete(i, 1);

    plotGroups.shrink();
  }

  /**
   * Stops at the first group that reports a removal, so a series is taken out of one group only.
   */
  public void removeSeriesFromGroups(QD series) {
    for (int i = 0; i < getPlotGroupCount(); i++)
      if (getPlotGroupImpl(i).removeSeries(series))
        break;

  }

  public void setTitlesAuto(boolean flag) {
    yAxis.m_title.m_location.setAuto(flag);
    if (isPrimary()) {
      xAxis.m_title.m_location.setAuto(flag);
      zAxis.m_title.m_location.setAuto(flag);
    }
  }

  public void prepareAxes() {
    yAxis.prepare();
    if (isPrimary()) {
      xAxis.prepare();
      zAxis.prepare();
    }
  }

  public void updateAxes() {
    updateScales();
    yAxis.m_title.refresh();
    if (isPrimary()) {
      xAxis.m_title.refresh();
      zAxis.m_title.refresh();
    }
  }

  /**
   * Scales are updated in this order: category x, then z, then value scales. Between
   * updateXCategoryScale and updateValueScales, x is updated exactly once, whichever kind of scale
   * it is.
   */
  private void updateScales() {
    updateXCategoryScale();
    updateZScale();
    updateValueScales();
  }

  private void updateXCategoryScale() {
    if (isPrimary() && !isXValueScale())
      getXScale().updateData();
  }

  private void updateZScale() {
    // The z scale is refreshed only for a primary, three-dimensional plot on a chart that uses
    // axes.
    if (getChart().usesAxes() && plot.do3Dimensional() && isPrimary())
      getZScale().updateData();
  }

  void updateValueScales() {
    if (getChart().usesAxes()) {
      getYScale().updateData();
      if (isPrimary() && isXValueScale())
        getXScale().updateData();
    }
  }

  /**
   * Axes are applied first, then the plot groups are reset and refreshed so that they pick up the
   * new axis state.
   */
  public void applyToAxes(boolean flag) {
    if (isPrimary()) {
      xAxis.apply(flag);
      zAxis.apply(flag);
    }
    yAxis.apply(flag);
    resetPlotGroups();
    refreshPlotGroups();
  }

  /**
   * After the axes change, every plotted series on this axes group moves to the plot group for its
   * target type. A series that already has that type is left where it is. With type 5, a series
   * whose type the combination check accepts keeps its type and stays; one it rejects moves to the
   * type 0 group. flag1 then drops the groups this leaves empty.
   */
  public void changeChartType(short baseType, short type, boolean flag, boolean flag1) {
    if (isPrimary()) {
      xAxis.changeChartType(baseType, type, flag);
      zAxis.changeChartType(baseType, type, flag);
    }
    yAxis.changeChartType(baseType, type, flag);
    resetPlotGroups();
    refreshPlotGroups();
    int i = plot.getSeriesCount();
    for (int j = 0; j < i; j++) {
      QD series = plot.getSeriesImpl(j);
      if (series.isPlotted() && series.getAxesIndex() == index) {
        // Type 5 keeps each series' own type when it is valid for a combination.
        short k = type;
        if (type == 5) {
          k = series.getType();
          if (!LZ.checkValidCombinationType(k))
            k = 0;
        }
        if (series.getType() != k) {
          removeSeriesFromGroups(series);
          addSeriesToPlotGroup(series, k);
        }
      }
    }
    if (flag1)
      removeEmptyPlotGroups();
  }

  boolean hasStockOptions() {
    for (int i = 0, j = getPlotGroupCount(); i < j; i++)
      if (getPlotGroupImpl(i).doStockOptions())
        return true;

    return false;
  }

  public boolean usesZAxis() {
    return getPlot().do3Dimensional();
  }

  public void addPlotGroup(RB plotGroup) {
    plotGroups.add(plotGroup);
  }

  /**
   * false sets index 1 and drops the x and z axes. true sets index 0 and keeps any existing x and
   * z axes, creating only those that are missing.
   */
  public void setPrimary(boolean flag) {
    index = !flag ? 1 : 0;
    xAxis = !flag ? null : xAxis != null ? xAxis : new WF(this);
    zAxis = !flag ? null : zAxis != null ? zAxis : new YF(this);
  }

  /**
   * A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException as its
   * cause.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
    }
  }
}
