/*
 * Reads the chart XML part of a spreadsheet package into a chart drawing, walking the chartSpace
 * tree and copying each recognized element into the matching chart model object. Parse loads the
 * named part and hands the root to parseChartXml, which reads style and pivot source, then the
 * chart element (title, blanks, plot area, legend, walls, floor), then print settings and
 * chart-wide text and shape properties. In the plot area each chart-type tag yields a plot group
 * whose c:axId keys are registered in axesByKey; axis elements later look these keys up, so the
 * group elements must come before the axis elements they name. Series display order, distinct axes
 * groups and the combined chart type build up in instance fields across the loop and are written
 * out once the plot area is done. These fields are never reset, so a reader holds the state of
 * everything it has parsed.
 */
package app.shape;

import T.DJ;
import T.EJ;
import T.NL;
import B.D_2;
import app.chart.layout.AxisScale;
import B.P_2;
import B.UD;
import B.MZ;
import B.FC;
import B.HC;
import B.II_2;
import B.TB;
import B.JF;
import B.MI;
import B.QI;
import B.CZ;
import app.chart.layout.RWBackDrop;
import app.chart.layout.ChartLegend;
import app.chart.layout.LegendEntry;
import app.chart.layout.MarkerFormat;
import app.chart.layout.PlotAxesGroup;
import B.RB;
import app.chart.layout.PrintInfo;
import B.QD;
import app.chart.layout.View3DSettings;
import app.chart.layout.TimeScale;
import B.AF;
import B.ZB;
import B.NF;
import B.X_2;
import B.VF;

