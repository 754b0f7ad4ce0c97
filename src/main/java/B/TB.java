/*
 * Holds a chart's plot area: a list of series entries, a list of PlotAxesGroup objects, the label,
 * walls, floor, data-label lines, 3D settings and plot-wide values such as explosion, empty-value
 * handling and plot growth. Plot groups are not stored here; getPlotGroups collects them from
 * every axes group on each call, and the all-of getters and the broadcast setters for stacked,
 * percent, vary-colors and bar gap work on that collected list. Changes are reported to the owning
 * chart as bit flags through chart.C. The axes list starts empty, so init, setAxesCount or setAxes
 * must place a group at index 0 before getPrimaryAxes or setSeriesCount is used. Series indexes
 * are kept dense from 0 by reorderSeriesIndexes whenever series are dropped.
 */
package B;

import app.chart.layout.PlotAxesGroup;
import app.chart.layout.View3DSettings;
import app.core.ResourceException;
import CI.EJ;
import CI.FJ;
import CI.KB;
import CI.S_2;
import CI.SI;
import CI.X_2;
import M.Z_2;
import P.RZ;

public class TB extends FJ
{
    public MZ m_label;
    public View3DSettings m_threed;
    public VF m_walls;
    public VF m_floor;
    public WB m_dataLabelLines;
    public short m_sEmptyValuesType;
    public short m_sSeriesImageTileType;
    public int m_iExplosion;
    public double m_dPlotGrowthX;
    public double m_dPlotGrowthY;
    /**
     * Owning chart; it supplies the scratch lists for getPlotGroups and getPlottableSeries,
     * chart-type queries, and the C method that receives every change flag.
     */
    public II_2 chart;
    /**
     * Requested 3D flag. check3Dimensional clears it when D.D_2 cannot be loaded, and
     * do3Dimensional combines it with the chart's own answer.
     */
    private boolean threeD;
    private S_2 axesList;
    private S_2 seriesList;
    private RZ twipsCoordinates;
    /**
     * These Class objects are loaded on first use through loadClass and then reused by every S_2
     * list built for series, axes groups or plot groups.
     */
    static Class seriesClass;
    static Class axesClass;
    static Class plotGroupClass;
    
    TB(final II_2 chart) {
        // All four coordinates start at -1; this class only returns this object and never writes
        // to it.
        this.twipsCoordinates = new RZ(-1, -1, -1, -1);
        this.chart = chart;
        this.m_label = new VB(chart);
        this.m_dataLabelLines = new WB(this);
        this.m_threed = new View3DSettings(this);
        this.m_walls = new VF(chart);
        this.m_floor = new VF(chart);
        // Both lists start empty. The axes list stays empty until init, setAxesCount or setAxes
        // fills slot 0.
        this.seriesList = new S_2((TB.seriesClass == null) ? (TB.seriesClass = loadClass("B.QD")) : TB.seriesClass);
        this.axesList = new S_2((TB.axesClass == null) ? (TB.axesClass = loadClass("app.chart.layout.PlotAxesGroup")) : TB.axesClass);
    }
    
    /**
     * Always throws, so copies here can only be made through copyFrom on an instance that already
     * exists.
     */
    protected KB createCopy(final SI si) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * The series list is preallocated from the source before the axes groups are copied and filled
     * only after them. The superclass copy runs last, once all local state has been copied.
     */
    protected void copyFrom(final X_2 x_2, final SI si) {
        final TB tb = (TB)x_2;
        this.seriesList.preallocateForCopy(tb.seriesList, si);
        this.axesList.copy(tb.axesList, si);
        this.seriesList.copy(tb.seriesList, si);
        this.m_dataLabelLines.copy(tb.m_dataLabelLines, si);
        this.m_label.copy(tb.m_label, si);
        this.m_walls.copy(tb.m_walls, si);
        this.m_floor.copy(tb.m_floor, si);
        this.m_threed.copy(tb.m_threed);
        this.threeD = tb.threeD;
        this.m_sSeriesImageTileType = tb.m_sSeriesImageTileType;
        this.m_sEmptyValuesType = tb.m_sEmptyValuesType;
        this.m_iExplosion = tb.m_iExplosion;
        this.m_dPlotGrowthX = tb.m_dPlotGrowthX;
        this.m_dPlotGrowthY = tb.m_dPlotGrowthY;
        super.copyFrom(x_2, si);
    }
    
    /**
     * Builds the series entry and calls K() on it, but does not store it; setSeriesCount places it
     * in the list and adds it to a plot group.
     */
    public QD createSeriesImpl(final int index) {
        final QD series = new QD(this.chart, index);
        series.K();
        return series;
    }
    
