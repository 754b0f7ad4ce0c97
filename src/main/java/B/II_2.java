package B;

import app.chart.layout.ChartLegend;
import app.chart.layout.ChartTitle;
import app.chart.layout.ExtendedFeatures;
import app.chart.layout.PlotAxesGroup;
import app.chart.layout.PrintInfo;
import app.core.LockableGroup;
import app.core.ResourceException;
import CI.AS;
import CI.FJ;
import CI.GS;
import CI.KB;
import CI.MC;
import CI.S_2;
import CI.SI;
import CI.X_2;
import P.RZ;
import P.T_2;
import P.ZZ;

/**
 * The chart: its type, the plot (series, axes and plot groups), title, legend and chart label,
 * and the data source the series read from. Chart types: 0 column, 1 line, 2 area, 3 band,
 * 4 bar, 5 combination, 6 pie, 7 doughnut, 8 scatter, 9 bubble, 10 pie or bar of pie, 11 radar.
 * Changes are told to the chart listeners as Y_2 flags.
 */
public class II_2 extends FJ implements S.W_2
{
    public TB m_plot;
    public MZ m_label;
    public ChartLegend m_legend;
    public NB m_pivotFields;
    public ExtendedFeatures m_xFeatures;
    public boolean m_bDataSourceNeedsValidated;
    // Set when label fonts must take new sizes from their font bases.
    boolean I;
    private final WC modelSource;
    private final LockableGroup group;
    private UI dataSource;
    private ChartTitle title;
    private OZ pivotGraph;
    private PrintInfo printInfo;
    private S.II_2 drawing;
    private short chartType;
    private boolean autoLayout;
    private boolean antialiasing;
    private boolean allowSelections;
    private boolean plotVisibleOnly;
    private String pivotSourceText;
    // The pivot table the chart shows, when it is bound to one; a file's pivot source is kept as text.
    private app.pivot.PivotTable pivotSource;
    private String pivotFormatsText;
    private final RZ twipsCoordinates;
    private final S_2 listeners;
    private final S_2 viewListeners;
    private final S_2 plotGroupList;
    private final S_2 seriesList;
    private final GS percentFormat;
    private final AS number;

    public II_2(WC modelSource, LockableGroup group)
    {
        this.modelSource = modelSource;
        this.group = group;
        twipsCoordinates = new RZ(0, 0, 5760, 4320);
        listeners = new S_2(CI_2.class);
        viewListeners = new S_2(ViewListener.class);
        plotGroupList = new S_2(RB.class);
        seriesList = new S_2(QD.class);
        percentFormat = new GS("0%");
        number = new AS();
        m_xFeatures = new ExtendedFeatures(0);
        printInfo = new PrintInfo(this);
        pivotGraph = new OZ(this);
        m_label = new ChartLabel(this);
        m_label.init(false, false);
        m_plot = new TB(this);
        m_legend = new ChartLegend(this);
        title = new ChartTitle(this);
        m_pivotFields = new NB(this);
        chartWizard(0x20000);
    }

    protected KB createCopy(SI si)
    {
        throw new UnsupportedOperationException();
    }

    // A chart copies into the chart of the shape's copy; its parts find this chart through si.
    protected void copyFrom(X_2 source, SI si)
    {
        II_2 src = (II_2) source;
        si.setDstCopy(src, this);
        chartType = src.chartType;
        plotVisibleOnly = src.plotVisibleOnly;
        pivotSourceText = src.pivotSourceText;
        pivotFormatsText = src.pivotFormatsText;
        twipsCoordinates.setBounds(src.twipsCoordinates);
        printInfo.copy(src.printInfo, si);
        printInfo.m_sRes = src.printInfo.m_sRes;
        printInfo.m_sVRes = src.printInfo.m_sVRes;
        si.setDstCopy(src.m_plot, m_plot);
        m_plot.copy(src.m_plot, si);
        m_label = (MZ) LZ.clone(src.m_label, si);
        m_legend = (ChartLegend) LZ.clone(src.m_legend, si);
        title = (ChartTitle) LZ.clone(src.title, si);
        dataSource = (UI) LZ.clone((X_2) src.dataSource, si);
        m_bDataSourceNeedsValidated = true;
        super.copyFrom(source, si);
    }

