/*
 * Lays out and paints a chart inside its own bounds and answers the drawing-client, anchor and
 * selection queries made on it. The constructor picks a plot painter from the model's chart type.
 * Layout is lazy: applyChangeFlags marks parts dirty and sets repaint flags, updateFromHost or
 * paintChart runs layoutChart when needed, and flushInvalidations turns pending repaint flags into
 * host invalidations. Most geometry is measured against an inner area, reached by shrinking the
 * bounds by m_iX72 and m_iY72 in shrinkBounds and growing them back in restoreBounds, so those two
 * calls must always come in pairs. Temporary points, rectangles, sizes and arrays come from
 * per-instance pools, and each get must be matched by a release before the caller finishes with
 * the object.
 */
package app.chart.layout;

import B.HC;
import B.HZ;
import B.II_2;
import B.KC;
import B.ND;
import B.OZ;
import B.P_2;
import B.UB;
import B.Y_2;
import B.HD;
import B.MD;
import B.MZ;
import B.OB;
import B.OF;
import B.TB;
import CI.S_2;
import app.core.ObjectFactory;
import app.core.ResourceException;
import CI.NZ;
import CI.R_2;
import S.G_2;
import app.graphics.ClientAnchor;
import app.graphics.ScaledDeviceGraphics;
import P.CZ;
import P.IZ;
import app.paint.PaintRectLong;
import P.L_2;
import P.QI;
import P.QZ;
import P.RZ;
import P.TZ;
import P.T_2;
import P.VZ;
import P.ZZ;
import app.shape.TextFrame;