    /**
     * The flag is stored before the probe, so a request for 3D is kept only if Class.forName finds
     * D.D_2. A request for 2D always succeeds and returns true.
     */
    public boolean check3Dimensional(final boolean threeD) {
        this.threeD = threeD;
        if (threeD) {
            // 3D is only available when the 3D rendering class is present
            try {
                Class.forName("D.D_2");
            }
            catch (ClassNotFoundException ex) {
                this.threeD = false;
                return false;
            }
        }
        return true;
    }
    
    public PlotAxesGroup createAxesImpl(final int index) {
        final PlotAxesGroup axes = new PlotAxesGroup(this, index);
        axes.init();
        return axes;
    }
    
    public void delete() {
        this.m_label.delete();
        this.markChanged(false);
    }
    
    /**
     * Surface charts count as 3D even when threeD is false. Otherwise both the stored flag and the
     * chart must agree.
     */
    public boolean do3Dimensional() {
        return this.chart.isSurface() || (this.threeD && this.chart.uses3Dimensional());
    }
    
    public boolean doDataLabelLines() {
        return this.m_dataLabelLines.isVisible() && this.chart.usesDataLabelLines();
    }
    
    public int getAxesCount() {
        return this.axesList.getSize();
    }
    
    public PlotAxesGroup getAxesImpl(final int index) {
        return (PlotAxesGroup)this.axesList.getObject(index);
    }
    
    /**
     * Selector 0 gives the X axis and 1 gives the Y axis; any other value, including negatives,
     * gives the Z axis of the chosen axes group.
     */
    public D_2 getAxisImpl(final short n, final int n2) {
        switch (n) {
            case 0: {
                return this.getXAxisImpl(n2);
            }
            case 1: {
                return this.getYAxisImpl(n2);
            }
            default: {
                return this.getZAxisImpl(n2);
            }
        }
    }
    
    public RZ getAxisLocation(final int n) {
        return this.getAxesImpl(n).getLocation();
    }
    
    public P_2 getBackDrop() {
        return this.m_label;
    }
    
    /**
     * Only the first collected plot group is read. With no axes groups or no plot groups the
     * result is 0.
     */
    public int getBarGapRatio() {
        final S_2 plotGroups = this.getPlotGroups(false);
        if (plotGroups.getSize() > 0) {
            return ((RB)plotGroups.getObject(0)).m_iBarGapRatio;
        }
        return 0;
    }
    
    public short getEmptyValuesType() {
        return this.m_sEmptyValuesType;
    }
    
    public int getExplosion() {
        return this.m_iExplosion;
    }
    
    /**
     * The stored explosion is passed to Z_2.bound with 0 and 1000 as limits, so the layout never
     * sees the raw value.
     */
    public int getExplosionForLayout() {
        return Z_2.bound(0, this.m_iExplosion, 1000);
    }
    
    public RB getFirstStockPlotGroup() {
        final S_2 plotGroups = this.getPlotGroups(false);
        for (int i = 0; i < plotGroups.getSize(); ++i) {
            final RB rb = (RB)plotGroups.getObject(i);
            if (rb.usesStockOptions()) {
                return rb;
            }
        }
        return null;
    }
    
    public HZ getFormat() {
        final HZ hz = new HZ(this.chart);
        this.m_label.Z(hz);
        this.fillSeriesFormat(hz);
        return hz;
    }
    
    public P_2 getFloor() {
        return this.m_floor;
    }
    
    public FC getDataLabelLines() {
        return this.m_dataLabelLines;
    }
    
    public HC getLocation() {
        return this.m_label.m_location;
    }
    
    /**
     * The chart supplies the list, which is presized to the series count. Groups are appended axes
     * group by axes group in index order; when b is true the list is then sorted.
     */
    public S_2 getPlotGroups(final boolean b) {
        final S_2 groups = this.chart.J();
        groups.preAllocate(this.getSeriesCount());
        for (int axesCount = this.getAxesCount(), i = 0; i < axesCount; ++i) {
            final PlotAxesGroup axesImpl = this.getAxesImpl(i);
            for (int plotGroupCount = axesImpl.getPlotGroupCount(), j2 = 0; j2 < plotGroupCount; ++j2) {
                groups.add(axesImpl.getPlotGroupImpl(j2));
            }
        }
        if (b) {
            groups.sort();
        }
        return groups;
    }
    
    public double getPlotGrowthX() {
        return this.m_dPlotGrowthX;
    }
    
    public double getPlotGrowthY() {
        return this.m_dPlotGrowthY;
    }
    
    /**
     * Each hidden series is subtracted from the total. For isBopPop charts the result is capped at
     * 1, so 3 visible series give 1 and 0 visible give 0.
     */
    public int getPlottableSeriesCount() {
        final int seriesCount = this.getSeriesCount();
        int count = seriesCount;
        for (int i = 0; i < seriesCount; ++i) {
            if (!this.getSeriesImpl(i).m_bVisible) {
                --count;
            }
        }
        return this.chart.isBopPop() ? Z_2.min(count, 1) : count;
    }
    