    // ------------------------------------------------------------------------
    // Set up.
    // ------------------------------------------------------------------------

    /**
     * Starts the chart over. The low byte of flags is the chart type; 0x100 asks for 3D,
     * 0x20000 for a legend and 0x40000 for a title.
     */
    public void chartWizard(int flags) throws IllegalArgumentException
    {
        if (!LZ.checkChartWizard(flags) || !LZ.checkChartType((short) (flags & 0xFF)))
            throw new IllegalArgumentException();
        chartType = (short) (flags & 0xFF);
        autoLayout = true;
        antialiasing = true;
        allowSelections = true;
        m_label.init(false, false);
        m_plot.init();
        m_plot.setDefaultFormatting();
        m_plot.set3Dimensional((flags & 0x100) != 0, false);
        m_legend.init(false, true);
        m_legend.setVisible((flags & 0x20000) != 0);
        title.init(false, true);
        title.setVisible((flags & 0x40000) != 0);
        m_bDataSourceNeedsValidated = true;
        C(0xFFF);
    }

    public short getChartType()
    {
        return chartType;
    }

    /**
     * Changes the type of the chart; the series move to plot groups of the new type.
     */
    public void setChartType(short type) throws ResourceException
    {
        if (!LZ.checkChartType(type) && type != 11)
            throw new MC();
        if (type != chartType)
        {
            short old = chartType;
            chartType = type;
            m_plot.updateSeriesAndAxes(old, type, false, true);
            m_bDataSourceNeedsValidated = true;
            C(0xE03);
        }
    }

    public UI getDataSource()
    {
        return dataSource;
    }

    public void setDataSource(UI dataSource)
    {
        this.dataSource = dataSource;
        invalidateData();
    }

    public WC getModelSource()
    {
        return modelSource;
    }

    public LockableGroup getGroup()
    {
        return group;
    }

    public void getLock()
    {
        group.getLock();
    }

    public void releaseLock()
    {
        group.releaseLock();
    }

    public TB getPlot()
    {
        return m_plot;
    }

    public MZ getLabel()
    {
        return m_label;
    }

    public ChartLegend getLegend()
    {
        return m_legend;
    }

    public ChartTitle getTitle()
    {
        return title;
    }

    public OZ getPivotGraph()
    {
        return pivotGraph;
    }

    public PrintInfo getPrintInfo()
    {
        return printInfo;
    }

    public ExtendedFeatures getExtendedFeatures()
    {
        return m_xFeatures;
    }

    public boolean isAutoLayout()
    {
        return autoLayout;
    }

    public boolean isAntialiasing()
    {
        return antialiasing;
    }

    public boolean isAllowSelections()
    {
        return allowSelections;
    }

    // Pivot field buttons show once the chart has pivot fields.
    public boolean isPivotFieldsDisplayed()
    {
        for (int type = 0; type < 4; type++)
        {
            if (m_pivotFields.getFieldCount(type) > 0)
                return true;
        }
        return false;
    }

    public HZ getFormat()
    {
        return m_label.getFormat();
    }

    public void setFormat(HZ format) throws ResourceException
    {
        m_label.setFormat(format);
    }

    // ------------------------------------------------------------------------
    // What the chart type allows.
    // ------------------------------------------------------------------------

    public boolean usesAxes()
    {
        return chartType != 6 && chartType != 7 && chartType != 10;
    }

    public boolean usesAxesPolar()
    {
        return chartType == 11;
    }

    public boolean usesAxesCartesian()
    {
        return usesAxes() && !usesAxesPolar();
    }

    public boolean uses3Dimensional()
    {
        return chartType <= 4 || chartType == 6;
    }

