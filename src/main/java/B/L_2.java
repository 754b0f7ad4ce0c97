/*
 * Lays out and draws a 2D chart area split into value-axis bands, one B_2 per band kept in axes.
 * init sizes that list from the plot's Y-axis count, layout first divides the area among the bands
 * and then lets series and axes measure, and drawElements runs each drawing phase over all bands
 * and all series infos in a fixed order. Plot Y axis 1 never gets its own band; it shares the
 * first one, so every index mapping skips it.
 */
package B;

import app.chart.layout.ChartArea;

public class L_2 extends UB {

    /**
     * The element class is resolved once by name through loadClass and cached in the static
     * axesInfoClass.
     */
    private CI.S_2 axes = new CI.S_2(axesInfoClass == null ? (axesInfoClass = loadClass("B.B_2")) : axesInfoClass);

    public L_2(ChartArea painter) {
        super(painter);
    }

    public void add2PlotPaintRect(P.RZ r) {
        super.add2PlotPaintRect(r);
        int i = axisCount();
        while (i-- > 0) {
            axisAt(i).I(r);
        }
    }

    public boolean checkType(short type) {
        return (type == 0 || type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 8 || type == 9) && !do3Dimensional();
    }

    /**
     * Types 0 and 4 share T_2 and types 1 and 8 share JC; any other type returns null.
     */
    public RD createSeriesInfo(short type) {
        switch (type) {
            case 0:
            case 4:
                return new T_2(m_painter);
            case 1:
            case 8:
                return new JC(m_painter);
            case 2:
                return new Z_2(m_painter);
            case 3:
                return new XD(m_painter);
            case 9:
                return new U_2(m_painter);
            default:
                return null;
        }
    }

    /**
     * Bar charts (types 1, 8, 9) add their bands to the plot paint rect before F and D; other
     * types add them only after the second title-intersection pass. Title intersection runs twice
     * per band, with true and then false.
     */
    public void drawElements(P.L_2 p, ND data) {
        boolean barChart = isBarChart();
        checkInit(p, data);
        checkAxisTitleIntersection(p, data, true);
        if (barChart) {
            add2PlotPaintRect(p, data);
        }
        F(p, data);
        D(p, data);
        checkAxisTitleIntersection(p, data, false);
        if (!barChart) {
            add2PlotPaintRect(p, data);
        }
        drawSeries(p, data);
        drawAxisInfo(p, data);
        B(p, data);
        do3Dimensional(p, data);
        C(p, data);
        I(p, data);
        bottom(p, data);
    }

    /**
     * With more than one Y axis the band count is one less, because plot Y axis 1 shares band 0:
     * with 3 Y axes there are 2 bands, band 0 reading Y axis 0 and band 1 reading Y axis 2. The
     * loop creates B_2 objects only for slots from the old size upward.
     */
    public void init() {
        super.init();
        TB plot = getPlot();
        int count = plot.getYAxisCount();
        int axisCount = count <= 1 ? count : count - 1;
        int curCount = axisCount();
        if (curCount != axisCount) {
            axes.setSize(axisCount, true);
            for (int i = curCount; i < axisCount; ++i) {
                axes.setObject(i, new B_2(m_painter));
            }
        }
        firstAxis().I(count > 1);
        for (int i = 0; i < axisCount; ++i) {
            axisAt(i).I(plot.getYAxis(i != 0 ? i + 1 : 0));
        }
    }