    /**
     * The chart's list is reused and emptied first. For isBopPop charts it holds one entry, and
     * firstVisibleSeries may return series 0 even when that series is hidden.
     */
    public S_2 getPlottableSeries(final boolean b) {
        final S_2 result = this.chart.A();
        result.setSize(0, false);
        if (this.chart.isBopPop()) {
            result.add(this.firstVisibleSeries());
        }
        else {
            // The plot groups are sorted here so that series come out group by group in the sorted
            // order.
            final S_2 plotGroups = this.getPlotGroups(true);
            for (int size = plotGroups.getSize(), i = 0; i < size; ++i) {
                final RB rb = (RB)plotGroups.getObject(i);
                final int seriesCount = rb.getSeriesCount();
                boolean b2 = false;
                // Reverse order applies only when b is true and a group has more than one series.
                // Vertical charts reverse stacked groups; non-vertical charts reverse unstacked
                // groups unless the X axis of axes group 0 is in reverse order.
                if (b && seriesCount > 1) {
                    final boolean doStack = rb.doStack();
                    b2 = (this.isVertical() ? doStack : (!this.getXAxisImpl(0).m_scale.isReverseOrder() && !doStack));
                }
                if (b2) {
                    int n = seriesCount;
                    // n is tested before it is decremented, so positions seriesCount-1 down to 0
                    // are visited. A stacked vertical group with series 0, 1, 2 adds them as 2, 1,
                    // 0, skipping hidden ones.
                    while (true) {
                        final int n2 = n;
                        n = n2 - 1;
                        if (n2 <= 0) {
                            break;
                        }
                        final QD seriesImpl = rb.getSeriesImpl(n);
                        if (seriesImpl.m_bVisible) {
                            result.add(seriesImpl);
                        }
                    }
                }
                else {
                    for (int j = 0; j < seriesCount; ++j) {
                        final QD seriesImpl2 = rb.getSeriesImpl(j);
                        if (seriesImpl2.m_bVisible) {
                            result.add(seriesImpl2);
                        }
                    }
                }
            }
        }
        return result;
    }
    
    public PlotAxesGroup getPrimaryAxes() {
        return this.getAxesImpl(0);
    }
    
    public RB getPrimaryPlotGroup() {
        return this.getPrimaryPlotGroupImpl();
    }
    
    public RB getPrimaryPlotGroupImpl() {
        return this.getPrimaryAxes().getPrimaryPlotGroup();
    }
    
    public S_2 getSeriesArray() {
        return this.seriesList;
    }
    
    public int getSeriesCount() {
        return this.seriesList.getSize();
    }
    
    public QD getSeriesFromID(final int n) {
        return this.findSeriesById(n);
    }
    
    public QD getSeriesImpl(final int index) {
        return (QD)this.seriesList.getObject(index);
    }
    
    public short getSeriesImageTileType() {
        return this.m_sSeriesImageTileType;
    }
    
    public S_2 getStockPlotGroups() {
        final S_2 s_2 = new S_2((TB.plotGroupClass == null) ? (TB.plotGroupClass = loadClass("B.RB")) : TB.plotGroupClass);
        final S_2 plotGroups = this.getPlotGroups(false);
        for (int i = 0; i < plotGroups.getSize(); ++i) {
            final RB rb = (RB)plotGroups.getObject(i);
            if (rb.usesStockOptions()) {
                s_2.add(rb);
            }
        }
        return s_2;
    }
    
    public View3DSettings getThreed() {
        return this.m_threed;
    }
    
    /**
     * Walks from the last series to the first and adds each series' trend-line count; with no
     * series the total is 0.
     */
    public int getTrendLineCountTotal() {
        int n = 0;
        int seriesCount = this.getSeriesCount();
        while (true) {
            final int n2 = seriesCount;
            seriesCount = n2 - 1;
            if (n2 <= 0) {
                break;
            }
            n += this.getSeriesImpl(seriesCount).getTrendLineCount();
        }
        return n;
    }
    
    public P_2 getWalls() {
        return this.m_walls;
    }
    
    public D_2 getXAxis(final int n) {
        return this.getXAxisImpl(n);
    }
    
    public WF getXAxisImpl(final int n) {
        return this.getAxesImpl(n).getXAxisImpl();
    }
    
    public D_2 getYAxis(final int n) {
        return this.getYAxisImpl(n);
    }
    
    public XF getYAxisImpl(final int n) {
        return this.getAxesImpl(n).getYAxisImpl();
    }
    
    public int getYAxisCount() {
        return this.getAxesCount();
    }
    
    public D_2 getZAxis(final int n) {
        return this.getAxesImpl(n).getZAxisImpl();
    }
    
    public YF getZAxisImpl(final int n) {
        return this.getAxesImpl(n).getZAxisImpl();
    }
    
    public boolean is3Dimensional() {
        return this.threeD;
    }
    
