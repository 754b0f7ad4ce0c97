/*
 * Serializes a chart object model into DrawingML chart XML, appending the whole chartSpace
 * document as text to a StringWriter. SerializeChart is the only public entry: it stores the
 * workbook, data source and chart holder in fields, then calls the private writers, which read
 * those fields for series formulas, literal values, palette colours and rich text. Control runs
 * top-down: chartSpace, then chart (title, 3D view and walls, plot area with one element per plot
 * group followed by the axes, legend), then print settings and text properties. Most optional
 * elements are left out when their value is the default, and free text goes through escapeXml
 * before it is written.
 */
package app.shape;

import T.DJ;
import B.UI;
import T.EJ;
import app.chart.layout.RWBackDrop;
import app.chart.layout.View3DSettings;
import B.D_2;
import B.FC;
import app.chart.layout.TimeScale;
import B.HC;
import app.chart.layout.AxisScale;
import B.MZ;
import B.P_2;
import B.QI;
import B.RB;
import B.TB;
import app.chart.layout.PrintInfo;
import B.VF;
import B.JF;
import app.chart.layout.PlotAxesGroup;
import B.QD;
import app.chart.layout.MarkerFormat;
import B.MI;
import B.AF;
import B.CZ;
import app.chart.layout.ChartLegend;
import app.chart.layout.LegendEntry;
import B.NF;
import B.UD;
import B.X_2;
import B.ZB;
import app.core.LockableGroup;
import CI.R_2;
import app.core.StringUtil;
import CI.GS;
import CI.ES;
import CI.AS;
import app.core.ResourceException;
import app.drawing.Fill;
import app.drawing.Pen;
import app.gradient.GradientStops;
import app.gradient.GradientWriter;
import app.pivot.PivotTable;

import java.io.StringWriter;

/**
 * Per-call state lives in instance fields that each SerializeChart call overwrites, so two calls
 * running at the same time on one instance would share and clobber them.
 */
public class ChartXmlWriter {
    
    /**
     * Set by SerializeChart and read only by colorHex, which maps palette indices to RGB through
     * its palette.
     */
    private DJ chartHolder;
    /**
     * Cast to EJ at every use; it supplies series formulas, literal value arrays, data types and
     * the title test in writeChart.
     */
    private UI dataSource;
    /**
     * Handed to every TextContainerWriter created by writeTextContainer.
     */
    private T.UI workbook;
    
    /**
     * Refresh and prepareForFile both run before anything is written, so every later read sees
     * prepared data; the fields must be set here because the private writers read them.
     */
    public void SerializeChart(StringWriter elem, DJ dc) {
        // The workbook is reached through the worksheet that owns the drawing client, the same
        // lookup writePivotSource repeats for the sheet name.
        workbook = (T.UI)Worksheet.fromDrawingClient(dc.m_dg.getClient()).getBook();
        dataSource = dc.getDataSource();
        ((EJ)dataSource).refresh();
        dc.getChart().prepareForFile();
        chartHolder = dc;
        // The declaration is the first text written, so the output is one well-formed document
        // only if elem is empty on entry.
        elem.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        elem.write("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" " +
                   "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");
        
        // A style of 0 writes no c:style element at all.
        int n = dc.getStyle();
        if (n != 0)
            elem.write("<c:style val=\"" + n + "\" />");
        
        // The chartSpace children are written in this fixed order on every call; each helper
        // either writes a complete element or nothing.
        writePivotSource(dc, elem);
        writeChart(dc, elem);
        writePrintSettings(dc.getChart().getPrintInfo(), elem);
        // Text properties and then shape properties come from the chart's own label object, the
        // same one the plot area uses for its layout.
        writeTextProperties(dc.getChart().m_label, elem);
        writeTextShape(dc.getChart().m_label, elem);
        writePivotExtensions(dc, elem);
        
        elem.write("</c:chartSpace>");
    }

    /**
     * Both outputs can appear: any stored pivot source text is written verbatim and unescaped,
     * then a pivotSource element is added when a pivot table is linked.
     */
    private void writePivotSource(DJ dc, StringWriter elem) {
        String source = dc.getChart().getPivotSourceText();
        if (source != null)
            elem.write(source);
        PivotTable pt = dc.getChart().getPivotSource();
        // The sheet is looked up even when no pivot table exists, because the lookup runs before
        // the null check.
        Worksheet sheet = Worksheet.fromDrawingClient(dc.m_dg.getClient());
        if (pt != null) {
            // The name joins a fixed prefix, the sheet name and the table name; for sheet Data and
            // table PT1 it is [0]Data!PT1, escaped before writing.
            String ptName = "[0]" + sheet.getName() + "!" + pt.getName();
            elem.write("<c:pivotSource><c:name>" + escapeXml(ptName) + "</c:name></c:pivotSource>");
        }
    }
    
    /**
     * Writes the extension list only when a pivot source is linked, with all five drop-zone flags
     * set to 1; otherwise nothing is written.
     */
    private void writePivotExtensions(DJ dc, StringWriter elem) {
        if (dc.getChart().getPivotSource() != null) {
            elem.write("<c:extLst><c:ext uri=\"{781A3756-C4B2-4CAC-9D66-4F8BD8637D16}\" " +
                       "xmlns:c14=\"http://schemas.microsoft.com/office/drawing/2007/8/2/chart\">" +
                       "<c14:pivotOptions><c14:dropZoneFilter val=\"1\" />" +
                       "<c14:dropZoneCategories val=\"1\" />" +
                       "<c14:dropZoneData val=\"1\" />" +
                       "<c14:dropZoneSeries val=\"1\" />" +
                       "<c14:dropZonesVisible val=\"1\" /></c14:pivotOptions></c:ext></c:extLst>");
        }
    }
    
    /**
     * Stored pivot format text is written verbatim and unescaped; null writes nothing. writeChart
     * calls this first inside c:chart.
     */
    private void writePivotFormats(DJ dc, StringWriter elem) {
        String pf = dc.getChart().getPivotFmtsText(); 
        if (pf != null)
            elem.write(pf);
    }
    
    /**
     * Indexed by position minus one in writeLabelFlags, so position 1 gives outEnd and 9 gives
     * bestFit, while position 0 writes no dLblPos; a position above 9 falls outside the array and
     * throws.
     */
    private static String[] labelPositions = new String[] {
        "outEnd",
        "inEnd",
        "ctr",
        "inBase",
        "t",
        "b",
        "l",
        "r",
        "bestFit"
    };
    
    /**
     * printSettings is always written, with margins before page setup.
     */
    private void writePrintSettings(PrintInfo pi, StringWriter elem) {
        elem.write("<c:printSettings>");
        writePageMargins(pi, elem);
        writePageSetup(pi, elem);
        elem.write("</c:printSettings>");
    }
    
    /**
     * All six margins are always written, with no default check, each value converted to text by
     * string concatenation.
     */
    private void writePageMargins(PrintInfo pi, StringWriter elem) {
        elem.write("<c:pageMargins ");
        elem.write("b=\"" + pi.getBottomMargin() + "\" ");
        elem.write("l=\"" + pi.getLeftMargin() + "\" ");
        elem.write("r=\"" + pi.getRightMargin() + "\" ");
        elem.write("t=\"" + pi.getTopMargin() + "\" ");
        elem.write("header=\"" + pi.getHeaderMargin() + "\" ");
        elem.write("footer=\"" + pi.getFooterMargin() + "\" ");
        elem.write("/>");
    }
    
    /**
     * Writes only attributes that differ from their defaults: paper size unless letter, first page
     * number only above 1, orientation only when portrait, copies only above 1; a portrait
     * printout with 2 copies gives orientation="portrait" and copies="2".
     */
    private void writePageSetup(PrintInfo pi, StringWriter elem) {
        elem.write("<c:pageSetup ");
        short ps = pi.getPaperSize();
        if (ps != PrintInfo.kPaperLetter)
            elem.write("paperSize=\"" + ps + "\" ");

        int fpn = pi.getStartPageNumber();
        if (fpn > 1)
            elem.write("firstPageNumber=\"" + fpn + "\" ");
        
        if (!pi.isLandscape())
            elem.write("orientation=\"portrait\" ");
        
        if (pi.isNoColor())
            elem.write("blackAndWhite=\"1\" ");
        
        // useFirstPageNumber is written when automatic numbering is off, and it is independent of
        // whether firstPageNumber was written.
        if (!pi.isAutoPageNumbering())
            elem.write("useFirstPageNumber=\"1\" ");
        
        // Resolution fields are read directly; zero or negative values leave out the dpi
        // attribute, and s is reused for the vertical value.
        short s = pi.m_sRes;
        if (s > 0)
            elem.write("horizontalDpi=\"" + s + "\" ");

        s = pi.m_sVRes;
        if (s > 0)
            elem.write("verticalDpi=\"" + s + "\" ");

        int c = pi.getNumCopies();
        if (c > 1)
            elem.write("copies=\"" + c + "\" ");
        
        elem.write("/>");
    }
    