    // A second axes group needs flat cartesian axes.
    public boolean usesMultipleAxes()
    {
        return usesAxesCartesian() && !m_plot.do3Dimensional();
    }

    // Leader lines join pie labels to their slices.
    public boolean usesDataLabelLines()
    {
        return chartType == 6 || chartType == 7 || chartType == 10;
    }

    public boolean usesSizeValues()
    {
        return chartType == 9;
    }

    // Lines and areas may put points on the category divisions; bars always sit between them.
    public boolean usesCrossBetween()
    {
        return chartType == 1 || chartType == 2 || chartType == 3;
    }

    public boolean uses3DAutoScaling()
    {
        return chartType <= 4;
    }

    public boolean uses3DClustering()
    {
        return chartType == 0 || chartType == 4;
    }

    public boolean uses3DPerspective()
    {
        return chartType != 4 && chartType != 6;
    }

    // No chart type here draws a surface, which would always be 3D.
    public boolean isSurface()
    {
        return false;
    }

    public boolean isBopPop()
    {
        return chartType == 10;
    }

    public boolean isXValueScale()
    {
        return chartType == 8 || chartType == 9;
    }

    // ------------------------------------------------------------------------
    // Data.
    // ------------------------------------------------------------------------

    public void invalidateData()
    {
        m_bDataSourceNeedsValidated = true;
        C(0xE03);
    }

    /**
     * Brings the plot up to date with the data source: series, plot values and axis scales.
     * Returns 1 when there is something to plot, 0 when there is no data.
     */
    public short validateData()
    {
        if (dataSource == null)
            return 0;
        if (m_bDataSourceNeedsValidated)
        {
            m_bDataSourceNeedsValidated = false;
            dataSource.validateData();
            m_plot.syncWithDataSource();
            for (int i = 0; i < m_plot.getAxesCount(); i++)
                m_plot.getAxesImpl(i).updatePlotGroups(true);
            m_plot.updateAxes();
            for (int i = 0; i < m_plot.getAxesCount(); i++)
                m_plot.getAxesImpl(i).validateAxes();
            title.refresh();
        }
        return (short) (m_plot.getPlottableSeriesCount() > 0 && getCategoryDisplayValueCount() > 0 ? 1 : 0);
    }

    // The most points any series has.
    public int getCategoryDisplayValueCount()
    {
        int count = 0;
        for (int i = 0; i < m_plot.getSeriesCount(); i++)
            count = Math.max(count, m_plot.getSeriesImpl(i).getDataPointCount());
        return Math.min(count, getMaxDataPointCountAllowed());
    }

    public int getMaxDataPointCountAllowed()
    {
        return 32000;
    }

    public CI.R_2 getDefaultSeriesName(int index)
    {
        return new CI.R_2("Series" + (index + 1));
    }

    // The percent format of percent value axes.
    GS E()
    {
        return percentFormat;
    }

    // A shared value holding the number.
    AS I(double value)
    {
        number.setNumber(value);
        return number;
    }

    // The shared lists that plot groups and plotted series are collected in.
    S_2 J()
    {
        plotGroupList.setSize(0, false);
        return plotGroupList;
    }

    S_2 A()
    {
        return seriesList;
    }

    // A count of categories for the largest value, rounding up part categories.
    static int Z(double value)
    {
        return (int) Math.ceil(value);
    }

    // ------------------------------------------------------------------------
    // Sizes and fonts.
    // ------------------------------------------------------------------------

    public RZ getTwipsCoordinates()
    {
        return twipsCoordinates;
    }

    public void setTwipsDimensions(int width, int height)
    {
        if (twipsCoordinates.width != width || twipsCoordinates.height != height)
        {
            twipsCoordinates.setBounds(0, 0, width, height);
            invalidateFontScale();
            Z();
        }
    }