public class ChartArea
  extends KC
  implements G_2
{
  /**
   * Null is tolerated by the resource, selection-info, pivot-field and scaling checks, which then
   * return null or false or skip the step.
   */
  private OF host;
  private II_2 model;
  private TB plot;
  private ChartTitle title;
  private ChartLegend legend;
  private UB painter;
  private SubtitleBox subtitleBox;
  private TitleBox titleBox;
  /**
   * Non-null exactly when isPivotFieldsShown held at the last initObjects call; hasDataTable
   * reports this.
   */
  private OB pivotFields;
  /**
   * Set at each paint to the device clip, to a one-unit rectangle at a hit-test point, or to a
   * very large area in API mode; intersectsClip tests against it.
   */
  private RZ clipBounds;
  /**
   * Starts at 100, is pushed into the device graphics for the length of a paint and then put back;
   * changing it marks metrics dirty.
   */
  private int scale;
  /**
   * Device lengths of 18, 36, 72, 144 and 360 twips on each axis, each floored at 1 by
   * readMetrics; they stay zero until the first readMetrics call.
   */
  public int m_iX18;
  public int m_iY18;
  public int m_iX36;
  public int m_iY36;
  public int m_iX72;
  public int m_iY72;
  public int m_iX144;
  public int m_iY144;
  public int m_iX360;
  public int m_iY360;
  /**
   * Read from the device by readMetrics and used by toDeviceX and toDeviceY.
   */
  private int logPixelsX;
  private int logPixelsY;
  /**
   * Both start at -1, meaning no layout resolution; while either is -1 needsScaling is false and
   * painting uses the caller's graphics directly.
   */
  private int resolutionX;
  private int resolutionY;
  /**
   * Device size of one drawing unit, read by readMetrics.
   */
  private int onePixelX;
  private int onePixelY;
  private FontManager fontManager;
  private MarkerPainter markerPainter;
  private NZ textBuffer;
  private S_2 pointPool;
  private S_2 rectPool;
  private S_2 arrayPool;
  private S_2 rectanglePool;
  private S_2 sizePool;
  /**
   * Number of objects currently handed out from each pool; the next get reuses the pooled object
   * at this index or adds a new one.
   */
  private int globalArrayCount;
  private int globalPointCount;
  private int globalRectCount;
  private int globalRectangleCount;
  private int globalSizeCount;
  private SelectionHandler selectionHandler;
  /**
   * Pending repaint requests, set by applyChangeFlags and all cleared by flushInvalidations.
   */
  private boolean repaintChart;
  private boolean repaintLegend;
  private boolean repaintPlot;
  private boolean repaintTitle;
  /**
   * Copied from the model at each layoutChart; true selects automatic placement, false places
   * parts from positions stored in the model.
   */
  public boolean m_bAutoLayout;
  private ScaledDeviceGraphics scaledGraphics = null;
  /**
   * chartDirty is cleared only by layoutIfDirty, after a full layoutChart; hasPendingChanges tests
   * all five flags.
   */
  boolean chartDirty;
  boolean plotDirty;
  boolean legendDirty;
  boolean titleDirty;
  public boolean layoutDirty;
  boolean metricsDirty;
  /**
   * Set by initObjects when an existing painter is replaced, and consumed by endSelection so the
   * selection can be restored on the new painter.
   */
  boolean painterChanged;
  /**
   * Class objects cached on first use; loadClass turns a missing class into NoClassDefFoundError.
   */
  static Class pointClass;
  static Class rectClass;
  static Class rectangleClass;
  static Class arrayClass;
  static Class sizeClass;
  static Class mutableClass;
  
  /**
   * The title and subtitle boxes are created before markAllDirty because markLegendDirty calls
   * titleBox.invalidateLayout. Metrics are marked dirty so the first update with a device reads
   * them.
   */
  public ChartArea(II_2 paramChartModel, OF paramChartHost)
  {
    super(null);
    model = paramChartModel;
    host = paramChartHost;
    scale = 100;
    resolutionY = -1;
    resolutionX = -1;
    titleBox = new TitleBox(this);
    subtitleBox = new SubtitleBox(this);
    clipBounds = new RZ();
    textBuffer = new NZ();
    // pools of reusable temporary objects handed out by the getGlobal* methods
    pointPool = new S_2(pointClass == null ? (pointClass = loadClass("P.ZZ")) : pointClass);
    rectPool = new S_2(rectClass == null ? (rectClass = loadClass("P.QZ")) : rectClass);
    rectanglePool = new S_2(rectangleClass == null ? (rectangleClass = loadClass("P.RZ")) : rectangleClass);
    arrayPool = new S_2(arrayClass == null ? (arrayClass = loadClass("CI.S_2")) : arrayClass);
    sizePool = new S_2(sizeClass == null ? (sizeClass = loadClass("P.VZ")) : sizeClass);
    fontManager = new FontManager();
    // Choosing the painter and pivot fields here lets applyChangeFlags, invalidateAll and the
    // paint path use painter before the first layout.
    initObjects();
    markAllDirty();
    markMetricsDirty();
  }
  
  /**
   * Paints without selection info, so the graphics must be non-null.
   */
  public void draw(L_2 paramDeviceGraphics)
  {
    paintChart(paramDeviceGraphics, (ND)null);
  }
  
  public String formatRscString(int paramInt, String paramString)
  {
    return formatRscString(paramInt, paramString, (String)null, (String)null);
  }
  
  public String formatRscString(int paramInt, String paramString1, String paramString2)
  {
    return formatRscString(paramInt, paramString1, paramString2, (String)null);
  }
  
  /**
   * Looks the string up by id in the host group's resources and fills in up to three arguments;
   * the shorter overloads pass null for the missing ones. Returns null when there is no host.
   */
  public String formatRscString(int paramInt, String paramString1, String paramString2, String paramString3)
  {
    if (host != null) {
      return HD.getResources(host.getGroup()).formatString(paramInt, paramString1, paramString2, paramString3);
    }
    return null;
  }
  
  public S_2 getGlobalArray()
  {
    return getGlobalArray(0);
  }
  
  /**
   * When every pooled array is in use, one new array is added first. Example: with pool size 2 and
   * two arrays handed out, this call adds a third, returns it and sets the count to 3.
   */
  public S_2 getGlobalArray(int paramInt)
  {
    if (globalArrayCount >= arrayPool.getSize()) {
      arrayPool.add(new S_2(mutableClass == null ? (mutableClass = loadClass("CI.KB")) : mutableClass));
    }
    S_2 localObjectArray = (S_2)arrayPool.getObject(globalArrayCount++);
    localObjectArray.setSize(paramInt, false);
    return localObjectArray;
  }
  
  /**
   * The copy comes from the pool, so it must be released with releaseGlobalArray like any other
   * pooled array.
   */
  public S_2 getGlobalArray(S_2 paramObjectArray)
  {
    int i = paramObjectArray.getSize();
    S_2 localObjectArray = getGlobalArray(i);
    for (int j = 0; j < i; j++) {
      localObjectArray.setObject(j, paramObjectArray.getObject(j));
    }
    return localObjectArray;
  }
  
  /**
   * The point is reset because a pooled object keeps whatever values its previous user left in it.
   */
  public ZZ getGlobalPoint()
  {
    if (globalPointCount >= pointPool.getSize()) {
      pointPool.add(new ZZ());
    }
    ZZ localPaintPoint = (ZZ)pointPool.getObject(globalPointCount++);
    localPaintPoint.set(0, 0);
    return localPaintPoint;
  }
  
  /**
   * Same pooling as getGlobalPoint; the rectangle is reset to all zeros.
   */
  public QZ getGlobalRect()
  {
    if (globalRectCount >= rectPool.getSize()) {
      rectPool.add(new QZ());
    }
    QZ localPaintRect = (QZ)rectPool.getObject(globalRectCount++);
    localPaintRect.set(0, 0, 0, 0);
    return localPaintRect;
  }
  
  /**
   * Same pooling as getGlobalPoint; the bounds are reset to all zeros.
   */
  public RZ getGlobalRectangle()
  {
    if (globalRectangleCount >= rectanglePool.getSize()) {
      rectanglePool.add(new RZ());
    }
    RZ localPaintRectangle = 
      (RZ)rectanglePool.getObject(globalRectangleCount++);
    
    localPaintRectangle.setBounds(0, 0, 0, 0);
    return localPaintRectangle;
  }
  
  /**
   * Returns a pooled rectangle holding the given bounds; release it after use.
   */
  public RZ getGlobalRectangle(RZ paramPaintRectangle)
  {
    RZ localPaintRectangle = getGlobalRectangle();
    localPaintRectangle.setBounds(paramPaintRectangle);
    return localPaintRectangle;
  }
  
  /**
   * Same pooling as getGlobalPoint; both extents are reset to zero.
   */
  public VZ getGlobalSize()
  {
    if (globalSizeCount >= sizePool.getSize()) {
      sizePool.add(new VZ());
    }
    VZ localPaintSize = (VZ)sizePool.getObject(globalSizeCount++);
    localPaintSize.set(0, 0);
    return localPaintSize;
  }
  
  public void releaseGlobalArray()
  {
    releaseGlobalArrays(1);
  }
  
  /**
   * Releasing only lowers the counter; the objects stay in the pool and are reset by the next get.
   * Each release must match an earlier get, and a released object must not be used afterwards
   * because the next caller receives it.
   */
  public void releaseGlobalArrays(int paramInt)
  {
    globalArrayCount -= paramInt;
  }
  
  public void releaseGlobalPoint()
  {
    releaseGlobalPoints(1);
  }
  
  public void releaseGlobalPoints(int paramInt)
  {
    globalPointCount -= paramInt;
  }
  
  public void releaseGlobalRect()
  {
    releaseGlobalRects(1);
  }
  
  public void releaseGlobalRects(int paramInt)
  {
    globalRectCount -= paramInt;
  }
  
  public void releaseGlobalRectangle()
  {
    releaseGlobalRectangles(1);
  }
  
  public void releaseGlobalRectangles(int paramInt)
  {
    globalRectangleCount -= paramInt;
  }
  
  public void releaseGlobalSize()
  {
    releaseGlobalSizes(1);
  }
  
  public void releaseGlobalSizes(int paramInt)
  {
    globalSizeCount -= paramInt;
  }
  
  public FontManager getGlobalFontManager()
  {
    return fontManager;
  }
  
  /**
   * Created on first request and then shared.
   */
  public MarkerPainter getGlobalMarkerPainter()
  {
    if (markerPainter == null) {
      markerPainter = new MarkerPainter();
    }
    return markerPainter;
  }
  
  /**
   * There is only one buffer, cleared on every call, so a second caller empties the text of the
   * first; it must not be held across calls.
   */
  public NZ getGlobalBuffer()
  {
    textBuffer.clear();
    return textBuffer;
  }
  
  /**
   * Created on first request and refreshed from the host on every call.
   */
  public SelectionHandler getGlobalSelection()
  {
    if (selectionHandler == null) {
      selectionHandler = new SelectionHandler();
    }
    selectionHandler.updateFromHost();
    return selectionHandler;
  }
  
  /**
   * Reports the width and height while the bounds are shrunk by the m_iX72 and m_iY72 margin, then
   * puts the bounds back.
   */
  public void getInnerSize(ZZ paramPaintPoint)
  {
    shrinkBounds();
    paramPaintPoint.x = width;
    paramPaintPoint.y = height;
    restoreBounds();
  }
  
  /**
   * Treats the incoming size as percentages of the inner size. Example: inner size 400 by 300 and
   * a size of 50 by 25 gives 200 by 75, with integer division rounding down.
   */
  public void getInnerSizeFromPercent(VZ paramPaintSize)
  {
    ZZ localPaintPoint = getGlobalPoint();
    getInnerSize(localPaintPoint);
    paramPaintSize.cx = (localPaintPoint.x * paramPaintSize.cx / 100);
    paramPaintSize.cy = (localPaintPoint.y * paramPaintSize.cy / 100);
    releaseGlobalPoint();
  }
  
  public String getRscString(int paramInt)
  {
    if (host != null) {
      return HD.getResources(host.getGroup()).getString(paramInt);
    }
    return null;
  }
  
  public int getScale()
  {
    return scale;
  }
  
  /**
   * Text positions are adjusted for intersections only under automatic layout and when the model's
   * extended features do not allow text to intersect.
   */
  public boolean isAdjustTextIntersect()
  {
    return (m_bAutoLayout) && (!model.getExtendedFeatures().isAllowTextIntersect());
  }
  
  public void selectFontForLayout(L_2 paramDeviceGraphics, T_2 paramFont)
  {
    paramDeviceGraphics.setFont(paramFont);
  }
  
  /**
   * The font's height is overridden only for the setFont call and then put back, so the font
   * object keeps its own height afterwards.
   */
  public void selectFontForLayout(L_2 paramDeviceGraphics, T_2 paramFont, int paramInt)
  {
    int i = paramFont.m_nHeight;
    paramFont.m_nHeight = paramInt;
    paramDeviceGraphics.setFont(paramFont);
    paramFont.m_nHeight = i;
  }
  
  public void selectFontForLayout(L_2 paramDeviceGraphics, MZ paramChartLabel, int paramInt)
  {
    selectFontForLayout(paramDeviceGraphics, paramChartLabel.getFont(), paramInt);
  }
  
  public void selectFontForLayout(L_2 paramDeviceGraphics, MZ paramChartLabel)
  {
    selectFontForLayout(paramDeviceGraphics, paramChartLabel.getFont());
  }
  
  /**
   * Passing -1 for either value turns off the scaled graphics wrapper in resolveGraphics.
   */
  public void setLayoutResolution(int paramInt1, int paramInt2)
  {
    resolutionX = paramInt1;
    resolutionY = paramInt2;
  }
  
  /**
   * A new scale changes device lengths, so readMetrics must recompute them.
   */
  public void setScale(int paramInt)
  {
    scale = paramInt;
    markMetricsDirty();
  }
  
  /**
   * What a view restores when it shows the chart again: the scale.
   */
  public MD saveViewState()
  {
    return new MD(scale);
  }
  
  public void restoreViewState(MD paramViewState)
  {
    setScale(paramViewState.m_iScale);
  }
  
  void updateAutoLayout()
  {
    m_bAutoLayout = model.isAutoLayout();
  }
  
  /**
   * Only the vertical extent is checked: true when the rectangle's top is not above the inner top
   * and its bottom not below the inner bottom; its horizontal position is ignored.
   */
  public boolean checkBestFitBounds(RZ paramPaintRectangle)
  {
    shrinkBounds();
    boolean bool = true;
    if ((paramPaintRectangle.y < y) || (paramPaintRectangle.bottom() > bottom())) {
      bool = false;
    }
    restoreBounds();
    return bool;
  }
  
  /**
   * paramBoolean1 lets a too-wide rectangle be cut to the inner width; without it the rectangle
   * keeps its width and, if too wide, is left-aligned at the inner x and sticks out on the right.
   * Example: inner x 10, width 100, rectangle x 80, width 40: its right edge 120 exceeds 110, so x
   * becomes 70.
   */
  void fitRectangle(RZ paramPaintRectangle, boolean paramBoolean1, boolean paramBoolean2)
  {
    shrinkBounds();
    if ((!paramBoolean1) || (paramPaintRectangle.width <= width))
    {
      if (paramPaintRectangle.right() > right()) {
        paramPaintRectangle.x -= paramPaintRectangle.right() - right();
      }
      if (paramPaintRectangle.x < x) {
        paramPaintRectangle.x = x;
      }
    }
    else
    {
      paramPaintRectangle.x = x;
      paramPaintRectangle.width = width;
    }
    // paramBoolean2 lets the rectangle start at the inner top; otherwise its top limit is m_iY72
    // below the subtitle box, and j is the height left from there to the inner bottom.
    int i = (paramBoolean2) ? y : getSubtitleBox().bottom() + m_iY72;
    int j = height - (i - y);
    // A rectangle taller than that band is pinned to its top and cut to its height.
    if (paramPaintRectangle.height <= j)
    {
      if (paramPaintRectangle.bottom() > bottom()) {
        paramPaintRectangle.y -= paramPaintRectangle.bottom() - bottom();
      }
      if (paramPaintRectangle.y < i) {
        paramPaintRectangle.y = i;
      }
    }
    else
    {
      paramPaintRectangle.y = i;
      paramPaintRectangle.height = j;
    }
    restoreBounds();
  }
  
  /**
   * Layout flags are applied before repaint flags, and the chart-wide flag in each group replaces
   * the finer ones. Plot, series and data-point changes all map to the plot. An update is
   * scheduled on the host on every call, even when no flag was set.
   */
  public void applyChangeFlags(Y_2 paramChangeFlags)
  {
    // The painter's layout is reset first so the dirty marks below lead to a fresh plot layout.
    if (paramChangeFlags.isInitPlotLayout()) {
      painter.resetLayout();
    }
    if (paramChangeFlags.isLayoutChart())
    {
      if (isPivotFieldsShown()) {
        getHost().invalidateOverlays();
      }
      markAllDirty();
    }
    else
    {
      if ((paramChangeFlags.isLayoutPlot()) || (paramChangeFlags.isLayoutSeries()) || (paramChangeFlags.isLayoutDataPoint())) {
        markPlotDirty();
      }
      if (paramChangeFlags.isLayoutLegend()) {
        markLegendDirty();
      }
    }
    if (paramChangeFlags.isRepaintChart())
    {
      repaintChart = true;
    }
    else
    {
      if (paramChangeFlags.isRepaintLegend()) {
        repaintLegend = true;
      }
      if ((paramChangeFlags.isRepaintPlot()) || (paramChangeFlags.isRepaintSeries()) || (paramChangeFlags.isRepaintDataPoint())) {
        repaintPlot = true;
      }
      if (paramChangeFlags.isRepaintTitle()) {
        repaintTitle = true;
      }
    }
    host.scheduleUpdate(4);
  }
  
  /**
   * A chart-wide repaint invalidates the whole host; otherwise each pending part writes its area
   * into the same pooled rectangle before it is passed to the host. The finally block clears every
   * flag even if an invalidation throws, so a failed flush is not retried.
   */
  public void flushInvalidations()
  {
    try
    {
      if (repaintChart)
      {
        host.invalidate();
      }
      else
      {
        RZ localPaintRectangle = getGlobalRectangle();
        if (repaintLegend) {
          host.invalidate(titleBox.getInvalidRect(localPaintRectangle));
        }
        if (repaintPlot) {
          host.invalidate(painter.getInvalidRect(localPaintRectangle));
        }
        if (repaintTitle) {
          host.invalidate(subtitleBox.getInvalidRect(localPaintRectangle));
        }
        releaseGlobalRectangle();
      }
    }
    finally
    {
      repaintTitle = (repaintLegend = repaintPlot = repaintChart = false);
    }
  }
  
  /**
   * Runs the full layout at most once per markAllDirty, since only the full layout clears
   * chartDirty.
   */
  void layoutIfDirty(L_2 paramDeviceGraphics)
  {
    if (chartDirty)
    {
      layoutChart(paramDeviceGraphics);
      chartDirty = false;
    }
  }
  
  /**
   * Layout and preparation of the painter, title box and pivot fields run only when pivot fields
   * exist and something is dirty, using the host's dc between ensureDc and releaseDc. Metrics are
   * refreshed in a separate block so a chart without pivot fields still gets them.
   */
  public void updateFromHost(OF paramChartHost)
  {
    if (hasDataTable()) {
      if (hasPendingChanges())
      {
        if (paramChartHost.ensureDc())
        {
          layoutIfDirty(paramChartHost.dc);
          painter.prepare(paramChartHost.dc);
          titleBox.refresh(paramChartHost.dc);
          pivotFields.validate(paramChartHost.dc);
          paramChartHost.releaseDc();
        }
      }
    }
    if ((metricsDirty) && (paramChartHost.ensureDc()))
    {
      readMetrics(paramChartHost.dc);
      paramChartHost.releaseDc();
    }
  }
  
  /**
   * Works in three passes: the second array's labels are moved off the visible title and subtitle
   * boxes, those among them that overlap each other get adjustLayout once each, and then each
   * label of the first array is moved until it overlaps neither the boxes nor any label of the
   * second array.
   */
  public void checkAxisTitleIntersection(L_2 paramDeviceGraphics, S_2 paramObjectArray1, S_2 paramObjectArray2)
  {
    int i = paramObjectArray1.getSize();
    int j = paramObjectArray2.getSize();
    for (int k = 0; k < j; k++)
    {
      AxisLabel localAxisLabel1 = (AxisLabel)paramObjectArray2.getObject(k);
      ZZ localPaintPoint = getGlobalPoint();
      // hasOverlap stores the needed move in the point; it is zeroed after each move so the next
      // test measures afresh.
      while (hasOverlap(localAxisLabel1, localPaintPoint))
      {
        localAxisLabel1.moveBy(paramDeviceGraphics, localPaintPoint);
        localPaintPoint.set(0, 0);
      }
      releaseGlobalPoint();
    }
    S_2 localObjectArray = getGlobalArray();
    // Each overlapping label is added at most once, because find returns -1 only for labels not
    // yet collected.
    for (int k = 0; k < j; k++)
    {
      AxisLabel localAxisLabel1 = (AxisLabel)paramObjectArray2.getObject(k);
      for (int m = 0; m < j; m++)
      {
        AxisLabel localAxisLabel2 = (AxisLabel)paramObjectArray2.getObject(m);
        if ((k != m) && (intersectsLabel(localAxisLabel1, localAxisLabel2, (ZZ)null)))
        {
          if (localObjectArray.find(localAxisLabel1) == -1) {
            localObjectArray.add(localAxisLabel1);
          }
          if (localObjectArray.find(localAxisLabel2) == -1) {
            localObjectArray.add(localAxisLabel2);
          }
        }
      }
    }
    int n = localObjectArray.getSize();
    for (int k = 0; k < n; k++)
    {
      AxisLabel localAxisLabel3 = (AxisLabel)localObjectArray.getObject(k);
      localAxisLabel3.adjustLayout(paramDeviceGraphics);
    }
    releaseGlobalArray();
    int k = 0;
    while (k < i)
    {
      AxisLabel localAxisLabel4 = (AxisLabel)paramObjectArray1.getObject(k);
      ZZ localPaintPoint1 = getGlobalPoint();
      for (;;)
      {
        // Every label of the second array is tested before the boxes, and the point keeps the
        // largest distance any of them needs.
        boolean bool = false;
        for (int m = 0; m < j; m++)
        {
          AxisLabel localAxisLabel5 = (AxisLabel)paramObjectArray2.getObject(m);
          bool |= intersectsLabel(localAxisLabel4, localAxisLabel5, localPaintPoint1);
        }
        bool |= hasOverlap(localAxisLabel4, localPaintPoint1);
        if (!bool) {
          break;
        }
        localAxisLabel4.moveBy(paramDeviceGraphics, localPaintPoint1);
        localPaintPoint1.set(0, 0);
      }
      releaseGlobalPoint();
      k++;
    }
  }
  
  /**
   * Copies the label's bounds into a pooled rectangle and intersects the copy with the given area.
   * On overlap, if a point is given, the copy's height (for vertical tick labels) or width is kept
   * in the point as the largest seen so far; passing null only tests.
   */
  private boolean intersectsLabel(AxisLabel paramAxisLabel, RZ paramPaintRectangle, ZZ paramPaintPoint)
  {
    boolean bool = false;
    RZ localPaintRectangle = getGlobalRectangle();
    localPaintRectangle.copy(paramAxisLabel);
    if (localPaintRectangle.intersection(paramPaintRectangle))
    {
      bool = true;
      if (paramPaintPoint != null) {
        if (paramAxisLabel.m_axisInfo.m_bVerticalForTickLabels) {
          paramPaintPoint.y = Math.max(paramPaintPoint.y, localPaintRectangle.height);
        } else {
          paramPaintPoint.x = Math.max(paramPaintPoint.x, localPaintRectangle.width);
        }
      }
    }
    releaseGlobalRectangle();
    return bool;
  }
  
  /**
   * The non-short-circuit OR makes both boxes be tested, so the point ends with the larger
   * distance either needs.
   */
  private boolean hasOverlap(AxisLabel paramAxisLabel, ZZ paramPaintPoint)
  {
    boolean bool = false;
    if (titleBox.isVisible()) {
      bool |= intersectsLabel(paramAxisLabel, titleBox, paramPaintPoint);
    }
    if (subtitleBox.isVisible()) {
      bool |= intersectsLabel(paramAxisLabel, subtitleBox, paramPaintPoint);
    }
    return bool;
  }
  
  /**
   * Moves the first rectangle into the inner area along a line of slope paramDouble and applies
   * the same shift to the second rectangle, which may differ from the first. Example: inner area
   * at 0,0 of 100 by 100, rectangle at (-10, 20) of 30 by 30, slope 0.5: x becomes 0 and y becomes
   * 25, so the second rectangle is shifted by (10, 5) and true is returned.
   */
  public boolean checkWedgeBounds(double paramDouble, RZ paramPaintRectangle1, RZ paramPaintRectangle2)
  {
    int i = paramPaintRectangle1.x;
    int j = paramPaintRectangle1.y;
    int k = i;
    int m = j;
    shrinkBounds();
    if (k < x)
    {
      // A horizontal correction moves y by slope times the distance, rounded by adding 0.5 before
      // the cast.
      m = (int)(m - paramDouble * (k - x) + 0.5D);
      k = x;
    }
    else if (k + paramPaintRectangle1.width > x + width)
    {
      m = (int)(m - paramDouble * (k - (x + width - paramPaintRectangle1.width)) + 0.5D);
      k = x + width - paramPaintRectangle1.width;
    }
    if (m < y)
    {
      // A vertical correction moves x by the distance divided by the slope.
      k = (int)(k - (m - y) / paramDouble + 0.5D);
      m = y;
    }
    else if (m + paramPaintRectangle1.height > y + height)
    {
      k = (int)(k - (m - (y + height - paramPaintRectangle1.height)) / paramDouble + 0.5D);
      m = y + height - paramPaintRectangle1.height;
    }
    boolean bool = (k != i) || (m != j);
    if (bool) {
      paramPaintRectangle2.translate(k - paramPaintRectangle1.x, m - paramPaintRectangle1.y);
    }
    restoreBounds();
    return bool;
  }
  
  /**
   * Returns the selected object only when the current selection has the requested type, otherwise
   * null.
   */
  Object getSelectionData(short paramShort)
  {
    ND localSelectionInfo = getSelectionInfo();
    return (localSelectionInfo != null) && (localSelectionInfo.getCurSelectedType() == paramShort) ? localSelectionInfo.getSelectedObject() : null;
  }
  
  /**
   * Centres a square of the shorter side inside the rectangle. Example: 100 wide by 60 high moves
   * x right by 20 and makes it 60 by 60.
   */
  static void makeSquare(RZ paramPaintRectangle)
  {
    int i = paramPaintRectangle.height;
    if (paramPaintRectangle.width > i)
    {
      paramPaintRectangle.x += (paramPaintRectangle.width - i) / 2;
      paramPaintRectangle.height = i;
      paramPaintRectangle.width = i;
    }
    else
    {
      paramPaintRectangle.y += (paramPaintRectangle.height - paramPaintRectangle.width) / 2;
      paramPaintRectangle.width = (paramPaintRectangle.height = paramPaintRectangle.width);
    }
  }
  
  boolean intersectsClip(RZ paramPaintRectangle)
  {
    return clipBounds.intersects(paramPaintRectangle);
  }
  
  /**
   * Null graphics means a hit-test pass: the clip is a single point or, in API mode, a very large
   * area, and the painters then run with the selection info instead of drawing. Otherwise the
   * device's scale and antialiasing are replaced for the paint and put back before every return.
   */
  public void paintChart(L_2 paramDeviceGraphics, ND paramSelectionInfo)
  {
    // -1 marks values that were not captured, so the null-graphics path skips restoring them.
    int i = -1;short j = -1;
    L_2 localDeviceGraphics1 = resolveGraphics(paramDeviceGraphics);
    SelectionHandler localSelectionHandler = beginSelection();
    short s = model.validateData();
    // Only a result of 1 from validateData counts as valid data.
    boolean bool = s == 1;
    if (localDeviceGraphics1 == null)
    {
      if (paramSelectionInfo.isAPIMode())
      {
        clipBounds.setBounds(-100000, -100000, 200000, 200000);
        if (paramSelectionInfo.checkAPISelection(this)) {
          return;
        }
      }
      else
      {
        try
        {
          if (!bool) {
            return;
          }
        }
        catch (Throwable localThrowable5)
        {
          if (localDeviceGraphics1 != null) {
            drawMessage(localDeviceGraphics1, localThrowable5.toString());
          }
        }
        // A one-unit clip at the hit point makes intersectsClip select only parts under that
        // point.
        clipBounds.setBounds(paramSelectionInfo.m_x, paramSelectionInfo.m_y, 1, 1);
        makeSquare(paramSelectionInfo);
      }
    }
    else
    {
      i = localDeviceGraphics1.getScale();
      j = localDeviceGraphics1.getAntialiasing();
      localDeviceGraphics1.setScale(scale);
      localDeviceGraphics1.setAntialiasing(model.isAntialiasing() ? (short)1 : (short)0);
      // With invalid data the chart shows one of two resource messages, chosen by whether
      // validateData returned 0 and the model shows a no-data label, and nothing else is painted.
      if (!bool)
      {
        drawMessage(localDeviceGraphics1, 
          getRscString((s == 0) && (model.getExtendedFeatures().isShowNoDataLabel()) ? 
          1073741854 : 1073741853));
        
        endSelection(localSelectionHandler);
        localDeviceGraphics1.setScale(i);
        localDeviceGraphics1.setAntialiasing(j);
        disposeScaledGraphics();
        return;
      }
      // The clip is copied before layout and painting so intersectsClip reflects the area being
      // redrawn.
      clipBounds.copy(localDeviceGraphics1.getClipBounds());
      layoutIfDirty(localDeviceGraphics1);
      drawBackground(localDeviceGraphics1, this);
    }
    // Parts are painted in a fixed order: plot, subtitle box, title box, pivot fields, and then
    // drawChart on top.
    painter.paintPlot(localDeviceGraphics1, paramSelectionInfo);
    subtitleBox.paint(localDeviceGraphics1, paramSelectionInfo);
    titleBox.paint(localDeviceGraphics1, paramSelectionInfo);
    if (hasDataTable()) {
      pivotFields.draw(localDeviceGraphics1, paramSelectionInfo);
    }
    if (localDeviceGraphics1 != null) {
      drawChart(localDeviceGraphics1, this);
    }
    endSelection(localSelectionHandler);
    if (i != -1) {
      localDeviceGraphics1.setScale(i);
    }
    if (j != -1) {
      localDeviceGraphics1.setAntialiasing(j);
    }
    disposeScaledGraphics();
  }
  
  RZ getClipBounds()
  {
    return clipBounds;
  }
  
  protected HC getModelLocation()
  {
    return model.getLabel().getLocation();
  }
  
  protected P_2 getBackDrop()
  {
    return getLabel();
  }
  
  protected MZ getLabel()
  {
    return model.getLabel();
  }
  
  TitleBox getTitleBox()
  {
    return titleBox;
  }
  
  public UB getChartPainter()
  {
    return painter;
  }
  
  OB getPivotFields()
  {
    return pivotFields;
  }
  
  SubtitleBox getSubtitleBox()
  {
    return subtitleBox;
  }
  
  public II_2 getChartModel()
  {
    return model;
  }
  
  TB getPlot()
  {
    return plot;
  }
  
  public OZ getPivotGraph()
  {
    return model.getPivotGraph();
  }
  
  ChartTitle getTitle()
  {
    return title;
  }
  
  ChartLegend getLegend()
  {
    return legend;
  }
  
  ND getSelectionInfo()
  {
    return host == null ? null : host.getSelectionInfo();
  }
  
  OF getHost()
  {
    return host;
  }
  
  /**
   * Refreshes plot, title and legend from the model and builds a new painter only when none exists
   * or the current one rejects the chart type. Axis charts use a 3D, polar or flat painter; other
   * charts a 3D or chart-only painter; 3D painters are loaded by class name. Pivot fields are
   * created once and dropped when no longer shown.
   */
  void initObjects()
  {
    plot = model.getPlot();
    title = model.getTitle();
    legend = model.getLegend();
    short s = model.getChartType();
    if ((painter == null) || (!painter.checkType(s)))
    {
      if (painter != null) {
        // Replacing a painter invalidates the saved selection, which endSelection restores
        // afterwards.
        painterChanged = true;
      }
      if (model.usesAxes())
      {
        if (plot.do3Dimensional())
        {
          try
          {
            painter = createInstance(Class.forName("D.D_2"), 
              new Object[] { this });
          }
          catch (ClassNotFoundException localClassNotFoundException1) {}
        }
        else if (model.usesAxesPolar()) {
          painter = new PolarPlotPainter(this);
        } else {
          painter = new B.L_2(this);
        }
      }
      else if (plot.do3Dimensional())
      {
        try
        {
          painter = createInstance(Class.forName("D.M_2"), 
            new Object[] { this });
        }
        catch (ClassNotFoundException localClassNotFoundException2) {}
      }
      else
      {
        painter = new ChartOnlyPainter(this);
      }
    }
    if (isPivotFieldsShown())
    {
      if (pivotFields == null) {
        pivotFields = new OB(this);
      }
    }
    else
    {
      pivotFields = null;
    }
  }
  
  /**
   * Clears painterChanged so only a replacement during this paint is seen by endSelection, and
   * saves the current selection when there is one.
   */
  SelectionHandler beginSelection()
  {
    painterChanged = false;
    ND localSelectionInfo = getSelectionInfo();
    if (localSelectionInfo != null)
    {
      SelectionHandler localSelectionHandler = getGlobalSelection();
      localSelectionHandler.saveSelection(localSelectionInfo);
      return localSelectionHandler;
    }
    return null;
  }
  
  /**
   * Restores the saved selection with a forced update only if the painter was replaced in between;
   * any failure during the restore is swallowed so painting can finish.
   */
  void endSelection(SelectionHandler paramSelectionHandler)
  {
    if (painterChanged)
    {
      if (paramSelectionHandler != null) {
        try
        {
          paramSelectionHandler.setForceUpdate(true);
          paramSelectionHandler.restoreSelection(getSelectionInfo());
        }
        catch (Throwable localThrowable) {}
      }
      painterChanged = false;
    }
  }
  
  /**
   * Does nothing unless metricsDirty is set. The floor of 1 keeps each margin at least one device
   * unit on coarse devices.
   */
  void readMetrics(L_2 paramDeviceGraphics)
  {
    if (metricsDirty)
    {
      m_iX18 = Math.max(paramDeviceGraphics.twips2DeviceX(18), 1);
      m_iY18 = Math.max(paramDeviceGraphics.twips2DeviceY(18), 1);
      m_iX36 = Math.max(paramDeviceGraphics.twips2DeviceX(36), 1);
      m_iY36 = Math.max(paramDeviceGraphics.twips2DeviceY(36), 1);
      m_iX72 = Math.max(paramDeviceGraphics.twips2DeviceX(72), 1);
      m_iY72 = Math.max(paramDeviceGraphics.twips2DeviceY(72), 1);
      m_iX144 = Math.max(paramDeviceGraphics.twips2DeviceX(144), 1);
      m_iY144 = Math.max(paramDeviceGraphics.twips2DeviceY(144), 1);
      m_iX360 = Math.max(paramDeviceGraphics.twips2DeviceX(360), 1);
      m_iY360 = Math.max(paramDeviceGraphics.twips2DeviceY(360), 1);
      onePixelX = paramDeviceGraphics.draw2DeviceX(1);
      onePixelY = paramDeviceGraphics.draw2DeviceY(1);
      logPixelsX = paramDeviceGraphics.getLogPixelsX();
      logPixelsY = paramDeviceGraphics.getLogPixelsY();
      metricsDirty = false;
    }
  }
  
  public final int getOnePixelX()
  {
    return onePixelX;
  }
  
  public final int getOnePixelY()
  {
    return onePixelY;
  }
  
  /**
   * Keeps the existing entries and fills each newly added slot with a new rectangle; nothing
   * happens when the size already matches.
   */
  static void ensureArraySize(S_2 paramObjectArray, int paramInt)
  {
    int i = paramObjectArray.getSize();
    if (i != paramInt)
    {
      paramObjectArray.setSize(paramInt, true);
      for (int j = i; j < paramInt; j++) {
        paramObjectArray.setObject(j, new RZ());
      }
    }
  }
  
  /**
   * Also resets the title box's layout through markLegendDirty.
   */
  void markAllDirty()
  {
    chartDirty = true;
    layoutDirty = true;
    markPlotDirty();
    markLegendDirty();
  }
  
  /**
   * Resets the plot layout and marks metrics and all parts dirty, so the next layout starts from
   * scratch.
   */
  public void invalidateAll()
  {
    getChartPainter().resetLayout();
    markMetricsDirty();
    markAllDirty();
  }
  
  void markLegendDirty()
  {
    legendDirty = true;
    titleBox.invalidateLayout();
  }
  
  void markPlotDirty()
  {
    plotDirty = true;
  }
  
  void markMetricsDirty()
  {
    metricsDirty = true;
  }
  
  boolean hasDataTable()
  {
    return pivotFields != null;
  }
  
  /**
   * initObjects runs first because the chart type may have changed the painter, and readMetrics
   * before any margin is used. Under automatic layout the painter places the plot around the
   * subtitle and title boxes and view2Model stores the results in the model; otherwise model2View
   * reads stored positions back before the boxes lay out.
   */
  void layoutChart(L_2 paramDeviceGraphics)
  {
    initObjects();
    readMetrics(paramDeviceGraphics);
    updateAutoLayout();
    // The chart's device size is stored in the model as twips.
    model.setTwipsDimensions(paramDeviceGraphics.device2TwipsX(width), paramDeviceGraphics.device2TwipsY(height));
    if (m_bAutoLayout)
    {
      painter.preLayoutAutoFirst(paramDeviceGraphics);
      if (subtitleBox.isVisible())
      {
        subtitleBox.layoutBox(paramDeviceGraphics);
        // Moves the plot below the subtitle. For example, height 40, m_iDefaultY 6 and m_iY144 10
        // move it by 42.
        painter.moveY(subtitleBox.height + 2 * subtitleBox.m_iDefaultY - m_iY144);
        subtitleBox.view2Model();
      }
      if (titleBox.isVisible()) {
        titleBox.layout(paramDeviceGraphics);
      }
      painter.preLayoutAutoLast(paramDeviceGraphics);
      painter.view2Model();
    }
    else
    {
      painter.model2View();
      if (subtitleBox.isVisible())
      {
        subtitleBox.layoutBox(paramDeviceGraphics);
        subtitleBox.model2View();
      }
      if (titleBox.isVisible())
      {
        titleBox.model2View();
        titleBox.layout(paramDeviceGraphics);
      }
    }
  }
  
  /**
   * Like selectFontForLayout with a height, but also sets the label's text colour; the font's own
   * height is put back after setFont.
   */
  public void selectFontForPaint(L_2 paramDeviceGraphics, MZ paramChartLabel, int paramInt)
  {
    T_2 localFont = paramChartLabel.getFont();
    int i = localFont.m_nHeight;
    localFont.m_nHeight = paramInt;
    paramDeviceGraphics.setFont(localFont);
    paramDeviceGraphics.setTextColor(paramChartLabel.getFontColorIndex());
    localFont.m_nHeight = i;
  }
  
  void applyLabelFont(L_2 paramDeviceGraphics, MZ paramChartLabel)
  {
    paramDeviceGraphics.setFont(paramChartLabel.getFont());
    paramDeviceGraphics.setTextColor(paramChartLabel.getFontColorIndex());
  }
  
  /**
   * Auto line styles ignore the style object and use a pen built from the caller's two values.
   */
  void setBorderPen(L_2 paramDeviceGraphics, IZ paramLineStyle, int paramInt1, int paramInt2)
  {
    if (paramLineStyle.isAuto()) {
      paramDeviceGraphics.setPen(1, paramInt2, paramInt1);
    } else {
      paramDeviceGraphics.setPen(paramLineStyle);
    }
  }
  
  /**
   * Measures or draws text into the rectangle's origin, limited to paramInt1 by paramInt2, or to
   * those percentages of the inner size when paramBoolean1 is set. Empty or null text gives a
   * zero-sized rectangle. paramInt3 of -1 keeps the label's font height. On return the rectangle
   * holds the measured size, cut to the limits when paramBoolean2 is set and the text overflows.
   */
  public void drawWrappedText(L_2 paramDeviceGraphics, MZ paramChartLabel, RZ paramPaintRectangle, R_2 paramCharSegment, int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean1, boolean paramBoolean2)
  {
    if ((paramCharSegment == null) || (paramCharSegment.length() <= 0))
    {
      paramPaintRectangle.height = (paramPaintRectangle.width = 0);
      return;
    }
    QI localTextStyle = paramChartLabel.getTextStyle();
    ExtendedFeatures localExtendedFeatures = model.getExtendedFeatures();
    if (localExtendedFeatures.isShowMissingTextIndicator()) {
      // With the missing-text indicator on, ellipses are turned off for measuring and turned back
      // on only in the overflow branch below.
      localTextStyle.setEllipses(false);
    }
    if (localTextStyle.isOrientationAuto()) {
      localTextStyle.setOrientationValue(0);
    }
    if (paramBoolean1)
    {
      VZ localPaintSize = getGlobalSize();
      localPaintSize.cx = paramInt1;
      localPaintSize.cy = paramInt2;
      getInnerSizeFromPercent(localPaintSize);
      paramInt1 = localPaintSize.cx;
      paramInt2 = localPaintSize.cy;
      releaseGlobalSize();
    }
    long l1;
    switch (localTextStyle.getOrientationType())
    {
    case 0: 
      l1 = 32768L;
      break;
    case 1: 
    case 2: 
    case 3: 
      l1 = 8192L;
      break;
    default: 
      l1 = 8192L;
      
      paramBoolean2 = false;
    }
    boolean bool = localTextStyle.isOrientationRightAngle();
    // Non-right-angle text has word wrap turned off; right-angle text gets it turned on only with
    // auto word wrap, and otherwise keeps its setting.
    if ((!bool) || (paramChartLabel.isAutoWordWrap())) {
      localTextStyle.setWordWrap(bool);
    }
    // Character wrap is allowed only where word wrap is on.
    localTextStyle.setCharacterWrap((paramChartLabel.isAllowCharacterWrap()) && (localTextStyle.isWordWrap()));
    localTextStyle.setTopLineAdjustment(bool);
    if (paramInt3 == -1) {
      selectFontForLayout(paramDeviceGraphics, paramChartLabel);
    } else {
      selectFontForLayout(paramDeviceGraphics, paramChartLabel, paramInt3);
    }
    paramPaintRectangle.width = paramInt1;
    paramPaintRectangle.height = paramInt2;
    paramDeviceGraphics.drawText(paramCharSegment, paramPaintRectangle, localTextStyle, l1);
    // Right-angle text is drawn again into the cut rectangle.
    if ((paramBoolean2) && ((paramPaintRectangle.width > paramInt1) || (paramPaintRectangle.height > paramInt2)))
    {
      paramPaintRectangle.width = Math.min(paramPaintRectangle.width, paramInt1);
      paramPaintRectangle.height = Math.min(paramPaintRectangle.height, paramInt2);
      if (bool) {
        paramDeviceGraphics.drawText(paramCharSegment, paramPaintRectangle, localTextStyle, 67108864L);
      }
      if (localExtendedFeatures.isShowMissingTextIndicator()) {
        localTextStyle.setEllipses(true);
      }
    }
  }
  
  static void drawFramedRect(L_2 paramDeviceGraphics, RZ paramPaintRectangle, boolean paramBoolean)
  {
    drawBox(paramDeviceGraphics, paramPaintRectangle.x, paramPaintRectangle.y, paramPaintRectangle.width, paramPaintRectangle.height, paramBoolean);
  }
  
  /**
   * Translates to the box's corner so the rectangle is drawn from 0,0, then translates back.
   * paramBoolean enlarges the box by one drawing unit on each axis, converted to device units.
   */
  static void drawBox(L_2 paramDeviceGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean)
  {
    paramDeviceGraphics.translate(paramInt1, paramInt2);
    if (paramBoolean)
    {
      paramInt3 += paramDeviceGraphics.draw2DeviceX(1);
      paramInt4 += paramDeviceGraphics.draw2DeviceY(1);
    }
    paramDeviceGraphics.rectangle(0, 0, paramInt3, paramInt4);
    paramDeviceGraphics.translate(-paramInt1, -paramInt2);
  }
  
  /**
   * Translates to the lesser corner so both corners become offsets from 0,0. With paramBoolean the
   * larger coordinate on each axis grows by one. Example: corners (10, 5) and (4, 8) translate by
   * (4, 5) and, with paramBoolean, draw from (7, 0) to (0, 4).
   */
  static void drawDoubleBox(L_2 paramDeviceGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, boolean paramBoolean)
  {
    int i = Math.min(paramInt1, paramInt3);
    int j = Math.min(paramInt2, paramInt4);
    paramDeviceGraphics.translate(i, j);
    if (paramBoolean)
    {
      if (paramInt3 >= paramInt1) {
        paramInt3++;
      } else {
        paramInt1++;
      }
      if (paramInt4 >= paramInt2) {
        paramInt4++;
      } else {
        paramInt2++;
      }
    }
    paramDeviceGraphics.rectangle(paramInt1 - i, paramInt2 - j, paramInt3 - i, paramInt4 - j, paramInt5, paramInt6);
    
    paramDeviceGraphics.translate(-i, -j);
  }
  
  /**
   * The polygon is shifted to its own top-left before drawing and shifted back afterwards, so it
   * keeps its original coordinates when this returns.
   */
  static void drawPolygon(L_2 paramDeviceGraphics, CZ paramPaintPolygon)
  {
    RZ localPaintRectangle = paramPaintPolygon.getBounds();
    int i = localPaintRectangle.x;
    int j = localPaintRectangle.y;
    paramDeviceGraphics.translate(i, j);
    paramPaintPolygon.translate(-i, -j);
    paramDeviceGraphics.polygon(paramPaintPolygon);
    paramPaintPolygon.translate(i, j);
    paramDeviceGraphics.translate(-i, -j);
  }
  
  static void drawPieSlice(L_2 paramDeviceGraphics, PieSlice paramPieSlice)
  {
    RZ localPaintRectangle = paramPieSlice.bounds;
    // The start angle passed is the negated end angle of the slice, and the sweep is passed
    // unchanged.
    paramDeviceGraphics.pieSlice(localPaintRectangle.x, localPaintRectangle.y, localPaintRectangle.width, localPaintRectangle.height, -(paramPieSlice.startAngle + paramPieSlice.sweepAngle), paramPieSlice.sweepAngle);
  }
  
  // twips (1/1440 inch) to device units
  int toDeviceX(int paramInt)
  {
    return paramInt * logPixelsX / 1440;
  }
  
  int toDeviceY(int paramInt)
  {
    return paramInt * logPixelsY / 1440;
  }
  
  // stores the device coordinates in units of 1/4000 of the inner size
  void fillAnchor(ChartAnchor paramChartAnchor, long paramLong1, long paramLong2, long paramLong3, long paramLong4)
  {
    ZZ localPaintPoint = getGlobalPoint();
    getInnerSize(localPaintPoint);
    int i = localPaintPoint.x;
    int j = localPaintPoint.y;
    releaseGlobalPoint();
    // Example: m_iX72 5, inner width 800 and a left edge at 405 give (400 * 4000 + 400) / 800,
    // which is 2000, half the inner width; adding half the divisor rounds to the nearest unit.
    paramChartAnchor.left = ((((int)paramLong1 - m_iX72) * 4000 + i / 2) / i);
    paramChartAnchor.top = ((((int)paramLong2 - m_iY72) * 4000 + j / 2) / j);
    paramChartAnchor.right = ((((int)paramLong3 - m_iX72) * 4000 + i / 2) / i);
    paramChartAnchor.bottom = ((((int)paramLong4 - m_iY72) * 4000 + j / 2) / j);
  }
  
  /**
   * Returns null when the factory cannot find the class.
   */
  private UB createInstance(Class paramClass, Object[] paramArrayOfObject)
  {
    try
    {
      return (UB)ObjectFactory.getInstance(paramClass, paramArrayOfObject);
    }
    catch (ClassNotFoundException localClassNotFoundException) {}
    return null;
  }
  
  /**
   * The caller's graphics is wrapped only when there is a host, needsScaling holds and the
   * graphics is not default info. One wrapper is kept and reused across paints, and
   * disposeScaledGraphics is called at the end of every paint.
   */
  private L_2 resolveGraphics(L_2 paramDeviceGraphics)
  {
    L_2 localDeviceGraphics = paramDeviceGraphics;
    if ((localDeviceGraphics != null) && (host != null) && (needsScaling(localDeviceGraphics)) && (!localDeviceGraphics.isDefaultInfo()))
    {
      if (scaledGraphics == null) {
        scaledGraphics = new ScaledDeviceGraphics();
      }
      scaledGraphics.setDC(localDeviceGraphics);
      scaledGraphics.setPixelRes(resolutionX, resolutionY);
      localDeviceGraphics = scaledGraphics;
    }
    return localDeviceGraphics;
  }
  
  /**
   * True only when both resolutions are set and, on each axis, the device's actual pixels differ
   * from the set resolution or from 96.
   */
  private boolean needsScaling(L_2 paramDeviceGraphics)
  {
    return (resolutionX != -1) && (resolutionY != -1) && 
      ((resolutionX != paramDeviceGraphics.getActualPixelsX()) || 
      (paramDeviceGraphics.getActualPixelsX() != 96)) && 
      ((resolutionY != paramDeviceGraphics.getActualPixelsY()) || 
      (paramDeviceGraphics.getActualPixelsY() != 96));
  }
  
  private void disposeScaledGraphics()
  {
    if (scaledGraphics != null) {
      scaledGraphics.dispose();
    }
  }
  
  /**
   * Fills the whole chart area and writes the message over it with the chart label's font, colour
   * and text style, through the shared text buffer.
   */
  private void drawMessage(L_2 paramDeviceGraphics, String paramString)
  {
    paramDeviceGraphics.setFill(1);
    paramDeviceGraphics.rectangle(this);
    NZ localTextBuffer = getGlobalBuffer();
    localTextBuffer.init(paramString);
    MZ localChartLabel = getLabel();
    applyLabelFont(paramDeviceGraphics, localChartLabel);
    paramDeviceGraphics.drawText(localTextBuffer, this, localChartLabel.getTextStyle());
  }
  
  private boolean hasPendingChanges()
  {
    return (chartDirty) || (legendDirty) || (plotDirty) || (titleDirty) || (layoutDirty);
  }
  
  /**
   * All four conditions are needed: a host, a view source, a drawing client and the model's
   * pivot-field display setting.
   */
  private boolean isPivotFieldsShown()
  {
    return (host != null) && (host.getViewSource() != null) && (host.getViewSource().isDrawingClient()) && (model.isPivotFieldsDisplayed());
  }
  
  private void shrinkBounds()
  {
    grow(-m_iX72, -m_iY72);
  }
  
  private void restoreBounds()
  {
    grow(m_iX72, m_iY72);
  }
  
  /**
   * Deletion goes through the host's view source.
   */
  public void delete()
  {
    getHost().getViewSource().deleteChart();
  }
  
  /**
   * The chart as a whole is a selection of type 1: its format is the model's, it cannot be
   * dragged, and snapping does nothing.
   */
  public void getSelectionRgn(TZ paramSelectionRegion)
  {
    ND.fillSelectionRgn(paramSelectionRegion, this);
  }
  
  public HZ getSelectedFormat()
  {
    return model.getFormat();
  }
  
  public Object getSelectedItem()
  {
    return model;
  }
  
  public String getSelectedTip()
  {
    return getRscString(1073741833);
  }
  
  public short getSelectedType()
  {
    return 1;
  }
  
  public boolean isSelectionDraggable()
  {
    return false;
  }
  
  public void setSelectedFormat(HZ paramChartFormat)
    throws ResourceException
  {
    model.setFormat(paramChartFormat);
  }
  
  public void snapToGrid(ZZ paramPaintPoint) {}
  
  public void snapToGrid(QZ paramPaintRect) {}
  
  /**
   * Fills either a clone of the given anchor or a new ChartAnchor, with coordinates in 4000ths of
   * the inner size measured from the inner corner.
   */
  public ClientAnchor getClientAnchor(ClientAnchor paramClientAnchor, long paramLong1, long paramLong2, long paramLong3, long paramLong4)
  {
    ChartAnchor localChartAnchor = paramClientAnchor == null ? new ChartAnchor() : 
      (ChartAnchor)paramClientAnchor.clone(null);
    fillAnchor(localChartAnchor, paramLong1, paramLong2, paramLong3, paramLong4);
    return localChartAnchor;
  }
  
  public ClientAnchor getClientAnchorForEditPaste(ClientAnchor paramClientAnchor)
  {
    return paramClientAnchor;
  }
  
  /**
   * The chart reports an empty current rectangle.
   */
  public void getCurrentRect(PaintRectLong paramPaintRectLong)
  {
    paramPaintRectLong.set(0L, 0L, 0L, 0L);
  }
  
  /**
   * The client rectangle is the inner area, not the full bounds.
   */
  public void getClientRect(QZ paramPaintRect)
  {
    shrinkBounds();
    paramPaintRect.set(this);
    restoreBounds();
  }
  
  /**
   * Unlike the client rectangle, the clip uses the full bounds.
   */
  public void getDrawingClipRect(QZ paramPaintRect)
  {
    paramPaintRect.set(this);
  }
  
  public void getDocBounds(PaintRectLong paramPaintRectLong)
  {
    shrinkBounds();
    paramPaintRectLong.set(x, y, right(), bottom());
    restoreBounds();
  }
  
  public void getDocBounds(QZ paramPaintRect)
  {
    getClientRect(paramPaintRect);
  }
  
  /**
   * Model-coordinate anchors are scaled back from 4000ths of the inner size and offset by the
   * margin; other anchors are copied as they are. Example: left 2000 with inner width 800 and
   * m_iX72 5 gives 5 + (1600000 + 2000) / 4000, which is 405, undoing fillAnchor.
   */
  public void getRect(ClientAnchor paramClientAnchor, PaintRectLong paramPaintRectLong)
  {
    ChartAnchor localChartAnchor = (ChartAnchor)paramClientAnchor;
    if (localChartAnchor.isModelCoordinates())
    {
      ZZ localPaintPoint = getGlobalPoint();
      getInnerSize(localPaintPoint);
      int i = localPaintPoint.x;
      int j = localPaintPoint.y;
      releaseGlobalPoint();
      paramPaintRectLong.left = (m_iX72 + (localChartAnchor.left * i + 2000) / 4000);
      paramPaintRectLong.top = (m_iY72 + (localChartAnchor.top * j + 2000) / 4000);
      paramPaintRectLong.right = (m_iX72 + (localChartAnchor.right * i + 2000) / 4000);
      paramPaintRectLong.bottom = (m_iY72 + (localChartAnchor.bottom * j + 2000) / 4000);
    }
    else
    {
      paramPaintRectLong.left = localChartAnchor.left;
      paramPaintRectLong.top = localChartAnchor.top;
      paramPaintRectLong.right = localChartAnchor.right;
      paramPaintRectLong.bottom = localChartAnchor.bottom;
    }
  }
  
  /**
   * Hit-tests against the inner area, so points in the margin are outside.
   */
  public boolean isInDrawingClient(int paramInt1, int paramInt2)
  {
    shrinkBounds();
    boolean bool = contains(paramInt1, paramInt2);
    restoreBounds();
    return bool;
  }
  
  /**
   * Every anchor counts as in view.
   */
  public boolean isInView(ClientAnchor paramClientAnchor, int paramInt, double paramDouble)
  {
    return true;
  }
  
  public void paintTextbox(L_2 paramDeviceGraphics, TextFrame paramTextFrame, QZ paramPaintRect) {}
  
  /**
   * ClassNotFoundException is rethrown as NoClassDefFoundError with the original as its cause, so
   * static class lookups need no checked exception handling.
   */
  static Class loadClass(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(localClassNotFoundException);
    }
  }
}
