package B;

import app.chart.layout.ChartArea;
import app.chart.layout.PointSelection;

public class IF {
    private F_2 series = null;
    private XZ dropLinesPainter = null;
    private XZ highLowPainter = null;
    private PointSelection upBars;
    private PointSelection downBars;
    private boolean hasDropLines;
    private boolean hasHighLowLines;
    private boolean hasUpDownBars;
    static Class cachedLineSeriesInfoClass = null;
    private CI.OD seriesList;

    IF(F_2 var1) {
        this.hasDropLines = false;
        this.hasHighLowLines = false;
        this.hasUpDownBars = false;
        // The element class of the series list is looked up once and kept in a static field, so
        // later instances reuse the cached Class instead of calling forName again.
        this.seriesList = new CI.OD(cachedLineSeriesInfoClass == null ? (cachedLineSeriesInfoClass = classForName("B.JC")) : cachedLineSeriesInfoClass);
        this.series = var1;
        this.dropLinesPainter = new XZ(this.series.m_painter, 1073741839, (short)16, true, false);
        this.highLowPainter = new XZ(this.series.m_painter, 1073741841, (short)14, true, false);
        this.upBars = new PointSelection(this, (short)17);
        this.downBars = new PointSelection(this, (short)18);
    }

    /**
     * Painting is wrapped in a save and restore of the clip, so drawing stays inside the chart's
     * clip rectangle. Nothing is painted when no part is enabled.
     */
    void paint(P.L_2 var1, ND var2) {
        if (this.hasAnyBars()) {
            this.saveAndClip(var1);
            if (this.hasDropLines) {
                this.dropLinesPainter.render(var1, var2);
            }

            if (this.hasHighLowLines) {
                this.highLowPainter.render(var1, var2);
            }

            if (this.hasUpDownBars) {
                this.upBars.paintOrHitTest(var1, var2);
                this.downBars.paintOrHitTest(var1, var2);
            }

            this.restoreClip(var1);
        }

    }

    public ChartArea getPainter() {
        return this.series.m_painter;
    }

    public RB getPlotGroup() {
        return this.getFirstSeriesInfo().getPlotGroup();
    }