    // Model units are 1/4000 of the chart's size.
    public void modelCoordinatesToTwips(HC location, RZ twips)
    {
        RZ bounds = location.getBounds();
        twips.setBounds(bounds.x * twipsCoordinates.width / 4000, bounds.y * twipsCoordinates.height / 4000,
            bounds.width * twipsCoordinates.width / 4000, bounds.height * twipsCoordinates.height / 4000);
    }

    ZZ S()
    {
        return new ZZ();
    }

    // The size that font bases are measured against: the chart's, in twips.
    void I(ZZ size)
    {
        size.set(twipsCoordinates.width, twipsCoordinates.height);
    }

    public void invalidateFontScale()
    {
        I = true;
    }

    /**
     * Gives labels with font bases the sizes that go with the chart's size, when asked for.
     */
    void Z()
    {
        if (I)
        {
            I = false;
            m_label.updateFontSize();
            m_plot.m_label.updateFontSize();
            ((MZ) m_legend).updateFontSize();
            ((MZ) title).updateFontSize();
            m_plot.refreshLayout();
            C(0x3);
        }
    }

    // An axis changed: the plot is laid out again, and the whole chart when flag is set.
    void Z(boolean flag)
    {
        C(flag ? 0x603 : 0x600);
    }

    // ------------------------------------------------------------------------
    // The drawing on the chart.
    // ------------------------------------------------------------------------

    public S.II_2 getDrawing()
    {
        return drawing;
    }

    public boolean hasDrawing()
    {
        return drawing != null;
    }

    // Shapes are anchored relative to the chart, so a new size only needs a repaint.
    public void fixupDrawingScale(double scaleX, double scaleY)
    {
        C(0x1);
    }

    // ------------------------------------------------------------------------
    // Listeners.
    // ------------------------------------------------------------------------

    public void addChartListener(CI_2 listener)
    {
        listeners.add(listener);
    }

    public void removeChartListener(CI_2 listener)
    {
        listeners.remove(listener);
    }

    public int getChartListenerCount()
    {
        return listeners.getSize();
    }

    public CI_2 getChartListener(int index)
    {
        return (CI_2) listeners.getObject(index);
    }

    // The first view that shows the chart, or a view of its own without a window.
    public OF getChartView()
    {
        for (int i = 0; i < getChartListenerCount(); i++)
        {
            if (getChartListener(i) instanceof OF)
            {
                return (OF) getChartListener(i);
            }
        }
        return new OF(this, null);
    }

    public void addViewListener(ViewListener listener)
    {
        viewListeners.add(listener);
    }

    public int getViewListenerCount()
    {
        return viewListeners.getSize();
    }

    public ViewListener getViewListener(int index)
    {
        return (ViewListener) viewListeners.getObject(index);
    }

    /**
     * Tells the chart listeners what changed (flags as in Y_2) and marks the document modified.
     */
    public void C(int flags)
    {
        Y_2 change = new Y_2(flags);
        for (int i = 0; i < listeners.getSize(); i++)
            getChartListener(i).chartChanged(change);
        modelSource.modified();
    }

    /**
     * An edit that puts the places of the chart's parts back as they are now.
     */
    public N.PI createUndoableEdit(String name)
    {
        return new PlaceEdit(name);
    }

    /**
     * Remembers where the labels, the legend, the title, the plot and the axis titles are; undo
     * puts them back there, redo puts them where they were before the undo.
     */
    private class PlaceEdit extends N.PI
    {
        private final S_2 places = new S_2(HC.class);
        private final S_2 before;
        private S_2 after;

        PlaceEdit(String name)
        {
            super(name);
            add(m_label);
            add(m_plot.m_label);
            add(m_legend);
            add(title);
            for (int i = 0; i < m_plot.getAxesCount(); i++)
            {
                PlotAxesGroup axes = m_plot.getAxesImpl(i);
                add(axes.getXAxisImpl().m_title);
                add(axes.getYAxisImpl().m_title);
                add(axes.getZAxisImpl().m_title);
            }
            for (int i = 0; i < m_plot.getSeriesCount(); i++)
            {
                QD series = m_plot.getSeriesImpl(i);
                add(series.getDataLabel());
                for (int k = 0; k < series.getDataPointCount(); k++)
                    add(series.getDataPoint(k).getDataLabel());
            }
            before = copies();
        }