    /**
     * c:chart children follow a fixed order: pivot formats, title, autoTitleDeleted, 3D view and
     * walls, plot area, legend, plotVisOnly, dispBlanksAs.
     */
    private void writeChart(DJ dc, StringWriter elem) {
        elem.write("<c:chart>");
        
        writePivotFormats(dc, elem);
        writeTitle(dc.getChart().getTitle(), elem);
        
        // autoTitleDeleted is written when the data source title is null or empty, whether or not
        // a chart title element was written above.
        if (StringUtil.isNullOrEmpty(((EJ)dataSource).getTitle(), false)) {
            elem.write("<c:autoTitleDeleted val=\"1\"/>");
        }
        
        // The 3D block comes before the plot area; the walls object is written for both back and
        // side wall, so those two always get the same shape properties.
        if (dc.getChartModel().do3Dimensional()) {
            writeView3D(dc.getChart().getPlot().getThreed(), elem);
            elem.write("<c:floor>");
            writeBackDropShape((VF)dc.getChart().getPlot().getFloor(), elem);
            elem.write("</c:floor>");
            elem.write("<c:backWall>");
            writeBackDropShape((VF)dc.getChart().getPlot().getWalls(), elem);
            elem.write("</c:backWall>");
            elem.write("<c:sideWall>");
            writeBackDropShape((VF)dc.getChart().getPlot().getWalls(), elem);
            elem.write("</c:sideWall>");
        }
        
        writePlotArea(dc.getChart().getPlot(), elem);
        writeLegend(dc.getChart().getLegend(), elem);
        
        if (dc.getChartModel().isPlotVisibleValuesOnly())
            elem.write("<c:plotVisOnly val=\"1\"/>");
        
        // dispBlanksAs is always written, with the value mapped from the empty-value type by
        // blanksAsValue.
        elem.write("<c:dispBlanksAs val=\"" + blanksAsValue(dc.getChartModel().getPlotEmptyValuesType()) + "\"/>");
        
        elem.write("</c:chart>");
    }
    
    /**
     * Maps the empty-value type: 0 gap, 1 zero, 2 span; any other value returns null.
     */
    private String blanksAsValue(int type) {
        switch (type) {
            case 0: return "gap";
            case 1: return "zero";
            case 2: return "span";
        }
        
        return null;
    }
    
    /**
     * An invisible title writes nothing; a visible one writes layout, rich text and shape
     * properties in that order.
     */
    private void writeTitle(JF title, StringWriter elem) {
        if (title.isVisible()) {
            elem.write("<c:title>");
            writeLayout(title, elem);
            writeTitleText(title, elem);
            writeTextShape(title, elem);
            elem.write("</c:title>");
        }
    }
    
    /**
     * Axis kinds 1, 2 and 3 also act as the axisType argument of axisId; writeCrosses compares an
     * axis type with xAxisKind - 1, which is 0.
     */
    static int xAxisKind = 1;
    static int yAxisKind = 2;
    static int zAxisKind = 3;
    protected static double defaultLimit = 60000.0;
    
    /**
     * Writes the layout, then one chart element per plot group chosen by group type, then the
     * axes; any pie, doughnut or of-pie group (types 6, 7, 10) clears doAxes, so no axis elements
     * are written for the whole plot, and a type not listed writes nothing for that group.
     */
    private void writePlotArea(TB plot, StringWriter elem) {
        elem.write("<c:plotArea>");
        writeLayout(plot.m_label, elem);
        
        boolean doAxes = true;
        int n = plot.getPlotGroups(false).getSize();
        
        for (int i = 0; i < n; i++) {
            RB rwpg = (RB)plot.getPlotGroups(false).getObject(i);
            switch (rwpg.getType()) {
                case 0: 
                case 4:
                    // Types 0 and 4 share the bar writer; only type 0 passes true, giving barDir
                    // col, while type 4 gives bar.
                    writeBarChart(rwpg, elem, rwpg.getType() == 0);
                    break;
                case 1: 
                    writeLineChart(rwpg, elem);
                    break;
                case 2:
                case 3:
                    writeAreaChart(rwpg, elem);
                    break;
                case 9:
                    writeBubbleChart(rwpg, elem);
                    break;
                case 6:
                    doAxes = false;
                    writePieChart(rwpg, elem);
                    break;
                case 7:
                    doAxes = false;
                    writeDoughnutChart(rwpg, elem);
                    break;
                case 8:
                    writeScatterChart(rwpg, elem);
                    break;
                case 10:
                    doAxes = false;
                    writeOfPieChart(rwpg, elem);
                    break;
            }
        }

        // The first axes set is written whenever axes are allowed; the second only when more than
        // one axes set exists.
        if (doAxes) {
            writeAxes(plot.getAxesImpl(0), elem);
            if (plot.getAxesCount() > 1) {
                writeAxes(plot.getAxesImpl(1), elem);
            }
        }
        
        // The plot area's shape properties are written only when its backdrop format is not the
        // default.
        if (!plot.m_label.isDefaultBackDropFormat(true)) {
            writeTextShape(plot.m_label, elem);
        }
        
        elem.write("</c:plotArea>");
    }

    /**
     * Writes manualLayout only when location or size is not automatic. Offset mode writes only x
     * and y; otherwise it writes an optional inner target, edge modes with x and y, and width and
     * height only when the size is manual. With automatic location but manual size, all of xMode,
     * yMode, x, y, w and h are written.
     */
    private void writeLayout(MZ chartLabel, StringWriter elem) {
        elem.write("<c:layout>");
        
        // checkLocation is read before the location, and its result decides whether the location
        // is cleared afterwards.
        boolean autoPos = chartLabel.checkLocation();
        HC.RWLocation loc = chartLabel.getLocation().getRWLocation();
        boolean needClose = false;
        
        if (!loc.isAutoLocation() || !loc.isAutoSize()) {
            needClose = true;
            elem.write("<c:manualLayout>");
            if (loc.usesOffset()) {
                elem.write("<c:x val=\"" + loc.getXOffset() + "\"/>");
                elem.write("<c:y val=\"" + loc.getYOffset() + "\"/>");
            } else {
                if (loc.isInner()) {
                    elem.write("<c:layoutTarget val=\"inner\"/>");
                }
                if (!loc.isAutoLocation() || !loc.isAutoSize()) {
                    elem.write("<c:xMode val=\"edge\"/>");
                    elem.write("<c:yMode val=\"edge\"/>");
                    elem.write("<c:x val=\"" + loc.getX() +"\"/>");
                    elem.write("<c:y val=\"" + loc.getY() +"\"/>");
                }
                if (!loc.isAutoSize()) {
                    elem.write("<c:w val=\"" + loc.getWidth() + "\"/>");
                    elem.write("<c:h val=\"" + loc.getHeight() + "\"/>");
                }
            } 
        }
         
        // Clearing the location changes the label itself; it runs after loc has been read, so the
        // values already written are the ones from before the clear.
        if (!autoPos)
            chartLabel.clearLocation();
        
        if (needClose) {
            elem.write("</c:manualLayout>");
        }
        
        elem.write("</c:layout>");
    }
    
    /**
     * Scatter groups always use lineMarker style and write no grouping; axis ids close the
     * element.
     */
    private void writeScatterChart(RB rwpg, StringWriter elem) {
        elem.write("<c:scatterChart>");
        elem.write("<c:scatterStyle val=\"lineMarker\"/>");
        writeVaryColors(rwpg, elem);
        writeSeriesList(rwpg, elem);
        writeAxisIds(rwpg, elem);
        elem.write("</c:scatterChart>");
        
    }

    /**
     * Doughnut groups write no axis ids; firstSliceAng and holeSize are always written after the
     * series.
     */
    private void writeDoughnutChart(RB rwpg, StringWriter elem) {
        elem.write("<c:doughnutChart>");
        writeVaryColors(rwpg, elem);
        writeSeriesList(rwpg, elem);
        elem.write("<c:firstSliceAng val=\"" + rwpg.getStartAngle() + "\"/>");
        elem.write("<c:holeSize val=\"" + rwpg.getDoughnutPercent() + "\"/>");
        elem.write("</c:doughnutChart>");
    }
    
    /**
     * bubbleScale comes from the group's bubble size, and showNegBubbles is always written as 1.
     */
    private void writeBubbleChart(RB rwpg, StringWriter elem) {
        elem.write("<c:bubbleChart>");
        writeVaryColors(rwpg, elem);
        writeSeriesList(rwpg, elem);
        elem.write("<c:bubbleScale val=\"" + rwpg.getBubbleSize() + "\"/>");
        elem.write("<c:showNegBubbles val=\"1\"/>");
        writeAxisIds(rwpg, elem);
        elem.write("</c:bubbleChart>");
    }
    