    /**
     * Resets all three flags and turns on only those the plot group makes visible. High-low lines
     * and up/down bars need at least two series, while drop lines need one. Painters whose flag
     * stays off are cleared, and the series list is emptied when nothing is drawn.
     */
    void update() {
        this.hasUpDownBars = this.hasHighLowLines = this.hasDropLines = false;
        if (this.series.m_axis.doStockOptions()) {
            this.loadSeriesList();
            int var1 = this.getSeriesCount();
            if (var1 > 0) {
                RB var2 = this.getPlotGroup();
                FC var3 = var2.getStockDropLines();
                FC var4 = var2.getStockHighLowLines();
                P_2 var5 = var2.getStockUpBars();
                P_2 var6 = var2.getStockDownBars();
                this.dropLinesPainter.setItem(var3);
                this.highLowPainter.setItem(var4);
                this.upBars.setSeries(var5);
                this.downBars.setSeries(var6);
                int var7 = this.getCategoryCount();
                if (var3.isVisible()) {
                    this.dropLinesPainter.setSegmentCount(var7);
                    this.hasDropLines = true;
                }

                if (var1 > 1) {
                    if (var4.isVisible()) {
                        this.highLowPainter.setSegmentCount(var7);
                        this.hasHighLowLines = true;
                    }

                    this.hasUpDownBars = var2.isStockOpenCloseBarsVisible();
                }
            }
        }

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

    /**
     * Positions drop lines, high-low lines and up/down bars for every category; does nothing
     * unless update() left at least one of them enabled.
     */
    void layoutBars(P.L_2 var1) {
        if (this.hasAnyBars()) {
            int var15;
            if (this.hasUpDownBars) {
                this.upBars.refresh();
                this.downBars.refresh();
            }

            int var2 = this.getCategoryCount();
            int var3 = this.series.getPointOfIntersection();

            // For each category the loop tracks the lowest and highest point over all series plus
            // the first and last series that have a point there.
            for(var15 = 0; var15 < var2; ++var15) {
                int var4 = var3;
                int var5 = var3;
                int var6 = -1;
                int var7 = -1;
                boolean var8 = true;
                int var9 = this.getSeriesCount();

                int var13;
                for(int var10 = 0; var10 < var9; ++var10) {
                    int var11 = this.getSeriesPoint(var10, var15);
                    // A point of -1 means the series has no value in this category and is skipped;
                    // if no series has one, the low and high stay at the intersection point.
                    if (var11 != -1) {
                        var7 = var11;
                        if (var8) {
                            var6 = var11;
                            var4 = var5 = var11;
                            var8 = false;
                        } else {
                            var4 = Math.min(var4, var11);
                            var5 = Math.max(var5, var11);
                        }
                    }
                }

                int var20 = this.getCategoryPosition(var15);
                if (this.hasDropLines) {
                    // Drop lines run from the intersection point to the farthest point, so both
                    // ends are widened to include the intersection. Example: points 40 and 90 with
                    // intersection 120 give a line from 40 to 120.
                    this.dropLinesPainter.setSegment(var15, var20, Math.min(var4, Math.min(var5, var3)), var20, Math.max(var4, Math.max(var5, var3)));
                }

                if (this.hasHighLowLines) {
                    this.highLowPainter.setSegment(var15, var20, var4, var20, var5);
                }

                // An up/down bar needs both a first and a last point in this category; otherwise
                // no bar is placed for it.
                if (this.hasUpDownBars && var6 != -1 && var7 != -1) {
                    double var28 = this.getBarWidth(var1, var15);
                    // The bar is centred on the category position: a width of 20 at position 100
                    // starts at x 90.
                    int var12 = (int)((double)var20 - var28 / 2.0);
                    // The height is the distance between the first and last series points, taken
                    // before any swap, so it stays the same when the axis is reversed.
                    var13 = Math.abs(var7 - var6);
                    // On a reversed axis the first and last points trade places, so the up/down
                    // test below compares them in the opposite order.
                    if (this.series.m_bReversed) {
                        var5 = var7;
                        var7 = var6;
                        var6 = var5;
                    }

                    P.RZ var14;
                    if (var6 > var7) {
                        var14 = this.upBars.addPoint(var12, var7, (int)var28, var13);
                    } else {
                        var14 = this.downBars.addPoint(var12, var6, (int)var28, var13);
                    }

                    // keep the bar inside the clip rectangle horizontally
                    P.RZ var29 = this.getClipRect();
                    // A bar starting left of the clip rectangle is shifted right by the overshoot.
                    var13 = var29.x - var14.x;
                    if (var13 > 0) {
                        var14.moveX(var13);
                    }

                    // A bar running past the right edge is narrowed by the overshoot; the +1 lets
                    // the bar's right edge land on the clip's last column.
                    int var16 = var14.right() - var29.right() + 1;
                    if (var16 > 0) {
                        var14.width -= var16;
                    }
                }
            }
        }

    }

    /**
     * Rebuilds the list from scratch with every series collection entry whose series is of type 1
     * and maps to this chart series. The first entry is the one the plot group and category data
     * are read from.
     */
    private void loadSeriesList() {
        this.seriesList.setSize(0, false);
        L_2 var1 = this.getSeriesCollection();
        int var2 = var1.getSize();

        for(int var3 = 0; var3 < var2; ++var3) {
            M_2 var4 = var1.seriesInfoAt(var3);
            QD var5 = var4.m_series;
            if (var5.getType() == 1 && var1.titleFor(var5) == this.series) {
                this.seriesList.add(var4);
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
        return this.isValueScale() ? this.getFirstSeriesInfo().getSize() : this.getChartSeries().m_scale.getValueCount();
    }

    private double getBarWidth(P.L_2 var1, int var2) {
        if (this.isValueScale()) {
            return (double)this.getPainter().m_iX144;
        } else {
            F_2 var3 = this.getChartSeries();
            double var4 = var3.getLengthOfDivision(var2);
            // The gap ratio is a percentage of the bar width: a division of 150 with a gap of 50
            // gives a width of 150 / 1.5 = 100.
            double var6 = 1.0 + this.getPlotGroup().getXGapRatio() / 100.0;
            return var4 / var6;
        }
    }

    private int getSeriesCount() {
        return this.seriesList.getSize();
    }

    private JC getSeriesInfo(int var1) {
        return (JC)this.seriesList.getObject(var1);
    }

    private int getCategoryPosition(int var1) {
        return this.isValueScale() ? this.getFirstSeriesInfo().D(var1) : this.getChartSeries().getPointOfValue(var1, false);
    }

    private int getSeriesPoint(int var1, int var2) {
        return this.isValueScale() ? this.getSeriesInfo(var1).B(var2) : this.getSeriesInfo(var1).C(var2);
    }

    private boolean hasAnyBars() {
        return this.hasDropLines || this.hasHighLowLines || this.hasUpDownBars;
    }

    private boolean isValueScale() {
        return this.getChartSeries().m_axis.isValueScale();
    }

    private void restoreClip(P.L_2 var1) {
        if (var1 != null) {
            var1.restoreClip();
        }

    }

    private void saveAndClip(P.L_2 var1) {
        if (var1 != null) {
            var1.saveClip();
            var1.clip(this.getClipRect());
        }

    }

    /**
     * Turns a checked ClassNotFoundException into a NoClassDefFoundError, keeping the original as
     * its cause.
     */
    static Class classForName(String var0) {
        try {
            return Class.forName(var0);
        } catch (ClassNotFoundException var2) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(var2);
        }
    }
}
