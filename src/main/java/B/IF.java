/*
 * Draws a value axis's stock-chart extras: drop lines, high-low lines, and up and down bars for
 * each category. update() gathers the qualifying series into seriesList, picks the formats from
 * the first series' plot group, and sets three flags saying which extras to show. layoutBars() and
 * paint() read those flags and that list, so update() has to run first. layoutBars() takes the
 * lowest, highest, first and last point across the series in each category and turns them into
 * line segments and bar rectangles. paint() then draws them inside the chart's clip rectangle.
 */
package B;

import app.chart.layout.ChartArea;
import app.chart.layout.PointSelection;

public class IF {
    private F_2 series = null;
    private XZ dropLinesPainter = null;
    private XZ highLowPainter = null;
    private PointSelection upBars;
    private PointSelection downBars;
    /**
     * These three flags are reset and recomputed on every update(); paint() and layoutBars() do
     * nothing when all are false.
     */
    private boolean hasDropLines;
    private boolean hasHighLowLines;
    private boolean hasUpDownBars;
    /**
     * Holds the resolved B.JC class, which the constructor looks up the first time and shares
     * across instances.
     */
    static Class cachedLineSeriesInfoClass = null;
    /**
     * Filled by loadSeriesList() with JC entries; getSeriesInfo() casts each one back to JC.
     */
    private CI.OD seriesList;

    IF(F_2 axis) {
        this.hasDropLines = false;
        this.hasHighLowLines = false;
        this.hasUpDownBars = false;
        this.seriesList = new CI.OD(cachedLineSeriesInfoClass == null ? (cachedLineSeriesInfoClass = classForName("B.JC")) : cachedLineSeriesInfoClass);
        this.series = axis;
        // Both line painters are built once here; update() only changes their format item and
        // segment count, or clears them.
        this.dropLinesPainter = new XZ(this.series.m_painter, 1073741839, (short)16, true, false);
        this.highLowPainter = new XZ(this.series.m_painter, 1073741841, (short)14, true, false);
        this.upBars = new PointSelection(this, (short)17);
        this.downBars = new PointSelection(this, (short)18);
    }

    void paint(P.L_2 dc, ND sel) {
        if (this.hasAnyBars()) {
            // The clip is saved before drawing and restored afterwards, so every extra is drawn
            // inside getClipRect().
            this.saveAndClip(dc);
            if (this.hasDropLines) {
                this.dropLinesPainter.render(dc, sel);
            }

            if (this.hasHighLowLines) {
                this.highLowPainter.render(dc, sel);
            }

            if (this.hasUpDownBars) {
                // Both bar sets are drawn together because update() turns them on or off as a
                // pair.
                this.upBars.paintOrHitTest(dc, sel);
                this.downBars.paintOrHitTest(dc, sel);
            }

            this.restoreClip(dc);
        }

    }

    public ChartArea getPainter() {
        return this.series.m_painter;
    }

    public RB getPlotGroup() {
        // Reads entry 0 of seriesList, so the list must not be empty; update() calls this only
        // after checking that seriesCount > 0.
        return this.getFirstSeriesInfo().getPlotGroup();
    }