    /**
     * With automatic split the type is auto and no split detail is written. Otherwise the split
     * type picks the detail: 1 value, 0 position, 2 percent, 3 a list of custom points.
     */
    private void writeOfPieChart(RB rwpg, StringWriter elem) {
        boolean bAuto = rwpg.isBOPPOPAutoSplit();
        elem.write("<c:ofPieChart>");
        String type = rwpg.isBOPPOPTypeBar() ? "bar" : "pie";
        elem.write("<c:ofPieType val=\"" + type + "\"></c:ofPieType>");
        writeVaryColors(rwpg, elem);
        writeSeriesList(rwpg, elem);
        writeGapWidth(rwpg, elem);
        int st = rwpg.getBOPPOPSplitType();
        String svt = bAuto ? "auto" : splitTypeName(st);
        elem.write("<c:splitType val=\"" + svt + "\"></c:splitType>");
        if (!bAuto) {
            switch (st) {
            case 1:
                elem.write("<c:splitPos val=\"" + rwpg.getBOPPOPSplitValue() + "\"></c:splitPos>");
                break;
            case 0:
                elem.write("<c:splitPos val=\"" + rwpg.getBOPPOPSplitPosition() + "\"></c:splitPos>");
                break;
            case 2:
                elem.write("<c:splitPos val=\"" + rwpg.getBOPPOPSplitPercent()  + "\"></c:splitPos>");
                break;
            case 3:
                elem.write("<c:custSplit>");
                // The custom split list takes its point count from the first series only; with 5
                // points where 2 and 4 are flagged, it writes two secondPiePt elements with val 2
                // and 4.
                int cnt = rwpg.getSeriesImpl(0).getDataPointCount();
                for (int i = 0; i < cnt; i++) {
                    if (rwpg.isCustomSplit(i)) {
                        elem.write("<c:secondPiePt val=\"" + i + "\"></c:secondPiePt>");
                    }
                }
                elem.write("</c:custSplit>");
                break;
            }
        }
        // secondPieSize is always written; series lines are written only when visible.
        elem.write("<c:secondPieSize val=\"" + rwpg.getBOPPOPSizePercent() + "\"></c:secondPieSize>");
        writeOptionalLines("c:serLines", rwpg.getSeriesLines(), elem);
        elem.write("</c:ofPieChart>");
    }

    
    /**
     * Maps split types 3 cust, 2 percent, 0 pos, 1 val, the same codes the switch in
     * writeOfPieChart uses; any other value returns null.
     */
    private String splitTypeName(int type) {
        switch (type) {
            case 3: return "cust";
            case 2: return "percent";
            case 0: return "pos";
            case 1: return "val";
        }
        
        return null;
    }
    
    /**
     * A 3D pie uses pie3DChart and leaves out firstSliceAng; a flat pie writes the start angle
     * after the series.
     */
    private void writePieChart(RB rwpg, StringWriter elem) {
        boolean bThreed = rwpg.do3Dimensional();
        if (bThreed)
            elem.write("<c:pie3DChart>");
        else
            elem.write("<c:pieChart>");
        writeVaryColors(rwpg, elem);
        writeSeriesList(rwpg, elem);
        if (!bThreed) {
            elem.write("<c:firstSliceAng val=\"" + rwpg.getStartAngle() + "\"></c:firstSliceAng>");
        }
        elem.write(bThreed ? "</c:pie3DChart>" : "</c:pieChart>");
    }

    private void writeLineChart(RB rwpg, StringWriter elem) {
        boolean bThreed = rwpg.do3Dimensional();
        // Stock groups are written as stockChart. Stock charts skip grouping
        // and varyColors, and marker val=1 is written only for plain 2D lines.
        boolean bStock = rwpg.isStock();
        
        if (bStock)
            elem.write("<c:stockChart>");
        else if (bThreed)
            elem.write("<c:line3DChart>");
        else
            elem.write("<c:lineChart>");
            
        if (!bStock) {
            writeGrouping(rwpg, elem);
        }
        
        if (!bStock) {
            writeVaryColors(rwpg, elem);
        }
        
        writeSeriesList(rwpg, elem);
        
        if (!bThreed && !bStock) {
            elem.write("<c:marker val=\"1\"></c:marker>");
        }
        
        // Drop lines come from the group's stock drop lines and are written for any line group
        // whose lines are visible, stock or not.
        writeOptionalLines("c:dropLines", rwpg.getStockDropLines(), elem);
        // Gap depth is written only for 3D line groups, while high-low lines and up-down bars are
        // written only for flat ones.
        if (bThreed)
            elem.write("<c:gapDepth val=\"" + rwpg.getGapDepth() + "\"></c:gapDepth>");
        
        if (!rwpg.do3Dimensional())
            writeOptionalLines("c:hiLowLines", rwpg.getStockHighLowLines(), elem);
        
        writeUpDownBars(rwpg, elem);
        
        // A 3D line group writes three axis ids, because writeAxisIds adds the z axis for 3D
        // groups.
        writeAxisIds(rwpg, elem);

        if (bStock)
            elem.write("</c:stockChart>");
        else if (bThreed)
            elem.write("</c:line3DChart>");
        else
            elem.write("</c:lineChart>");
    }

    /**
     * Group types 2 and 3 both come here; the 3D flag alone picks area3DChart or areaChart.
     */
    private void writeAreaChart(RB rwpg, StringWriter elem) {
        boolean bThreed = rwpg.do3Dimensional();
        
        elem.write(bThreed ? "<c:area3DChart>" : "<c:areaChart>");
        
        writeGrouping(rwpg, elem);
        writeVaryColors(rwpg, elem);
        writeSeriesList(rwpg, elem);
        
        writeOptionalLines("c:dropLines", rwpg.getStockDropLines(), elem);
        if (bThreed)
            elem.write("<c:gapDepth val=\"" + rwpg.getGapDepth() + "\"></c:gapDepth>");
        
        writeAxisIds(rwpg, elem);

        elem.write(bThreed ? "</c:area3DChart>" : "</c:areaChart>");
    }

    /**
     * Writes barDir from bColumn, then grouping, series, gap width, 3D gap depth, overlap, series
     * lines and axis ids.
     */
    private void writeBarChart(RB rwpg, StringWriter elem, boolean bColumn) {
        boolean bThreed = rwpg.do3Dimensional();
        
        elem.write(bThreed ? "<c:bar3DChart>" : "<c:barChart>");
        elem.write(bColumn ? "<c:barDir val=\"col\"" : "<c:barDir val=\"bar\"");
        elem.write(" />");

        String grouping;
        // Stacking outranks clustering, and percent counts only when stacked: stacked with percent
        // gives percentStacked, clustered without stacking gives clustered, and neither gives
        // standard.
        if (rwpg.isStacked()) {
            grouping = rwpg.isPercent() ? "percentStacked" : "stacked";
        } else if (rwpg.isClustered()) {
            grouping = "clustered";
        } else
            grouping = "standard";
        elem.write("<c:grouping val=\"" + grouping + "\" />");
        
        writeVaryColors(rwpg, elem);
        writeSeriesList(rwpg, elem);
        writeGapWidth(rwpg, elem);
        
        if (bThreed)
            elem.write("<c:gapDepth val=\"" + rwpg.getGapDepth() + "\"></c:gapDepth>");
        
        // Overlap is the negated bar gap ratio, so a ratio of 25 writes overlap -25 and a ratio of
        // 0 writes nothing.
        int nOverlap = rwpg.getBarGapRatio();
        if (nOverlap != 0)
            elem.write("<c:overlap val=\"" + (-nOverlap) + "\"></c:overlap>");
        
        writeOptionalLines("c:serLines", rwpg.getSeriesLines(), elem);
        writeAxisIds(rwpg, elem);
        
        if (bThreed)
            elem.write("</c:bar3DChart>");
        else
            elem.write("</c:barChart>");
        
    }

    /**
     * varyColors is written only when true; false writes nothing.
     */
    private void writeVaryColors(RB rwpg, StringWriter elem) {
        if (rwpg.isVaryColors()) {
            elem.write("<c:varyColors val=\"1\"></c:varyColors>");
        }
    }

    /**
     * A gap width of 150 is treated as the default and left out; any other value such as 100 is
     * written.
     */
    private void writeGapWidth(RB rwpg, StringWriter elem) {
        final int defaultGapWidth = 150;
        
        int gw = rwpg.getXGapRatio();    
        if (gw != defaultGapWidth)
            elem.write("<c:gapWidth val=\"" + gw + "\"></c:gapWidth>");
    }
    /**
     * Series are written in group index order 0 to count minus 1, each through writeSeries.
     */
    private void writeSeriesList(RB rwpg, StringWriter elem) {
        int cnt = rwpg.getSeriesCount();
        for (int i = 0; i < cnt; i++) {
            QD qd = rwpg.getSeriesImpl(i);
            writeSeries(qd, elem);
        }
    }
    