    /**
     * The plot-level explosion is checked first. Otherwise every data point of every series is
     * scanned, stopping at the first point with a positive explosion.
     */
    public boolean isAnyExploded() {
        if (this.m_iExplosion > 0) {
            return true;
        }
        for (int seriesCount = this.getSeriesCount(), i = 0; i < seriesCount; ++i) {
            final QD seriesImpl = this.getSeriesImpl(i);
            for (int dataPointCount = seriesImpl.getDataPointCount(), j = 0; j < dataPointCount; ++j) {
                if (seriesImpl.getDataPointImpl(j).getExplosion() > 0) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * A single group without the flag makes this false. With no plot groups it returns true;
     * isStacked, isVaryColors and allAreaOrLine follow the same rule.
     */
    public boolean isPercent() {
        final S_2 plotGroups = this.getPlotGroups(false);
        for (int i = 0; i < plotGroups.getSize(); ++i) {
            if (!((RB)plotGroups.getObject(i)).m_bPercent) {
                return false;
            }
        }
        return true;
    }
    
    public boolean isStacked() {
        final S_2 plotGroups = this.getPlotGroups(false);
        for (int i = 0; i < plotGroups.getSize(); ++i) {
            if (!((RB)plotGroups.getObject(i)).m_bStacked) {
                return false;
            }
        }
        return true;
    }
    
    public boolean isVaryColors() {
        final S_2 plotGroups = this.getPlotGroups(false);
        for (int i = 0; i < plotGroups.getSize(); ++i) {
            if (!((RB)plotGroups.getObject(i)).m_bVaryColors) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Chart type 4 is the only non-vertical type; isVertical is true for every other type.
     */
    public boolean isVertical() {
        return this.chart.getChartType() != 4;
    }
    
    /**
     * findSeriesById grows the list when n is past the end, so an id beyond the current count
     * first creates series up to it. The series gets M() and the axes are reset before it leaves
     * the list, and the survivors are then renumbered.
     */
    public void removeSeriesFromID(final int n) {
        final QD seriesFromID = this.findSeriesById(n);
        seriesFromID.M();
        this.resetAxes();
        this.seriesList.remove(seriesFromID);
        this.seriesList.shrink();
        this.reorderSeriesIndexes();
    }
    
    /**
     * Sorting happens in a temporary copy, so seriesList keeps its order and only the index values
     * change. For example, survivors with indexes 0 and 2 become 0 and 1.
     */
    public void reorderSeriesIndexes() {
        final S_2 s_2 = new S_2((TB.seriesClass == null) ? (TB.seriesClass = loadClass("B.QD")) : TB.seriesClass);
        final int seriesCount = this.getSeriesCount();
        s_2.setSize(seriesCount, true);
        for (int i = 0; i < seriesCount; ++i) {
            s_2.setObject(i, this.getSeriesImpl(i));
        }
        final JI ji = new JI();
        ji.setSortSeriesByIndex();
        s_2.sort(ji);
        for (int j = 0; j < seriesCount; ++j) {
            ((QD)s_2.getObject(j)).setIndex(j);
        }
    }
    
    /**
     * Nothing happens when the flag is unchanged. hasDefaultFormatting is read before
     * check3Dimensional because its answer depends on do3Dimensional; if formatting was default in
     * the old mode, the defaults for the new mode are applied. When D.D_2 is missing, none of the
     * follow-up steps run.
     */
    public void set3Dimensional(final boolean b, final boolean b2) {
        if (this.threeD != b) {
            final boolean defaultFormatting = this.hasDefaultFormatting();
            if (this.check3Dimensional(b)) {
                if (defaultFormatting) {
                    this.setDefaultFormatting();
                }
                this.applyThreeDimensional();
                this.updateLegend();
                if (b2) {
                    this.markLayoutChanged(true);
                }
            }
        }
    }
    
    /**
     * Only slots from the old count up to the new size get fresh, initialised groups. Shrinking
     * creates nothing, and an equal size leaves the list untouched.
     */
    public void setAxesCount(final int size) {
        final int axesCount = this.getAxesCount();
        if (axesCount != size) {
            this.axesList.setSize(size, true);
            for (int i = axesCount; i < size; ++i) {
                this.axesList.setObject(i, this.createAxesImpl(i));
            }
        }
    }
    
    /**
     * When b is true and the chart does not use multiple axes, the count is left unchanged. On a
     * shrink, series whose H() is true and whose axes index would fall outside the new size get
     * I(0, b) before the list shrinks.
     */
    public void setAxesCountExtended(final int size, final boolean b) {
        final int axesCount = this.getAxesCount();
        if (axesCount != size) {
            if (b && !this.chart.usesMultipleAxes()) {
                return;
            }
            if (size < axesCount) {
                for (int seriesCount = this.getSeriesCount(), i = 0; i < seriesCount; ++i) {
                    final QD seriesImpl = this.getSeriesImpl(i);
                    if (seriesImpl.H() && seriesImpl.getAxesIndex() >= size) {
                        seriesImpl.I(0, b);
                    }
                }
            }
            this.setAxesCount(size);
            // New groups copy the major and minor grid and tick settings of the primary Y axis,
            // except slot 1. Growing from 1 to 3 copies them into slot 2 only; shrinking skips
            // this loop.
            final XF yAxisImpl = this.getPrimaryAxes().getYAxisImpl();
            for (int j = axesCount; j < size; ++j) {
                if (j != 1) {
                    final XF yAxisImpl2 = this.getAxesImpl(j).getYAxisImpl();
                    yAxisImpl2.m_majorGrid.I(yAxisImpl.m_majorGrid);
                    yAxisImpl2.m_majorTick.I(yAxisImpl.m_majorTick);
                    yAxisImpl2.m_minorGrid.I(yAxisImpl.m_minorGrid);
                    yAxisImpl2.m_minorTick.I(yAxisImpl.m_minorTick);
                }
            }
            // The legend, axes and layout are refreshed only when b is true; ensureSingleAxes
            // passes false and skips them.
            if (b) {
                this.updateLegend();
                this.updateAxes();
                this.markLayoutChanged(true);
            }
        }
    }
    
    public void setBarGapRatio(final int barGapRatio) {
        final S_2 plotGroups = this.getPlotGroups(false);
        for (int i = 0; i < plotGroups.getSize(); ++i) {
            ((RB)plotGroups.getObject(i)).setBarGapRatio(barGapRatio);
        }
    }
    
    /**
     * A change marks the chart's data source for revalidation and raises the change flags together
     * with the 0x800 bit.
     */
    public void setEmptyValuesType(final short sEmptyValuesType) {
        if (this.m_sEmptyValuesType != sEmptyValuesType) {
            this.m_sEmptyValuesType = sEmptyValuesType;
            this.chart.m_bDataSourceNeedsValidated = true;
            this.markChanged(true);
        }
    }
    
    public void setExplosion(final int iExplosion) {
        if (this.m_iExplosion != iExplosion) {
            this.m_iExplosion = iExplosion;
            this.markChanged(false);
        }
    }
    
    /**
     * values2Indexes runs on the format first, then the label, then every series reads from it,
     * and the layout is marked changed last.
     */
    public void setFormat(final HZ hz) throws ResourceException {
        hz.values2Indexes();
        this.m_label.B(hz);
        this.loadSeriesFormat(hz);
        this.markLayoutChanged(false);
    }
    
    public void setPercent(final boolean percent) {
        final S_2 plotGroups = this.getPlotGroups(false);
        for (int i = 0; i < plotGroups.getSize(); ++i) {
            ((RB)plotGroups.getObject(i)).setPercent(percent);
        }
    }
    
    /**
     * chart.I is set only when a value actually changes, but chart.Z() runs on every call.
     */
    public void setPlotGrowth(final double m_dPlotGrowthX, final double m_dPlotGrowthY) {
        if (this.m_dPlotGrowthX != m_dPlotGrowthX || this.m_dPlotGrowthY != m_dPlotGrowthY) {
            this.m_dPlotGrowthX = m_dPlotGrowthX;
            this.m_dPlotGrowthY = m_dPlotGrowthY;
            this.chart.I = true;
        }
        this.chart.Z();
    }
    
    /**
     * On a shrink, M() runs on each dropped series and the axes are reset while those series are
     * still in the list. The survivors are renumbered after the list shrinks.
     */
    public void setSeriesCount(final int size) {
        final int seriesCount = this.getSeriesCount();
        if (size != seriesCount) {
            if (size < seriesCount) {
                for (int i = size; i < seriesCount; ++i) {
                    this.getSeriesImpl(i).M();
                }
                this.resetAxes();
            }
            this.seriesList.setSize(size, true);
            if (size < seriesCount) {
                this.reorderSeriesIndexes();
            }
            // Each new series goes into the primary axes group's plot group for the current chart
            // type, so axes slot 0 must already exist.
            for (int j = seriesCount; j < size; ++j) {
                final QD seriesImpl = this.createSeriesImpl(j);
                this.seriesList.setObject(j, seriesImpl);
                this.getPrimaryAxes().addSeriesToPlotGroup(seriesImpl, this.chart.getChartType());
            }
        }
    }
    
    public void setStacked(final boolean stacked) {
        final S_2 plotGroups = this.getPlotGroups(false);
        for (int i = 0; i < plotGroups.getSize(); ++i) {
            ((RB)plotGroups.getObject(i)).setStacked(stacked);
        }
    }
    
    public void setVaryColors(final boolean varyColors) {
        final S_2 plotGroups = this.getPlotGroups(false);
        for (int i = 0; i < plotGroups.getSize(); ++i) {
            ((RB)plotGroups.getObject(i)).setVaryColors(varyColors);
        }
    }
    
    void setOddSeriesState(final boolean b) {
        final int n = b ? 2 : 1;
        for (int seriesCount = this.getSeriesCount(), i = 0; i < seriesCount; ++i) {
            if ((i & 0x1) != 0x0) {
                this.getSeriesImpl(i).I((short)n, true);
            }
        }
    }
    
    /**
     * Passes the event to the label, then to every axes group, then to every series, in that
     * order.
     */
    void I(final EJ ej) {
        this.m_label.addFontTo(ej);
        for (int axesCount = this.getAxesCount(), i = 0; i < axesCount; ++i) {
            this.getAxesImpl(i).handleAxesEvent(ej);
        }
        for (int seriesCount = this.getSeriesCount(), j = 0; j < seriesCount; ++j) {
            this.getSeriesImpl(j).I(ej);
        }
    }
    
    void clearStyles() {
        this.m_label.resetFont();
        for (int axesCount = this.getAxesCount(), i = 0; i < axesCount; ++i) {
            this.getAxesImpl(i).clearAll();
        }
        for (int seriesCount = this.getSeriesCount(), j = 0; j < seriesCount; ++j) {
            this.getSeriesImpl(j).I();
        }
    }
    
    void ensureSingleAxes() {
        if (!this.chart.usesMultipleAxes()) {
            this.setAxesCountExtended(1, false);
        }
    }
    
    void refreshLayout() {
        this.m_label.updateFontSize();
        for (int axesCount = this.getAxesCount(), i = 0; i < axesCount; ++i) {
            this.getAxesImpl(i).validateAxes();
        }
        for (int seriesCount = this.getSeriesCount(), j = 0; j < seriesCount; ++j) {
            this.getSeriesImpl(j).N();
        }
    }
    
    UI getDataSource() {
        return this.chart.getDataSource();
    }
    
    QD getFirstSeries() {
        return this.getSeriesImpl(0);
    }
    
    QD getFirstIndexedSeries() {
        return this.findSeriesById(0);
    }
    
    /**
     * Returns the first visible series in list order, or falls back to list position 0 when none
     * is visible; that fallback needs at least one series.
     */
    QD firstVisibleSeries() {
        for (int seriesCount = this.getSeriesCount(), i = 0; i < seriesCount; ++i) {
            final QD seriesImpl = this.getSeriesImpl(i);
            if (seriesImpl.m_bVisible) {
                return seriesImpl;
            }
        }
        return this.getFirstSeries();
    }
    
    /**
     * Asking for an id at or past the count first grows the list to n + 1 series. Lookup is a
     * linear scan on getIndex, not on list position, and a negative id matching nothing returns
     * null.
     */
    QD findSeriesById(int n) {
        if (n >= this.getSeriesCount()) {
            this.setSeriesCount(n + 1);
        }
        for (int seriesCount = this.getSeriesCount(), i = 0; i < seriesCount; ++i) {
            final QD seriesImpl = this.getSeriesImpl(i);
            if (seriesImpl.getIndex() == n) {
                return seriesImpl;
            }
        }
        return null;
    }
    
    /**
     * Starts at 0.0 and takes the maximum over every trend line of every series, so a plot whose
     * trend-line values are all negative yields 0.0.
     */
    double getMaxTrendLineValue(final boolean b) {
        double n = 0.0;
        int seriesCount = this.getSeriesCount();
        while (true) {
            final int n2 = seriesCount;
            seriesCount = n2 - 1;
            if (n2 <= 0) {
                break;
            }
            final QD seriesImpl = this.getSeriesImpl(seriesCount);
            for (int trendLineCount = seriesImpl.getTrendLineCount(), i = 0; i < trendLineCount; ++i) {
                n = Math.max(n, seriesImpl.getTrendLineImpl(i).I(b));
            }
        }
        return n;
    }
    
    /**
     * Restores the plot to one axes group and no series. Both growth factors start at 1.0, and the
     * label is placed at 100, 100 with 3800 by 3800.
     */
    void init() {
        this.m_sSeriesImageTileType = 0;
        this.m_sEmptyValuesType = 0;
        this.m_iExplosion = 0;
        this.threeD = false;
        this.m_dPlotGrowthX = (this.m_dPlotGrowthY = 1.0);
        this.seriesList.clear();
        // setAxesCount creates a group only when the count differs, so the following init call
        // re-initialises the primary group even when it already existed.
        this.setAxesCount(1);
        this.getPrimaryAxes().init();
        this.m_label.init(true, false);
        this.m_label.m_location.setBounds(100, 100, 3800, 3800);
        this.m_dataLabelLines.B();
        this.m_dataLabelLines.m_line.setStyle(1);
        this.m_threed.setDefaults();
        this.m_walls.init(false);
        this.m_floor.init(false);
    }
    
    void updateSeries() {
        for (int seriesCount = this.getSeriesCount(), i = 0; i < seriesCount; ++i) {
            this.getSeriesImpl(i).L();
        }
    }
    
    /**
     * markChanged sends 3, markLayoutChanged sends 1536 and markDirty sends 1 to chart.C. With b
     * true the 0x800 bit is added, so markLayoutChanged(true) sends 1536 | 2048 = 3584.
     */
    void markChanged(final boolean b) {
        this.check3Dimensional(3, b);
    }
    
    void markLayoutChanged(final boolean b) {
        this.check3Dimensional(1536, b);
    }
    
    void check3Dimensional(int n, final boolean b) {
        if (b) {
            n |= 0x800;
        }
        this.chart.C(n);
    }
    
    /**
     * The label location is checked first. Axes groups are checked only for cartesian charts, and
     * the scan stops at the first group that fails.
     */
    boolean checkLocations() {
        boolean valid = this.m_label.m_location.I();
        if (valid && this.chart.usesAxesCartesian()) {
            for (int axesCount = this.getAxesCount(), j = 0; j < axesCount; ++j) {
                if (!(valid = this.getAxesImpl(j).checkLocation())) {
                    break;
                }
            }
        }
        return valid;
    }
    
    boolean allAreaOrLine() {
        final S_2 plotGroups = this.getPlotGroups(false);
        for (int i = 0; i < plotGroups.getSize(); ++i) {
            if (!((RB)plotGroups.getObject(i)).isAreaOrLine()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * In 3D the label must have no fill or line, the floor must be auto, and the walls must match
     * the default fill and line. Cartesian charts need the default fill and line on the label; any
     * other chart needs no fill or line on the label.
     */
    boolean hasDefaultFormatting() {
        final SC line = this.m_label.m_line;
        final JZ fill = this.m_label.m_fill;
        final boolean b = fill.isNone() && line.isNone();
        if (this.do3Dimensional()) {
            return b && this.m_floor.m_fill.isAuto() && this.m_floor.m_line.isAuto() && this.isDefaultFill(this.m_walls.m_fill) && this.isDefaultLine(this.m_walls.m_line);
        }
        if (this.chart.usesAxesCartesian()) {
            return this.isDefaultFill(fill) && this.isDefaultLine(line);
        }
        return b;
    }
    
    /**
     * Matches only what setDefaultFill writes: a non-auto solid fill with fore color 22.
     */
    boolean isDefaultFill(final JZ jz) {
        return !jz.isAuto() && jz.isSolid() && jz.getForeColor() == 22;
    }
    
    /**
     * Matches what setDefaultLine writes: a non-auto solid line with color 23 and weight 15.
     */
    boolean isDefaultLine(final SC sc) {
        return !sc.isAuto() && sc.isSolid() && sc.getColor() == 23 && sc.getWeight() == 15 && !sc.isAuto();
    }
    
    /**
     * Follows the same three branches as hasDefaultFormatting, so it must be called after the 3D
     * state it should reflect has been settled.
     */
    void setDefaultFormatting() {
        if (this.do3Dimensional()) {
            this.m_label.m_fill.setNone();
            this.m_label.m_line.setNone();
            this.setDefaultFill(this.m_walls.m_fill);
            this.setDefaultLine(this.m_walls.m_line);
            this.m_floor.B();
        }
        else if (this.chart.usesAxesCartesian()) {
            this.setDefaultFill(this.m_label.m_fill);
            this.setDefaultLine(this.m_label.m_line);
        }
        else {
            this.m_label.m_fill.setNone();
            this.m_label.m_line.setNone();
        }
    }
    
    void setDefaultFill(final JZ jz) {
        jz.setSolid(22, 8);
    }
    
    void setDefaultLine(final SC sc) {
        sc.set(1, 23, 15, false);
    }
    
    void resetAxes() {
        for (int axesCount = this.getAxesCount(), i = 0; i < axesCount; ++i) {
            this.getAxesImpl(i).resetAxes();
        }
    }
    
    void markDirty(final boolean b) {
        int n = 1;
        if (b) {
            n |= 0x800;
        }
        this.chart.C(n);
    }
    
    void setAutoLocation(final boolean b) {
        this.m_label.m_location.I(b);
        for (int axesCount = this.getAxesCount(), i = 0; i < axesCount; ++i) {
            this.getAxesImpl(i).setTitlesAuto(b);
        }
    }
    
    void resetLayout() {
        this.m_label.clearLocation();
        for (int axesCount = this.getAxesCount(), i = 0; i < axesCount; ++i) {
            this.getAxesImpl(i).resetPlotGroups();
        }
        for (int seriesCount = this.getSeriesCount(), j = 0; j < seriesCount; ++j) {
            this.getSeriesImpl(j).O();
        }
    }
    
    void fillSeriesFormat(final HZ hz) {
        for (int seriesCount = this.getSeriesCount(), i = 0; i < seriesCount; ++i) {
            this.getSeriesImpl(i).I(hz);
        }
    }
    
    void loadSeriesFormat(final HZ hz) {
        int seriesCount = this.getSeriesCount();
        while (true) {
            final int n = seriesCount;
            seriesCount = n - 1;
            if (n <= 0) {
                break;
            }
            this.getSeriesImpl(seriesCount).B(hz);
        }
    }
    
    void saveSeriesFormat(final HZ hz) {
        int seriesCount = this.getSeriesCount();
        while (true) {
            final int n = seriesCount;
            seriesCount = n - 1;
            if (n <= 0) {
                break;
            }
            this.getSeriesImpl(seriesCount).C(hz);
        }
    }
    
    void parseSeriesFormat(final HZ hz) {
        int seriesCount = this.getSeriesCount();
        while (true) {
            final int n = seriesCount;
            seriesCount = n - 1;
            if (n <= 0) {
                break;
            }
            this.getSeriesImpl(seriesCount).Z(hz);
        }
    }
    
    void validateSeriesFormat(final HZ hz) {
        int seriesCount = this.getSeriesCount();
        while (true) {
            final int n = seriesCount;
            seriesCount = n - 1;
            if (n <= 0) {
                break;
            }
            this.getSeriesImpl(seriesCount).D(hz);
        }
    }
    
    /**
     * The data source decides the series count. After resizing, Q() runs on each series from last
     * to first, and then every axes group is prepared.
     */
    void syncWithDataSource() {
        final int seriesCount = this.getDataSource().getSeriesCount();
        this.setSeriesCount(seriesCount);
        int i = seriesCount;
        while (true) {
            final int n = i;
            i = n - 1;
            if (n <= 0) {
                break;
            }
            this.getSeriesImpl(i).Q();
        }
        for (int axesCount = this.getAxesCount(), j = 0; j < axesCount; ++j) {
            this.getAxesImpl(j).prepareAxes();
        }
    }
    
    void updateLegend() {
        this.chart.m_legend.K();
    }
    
    /**
     * The legend is refreshed only when exactly one series exists; zero or several series skip it.
     */
    void updateLegendIfSingle() {
        if (this.getSeriesCount() == 1) {
            this.updateLegend();
        }
    }
    
    void updateAxes() {
        if (this.chart.usesAxes()) {
            for (int axesCount = this.getAxesCount(), i = 0; i < axesCount; ++i) {
                this.getAxesImpl(i).updateAxes();
            }
        }
    }
    
    /**
     * Collapses to one axes group when the chart does not use multiple axes, applies the current
     * threeD flag through the primary group, and marks the data source for revalidation.
     */
    void applyThreeDimensional() {
        this.ensureSingleAxes();
        this.getPrimaryAxes().applyToAxes(this.threeD);
        this.chart.m_bDataSourceNeedsValidated = true;
    }
    
    /**
     * With b true, extra axes groups are dropped first when the chart does not support them. Then
     * each axes group, each series and finally the 3D angles are updated with the same type
     * arguments.
     */
    void updateSeriesAndAxes(final short n, final short n2, final boolean b, final boolean b2) {
        if (b) {
            this.ensureSingleAxes();
        }
        for (int axesCount = this.getAxesCount(), i = 0; i < axesCount; ++i) {
            this.getAxesImpl(i).changeChartType(n, n2, b, b2);
        }
        this.updateAllSeries();
        for (int seriesCount = this.getSeriesCount(), j = 0; j < seriesCount; ++j) {
            this.getSeriesImpl(j).I(n, n2, b);
        }
        this.m_threed.clampAngles(n, n2, b);
    }
    
    void updateAllSeries() {
        int seriesCount = this.getSeriesCount();
        while (true) {
            final int n = seriesCount;
            seriesCount = n - 1;
            if (n <= 0) {
                break;
            }
            this.getSeriesImpl(seriesCount).U();
        }
    }
    
    /**
     * Grows the list with fresh groups up to slot n, then overwrites slot n, so the group just
     * created there is replaced.
     */
    public void setAxes(final PlotAxesGroup c_2, final int n) {
        if (this.getAxesCount() <= n) {
            this.setAxesCount(n + 1);
        }
        this.axesList.setObject(n, c_2);
    }
    
    /**
     * The new series sits at the old count, for example position 3 when three series existed, and
     * gets that index.
     */
    public QD createSeries() {
        final int seriesCount = this.getSeriesCount();
        this.setSeriesCount(seriesCount + 1);
        return this.getSeriesImpl(seriesCount);
    }
    
    public RZ getTwipsCoordinates() {
        return this.twipsCoordinates;
    }
    
    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError with the original exception as its
     * cause, so callers need no checked handling.
     */
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
}