        private void add(MI labels)
        {
            if (labels.hasLabel())
                add(labels.getLabelImpl());
        }

        private void add(MZ label)
        {
            if (label != null && places.find(label.m_location) == -1)
                places.add(label.m_location);
        }

        private S_2 copies()
        {
            S_2 copies = new S_2(HC.class);
            for (int i = 0; i < places.getSize(); i++)
            {
                HC copy = new HC();
                copy.init((HC) places.getObject(i));
                copies.add(copy);
            }
            return copies;
        }

        private void restore(S_2 copies)
        {
            for (int i = 0; i < places.getSize(); i++)
                ((HC) places.getObject(i)).init((HC) copies.getObject(i));
            C(0x3);
        }

        public void undo()
        {
            super.undo();
            after = copies();
            restore(before);
        }

        public void redo()
        {
            super.redo();
            restore(after);
        }
    }

    /**
     * Listens to the selection and the view of the chart's views.
     */
    public interface ViewListener
    {
        void selectionChanged(PF event);

        void viewChanged(PF event);
    }

    /**
     * The chart's own label: the top of the label tree, with the default font.
     */
    static class ChartLabel extends MZ
    {
        private T_2 defaultFont;

        ChartLabel(II_2 chart)
        {
            super(chart);
        }

        protected ChartLabel(ChartLabel source, SI si)
        {
            super(source, si);
        }

        protected KB createCopy(SI si)
        {
            return new ChartLabel(this, si);
        }

        protected MZ getParentLabel()
        {
            return null;
        }

        short getScale()
        {
            return 0;
        }

        // Arial 10 pt in automatic colour (palette index 8 is black).
        public T_2 getDefaultFont()
        {
            if (defaultFont == null)
            {
                T_2 font = new T_2(I.getGroup());
                font.m_name = "Arial";
                font.m_nHeight = 200;
                defaultFont = makeFont(font);
            }
            return defaultFont;
        }

        int getDefaultFontColorIndex()
        {
            return 8;
        }
    }

    // ------------------------------------------------------------------------
    // As the file formats read and write the chart.
    // ------------------------------------------------------------------------

    public boolean do3Dimensional()
    {
        return m_plot.do3Dimensional();
    }

    // How empty values plot: 0 as gaps, 1 as zero, 2 interpolated.
    public short getPlotEmptyValuesType()
    {
        return m_plot.getEmptyValuesType();
    }

    public void setPlotEmptyValuesType(short type)
    {
        m_plot.setEmptyValuesType(type);
    }

    // Whether only the values of visible cells are plotted.
    public boolean isPlotVisibleValuesOnly()
    {
        return plotVisibleOnly;
    }

    public void setPlotVisibleValuesOnly(boolean visibleOnly)
    {
        if (plotVisibleOnly != visibleOnly)
        {
            plotVisibleOnly = visibleOnly;
            invalidateData();
        }
    }

    public app.pivot.PivotTable getPivotSource()
    {
        return pivotSource;
    }

    /**
     * The pivot source and pivot formats of a file's pivot chart, kept as their XML and written
     * back as they are.
     */
    public String getPivotSourceText()
    {
        return pivotSourceText;
    }

    public void setPivotSourceText(String text)
    {
        pivotSourceText = text;
    }

    public String getPivotFmtsText()
    {
        return pivotFormatsText;
    }

    public void setPivotFmtsText(String text)
    {
        pivotFormatsText = text;
    }

    // Brings the plot up to date with the data before the chart is written.
    public void prepareForFile()
    {
        validateData();
    }

    public String getRscString(int id)
    {
        return HD.getResources(group).getString(id);
    }
}