    /**
     * True only when every band reports C(); with no bands it is true.
     */
    public boolean isPaintable() {
        int count = axisCount();
        for (int i = 0; i < count; ++i) {
            if (!axisAt(i).C()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Band bounds are always assigned, but series and axis measuring and the optional
     * label-overlap adjustment run only when every band is paintable. Both borrowed global arrays
     * are released together by releaseGlobalArrays(2) after the check.
     */
    public void layout(P.L_2 p) {
        layoutBounds(p);
        if (isPaintable()) {
            Z(p);
            getChartType(p);
            getGlobalArray(p);
            int axisCount = axisCount();
            for (int i = 0; i < axisCount; ++i) {
                axisAt(i).I(p);
            }
            if (m_painter.isAdjustTextIntersect()) {
                CI.S_2 alabels = m_painter.getGlobalArray();
                CI.S_2 tlabels = m_painter.getGlobalArray();
                for (int i = 0; i < axisCount; ++i) {
                    B_2 axisFormat = axisAt(i);
                    axisFormat.I(alabels, true);
                    axisFormat.I(tlabels, false);
                }
                m_painter.checkAxisTitleIntersection(p, alabels, tlabels);
                m_painter.releaseGlobalArrays(2);
            }
        }
    }

    /**
     * Each band adjusts the borrowed global rectangle before it insets this area and is returned
     * to the painter.
     */
    public void preLayoutAutoLast(P.L_2 p) {
        checkInit();
        P.QZ bounds = m_painter.getGlobalRect();
        int count = axisCount();
        for (int i = 0; i < count; ++i) {
            axisAt(i).I(p, bounds);
        }
        inset(bounds);
        m_painter.releaseGlobalRect();
    }

    B_2 axisAt(int index) {
        return (B_2) axes.getObject(index);
    }

    int axisCount() {
        return axes.getSize();
    }

    int indexOf(B_2 axis) {
        return axes.find(axis);
    }

    /**
     * Y-axis indexes 0 and 1 both resolve to the first band, and index k above 1 to band k - 1,
     * matching the mapping in init.
     */
    B_2 axisFor(QD quant) {
        int yaxisIndex = quant.getYAxisIndex();
        return yaxisIndex > 1 ? axisAt(yaxisIndex - 1) : firstAxis();
    }

    M_2 seriesInfoAt(int index) {
        return (M_2) m_seriesInfos.getObject(index);
    }

    B_2 firstAxis() {
        return axisAt(0);
    }

    P.RZ paintRect() {
        return axisCount() != 1 ? this : firstAxis().B;
    }

    P.RZ paintRectFor(QD quant) {
        return (quant != null ? axisFor(quant) : firstAxis()).B;
    }

    F_2 infoFor(QD quant) {
        return axisFor(quant).I;
    }

    /**
     * Requires a non-null quant; Y axis 1 gets the band's C title, every other index its Z title.
     */
    F_2 titleFor(QD quant) {
        B_2 axisFormat = axisFor(quant);
        return quant.getYAxisIndex() != 1 ? axisFormat.Z : axisFormat.C;
    }

    private void add2PlotPaintRect(P.L_2 p, ND data) {
        int count = axisCount();
        for (int i = 0; i < count; ++i) {
            axisAt(i).I(p, data);
        }
    }

    private void bottom(P.L_2 p, ND data) {
        int count = axisCount();
        for (int i = 0; i < count; ++i) {
            axisAt(i).Z(p, data);
        }
    }

    private void checkAxisTitleIntersection(P.L_2 p, ND data, boolean value) {
        int count = axisCount();
        for (int i = 0; i < count; ++i) {
            axisAt(i).I(p, data, value);
        }
    }

    private void checkInit(P.L_2 p, ND data) {
        int count = axisCount();
        for (int i = 0; i < count; ++i) {
            axisAt(i).C(p, data);
        }
    }

    private void drawSeries(P.L_2 p, ND data) {
        int count = getSize();
        for (int i = 0; i < count; ++i) {
            seriesInfoAt(i).I(p, data);
        }
    }

    private void drawAxisInfo(P.L_2 p, ND data) {
        int count = axisCount();
        for (int i = 0; i < count; ++i) {
            axisAt(i).B(p, data);
        }
    }

    private void do3Dimensional(P.L_2 p, ND data) {
        int count = getSize();
        for (int i = 0; i < count; ++i) {
            seriesInfoAt(i).Z(p, data);
        }
    }

    private boolean isBarChart() {
        short type = getChartType();
        return type == 1 || type == 8 || type == 9;
    }

    /**
     * Bands are stacked downward from y when vertical and leftward from right() otherwise, each
     * sized in proportion to its length ratio and rounded to nearest. E.g. height 300 with ratios
     * 50 and 100 gives a sum of 150 and bands of (15000 + 75) / 150 = 100 and (30000 + 75) / 150 =
     * 200. Rounding can leave the bands one unit short of or over the total.
     */
    private void layoutBounds(P.L_2 p) {
        int ratioSum = totalLengthRatio();
        int count = axisCount();
        P.ZZ point = m_painter.getGlobalPoint();
        point.x = m_bVertical ? x : y;
        point.y = m_bVertical ? right() : bottom();
        int pos = m_bVertical ? y : right();
        for (int i = 0; i < count; ++i) {
            B_2 format = axisAt(i);
            int ratio = format.Z.m_axis.getLengthRatioForLayout();
            if (m_bVertical) {
                int w = (ratio * height + ratioSum / 2) / ratioSum;
                format.setBounds(x, pos, width, w);
                pos += w;
            } else {
                int w = (ratio * width + ratioSum / 2) / ratioSum;
                pos -= w;
                format.setBounds(pos, y, w, height);
            }
            format.I(p, point);
        }
        for (int i = 0; i < count; ++i) {
            axisAt(i).Z(p, point);
        }
        m_painter.releaseGlobalPoint();
    }

    private void getChartType(P.L_2 p) {
        int count = getSize();
        for (int i = 0; i < count; ++i) {
            seriesInfoAt(i).I(p);
        }
    }

    private void getGlobalArray(P.L_2 p) {
        int count = getSize();
        for (int i = 0; i < count; ++i) {
            seriesInfoAt(i).Z(p);
        }
    }

    /**
     * Skips plot Y axis 1, which init gives no band of its own.
     */
    private int totalLengthRatio() {
        TB plot = getPlot();
        int count = plot.getYAxisCount();
        int ratioSum = 0;
        while (count-- > 0) {
            if (count != 1) {
                ratioSum += plot.getYAxis(count).getLengthRatioForLayout();
            }
        }
        return ratioSum;
    }
    static Class axesInfoClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