    /**
     * Writes idx, order and tx, then type-specific settings (markers for types 1 and 8,
     * invertIfNegative for 0, 4 and 9, explosion for 6 and 7), then points, labels, trendlines, y
     * and x error bars, data references, bar shape and shape properties.
     */
    private void writeSeries(QD rwqd, StringWriter elem) {
        short type = rwqd.getType();
        elem.write("<c:ser>");
        elem.write("<c:idx val=\"" + rwqd.getIndex() + "\"/>");
        elem.write("<c:order val=\"" + rwqd.getDisplayOrder() + "\"/>");
        
        EJ ds = (EJ)dataSource;
                        
        // The data source series is looked up by the series index, so that index must match
        // between the chart model and the data source.
        String v = ds.getSeries(rwqd.getIndex()).getCalc(0).getFormulaText(true);
        String tv = ds.getSeries(rwqd.getIndex()).getNameText();
        // tx is written only when a name formula or literal name exists; a formula wins and
        // becomes a strRef, otherwise the literal name is escaped into c:v.
        if (StringUtil.isNotNullOrEmpty(v, false) || StringUtil.isNotNullOrEmpty(tv, false)) {
            elem.write("<c:tx>");
            if (StringUtil.isNullOrEmpty(v, false))
                elem.write("<c:v>" + escapeXml(tv) + "</c:v>");
            else 
                writeStringRef(v, elem);
            elem.write("</c:tx>");
        }
        
        switch (type) {
        case 1:
        case 8:
            if (!rwqd.isDefaultMarker())
                writeMarker(rwqd.m_marker, elem, rwqd.getIndex());
            break;
        case 0:
        case 4: 
        case 9:
            boolean ine = rwqd.isInvertNegative();
            if (ine)
                elem.write("<c:invertIfNegative val=\"1\"></c:invertIfNegative>");
            break;
        case 6:
        case 7: 
            if (!rwqd.isDefaultExplosion())
                elem.write("<c:explosion val=\"" + rwqd.getExplosion() + "\"></c:explosion>");
            break;
        }
        
        writeDataPoints(rwqd, elem);
        writeDataLabels(rwqd, elem);
        int n = rwqd.getTrendLineCount();
        for (int i = 0; i < n; i++) {
            AF tl = rwqd.getTrendLineImpl(i);
            writeTrendline(tl, elem);
        }
        
        // Error bar objects 2 and 3 are the y plus and minus bars, and 0 and 1 the x bars.
        writeErrorBars(rwqd.getErrorBarsImpl(2), 
                       rwqd.getErrorBarsImpl(3),
                       "y", elem);
        
        writeErrorBars(rwqd.getErrorBarsImpl(0), 
                rwqd.getErrorBarsImpl(1),
                "x", elem);
        
        // Scatter (8) and bubble (9) series use xVal and yVal; all others use cat and val.
        String tag = (type == 8 || type == 9)
                ? "c:xVal" : "c:cat";
        // The data type is read from series 0 for every series, with reference 2 for categories, 1
        // for values and 3 for bubble sizes.
        writeDataRef(rwqd, tag, 2, ((EJ)dataSource).getDataType(0, 2), elem);
        tag = (type == 8 || type == 9) 
                ? "c:yVal" : "c:val";
        writeDataRef(rwqd, tag, 1, ((EJ)dataSource).getDataType(0, 1), elem);
        if (type == 9) {
            writeDataRef(rwqd, "c:bubbleSize", 3, ((EJ)dataSource).getDataType(0, 3), elem);
        }

        // Both flags together give cone, one alone gives cylinder or pyramid, and neither writes
        // no shape.
        boolean c = rwqd.isCylinder();
        boolean p = rwqd.isPyramid();
        if (c || p) {
            String sf;
            if (c && p)
                sf = "cone";
            else if (c)
                sf = "cylinder";
            else
                sf = "pyramid";
            
            elem.write("<c:shape val=\"" + sf + "\"></c:shape>");
        }

        writeBackDropShape(rwqd.getBackDrop(), elem);
        
        elem.write("</c:ser>");
    }
    
    /**
     * The reference is written with its formula only and no cached values.
     */
    private void writeStringRef(String v, StringWriter elem) {
        elem.write("<c:strRef>");
        elem.write("<c:f>" + escapeXml(v) + "</c:f>");
        elem.write("</c:strRef>");
    }