    void update() {
        // Clearing all three flags first means a run that skips the block below leaves every extra
        // switched off.
        this.hasUpDownBars = this.hasHighLowLines = this.hasDropLines = false;
        if (this.series.m_axis.doStockOptions()) {
            this.loadSeriesList();
            int seriesCount = this.getSeriesCount();
            if (seriesCount > 0) {
                RB plotGroup = this.getPlotGroup();
                FC dropLinesFormat = plotGroup.getStockDropLines();
                FC highLowLinesFormat = plotGroup.getStockHighLowLines();
                P_2 upBarsFormat = plotGroup.getStockUpBars();
                P_2 downBarsFormat = plotGroup.getStockDownBars();
                this.dropLinesPainter.setItem(dropLinesFormat);
                this.highLowPainter.setItem(highLowLinesFormat);
                this.upBars.setSeries(upBarsFormat);
                this.downBars.setSeries(downBarsFormat);
                int categoryCount = this.getCategoryCount();
                // Drop lines need only one series, so they are checked before the seriesCount > 1
                // test.
                if (dropLinesFormat.isVisible()) {
                    this.dropLinesPainter.setSegmentCount(categoryCount);
                    this.hasDropLines = true;
                }

                // High-low lines and up and down bars span between series, so they need at least
                // two series.
                if (seriesCount > 1) {
                    if (highLowLinesFormat.isVisible()) {
                        this.highLowPainter.setSegmentCount(categoryCount);
                        this.hasHighLowLines = true;
                    }

                    this.hasUpDownBars = plotGroup.isStockOpenCloseBarsVisible();
                }
            }
        }

        // Painters whose flag is off are cleared so that nothing stale from an earlier layout gets
        // drawn.
        if (!this.hasDropLines) {
            this.dropLinesPainter.clear();
        }

        if (!this.hasHighLowLines) {
            this.highLowPainter.clear();
        }

        if (!this.hasUpDownBars) {
            this.upBars.clear();
            this.downBars.clear();
        }

        if (!this.hasAnyBars()) {
            this.seriesList.clear();
        }

    }

    void layoutBars(P.L_2 dc) {
        if (this.hasAnyBars()) {
            int category;
            if (this.hasUpDownBars) {
                this.upBars.refresh();
                this.downBars.refresh();
            }

            int categoryCount = this.getCategoryCount();
            // The axis intersection is the default low and high for a category in which no series
            // has a point.
            int intersection = this.series.getPointOfIntersection();

            for(category = 0; category < categoryCount; ++category) {
                int low = intersection;
                int high = intersection;
                int firstPoint = -1;
                int lastPoint = -1;
                boolean isFirst = true;
                int seriesCount = this.getSeriesCount();

                int delta;
                // A point of -1 means the series has no value here. For points 100, -1, 80 and
                // 120, firstPoint is 100, lastPoint is 120, low is 80 and high is 120.
                for(int seriesIndex = 0; seriesIndex < seriesCount; ++seriesIndex) {
                    int point = this.getSeriesPoint(seriesIndex, category);
                    if (point != -1) {
                        lastPoint = point;
                        if (isFirst) {
                            firstPoint = point;
                            low = high = point;
                            isFirst = false;
                        } else {
                            low = Math.min(low, point);
                            high = Math.max(high, point);
                        }
                    }
                }

                int position = this.getCategoryPosition(category);
                if (this.hasDropLines) {
                    // The drop line always reaches the intersection. With low 80, high 120 and
                    // intersection 200, it runs from 80 to 200.
                    this.dropLinesPainter.setSegment(category, position, Math.min(low, Math.min(high, intersection)), position, Math.max(low, Math.max(high, intersection)));
                }

                if (this.hasHighLowLines) {
                    this.highLowPainter.setSegment(category, position, low, position, high);
                }

                // Bars need at least one real point; otherwise firstPoint and lastPoint stay -1.
                if (this.hasUpDownBars && firstPoint != -1 && lastPoint != -1) {
                    double barWidth = this.getBarWidth(dc, category);
                    // Centres the bar on the category. With position 50 and width 20.0, barX is
                    // 40.
                    int barX = (int)((double)position - barWidth / 2.0);
                    delta = Math.abs(lastPoint - firstPoint);
                    // When the axis is reversed, first and last are swapped, using high as a
                    // temporary. high is no longer needed in this iteration.
                    if (this.series.m_bReversed) {
                        high = lastPoint;
                        lastPoint = firstPoint;
                        firstPoint = high;
                    }

                    P.RZ bar;
                    // With firstPoint 120 and lastPoint 80, an up bar is added at y 80 with height
                    // 40. Otherwise a down bar starts at firstPoint.
                    if (firstPoint > lastPoint) {
                        bar = this.upBars.addPoint(barX, lastPoint, (int)barWidth, delta);
                    } else {
                        bar = this.downBars.addPoint(barX, firstPoint, (int)barWidth, delta);
                    }

                    // keep the bar inside the clip rectangle horizontally
                    P.RZ clip = this.getClipRect();
                    // delta is reused as the left shift. With clip.x 10 and bar.x 4, the bar moves
                    // 6 to the right.
                    delta = clip.x - bar.x;
                    if (delta > 0) {
                        bar.moveX(delta);
                    }

                    // With bar.right() at 105 and clip.right() at 100, the overshoot is 6 and the
                    // width shrinks by 6.
                    int rightOvershoot = bar.right() - clip.right() + 1;
                    if (rightOvershoot > 0) {
                        bar.width -= rightOvershoot;
                    }
                }
            }
        }

    }