import CI.ES;
import CI.AS;
import CI.R_2;
import CI.GS;
import CI.KF;
import app.core.ResourceException;
import CI.XJ;
import app.drawing.Fill;
import app.drawing.Pen;
import FI.G_2;
import FI.J_2;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChartXmlReader
{
	/**
	 * Both are taken from the drawing at the start of parseChartXml; series formulas, literal
	 * value arrays, titles and number formats all go through dataSource.
	 */
	EJ dataSource;
	II_2 chartModel;
	
	/**
	 * Holds series in display order: a series with a valid c:order sits at that slot and any other
	 * is appended. setSize pads with nulls, and the loop in parsePlotArea skips those nulls.
	 */
	private final Vector orderedSeries = new Vector();
	
	/**
	 * -1 until the first plot group is made; plotGroupFor updates it per group and parsePlotArea
	 * writes the final value to the chart.
	 */
	private short chartType = -1;
	/**
	 * The distinct axes groups used by plot groups, in first-seen order; when no pie, doughnut or
	 * of-pie group exists they are placed in axes slots by their primary flag.
	 */
	private ArrayList axisList = new ArrayList();
	
	/**
	 * Maps a c:axId value, kept as its decimal string, to an axis object. parsePlotGroup fills it
	 * (first id to the X axis, second to Y, any later one to Z) and parseAxis reads it for both
	 * c:axId and c:crossAx.
	 */
	private final HashMap axesByKey = new HashMap();
	
	/**
	 * The drawing being filled; its palette turns every read color into a palette index.
	 */
	private DJ chartTarget;
	/**
	 * Passed to RichTextParser whenever text properties are read.
	 */
	private T.UI workbook;
	
	/**
	 * Used to convert cell references through getXlsxDirector and to build the ColorReader
	 * instances.
	 */
	private NL xlsxSource;

	/**
	 * Scale kinds handed to parseAxis by tag; its closing switch uses the same values 0 to 3.
	 */
	static int categoryScale = 0;
	static int valueScale = 1;
	static int timeScale = 2;
	static int seriesScale = 3;

	static int noFormat = 0;
	/**
	 * Compared with D_2.getType() results; an axis of this type decides secondary placement in
	 * parsePlotArea and parseAxis.
	 */
	static int valueAxisType = 1;
	static int dateAxisType = 2;
	
	/**
	 * Compared with parseBarDirection, which yields 0 both for "bar" and for a missing or unknown
	 * value.
	 */
	static int barDirectionBar = 0;
	static int barDirectionCol = 1;
	
	/**
	 * Compared with parseBarPieType, so "bar" as well as a missing or unknown value makes the
	 * group bar-of-pie.
	 */
	static int barDirectionDefault = 0;
	
	static int groupingDefault = 1;
	
	/**
	 * Equal to what parseSplitType returns for "auto" and for a missing or unknown value.
	 */
	static int autoSplitType = -1;
	
	static int defaultSeriesKind = 1;
	
	static int removeKind = 2;
	static int removeTitleKind = 3;
	
	static int equalsKind = 4;
	
	/**
	 * Data kinds passed to setValueFormula, setValueText and setValueArray: series name text,
	 * values, categories and bubble sizes, as used by parseSeriesName, parseValues,
	 * parseCategories and parseBubbleSize.
	 */
	static int textValueKind = 0;
	static int numericValueKind = 1;
	static int categoryKind = 2;
	static int bubbleSizeKind = 3;

	/**
	 * Value types switched on in parseValueArray: 0 reads each point as a double, 1 as text.
	 */
	static int doubleValueKind = 0;
	static int textKind = 1;
	
	/**
	 * Compared with parseErrValType's result, where 0 comes from "cust" and from any missing or
	 * unknown value.
	 */
	static int intValueKind = 0;
	
	static int errBarAxes = 1;
	static int errBarBackDrop = 2;
	static int errBarImpl = 3;
		
	/**
	 * Equal to parseErrValType's result for "stdErr"; together with intValueKind it makes
	 * parseErrorBars return early.
	 */
	static int stdErrType = 4;
	
	/**
	 * Match parseErrDir: "x" gives 0 and "y" gives 1.
	 */
	static int errDirX = 0;
	static int errDirY = 1;
	
	/**
	 * Match parseErrBarType: "both" 0, "minus" 1, "plus" 2.
	 */
	static int errBoth = 0;
	static int errMinus = 1;
	static int errPlus = 2;
	
	/**
	 * Compared with the crossing axis's scale type to decide whether a value axis's crossBetween
	 * reaches a category scale.
	 */
	static int categoryScaleType = 0;

	static int childNodesKind = 1;
	static int childNodesByTagKind = 2;
	static int clientKind = 3;
	
	static short tickLblPosDefault = 0;
	static short tickMarkDefault = 1;
	static short spacingDefault = 2;
	/**
	 * Written as the major tick style for every axis with a c:axId, before c:majorTickMark can
	 * replace it.
	 */
	static short defaultTickStyle = 3;

	/**
	 * Compared with parseCrossBetween, so "between" and any missing value give true.
	 */
	static int betweenType = 0;
	
	static int displayUnitDefault = 1;
	
	/**
	 * Compared with parseOrientation: "maxMin" and any missing value give 0 and reverse the axis.
	 */
	static int maxMinOrder = 0;
	
	static int hexDefault = 1;
	
	static int timeUnitDefault = 0;
	
	/**
	 * Equal to parseMode("factor"); each manual layout dimension starts in this mode.
	 */
	static int factorMode = 1;
	
	/**
	 * Pairs a series with flags gathered while its c:ser element is read, so the plot group can
	 * tell which series already carry their own shape.
	 */
	private class SeriesReadInfo
	{
		private final QD series;
		private boolean hasDataLabels = false;
		private boolean hasShape = false;
		
		void markDataLabels()
		{hasDataLabels = true;}
		
		/**
		 * Set when the series had its own c:shape; parsePlotGroup then leaves the series out when
		 * applying group-level shapes.
		 */
		void markShape()
		{
			hasShape = true;
		}
		
		boolean isShaped()
		{return hasShape;}
		
		QD getSeries()
		{return series;}
		
		SeriesReadInfo(QD s)
		{
			super();
						
			series = s;
		}
	}
	
	public ChartXmlReader()
	{super();}
	
	/**
	 * Entry point: stores the package source and drawing, resolves the workbook, parses the named
	 * part and reads its root. Any exception is printed and swallowed, so a bad part leaves the
	 * drawing partly filled instead of failing the caller.
	 */
	public void Parse(NL source, DJ dwg, G_2 reader, String name)
	{
		try
		{
			// These fields must be set before parsing starts because the helpers read them for
			// reference conversion, colors and palette lookups.
			xlsxSource = source;
			chartTarget = dwg;
			
			// The workbook is reached through the sheet that owns the drawing's client and is
			// later given to every RichTextParser.
			workbook = (T.UI)Worksheet.fromDrawingClient(chartTarget.m_dg.getClient()).getBook();
			
			Document doc = J_2.parseXML(reader.GetPart(name));
			
			// A part that yields no document leaves the drawing untouched.
			if (doc == null)
				return ;
			
			parseChartXml(doc.getDocumentElement(), dwg);			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the chartSpace children in a fixed order: style, pivot source, the chart element,
	 * print settings, then text and shape properties for the chart's own label.
	 */
	private void parseChartXml(Element chartSpaceNode, DJ dwg)
	throws ResourceException
	{
		// Both fields must be set here, before parseChartElement and its helpers use them.
		dataSource =(EJ)dwg.getDataSource();
		chartModel = dwg.getChartModel();
		
		Element el = J_2.getChildNodeByTagName(chartSpaceNode, "c:style");
		
		if (el != null)
		{
			// The style is set only when c:style carries a val attribute; an element without one
			// is ignored.
			if (J_2.hasAttribute(el, "val"))
				dwg.setStyle(J_2.getAttributeAsInt(el, "val"));
		}
		
		writePivotSource(dwg, J_2.getChildNodeByTagName(chartSpaceNode, "c:pivotSource"));
		
		parseChartElement(dwg, J_2.getChildNodeByTagName(chartSpaceNode, "c:chart"));	
		parsePrintSettings(dwg.getChart().getPrintInfo(), chartSpaceNode);
		
		parseTextProperties(dwg.getChart().m_label, chartSpaceNode);
		parseLabelProperties(dwg.getChart().m_label, chartSpaceNode);
	}
	
	/**
	 * Keeps the c:pivotSource subtree as raw XML text on the chart: an identity transform writes
	 * it to a string, and the leading XML declaration the transformer writes is cut off. A missing
	 * node leaves the pivot source text unset; a transform failure is printed and swallowed.
	 */
	private void writePivotSource(DJ dwg, Element pivotSourceNode)
	throws ResourceException
	{
		if (pivotSourceNode == null)
			return;
		
		StringWriter sw = new StringWriter();
		
		try
		{
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(pivotSourceNode), new StreamResult(sw));
		
			String xml = sw.toString();
			// Taking the text from idx + 2 starts it just past the declaration's closing ?>, so
			// "<?xml ...?><c:pivotSource>..." becomes "<c:pivotSource>...".
			int idx = xml.indexOf("?>");
			
			xml = xml.substring(idx + 2);
			
			dwg.getChart().setPivotSourceText(xml);
		}
		catch (Exception e)
		{e.printStackTrace();}
	}
	/**
	 * Same serialize-and-strip path as writePivotSource, for c:pivotFmts, stored as the chart's
	 * pivot formats text.
	 */
	private void writePivotFormats(DJ dwg, Element pivotFormatsNode)
	throws ResourceException
	{
		if (pivotFormatsNode == null)
			return;
		
		StringWriter sw = new StringWriter();
		
		try
		{
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(pivotFormatsNode), new StreamResult(sw));
		
			String xml = sw.toString();
			int idx = xml.indexOf("?>");
			
			xml = xml.substring(idx + 2);
			
			dwg.getChart().setPivotFmtsText(xml);
		}
		catch (Exception e)
		{e.printStackTrace();}
	}
	
	/**
	 * Reads the c:chart element's children into the chart: pivot formats, title deletion, title,
	 * blank handling, visible-only plotting, plot area, legend, 3D view, back wall and floor. Each
	 * part is optional except the plot area, which is always handed on.
	 */
	private void parseChartElement(DJ dwg, Element chartNode)
	throws ResourceException
	{
		Element el = J_2.getChildNodeByTagName(chartNode, "c:pivotFmts");
		
		if (el != null)
			writePivotFormats(dwg, el);
		
		// A bare c:autoTitleDeleted counts as on, as does one whose val reads true.
		if (isOn(J_2.getChildNodeByTagName(chartNode, "c:autoTitleDeleted")))
			dataSource.deleteTitle();
				
		Element title = J_2.getChildNodeByTagName(chartNode, "c:title");
		
		if (title != null)
		{
			// The title is parsed into the chart's title object; the resource string is used as
			// text only when the title has no c:tx, and the resulting buffer text is then copied
			// to the data source.
			JF apTitle = dwg.getChart().getTitle();
			
			String pivotTitle = dataSource.m_fcChart.getChart().getRscString(1073741835);
			parseTitle(apTitle, pivotTitle, title);
			
			dataSource.setTitle(apTitle.getBuffer().toString());
		}
		
		el = J_2.getChildNodeByTagName(chartNode, "c:dispBlanksAs");
		
		if (el != null)
		{
			String val = J_2.getAttribute(el, "val");
			// For example val="zero" gives 1; a missing or unknown value gives 0, the same as
			// "gap".
			dwg.getChartModel().setPlotEmptyValuesType(parseDispBlanksAs(val));
		}
		
		el = J_2.getChildNodeByTagName(chartNode, "c:plotVisOnly");
		
		if (el != null)
			dwg.getChartModel().setPlotVisibleValuesOnly(J_2.getAttributeAsBoolean(el, "val"));
			
		el= J_2.getChildNodeByTagName(chartNode, "c:plotArea");
		// The plot area is read before the legend, so legend entries are looked up after all
		// series exist.
		parsePlotArea(dwg.getChart().getPlot(), el);
		
		el = J_2.getChildNodeByTagName(chartNode, "c:legend");
		
		if (el != null)
		{
			ChartLegend legend = dwg.getChart().getLegend();
			// The legend is made visible only because a c:legend element exists; without one its
			// visibility is not touched.
			legend.setVisible(true);
			
			parseLegend(legend, el);
		}
		
		el = J_2.getChildNodeByTagName(chartNode, "c:view3D");
		
		if (el != null)
			parseView3D(dwg.getChart().getPlot().getThreed(), el);
		
		el = J_2.getChildNodeByTagName(chartNode, "c:backWall");
		
		if (el != null)
			parseBackDrop((VF)dwg.getChart().getPlot().getWalls(), el);
		
		el = J_2.getChildNodeByTagName(chartNode, "c:floor");
		
		if (el != null)
			parseBackDrop((VF)dwg.getChart().getPlot().getFloor(), el);
	}
	
	/**
	 * Fills a title from its layout, text source and shape properties; defText is appended only
	 * when the element has no c:tx, so an explicit title text always wins.
	 */
	private void parseTitle(JF mz, String defText, Element titleNode)
	{
		parseLayout(mz, titleNode);
		parseTextSource(mz, titleNode);
		parseLabelProperties(mz, titleNode);
		
		Element el = J_2.getChildNodeByTagName(titleNode, "c:tx");
		
		if (el == null && defText != null)
			mz.appendText(defText);
	}
	
	/**
	 * Maps c:dispBlanksAs to 0 for "gap", 1 for "zero" and 2 for "span", case-insensitively; null
	 * or any other text gives 0.
	 */
	private short parseDispBlanksAs(String dispBlanksAs)
	{
		if (dispBlanksAs != null)
		{
			if (dispBlanksAs.equalsIgnoreCase("gap"))
				return 0;
			else if (dispBlanksAs.equalsIgnoreCase("zero"))
				return 1;
			else if (dispBlanksAs.equalsIgnoreCase("span"))
				return 2;
		}
		
		return 0;
	}
	
	/**
	 * Print settings are optional; with no c:printSettings the print info keeps its values,
	 * otherwise margins are read before page setup.
	 */
	private void parsePrintSettings(PrintInfo las, Element chartSpaceNode)
	throws KF
	{
		Element el = J_2.getChildNodeByTagName(chartSpaceNode, "c:printSettings");
		
		if (el == null)
			return;
		
		parsePageMargins(las, el);
		parsePageSetup(las, el);
	}
	
	/**
	 * Each margin is set only when its attribute is present, so a partial c:pageMargins keeps the
	 * other margins as they were.
	 */
	private void parsePageMargins(PrintInfo las, Element printSettingsNode)
	{
		Element el = J_2.getChildNodeByTagName(printSettingsNode, "c:pageMargins");
		
		if (el == null)
			return;
		
		if (J_2.hasAttribute(el, "b"))
			las.setBottomMargin(J_2.getAttributeAsDouble(el, "b"));
		
		if (J_2.hasAttribute(el, "l"))
			las.setLeftMargin(J_2.getAttributeAsDouble(el, "l"));
		
		if (J_2.hasAttribute(el, "r"))
			las.setRightMargin(J_2.getAttributeAsDouble(el, "r"));
		
		if (J_2.hasAttribute(el, "t"))
			las.setTopMargin(J_2.getAttributeAsDouble(el, "t"));
		
		if (J_2.hasAttribute(el, "header"))
			las.setHeaderMargin(J_2.getAttributeAsDouble(el, "header"));
		
		if (J_2.hasAttribute(el, "footer"))
			las.setFooterMargin(J_2.getAttributeAsDouble(el, "footer"));
	}
	
	private void parsePageSetup(PrintInfo las, Element printSettingsNode)
	throws KF
	{
		Element el = J_2.getChildNodeByTagName(printSettingsNode, "c:pageSetup");
		
		if (el == null)
			return;
				
		// Paper size, horizontal and vertical resolution are cast to short, so values outside the
		// short range wrap.
		if (J_2.hasAttribute(el, "paperSize"))
			las.setPaperSize((short)J_2.getAttributeAsInt(el, "paperSize"));
		
		if (J_2.hasAttribute(el, "firstPageNumber"))
			las.setStartPageNumber(J_2.getAttributeAsInt(el, "firstPageNumber"));
		
		// Any orientation other than "portrait", in any case, counts as landscape: "landscape" and
		// "default" both give true.
		if (J_2.hasAttribute(el, "orientation"))
			las.setLandscape(!(J_2.getAttribute(el, "orientation").equalsIgnoreCase("portrait")));
		
		if (J_2.hasAttribute(el, "blackAndWhite"))
			las.setNoColor(J_2.getAttributeAsBoolean(el, "blackAndWhite"));
		
		if (J_2.hasAttribute(el, "useFirstPageNumber"))
			las.setAutoPageNumbering(J_2.getAttributeAsBoolean(el, "useFirstPageNumber"));
		
		if (J_2.hasAttribute(el, "horizontalDpi"))
			las.m_sRes = (short)J_2.getAttributeAsInt(el, "horizontalDpi");
		
		if (J_2.hasAttribute(el, "verticalDpi"))
			las.m_sVRes = (short)J_2.getAttributeAsInt(el, "verticalDpi");
		
		if (J_2.hasAttribute(el, "copies"))
			las.setNumCopies(J_2.getAttributeAsInt(el, "copies"));
	}
	
	/**
	 * Reads the legend's layout, then each c:legendEntry, then its position, then text and shape
	 * properties.
	 */
	private void parseLegend(ChartLegend legend, Element chartNode)
	{
		Element legendPosNode = J_2.getChildNodeByTagName(chartNode,"c:legendPos");
		
		parseLayout(legend, chartNode);
		
		NodeList nl = J_2.getChildNodesByTagName(chartNode, "c:legendEntry");
		
		if (nl != null)
		{
			for (int i=0; i < nl.getLength(); ++i)
			{
				Element idxEl = J_2.getChildNodeByTagName((Element)nl.item(i), "c:idx");
				// An entry's target index is its own c:idx when present, otherwise its position
				// among the c:legendEntry elements; for example the third entry with no c:idx goes
				// to item 2.
				parseLegendEntry(legend.getItemImpl((idxEl != null) ? J_2.getAttributeAsInt(idxEl, "val") : i), (Element)nl.item(i));
			}
		}
		
		String position;
		
		if (J_2.hasAttribute(legendPosNode, "val"))
		{			
			position = J_2.getAttribute(legendPosNode, "val");
			
			legend.setPosition(parseLegendPosition(position));
		}
		
		parseTextProperties(legend, chartNode);
		parseLabelProperties(legend, chartNode);
	}
	
	/**
	 * Maps c:legendPos to b 0, tr 1, t 2, r 3, l 4, case-insensitively; null or any other text
	 * gives 0, the same as "b".
	 */
	private short parseLegendPosition(String position)
	{
		if (position != null)
		{
			if (position.equalsIgnoreCase("b"))
				return 0;
			
			if (position.equalsIgnoreCase("l"))
				return 4;
			
			if (position.equalsIgnoreCase("r"))
				return 3;
			
			if (position.equalsIgnoreCase("t"))
				return 2;
			
			if (position.equalsIgnoreCase("tr"))
				return 1;
			
			if (position.equalsIgnoreCase("r"))
				return 3;
		}
		
		return 0;
	}
	
	/**
	 * Walks the plot area's children in document order, making a plot group for each chart-type
	 * element and reading each axis element, then fixes series display order and places axes
	 * groups. The axis elements must follow the groups that register their ids, since parseAxis
	 * looks those ids up in axesByKey.
	 */
	private void parsePlotArea(TB plotArea, Element plotAreaNode)
	throws ResourceException
	{
		parseLayout(plotArea.m_label, plotAreaNode);
		parseLabelProperties(plotArea.m_label, plotAreaNode);
		
		// Collects the axes groups of pie, of-pie and doughnut groups; when any exist they alone
		// fill axes slots 0 and 1.
		ArrayList axesOrder = new ArrayList(2);
		boolean bCharts3D = false;
		
		int curType = -1;
		
		Element el;
		
		NodeList  children = plotAreaNode.getChildNodes();
		RB pg;
		PlotAxesGroup ag;

		// Turns true once an axis of valueAxisType has been read; every later axis is then passed
		// true, so a later value axis is moved to a secondary axes group.
		boolean bSkipOtherAxes = false;
		for (int i=0; i<children.getLength(); ++i)
		{
			Node n = children.item(i);
			pg = null;
			boolean stock = false;
			
			if (n instanceof Element)
			{
				el = (Element)n;
				String tag =  n.getNodeName();
				
				// Each chart-type tag creates a fresh axes group and a plot group whose type
				// plotGroupFor settles. The 3D variants set bCharts3D, which is never cleared, so
				// it stays true for every later group in this plot area.
				if ("c:bar3DChart".equals(tag))
				{
					bCharts3D = true;
					ag = plotArea.createAxesImpl(0);
					pg = plotGroupFor(ag, (short)0);
				}
				else if ("c:barChart".equals(tag))
				{
					ag = plotArea.createAxesImpl(0);
					pg = plotGroupFor(ag, (short)0);
				}
				else if ("c:area3DChart".equals(tag))
				{
					bCharts3D = true;
					ag = plotArea.createAxesImpl(0);
					pg = plotGroupFor(ag, (short)2);
				}
				else if ("c:areaChart".equals(tag))
				{
					ag = plotArea.createAxesImpl(0); 
					pg = plotGroupFor(ag, (short)2);
				}
				else if ("c:surface3DChart".equals(tag))
				{
					bCharts3D = true;
					ag = plotArea.createAxesImpl(0); 
					pg = plotGroupFor(ag, (short)2);
				}
				else if ("c:surfaceChart".equals(tag))
				{
					ag = plotArea.createAxesImpl(0); 
					pg = plotGroupFor(ag, (short)2);
				}
				else if ("c:bubbleChart".equals(tag))
				{
					ag = plotArea.createAxesImpl(0);
					pg = plotGroupFor(ag, (short)9);
				}
				else if ("c:doughnutChart".equals(tag))
				{
					ag = plotArea.createAxesImpl(0);
					pg = plotGroupFor(ag, (short)7);
					// Only pie, of-pie and doughnut groups add their axes group to axesOrder.
					axesOrder.add(ag);
				}
				else if ("c:line3DChart".equals(tag))
				{
					bCharts3D = true;
					ag = plotArea.createAxesImpl(0);
					pg = plotGroupFor(ag, (short)1);
				}
				else if ("c:lineChart".equals(tag))
				{
					ag = plotArea.createAxesImpl(0);
					pg = plotGroupFor(ag, (short)1);
				}
				else if ("c:radarChart".equals(tag))
				{
					ag = plotArea.createAxesImpl(0);
					pg = plotGroupFor(ag, (short)1);
				}
				else if ("c:ofPieChart".equals(tag))
				{
					ag = plotArea.createAxesImpl(0);
					pg = plotGroupFor(ag, (short)10);
					axesOrder.add(ag);
				}
				else if ("c:pie3DChart".equals(tag))
				{
					bCharts3D = true;
					ag = plotArea.createAxesImpl(0);
					pg = plotGroupFor(ag, (short)6);
					axesOrder.add(ag);
				}
				else if ("c:pieChart".equals(tag))
				{
					ag = plotArea.createAxesImpl(0);
					pg = plotGroupFor(ag, (short)6);
					axesOrder.add(ag);
				}
				else if ("c:scatterChart".equals(tag))
				{
					ag = plotArea.createAxesImpl(0); 
					pg = plotGroupFor(ag, (short)8);
				}
				else if ("c:stockChart".equals(tag))
				{
					ag = plotArea.createAxesImpl(0); 
					pg = plotGroupFor(ag, (short)1);
					// A stock group is made as a line-type group and marked as stock after its
					// children are read.
					stock = true;
				}
				else if ("c:catAx".equals(tag))
				{
					// The axis tags pass their scale kind; the returned axis's type decides
					// whether later axes are treated as secondary.
					if (parseAxis(categoryScale, bSkipOtherAxes, el).getType() == valueAxisType)
						bSkipOtherAxes = true;
				}
				else if ("c:valAx".equals(tag))
				{
					if (parseAxis(valueScale, bSkipOtherAxes, el).getType() == valueAxisType)
						bSkipOtherAxes = true;					
				}
				else if ("c:dateAx".equals(tag))
				{
					if (parseAxis(timeScale, bSkipOtherAxes, el).getType() == valueAxisType)
						bSkipOtherAxes = true;					
				}
				else if ("c:serAx".equals(tag))
				{
					if (parseAxis(seriesScale, bSkipOtherAxes, el).getType() == valueAxisType)
						bSkipOtherAxes = true;					
				}
				
				// Tags that are neither chart types nor axes leave pg null and are skipped here.
				if (pg != null)
				{
					pg.set3D(bCharts3D);
					parsePlotGroup(plotArea, pg, el);
					
					if (stock)
						pg.setStock();
				}
			}
		}		

		// Gives each series in orderedSeries its slot index as display order; for example series
		// with c:order 2, 0, 1 get display orders 2, 0, 1. Null padding slots are skipped and a
		// ResourceException on one series does not stop the loop.
		for (int i=0; i<orderedSeries.size(); ++i)
	    {
			try
			{
		    	QD rws = (QD)orderedSeries.get(i);
		    	
		    	if (rws != null)
		    		rws.setDisplayOrder(i);
			}
			catch (ResourceException ex){}
	    }

		// Series indexes are reordered and the data source refreshed only after every group's
		// series exist and have their display order.
		plotArea.reorderSeriesIndexes();
		
		dataSource.refreshSeries();
		
		// Pie-like groups take axes slots in the order they appeared, at most two; otherwise every
		// collected axes group goes to slot 0 if primary and slot 1 if not, so of two primary
		// groups the later one ends up in slot 0.
		if (axesOrder.size() > 0)
		{
			plotArea.setAxes((PlotAxesGroup)axesOrder.get(0), 0);
			
			if (axesOrder.size() > 1)
				plotArea.setAxes((PlotAxesGroup)axesOrder.get(1), 1);
		}
		else
		{
			for (int i=0; i<axisList.size(); ++i)
			{
				PlotAxesGroup ax = (PlotAxesGroup)axisList.get(i);
				plotArea.setAxes(ax, (ax.isPrimary()) ? 0 : 1);
			}
		}
		
		// The chart type written here is the value plotGroupFor built up across all groups.
		chartTarget.getChart().setChartType(chartType);						
	}
	
	/**
	 * Folds a new group's type into chartType and returns a plot group on the given axes. In a
	 * mixed chart a type outside checkValidCombinationType becomes 0. For example bar (0) then pie
	 * (6): chartType goes 0, then 5, the pie group is made as type 0, and since the previous type
	 * was 0 chartType drops back to 0. With line (1) then pie (6) the group is also made as 0 but
	 * chartType stays 5.
	 */
	private RB plotGroupFor(PlotAxesGroup axesGroup, short newType)
	{
		short oldType = chartType;
		
		// a second, different type turns the chart into a mixed chart (5)
		if (newType != oldType)
		{
			if (chartType == -1)
				chartType = newType;
			else
				chartType = 5;
		}

		if (chartType == 5 && !checkValidCombinationType(newType))
		{
			newType = 0;
			
			if (newType == oldType)
				chartType = newType;
		}

		return axesGroup.makePlotGroup(newType);
	}
	
	/**
	 * Only types 0, 1, 2 and 3 may appear in a mixed chart.
	 */
	public static boolean checkValidCombinationType(short chartType)
	{
		return (chartType == 0 ||  
				chartType == 1 || 
				chartType == 2 || 
				chartType == 3);
	}

	/**
	 * Reads one chart-type element into its plot group: axis ids, series, group-level shapes, bar,
	 * pie, stock and split settings, and finally links the group to its axes group. The order
	 * matters in two places: grouping is read before c:barDir can change the type, and c:splitType
	 * is read before c:splitPos, whose meaning depends on it.
	 */
	private void parsePlotGroup(TB plot, RB plotGroup, Element grpNode)
	throws ResourceException
	{
		// This local shadows the chartType field and holds the type the group was created with.
		short chartType = plotGroup.getType();
		int axesCount = 0;
		PlotAxesGroup axesImpl = null;
		D_2 axis;

		ArrayList matchingSeries = new ArrayList();

		// A gap width of 150 applies unless c:gapWidth is present.
		plotGroup.setGapWidth(150);
		
		int key;
		NodeList axesNodes = J_2.getChildNodesByTagName(grpNode, "c:axId");
		
		if (axesNodes != null)
		{
			for (int i=0; i<axesNodes.getLength(); ++i)
	        {
	            key = J_2.getAttributeAsInt((Element)axesNodes.item(i), "val");
				if (axesCount == 0)
				{
					// The first id selects the axes group: the group of an axis already registered
					// under that key, or a new one. Later ids in the same element add that group's
					// Y and then Z axes; for example ids 10, 20, 30 register X, Y and Z under
					// "10", "20" and "30".
					axesImpl = (axesByKey.get(String.valueOf(key)) != null) ? ((D_2) axesByKey.get(String.valueOf(key))).getAxes() : plot.createAxesImpl(0);
		
		        	if (!axisList.contains(axesImpl))
		        		axisList.add(axesImpl);
						
					axis = axesImpl.getXAxisImpl();
				}
				else
				{
					switch (axesCount)
					{
						case 1:
							axis = axesImpl.getYAxisImpl();
							break;
			
						default:
							axis = axesImpl.getZAxisImpl();
					}	
				}
				
				// Each id is stored as a string key, so a key already present is overwritten with
				// the axis found here.
				axesByKey.put(String.valueOf(key), axis);
				++axesCount;	
			}
		}

		NodeList seriesNodes = J_2.getChildNodesByTagName(grpNode, "c:ser");
		
		if (seriesNodes != null)
		{
			for (int i=0; i<seriesNodes.getLength(); ++i)
	        {
	        	// Series are created and attached in document order; the read info is kept so
	        	// group-level shapes can skip series with their own c:shape.
	        	SeriesReadInfo ri = parseSeries(plot, (Element)seriesNodes.item(i));
	        	matchingSeries.add(ri);
	        	
	        	plotGroup.addSeries(ri.getSeries());
	        }
		}
		
		
		// A group-level c:shape is applied to every series that had none of its own; with several
		// such elements each is applied in turn, so the last one decides.
		NodeList manualDataPoints = J_2.getChildNodesByTagName(grpNode, "c:shape");
		
		if (manualDataPoints != null)
		{
			for (int i=0; i<manualDataPoints.getLength(); ++i)
	        {
				key = parseShapeType(J_2.getAttribute((Element)manualDataPoints.item(i), "val"));
				
				for (int j=0; j<matchingSeries.size(); ++j)
				{
					SeriesReadInfo ri = (SeriesReadInfo)matchingSeries.get(j);
					
					if (!ri.isShaped())
						applyShape(ri.getSeries(), key);
				}
	        }
		}

		Element el =  J_2.getChildNodeByTagName(grpNode, "c:varyColors");
		
		if (el != null)
			plotGroup.setVaryColors(J_2.getAttributeAsBoolean(el, "val"));
		
		el = J_2.getChildNodeByTagName(grpNode, "c:dropLines");
		
		if (el != null)
		{
			parseLine(plotGroup.getStockDropLines().getRWLine(),
					el);
		}
		
		el = J_2.getChildNodeByTagName(grpNode, "c:gapDepth");
		
		if (el != null)
			plotGroup.setGapDepth(J_2.getAttributeAsInt(el, "val"));			
		
		el = J_2.getChildNodeByTagName(grpNode, "c:grouping");
		
		// Bar and column groups (types 4 and 0) also accept "standard", which turns clustering
		// off; other types react only to percentStacked and stacked, and "clustered" or a missing
		// value changes nothing in either branch.
		if (el != null)
		{
			if (chartType != 4 && chartType != 0)
			{
				switch (parseGrouping(J_2.getAttribute(el, "val")))
				{
					case 1: 
					{
						plotGroup.setPercent(true);
						plotGroup.setStacked(true);
						break;
					}
					case 2: plotGroup.setStacked(true);
						break;						
				}
			}
			else
			{
				switch (parseGrouping(J_2.getAttribute(el, "val")))
				{
					case 0:
						break;
					case 1:
					{
						plotGroup.setPercent(true);
						plotGroup.setStacked(true);
						break;
					}
					case 2: 
						plotGroup.setStacked(true);
						break;
					case 3: 
						plotGroup.setClustered(false);
						break;
					case 4:
						plotGroup.setClustered(false);
						break;						
				}
			}
		}
		
		el = J_2.getChildNodeByTagName(grpNode, "c:barDir");
		
		if (el != null)
		{
			// "bar", a missing val or an unknown val switches the group to type 4; only "col"
			// leaves the type unchanged.
			if (parseBarDirection(J_2.getAttribute(el, "val")) == barDirectionBar)
				plotGroup.setType((short)4);
		}
		
		el = J_2.getChildNodeByTagName(grpNode, "c:gapWidth");

		if (el != null)
			plotGroup.setGapWidth(J_2.getAttributeAsInt(el, "val"));
		
		el = J_2.getChildNodeByTagName(grpNode, "c:overlap");

		// The overlap value is stored negated as the bar gap ratio, so overlap 25 gives -25.
		if (el != null)
			plotGroup.setBarGapRatio(-J_2.getAttributeAsInt(el, "val"));
		
		el = J_2.getChildNodeByTagName(grpNode, "c:serLines");

		if (el != null)
			parseLine(plotGroup.getSeriesLines().getRWLine(), el);		
		
		el = J_2.getChildNodeByTagName(grpNode, "c:bubbleScale");
		if (el != null)
			plotGroup.setBubbleScale(J_2.getAttributeAsInt(el, "val"));
		
		el = J_2.getChildNodeByTagName(grpNode, "c:firstSliceAng");
		if (el != null)
			plotGroup.setFirstSliceAngle(J_2.getAttributeAsInt(el, "val"));
		
		el = J_2.getChildNodeByTagName(grpNode, "c:holeSize");
		if (el != null)
			plotGroup.setHoleSize(J_2.getAttributeAsInt(el, "val"));
		
		el = J_2.getChildNodeByTagName(grpNode, "c:hiLowLines");
		
		if (el != null)
			parseLine(plotGroup.getStockHighLowLines().getRWLine(), el);
		
		el = J_2.getChildNodeByTagName(grpNode, "c:upDownBars");
		
		if (el != null)
			parseUpDownBars(plotGroup, el);
		
		el = J_2.getChildNodeByTagName(grpNode, "c:custSplit");
		if (el != null)
			parseCustomSplit(plotGroup, el);

		el = J_2.getChildNodeByTagName(grpNode, "c:ofPieType");
		// "bar", and any missing or unknown value, makes the group bar-of-pie; only "pie" clears
		// it.
		if (el != null)
			plotGroup.setBarOfPie(parseBarPieType(J_2.getAttribute(el, "val")) == barDirectionDefault);
		
		el = J_2.getChildNodeByTagName(grpNode, "c:secondPieSize");
		if (el != null)
			plotGroup.setSecondPieSize(J_2.getAttributeAsInt(el, "val"));
		
		// Stays -1 when c:splitType is absent; a later c:splitPos is then ignored because no case
		// matches.
		short splitType = -1;
		
		el = J_2.getChildNodeByTagName(grpNode, "c:splitType");
		
		if (el != null)
		{			
			splitType = parseSplitType(J_2.getAttribute(el, "val"));
			
			if (splitType == autoSplitType)
				plotGroup.setAutoSplit(true);
			else
				plotGroup.setSplitType(splitType);
		}

		// c:splitPos is read as a percent (type 2), a position (type 0) or a double value (type
		// 1); for custom (3) or automatic splits it is ignored.
		el = J_2.getChildNodeByTagName(grpNode, "c:splitPos");
		
		if (el != null)
		{
			switch(splitType)
			{
				case 2:
					plotGroup.setSplitPercent(J_2.getAttributeAsInt(el, "val"));
					break;
				case 0:
					plotGroup.setSplitPosition(J_2.getAttributeAsInt(el, "val"));
					break;
				case 1:
					plotGroup.setSplitValue(J_2.getAttributeAsDouble(el, "val"));
					break;
			}
		}
		
		// The group is linked to an axes group only when it had at least one c:axId.
		if (axesImpl != null)
		{
			plotGroup.setAxes(axesImpl);
			axesImpl.addPlotGroup(plotGroup);	
		}
	}
	// The split type as the model keeps it: 0 position, 1 value, 2 percent, 3 custom, -1 automatic.
	private short parseSplitType(String splitType)
	{
		if (splitType != null)
		{
			if (splitType.equalsIgnoreCase("auto"))
				return -1;
			else if (splitType.equalsIgnoreCase("cust"))
				return 3;
			else if (splitType.equalsIgnoreCase("percent"))
				return 2;
			else if (splitType.equalsIgnoreCase("pos"))
				return 0;
			else if (splitType.equalsIgnoreCase("val"))
				return 1;
		}
		
		return -1;
	}
	/**
	 * Maps c:ofPieType: "bar" 0, "pie" 1; null or any other text gives 0.
	 */
	private int parseBarPieType(String bType)
	{
		if (bType != null)
		{
			if (bType.equalsIgnoreCase("bar"))
				return 0;
			else if (bType.equalsIgnoreCase("pie"))
				return 1;
		}
		
		return 0;
	}
	/**
	 * Maps c:shape values to box 1, cone 2, coneToMax 3, cylinder 4, pyramid 5, pyramidToMax 6,
	 * case-insensitively; null or any other text gives 0.
	 */
	private int parseShapeType(String shape)
	{
		if (shape != null)
		{
			if (shape.equalsIgnoreCase("box"))
				return 1;
			if (shape.equalsIgnoreCase("cone"))
				return 2;
			if (shape.equalsIgnoreCase("coneToMax"))
				return 3;
			if (shape.equalsIgnoreCase("cylinder"))
				return 4;
			if (shape.equalsIgnoreCase("pyramid"))
				return 5;
			if (shape.equalsIgnoreCase("pyramidToMax"))
				return 6;
		}
		return 0;
	}
	/**
	 * Applies a shape code from parseShapeType to a series: 1 sets top ratio 100 and 4 sides, 2
	 * and 3 set top ratio 1 and 48 sides, 4 sets only 48 sides, 5 and 6 set top ratio 1 and 4
	 * sides, and 0 or any other code changes nothing.
	 */
	private void applyShape(QD rws, int shape)
	{		
		switch (shape)
		{
			case 1:
			{//cone
				rws.setTopRatio(100);
				rws.setNumSides(4);
				break;
			}
			case 2:
			case 3:
			{//coneToMax, cylinder
				rws.setTopRatio(1);
				rws.setNumSides(48);
				break;
			}
			case 4:
			{//pyramid
				rws.setNumSides(48);
				break;
			}
			case 5:
			case 6:
			{//pyramidToMax
				rws.setTopRatio(1);
				rws.setNumSides(4);
				break;
			}
			default:
			{
			}
		}
	}
	/**
	 * Maps c:barDir: "bar" 0, "col" 1; null or any other text gives 0.
	 */
	private int parseBarDirection(String direction)
	{
		if (direction != null)
		{
			if (direction.equalsIgnoreCase("bar"))
				return 0;
			else if (direction.equalsIgnoreCase("col"))
				return 1;
		}
		
		return 0;
	}
	/**
	 * Maps c:grouping: clustered 0, percentStacked 1, stacked 2, standard 3; null or any other
	 * text gives 0.
	 */
	private int parseGrouping(String grouping)
	{
		if (grouping != null)
		{
			if (grouping.equalsIgnoreCase("clustered"))
				return 0;
			else if (grouping.equalsIgnoreCase("percentStacked"))
				return 1;
			else if (grouping.equalsIgnoreCase("stacked"))
				return 2;
			else if (grouping.equalsIgnoreCase("standard"))
				return 3;
		}
		
		return 0;
	}
	/**
	 * The custom split takes the val of the c:secondPiePt child.
	 */
	private void parseCustomSplit(RB plotGroup, Element customSplitNode)
	{
		plotGroup.setCustomSplit(J_2.getAttributeAsInt(J_2.getChildNodeByTagName(customSplitNode, "c:secondPiePt"), "val"));
	}
	/**
	 * The up and down bars are made visible whenever c:upDownBars exists, then each gets the shape
	 * properties of its own child element.
	 */
	private void parseUpDownBars(RB plotGroup, Element upDownBarsNode)
	{
		plotGroup.setUpDownBarsVisible(true);
		
    	Element subNode = J_2.getChildNodeByTagName(upDownBarsNode, "c:upBars");
    	
    	parseBackDrop((ZB)plotGroup.getStockUpBars(), subNode);
    	subNode = J_2.getChildNodeByTagName(upDownBarsNode, "c:downBars");		
		parseBackDrop((ZB)plotGroup.getStockDownBars(), subNode);
	}
	
	/**
	 * A line is made visible just because its element exists, then takes any c:spPr found inside
	 * that element.
	 */
	private void parseLine(FC.RWLineImpl line, Element lineNode)
	{
		line.setVisible(true);
		parseShapeProperties(line, lineNode);
	}
	
	/**
	 * Creates a series in the plot and reads each child of c:ser in document order. Because
	 * formulas, names and markers use rws.getIndex(), c:idx must come before c:tx, c:cat, c:val
	 * and c:marker for them to reach the right series. Tag names are matched ignoring case here,
	 * unlike the exact matching in parsePlotArea.
	 */
	private SeriesReadInfo parseSeries(TB plot, Element serNode)
	throws ResourceException
	{
		QD rws = plot.createSeries();
		SeriesReadInfo ri = new SeriesReadInfo(rws);
		
		boolean addRws = true;
		
		NodeList children = serNode.getChildNodes();
		Element subEl;
		Node n;
		
		for (int j=0; j<children.getLength(); ++j)
		{
			n = children.item(j);
			if (n instanceof Element)
			{
				subEl = (Element)n;
				
				String tag = n.getNodeName();
				
				if (tag.equalsIgnoreCase("c:idx"))
				{
					rws.setIndex(J_2.getAttributeAsInt(subEl, "val"));
				}
				else if (tag.equalsIgnoreCase("c:cat"))
				{
					// c:cat and c:xVal both fill the series' categories, and c:val and c:yVal both
					// fill its values.
					parseCategories(rws, subEl);
				}
				else if (tag.equalsIgnoreCase("c:xVal"))
				{
					parseCategories(rws, subEl);
				}
				else if (tag.equalsIgnoreCase("c:order"))
				{
					int idx = J_2.getAttributeAsInt(subEl, "val");
					// An order is honored only when it lies from 0 up to but excluding the count
					// of c:ser elements in the whole document; for example with five series in the
					// file, order 4 is kept and order 7 is ignored, and such a series is appended
					// instead.
					if (idx >= 0 && idx < countSeriesNodes(serNode))
					{
						if (idx >= orderedSeries.size())
							orderedSeries.setSize(idx + 1);
						
						// A later series with the same order replaces the earlier one in that
						// slot.
						orderedSeries.set(idx, rws);
						
						addRws = false;
					}
				}
				else if (tag.equalsIgnoreCase("c:val"))
				{
					parseValues(rws, subEl);
				}
				else if (tag.equalsIgnoreCase("c:yVal"))				
				{
					parseValues(rws, subEl);
				}
				else if (tag.equalsIgnoreCase("c:tx"))
				{
					parseSeriesName(rws, subEl);
				}
				else if (tag.equalsIgnoreCase("c:dLbls"))
				{
					parseDataLabels(rws, subEl);
					ri.markDataLabels();
				}
				else if (tag.equalsIgnoreCase("c:errBars"))
				{
					parseErrorBars(rws, subEl);					
				}
				else if (tag.equalsIgnoreCase("c:trendline"))
				{
					parseTrendline(rws.addTrendline(), subEl);
				}
				else if (tag.equalsIgnoreCase("c:invertIfNegative"))
				{
					rws.setInvertNegative(J_2.getAttributeAsBoolean(subEl, "val"));
				}
				else if (tag.equalsIgnoreCase("c:bubbleSize"))
				{
					parseBubbleSize(rws, subEl);
				}
				else if (tag.equalsIgnoreCase("c:marker"))
				{
					parseMarker(rws.m_marker, subEl, rws.getIndex());
				}
				else if (tag.equalsIgnoreCase("c:explosion"))
				{
					rws.setExplosion(J_2.getAttributeAsInt(subEl, "val"));
				}
				else if (tag.equalsIgnoreCase("c:dPt"))
				{
					parseDataPoint(rws, subEl);
				}
				else if (tag.equalsIgnoreCase("c:shape"))
				{
					applyShape(rws, parseShapeType(J_2.getAttribute(subEl, "val")));
					ri.markShape();
				}
				else if (tag.equalsIgnoreCase("c:spPr"))
				{
					// The whole c:ser node is passed because parseShapeProperties looks up its
					// c:spPr child itself.
					parseBackDrop(rws.getBackDrop(), serNode);
				}
			}
		}
		
		// Series without a usable order are appended after the current end of the vector.
		if (addRws)
			orderedSeries.add(rws);
		
		return ri;
	}
	
	/**
	 * Counts c:ser elements anywhere in the owning document, not only in the current plot group;
	 * without an owner document the count is 0.
	 */
	private int countSeriesNodes(Element serNode)
	{
		Document doc = serNode.getOwnerDocument();
		
		return (doc != null) ? doc.getElementsByTagName("c:ser").getLength() : 0;
	}
	
	
	/**
	 * Reads a c:dPt override: a point is created for the c:idx value and given its own backdrop.
	 * Explosion, invert-if-negative and marker apply to that point, and a missing c:spPr clears
	 * the point's format instead.
	 */
	private void parseDataPoint(QD series, Element dataPointNode)
	{
		QI point = null;
		
		Element idxNode = J_2.getChildNodeByTagName(dataPointNode, "c:idx");
		
		int idx = 0;
		
		if (idxNode != null)
		{
			point = series.createDataPoint(J_2.getAttributeAsInt(idxNode, "val"));
			point.createBackDrop();
		}
			
		Element el = J_2.getChildNodeByTagName(dataPointNode, "c:explosion");
		
		if (el != null)
			point.setExplosion(J_2.getAttributeAsInt(el, "val"));
		
		el = J_2.getChildNodeByTagName(dataPointNode, "c:invertIfNegative");
		if (J_2.getChildNodeByTagName(dataPointNode, "c:invertIfNegative") != null)
			point.setInvertNegative(J_2.getAttributeAsBoolean(el, "val"));
		
		el = J_2.getChildNodeByTagName(dataPointNode, "c:marker");
		
		if (el != null)
			parseMarker(point.createMarker(), el, series.getIndex());
		
		el = J_2.getChildNodeByTagName(dataPointNode, "c:spPr");
		
		if (el != null)
			parseBackDrop(point.getBackDropImpl(), dataPointNode);
		else
			point.clearFormat();
	}
	
	/**
	 * Reads a marker's size, symbol and shape properties into the marker object the format hands
	 * out for the series index.
	 */
	private void parseMarker(MarkerFormat markerImpl, Element markerNode, int ser)
	{
		MarkerFormat.RWMarkerImpl marker = markerImpl.getRWMarker(ser);
		
		Element el = J_2.getChildNodeByTagName(markerNode, "c:size");
		
		if (el != null)
			marker.setSize(J_2.getAttributeAsInt(el, "val"));
		
		el = J_2.getChildNodeByTagName(markerNode, "c:symbol");
		
		if (el != null)
		{
			marker.setStyle(parseMarkerSymbol(J_2.getAttribute(el, "val")));			
		}
		
		parseShapeProperties(marker, markerNode);
	}
	
	/**
	 * Maps c:symbol values to codes; "none" and "picture" both give 0, as do null and any unknown
	 * text, and for example "circle" gives 8.
	 */
	private short parseMarkerSymbol(String symbol)
	{
		if (symbol != null)
		{
			if (symbol.equalsIgnoreCase("circle"))
				return 8;
			else if (symbol.equalsIgnoreCase("dash"))
				return 7;
			else if (symbol.equalsIgnoreCase("diamond"))
				return 2;
			else if (symbol.equalsIgnoreCase("dot"))
				return 6;
			else if (symbol.equalsIgnoreCase("none") || symbol.equalsIgnoreCase("picture"))
				return 0;
			else if (symbol.equalsIgnoreCase("plus"))
				return 9;
			else if (symbol.equalsIgnoreCase("square"))
				return 1;
			else if (symbol.equalsIgnoreCase("star"))
				return 5;
			else if (symbol.equalsIgnoreCase("triangle"))
				return 3;
			else if (symbol.equalsIgnoreCase("x"))
				return 4;
		}
		
		return 0;
	}
	
	/**
	 * Bubble sizes use the same numeric path as values, under bubbleSizeKind.
	 */
	private void parseBubbleSize(QD rws, Element bubbleNode)
	throws ResourceException
	{
		parseNumericData(bubbleNode, rws, bubbleSizeKind);
	}
	
	private void parseValues(QD rws, Element valNode)
	throws ResourceException	
	{
		parseNumericData(valNode, rws, numericValueKind);
	}
	
	/**
	 * Categories may come from a multi-level or plain string reference, a string literal, or
	 * numeric data. The plain c:strRef is read after c:multiLvlStrRef, so when both appear its
	 * formula is the one set last.
	 */
	private void parseCategories(QD rws, Element catNode)
	throws ResourceException
	{
		Element el = J_2.getChildNodeByTagName(catNode, "c:multiLvlStrRef");
		
		if (el != null)
		{
			String ref = getFormulaText(el);
			
			// References are converted through the package's xlsx director before they are stored
			// as formulas.
			ref = xlsxSource.getXlsxDirector().convertReference(ref);

			dataSource.setValueFormula(rws.getIndex(), categoryKind, ref);
		}
		
		el = J_2.getChildNodeByTagName(catNode, "c:strRef");
		
		if (el != null)
		{
			String ref = getFormulaText(el);
			
			ref = xlsxSource.getXlsxDirector().convertReference(ref);
			
			dataSource.setValueFormula(rws.getIndex(), categoryKind, ref);
		}
		
		el = J_2.getChildNodeByTagName(catNode, "c:strLit");
		
		if (el != null)
			parseValueArray(dataSource, rws.getIndex(), categoryKind, textKind, el);
		
		if (J_2.getChildNodeByTagName(catNode, "c:numLit") != null)
			parseNumericData(catNode, rws, categoryKind);
		
		if (J_2.getChildNodeByTagName(catNode, "c:numRef") != null)
			parseNumericData(catNode, rws, categoryKind);
	}
	
	/**
	 * Returns the text of a c:f child when there is one, otherwise the text of the node itself.
	 */
	private String getFormulaText(Element node)
	{
		Element el = J_2.getChildNodeByTagName(node, "c:f");
		
		if (el != null)
			return J_2.getValue(el);
		
		return J_2.getValue(node);
	}
	
	/**
	 * A c:numRef becomes a converted formula for the given data kind, and a c:numLit becomes a
	 * literal array of doubles; when both are present both are stored, the literal last.
	 */
	private void parseNumericData(Element numNode, QD rws, int kind)
	throws ResourceException
	{
		Element refNode = J_2.getChildNodeByTagName(numNode, "c:numRef");
		
		if (refNode != null)
		{
			String ref = getFormulaText(refNode);
			
			ref = xlsxSource.getXlsxDirector().convertReference(ref);
			
			dataSource.setValueFormula(rws.getIndex(), kind, ref);
		}
		
		refNode = J_2.getChildNodeByTagName(numNode, "c:numLit");
		
		if (refNode != null)
			parseValueArray(dataSource, rws.getIndex(), kind, doubleValueKind, refNode);		
	}
	
	/**
	 * Copies each trendline child that is present onto the trendline, then its line properties;
	 * absent children leave the trendline's values as they were.
	 */
	private void parseTrendline(AF trendline, Element trendNode)
	throws ResourceException
	{
		Element el = J_2.getChildNodeByTagName(trendNode, "c:backward");
		if (el != null)
			trendline.setForecastBackward(J_2.getAttributeAsDouble(el, "val"));
		
		el = J_2.getChildNodeByTagName(trendNode, "c:dispEq");
		if (el != null)
			trendline.setDisplayEquation(J_2.getAttributeAsBoolean(el, "val"));
		

		el = J_2.getChildNodeByTagName(trendNode, "c:dispRSqr");
		if (el != null)
			trendline.setDisplayRSquared(J_2.getAttributeAsBoolean(el, "val"));

		el = J_2.getChildNodeByTagName(trendNode, "c:forward");
		if (el != null)
			trendline.setForecastForward(J_2.getAttributeAsDouble(el, "val"));

		el = J_2.getChildNodeByTagName(trendNode, "c:intercept");
		if (el != null)
		{
			trendline.setIntercept(J_2.getAttributeAsDouble(el, "val"), false, false);
		}

		el = J_2.getChildNodeByTagName(trendNode, "c:name");
		if (el != null)
		{
			trendline.setName(J_2.getValue(el), false, false);
		}

		el = J_2.getChildNodeByTagName(trendNode, "c:order");
		if (el != null)
			trendline.setOrder(J_2.getAttributeAsInt(el, "val"));

		el = J_2.getChildNodeByTagName(trendNode, "c:period");
		if (el != null)
			trendline.setPeriod(J_2.getAttributeAsInt(el, "val"));

		el = J_2.getChildNodeByTagName(trendNode, "c:trendlineType");
		if (el != null)
			trendline.setType(parseTrendlineType(J_2.getAttribute(el, "val")));
		
		parseShapeProperties(trendline.getRWLine(), trendNode);
	}
	/**
	 * Maps c:trendlineType: exp 1, linear -1, log 2, movingAvg 4, poly 0, power 3; null or any
	 * other text gives 0, the same as poly.
	 */
	private short parseTrendlineType(String tType)
	{
		if (tType != null)
		{
			if (tType.equalsIgnoreCase("exp"))
				return 1;
			else if (tType.equalsIgnoreCase("linear"))
				return -1;
			else if (tType.equalsIgnoreCase("log"))
				return 2;
			else if (tType.equalsIgnoreCase("movingAvg"))
				return 4;
			else if (tType.equalsIgnoreCase("poly"))
				return 0;
			else if (tType.equalsIgnoreCase("power"))
				return 3;
		}
		
		return 0;
	}
	
	/**
	 * Reads c:errBars into one or two error bar objects chosen by direction and bar type, which
	 * default to y and both. The value type must be present for any bar to be made; without
	 * c:errValType the end cap and value settings find no bar to apply to.
	 */
	private void parseErrorBars(QD rws, Element errBarsNode)
	throws ResourceException
	{
		int errType = errBoth;
		int errDir = errDirY;
		

		CZ primaryErrorBars = null;
		CZ secondaryErrorBars = null;

		Element el = J_2.getChildNodeByTagName(errBarsNode, "c:errDir");
		
		if (el != null)
			errDir = parseErrDir(J_2.getAttribute(el, "val"));		
		
		el = J_2.getChildNodeByTagName(errBarsNode, "c:errBarType");
		
		if (el != null)
			errType = parseErrBarType(J_2.getAttribute(el, "val"));		
		
		el = J_2.getChildNodeByTagName(errBarsNode, "c:errValType");
		
		if (el != null)
		{
			int valType = parseErrValType(J_2.getAttribute(el, "val"));
			
			// Custom and standard-error values end parsing here, so such error bars are left
			// unchanged.
			if (valType == intValueKind || valType == stdErrType)
				return;
			
			if (errType == errBoth)
			{
				// The x direction uses bars 1 (plus side) and 2 (minus side), the y direction bars
				// 3 and 4; for example errDir x with errBarType plus fetches only bar 1.
				primaryErrorBars = rws.getErrorBar((errDir != errDirY) ? 1 : 3);
				
				secondaryErrorBars = rws.getErrorBar((errDir != errDirY) ? 2 : 4);
			}
			else if (errType == errPlus)
			{
				primaryErrorBars = rws.getErrorBar((errDir != errDirY) ? 1 : 3);
			}
			else if (errType == errMinus)
			{
				secondaryErrorBars = rws.getErrorBar((errDir != errDirY) ? 2 : 4);
			}				
				
			if (primaryErrorBars != null)
			{
				primaryErrorBars.setVisible(true);
				primaryErrorBars.setValueType(valType);
			}
			
			if (secondaryErrorBars != null)
			{
				secondaryErrorBars.setVisible(true);
				secondaryErrorBars.setValueType(valType);
			}
		}
		
		el = J_2.getChildNodeByTagName(errBarsNode, "c:noEndCap");
		
		if (el != null)
		{
			boolean noEndCap = J_2.getAttributeAsBoolean(el, "val");
			
			if (primaryErrorBars != null)
				primaryErrorBars.setShowEndCap(!noEndCap);
			
			if (secondaryErrorBars != null)
				secondaryErrorBars.setShowEndCap(!noEndCap);
		}
		
		el = J_2.getChildNodeByTagName(errBarsNode, "c:val");
		if (el != null)
		{
			double val = J_2.getAttributeAsDouble(el, "val");
			
			if (primaryErrorBars != null)
				primaryErrorBars.setValue(val);
			
			if (secondaryErrorBars != null)
				secondaryErrorBars.setValue(val);			
		}

		// Line properties go to the primary bar when there is one, otherwise to the secondary.
		if (primaryErrorBars != null)
			parseShapeProperties(primaryErrorBars.getRWLine(), errBarsNode);
		else if (secondaryErrorBars != null)
			parseShapeProperties(secondaryErrorBars.getRWLine(), errBarsNode);
	}
	/**
	 * Maps c:errValType: cust 0, percentage 1, fixedVal 2, stdDev 3, stdErr 4; null or any other
	 * text gives 0.
	 */
	private int parseErrValType(String valType)
	{
		if (valType != null)
		{
			if (valType.equalsIgnoreCase("cust"))
				return 0;
			else if (valType.equalsIgnoreCase("fixedVal"))
				return 2;
			else if (valType.equalsIgnoreCase("percentage"))
				return 1;
			else if (valType.equalsIgnoreCase("stdDev"))
				return 3;
			else if (valType.equalsIgnoreCase("stdErr"))
				return 4;
		}
		
		return 0;
	}
	/**
	 * Maps c:errDir: "x" 0, "y" 1; null or any other text gives 0.
	 */
	private int parseErrDir(String dir)
	{
		if (dir != null)
		{
			if (dir.equalsIgnoreCase("x"))
				return 0;
			else if (dir.equalsIgnoreCase("y"))
				return 1;
		}
		
		return 0;
	}
	/**
	 * Maps c:errBarType: both 0, minus 1, plus 2; null or any other text gives 0.
	 */
	private int parseErrBarType(String barType)
	{
		if (barType != null)
		{
			if (barType.equalsIgnoreCase("both"))
				return 0;
			else if (barType.equalsIgnoreCase("minus"))
				return 1;
			else if (barType.equalsIgnoreCase("plus"))
				return 2;
		}
		
		return 0;
	}
	
	/**
	 * Reads c:dLbls: a single-label override, leader line visibility and line properties, then the
	 * fields shared with single labels.
	 */
	private void parseDataLabels(QD series, Element dataLabelsNode)
	{
		MI tlabel = series.getDataLabel();
		
		Element el = J_2.getChildNodeByTagName(dataLabelsNode, "c:dLbl");
		
		if (el != null)
			parseDataLabel(series, el);
		
		el = J_2.getChildNodeByTagName(dataLabelsNode, "c:showLeaderLines");
		
		//leader lines
		if (el != null)
			tlabel.getLeaderLines().setVisible(J_2.getAttributeAsBoolean(el, "val"));
		
		el = J_2.getChildNodeByTagName(dataLabelsNode, "c:leaderLines");

		if (el != null)
			parseShapeProperties(tlabel.getLeaderLines().getRWLine(), el);				
		
		parseDataLabelFields(dataLabelsNode, tlabel);
	}
	
	/**
	 * Reads the fields c:dLbls and c:dLbl share: deletion, position, separator, show flags, number
	 * format, then text and shape properties. Each show flag that is on adds its own code: bubble
	 * size 16, category name 2, percent 8, series name 1, value 4, so showVal with showCatName
	 * adds 4 and 2.
	 */
	private void parseDataLabelFields(Element labelsNode, MI tlabel)
	{
		//delete
		Element el = J_2.getChildNodeByTagName(labelsNode, "c:delete");
		
		if (el != null)		
		{
			if (J_2.getAttributeAsBoolean(el, "val"))
				tlabel.delete();
		}
		
		el = J_2.getChildNodeByTagName(labelsNode, "c:dLblPos");
		
		if (el != null)
			tlabel.setPosition(parseLabelPosition(J_2.getAttribute(el, "val")));
		
		el = J_2.getChildNodeByTagName(labelsNode, "c:separator");
		
		if (el != null)
			tlabel.setSeparator(J_2.getValue(el));
		
		//showBubbleSize
		if (isOn(J_2.getChildNodeByTagName(labelsNode, "c:showBubbleSize")))
			tlabel.addShowType((short)16);
				
		//showCatName
		if (isOn(J_2.getChildNodeByTagName(labelsNode, "c:showCatName")))
			tlabel.addShowType((short)2);
				
		//showPercent
		if (isOn(J_2.getChildNodeByTagName(labelsNode, "c:showPercent")))
			tlabel.addShowType((short)8);
						
		//showSerName
		if (isOn(J_2.getChildNodeByTagName(labelsNode, "c:showSerName")))
			tlabel.addShowType((short)1);
						
		//showVal
		if (isOn(J_2.getChildNodeByTagName(labelsNode, "c:showVal")))
			tlabel.addShowType((short)4);
		
		el = J_2.getChildNodeByTagName(labelsNode, "c:numFmt");
		
		if (el != null)
			parseNumFormat(tlabel.getLabelImpl(), el);		
		
		parseTextProperties(tlabel.getLabelImpl(), labelsNode);
		parseLabelProperties(tlabel.getLabelImpl(), labelsNode);
	}
	
	/**
	 * Builds a value format from the formatCode text. When the format text does not parse, the
	 * scanner is restarted and its full text kept as the bad-format text, so the label still
	 * receives a format.
	 */
	private void parseNumFormat(MZ label, Element numFmtNode)
	{
		String code;
		
		if (J_2.hasAttribute(numFmtNode, "formatCode"))
		{
			code = J_2.getAttribute(numFmtNode, "formatCode");
			
			if (code != null)
			{
				XJ sp = new XJ(dataSource.getGroup(), new R_2(code));
				GS fmt = new GS();
				
				if (!fmt.parse(dataSource.getGroup(), sp, null, dataSource.getGroup().getBasicLocaleInfo(1073741828)))
				{
					sp.restart();
					fmt.m_cbBadFormat = new R_2(sp.toString());
				}
				
				label.setValueFormat(dataSource.m_fcChart.makeValueFormat(fmt));
			}
		}
		
		// sourceLinked is applied separately, so it is set even when formatCode is absent.
		if (J_2.hasAttribute(numFmtNode, "sourceLinked"))
			label.setValueFormatLinked(J_2.getAttributeAsBoolean(numFmtNode, "sourceLinked"));
	}
	
	/**
	 * Maps c:dLblPos: outEnd 1, inEnd 2, ctr 3, inBase 4, t 5, b 6, l 7, r 8, bestFit 9; null or
	 * any other text gives 0.
	 */
	private short parseLabelPosition(String pos)
	{
		if (pos != null)
		{
			if (pos.equalsIgnoreCase("b"))
				return 6;
			else if (pos.equalsIgnoreCase("bestFit"))
				return 9;
			else if (pos.equalsIgnoreCase("ctr"))
				return 3;
			else if (pos.equalsIgnoreCase("inBase"))
				return 4;
			else if (pos.equalsIgnoreCase("inEnd"))
				return 2;
			else if (pos.equalsIgnoreCase("l"))
				return 7;
			else if (pos.equalsIgnoreCase("outEnd"))
				return 1;
			else if (pos.equalsIgnoreCase("r"))
				return 8;
			else if (pos.equalsIgnoreCase("t"))
				return 5;
		}
		
		return 0;
	}
	
	/**
	 * Reads one c:dLbl: a label is created for its c:idx value, then its layout, text source and
	 * shared fields are read into it.
	 */
	private void parseDataLabel(QD series, Element leafNode)
	{
		MI label = null;
		
		Element el = J_2.getChildNodeByTagName(leafNode, "c:idx");
		
		if (el != null)
			label = series.createDataLabel(J_2.getAttributeAsInt(el, "val"));
		
		parseLayout(label.getLabelImpl(), leafNode);
		parseTextSource(label.getLabelImpl(), leafNode);
		parseDataLabelFields(leafNode, label);
	}
	
	/**
	 * A series name may be a converted c:strRef formula, a literal c:v text, or both, the literal
	 * stored last.
	 */
	private void parseSeriesName(QD rws, Element serieNode)
	{
		Element node = J_2.getChildNodeByTagName(serieNode, "c:strRef");
		
		if (node != null)
		{
			String ref = getFormulaText(node);
			
			ref = xlsxSource.getXlsxDirector().convertReference(ref);
			dataSource.setValueFormula(rws.getIndex(), textValueKind, ref);
		}
		
		node = J_2.getChildNodeByTagName(serieNode, "c:v");
		
		if (node != null)
			dataSource.setValueText(rws.getIndex(), textValueKind, J_2.getValue(node));
	}
	
	/**
	 * Reads one axis element into the axis registered under its c:axId, setting scale kind,
	 * default tick style, scaling, crossing, gridlines, ticks, title, labels and scale details. It
	 * returns that axis so parsePlotArea can tell whether a value axis has been seen;
	 * bAddSecondary then moves a later value axis to a non-primary group.
	 */
	private D_2 parseAxis(int scaleType, boolean bAddSecondary, Element axisNode)	 
	throws ResourceException
	{
		D_2 axis = null;
		short type = 0;
		
		D_2 crossPointAxis = null;
		
		int crossPointAxisId = -1;
		
		int axisId;
		Element el = J_2.getChildNodeByTagName(axisNode, "c:axId");
		
		if (el != null)
		{
			axisId = J_2.getAttributeAsInt(el, "val");			
			// An axis id missing from axesByKey means no plot group registered it, and parsing
			// stops with an AssertionError.
			axis = (D_2)axesByKey.get(String.valueOf(axisId));
			
			if (axis == null)
				throw new AssertionError();
			
			type = axis.getType();
			
			// Only value-type axes read after the first value axis are moved to a non-primary axes
			// group.
			if (type == valueAxisType && bAddSecondary)
	        	axis.getAxes().setPrimary(false);
			
			axis.setScaleType((short)scaleType);
			
			// The default tick style is set first so that c:majorTickMark, read later, can replace
			// it.
			axis.setMajorTickStyle(defaultTickStyle);
		}
		
		el = J_2.getChildNodeByTagName(axisNode, "c:crossAx");
		
		if (el != null)
		{
			crossPointAxisId = J_2.getAttributeAsInt(el, "val");
			
			crossPointAxis = (D_2)axesByKey.get(String.valueOf(crossPointAxisId));
			
			if (crossPointAxis == null)
				throw new AssertionError();
		}
		
		el = J_2.getChildNodeByTagName(axisNode, "c:scaling");
		
		if (el != null)
			parseScaling(axis, el);
		
		String val;
		
		el = J_2.getChildNodeByTagName(axisNode, "c:crosses");
		
		if (el != null)
		{
			// "max" and "min" set their flags on this axis's scale; any other value, such as
			// "autoZero", sets automatic intersection.
			val = J_2.getAttribute(el, "val");
			
			AxisScale as = axis.getScale();
			
			if (val.equalsIgnoreCase("max"))
				as.m_bCrossMax = true;
			else if (val.equalsIgnoreCase("min"))
				as.m_bCrossMin = true;
			else
				as.m_bAutoIntersection = true;
		}
		
		// The crossing point given by c:crossesAt is stored on the scale of the axis named by
		// c:crossAx, not on this axis.
		el = J_2.getChildNodeByTagName(axisNode, "c:crossesAt");
		if (el != null)
			crossPointAxis.getScale().setCrossesAt(J_2.getAttributeAsDouble(el, "val"));
		
		el = J_2.getChildNodeByTagName(axisNode, "c:majorGridlines");
		
		if (el != null)
			parseLine(axis.getMajorGrid().getRWLine(),
					el);
		
		el = J_2.getChildNodeByTagName(axisNode, "c:minorGridlines");
		
		if (el != null)
			parseLine(axis.getMinorGrid().getRWLine(),
					el);
		
		el = J_2.getChildNodeByTagName(axisNode, "c:majorTickMark");
		
		if (el != null)
			axis.setMajorTickStyle(parseTickMark(J_2.getAttribute(el, "val")));
		
		el = J_2.getChildNodeByTagName(axisNode, "c:minorTickMark");
		
		if (el != null)
			axis.setMinorTickStyle(parseTickMark(J_2.getAttribute(el, "val")));
		
		el = J_2.getChildNodeByTagName(axisNode, "c:tickLblPos");
		
		if (el != null)
			axis.setTickLabelPosition(parseTickLabelPos(J_2.getAttribute(el, "val")));
		
		el = J_2.getChildNodeByTagName(axisNode, "c:title");
		
		if (el != null)
		{
			JF mz = axis.getTitle();
			
			parseTitle(mz, null, el);
			
			// The title is stored as primary (0) unless this is a secondary value axis (1).
			int tType = 0;

			if ((type == valueAxisType) && bAddSecondary)
				tType = 1;

			dataSource.newRWChartRangeData().setAxisTitle(type, tType, mz.getBuffer().toString());
			
			// Titles on vertical axes get orientation type 2.
			if (axis.isVertical())
				mz.getTextStyle().setOrientationType(2);
		}		
		
		parseTextProperties(axis.getLabels(), axisNode);
		parseLabelProperties(axis.getLabels(), axisNode);
		
		el = J_2.getChildNodeByTagName(axisNode, "c:numFmt");
		
		if (el != null)
			parseNumFormat(axis.getLabels(), el);		
		
		// c:delete hides only a secondary value axis; on any other axis it has no effect here.
		if (isOn(J_2.getChildNodeByTagName(axisNode, "c:delete")))
			if ((type == valueAxisType) && bAddSecondary)
				axis.setVisible(false);
		
		// Scale details follow the scale kind passed in: category and series axes read label and
		// tick spacing, value axes read units and crossing, date axes read time units.
		switch (scaleType)
		{
			case 0:
				parseAxisSpacing(axisNode, axis.getCategoryScale());
				break;
			case 1:
			{
				X_2 spacing = null;
				
				// crossBetween is written only when the crossing axis has a category scale;
				// otherwise spacing stays null and it is skipped.
				if (crossPointAxis != null)
					if (crossPointAxis.getScale().getType() == categoryScaleType)
						spacing = crossPointAxis.getCategoryScale(); //category scale
					
				parseValueAxisScale(axisNode, axis.getValueScale(), spacing);			
				break;
			}
			case 2:
				parseDateAxis(axisNode, axis.getTimeScale());			
				break;
			case 3:
				parseAxisSpacing(axisNode, axis.getSeriesScale());
				break;
		}

		return axis;
	}
	/**
	 * Maps c:tickLblPos: high 2, low 1, nextTo 3, none 0; null or any other text gives 0.
	 */
	private short parseTickLabelPos(String pos)
	{
		if (pos != null)
		{
			if (pos.equalsIgnoreCase("high"))
				return 2;
			else if (pos.equalsIgnoreCase("low"))
				return 1;
			else if (pos.equalsIgnoreCase("nextTo"))
				return 3;
			else if (pos.equalsIgnoreCase("none"))
				return 0;
		}
		
		return 0;
	}
	/**
	 * Maps tick marks: cross 3, in 1, none 0, out 2; null or any other text gives 0.
	 */
	private short parseTickMark(String mark)
	{
		if (mark != null)
		{
			if (mark.equalsIgnoreCase("cross"))
				return 3;
			else if (mark.equalsIgnoreCase("in"))
				return 1;
			else if (mark.equalsIgnoreCase("none"))
				return 0;
			else if (mark.equalsIgnoreCase("out"))
				return 2;
		}
		
		return 0;
	}
	/**
	 * Label offset, tick label frequency and tick mark frequency are each set only when present.
	 */
	private void parseAxisSpacing(Element axisNode, UD space)
	throws ResourceException
	{
		Element el = J_2.getChildNodeByTagName(axisNode, "c:lblOffset");
		
		if (el != null)
			space.setOffset(J_2.getAttributeAsInt(el, "val"));
		
		el = J_2.getChildNodeByTagName(axisNode, "c:tickLblSkip");
		
		if (el != null)
			space.setTickLabelFrequency(J_2.getAttributeAsInt(el, "val"));
		
		el = J_2.getChildNodeByTagName(axisNode, "c:tickMarkSkip");
		
		if (el != null)
			space.setTickFrequency(J_2.getAttributeAsInt(el, "val"));
	}
	
	/**
	 * Maps c:crossBetween: "between" 0, "midCat" 1; null or any other text gives 0.
	 */
	private int parseCrossBetween(String between)
	{
		if (between != null)
		{
			if (between.equalsIgnoreCase("between"))
				return 0;
			else if (between.equalsIgnoreCase("midCat"))
				return 1;
		}
		
		return 0;
	}
	private void parseValueAxisScale(Element axisNode, NF valSpace, X_2 catSpace)
	throws ResourceException
	{
		Element el = J_2.getChildNodeByTagName(axisNode, "c:crossBetween");
		
		// "between" and a missing value set crossBetween to true; "midCat" sets false.
		if (el != null && catSpace != null)
			catSpace.setCrossBetween(parseCrossBetween(J_2.getAttribute(el, "val")) == betweenType);
		
		el = J_2.getChildNodeByTagName(axisNode, "c:majorUnit");
		if (el != null)
			valSpace.setMajorUnit(J_2.getAttributeAsDouble(el, "val"));
	
		el = J_2.getChildNodeByTagName(axisNode, "c:minorUnit");
		if (el != null)
			valSpace.setMinorUnit(J_2.getAttributeAsDouble(el, "val"));
		
		el = J_2.getChildNodeByTagName(axisNode, "c:dispUnits");
		
		if (el != null)
		{
			Element subNode = J_2.getChildNodeByTagName(el, "c:builtInUnit");
			
			if (subNode != null)
				valSpace.setValueScaleDisplayUnit(parseDisplayUnit(J_2.getAttribute(subNode, "val")), (short)0);
			
			subNode = J_2.getChildNodeByTagName(el, "c:custUnit");

			if (subNode != null)
			{
				// A custom unit passes -1 as the unit code together with the custom value cast to
				// short.
				int val = J_2.getAttributeAsInt(subNode, "val");
				valSpace.setValueScaleDisplayUnit((short)-1, (short)val);
			}
		}
	}
	/**
	 * Maps built-in display units from hundreds 1 up to trillions 9; null or any other text gives
	 * 0.
	 */
	private short parseDisplayUnit(String unit)
	{
		if (unit != null)
		{
			if (unit.equalsIgnoreCase("hundreds"))
				return 1;
			else if (unit.equalsIgnoreCase("thousands"))
				return 2;
			else if (unit.equalsIgnoreCase("tenThousands"))
				return 3;
			else if (unit.equalsIgnoreCase("hundredThousands"))
				return 4;
			else if (unit.equalsIgnoreCase("millions"))
				return 5;
			else if (unit.equalsIgnoreCase("tenMillions"))
				return 6;
			else if (unit.equalsIgnoreCase("hundredMillions"))
				return 7;
			else if (unit.equalsIgnoreCase("billions"))
				return 8;
			else if (unit.equalsIgnoreCase("trillions"))
				return 9;
		}
		
		return 0;
	}
	/**
	 * Major and minor units are read as doubles and truncated to int, so 2.7 becomes 2.
	 */
	private void parseDateAxis(Element axisNode, TimeScale timeSpace)
	throws ResourceException
	{
		Element el = J_2.getChildNodeByTagName(axisNode, "c:majorUnit");
		if (el != null)
			timeSpace.setMajorUnitInterval((int)J_2.getAttributeAsDouble(el, "val"));
	
		el = J_2.getChildNodeByTagName(axisNode, "c:minorUnit");
		if (el != null)
			timeSpace.setMinorUnitInterval((int)J_2.getAttributeAsDouble(el, "val"));
		
		el = J_2.getChildNodeByTagName(axisNode, "c:baseTimeUnit");
		
		if (el != null)
			timeSpace.setBaseUnit(parseTimeUnit(J_2.getAttribute(el, "val")));
		
		el = J_2.getChildNodeByTagName(axisNode, "c:majorTimeUnit");
		
		if (el != null)
			timeSpace.setMajorUnit(parseTimeUnit(J_2.getAttribute(el, "val")));
		
		el = J_2.getChildNodeByTagName(axisNode, "c:minorTimeUnit");
		
		if (el != null)
			timeSpace.setMinorUnit(parseTimeUnit(J_2.getAttribute(el, "val")));
	}
	/**
	 * Maps time units: days 3, months 5, years 7; null or any other text gives 0.
	 */
	private short parseTimeUnit(String unit)
	{
		if (unit != null)
		{
			if (unit.equalsIgnoreCase("days"))
				return 3;
			else if (unit.equalsIgnoreCase("months"))
				return 5;
			else if (unit.equalsIgnoreCase("years"))
				return 7;
		}
		
		return 0;
	}
	
	/**
	 * Reads orientation for any axis; minimum and maximum are read only when the scale type is 1
	 * (value scale) or 2 (time scale).
	 */
	private void parseScaling(D_2 axis, Element scalingNode)
	throws ResourceException
	{
		short axisType = axis.getScale().getType();
		
		Element el = J_2.getChildNodeByTagName(scalingNode, "c:orientation");
		if (el != null)
		{
        	int order = parseOrientation(J_2.getAttribute(el, "val"));
        	// "maxMin" and a missing or unknown orientation reverse the axis; only "minMax" keeps
        	// normal order.
        	axis.getScale().setReverseOrder(order == maxMinOrder);
		}
        
		switch (axisType)
		{
			case 1:
				parseValueScale(scalingNode, axis.getValueScale());
				break;
			case 2:
				parseLeaderLinesScale(scalingNode, axis.getTimeScale());
				break;
		}
	}
	/**
	 * The mere presence of c:logBase makes the scale logarithmic; its base is not read. Each bound
	 * present turns off its automatic setting before storing the value.
	 */
	private void parseValueScale(Element scalingNode, NF valueScale)
	throws ResourceException
	{
		if (J_2.getChildNodeByTagName(scalingNode, "c:logBase") != null)
			valueScale.setLogarithmic(true);
		
		Element el = J_2.getChildNodeByTagName(scalingNode, "c:max");
		
		if (el != null)
		{
			valueScale.setAutoMaximum(false);
			valueScale.setMaximum(J_2.getAttributeAsDouble(el, "val"));
		}
		
		el = J_2.getChildNodeByTagName(scalingNode, "c:min");
		
		if (el != null)
		{
			valueScale.setAutoMinimum(false);
			valueScale.setMinimum(J_2.getAttributeAsDouble(el, "val"));
		}	
	}
	private int parseOrientation(String sOrder)
	{
		if (sOrder != null)
		{
			if (sOrder.equalsIgnoreCase("maxMin"))
				return 0;
			else if (sOrder.equalsIgnoreCase("minMax"))
				return 1;
		}
		
		return 0;
	}
	/**
	 * Same min and max handling as parseValueScale, applied to a time scale.
	 */
	private void parseLeaderLinesScale(Element scalingNode, TimeScale leaderLinesScale)
	throws ResourceException
	{
		Element el = J_2.getChildNodeByTagName(scalingNode, "c:max");
		
		if (el != null)
		{
			leaderLinesScale.setAutoMaximum(false);
			leaderLinesScale.setMaximum(J_2.getAttributeAsDouble(el, "val"));
		}
		
		el = J_2.getChildNodeByTagName(scalingNode, "c:min");
		
		if (el != null)
		{
			leaderLinesScale.setAutoMinimum(false);
			leaderLinesScale.setMinimum(J_2.getAttributeAsDouble(el, "val"));
		}
	}
	
	private void parseView3D(View3DSettings threed, Element view3DNode)
	{
	}
	
	// An on/off element, on unless its val says off.
	private static boolean isOn(Element el)
	{
		return el != null && (J_2.getAttribute(el, "val") == null || J_2.getAttributeAsBoolean(el, "val"));
	}
	
	/**
	 * Only a c:manualLayout inside c:layout changes the label's location; an automatic layout
	 * leaves it alone.
	 */
	private void parseLayout(MZ label, Element layoutNode)
	{
		Element el = J_2.getChildNodeByTagName(layoutNode, "c:layout");
		
		if (el != null)
		{
			el = J_2.getChildNodeByTagName(el, "c:manualLayout");
				
			if (el != null)
				parseManualLayout(label, el);
		}
	}
	
	/**
	 * Reads manual layout children in document order into a new location. Each mode starts as
	 * factor and is updated by its mode element when that element comes first; in factor mode h,
	 * w, x and y set height, width and offsets, in edge mode bottom, right, X and Y. A mode
	 * element placed after its value has no effect on that value.
	 */
	private void parseManualLayout(MZ label, Element manualLayoutNode)
	{
		int hMode = factorMode;
		int wMode = factorMode;
		int xMode = factorMode;
		int yMode = factorMode;
		
		HC.RWLocation ar = label.createLocation();
		Element layout;
		
		NodeList children = manualLayoutNode.getChildNodes();
		
		for (int i=0; i<children.getLength(); ++i)
		{
			Node n = children.item(i);
			
			if (n instanceof Element)
			{
				layout = (Element)n;
				
				if ("c:hMode".equals(n.getNodeName()))
					hMode = parseModeValue(layout);
				else if ("c:h".equals(n.getNodeName()))
				{
					double h = J_2.getAttributeAsDouble(layout, "val");
			
					if (hMode == factorMode)
						ar.setHeight(h);
					else
						ar.setBottom(h);
				}
				else if ("c:wMode".equals(n.getNodeName()))
					wMode = parseModeValue(layout);
				else if ("c:w".equals(n.getNodeName()))
				{
				double w = J_2.getAttributeAsDouble(layout, "val");
			
					if (wMode == factorMode)
						ar.setWidth(w);
					else
						ar.setRight(w);
				}
				else if ("c:xMode".equals(n.getNodeName()))
					xMode = parseModeValue(layout);
				else if ("c:x".equals(n.getNodeName()))
				{
					if (xMode == factorMode)
						ar.setXOffset(J_2.getAttributeAsDouble(layout, "val"));
					else
						ar.setX(J_2.getAttributeAsDouble(layout, "val"));
				}
				else if ("c:yMode".equals(n.getNodeName()))
					yMode = parseModeValue(layout);
				else if ("c:y".equals(n.getNodeName()))
				{
					if (yMode == factorMode)
						ar.setYOffset(J_2.getAttributeAsDouble(layout, "val"));
					else
						ar.setY(J_2.getAttributeAsDouble(layout, "val"));
				}
				else if ("c:layoutTarget".equals(n.getNodeName()))
				{
					// Only "inner", in any case, marks the layout as inner; any other target
					// clears it.
					ar.setInner("inner".equalsIgnoreCase(J_2.getAttribute(layout, "val")));
				}
			}
		}
	}
	
	private int parseModeValue(Element node)
	{
		return parseMode(J_2.getAttribute(node, "val"));
	}
	/**
	 * Maps "edge" 0 and "factor" 1; a missing or unknown value gives 0, so such a mode element
	 * switches to edge even though the starting mode is factor.
	 */
	private int parseMode(String mode)
	{
		if (mode != null)
		{
			if (mode.equalsIgnoreCase("edge"))
				return 0;
			else if (mode.equalsIgnoreCase("factor"))
				return 1;
		}
		
		return 0;
	}

	/**
	 * A null entry is skipped. c:delete with a true val hides the entry and a false one shows it;
	 * text properties are then read from the entry node.
	 */
	private void parseLegendEntry(LegendEntry entry, Element entryNode)
	{
		if (entry == null)
			return;
		
		int index = -1;
		
		Element el = J_2.getChildNodeByTagName(entryNode, "c:delete");
		
		if (el != null)
			entry.setVisible(!J_2.getAttributeAsBoolean(el, "val"));

		el = J_2.getChildNodeByTagName(entryNode, "c:idx");
		
		if (el != null)
			index = J_2.getAttributeAsInt(el, "val");		
		
		parseTextProperties(entry.getLabelImpl(), entryNode);
	}

	/**
	 * Rich text in c:tx is read through parseTextProperties; a c:strRef directly under the node
	 * appends its formula text without converting it.
	 */
	private void parseTextSource(MZ label, Element mzNode)
	{
		Element el = J_2.getChildNodeByTagName(mzNode, "c:tx");
		
		if (el != null)
		{
			Element tNode = J_2.getChildNodeByTagName(el, "c:rich");
			
			if (tNode != null)
				parseTextProperties(label, tNode);
		}
		
		el = J_2.getChildNodeByTagName(mzNode, "c:strRef");
		
		if (el != null)
			label.appendText(getFormulaText(el));		
	}
	
	/**
	 * Prefers a c:txPr child when present and otherwise hands the node itself to a new
	 * RichTextParser.
	 */
	private void parseTextProperties(MZ label, Element textNode)
	{
		Element el = J_2.getChildNodeByTagName(textNode, "c:txPr");
		
		if (el != null)
			textNode = el;
		
		new RichTextParser(workbook, new ColorReader(xlsxSource)).ParseRichText(label, textNode);
	}
	/**
	 * Wraps the target's fill and line style in an RWBackDrop so shape properties can be read into
	 * them.
	 */
	private void parseBackDrop(P_2 backDropImpl, Element backDropNode)
	{
		parseShapeProperties(new RWBackDrop(null, backDropImpl.getFill(), backDropImpl.getLineStyle()), backDropNode);
	}
	
	/**
	 * Same wrapping as parseBackDrop, for a label's fill and line style.
	 */
	private void parseLabelProperties(MZ label, Element labelNode)
	{
		parseShapeProperties(new RWBackDrop(null, label.getFill(), label.getLineStyle()), labelNode);
	}
	
	/**
	 * Reads the c:spPr child of the given node. Fills are applied in a fixed order, gradient, no
	 * fill, pattern, then solid, so when several appear the later kind decides the fill. Line
	 * properties and no-fill apply only when the shape reports it uses a line or fill; gradient
	 * and pattern fills are applied without that check.
	 */
	private void parseShapeProperties(RWBackDrop shape, Element shapeNode)
	{
		Element spPrNode = J_2.getChildNodeByTagName(shapeNode, "c:spPr");
		
		if (spPrNode == null)
			return;
		
		Element node;
		
		node = J_2.getChildNodeByTagName(spPrNode, "a:gradFill");
		
		if (node != null)
			parseGradientFill(shape, node);
		
		node = J_2.getChildNodeByTagName(spPrNode, "a:ln");
		
		if (node != null && shape.isLineUsed())
			parseLineProperties(shape.getPen(), node);
		
		node = J_2.getChildNodeByTagName(spPrNode, "a:noFill");
		
		if (node != null && shape.isFillUsed())
			shape.getFill().setTransparent();
		
		node = J_2.getChildNodeByTagName(spPrNode, "a:pattFill");
		
		if (node != null)
			parsePatternFill(shape, node);			
		
		node = J_2.getChildNodeByTagName(spPrNode, "a:solidFill");
		
		if (node != null)
			parseSolidColor(shape, node);
		
		node = J_2.getChildNodeByTagName(spPrNode, "a:effectLst");
		
		if (node != null)
			if (J_2.getChildNodeByTagName(node, "a:outerShdw") != null)
				shape.setShadow(true);
	}
	
	/**
	 * Only an sRGB color is read, and only when the shape uses a fill; it is mapped to the nearest
	 * palette index.
	 */
	private void parseSolidColor(RWBackDrop shape, Element solidFillNode)
	{
		Element node = J_2.getChildNodeByTagName(solidFillNode, "a:srgbClr");
		
		if (node != null && shape.isFillUsed())
		{
			String hexValue = J_2.getAttribute(node, "val");
			int val = getHexInt(hexValue);
			shape.getFill().setSolid(chartTarget.getPalette().getNearestPaletteIndex(val, 0));
		}		
	}
	
	/**
	 * Reads hex digits of either case into an int and skips any other character; for example
	 * "FF0000" gives 16711680 and "#1f" gives 31. More than eight digits overflow and wrap.
	 */
	public final int getHexInt(String value)
	{
		int hex = 0;
		char hByte;
		
		R_2 cs = new R_2(value);
		
		for (int i=0; i<cs.m_nLength; ++i)
		{
			hByte = cs.m_chars[i];
			
			if (hByte <= '9' && hByte >= '0')
				hex = hex * 16 + hByte - '0';
			else if (hByte <= 'F' && hByte >= 'A')
				hex = hex * 16 + hByte - 'A' + 10;
			else if (hByte <= 'f' && hByte >= 'a')
				hex = hex * 16 + hByte - 'a' + 10;
		}
		
		return hex;
	}
	
	/**
	 * Reads a line: width from the w attribute in EMUs, transparency from a:noFill, color from
	 * a:solidFill, then dash style. A:prstDash is read last, so it replaces the solid style the
	 * fill sets; solid fill with dash "dash" ends with style 4.
	 */
	private void parseLineProperties(Pen line, Element lnNode)
	{
		Element node = J_2.getChildNodeByTagName(lnNode, "a:noFill");
		
		if (J_2.hasAttribute(lnNode, "w"))
        	line.setWidthEMUs(J_2.getAttributeAsInt(lnNode, "w"));
		
		if (node != null)
        	line.setTransparent();
		
		node = J_2.getChildNodeByTagName(lnNode, "a:solidFill");

        if (node != null)
        {
        	line.setStyle(1);
        	
        	ColorReader oc = new ColorReader(xlsxSource);
        	line.setColor(chartTarget.getPalette().getNearestPaletteIndex
        		(oc.readSolidFill(node), 0));
        }
		
		node = J_2.getChildNodeByTagName(lnNode, "a:prstDash");
		
        if (node != null)
        {
        	line.setStyle(parseDashStyle(J_2.getAttribute(node, "val")));
        }
	}
	
	/**
	 * Maps preset dash names to codes; for example "sysDot" and "dot" both give 2, and null or any
	 * unknown name gives 0.
	 */
	private int parseDashStyle(String dashStyle)
	{
		if (dashStyle != null)
		{
			if (dashStyle.equalsIgnoreCase("solid"))
				return 1;
			else if (dashStyle.equalsIgnoreCase("sysDot") || 
				dashStyle.equalsIgnoreCase("dot"))
				return 2;
			else if (dashStyle.equalsIgnoreCase("sysDash"))
				return 3;
			else if (dashStyle.equalsIgnoreCase("dash"))
				return 4;
			else if (dashStyle.equalsIgnoreCase("dashDot") || 
				dashStyle.equalsIgnoreCase("sysDashDot"))
				return 5;
			else if (dashStyle.equalsIgnoreCase("lgDash"))
				return 6;
			else if (dashStyle.equalsIgnoreCase("lgDashDot"))
				return 7;
			else if (dashStyle.equalsIgnoreCase("lgDashDotDot"))
				return 8;
			else if (dashStyle.equalsIgnoreCase("sysDashDotDot"))
				return 9;
		}
		
		return 0;
	}
	
	/**
	 * Reads a pattern fill's preset and colors. A missing color element leaves its index at 0,
	 * while a color element without an sRGB child gives -1.
	 */
	private void parsePatternFill(RWBackDrop shape, Element pattFillNode)
	{
		String val = J_2.getAttribute(pattFillNode, "prst");
		
		int pattern = parsePatternType(val);
		
		int fore = 0;
		int back = 0;
		
		Element el = J_2.getChildNodeByTagName(pattFillNode, "a:fgClr");
		
		if (el != null)
			fore = parseColorIndex(el);
		
		el = J_2.getChildNodeByTagName(pattFillNode, "a:bgClr");
		
		if (el != null)
			back = parseColorIndex(el);
		
		shape.getFill().setPattern(pattern, fore, back);
	}
	
	/**
	 * Maps preset pattern names to codes 0 to 47; several names share a code, such as "vert" and
	 * "ltVert" giving 3, and null or any unknown name gives 0, the same as "pct5".
	 */
	private int parsePatternType(String pattType)
	{
		if (pattType != null)
		{
			if (pattType.equalsIgnoreCase("pct5"))
				return 0;
			else if (pattType.equalsIgnoreCase("pct50"))
				return 1;
			else if (pattType.equalsIgnoreCase("ltDnDiag"))
				return 2;
			else if (pattType.equalsIgnoreCase("vert") || pattType.equalsIgnoreCase("ltVert"))
				return 3;
			else if (pattType.equalsIgnoreCase("dashDnDiag"))
				return 4;
			else if (pattType.equalsIgnoreCase("zigZag"))
				return 5;
			else if (pattType.equalsIgnoreCase("divot"))
				return 6;
			
			else if (pattType.equalsIgnoreCase("smGrid"))
				return 7;
			else if (pattType.equalsIgnoreCase("pct10"))
				return 8;
			else if (pattType.equalsIgnoreCase("pct60"))
				return 9;
			else if (pattType.equalsIgnoreCase("ltUpDiag"))
				return 10;
			else if (pattType.equalsIgnoreCase("horz"))
				return 11;
			else if (pattType.equalsIgnoreCase("dashUpDiag"))
				return 12;
			else if (pattType.equalsIgnoreCase("wave"))
				return 13;
			
			else if (pattType.equalsIgnoreCase("dotGrid"))
				return 14;
			else if (pattType.equalsIgnoreCase("lgGrid") || pattType.equalsIgnoreCase("cross"))
				return 15;
			else if (pattType.equalsIgnoreCase("pct20"))
				return 16;
			else if (pattType.equalsIgnoreCase("pct70"))
				return 17;
			else if (pattType.equalsIgnoreCase("dkDnDiag"))
				return 18;
			else if (pattType.equalsIgnoreCase("narVert"))
				return 19;
			else if (pattType.equalsIgnoreCase("dashHorz"))
				return 20;
			else if (pattType.equalsIgnoreCase("diagBrick"))
				return 21;
			
			else if (pattType.equalsIgnoreCase("dotDmnd"))
				return 22;
			else if (pattType.equalsIgnoreCase("smCheck"))
				return 23;
			else if (pattType.equalsIgnoreCase("pct25"))
				return 24;
			else if (pattType.equalsIgnoreCase("pct75"))
				return 25;
			else if (pattType.equalsIgnoreCase("dkUpDiag"))
				return 26;
			else if (pattType.equalsIgnoreCase("narHorz"))
				return 27;
			else if (pattType.equalsIgnoreCase("dashVert"))
				return 28;
			else if (pattType.equalsIgnoreCase("horzBrick"))
				return 29;
			
			else if (pattType.equalsIgnoreCase("shingle"))
				return 30;
			else if (pattType.equalsIgnoreCase("lgCheck"))
				return 31;
			else if (pattType.equalsIgnoreCase("pct30"))
				return 32;
			else if (pattType.equalsIgnoreCase("pct80"))
				return 33;
			else if (pattType.equalsIgnoreCase("wdDnDiag") || pattType.equalsIgnoreCase("dnDiag"))
				return 34;
			else if (pattType.equalsIgnoreCase("dkVert"))
				return 35;
			else if (pattType.equalsIgnoreCase("smConfetti"))
				return 36;
			else if (pattType.equalsIgnoreCase("weave"))
				return 37;
			
			else if (pattType.equalsIgnoreCase("trellis"))
				return 38;
			else if (pattType.equalsIgnoreCase("openDmnd") || pattType.equalsIgnoreCase("diagCross"))
				return 39;
			else if (pattType.equalsIgnoreCase("pct40"))
				return 40;
			else if (pattType.equalsIgnoreCase("pct90"))
				return 41;
			else if (pattType.equalsIgnoreCase("wdUpDiag") || pattType.equalsIgnoreCase("upDiag"))
				return 42;
			else if (pattType.equalsIgnoreCase("dkHorz"))
				return 43;
			else if (pattType.equalsIgnoreCase("lgConfetti"))
				return 44;
			else if (pattType.equalsIgnoreCase("plaid"))
				return 45;
			
			else if (pattType.equalsIgnoreCase("sphere"))
				return 46;
			else if (pattType.equalsIgnoreCase("solidDmnd"))
				return 47;
		}
		
		return 0;
	}
	
	/**
	 * Returns the nearest palette index for an sRGB child color, or -1 when there is none.
	 */
	private int parseColorIndex(Element pattFillNode)
	{
		Element el = J_2.getChildNodeByTagName(pattFillNode, "a:srgbClr");
		
		if (el != null)
		{
			String hexValue = J_2.getAttribute(el, "val");
			int val = getHexInt(hexValue);
			
			return chartTarget.getPalette().getNearestPaletteIndex(val, 0);
		}
		
		return -1;
	}
	
	/**
	 * The first gradient stop's color, mapped to a palette index, becomes the solid fill; the
	 * whole a:gradFill is then serialized without its XML declaration and kept as the gradient
	 * string. No a:gsLst or no a:gs leaves the fill untouched.
	 */
	private void parseGradientFill(RWBackDrop shape, Element gradFillNode)
	{
		Element node = J_2.getChildNodeByTagName(gradFillNode, "a:gsLst");
		
		if (node == null)
			return;
		
		node = J_2.getChildNodeByTagName(node, "a:gs");
		
		if (node == null)
			return;
		
		ColorReader oc = new ColorReader(xlsxSource);
        int i = chartTarget.getPalette().getNearestPaletteIndex
    		(oc.readSolidFill(node), 0);
		
		Fill cp = shape.getFill();
		
		cp.setSolid(i);
		
		try
		{
			StringWriter sw = new StringWriter();
			
			TransformerFactory.newInstance().newTransformer().transform
				(new DOMSource(gradFillNode), new StreamResult(sw));
			
			String gs = sw.toString();
			
			int idx = gs.indexOf("?>");
			
			gs = gs.substring(idx + 2);
			
			cp.setGradientString(gs);
		}
		catch (Exception e)
		{e.printStackTrace();}
	}
	
	/**
	 * Builds a one-row value array sized by c:ptCount and stores each point's c:v, as a double or
	 * as text, at the column its idx attribute names. Points without c:v are skipped; for example
	 * ptCount 3 with points idx 0 and 2 leaves column 1 as the array created it. The array is
	 * stored under the series index and data kind even when no points are present.
	 */
	private void parseValueArray(EJ eds, int index, int dataType, 
			int valueType, Element valuesNode)
	throws ResourceException
	{
		ES values = new ES();
		Element ptCountNode = J_2.getChildNodeByTagName(valuesNode, "c:ptCount");

		if (ptCountNode != null)
			values.setSize(1, J_2.getAttributeAsInt(ptCountNode, "val"));

	
		NodeList pointList = J_2.getChildNodesByTagName(valuesNode, "c:pt");
		
		if (pointList != null)
		{
			Element pointNode;
			Element vNode;
			AS pv;
			for (int i=0; i<pointList.getLength(); ++i)
			{
				pointNode = (Element)pointList.item(i);
				
				pv = new AS();
				
				vNode = J_2.getChildNodeByTagName(pointNode, "c:v");
				
				if (vNode != null)
				{
					switch(valueType)
					{
						case 0:
							pv.setValue(J_2.getValueAsDouble(vNode));
							break;
						case 1:
							pv.setText(J_2.getValue(vNode));
							break;
					}
					values.m_rows[0][J_2.getAttributeAsInt(pointNode, "idx")] = pv;
				}
			}
		}
		
		eds.setValueArray(index, dataType, values);
	}
}