    /**
     * Null passes through unchanged. The five XML special characters are replaced, so a<b&"c"
     * becomes a&lt;b&amp;&quot;c&quot;.
     */
    private static String escapeXml(String s) {
        if (s == null)
            return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch); break;
            }
        }
        return sb.toString();
    }

    /**
     * An automatic marker writes nothing. Symbol style 0 writes only the symbol, so size and shape
     * properties appear only for a visible marker, and shape properties only when the format is
     * not the default.
     */
    private void writeMarker(MarkerFormat rwm, StringWriter elem, int seriesIndex) {
        MarkerFormat.RWMarkerImpl m = rwm.getRWMarker(seriesIndex);
        if (!m.isAuto()) {
            elem.write("<c:marker>");
            elem.write("<c:symbol val=\"" + markerSymbol(m.getStyle()) + "\"/>");
            if (m.getStyle() != 0) {
                elem.write("<c:size val=\"" + m.getSize() + "\"/>");
                
                if (!m.isDefaultFormat()) {
                    writeShapeProperties(m, elem);
                }
            }
            elem.write("</c:marker>");
        }
    }
    
    /**
     * Maps marker styles to symbol names; 10 shares triangle with 3 and 11 shares dash with 7, and
     * any unlisted style returns null.
     */
    private String markerSymbol(int style) {
        switch(style) {
            case 0: return "none";
            case 8: return "circle";
            case 7: return "dash";
            case 2: return "diamond";
            case 6: return "dot";
            case 9: return "plus";
            case 1: return "square";
            case 5: return "star";
            case 3: return "triangle";
            case 10: return "triangle";
            case 11: return "dash";
            case 4: return "x";
        }
        return null;
    }

    /**
     * Only points with a backdrop are considered, and a dPt is written only when the point has an
     * explosion, invertNegative, a marker or a non-default backdrop; idx is the point's position
     * i.
     */
    private void writeDataPoints(QD rwqd, StringWriter elem) {
        int cnt = rwqd.getDataPointCount();
        for (int i = 0; i < cnt; i++) {
            QI qi = rwqd.getDataPoint(i);
            if (qi.hasBackDrop()) {
                // The temporary backdrop is built only to test isDefaultFormat on the point's fill
                // and line.
                RWBackDrop bdd = new RWBackDrop(null, qi.getBackDropImpl().getFill(), qi.getBackDropImpl().getLineStyle());
                if (qi.hasExplosion() || qi.hasInvertNegative() || qi.hasMarker() || !bdd.isDefaultFormat()) {
                    elem.write("<c:dPt>"); 
                    elem.write("<c:idx val=\"" + i + "\"/>");
                    if (qi.hasInvertNegative()) {
                        elem.write("<c:invertIfNegative val=\"" + (qi.isInvertNegative() ? 1 : 0) + "\"/>");
                    }
                    if (qi.hasMarker()) {
                        // The point's marker is resolved with the series index, not the point
                        // index.
                        writeMarker(qi.getMarker(), elem, rwqd.getIndex());
                    }
                    if (qi.hasExplosion()) {
                        elem.write("<c:explosion val=\"" + qi.getExplosion() + "\"/>");
                    }
                    writeBackDropShape(qi.getBackDropImpl(), elem);
                    elem.write("</c:dPt>");
                }
            }
        }
    }
    
    /**
     * dLbls is written when the series-level label type is non-zero or any point has its own label
     * or style. Point labels come first; a non-zero series type then adds series flags and leader
     * lines, while a zero type writes delete, which marks the series-wide labels deleted and keeps
     * the per-point dLbl entries.
     */
    private void writeDataLabels(QD rwqd, StringWriter elem) {
        MI dl = rwqd.getDataLabel();
        boolean bGroupLabel = dl.getStyleImpl().m_sType != 0;
        int cnt = rwqd.getDataPointCount();
        if (!bGroupLabel) {
            for (int i = 0; i < cnt; i++) {
                QI stat = rwqd.getDataPointImpl(i);
                if (stat.m_dataLabel.hasLabel() || stat.m_dataLabel.hasStyle()) {
                    bGroupLabel = true;
                    break;
                }
            }
        }
        if (bGroupLabel) {
            elem.write("<c:dLbls>");
            for (int i = 0; i < cnt; i++) {
                writeDataLabel(rwqd, i, elem);
            }

            if (dl.getStyleImpl().m_sType != 0) {
                writeLabelFlags(dl, elem);
                // showLeaderLines and the leaderLines element are written only when the leader
                // lines are visible.
                boolean bDline = dl.getLeaderLines().isVisible();
                if (bDline) {
                    elem.write("<c:showLeaderLines val=\"1\"></c:showLeaderLines>");
                    writeOptionalLines("c:leaderLines", dl.getLeaderLines(), elem);
                }
            } else {
                writeDeleted(elem);
            }
            
            elem.write("</c:dLbls>");
        }
    }
    
    /**
     * An invisible line writes nothing; a visible one wraps its shape properties in the given tag.
     */
    private void writeOptionalLines(String tag, FC line, StringWriter elem) {
        if (line.isVisible()) {
            elem.write("<" + tag + ">");
            writeShapeProperties(line.getRWLine(), elem);
            elem.write("</" + tag + ">");
        }
    }

    /**
     * Points without a label or style write nothing. Layout and rich text need a label, the text
     * is left out when the style uses automatic text, and flags are always written.
     */
    private void writeDataLabel(QD rwqd, int i, StringWriter elem) {
        QI stat = rwqd.getDataPointImpl(i);
        if (stat.m_dataLabel.hasLabel() || stat.m_dataLabel.hasStyle()) {
            elem.write("<c:dLbl>");
            elem.write("<c:idx val=\"" + i + "\"></c:idx>");                 
            if (stat.m_dataLabel.hasLabel()) {
                writeLayout(stat.m_dataLabel.getLabelImpl(), elem);
                if (!stat.m_dataLabel.getStyleImpl().isAutoText()) {
                    writeTitleText(stat.m_dataLabel.getLabelImpl(), elem);
                }
            } 
            writeLabelFlags(stat.m_dataLabel, elem);
            
            elem.write("</c:dLbl>");
        }
    }
    
    /**
     * Writes number format, position, content flags, separator and text properties, in that order;
     * the format and text properties need a label.
     */
    private void writeLabelFlags(MI dl, StringWriter elem) {
        if (dl.hasLabel()) {
            writeNumberFormat(dl.getLabelImpl(), elem);
        }
        
        short position = dl.getStyleImpl().getPosition();
        if (position != 0)
            elem.write("<c:dLblPos val=\"" + labelPositions[position - 1] + "\"/>");
        
        
        if (dl.hasLabel() || dl.hasStyle()) {
            // The label type is a bit mask: 4 value, 2 category name, 1 series name, 8 percent,
            // 0x10 bubble size, so type 6 writes showVal and showCatName.
            short type = dl.getStyleImpl().m_sType;
            
            if ((type & 4) != 0)
                elem.write("<c:showVal val=\"1\"></c:showVal>");
            if ((type & 2) != 0)
                elem.write("<c:showCatName val=\"1\"></c:showCatName>");
            if ((type & 1) != 0)
                elem.write("<c:showSerName val=\"1\"></c:showSerName>");
            if ((type & 8) != 0)
                elem.write("<c:showPercent val=\"1\"></c:showPercent>");
            if ((type & 0x10) != 0)
                elem.write("<c:showBubbleSize val=\"1\"></c:showBubbleSize>");
               
            String sep = dl.getStyleImpl().m_separator;
            if (sep != null) {
                // the default separator is not written
                boolean bt = type == 10 
                             ? "\n".equals(sep)
                             : ",".equals(sep);
                if (!bt) {
                    elem.write("<c:separator>" + escapeXml(sep) + "</c:separator>");
                }
            }
            
        }

        if (dl.hasLabel()) {
            writeTextProperties(dl.getLabelImpl(), elem);
        }
    }
    
    /**
     * numFmt is written only for a non-default format; the format is unparsed with the label
     * group's locale info into a buffer, and sourceLinked is 1 or 0 from the linked flag.
     */
    private void writeNumberFormat(MZ lbl, StringWriter elem) {
        if (!lbl.isDefaultValueFormat()) {
            elem.write("<c:numFmt ");
            GS f = lbl.m_valueFormat;
            R_2 cs = new R_2();
            LockableGroup group = lbl.getGroup();
            f.unparse(group, group.getBasicLocaleInfo(), cs);
            cs.toString();
            elem.write("formatCode=\"" + escapeXml(cs.toString()) + "\" ");
            elem.write("sourceLinked=\"" + (lbl.m_bValueFormatLinked ? "1" : "0") +  "\"");
            elem.write("/>");
        }
    }

    private void writeDeleted(StringWriter elem) {
        elem.write("<c:delete val=\"1\"/>");
    }

    /**
     * Axis ids come from axisId, the same function writeAxis uses, so the ids in each chart
     * element match those on the axis elements; 3D groups add the z axis id.
     */
    private void writeAxisIds(RB rwpg, StringWriter elem) {
        PlotAxesGroup axes = rwpg.getAxes();
        elem.write("<c:axId val=\"" + axisId(axes, 1) + "\"/>");
        elem.write("<c:axId val=\"" + axisId(axes, 2) + "\"/>");
        if (rwpg.do3Dimensional()) {
            elem.write("<c:axId val=\"" + axisId(axes, 3) + "\"/>");
        }
    }
    
    /**
     * Ids are the hash codes of the axis objects, except that a non-primary group's x axis always
     * gets 1, which writeAxis treats as deleted; an unknown axis type returns -1.
     */
    private int axisId(PlotAxesGroup axes, int axisType) {
        switch (axisType) {
        case 1: // x
            return axes.isPrimary() ? axes.getXAxisImpl().hashCode() : 1;
        case 2: 
            return axes.getYAxisImpl().hashCode();
        case 3: 
            return axes.getZAxisImpl().hashCode();
        }
        
        return -1;
    }
    
    /**
     * Maps trendline types -1 linear, 0 poly, 1 exp, 2 log, 3 power, 4 movingAvg; anything else
     * returns an empty string.
     */
    private String trendlineType(int type) {
        switch (type) {
            case -1: return "linear";
            case 0: return "poly";
            case 1: return "exp";
            case 2: return "log";
            case 3: return "power";
            case 4: return "movingAvg";
        }
        
        return "";
    }
    
    /**
     * Name and type are always written; order only for polynomial (0) and period only for moving
     * average (4). Forecasts appear only when non-zero, and the intercept only for exponential,
     * linear or polynomial lines with a manual intercept.
     */
    private void writeTrendline(AF rwtl, StringWriter elem) {
        elem.write("<c:trendline>");
        elem.write("<c:name>" + escapeXml(rwtl.getName()) + "</c:name>");
        short tlt = rwtl.getType();
        elem.write("<c:trendlineType val=\"" + trendlineType(tlt) + "\"/>");
        switch (tlt) {
            case 0:
                elem.write("<c:order val=\"" + rwtl.getOrder() + "\"/>");
                break;
            case 4:
                elem.write("<c:period val=\"" + rwtl.getPeriod() + "\"/>");
                break;
        }
        
        double v = rwtl.getForecastForward();
        if (v != 0.0)
            elem.write("<c:forward val=\"" + v + "\"/>");
        v = rwtl.getForecastBackward();
        if (v != 0.0)
            elem.write("<c:backward val=\"" + v + "\"/>");
        
        if ((tlt == 1 
             || tlt == -1 
             || tlt == 0)
            && !rwtl.isAutoIntercept()) {
            elem.write("<c:intercept val=\"" + rwtl.getIntercept() + "\"/>");
        }
        
        if (rwtl.isDisplayRSquared())
            elem.write("<c:dispRSqr val=\"1\"/>");
        
        if (rwtl.isDisplayEquation())
            elem.write("<c:dispEq val=\"1\"/>");
        
        writeShapeProperties(rwtl.getRWLine(), elem);
        
        elem.write("</c:trendline>");
    }
    
    private String errorValueType(int type) {
        switch (type) {
            case 2: return "fixedVal";
            case 1: return "percentage";
            case 3: return "stdDev";
        }
        
        return null;
    }
    
    /**
     * Writes one errBars element when either side is visible. Type is both, plus or minus; value
     * type, end cap, value and line come from the plus bar when visible, otherwise the minus bar,
     * so with only the minus side visible every setting comes from minus.
     */
    private void writeErrorBars(CZ plus, CZ minus, String dir, StringWriter elem) {
        boolean bPlus = plus.isVisible();
        boolean bMinus = minus.isVisible();
        if (bPlus || bMinus) {
            elem.write("<c:errBars>");
            elem.write("<c:errDir val=\"" + dir + "\"></c:errDir>");
            String tp = bPlus && bMinus ? "both" : (bPlus ? "plus" : "minus");
            elem.write("<c:errBarType val=\"" + tp + "\"></c:errBarType>");
            CZ eb = bPlus ? plus : minus;
            String v = errorValueType(eb.getSource());
            elem.write("<c:errValType val=\"" + v + "\"></c:errValType>");
            if (!eb.isTeeTop())
                elem.write("<c:noEndCap val=\"1\"></c:noEndCap>");
            elem.write("<c:val val=\"" + eb.getValue() + "\"></c:val>");
            if (bPlus)
                writeShapeProperties(plus.getRWLine(), elem);
            else
                writeShapeProperties(minus.getRWLine(), elem);
            elem.write("</c:errBars>");
        }
    }
    
    /**
     * A literal value array takes precedence: when writeLiteral writes one, no formula is written.
     * Otherwise a null formula writes nothing; a multi-level formula wins over the data type, and
     * type text gives strRef while any other type gives numRef. type must be non-null because
     * equalsIgnoreCase is called on it.
     */
    private void writeDataRef(QD qd, String tag, int refIndex, String type, StringWriter elem) {
        int index = qd.getIndex();
        if (writeLiteral(qd, tag, index, refIndex, type, elem))
            return;
        String v = ((EJ)dataSource).getSeries(index).getCalc(refIndex).getFormulaText(true);
        if (v != null) {
            elem.write("<" + tag + ">");
            if (((EJ)dataSource).isMultiLevelFormula(index, refIndex)){
                writeMultiLevelRef(v, elem);
            } else {
                if (type.equalsIgnoreCase("text"))
                    writeStringRef(v, elem);
                else
                    writeNumberRef(v, elem);
            }
            elem.write("</" + tag + ">");
        }
    }

    private void writeMultiLevelRef(String v, StringWriter elem) {
        elem.write("<c:multiLvlStrRef>");
        elem.write("<c:f>" + escapeXml(v) + "</c:f>");
        elem.write("</c:multiLvlStrRef>");
    }

    private void writeNumberRef(String v, StringWriter elem) {
        elem.write("<c:numRef>");
        elem.write("<c:f>" + escapeXml(v) + "</c:f>");
        elem.write("<c:numCache/>");
        elem.write("</c:numRef>");
    }

    /**
     * Writes literal points from row 0 of the value array and returns true; returns false when no
     * array exists. ptCount is the column count, but points are written only for columns row 0
     * holds, so 3 columns with a row of length 2 give ptCount 3 and points 0 and 1. A type that is
     * neither numeric nor text writes strLit points with an empty c:v.
     */
    private boolean writeLiteral(QD qd, String tag, int index, int refIndex, String type, StringWriter elem) {
        ES sf = ((EJ)dataSource).getValueArray(index, refIndex);
        if (sf != null) {
            elem.write("<" + tag + ">");
            String subtag = type.equalsIgnoreCase("numeric") ? "c:numLit" : "c:strLit";
            elem.write("<" + subtag + ">");
            int c = sf.getColCount();
            elem.write("<c:ptCount val=\"" + c + "\"></c:ptCount>");
            for (int i = 0; i < c; i++){
                if (i < sf.m_rows[0].length){
                    elem.write("<c:pt ");
                    elem.write("idx=\"" + i);
                    elem.write("\">");
                    elem.write("<c:v>");
                    AS number = sf.m_rows[0][i]; 
                    if (type.equalsIgnoreCase("numeric")) {
                        elem.write(String.valueOf(number.getNumber())); 
                    } else if (type.equalsIgnoreCase("text")) {
                        R_2 cs = new R_2();
                        number.getText(cs, ((EJ)dataSource).getGroup());
                        elem.write(escapeXml(cs.toString()));
                    }
                    elem.write("</c:v>");
                    elem.write("</c:pt>");
                }
            }
            
            elem.write("</" + subtag + ">");
            elem.write("</" + tag + ">");
            return true;
        }
        
        return false;
    }
    
    /**
     * Maps legend placements 0 b, 1 tr, 2 t, 3 r, 4 l; any other value returns null.
     */
    private String legendPosition(int placement) {
        switch (placement) {
            case 0 : return "b";
            case 1 : return "tr";
            case 2 : return "t";
            case 3 : return  "r";
            case 4 : return  "l";
        }
        return null;
    }
    
    /**
     * An invisible legend writes nothing; a visible one writes position, entries, layout, text
     * properties and shape properties.
     */
    private void writeLegend(ChartLegend rwl, StringWriter elem) {
        if (rwl.isVisible()) {
            elem.write("<c:legend>");
            elem.write("<c:legendPos val=\"" + legendPosition(rwl.getPosition()) + "\"></c:legendPos>");
            int cnt = rwl.getItemCount();
            for (int i = 0; i < cnt; i++) {
                writeLegendEntry(rwl.getItemImpl(i), i, elem);
            }
            
            writeLayout(rwl, elem);
            writeTextProperties(rwl, elem);
            writeTextShape(rwl, elem);
            
            elem.write("</c:legend>");
        }
    }
    
    /**
     * An entry is written only when it is hidden or has its own label; a hidden entry gets delete,
     * and a labelled one gets its text properties.
     */
    private void writeLegendEntry(LegendEntry rwte, int i, StringWriter elem) {
        boolean bDraw = !rwte.isVisible() || rwte.hasLabel();
        
        if (bDraw) {
            elem.write("<c:legendEntry>");
            elem.write("<c:idx val=\"" + i + "\"></c:idx>");
            if (!rwte.isVisible())
                writeDeleted(elem);

            if (rwte.hasLabel())
                writeTextProperties(rwte.getLabelImpl(), elem);

            elem.write("</c:legendEntry>");
        }
    }
    
    /**
     * Wraps the fill and line style in a new backdrop, so spPr is always written, even when it
     * holds no children.
     */
    protected void writeBackDropShape(P_2 bd, StringWriter elem) {
        RWBackDrop rwbd = new RWBackDrop(null, bd.getFill(), bd.getLineStyle());
        writeShapeProperties(rwbd, elem);
    }
    
    /**
     * Same wrapping as writeBackDropShape, taken from a label's fill and line style.
     */
    protected void writeTextShape(MZ dl, StringWriter elem) {
        RWBackDrop rwbd = new RWBackDrop(null, dl.getFill(), dl.getLineStyle());
        writeShapeProperties(rwbd, elem);
    }

    /**
     * Fill and line are each written only when used, and the shadow effect last, all inside one
     * spPr.
     */
    protected void writeShapeProperties(RWBackDrop fr, StringWriter elem) {
        elem.write("<c:spPr>");
        
        if (fr.isFillUsed()) {
            writeFill(fr.getFill(), elem);
        }
        
        if (fr.isLineUsed()) {
            writeLine(fr.getPen(), elem);
        }
        
        writeShadow(fr, elem);
        
        elem.write("</c:spPr>");
    }

    private void writeShadow(RWBackDrop fr, StringWriter elem) {
        if (fr.isShadow())
            elem.write(SHADOW_FILL);
    }
    
    /**
     * An automatic fill writes nothing. Solid, pattern, gradient and transparent are tested in
     * that order and the first match wins; a gradient without stops writes nothing.
     */
    private void writeFill(Fill fill, StringWriter elem) {
        if (fill.isAuto())
            return;
        
        if (fill.isSolid()) {
            writeFillSpec(fill, elem);
        } else if (fill.isPattern()) {
            writePatternFill(fill, elem);
        } else if (fill.isGradient()){
            GradientStops gs = fill.getGradientStops();
            if (gs != null) {
                new GradientWriter().Serialize(elem, gs);
            }
        } else if (fill.isTransparent()) {
            writeNoFill(elem);
        }
    }

    private void writeNoFill(StringWriter elem) {
        elem.write("<a:noFill/>");
    }

    /**
     * A stored gradient string is written verbatim when present; otherwise a solid fill uses the
     * foreground colour index.
     */
    protected void writeFillSpec(Fill fill, StringWriter elem) {
        String l = fill.getGradientString();
        if (l != null) {
            elem.write(l);
        } else {
            writeSolidFill(fill.getForegroundColor(), elem);
        }
    }
    
    protected void writeSolidFill(int co, StringWriter elem) {
        elem.write("<a:solidFill>");
        elem.write("<a:srgbClr val=\"" + colorHex(co) + "\"/>");
        elem.write("</a:solidFill>");
    }
    
    private void writeColorElement(String tag, int cr, StringWriter elem) {
        elem.write("<" + tag + ">");
        elem.write("<a:srgbClr val=\"" + colorHex(cr) + "\"/>");
        elem.write("</" + tag + ">");
    }
    
    /**
     * The colour index is turned into RGB through the chart holder's palette and written as six
     * hex digits, so chartHolder must already be set.
     */
    private String colorHex(int co) {
        int c = chartHolder.getPalette().getRGB(co);
        R_2 cs = new R_2();
        cs.appendHex(c, 6);
        return cs.toString();
    }

    /**
     * The pattern name comes from patternName, followed by foreground and background colours.
     */
    private void writePatternFill(Fill fill, StringWriter elem) {
        elem.write("<a:pattFill prst=\"");
        elem.write(patternName(fill.getPattern()) + "\">");
        writeColorElement("a:fgClr", fill.getForegroundColor(), elem);
        writeColorElement("a:bgClr", fill.getBackgroundColor(), elem);
        elem.write("</a:pattFill>");
    }

    /**
     * Maps pattern indices 0 to 47 to preset pattern names; any other index returns null.
     */
    private String patternName(int p) {
        switch (p) {
            case 0: return "pct5";
            case 1: return "pct50";
            case 2: return "ltDnDiag";
            case 3: return "vert";
            case 4: return "dashDnDiag";
            case 5: return "zigZag";
            case 6: return "divot";
            case 7: return "smGrid";
            case 8: return "pct10";
            case 9: return "pct60";
            case 10: return "ltUpDiag";
            case 11: return "horz";
            case 12: return "dashUpDiag";
            case 13: return "wave";
            case 14: return "dotGrid";
            case 15: return "lgGrid";
            case 16: return "pct20";
            case 17: return "pct70";
            case 18: return "dkDnDiag";
            case 19: return "narVert";
            case 20: return "dashHorz";
            case 21: return "diagBrick";
            case 22: return "dotDmnd";
            case 23: return "smCheck";
            case 24: return "pct25";
            case 25: return "pct75";
            case 26: return "dkUpDiag";
            case 27: return "narHorz";
            case 28: return "dashVert";
            case 29: return "horzBrick";
            case 30: return "shingle";
            case 31: return "lgCheck";
            case 32: return "pct30";
            case 33: return "pct80";
            case 34: return "wdDnDiag";
            case 35: return "dkVert";
            case 36: return "smConfetti";
            case 37: return "weave";
            case 38: return "trellis";
            case 39: return "openDmnd";
            case 40: return "pct40";
            case 41: return "pct90";
            case 42: return "wdUpDiag";
            case 43: return "dkHorz";
            case 44: return "lgConfetti";
            case 45: return "plaid";
            case 46: return "sphere";
            case 47: return "solidDmnd";
        }
        
        return null;
    }
    
    /**
     * An automatic pen writes nothing; width appears only when non-zero. A transparent pen writes
     * noFill and no dash; otherwise a solid colour and, unless the style is 1, a preset dash, so
     * style 4 writes dash.
     */
    private void writeLine(Pen pen, StringWriter elem) {
        if (!pen.isAuto()) {
            elem.write("<a:ln ");
            if (pen.getWidthEMUs() != 0)
                elem.write("w=\"" + pen.getWidthEMUs() + "\"");
            elem.write(">");
            
            if (pen.isTransparent()) {
                writeNoFill(elem);
            } else {
                if (!pen.isAuto()) {
                    writeSolidFill(pen.getColor(), elem);
                }
                
                short style = (short)pen.getStyle();
                
                if (style != 1) {
                    elem.write("<a:prstDash val=\"" + dashName(style) + "\"></a:prstDash>");
                }
            }
            elem.write("</a:ln>");
        }
    }

    /**
     * Maps pen styles 1 to 9 to dash names; any other value returns null.
     */
    private String dashName(int style) {
        switch (style) {
            case 1: return "solid";
            case 2: return "dot";
            case 3: return "sysDash";
            case 4: return "dash";
            case 5: return "dashDot";
            case 6: return "lgDash";
            case 7: return "lgDashDot";
            case 8: return "lgDashDotDot";
            case 9: return "sysDashDotDot";
        }
        
        return null;
    }

    /**
     * Primary axes are written x, y, then z when it is used. Non-primary axes are written y before
     * x. A ResourceException from any axis is printed and ends writing of this axis set at that
     * point.
     */
    private void writeAxes(PlotAxesGroup a, StringWriter elem) {
        try {
            if (a.isPrimary()) {
                // Each axis is passed with the axis it crosses; the z axis crosses the y axis.
                writeAxis(a, xAxisKind, yAxisKind, elem);
                writeAxis(a, yAxisKind, xAxisKind, elem);
                if (a.usesZAxis())
                    writeAxis(a, zAxisKind, yAxisKind, elem);
            } else {
                writeAxis(a, yAxisKind, xAxisKind, elem);
                writeAxis(a, xAxisKind, yAxisKind, elem);
            }
        } catch (ResourceException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The axis kind picks the axis object, and the crossing axis is y or otherwise x. The scale
     * type sets the element tag (2 date, 1 value, 3 series, others category) and what goes into
     * scaling, crosses and units.
     */
    private void writeAxis(PlotAxesGroup a, int axis, int crossingAxis, StringWriter elem) throws ResourceException {
        D_2 ax = axis == yAxisKind 
                 ? a.getYAxisImpl()
                 :  axis == zAxisKind 
                 ? a.getZAxisImpl()
                 : a.getXAxisImpl();
        D_2 crax = crossingAxis == yAxisKind 
                 ? a.getYAxisImpl()
                 : a.getXAxisImpl();
        
         
        AxisScale scale = ax.getScale();
        short scaleType = ax.getScale().getType();
        String tag;
        switch (scaleType) {
            case 2: tag = "c:dateAx"; break;
            case 1: tag = "c:valAx"; break;
            case 3: tag = "c:serAx"; break;
            default: tag = "c:catAx"; break;
        }
        elem.write("<" + tag + ">");
        int id = axisId(a, axis);
        elem.write("<c:axId val=\"" + id + "\"/>");
        
        elem.write("<c:scaling>");
        switch (scaleType) {
            case 0: 
            case 3: 
                writeOrientation(scale, elem); break;
            case 1: 
                writeValueScaling(ax.getValueScaleImpl(), elem); break;
            case 2: 
                writeDateScaling(ax.getTimeScaleImpl(), elem); break;
        }
        elem.write("</c:scaling>");

        // A non-primary group's x axis gets id 1 from axisId and is always written as deleted, as
        // is any invisible axis.
        boolean bDel = id == 1 || !ax.isVisible();
        if (bDel)
            writeDeleted(elem);
        
        elem.write("<c:axPos val=\"" + axisPosition(a, axis) + "\"/>");
        
        writeOptionalLines("c:majorGridlines", ax.getMajorGrid(), elem);
        writeOptionalLines("c:minorGridlines", ax.getMinorGrid(), elem);

        writeTitle(ax.getTitle(), elem);
        
        writeNumberFormat(ax.getLabels(), elem);
        
        // Tick marks are written only for non-default styles; the tick label position is always
        // written.
        if (!ax.getMajorTick().isDefaultStyle())
            elem.write("<c:majorTickMark val=\"" + tickMarkName(ax.getMajorTick().getStyle()) + "\"/>");
        if (!ax.getMinorTick().isDefaultStyle())
            elem.write("<c:minorTickMark val=\"" + tickMarkName(ax.getMinorTick().getStyle()) + "\"/>");
        
        elem.write("<c:tickLblPos val=\"" + tickLabelPosition(ax.getMajorTick().getLabelPosition()) + "\"/>");
        
        // crossAx uses the same axisId call as the crossing axis's own element, and writeCrosses
        // reads that axis's scale.
        elem.write("<c:crossAx val=\"" + axisId(a, crossingAxis) + "\"/>");
        writeCrosses(crax, a.isPrimary(), elem);
        
        // Value axes write manual major and minor units; display unit -1 writes a custom unit
        // value, and other non-zero units write a built-in name.
        if (scaleType == 1) {
            NF nle = ax.getValueScaleImpl();
            if (!nle.isAutoMajorUnit())
                elem.write("<c:majorUnit val=\"" + nle.getMajorUnit() + "\"/>");
            if (!nle.isAutoMinorUnit())
                elem.write("<c:minorUnit val=\"" + nle.getMinorUnit() + "\"/>");
            
            if (nle.displayUnit != 0) {
                if (nle.displayUnit == -1) {
                    elem.write("<c:dispUnits><c:custUnit val=\"" 
                               + nle.displayUnitValue + "\" /></c:dispUnits>");
                } else {
                    String un = displayUnitName(nle.displayUnit);
                    elem.write("<c:dispUnits><c:builtInUnit val=\"" + un +"\" /></c:dispUnits>");
                }
            }
        } else {
            // Non-value axes always write auto 1; category axes add a label offset unless it is
            // -1, date axes add a manual major unit with its time unit, and category and series
            // axes always write both skip values.
            elem.write("<c:auto val=\"1\"/>");
            
            if (scaleType == 0) {
                int lo = ax.getSeriesScale().getOffset();
                if (lo != -1)
                    elem.write("<c:lblOffset val=\"" + lo + "\"/>");
            }
            
            if (scaleType == 2) {
                TimeScale fe = ax.getTimeScaleImpl();
                if (!fe.isAutoMajorUnit()) {
                    elem.write("<c:majorUnit val=\"" + fe.getMajorUnitInterval() + "\"></c:majorUnit>");
                    elem.write("<c:majorTimeUnit val=\"" + timeUnitName(fe.getMajorUnitType()) + "\"></c:majorTimeUnit>");
                }
            } else 
                if (scaleType == 0 || scaleType == 3) {
                    UD se = ax.getSeriesScale();
                    elem.write("<c:tickLblSkip val=\"" + se.getTickLabelFrequency() + "\"/>");
                    elem.write("<c:tickMarkSkip val=\"" + se.getTickFrequency() + "\"/>");
            }
        }
        
        writeTextProperties(ax.getLabels(), elem);

        writeShapeProperties(ax.getRWLine(), elem);
        
        elem.write("</" + tag + ">");
    }
    
    /**
     * Maps display units 1 to 9, hundreds to trillions; any other value returns null.
     */
    private String displayUnitName(int displayUnit) {
        switch (displayUnit) {
            case 1 : return "hundreds";
            case 2 : return "thousands";
            case 3 : return "tenThousands";
            case 4 : return "hundredThousands";
            case 5 : return "millions";
            case 6 : return "tenMillions";
            case 7 : return "hundredMillions";
            case 8 : return "billions";
            case 9 : return "trillions";
        }
        
        return null;
    }
    
    /**
     * Several time unit codes collapse: 0 to 4 give days, 5 and 6 months, 7 years; any other value
     * returns null.
     */
    private String timeUnitName(int majorUnitType) {
        switch (majorUnitType) {
            case 0 :
            case 1 :
            case 2 :
            case 3 :
            case 4 :
                return "days";
            case 5 :
            case 6 :
                return "months";
            case 7 :
                return "years";
        }
        
        return null;
    }

    /**
     * A reversed scale writes maxMin, otherwise minMax.
     */
    private void writeOrientation(AxisScale s, StringWriter elem) {
        elem.write("<c:orientation val=\"" + (s.isReverseOrder() ? "maxMin" : "minMax") + "\"/>");
    }

    /**
     * A ResourceException is printed, and any elements written before it stay in the output.
     */
    private void writeValueScaling(NF valueScale, StringWriter elem) {
        try {
            // A logarithmic scale always writes base 10, ahead of orientation and the manual
            // maximum and minimum.
            if (valueScale.isLogarithmic()) {
                elem.write("<c:logBase val=\"10\"/>");
            }
            
            writeOrientation(valueScale, elem);
            
            if (!valueScale.isAutoMaximum()) {
                elem.write("<c:max val=\"" + valueScale.getMaximum() + "\"/>");
            }
            
            if (!valueScale.isAutoMinimum()) {
                elem.write("<c:min val=\"" + valueScale.getMinimum() + "\"/>");
            }
            
        } catch (ResourceException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes orientation, then the maximum and minimum only when each is manual; a
     * ResourceException is printed, and elements already written stay.
     */
    private void writeDateScaling(TimeScale timeScale, StringWriter elem) {
        try {
            writeOrientation(timeScale, elem);
            
            if (!timeScale.isAutoMaximum()) {
                elem.write("<c:max val=\"" + timeScale.getMaximum() + "\"></c:max>");
            }
            
            if (!timeScale.isAutoMinimum()) {
                elem.write("<c:min val=\"" + timeScale.getMinimum() + "\"></c:min>");
            }
        } catch (ResourceException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps tick label positions 0 none, 1 low, 2 high, 3 nextTo; any other value returns null.
     */
    private String tickLabelPosition(int type) {
        switch (type) {
            case 0 : return "none";
            case 2 : return "high";
            case 1 : return "low";
            case 3 : return "nextTo";
        }
        
        return null;
    }
    
    /**
     * Maps tick mark styles 0 none, 1 in, 2 out, 3 cross; any other value returns null.
     */
    private String tickMarkName(int style) {
        switch (style) {
            case 0 : return "none";
            case 3: return "cross";
            case 1: return "in";
            case 2: return "out";
        }
       
        return null;
    }

    /**
     * A y axis is placed from its own orientation and the group: vertical gives l or r, horizontal
     * b or t. Every other axis, z included, uses the x axis orientation only, giving l or b.
     */
    private String axisPosition(PlotAxesGroup a, int axis) {
        if (axis == yAxisKind) {
            boolean bp = a.isPrimary();
            return a.getYAxisImpl().isVertical()
                   ? (bp ? "l" : "r")
                   : (bp ? "b" : "t");
        } else {
            return a.getXAxisImpl().isVertical() ? "l" : "b";
        }
    }
    
    /**
     * A crossing axis of type 0 in a non-primary group always crosses at max; otherwise
     * crossesName picks a named crossing, and null writes the numeric intersection. crossBetween
     * is written only for category scales (type 0).
     */
    private void writeCrosses(D_2 ax, boolean bp, StringWriter elem) throws ResourceException {
        AxisScale rk = ax.getScale();
        String tp = crossesName(rk);
        if (ax.getType() == xAxisKind - 1 && !bp) {
            elem.write("<c:crosses val=\"max\"></c:crosses>");
        } else {
            if (tp != null) {
                elem.write("<c:crosses val=\"" + tp + "\"></c:crosses>");
            } else {
                elem.write("<c:crossesAt val=\"" + rk.getIntersection() + "\"></c:crossesAt>");
            }
        }
        
        if (rk.getType() == 0) {
            X_2 rwcse = ax.getCategoryScaleImpl();
            elem.write("<c:crossBetween val=\"" + (rwcse.isCrossBetween() ? "between" : "midCat") + "\"></c:crossBetween>");
        }
    }

    /**
     * Checks max, then min, then automatic intersection; if none is set it returns null, so
     * writeCrosses writes crossesAt.
     */
    private String crossesName(AxisScale rk) {
        if (rk.isCrossMax()) {
            return "max";
        } else if (rk.m_bCrossMin) {
            return "min";
        } else if (rk.m_bAutoIntersection){
            return "autoZero";
        }
        
        return null;
    }

    /**
     * Elevation 15, height ratio 100 and rotation 20 are defaults that are left out; the depth and
     * perspective rules follow below.
     */
    private void writeView3D(View3DSettings view, StringWriter elem) {
        elem.write("<c:view3D>");
        final boolean bPerspective = view.doUsePerspective();
        
        int n = view.getElevation();
        if (n != 15) {
            elem.write("<c:rotX val=\"" + n + "\"></c:rotX>");
        }

        n = view.getHeightRatio();
        if (n != 100) {
            elem.write("<c:hPercent val=\"" + n + "\"></c:hPercent>");
        }

        n = view.getRotation();
        if (n != 20) {
            elem.write("<c:rotY val=\"" + n + "\"></c:rotY>");
        }

        n = view.getDepthRatio();
        // depthPercent is skipped only when doUsePerspective() is true and the depth is 100.
        // doUsePerspective() true writes perspective with the distance; false writes rAngAx.
        if (!bPerspective || n != 100) {
            elem.write("<c:depthPercent val=\"" + n + "\"></c:depthPercent>");
        }

        if (bPerspective) {
            elem.write("<c:perspective val=\"" + view.getDistance() + "\"></c:perspective>");
        } else {
            elem.write("<c:rAngAx val=\"1\"></c:rAngAx>");
        }
        
        elem.write("</c:view3D>");
    }
    
    /**
     * Rich text wraps the label's text container in tx and rich.
     */
    private void writeTitleText(MZ cl, StringWriter elem) {
        elem.write("<c:tx>");
        elem.write("<c:rich>");
        writeTextContainer(cl, elem);
        elem.write("</c:rich>");
        elem.write("</c:tx>");
    }

    private void writeTextProperties(MZ cl, StringWriter elem) {
        elem.write("<c:txPr>");
        writeTextContainer(cl, elem);
        elem.write("</c:txPr>");
    }
    
    /**
     * A new TextContainerWriter is created for every call and given the workbook and this writer.
     */
    private void writeTextContainer(MZ cl, StringWriter elem) {
        new TextContainerWriter(workbook, this).writeTextContainer(cl, elem);
    }

    /**
     * Line and area grouping has no clustered option: stacked gives stacked or percentStacked, and
     * everything else gives standard.
     */
    private void writeGrouping(RB rwpg, StringWriter elem) {
        String grouping;
        if (rwpg.isStacked()) {
            grouping = rwpg.isPercent() ? "percentStacked" : "stacked";
        } else
            grouping = "standard";
        elem.write("<c:grouping val=\"" + grouping + "\"/>");
    }

    /**
     * Up-down bars are written only for flat groups with open-close bars visible; gap width is
     * fixed at 150, and up bars come before down bars.
     */
    private void writeUpDownBars(RB dg, StringWriter elem) {
        if (!dg.do3Dimensional() && dg.isStockOpenCloseBarsVisible()) {
            elem.write("<c:upDownBars>");
            elem.write("<c:gapWidth val=\"150\"></c:gapWidth>");
            writeUpBars(dg, elem);
            writeDownBars(dg, elem);
            elem.write("</c:upDownBars>");
        }
    }

    /**
     * Throws AssertionError unless open-close bars are visible, the condition writeUpDownBars
     * checks before calling.
     */
    private void writeUpBars(RB dg, StringWriter elem) {
        if (!dg.isStockOpenCloseBarsVisible()) {
            throw new AssertionError();
        }
        
        elem.write("<c:upBars>");
        writeBackDropShape((ZB)dg.getStockUpBars(), elem);
        elem.write("</c:upBars>");
    }
    
    /**
     * Same precondition as writeUpBars; the down bars' backdrop is written inside downBars.
     */
    private void writeDownBars(RB dg, StringWriter elem) {
        if (!dg.isStockOpenCloseBarsVisible()) {
            throw new AssertionError();
        }
        
        elem.write("<c:downBars>");
        writeBackDropShape((ZB)dg.getStockDownBars(), elem);
        elem.write("</c:downBars>");
    }

    /**
     * Fixed effect list written by writeShadow whenever a backdrop reports a shadow; it holds
     * newlines, so output with shadows spans several lines.
     */
    private static String SHADOW_FILL;
    static {
        SHADOW_FILL = 
        "<a:effectLst>" +
        "<a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"br\">\n" +
        "<a:srgbClr val=\"000000\" />\n" +
        "</a:outerShdw>\n" +
        "</a:effectLst>";
    }
}