    private void loadSeriesList() {
        // Empties the list before refilling it, so repeated updates do not gather duplicates.
        this.seriesList.setSize(0, false);
        L_2 collection = this.getSeriesCollection();
        int count = collection.getSize();

        for(int i = 0; i < count; ++i) {
            M_2 seriesInfo = collection.seriesInfoAt(i);
            QD dataSeries = seriesInfo.m_series;
            // Keeps only series of type 1 whose collection entry maps back to this axis object.
            if (dataSeries.getType() == 1 && collection.titleFor(dataSeries) == this.series) {
                this.seriesList.add(seriesInfo);
            }
        }

    }

    private B_2 getChart() {
        return this.series.I;
    }

    private P.RZ getClipRect() {
        return this.getChart().B;
    }

    private L_2 getSeriesCollection() {
        return this.series.I();
    }

    private F_2 getChartSeries() {
        return this.getChart().I;
    }

    private JC getFirstSeriesInfo() {
        return this.getSeriesInfo(0);
    }

    private int getCategoryCount() {
        // A value scale counts the first series' entries; otherwise the count comes from the chart
        // axis scale.
        return this.isValueScale() ? this.getFirstSeriesInfo().getSize() : this.getChartSeries().m_scale.getValueCount();
    }

    private double getBarWidth(P.L_2 dc, int category) {
        if (this.isValueScale()) {
            // On a value scale every bar has the painter's fixed width.
            return (double)this.getPainter().m_iX144;
        } else {
            F_2 axis = this.getChartSeries();
            double divisionLength = axis.getLengthOfDivision(category);
            // With a division of 60 and an X gap ratio of 50, the factor is 1.5 and the width is
            // 40.
            double gapFactor = 1.0 + this.getPlotGroup().getXGapRatio() / 100.0;
            return divisionLength / gapFactor;
        }
    }

    private int getSeriesCount() {
        return this.seriesList.getSize();
    }

    private JC getSeriesInfo(int index) {
        return (JC)this.seriesList.getObject(index);
    }

    private int getCategoryPosition(int category) {
        return this.isValueScale() ? this.getFirstSeriesInfo().D(category) : this.getChartSeries().getPointOfValue(category, false);
    }

    private int getSeriesPoint(int seriesIndex, int category) {
        // The accessor depends on the scale type and must match the one getCategoryPosition()
        // uses.
        return this.isValueScale() ? this.getSeriesInfo(seriesIndex).B(category) : this.getSeriesInfo(seriesIndex).C(category);
    }

    private boolean hasAnyBars() {
        return this.hasDropLines || this.hasHighLowLines || this.hasUpDownBars;
    }

    private boolean isValueScale() {
        return this.getChartSeries().m_axis.isValueScale();
    }

    private void restoreClip(P.L_2 dc) {
        // A null dc skips clipping; the painters are still called with it.
        if (dc != null) {
            dc.restoreClip();
        }

    }

    private void saveAndClip(P.L_2 dc) {
        if (dc != null) {
            dc.saveClip();
            dc.clip(this.getClipRect());
        }

    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows the checked lookup failure as a NoClassDefFoundError, keeping the original
            // exception as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }
}
