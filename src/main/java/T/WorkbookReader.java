/*
 * Reads a spreadsheet package laid out as Open XML parts into the objects given to the
 * constructor. Construct loads the theme, then the shared strings, then styles.xml, then
 * workbook.xml with its relationships, and finally each sheet part in workbook order. The style
 * tables are kept as lists whose positions match the zero-based ids used later (fontId, fillId,
 * borderId, dxfId and a cell's s attribute), so they are filled before any sheet is read. Sheet
 * loaders fetch their target through sheetImpl(), so loadSheets calls setSheet with each index
 * before reading that sheet. The external book table built from workbook.xml is in place before
 * defined names and formulas are passed through I(String).
 */
package T;

import app.shape.PivotGraph;
import app.shape.ColorCriterion;
import app.shape.ErrorTypes;
import app.shape.IconSetCriteria;
import app.shape.KG;
import app.shape.PageSetup;
import app.shape.Worksheet;
import app.core.LockableGroup;
import CI.UD;

import FI.D_2;

import P.PI;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.ZipEntry;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkbookReader extends TL
{
  /**
   * Maps a numFmtId string to its formatCode text; filled by loadNumberFormats and by readDxf.
   * buildCellFormat looks an xf's numFmtId up here first and falls back to the book's value format
   * with that number when the id is absent.
   */
  private HashMap numberFormats;
  /**
   * One P.T_2 per <font> in styles.xml, in file order, so list position equals the fontId used by
   * cellXfs entries.
   */
  private ArrayList fonts;
  /**
   * One TL.FillPatternData per <fill>, in file order; buildCellFormat indexes it with the xf's
   * fillId.
   */
  private ArrayList fills;
  /**
   * One TL.BordersData per <border>, in file order; buildCellFormat indexes it with borderId when
   * applyBorder is "1".
   */
  private ArrayList borders;
  /**
   * Entries are CI.R_2 for plain <t> items and P.NI for items built from runs; a cell of type s
   * stores its list position in <v>, so order must match the <si> order of sharedStrings.xml.
   */
  private ArrayList sharedStrings;
  /**
   * One AS per <xf> under cellXfs, in file order; a cell's s attribute, a row's s attribute and a
   * column's style attribute all index this list.
   */
  private ArrayList cellFormats;
  /**
   * One GD per <dxf>, in file order; conditional format rules pick entries by their dxfId
   * attribute.
   */
  private ArrayList dxfs;
  /**
   * The DOM of the part currently being read; each loader that sets it clears it again in finally,
   * so between loaders it is null.
   */
  private Document document = null;
  /**
   * Starts as an empty WL and is only ever replaced by another WL, so getTheme does not return
   * null even when no theme part could be read.
   */
  private WL theme = new WL();
  /**
   * Zero-based index of the tab to select after all sheets are read; taken from the workbookView
   * activeTab attribute, 0 when absent.
   */
  private int activeTab;
  /**
   * Maps "1", "2", ... to the relationship target of each external book, numbered in the order the
   * books appear; I(String) uses it to replace "[n]" in formula text. Set in loadWorkbook before
   * defined names are read.
   */
  private Hashtable externalBooks;
  /**
   * Created in loadWorkbook, filled by loadPivotCaches, and handed to each W.DJ that reads a
   * sheet's pivot tables.
   */
  private W.PD pivotCaches;
  /**
   * Indexed by zero-based column: each slot holds the array formula most recently read whose range
   * covers that column, or null. Reset to an empty array for every sheet and grown row by row in
   * loadSheetData.
   */
  private ArrayFormulaInfo[] arrayFormulas;
  /**
   * Number of <sheet> entries read from workbook.xml.
   */
  int sheetCount;

  /**
   * Pairs a parsed array formula with the EK passed to the superclass constructor; loadSheetData
   * calls contains(cell) on it to decide whether a cell without its own <f> gets a formula cell
   * sharing this formula.
   */
  private static final class ArrayFormulaInfo extends EK
  {
    final Z.EI formula;

    ArrayFormulaInfo(Z.EI formula, EK loc)
    {
      super(loc);
      this.formula = formula;
    }
  }

  /**
   * Only prepares empty tables; nothing is read until Construct is called.
   */
  public WorkbookReader(FI.G_2 pkg, CZ wbook)
  {
    super(pkg, wbook);
    this.sharedStrings = new ArrayList();
    this.fonts = new ArrayList();
    this.fills = new ArrayList();
    this.borders = new ArrayList();
    this.cellFormats = new ArrayList();
    this.dxfs = new ArrayList();
    this.numberFormats = new HashMap();
  }

  /**
   * The order is required: theme colours must be known before any colour with a theme attribute is
   * parsed (shared string runs and all style tables), and the style and shared string tables must
   * be complete before sheet cells index them. Each loader except loadSheets catches its own
   * failures, so a damaged part only leaves its own tables short.
   */
  public void Construct()
  {
    try
    {
      loadTheme();

      loadSharedStrings();

      loadStyles();

      loadSheets();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Parses the theme part, lets the fresh WL read its root, and stores the same root serialised
   * back to text on the book. Any failure reading or parsing the part is swallowed, which keeps
   * the WL assigned before.
   */
  private void loadTheme()
  {
    try
    {
      this.document = FI.J_2.parseXML(this.I.GetPart("/xl/theme/theme1.xml"));
      Element root = this.document.getDocumentElement();
      this.theme = new WL();
      this.theme.I(root);

      // The root is written out through an identity Transformer; a failure here is printed but the
      // theme already read stays in use for colours.
      StringWriter writer = new StringWriter();
      try
      {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.transform(new DOMSource(root), new StreamResult(writer));
        String themeContent = writer.toString();

        this.Z.bookImpl().setThemeContent(themeContent);
      }
      catch (Exception e1)
      {
        e1.printStackTrace();
      }
    }
    catch (Exception e)
    {
    }
    finally
    {
      this.document = null;
    }
  }

  public WL getTheme()
  {
    return this.theme;
  }

  /**
   * Builds one GD per <dxf> child; when styles.xml has no <dxfs> element the list stays empty and
   * any dxfId later looked up in it will fail.
   */
  private void loadDxfs(Element root)
    throws app.core.ResourceException
  {
    // Every GD is created against whatever sheet sheetImpl() returns while styles load, which
    // happens before any sheet has been selected by loadSheets.
    Worksheet sheet = this.Z.sheetImpl();

    Element dxfsList = FI.J_2.getChildNodeByTagName(root, "dxfs");
    if (dxfsList == null)
      return;

    FI.J_2.getAttribute(dxfsList, "count");

    // The list length comes from the <dxf> children actually present, not from the count
    // attribute.
    NodeList nodes = FI.J_2.getChildNodesByTagName(dxfsList, "dxf");
    for (int i = 0; i < nodes.getLength(); ++i)
    {
      GD dxf = new GD(sheet);
      Element dxfElem = (Element)nodes.item(i);
      readDxf(dxfElem, dxf);
      this.dxfs.add(dxf);
    }
  }

  /**
   * index is a zero-based dxfId; an index outside the list makes ArrayList.get throw
   * IndexOutOfBoundsException.
   */
  public GD getDxf(int index)
  {
    return ((GD)this.dxfs.get(index)); }

  /**
   * Each block sets an Is...Defined flag together with the value it reads, so a GD records which
   * properties the dxf states. Here <b>, <i>, <u> and <strike> are tested only for presence; a val
   * attribute on them is not read, unlike in readFontProperties.
   */
  private void readDxf(Element dxf, GD customFormat) throws app.core.ResourceException { Element font = FI.J_2.getChildNodeByTagName(dxf, "font");
    if (font != null)
    {
      customFormat.setIsFontDefined(true);
      if (FI.J_2.getChildNodeByTagName(font, "b") != null)
      {
        customFormat.setIsFontStyleDefined(true);
        customFormat.setIsFontBoldDefined(true);
        customFormat.setIsFontBold(true);
      }

      if (FI.J_2.getChildNodeByTagName(font, "i") != null)
      {
        customFormat.setIsFontStyleDefined(true);
        customFormat.setIsFontItalicDefined(true);
        customFormat.setIsFontItalic(true);
      }

      if (FI.J_2.getChildNodeByTagName(font, "u") != null)
      {
        customFormat.setIsFontUnderlineDefined(true);
        // Any <u> element gives underline style 1, whatever its val.
        customFormat.setFontUnderline((short)1);
      }

      if (FI.J_2.getChildNodeByTagName(font, "strike") != null)
      {
        customFormat.setIsFontStrikeoutDefined(true);
        customFormat.setIsFontStrikeout(true);
      }

      Element colorElem = FI.J_2.getChildNodeByTagName(font, "color");
      if (colorElem != null)
      {
        customFormat.setIsFontColorDefined(true);
        try
        {
          // Only the palette index of the parsed colour is kept for the font; a
          // NumberFormatException from the colour attributes leaves the colour flag set but the
          // colour unchanged.
          customFormat.setFontColor(parseColor(colorElem).getIndex());
        }
        catch (NumberFormatException e)
        {
        }
      }

    }

    Element fill = FI.J_2.getChildNodeByTagName(dxf, "fill");
    Element pattern;
    if (fill != null)
    {
      pattern = FI.J_2.getChildNodeByTagName(fill, "patternFill");
      if (pattern != null)
      {
        customFormat.setIsPatternDefined(true);
        customFormat.setIsFillPatternDefined(true);
        // A patternFill without patternType is taken as 1, the value parseFillPattern gives for
        // "solid"; an unknown name makes parseFillPattern throw, which ends readDxf.
        String type = FI.J_2.getAttribute(pattern, "patternType");
        if (type != null)
          customFormat.setFillPattern((byte)parseFillPattern(type));
        else
          customFormat.setFillPattern((byte)1);

        Element fgElem = FI.J_2.getChildNodeByTagName(pattern, "fgColor");
        if (fgElem != null)
          try
          {
            customFormat.setIsPatternFGDefined(true);
            customFormat.setFGColor(parseColor(fgElem));
          }
          catch (NumberFormatException e)
          {
          }

        Element bgElem = FI.J_2.getChildNodeByTagName(pattern, "bgColor");
        if (bgElem != null)
          try
          {
            // With pattern 1 the bgColor is stored in the foreground slot, overwriting any fgColor
            // read just above; with any other pattern it goes to the background slot.
            if (customFormat.getFillPattern() == 1)
            {
              customFormat.setIsPatternFGDefined(true);
              customFormat.setFGColor(parseColor(bgElem));
            }
            else
            {
              customFormat.setIsPatternBGDefined(true);
              customFormat.setBGColor(parseColor(bgElem));
            }
          }
          catch (NumberFormatException e)
          {
          }
      }

    }

    // Each of left, right, top and bottom is handled alike: the side's defined flag is set, its
    // style comes from parseBorderStyle (a missing style gives 0) and its colour from parseColor
    // when a <color> child exists. Diagonal borders are not read here.
    Element border = FI.J_2.getChildNodeByTagName(dxf, "border");
    if (border != null)
    {
      customFormat.setIsBorderDefined(true);
      Element elem = FI.J_2.getChildNodeByTagName(border, "left");
      if (elem != null)
      {
        customFormat.setIsLeftBorderDefined(true);
        String style = FI.J_2.getAttribute(elem, "style");
        int borderStyle = parseBorderStyle(style);
        customFormat.getBorder().m_nLeftStyle = (byte)borderStyle;
        Element colorElem = FI.J_2.getChildNodeByTagName(elem, "color");
        if (colorElem != null)
        {
          try
          {
            customFormat.getBorder().m_nLeftColor = parseColor(colorElem);
          }
          catch (NumberFormatException e)
          {
          }
        }
      }

      elem = FI.J_2.getChildNodeByTagName(border, "right");
      if (elem != null)
      {
        customFormat.setIsRightBorderDefined(true);
        String style = FI.J_2.getAttribute(elem, "style");
        int borderStyle = parseBorderStyle(style);
        customFormat.getBorder().m_nRightStyle = (byte)borderStyle;
        Element colorElem = FI.J_2.getChildNodeByTagName(elem, "color");
        if (colorElem != null)
        {
          try
          {
            customFormat.getBorder().m_nRightColor = parseColor(colorElem);
          }
          catch (NumberFormatException e)
          {
          }
        }
      }

      elem = FI.J_2.getChildNodeByTagName(border, "top");
      if (elem != null)
      {
        customFormat.setIsTopBorderDefined(true);
        String style = FI.J_2.getAttribute(elem, "style");
        int borderStyle = parseBorderStyle(style);
        customFormat.getBorder().m_nTopStyle = (byte)borderStyle;
        Element colorElem = FI.J_2.getChildNodeByTagName(elem, "color");
        if (colorElem != null)
        {
          try
          {
            customFormat.getBorder().m_nTopColor = parseColor(colorElem);
          }
          catch (NumberFormatException e)
          {
          }
        }
      }

      elem = FI.J_2.getChildNodeByTagName(border, "bottom");
      if (elem != null)
      {
        customFormat.setIsBottomBorderDefined(true);
        String style = FI.J_2.getAttribute(elem, "style");
        int borderStyle = parseBorderStyle(style);
        customFormat.getBorder().m_nBottomStyle = (byte)borderStyle;
        Element colorElem = FI.J_2.getChildNodeByTagName(elem, "color");
        if (colorElem != null)
        {
          try
          {
            customFormat.getBorder().m_nBottomColor = parseColor(colorElem);
          }
          catch (NumberFormatException e)
          {
          }
        }
      }

    }

    Element alignment = FI.J_2.getChildNodeByTagName(dxf, "alignment");
    if (alignment != null)
    {
      customFormat.setIsAlignDefined(true);
      String vertical = FI.J_2.getAttribute(alignment, "vertical");
      String horizontal = FI.J_2.getAttribute(alignment, "horizontal");
      String indent = FI.J_2.getAttribute(alignment, "indent");
      String wrapText = FI.J_2.getAttribute(alignment, "wrapText");
      FI.J_2.getAttribute(alignment, "shrinkToFit");
      String textRotation = FI.J_2.getAttribute(alignment, "textRotation");
      String readingOrder = FI.J_2.getAttribute(alignment, "readingOrder");

      // Top, Center, Bottom, justify and distributed map to 0 to 4, compared without case; an
      // unknown value still sets the defined flag but leaves the alignment as it was.
      if (vertical != null)
      {
        customFormat.setIsVAlignDefined(true);
        if (vertical.equalsIgnoreCase("Top"))
          customFormat.setVAlignment(0);
        else if (vertical.equalsIgnoreCase("Center"))
          customFormat.setVAlignment(1);
        else if (vertical.equalsIgnoreCase("Bottom"))
          customFormat.setVAlignment(2);
        else if (vertical.equalsIgnoreCase("justify"))
          customFormat.setVAlignment(3);
        else if (vertical.equalsIgnoreCase("distributed"))
          customFormat.setVAlignment(4);
      }

      if (horizontal != null)
      {
        // General, Left, Center, Right, Fill and Justify map to 0 to 5, both Across and
        // centerContinuous give 6, distributed gives 7.
        customFormat.setIsHAlignDefined(true);
        if (horizontal.equalsIgnoreCase("General"))
          customFormat.setHAlignment(0);
        else if (horizontal.equalsIgnoreCase("Left"))
          customFormat.setHAlignment(1);
        else if (horizontal.equalsIgnoreCase("Center"))
          customFormat.setHAlignment(2);
        else if (horizontal.equalsIgnoreCase("Right"))
          customFormat.setHAlignment(3);
        else if (horizontal.equalsIgnoreCase("Fill"))
          customFormat.setHAlignment(4);
        else if (horizontal.equalsIgnoreCase("Justify"))
          customFormat.setHAlignment(5);
        else if ((horizontal.equalsIgnoreCase("Across")) || (horizontal.equalsIgnoreCase("centerContinuous")))
          customFormat.setHAlignment(6);
        else if (horizontal.equalsIgnoreCase("distributed")) {
          customFormat.setHAlignment(7);
        }
      }
      // Only the attribute's presence is tested, so any wrapText value turns wrapping on.
      if (wrapText != null)
      {
        customFormat.setIsWrapDefined(true);
        customFormat.setIsWrap(true);
      }
      if (textRotation != null)
      {
        customFormat.setIsRotateDefined(true);
        // textRotation must be an integer; otherwise Integer.parseInt throws and the exception
        // leaves readDxf, ending loadStyles at this point. The value is mapped by convertRotation,
        // so 135 is stored as -45.
        customFormat.setRotation((short)convertRotation(Integer.parseInt(textRotation)));
      }
      if (indent != null)
      {
        customFormat.setIsIndentDefined(true);
        customFormat.setIndent(Integer.parseInt(indent));
      }
      if (readingOrder != null)
      {
        customFormat.setIsReadingOrderDefined(true);
        customFormat.setReadingOrder((short)Integer.parseInt(readingOrder));
      }
    }

    // The format is recorded in numberFormats and, when its id is numeric, parsed into the book's
    // value format slot of that number and attached to the GD. For numFmtId "164" the loop below
    // first creates any missing slot from 0 to 164, so getValueFormat(164) returns an object.
    Element numFmt = FI.J_2.getChildNodeByTagName(dxf, "numFmt");
    if (numFmt != null)
    {
      customFormat.setIsValueFormatDefined(true);
      String numFmtId = FI.J_2.getAttribute(numFmt, "numFmtId");
      String format = FI.J_2.getAttribute(numFmt, "formatCode");
      this.numberFormats.put(numFmtId, format);
      // A non-numeric id leaves index at -1, so the format string is kept in numberFormats but no
      // value format is built for the GD.
      int index = -1;
      try
      {
        index = Integer.parseInt(numFmtId);
      }
      catch (Exception e)
      {
      }
      if (index != -1)
      {
        UI wbook = this.Z.bookImpl();
        for (int i = 0; i <= index; ++i)
        {
          if (wbook.getValueFormat(i) == null)
            wbook.makeValueFormat(i, i, false);
        }
        CI.GS valueFormat = this.Z.bookImpl().getValueFormat(index);
        CI.E_2 info = wbook.getGroup().getBasicLocaleInfo(1073741825);
        CI.XJ parser = new CI.XJ(wbook.getGroup(), new CI.R_2(format));
        valueFormat.parse(wbook.getGroup(), parser, null, info);
        customFormat.setValueFormat(valueFormat);
      }
    }
  }

  /**
   * Names are lower-cased before lookup, so "mediumDashDot" becomes "mediumdashdot" and maps to
   * 10. null or "none" give 0 without building the map; a name not in the map makes
   * Integer.parseInt(null) throw NumberFormatException.
   */
  private static int parseBorderStyle(String type)
  {
    if ((type == null) || (type.equalsIgnoreCase("none"))) {
      return 0;
    }
    HashMap map = new HashMap();
    map.put("none", "0");
    map.put("thin", "1");
    map.put("medium", "2");
    map.put("dashed", "3");
    map.put("dotted", "4");
    map.put("thick", "5");
    map.put("double", "6");
    map.put("hair", "7");
    map.put("mediumdashed", "8");
    map.put("dashdot", "9");
    map.put("mediumdashdot", "10");
    map.put("dashdotdot", "11");
    map.put("mediumdashdotdot", "12");
    map.put("slantdashdot", "13");
    return Integer.parseInt((String)map.get(type.toLowerCase())); }

  /**
   * Every cellXfs <xf> becomes an AS seeded with the book's entry 0 font, value format and
   * validation rule, bottom alignment, locked and not hidden, and then overridden by
   * buildCellFormat. An exception from buildCellFormat ends the loop, so later xf entries are not
   * added.
   */
  private void loadCellFormats(Element root) throws app.core.ResourceException {
    Element cellXfs = FI.J_2.getChildNodeByTagName(root, "cellXfs");
    NodeList nodes = FI.J_2.getChildNodesByTagName(cellXfs, "xf");
    UI wbook = this.Z.bookImpl();
    for (int i = 0; i < nodes.getLength(); ++i)
    {
      Element element = (Element)nodes.item(i);
      AS cf = new AS();

      // 2 is the code readAlignment uses for "Bottom", so an xf without vertical alignment keeps
      // bottom alignment.
      cf.m_eVAlignment = 2;
      cf.setFont(wbook.getFont(0));
      cf.I(wbook.getValueFormat(0));
      cf.setValidationRule(wbook.getValidationRule(0));
      cf.m_bLocked = true;
      cf.m_bHidden = false;
      buildCellFormat(element, cf);
      this.cellFormats.add(cf);
    }
  }

  /**
   * Fills slot index of data: style only when present and not "none", colour from the <color>
   * child or, when there is none, SZ(0) as described below. The slot numbering comes from
   * loadBorders.
   */
  private void readBorderSide(Element el, TL.BordersData data, int index) { String style = FI.J_2.getAttribute(el, "style");
    if ((style != null) && (!style.equalsIgnoreCase("none")))
    {
      data.BorderStyle[index] = parseBorderStyle(style);
    }
    Element colorEl = FI.J_2.getChildNodeByTagName(el, "color");
    if (colorEl != null)
    {
      data.BorderColorIndex[index] = parseColor(colorEl);
    }
    else
    {
      data.BorderColorIndex[index] = new P.SZ(0); // no colour: the automatic one, as parseColor gives for auto
    }
  }

  /**
   * Each <border> yields one TL.BordersData whose slots are 0 top, 1 bottom, 2 left, 3 right and 4
   * diagonal; buildCellFormat reads slots 0 to 3 in the same numbering.
   */
  private void loadBorders(Element root)
  {
    Element bordersEl = FI.J_2.getChildNodeByTagName(root, "borders");
    NodeList nodes = FI.J_2.getChildNodesByTagName(bordersEl, "border");
    for (int i = 0; i < nodes.getLength(); ++i)
    {
      TL.BordersData data = new TL.BordersData();
      Element currentBorder = (Element)nodes.item(i);

      Element left = FI.J_2.getChildNodeByTagName(currentBorder, "left");
      readBorderSide(left, data, 2);
      Element right = FI.J_2.getChildNodeByTagName(currentBorder, "right");
      readBorderSide(right, data, 3);
      Element top = FI.J_2.getChildNodeByTagName(currentBorder, "top");
      readBorderSide(top, data, 0);
      Element bottom = FI.J_2.getChildNodeByTagName(currentBorder, "bottom");
      readBorderSide(bottom, data, 1);
      Element diagonal = FI.J_2.getChildNodeByTagName(currentBorder, "diagonal");
      readBorderSide(diagonal, data, 4);
      this.borders.add(data);
    }
  }

  /**
   * Each <fill> yields one TL.FillPatternData. A patternFill sets the pattern number and the
   * fgColor and bgColor colours; a gradientFill then sets the gradient style and variant and
   * replaces the pattern and colours, so when both children are present the gradient wins.
   */
  private void loadFills(Element root)
  {
    Element numFmtsEl = FI.J_2.getChildNodeByTagName(root, "fills");

    NodeList nodes = FI.J_2.getChildNodesByTagName(numFmtsEl, "fill");
    for (int i = 0; i < nodes.getLength(); ++i)
    {
      TL.FillPatternData cFill = new TL.FillPatternData();
      Element fillEl = (Element)nodes.item(i);
      Element patternEl = FI.J_2.getChildNodeByTagName(fillEl, "patternFill");

      if (patternEl != null)
      {
        String patternType = FI.J_2.getAttribute(patternEl, "patternType");
        // A patternFill without patternType gets pattern 0, the "none" value of parseFillPattern.
        cFill.I = (patternType != null) ? parseFillPattern(patternType) : 0;
        Element fgEl = FI.J_2.getChildNodeByTagName(patternEl, "fgColor");
        if (fgEl != null)
        {
          try
          {
            cFill.Z = parseColor(fgEl);
          }
          catch (NumberFormatException e)
          {
          }
        }

        Element bgEl = FI.J_2.getChildNodeByTagName(patternEl, "bgColor");
        if (bgEl != null)
        {
          try
          {
            cFill.C = parseColor(bgEl);
          }
          catch (NumberFormatException e)
          {
          }
        }
      }

      // Colours are collected from the <color> child of every <stop> in order. A path gradient
      // picks its style from the top, bottom, left and right attributes (each 0 when absent);
      // otherwise the degree attribute decides.
      Element gradientEl = FI.J_2.getChildNodeByTagName(fillEl, "gradientFill");
      if (gradientEl != null)
      {
        String gradientType = FI.J_2.getAttribute(gradientEl, "type");
        ArrayList colors = new ArrayList();
        NodeList childNodes = FI.J_2.getChildNodesByTagName(gradientEl, "stop");
        for (int idx = 0; idx < childNodes.getLength(); ++idx)
          colors.add(parseColor(FI.J_2.getChildNodeByTagName((Element)childNodes
            .item(idx), "color")));

        double degree;
        if ((gradientType != null) && (gradientType.equalsIgnoreCase("path")))
        {
          double top = 0.0D; double bottom = 0.0D; double left = 0.0D; double right = 0.0D;
          if (FI.J_2.hasAttribute(gradientEl, "top"))
            top = FI.J_2.getAttributeAsDouble(gradientEl, "top");
          if (FI.J_2.hasAttribute(gradientEl, "bottom"))
            bottom = FI.J_2.getAttributeAsDouble(gradientEl, "bottom");
          if (FI.J_2.hasAttribute(gradientEl, "left"))
            left = FI.J_2.getAttributeAsDouble(gradientEl, "left");
          if (FI.J_2.hasAttribute(gradientEl, "right"))
            right = FI.J_2.getAttributeAsDouble(gradientEl, "right");

          // Example: all four values 0.5 give From_Center variant 1; all four 1.0 give From_Corner
          // 4; top and bottom 1.0 alone give From_Corner 3; left and right 1.0 alone give
          // From_Corner 2; all four 0 give From_Corner 1. Any other mix leaves style and variant
          // as constructed.
          if ((top == 0.5D) && (bottom == 0.5D) && (left == 0.5D) && 
            (right == 0.5D))
          {
            cFill.GradientStyle = StringToExcelGradientStyle("From_Center");
            cFill.GradientVariant = 1;
          }
          else if ((top == 1.0D) && (bottom == 1.0D) && (left == 1.0D) && 
            (right == 1.0D))
          {
            cFill.GradientStyle = StringToExcelGradientStyle("From_Corner");
            cFill.GradientVariant = 4;
          }
          else if ((top == 1.0D) && (bottom == 1.0D))
          {
            cFill.GradientStyle = StringToExcelGradientStyle("From_Corner");
            cFill.GradientVariant = 3;
          }
          else if ((left == 1.0D) && (right == 1.0D))
          {
            cFill.GradientStyle = StringToExcelGradientStyle("From_Corner");
            cFill.GradientVariant = 2;
          }
          else if ((top == 0.0D) && (bottom == 0.0D) && (left == 0.0D) && (right == 0.0D))
          {
            cFill.GradientStyle = StringToExcelGradientStyle("From_Corner");
            cFill.GradientVariant = 1;
          }
        }
        else
        {
          degree = FI.J_2.getAttributeAsDouble(gradientEl, "degree");

          // With exactly three stops the variant is 3 and 90, 135, 0 and 45 degrees pick
          // Horizontal, Diagonl_Down, Vertical and Diagonl_Up; any other degree leaves the style
          // as constructed. Other stop counts go through applyGradientDegree.
          if (colors.size() == 3)
          {
            cFill.GradientVariant = 3;
            if (degree == 90.0D) {
              cFill.GradientStyle = StringToExcelGradientStyle("Horizontal");
            }
            if (degree == 135.0D) {
              cFill.GradientStyle = StringToExcelGradientStyle("Diagonl_Down");
            }
            if (degree == 0.0D) {
              cFill.GradientStyle = StringToExcelGradientStyle("Vertical");
            }
            if (degree == 45.0D) {
              cFill.GradientStyle = StringToExcelGradientStyle("Diagonl_Up");
            }
          }
          else
          {
            applyGradientDegree(cFill, degree);
          }
        }
        // The first two stop colours become the pattern's two colours and the pattern becomes 51.
        // This needs at least two stops; with fewer, ArrayList.get throws and the exception ends
        // loadStyles before borders, cell formats and dxfs are read.
        cFill.Z = ((P.SZ)colors.get(0));
        cFill.C = ((P.SZ)colors.get(1));
        cFill.I = 51;
      }

      this.fills.add(cFill);
    }
  }

  /**
   * Maps the eight multiples of 45 degrees to a style and variant: 90 Horizontal, 135
   * Diagonl_Down, 0 Vertical and 45 Diagonl_Up give variant 1; 180 Vertical, 225 Diagonl_Up, 270
   * Horizontal and 315 Diagonl_Down give variant 2. Degrees are compared with ==, so 90.5 or any
   * other value leaves the fill unchanged.
   */
  private void applyGradientDegree(TL.FillPatternData cFill, double degree)
  {
    if (degree == 90.0D)
    {
      cFill.GradientStyle = StringToExcelGradientStyle("Horizontal");
      cFill.GradientVariant = parseFillVariant("ShadingVariants_1");
      return;
    }
    if (degree == 135.0D)
    {
      cFill.GradientStyle = StringToExcelGradientStyle("Diagonl_Down");
      cFill.GradientVariant = parseFillVariant("ShadingVariants_1");
      return;
    }
    if (degree == 0.0D)
    {
      cFill.GradientStyle = StringToExcelGradientStyle("Vertical");
      cFill.GradientVariant = parseFillVariant("ShadingVariants_1");
      return;
    }
    if (degree == 45.0D)
    {
      cFill.GradientStyle = StringToExcelGradientStyle("Diagonl_Up");
      cFill.GradientVariant = parseFillVariant("ShadingVariants_1");
      return;
    }
    if (degree == 180.0D)
    {
      cFill.GradientStyle = StringToExcelGradientStyle("Vertical");
      cFill.GradientVariant = parseFillVariant("ShadingVariants_2");
      return;
    }
    if (degree == 225.0D)
    {
      cFill.GradientStyle = StringToExcelGradientStyle("Diagonl_Up");
      cFill.GradientVariant = parseFillVariant("ShadingVariants_2");
      return;
    }
    if (degree == 270.0D)
    {
      cFill.GradientStyle = StringToExcelGradientStyle("Horizontal");
      cFill.GradientVariant = parseFillVariant("ShadingVariants_2");
      return;
    }
    if (degree == 315.0D)
    {
      cFill.GradientStyle = StringToExcelGradientStyle("Diagonl_Down");
      cFill.GradientVariant = parseFillVariant("ShadingVariants_2");
      return;
    }
  }

  /**
   * Attributes are tried in this order: auto gives SZ(0); indexed gives SZ of the index after
   * fixClr; otherwise rgb and then theme each set an explicit RGB and its nearest palette index,
   * with theme replacing rgb when both are present, and tint is applied last. An element with none
   * of these attributes yields SZ(-1, 0).
   */
  P.SZ parseColor(Element colorEl)
  {
    P.SZ color = null;
    String auto = FI.J_2.getAttribute(colorEl, "auto");
    String indexed = FI.J_2.getAttribute(colorEl, "indexed");
    String rgb = FI.J_2.getAttribute(colorEl, "rgb");
    String theme = FI.J_2.getAttribute(colorEl, "theme");
    String tint = FI.J_2.getAttribute(colorEl, "tint");

    int index = 0;
    try
    {
      if (auto != null)
      {
        color = new P.SZ(0);
      }
      else
      {
        int baseColor = -1;
        if (indexed != null)
        {
          index = Integer.parseInt(indexed);
          index = fixClr(index, 0);
          color = new P.SZ(index);
        }
        else
        {
          if (rgb != null)
          {
            // rgb is parsed as hex through Long so eight-digit values with an alpha byte fit;
            // "FF00FF00" becomes 0xFF00FF00 and is then cut to int.
            baseColor = (int)Long.parseLong(rgb, 16);
            index = this.Z.getBook().getPalette().getNearestPaletteIndex(baseColor, 8);
          }

          if (theme != null)
          {
            // The theme colour's RGB replaces any rgb value read above, and the palette index is
            // recomputed from it.
            baseColor = this.theme.getThemeColor(Integer.parseInt(theme)).getRGB();
            index = this.Z.getBook().getPalette().getNearestPaletteIndex(baseColor, 8);
          }

          // tint is applied to the explicit colour if one was given, else to the palette entry
          if (tint != null)
          {
            double t = Double.parseDouble(tint);
            double S = 1.0D - t;
            this.Z.getBook().getPalette().getRed(index);
            this.Z.getBook().getPalette().getGreen(index);
            this.Z.getBook().getPalette().getBlue(index);
            int rgbColor = this.Z.getBook().getPalette().getRGB(index);
            if (baseColor != -1)
            {
              rgbColor = baseColor;
            }
            Color c = new Color(rgbColor);
            // The tinted colour is computed from the explicit RGB when one was given and from the
            // palette entry otherwise, and the result keeps both the tinted RGB and its nearest
            // palette index.
            c = ConvertColorByTint(new Color(rgbColor), t);

            int Q = c.getRGB();
            index = this.Z.getBook().getPalette().getNearestPaletteIndex(Q, 8);
            color = new P.SZ(Q, index);
          }
          else
          {
            color = new P.SZ(baseColor, index);
          }
        }
      }
    }
    catch (NumberFormatException e) {
      e.printStackTrace();
      color = new P.SZ(index);
    }

    return color;
  }

  /**
   * Each <font> becomes a P.T_2 named Arial until readFontProperties finds a name. The first font
   * sets the book's default font: its height is kept in twentieths of a point, so sz 11 is stored
   * as 220 and passed on as 220 / 20 = 11.
   */
  private void loadFonts(Element root)
  {
    Element fontsEl = FI.J_2.getChildNodeByTagName(root, "fonts");
    NodeList nodes = FI.J_2.getChildNodesByTagName(fontsEl, "font");
    for (int i = 0; i < nodes.getLength(); ++i)
    {
      Element fontEl = (Element)nodes.item(i);
      P.T_2 f = new P.T_2((LockableGroup) null);
      f.m_name = "Arial";

      readFontProperties(fontEl, f);
      this.fonts.add(f);
    }

    if (this.fonts.size() >= 1)
    {
      P.T_2 defFont = (P.T_2)this.fonts.get(0);
      this.Z.setDefaultFont(defFont.m_name, defFont.m_nHeight / 20);
    }
  }

  /**
   * Fills f from a <font> or <rPr> element; only elements present change f, and a null element (a
   * run without <rPr>) leaves the copied default untouched. For b, i and strike a val attribute is
   * read as a boolean, and for u any val other than "none" means underlined.
   */
  protected void readFontProperties(Element fontEl, P.T_2 f)
  {
    if (fontEl == null) {
      return;
    }
    Element boldEl = FI.J_2.getChildNodeByTagName(fontEl, "b");
    if (boldEl != null)
    {
      boolean bold = true;

      if (FI.J_2.hasAttribute(boldEl, "val"))
      {
        bold = FI.J_2.getAttributeAsBoolean(boldEl, "val");
      }

      f.m_bBold = bold;
    }

    Element italicEl = FI.J_2.getChildNodeByTagName(fontEl, "i");
    if (italicEl != null)
    {
      boolean italic = true;
      if (FI.J_2.hasAttribute(italicEl, "val"))
      {
        italic = FI.J_2.getAttributeAsBoolean(italicEl, "val");
      }
      f.m_bItalic = italic;
    }

    Element underlineEl = FI.J_2.getChildNodeByTagName(fontEl, "u");
    if (underlineEl != null)
    {
      boolean underline = true;

      if (FI.J_2.hasAttribute(underlineEl, "val"))
      {
        String value = FI.J_2.getAttribute(underlineEl, "val");
        underline = (value == null) || (!value.equalsIgnoreCase("none"));
      }

      f.m_bUnderline = underline;
    }

    Element strikeEl = FI.J_2.getChildNodeByTagName(fontEl, "strike");
    if (strikeEl != null)
    {
      boolean strike = true;

      if (FI.J_2.hasAttribute(strikeEl, "val"))
      {
        strike = FI.J_2.getAttributeAsBoolean(strikeEl, "val");
      }

      f.m_bStrikeout = strike;
    }

    Element shadowEl = FI.J_2.getChildNodeByTagName(fontEl, "shadow");
    if (shadowEl != null)
    {
      f.m_bShadow = true;
    }

    // sz is stored in twentieths of a point: "10.5" gives 210. A missing <sz> sets 200; a
    // malformed value is ignored and keeps the previous height.
    Element sizeEl = FI.J_2.getChildNodeByTagName(fontEl, "sz");
    if (sizeEl != null)
    {
      String size = FI.J_2.getAttribute(sizeEl, "val");
      try
      {
        f.m_nHeight = (int)(Double.parseDouble(size) * 20.0D);
      }
      catch (NumberFormatException e)
      {
      }
    }
    else
    {
      f.m_nHeight = 200;
    }

    Element nameEl = FI.J_2.getChildNodeByTagName(fontEl, "name");
    if (nameEl != null)
      f.m_name = FI.J_2.getAttribute(nameEl, "val");

    // rFont, used in rich text runs, replaces a name read from <name> when both are present.
    Element rFontEl = FI.J_2.getChildNodeByTagName(fontEl, "rFont");
    if (rFontEl != null)
      f.m_name = FI.J_2.getAttribute(rFontEl, "val");

    Element charsetEl = FI.J_2.getChildNodeByTagName(fontEl, "charset");
    if (charsetEl != null)
    {
      String charset = FI.J_2.getAttribute(charsetEl, "val");
      try
      {
        f.m_iCharSet = Integer.parseInt(charset);
      }
      catch (NumberFormatException e)
      {
      }
    }

    // The colour may come from the theme, so the theme must be loaded before any font is read.
    Element colorEl = FI.J_2.getChildNodeByTagName(fontEl, "color");
    if (colorEl != null)
    {
      try
      {
        f.setColor(parseColor(colorEl));
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Each <rgbColor> under indexedColors overwrites palette entry i in file order; palette entries
   * past the last listed colour are kept. Colours in the other style tables are matched against
   * this palette, so it is loaded first.
   */
  private void loadPaletteColors(Element root) {
    Element colorsElem = FI.J_2.getChildNodeByTagName(root, "colors");
    if (colorsElem == null) {
      return;
    }
    Element indexedElem = FI.J_2.getChildNodeByTagName(colorsElem, "indexedColors");
    if (indexedElem == null)
      return;
    NodeList colorNodes = FI.J_2.getChildNodesByTagName(indexedElem, "rgbColor");
    for (int i = 0; i < colorNodes.getLength(); ++i)
    {
      Element colorNode = (Element)colorNodes.item(i);
      String rgb = FI.J_2.getAttribute(colorNode, "rgb");
      if (rgb != null)
      {
        int color = (int)Long.parseLong(rgb, 16);
        this.Z.getBook().getPalette().setRGB(i, color);
      }
    }
  }

  /**
   * Every <numFmt> is stored in numberFormats by id; a numeric id also gets its format text parsed
   * into the book's value format slot of that number, after creating every missing slot from 0 up
   * to it, so for id 165 slots 0 to 165 all exist afterwards.
   */
  private void loadNumberFormats(Element root)
  {
    Element numFmtsEl = FI.J_2.getChildNodeByTagName(root, "numFmts");
    if (numFmtsEl == null) {
      return;
    }
    NodeList nodes = FI.J_2.getChildNodesByTagName(numFmtsEl, "numFmt");
    for (int i = 0; i < nodes.getLength(); ++i)
    {
      Element numFmtEl = (Element)nodes.item(i);
      String numFmtId = FI.J_2.getAttribute(numFmtEl, "numFmtId");
      String format = FI.J_2.getAttribute(numFmtEl, "formatCode");
      this.numberFormats.put(numFmtId, format);
      int index = -1;
      try
      {
        index = Integer.parseInt(numFmtId);
      }
      catch (Exception e)
      {
      }
      if (index != -1)
      {
        UI wbook = this.Z.bookImpl();
        for (int j = 0; j <= index; ++j)
        {
          if (wbook.getValueFormat(j) == null)
            wbook.makeValueFormat(j, j, false);
        }
        CI.GS valueFormat = this.Z.bookImpl().getValueFormat(index);
        CI.E_2 info = wbook.getGroup().getBasicLocaleInfo(1073741825);
        CI.XJ parser = new CI.XJ(wbook.getGroup(), new CI.R_2(format));
        valueFormat.parse(wbook.getGroup(), parser, null, info);
      }
    }
  }

  /**
   * Builds sharedStrings in <si> order. An item with a direct <t> becomes a CI.R_2; otherwise each
   * <r> run becomes a text run whose font starts as a copy of the book's default font and is
   * overlaid with its <rPr>, and whose start position is the length of the text collected so far.
   * Any exception stops reading silently; strings read before it stay.
   */
  private void loadSharedStrings()
  {
    try
    {
      this.document = FI.J_2.parseXML(this.I.GetPart("/xl/sharedStrings.xml"));
      Element root = this.document.getDocumentElement();

      NodeList nodes = FI.J_2.getChildNodesByTagName(root, "si");
      for (int i = 0; i < nodes.getLength(); ++i)
      {
        Element element = (Element)nodes.item(i);

        Element text = FI.J_2.getChildNodeByTagName(element, "t");
        String string;
        if (text != null)
        {
          string = FI.J_2.getValue(text);
          this.sharedStrings.add(new CI.R_2(string));
        }
        else
        {
          NodeList runNodes = FI.J_2.getChildNodesByTagName(element, "r");
          P.NI rt = new P.NI();
          P.II_2[] runs = new P.II_2[runNodes.getLength()];
          for (int iRun = 0; iRun < runNodes.getLength(); ++iRun)
          {
            runs[iRun] = new P.II_2();
            Element runEl = (Element)runNodes.item(iRun);

            Element fontEl = FI.J_2.getChildNodeByTagName(runEl, "rPr");
            UI wbook = (UI)this.Z.getBook();
            P.T_2 f = new P.T_2((LockableGroup) null);
            f.copy(wbook.getDefaultFont());

            readFontProperties(fontEl, f);
            wbook.I(f);

            runs[iRun].m_font = f;
            // Example: runs "ab" and "cde" get start positions 0 and 2 and the text becomes
            // "abcde".
            runs[iRun].m_iPos = rt.length();

            text = FI.J_2.getChildNodeByTagName(runEl, "t");
            string = FI.J_2.getValue(text);
            rt.append(string);
          }
          rt.m_textRuns = new PI(runs);
          this.sharedStrings.add(rt);
        }
      }
    }
    catch (Exception localException)
    {
    }
    finally
    {
      this.document = null;
    }
  }

  /**
   * Same run handling as for shared strings, used for a cell's inline <is> text: each run's font
   * is the default font overlaid with its <rPr>, and its start is the length of the text appended
   * before it.
   */
  P.NI readRichText(NodeList nodes)
    throws app.core.ResourceException
  {
    P.NI rt = new P.NI();
    P.II_2[] runs = new P.II_2[nodes.getLength()];
    for (int i = 0; i < nodes.getLength(); ++i)
    {
      runs[i] = new P.II_2();
      Element runEl = (Element)nodes.item(i);

      Element fontEl = FI.J_2.getChildNodeByTagName(runEl, "rPr");
      UI wbook = (UI)this.Z.getBook();
      P.T_2 f = new P.T_2((LockableGroup) null);
      f.copy(wbook.getDefaultFont());

      readFontProperties(fontEl, f);
      wbook.I(f);

      runs[i].m_font = f;
      runs[i].m_iPos = rt.length();

      Element text = FI.J_2.getChildNodeByTagName(runEl, "t");
      String string = FI.J_2.getValue(text);
      rt.append(string);
    }
    rt.m_textRuns = new PI(runs);
    return rt;
  }

  /**
   * Returns Id to FI.B_2 (target, type) for worksheet, chartsheet, macrosheet, externalLink and
   * pivotCacheDefinition relationships; a vbaProject part is read whole into the book's macro item
   * and a connections target is stored on the book. Other types are skipped. On any exception the
   * table filled so far is returned.
   */
  private Hashtable readWorkbookRelations()
  {
    Hashtable rels = new Hashtable();
    UI wbook = this.Z.bookImpl();

    // Both are cleared first and are set again only if a matching relationship is found.
    wbook.setConnectionTarget(null);
    wbook.setMacroZipItem(null);
    try
    {
      this.document = FI.J_2.parseXML(this.I.GetPart("/xl/_rels/workbook.xml.rels"));
      Element root = this.document.getDocumentElement();

      NodeList nodes = FI.J_2.getChildNodesByTagName(root, "Relationship");
      for (int i = 0; i < nodes.getLength(); ++i)
      {
        Element el = (Element)nodes.item(i);

        String type = FI.J_2.getAttribute(el, "Type");
        if ((type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet")) || 
          (type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet")) || 
          (type.equalsIgnoreCase("http://schemas.microsoft.com/office/2006/relationships/xlMacrosheet")) || 
          (type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLink")) || 
          (type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition")))
        {
          String id = FI.J_2.getAttribute(el, "Id");
          String target = FI.J_2.getAttribute(el, "Target");

          rels.put(id, new FI.B_2(target, type));

        }
        else if (type.equalsIgnoreCase("http://schemas.microsoft.com/office/2006/relationships/vbaProject"))
        {
          String id = FI.J_2.getAttribute(el, "Id");
          String target = FI.J_2.getAttribute(el, "Target");
          // A relative target is put under /xl/: "vbaProject.bin" becomes "/xl/vbaProject.bin".
          if (!target.startsWith("/xl/"))
            target = "/xl/" + target;

          ZipEntry ze = this.I.GetZipEntry(target);
          InputStream is = this.I.GetPart(target);
          byte[] data;
          try
          {
            // The buffer is sized from available() and filled until read returns 0 or less; once
            // offset reaches ubCount the requested length is 0, read returns 0 and the loop ends.
            int ubCount = is.available();
            data = new byte[ubCount];
            int offset = 0;
            while (true)
            {
              int nRead = is.read(data, offset, ubCount - offset);
              if (nRead <= 0)
                break;
              offset += nRead;
            }
          }
          finally
          {
            is.close();
          }
          wbook.setMacroZipItem(new ZipArchiveItem(ze.getName(), data));
        }
        else
        {
          if (!type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/connections"))
            continue;
          String id = FI.J_2.getAttribute(el, "Id");
          String target = FI.J_2.getAttribute(el, "Target");
          wbook.setConnectionTarget(target);
        }
      }

      return rels;
    }
    catch (Exception e) {
      e.printStackTrace();
    }finally {
      this.document = null;
    }
    return rels;
  }

  /**
   * Reads every Relationship of the part at path into a D_2 keyed by Id. Returns null when parsing
   * yields no document; on an exception the D_2 filled so far, possibly empty, is returned.
   */
  private D_2 readRelations(String path)
  {
    D_2 rels = new D_2();
    try
    {
      this.document = FI.J_2.parseXML(this.I.GetPart(path));
      if (this.document == null)
        return null;
      Element root = this.document.getDocumentElement();

      NodeList nodes = FI.J_2.getChildNodesByTagName(root, "Relationship");
      for (int i = 0; i < nodes.getLength(); ++i)
      {
        Element el = (Element)nodes.item(i);

        String type = FI.J_2.getAttribute(el, "Type");
        String id = FI.J_2.getAttribute(el, "Id");
        String target = FI.J_2.getAttribute(el, "Target");
        rels.Add(id, new FI.B_2(target, type));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }finally {
      this.document = null;
    }
    return rels;
  }

  /**
   * Reads workbook.xml: sheet names, states and targets, the window settings, the code name,
   * workbook protection, external references, defined names and pivot caches. Returns the sheet
   * part paths in workbook order, or null when anything throws, in which case loadSheets reads no
   * sheet. The per-sheet arrays are sized by rels.size(), so each <sheet> relies on its own r:id
   * entry in rels.
   */
  private String[] loadWorkbook(Hashtable rels)
  {
    int sheetidx = 0;
    int count = rels.size();
    String[] targets = new String[count];
    String[] names = new String[count];
    int[] visible = new int[count];
    int[] sheetTypes = new int[count];
    int index = 0;
    try
    {
      this.document = FI.J_2.parseXML(this.I.GetPart("/xl/workbook.xml"));
      Element el = this.document.getDocumentElement();

      NodeList nodes = FI.J_2.getChildNodesByTagName(FI.J_2.getChildNodeByTagName(el, "sheets"), "sheet");
      for (int i = 0; i < nodes.getLength(); ++i)
      {
        Element sheetel = (Element)nodes.item(i);
        String name = FI.J_2.getAttribute(sheetel, "name");
        String state = FI.J_2.getAttribute(sheetel, "state");
        String tabId = FI.J_2.getAttribute(sheetel, "sheetId");
        String tabref = FI.J_2.getAttribute(sheetel, "r:id");

        Integer.parseInt(tabId);
        // parseSheetState gives 0 visible, 1 hidden, 2 veryHidden.
        visible[i] = parseSheetState(state);
        names[i] = name;
        FI.B_2 relInfo = (FI.B_2)rels.get(tabref);
        // Targets are relative to xl/: "worksheets/sheet1.xml" becomes
        // "/xl/worksheets/sheet1.xml".
        targets[i] = ("/xl/" + relInfo.getTarget());
        // Marking chartsheets here lets the second loop call initChartSheet on those sheets.
        if (relInfo.getType().equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet"))
          sheetTypes[i] = 1;
        sheetidx++;
      }
      this.activeTab = 0;

      Element view = FI.J_2.getChildNodeByTagName(el, "bookViews");
      if (view != null)
      {
        view = FI.J_2.getChildNodeByTagName(view, "workbookView");
        if (view != null)
        {
          this.activeTab = 0;
          int firstTab = 0;
          boolean minimized = false;
          boolean showTabs = true;
          int tabRatio = 600;
          int left = 0;
          int height = 100;
          int top = 0;
          int width = 100;
          if (FI.J_2.hasAttribute(view, "activeTab"))
            this.activeTab = FI.J_2.getAttributeAsInt(view, "activeTab");

          if (FI.J_2.hasAttribute(view, "firstSheet"))
            firstTab = FI.J_2.getAttributeAsInt(view, "firstSheet");

          if (FI.J_2.hasAttribute(view, "minimized"))
            minimized = FI.J_2.getAttributeAsBoolean(view, "minimized");

          if (FI.J_2.hasAttribute(view, "showSheetTabs"))
            showTabs = FI.J_2.getAttributeAsBoolean(view, "showSheetTabs");

          if (FI.J_2.hasAttribute(view, "tabRatio"))
            tabRatio = FI.J_2.getAttributeAsInt(view, "tabRatio");

          if (FI.J_2.hasAttribute(view, "windowHeight"))
            height = FI.J_2.getAttributeAsInt(view, "windowHeight");

          if (FI.J_2.hasAttribute(view, "windowWidth"))
            width = FI.J_2.getAttributeAsInt(view, "windowWidth");

          if (FI.J_2.hasAttribute(view, "xWindow"))
            left = FI.J_2.getAttributeAsInt(view, "xWindow");

          if (FI.J_2.hasAttribute(view, "yWindow"))
            top = FI.J_2.getAttributeAsInt(view, "yWindow");

          // The window rectangle runs from (xWindow, yWindow) to (xWindow + width, yWindow +
          // height), and tabRatio is passed in thousandths: 600 becomes 0.6.
          this.Z.getBookViewInfo().init(left, top, left + width, top + height, this.activeTab, firstTab, tabRatio / 1000.0D, false, minimized, showTabs ? (short)1 : (short)0);
        }
      }
      this.sheetCount = sheetidx;
      String[] sheetTargets = new String[sheetidx];
      // The number of sheets is set before getSheetImpl(i) is used for each of them below.
      this.Z.setNumSheets(sheetidx);

      for (int i = 0; i < sheetidx; ++i)
      {
        Worksheet sheet = this.Z.bookImpl().getSheetImpl(i);
        sheet.setPrevSheetName(names[i], false, false);
        sheet.setHiddenState((short)visible[i]);
        sheetTargets[i] = targets[i];
        if (sheetTypes[i] == 1) {
          sheet.initChartSheet();
        }
      }
      // index is 0 here, so the first sheet is selected while the rest of workbook.xml is read.
      this.Z.setSheet(index);
      UI wbook = this.Z.bookImpl();

      Element wbpe = FI.J_2.getChildNodeByTagName(el, "workbookPr");
      if ((wbpe != null) && (FI.J_2.hasAttribute(wbpe, "codeName")))
      {
        wbook.setCodeName(FI.J_2.getAttribute(wbpe, "codeName"));
      }
      Element e2 = FI.J_2.getChildNodeByTagName(el, "workbookProtection");
      if (e2 != null)
      {
        boolean lockStructure = false;
        boolean lockWindows = false;
        int passman = 0;
        if (FI.J_2.hasAttribute(e2, "lockStructure"))
          lockStructure = FI.J_2.getAttributeAsBoolean(e2, "lockStructure");

        if (FI.J_2.hasAttribute(e2, "lockWindows"))
          lockWindows = FI.J_2.getAttributeAsBoolean(e2, "lockWindows");

        if (FI.J_2.hasAttribute(e2, "workbookPassword"))
          passman = (int)Long.parseLong(FI.J_2.getAttribute(e2, "workbookPassword"), 16);

        if ((lockStructure) || (lockWindows))
        {
          // lockStructure sets the sign bit (-2147483648) and lockWindows sets 1073741824; with
          // both, the flags are their OR. Without either lock no protection is set.
          wbook.setProtection(true, null, (lockStructure ? -2147483648 : 0) | (lockWindows ? 1073741824 : 0));
        }

      }

      // The pivot cache table and the external book table are created before the defined names,
      // because name text is passed through I(String), which reads externalBooks.
      this.pivotCaches = new W.PD(wbook);
      this.externalBooks = loadExternalReferences(el, rels);

      Element namesEl = FI.J_2.getChildNodeByTagName(el, "definedNames");
      if (namesEl != null)
      {
        NodeList nl = FI.J_2.getChildNodesByTagName(namesEl, "definedName");
        for (int i = 0; i < nl.getLength(); ++i)
        {
          Element e3 = (Element)nl.item(i);
          String name = FI.J_2.getAttribute(e3, "name");
          // Built-in names lose their "_xlnm." prefix: "_xlnm.Print_Area" becomes "Print_Area".
          if (name.startsWith("_xlnm."))
            name = name.substring(6);
          // External book numbers are replaced by names first; a missing text or one containing
          // "#REF" anywhere is replaced as a whole by "#REF!".
          String text = I(FI.J_2.getValue(e3));
          try
          {
            if (text == null) {
              text = "#REF!";
            } else {
              if (text.indexOf("#REF") != -1) {
                text = "#REF!";
              }
            }
            if (name.equalsIgnoreCase("BoundsCheck.IPM.RAWR.LOAD.ON"))
            {
              int breakpoint = 0;
              breakpoint++;
            }
            // a name with localSheetId is that sheet's own, such as its print area
            Worksheet scope = FI.J_2.hasAttribute(e3, "localSheetId") ? wbook.getSheetImpl(FI.J_2.getAttributeAsInt(e3, "localSheetId")) : null;
            // A sheet-scoped name is parsed by the calc engine against that sheet; a workbook name
            // is handed over as text. Either way it is then looked up to apply hidden, function,
            // functionGroupId and vbProcedure.
            if (scope != null)
              wbook.setDefinedName(scope, wbook.getCalcEngine().parse(text, wbook, scope, 0, 0, 0, null, null), name, false, false);
            else
            this.Z.setDefinedName(name, text);

            XD dn = wbook.findDefinedName(name, scope);

            if (FI.J_2.hasAttribute(e3, "hidden"))
            {
              dn.setHidden(FI.J_2.getAttributeAsBoolean(e3, "hidden"));
            }
            if (FI.J_2.hasAttribute(e3, "function"))
              dn.setFunction(FI.J_2.getAttributeAsBoolean(e3, "function"));

            if (FI.J_2.hasAttribute(e3, "functionGroupId"))
              dn.setFunctionGroup(FI.J_2.getAttributeAsInt(e3, "functionGroupId"));

            if (FI.J_2.hasAttribute(e3, "vbProcedure"))
              dn.setProc(FI.J_2.getAttributeAsBoolean(e3, "vbProcedure"));
          }
          catch (app.core.ResourceException ex){
            ex.printStackTrace();
          }
        }
      }

      Element pivotCachesEl = FI.J_2.getChildNodeByTagName(el, "pivotCaches");
      if (pivotCachesEl != null)
      {
        // An exception from loadPivotCaches leaves this method through its outer catch, so the
        // method returns null and no sheet is loaded.
        loadPivotCaches(wbook, pivotCachesEl, rels);
      }

      return sheetTargets;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      this.document = null;
    }
    return (String[])null;
  }

  /**
   * Unknown or missing states count as visible (0).
   */
  private int parseSheetState(String state)
  {
    if (state != null)
    {
      if (state.equalsIgnoreCase("visible"))
        return 0;
      if (state.equalsIgnoreCase("hidden"))
        return 1;
      if (state.equalsIgnoreCase("veryHidden"))
        return 2;
    }
    return 0;
  }

  /**
   * Two passes: the first makes one cache per <pivotCache> and records its r:id at the cache's own
   * index; the second reads each cache definition part with its relationships and removes caches
   * whose read returns null. A pivotCache without a cacheId of 0 or more or without an r:id throws
   * CI.OC.
   */
  private void loadPivotCaches(UI wbook, Element pivotCachesEl, Hashtable rels)
    throws Exception
  {
    ArrayList caches = new ArrayList();
    ArrayList iList = new ArrayList();

    NodeList pivotCacheNodes = FI.J_2.getChildNodesByTagName(pivotCachesEl, "pivotCache");

    for (int i = 0; i < pivotCacheNodes.getLength(); ++i)
    {
      Element el = (Element)pivotCacheNodes.item(i);
      int pivotCacheId = -1;
      String id = null;
      if (FI.J_2.hasAttribute(el, "cacheId"))
        pivotCacheId = FI.J_2.getAttributeAsInt(el, "cacheId");

      if (FI.J_2.hasAttribute(el, "r:id"))
        id = FI.J_2.getAttribute(el, "r:id");

      if ((pivotCacheId >= 0) && (id != null))
      {
        W.UZ cache = wbook.makePivotCache();
        this.pivotCaches.add(pivotCacheId, cache);
        iList.add(Integer.valueOf(pivotCacheId));
        int idx = cache.getIndex();
        // The list is padded with nulls so set(idx) works whatever index the new cache reports.
        while (caches.size() <= idx)
          caches.add(null);
        caches.set(idx, id);
      }
      else {
        throw new CI.OC();
      }
    }
    for (int i = 0; i < caches.size(); ++i)
    {
      W.UZ pivotCache = wbook.getPivotCache(i);
      FI.B_2 relInfo = (FI.B_2)rels.get((String)caches.get(i));
      // Example: target "pivotCache/pivotCacheDefinition1.xml" gives
      // "xl/pivotCache/pivotCacheDefinition1.xml" and relations at
      // "xl/pivotCache/_rels/pivotCacheDefinition1.xml.rels"; both are read with a leading slash
      // added.
      String cacheFileName = CombinePath("xl/", relInfo.getTarget());
      String relsFileName = GetCorrespondingRelations(cacheFileName);
      D_2 impRels = readRelations("/" + relsFileName);
      Document pivDoc = FI.J_2.parseXML(this.I.GetPart("/" + cacheFileName));
      Element pivEl = pivDoc.getDocumentElement();
      if (this.pivotCaches.read(pivotCache, pivEl, impRels, this.I, "/" + cacheFileName) == null)
      {
        wbook.removePivotCache(pivotCache);
        this.pivotCaches.removeCache((Integer)iList.get(i));
      }
    }
  }

  /**
   * Resolves relPath against directory path. A trailing slash on path is dropped, and each leading
   * "../" removes one directory: ("xl/pivotTables/", "../pivotCache/c1.xml") gives
   * "xl/pivotCache/c1.xml". A "../" that cannot be resolved is kept, so ("xl/", "../a.xml") gives
   * "xl/../a.xml"; an absolute "/xl/a.xml" is returned as "xl/a.xml". path must not be empty,
   * since charAt(-1) throws.
   */
  public static String CombinePath(String path, String relPath)
  {
    if (path.charAt(path.length() - 1) == '/')
      path = path.substring(0, path.length() - 1);

    while (relPath.startsWith("../")) {
      int pos = path.lastIndexOf('/');
      if (pos >= 0) {
        relPath = relPath.substring(3);
        path = path.substring(0, pos);
      }
      else {
        break;
      }
    }

    if (!relPath.startsWith("/"))
      return path + '/' + relPath;
    return relPath.substring(1, relPath.length());
  }

  /**
   * Inserts "_rels/" before the file name and appends ".rels": "xl/pivotCache/c1.xml" becomes
   * "xl/pivotCache/_rels/c1.xml.rels", and a name without a slash, "c1.xml", becomes
   * "_rels/c1.xml.rels".
   */
  public static String GetCorrespondingRelations(String fName)
  {
    int pos = fName.lastIndexOf('/');
    String directory = "";
    String name = fName;
    if (pos >= 0)
    {
      directory = fName.substring(0, pos + 1);
      name = fName.substring(pos + 1);
    }
    return directory + "_rels" + '/' + name + ".rels";
  }

  // replaces numeric external book references "[n]" with the book names read from externalReferences
  @Override
  String I(String formula)
  {
    // Each pass finds the first '[' and the first ']' at or after startpos; when the text between
    // them is an integer found in externalBooks it is replaced by the book name, otherwise the
    // search moves past that ']'. Example: with "1" mapped to "Book2.xlsx", "[1]Sheet1!A1" becomes
    // "[Book2.xlsx]Sheet1!A1". The formula is returned as soon as no bracket pair with an integer
    // inside is found.
    String result = "";
    int startpos = 0;
    while (true)
    {
      int start = formula.indexOf("[", startpos);
      int end = formula.indexOf("]", startpos);

      boolean valid = false;
      String digit = "";

      if ((start != -1) && (end != -1) && (start <= end))
      {
        try
        {
          digit = formula.substring(start + 1, end);
          Integer.parseInt(digit);
          valid = true;
        }
        catch (NumberFormatException localNumberFormatException)
        {
        }
      }

      if (!valid) {
        return formula;
      }
      String text = (String)this.externalBooks.get(digit);
      if (text == null)
      {
        startpos = end + 1;
        continue;
      }

      formula = formula.substring(0, start + 1) + text + formula.substring(end);

      startpos = end + text.length();
    }
  }

  /**
   * Reads every externalReference part named by an r:id in rels, and for each <externalBook>
   * inside it creates a CZ named after that book's relationship target, with the listed sheet
   * names and defined names, and registers the sheet names through readSupBook. Returns keys "1",
   * "2", ... numbered across all books in order, the same numbers I(String) replaces in formulas;
   * without <externalReferences> an empty table is returned.
   */
  private Hashtable loadExternalReferences(Element ex, Hashtable rels) throws Exception
  {
    Element wbel = FI.J_2.getChildNodeByTagName(ex, "externalReferences");
    if (wbel == null) return new Hashtable();

    UI mainbook = this.Z.bookImpl();
    // The group name given to the main book is copied onto every external book that has sheet
    // names.
    mainbook.setGroupName("NameGroup");
    WZ reader = mainbook.getCalcEngine().getReader(mainbook, (short)11, false);

    Hashtable extBooks = new Hashtable();

    NodeList books = FI.J_2.getChildNodesByTagName(wbel, "externalReference");
    int index = 1;

    for (int i = 0; i < books.getLength(); ++i)
    {
      Element el = (Element)books.item(i);
      String id = FI.J_2.getAttribute(el, "r:id");
      FI.B_2 rel = (FI.B_2)rels.get(id);

      String fileName = "/xl/" + rel.getTarget();
      String tmpFileName = rel.getTarget();
      int lastSlashPos = tmpFileName.lastIndexOf('/');
      // The relations path is built from the target: "externalLinks/externalLink1.xml" gives
      // "/xl/externalLinks/_rels/externalLink1.xml.rels". The target needs a slash, since
      // substring(0, -1) would throw.
      String tmpRelFileName = "/xl/" + tmpFileName.substring(0, lastSlashPos) + "/_rels/" + tmpFileName.substring(lastSlashPos + 1) + ".rels";

      Document doc = FI.J_2.parseXML(this.I.GetPart(fileName));

      NodeList externals = FI.J_2.getChildNodesByTagName(doc.getDocumentElement(), "externalBook");
      D_2 exRels = readRelations(tmpRelFileName);

      for (int j = 0; j < externals.getLength(); ++j)
      {
        Element exel = (Element)externals.item(j);
        String exid = FI.J_2.getAttribute(exel, "r:id");
        String exrel = exRels.getTarget(exid);

        CZ book = new CZ();
        book.bookImpl().setName(exrel);
        Element wsel = FI.J_2.getChildNodeByTagName(exel, "sheetNames");

        if (wsel != null)
        {
          NodeList names = FI.J_2.getChildNodesByTagName(wsel, "sheetName");
          int sheetCount = names.getLength();
          book.setNumSheets(sheetCount);

          String[] sBookName = new String[sheetCount];
          for (int k = 0; k < sheetCount; ++k)
          {
            sBookName[k] = FI.J_2.getAttribute((Element)names.item(k), "val");
            book.setSheetName(k, sBookName[k]);
          }
          book.bookImpl().setGroupName(mainbook.getGroupName());
          reader.readSupBook(false, false, exrel, sBookName);
        }

        wsel = FI.J_2.getChildNodeByTagName(exel, "definedNames");
        if (wsel != null)
        {
          NodeList names = FI.J_2.getChildNodesByTagName(wsel, "definedName");
          int sheetCount = names.getLength();
          for (int k = 0; k < sheetCount; ++k)
          {
            // Only each external name is taken from the file; every one is defined with the text
            // "1".
            book.setDefinedName(FI.J_2.getAttribute((Element)names.item(k), "name"), "1");
          }

        }

        extBooks.put(String.valueOf(index++), exrel);
      }
    }
    return extBooks;
  }

  /**
   * The order matters: the palette comes first because every colour is matched to its nearest
   * palette entry, number formats come before cellXfs because buildCellFormat looks them up, and
   * fonts, fills and borders come before cellXfs which index them. An exception ends loading at
   * that table, leaving later tables empty.
   */
  private void loadStyles()
  {
    try
    {
      this.document = FI.J_2.parseXML(this.I.GetPart("/xl/styles.xml"));
      Element root = this.document.getDocumentElement();

      loadPaletteColors(root);

      loadNumberFormats(root);

      loadFonts(root);

      loadFills(root);

      loadBorders(root);

      loadCellFormats(root);

      loadDxfs(root);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      this.document = null;
    }
  }

  /**
   * Each sheet is selected with setSheet before its part is read, since the sheet loaders all work
   * through sheetImpl() or sheet(); afterwards the active tab from workbook.xml is selected and
   * the view info saved.
   */
  private void loadSheets()
    throws app.core.ResourceException
  {
    Hashtable rels = readWorkbookRelations();

    String[] targets = loadWorkbook(rels);
    if (targets == null)
      return;

    for (int sheetidx = 0; sheetidx < targets.length; ++sheetidx)
    {
      this.Z.setSheet(sheetidx);
      loadSheet(targets[sheetidx]);
    }
    this.Z.setSheet(this.activeTab);
    this.Z.saveViewInfo();
  }

  /**
   * Reads one worksheet part. Defaults are set first (array formula slots emptied, protection
   * defaults from lockSheet, empty header and footer) so only what the part states replaces them.
   * Rows come before the autofilter, which reads row hidden states, and before columns; row and
   * column info are merged once every loader that sets them has run. Any exception is printed and
   * ends this sheet only.
   */
  private void loadSheet(String name)
  {
    try
    {
      Worksheet sheet = this.Z.sheetImpl();
      this.arrayFormulas = new ArrayFormulaInfo[0];
      lockSheet(sheet);

      sheet.getPrintInfo().setHeader("");
      sheet.getPrintInfo().setFooter("");

      int lastSlashPos = name.lastIndexOf("/");
      // The relations path for "/xl/worksheets/sheet1.xml" is
      // "/xl/worksheets/_rels/sheet1.xml.rels".
      String tmpSheetName = name.substring(0, lastSlashPos) + "/_rels" + name.substring(lastSlashPos) + ".rels";

      D_2 rels = readRelations(tmpSheetName);

      this.document = FI.J_2.parseXML(this.I.GetPart(name));
      Element root = this.document.getDocumentElement();

      loadSheetProperties(FI.J_2.getChildNodeByTagName(root, "sheetPr"));

      // sheetFormatPr is read before sheetData: zeroHeight hides every row here and loadSheetData
      // then shows each row not marked hidden.
      loadSheetFormat(FI.J_2.getChildNodeByTagName(root, "sheetFormatPr"));

      loadSheetData(FI.J_2.getChildNodeByTagName(root, "sheetData"));

      loadAutoFilter(FI.J_2.getChildNodeByTagName(root, "autoFilter"));

      loadPrintOptions(FI.J_2.getChildNodeByTagName(root, "printOptions"));

      loadPageMargins(FI.J_2.getChildNodeByTagName(root, "pageMargins"));

      loadPageSetup(FI.J_2.getChildNodeByTagName(root, "pageSetup"));

      loadHeaderFooter(FI.J_2.getChildNodeByTagName(root, "headerFooter"));

      loadRowBreaks(FI.J_2.getChildNodeByTagName(root, "rowBreaks"));

      loadColBreaks(FI.J_2.getChildNodeByTagName(root, "colBreaks"));

      loadHyperlinks(FI.J_2.getChildNodeByTagName(root, "hyperlinks"), rels);

      loadColumns(FI.J_2.getChildNodeByTagName(root, "cols"));

      loadMergeCells(FI.J_2.getChildNodeByTagName(root, "mergeCells"));

      // These three loaders get the worksheet root and find their own child elements.
      loadConditionalFormats(root);

      loadDataValidations(root);

      loadLegacyDrawing(root, rels);

      loadLegacyDrawingHF(root, rels);

      loadDrawing(root, rels);

      sheet.m_rowInfo.merge();
      sheet.m_colInfo.merge();

      loadPivotTables(sheet, rels);

      loadSheetViews(FI.J_2.getChildNodeByTagName(root, "sheetViews"));

      // Applied after lockSheet's defaults, so only attributes present in sheetProtection change
      // them.
      loadSheetProtection(sheet, FI.J_2.getChildNodeByTagName(root, "sheetProtection"));

      loadControls(sheet, FI.J_2.getChildNodeByTagName(root, "controls"), rels);

      loadTableParts(sheet, FI.J_2.getChildNodeByTagName(root, "tableParts"), rels);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally {
      this.document = null;
    }
  }

  /**
   * Keeps the <controls> element as text on the sheet, dropping everything up to and including the
   * first "?>" that the Transformer writes, and stores a map from each <control>'s r:id to its
   * relation. A transform failure is ignored, leaving the text empty.
   */
  private void loadControls(Worksheet sheet, Element el, D_2 rels) {
    if (el == null) return;
    StringWriter writer = new StringWriter();
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.transform(new DOMSource(el), new StreamResult(writer));
    }
    catch (TransformerException localTransformerException) {
    }
    String content = writer.toString();
    sheet.setControlsContent(content.substring(content.indexOf("?>") + 2));
    HashMap controlsRels = new HashMap();

    NodeList shapeNodes = el.getChildNodes();
    for (int i = 0; i < shapeNodes.getLength(); i++) {
      Node shapeNode = shapeNodes.item(i);
      if ((shapeNode instanceof Element)) {
        Element shapeEl = (Element)shapeNode;
        if ("control".equals(shapeNode.getNodeName())) {
          String id = FI.J_2.getAttribute(shapeEl, "r:id");
          if (id != null) {
            controlsRels.put(id, rels.getRelation(id));
          }
        }
      }
    }
    sheet.setControlsRels(controlsRels);
  }

  /**
   * Each attribute present sets its lock; attributes absent keep the values from lockSheet. When
   * the sheet ends up locked, objects and scenarios not stated in the file are unlocked:
   * <sheetProtection sheet="1"/> gives sheet locked, objects and scenarios unlocked and the other
   * locks still true.
   */
  private void loadSheetProtection(Worksheet sheet, Element el) {
    if (el == null)
      return;
    Worksheet.RWSheetImpl impl = sheet.getRWSheet();
    boolean objects = false;
    boolean scenarios = false;

    if (FI.J_2.hasAttribute(el, "autoFilter")) {
      impl.setAutoFilterLocked(FI.J_2.getAttributeAsBoolean(el, "autoFilter"));
    }
    if (FI.J_2.hasAttribute(el, "deleteColumns")) {
      impl.setDeleteColumnsLocked(FI.J_2.getAttributeAsBoolean(el, "deleteColumns"));
    }
    if (FI.J_2.hasAttribute(el, "deleteRows")) {
      impl.setDeleteRowsLocked(FI.J_2.getAttributeAsBoolean(el, "deleteRows"));
    }
    if (FI.J_2.hasAttribute(el, "formatCells")) {
      impl.setFormatCellsLocked(FI.J_2.getAttributeAsBoolean(el, "formatCells"));
    }
    if (FI.J_2.hasAttribute(el, "formatColumns")) {
      impl.setFormatColumnsLocked(FI.J_2.getAttributeAsBoolean(el, "formatColumns"));
    }
    if (FI.J_2.hasAttribute(el, "formatRows")) {
      impl.setFormatRowsLocked(FI.J_2.getAttributeAsBoolean(el, "formatRows"));
    }
    if (FI.J_2.hasAttribute(el, "insertColumns")) {
      impl.setInsertColumnsLocked(FI.J_2.getAttributeAsBoolean(el, "insertColumns"));
    }
    if (FI.J_2.hasAttribute(el, "insertHyperlinks")) {
      impl.setInsertHyperlinksLocked(FI.J_2.getAttributeAsBoolean(el, "insertHyperlinks"));
    }
    if (FI.J_2.hasAttribute(el, "insertRows")) {
      impl.setInsertRowsLocked(FI.J_2.getAttributeAsBoolean(el, "insertRows"));
    }
    if (FI.J_2.hasAttribute(el, "objects")) {
      objects = true;
      impl.setObjectsLocked(FI.J_2.getAttributeAsBoolean(el, "objects"));
    }
    if (FI.J_2.hasAttribute(el, "password")) {
      impl.setProtectionPassword(FI.J_2.getAttributeAsHexShort(el, "password"));
    }
    if (FI.J_2.hasAttribute(el, "pivotTables")) {
      impl.setPivotTablesLocked(FI.J_2.getAttributeAsBoolean(el, "pivotTables"));
    }
    if (FI.J_2.hasAttribute(el, "scenarios")) {
      scenarios = true;
      impl.setScenariosLocked(FI.J_2.getAttributeAsBoolean(el, "scenarios"));
    }
    if (FI.J_2.hasAttribute(el, "selectLockedCells")) {
      impl.setSelectLockedCellsLocked(FI.J_2.getAttributeAsBoolean(el, "selectLockedCells"));
    }
    if (FI.J_2.hasAttribute(el, "selectUnlockedCells")) {
      impl.setSelectUnlockedCellsLocked(FI.J_2.getAttributeAsBoolean(el, "selectUnlockedCells"));
    }
    if (FI.J_2.hasAttribute(el, "sheet")) {
      impl.setSheetLocked(FI.J_2.getAttributeAsBoolean(el, "sheet"));
    }
    if (FI.J_2.hasAttribute(el, "sort")) {
      impl.setSortLocked(FI.J_2.getAttributeAsBoolean(el, "sort"));
    }
    if (impl.isSheetLocked()) {
      if (!objects) impl.setObjectsLocked(false);
      if (!scenarios) impl.setScenariosLocked(false);
    }
  }

  /**
   * Defaults for every sheet before its sheetProtection is read: all locks on except selecting
   * locked cells, selecting unlocked cells and the sheet lock itself.
   */
  private void lockSheet(Worksheet sheet)
  {
    Worksheet.RWSheetImpl impl = sheet.getRWSheet();
    impl.setObjectsLocked(true);
    impl.setScenariosLocked(true);
    impl.setAutoFilterLocked(true);
    impl.setDeleteColumnsLocked(true);
    impl.setDeleteRowsLocked(true);
    impl.setFormatCellsLocked(true);
    impl.setFormatColumnsLocked(true);
    impl.setFormatRowsLocked(true);
    impl.setInsertColumnsLocked(true);
    impl.setInsertHyperlinksLocked(true);
    impl.setInsertRowsLocked(true);
    impl.setPivotTablesLocked(true);
    impl.setSelectLockedCellsLocked(false);
    impl.setSelectUnlockedCellsLocked(false);
    impl.setSheetLocked(false);
    impl.setSortLocked(true);
  }

  /**
   * For every pivotTable relationship, the target is resolved against "xl/pivotCache/", so
   * "../pivotTables/pivotTable1.xml" becomes "xl/pivotTables/pivotTable1.xml"; the part is parsed
   * and read into a new pivot range by a W.DJ sharing the workbook's pivot caches. A sheet without
   * relations has no pivot tables.
   */
  private void loadPivotTables(Worksheet sheet, D_2 rels) throws Exception
  {
    if (rels == null)
      return;
    ArrayList<String> pivotTables = (ArrayList<String>) rels.FindRelationByContentTypes("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable");

    for (String target : pivotTables) {
      W.XF table = sheet.makePivotRange();
      W.DJ compat = new W.DJ(this, sheet, this.pivotCaches);

      String mainFileName = "";

      String pivotTableTarget = CombinePath("xl/pivotCache/", target);
      String relsFileName = GetCorrespondingRelations(pivotTableTarget);
      D_2 relationship = readRelations("/" + relsFileName);
      Document pivDoc = FI.J_2.parseXML(this.I.GetPart("/" + pivotTableTarget));
      Element pivEl = pivDoc.getDocumentElement();
      compat.read(table, pivEl);
    }
  }

  /**
   * Reads fitToPage from pageSetUpPr, the sheet code name, and the tab colour, which is stored as
   * the palette index of the parsed colour.
   */
  private void loadSheetProperties(Element propertiesEl)
    throws app.core.ResourceException
  {
    if (propertiesEl == null)
      return;
    Worksheet sheet = this.Z.sheetImpl();
    Element el = FI.J_2.getChildNodeByTagName(propertiesEl, "pageSetUpPr");
    if ((el != null) && 
      (FI.J_2.hasAttribute(el, "fitToPage")))
    {
      sheet.getPrintInfo().setFitToPage(FI.J_2.getAttributeAsBoolean(el, "fitToPage"));
    }

    if (FI.J_2.hasAttribute(propertiesEl, "codeName")) {
      sheet.setCodeNameDirect(FI.J_2.getAttribute(propertiesEl, "codeName"));
    }
    el = FI.J_2.getChildNodeByTagName(propertiesEl, "tabColor");

    if (el == null)
      return;
    int nTabColor = parseColor(el).getIndex();

    sheet.setSheetTabColor(nTabColor);
  }

  /**
   * Only the first <sheetView> is read. Flags not in the file keep the defaults below (gridlines,
   * headings and zeros shown, default grid colour), and pane and selection are applied only when
   * their elements exist.
   */
  private void loadSheetViews(Element el)
    throws app.core.ResourceException
  {
    if (el == null)
      return;

    Worksheet sheet = this.Z.sheetImpl();
    el = FI.J_2.getChildNodeByTagName(el, "sheetView");
    if (el == null)
      return;

    boolean windowProtection = false;
    boolean formulas = false;
    boolean gridlines = true;
    boolean headings = true;
    boolean rightTLeft = false;
    boolean tabSelected = false;

    boolean showZeroes = true;
    boolean defGridColor = true;
    int topLeftRow = 0;
    int topLeftCol = 0;
    int pageLayoutZoom = 100;
    CI.BS helper = new CI.BS();

    if (FI.J_2.hasAttribute(el, "windowProtection"))
    {
      windowProtection = FI.J_2.getAttributeAsBoolean(el, "windowProtection");
    }

    if (FI.J_2.hasAttribute(el, "showFormulas"))
    {
      formulas = FI.J_2.getAttributeAsBoolean(el, "showFormulas");
    }

    if (FI.J_2.hasAttribute(el, "showGridLines"))
    {
      gridlines = FI.J_2.getAttributeAsBoolean(el, "showGridLines");
    }

    if (FI.J_2.hasAttribute(el, "showRowColHeaders"))
    {
      headings = FI.J_2.getAttributeAsBoolean(el, "showRowColHeaders");
    }

    if (FI.J_2.hasAttribute(el, "showZeros"))
    {
      showZeroes = FI.J_2.getAttributeAsBoolean(el, "showZeros");
    }

    if (FI.J_2.hasAttribute(el, "defaultGridColor"))
    {
      defGridColor = FI.J_2.getAttributeAsBoolean(el, "defaultGridColor");
    }

    if (FI.J_2.hasAttribute(el, "rightToLeft"))
    {
      rightTLeft = FI.J_2.getAttributeAsBoolean(el, "rightToLeft");
    }

    if (FI.J_2.hasAttribute(el, "tabSelected"))
    {
      tabSelected = FI.J_2.getAttributeAsBoolean(el, "tabSelected");
    }

    if (FI.J_2.hasAttribute(el, "topLeftCell"))
    {
      HK ref = helper.getCell(FI.J_2.getAttribute(
        el, "topLeftCell"));
      topLeftRow = ref.getRow();
      topLeftCol = ref.getCol();
    }

    // windowProtection only turns protection on; false leaves it as it was.
    if (windowProtection) {
      sheet.setEnableProtection(true);
    }
    DK info = this.Z.getSheetViewInfo();
    info.I(formulas, gridlines, headings, false, showZeroes, defGridColor, rightTLeft, false, false, tabSelected, topLeftRow, topLeftCol, null);

    if (FI.J_2.hasAttribute(el, "zoomScale")) {
      info.I((short)FI.J_2.getAttributeAsInt(el, "zoomScale"), (UD) null);
    }

    if (FI.J_2.hasAttribute(el, "view"))
    {
      String vText = FI.J_2.getAttribute(el, "view");
      boolean pageView = vText.equalsIgnoreCase("pageLayout");
      boolean breakView = vText.equalsIgnoreCase("pageBreakPreview");
      int zoomPageLayoutValue = 100;
      if (FI.J_2.hasAttribute(el, "zoomScalePageLayoutView")) {
        zoomPageLayoutValue = FI.J_2.getAttributeAsInt(el, "zoomScalePageLayoutView");
      }
      if (breakView) {
        info.Z(true, breakView);
      }
      // The page layout zoom is applied when the view is pageLayout or when
      // zoomScalePageLayoutView differs from 100.
      if ((pageView) || (zoomPageLayoutValue != 100))
        info.I((short)zoomPageLayoutValue, pageView);
    }
    Element paneElement = FI.J_2.getChildNodeByTagName(el, "pane");
    if (paneElement != null)
    {
      int splitX = 0;
      int splitY = 0;
      int topLeft_Row = 0;
      int topLeft_Col = 0;
      int pane = 0;
      if (FI.J_2.hasAttribute(paneElement, "xSplit")) {
        splitX = FI.J_2.getAttributeAsInt(paneElement, "xSplit");
      }
      if (FI.J_2.hasAttribute(paneElement, "ySplit")) {
        splitY = FI.J_2.getAttributeAsInt(paneElement, "ySplit");
      }
      if (FI.J_2.hasAttribute(paneElement, "topLeftCell"))
      {
        HK ref = helper.getCell(FI.J_2.getAttribute(
          paneElement, "topLeftCell"));
        topLeft_Row = ref.getRow();
        topLeft_Col = ref.getCol();
      }
      String attribute = FI.J_2.getAttribute(paneElement, "activePane");
      if (attribute != null)
      {
        pane = parsePaneName(attribute);
      }
      attribute = FI.J_2.getAttribute(paneElement, "state");
      if (attribute == null)
        attribute = "";
      // Both "frozen" and "frozenSplit" freeze the panes; the second flag is true only for
      // "frozen".
      boolean frozen = (attribute.equalsIgnoreCase("frozen")) || (attribute.equalsIgnoreCase("frozenSplit"));

      info.setPane(frozen, attribute.equalsIgnoreCase("frozen"), splitX, splitY, topLeft_Row, topLeft_Col, pane);
    }

    Element selectionElement = FI.J_2.getChildNodeByTagName(el, "selection");
    if (selectionElement != null)
    {
      HK activeCell = null;
      EK sel = null;
      if (FI.J_2.hasAttribute(selectionElement, "activeCell")) {
        activeCell = helper.getCell(FI.J_2.getAttribute(
          selectionElement, "activeCell"));
      }
      if (FI.J_2.hasAttribute(selectionElement, "sqref"))
      {
        String range = FI.J_2.getAttribute(selectionElement, "sqref");
        // Only the first of several space-separated ranges is kept: "A1:B2 D4" selects "A1:B2".
        String[] subranges = range.split(" ");
        if (subranges.length > 1)
          range = subranges[0];
        sel = helper.getArea(range);
      }
      String atr = FI.J_2.getAttribute(selectionElement, "pane");
      // Without a pane attribute the selection goes to pane 3, the code parsePaneName gives
      // "topLeft".
      int id = 3;
      if (atr != null) id = parsePaneName(atr);

      RG rg = info.getSelectionDirect(id);
      if (sel != null) rg.setSelection(sel.getRow1(), sel.getCol1(), sel.getRow2(), sel.getCol2());
      if (activeCell != null) rg.setActive(activeCell.getRow(), activeCell.getCol());
    }
  }

  /**
   * bottomRight 0, topRight 1, bottomLeft 2, topLeft 3, compared without case; any other name
   * gives 0.
   */
  int parsePaneName(String paneName)
  {
    if (paneName.equalsIgnoreCase("bottomRight"))
      return 0;
    if (paneName.equalsIgnoreCase("topRight"))
      return 1;
    if (paneName.equalsIgnoreCase("bottomLeft"))
      return 2;
    if (paneName.equalsIgnoreCase("topLeft")) {
      return 3;
    }
    return 0;
  }

  /**
   * Widths are stored in 256ths of a character and heights in twentieths of a point:
   * defaultColWidth 8.43 gives 2158 and defaultRowHeight 15 gives 300. customHeight true turns the
   * automatic default row height off.
   */
  private void loadSheetFormat(Element el)
    throws app.core.ResourceException
  {
    if (el == null)
      return;
    Worksheet sheet = this.Z.sheetImpl();
    if (FI.J_2.hasAttribute(el, "customHeight"))
    {
      sheet.setDefRowHeightAuto(!FI.J_2.getAttributeAsBoolean(el, "customHeight"));
    }

    if (FI.J_2.hasAttribute(el, "defaultColWidth"))
    {
      sheet.setDefaultColumnWidth((int)(FI.J_2.getAttributeAsDouble(el, "defaultColWidth") * 256.0D));
    }

    if (FI.J_2.hasAttribute(el, "defaultRowHeight"))
    {
      sheet.setDefaultRowHeight((int)(FI.J_2.getAttributeAsDouble(el, "defaultRowHeight") * 20.0D));
    }

    if ((FI.J_2.hasAttribute(el, "zeroHeight")) && 
      (FI.J_2.getAttributeAsBoolean(el, "zeroHeight")))
    {
      // Every row is hidden here; loadSheetData shows each row it reads without hidden set.
      sheet.setRowHidden(0, 1073741823, true);
    }
  }

  private void loadPrintOptions(Element el)
    throws app.core.ResourceException
  {
    if (el == null)
      return;
    boolean hasHeadings = false;
    PageSetup setup = this.Z.sheetImpl().getPrintInfo();

    if (FI.J_2.hasAttribute(el, "gridLines"))
    {
      boolean hasGridLines = FI.J_2.getAttributeAsBoolean(el, "gridLines");

      setup.setShowGridLines(hasGridLines);
    }

    // The single headings attribute drives both row and column headings.
    if (FI.J_2.hasAttribute(el, "headings"))
    {
      hasHeadings = FI.J_2.getAttributeAsBoolean(el, "headings");
      setup.setShowRowHeadings(hasHeadings);
      setup.setShowColHeadings(hasHeadings);
    }

    if (FI.J_2.hasAttribute(el, "horizontalCentered"))
    {
      boolean centered = FI.J_2.getAttributeAsBoolean(el, "horizontalCentered");

      setup.setHCenter(centered);
    }

    if (FI.J_2.hasAttribute(el, "verticalCentered"))
    {
      boolean centered = FI.J_2.getAttributeAsBoolean(el, "verticalCentered");
      setup.setVCenter(centered);
    }
  }

  private void loadRowBreaks(Element el)
    throws app.core.ResourceException
  {
    if (el == null)
      return;
    PA breaks = this.Z.sheetImpl().getPrintInfo().getRowBreaks();
    loadBreaks(breaks, el);
  }

  private void loadColBreaks(Element el) throws app.core.ResourceException
  {
    if (el == null)
      return;
    PA breaks = this.Z.sheetImpl().getPrintInfo().getColBreaks();
    loadBreaks(breaks, el);
  }

  /**
   * The count attributes are read but the list passed to setBreaks is built from the id of each
   * <brk>, in file order; a <brk> without id gets whatever getAttributeAsInt returns for it.
   */
  private void loadBreaks(PA breaks, Element el) throws app.core.ResourceException
  {
    if (el == null)
      return;
    int count = 0;
    int manualCount = 0;
    if (FI.J_2.hasAttribute(el, "count"))
    {
      count = FI.J_2.getAttributeAsInt(el, "count");
    }

    if (FI.J_2.hasAttribute(el, "manualBreakCount"))
    {
      manualCount = FI.J_2.getAttributeAsInt(el, "manualBreakCount");
    }

    NodeList nl = FI.J_2.getChildNodesByTagName(el, "brk");
    int[] array = new int[nl.getLength()];
    for (int i = 0; i < nl.getLength(); ++i)
    {
      Element brEl = (Element)nl.item(i);
      array[i] = (FI.J_2.getAttributeAsInt(brEl, "id"));
    }
    breaks.setBreaks(array);
  }

  /**
   * Only the odd-page header and footer are read; loadSheet cleared both first, so a missing
   * element leaves them empty.
   */
  private void loadHeaderFooter(Element el)
    throws app.core.ResourceException
  {
    if (el == null)
      return;
    PageSetup setup = this.Z.sheetImpl().getPrintInfo();

    Element he = FI.J_2.getChildNodeByTagName(el, "oddHeader");
    if (he != null)
    {
      String header = FI.J_2.getValue(he);

      setup.setHeaderImpl(header);
    }

    he = FI.J_2.getChildNodeByTagName(el, "oddFooter");
    if (he != null)
    {
      String footer = FI.J_2.getValue(he);

      setup.setFooterImpl(footer);
    }
  }

  /**
   * Once the element exists every setting is written, missing attributes taking the defaults
   * above. paperSize above 41 and 0 or below both become 1; pageOrder "overThenDown" gives
   * left-to-right and orientation "landscape" gives landscape, anything else the opposite.
   */
  private void loadPageSetup(Element el) throws app.core.ResourceException
  {
    String order = "";
    String orientation = "";
    int paperSize = 1;
    int scale = 100;
    int firstPage = 1;
    int fitWidth = 1;
    int fitHeight = 1;
    int copies = 1;
    boolean bw = false;

    if (el == null)
      return;
    PageSetup setup = this.Z.sheetImpl().getPrintInfo();

    if (FI.J_2.hasAttribute(el, "paperSize"))
    {
      paperSize = FI.J_2.getAttributeAsInt(el, "paperSize");
      if (paperSize > 41) {
        paperSize = 1;
      }
    }
    if (FI.J_2.hasAttribute(el, "scale"))
    {
      scale = FI.J_2.getAttributeAsInt(el, "scale");
    }

    if (FI.J_2.hasAttribute(el, "firstPageNumber"))
    {
      firstPage = FI.J_2.getAttributeAsInt(el, "firstPageNumber");
    }

    if (FI.J_2.hasAttribute(el, "fitToWidth"))
    {
      fitWidth = FI.J_2.getAttributeAsInt(el, "fitToWidth");
    }

    if (FI.J_2.hasAttribute(el, "fitToHeight"))
    {
      fitHeight = FI.J_2.getAttributeAsInt(el, "fitToHeight");
    }

    if (FI.J_2.hasAttribute(el, "blackAndWhite"))
    {
      bw = FI.J_2.getAttributeAsBoolean(el, "blackAndWhite");
    }

    if (FI.J_2.hasAttribute(el, "copies"))
    {
      copies = FI.J_2.getAttributeAsInt(el, "copies");
    }

    if (FI.J_2.hasAttribute(el, "pageOrder"))
    {
      order = FI.J_2.getAttribute(el, "pageOrder");
    }

    if (FI.J_2.hasAttribute(el, "orientation"))
    {
      orientation = FI.J_2.getAttribute(el, "orientation");
    }

    setup.setPaperSize(paperSize > 0 ? (short)paperSize : 1);
    setup.setScale(scale);
    setup.setStartPageNumber(firstPage);
    setup.setFitWidth(fitWidth);
    setup.setFitHeight(fitHeight);
    setup.setLeftToRight(order.equalsIgnoreCase("overThenDown"));
    setup.setLandscape(orientation.equalsIgnoreCase("landscape"));
    setup.setNoColor(bw);
    setup.setNumCopies(copies);
  }

  /**
   * Each margin present is passed on as read from the file; absent ones are left unchanged.
   */
  private void loadPageMargins(Element el)
    throws app.core.ResourceException
  {
    if (el == null)
      return;
    PageSetup setup = this.Z.sheetImpl().getPrintInfo();

    if (FI.J_2.hasAttribute(el, "bottom"))
    {
      double bottom = FI.J_2.getAttributeAsDouble(el, "bottom");

      setup.setBottomMargin(bottom);
    }

    if (FI.J_2.hasAttribute(el, "footer"))
    {
      double margin = FI.J_2.getAttributeAsDouble(el, "footer");
      setup.setFooterMargin(margin);
    }
    if (FI.J_2.hasAttribute(el, "header"))
    {
      double margin = FI.J_2.getAttributeAsDouble(el, "header");

      setup.setHeaderMargin(margin);
    }

    if (FI.J_2.hasAttribute(el, "left"))
    {
      double margin = FI.J_2.getAttributeAsDouble(el, "left");

      setup.setLeftMargin(margin);
    }

    if (FI.J_2.hasAttribute(el, "right"))
    {
      double margin = FI.J_2.getAttributeAsDouble(el, "right");

      setup.setRightMargin(margin);
    }

    if (FI.J_2.hasAttribute(el, "top"))
    {
      double margin = FI.J_2.getAttributeAsDouble(el, "top");
      setup.setTopMargin(margin);
    }
  }

  private void loadAutoFilter(Element el)
    throws app.core.ResourceException
  {
    if (el == null)
      return;
    Worksheet sheet = this.Z.sheetImpl();

    String filterRef = FI.J_2.getAttribute(el, "ref");

    U.AutoFilterData dataFilter = sheet.getDataFilter();
    // The ref is resolved as a range; "A1:C10" gives a hidden-state array of 10 rows.
    CG fReference = this.Z.formulaToRangeRef(filterRef);
    // startAutoFilter shows the rows of the range (its _FilterDatabase name is read already); the
    // rows the file hides are hidden again.
    boolean[] hidden = new boolean[fReference.getRow2() - fReference.getRow1() + 1];
    for (int r = 0; r < hidden.length; r++)
      hidden[r] = sheet.isRowHidden(fReference.getRow1() + r);
    dataFilter.startAutoFilter(new EK(fReference.getRow1(), fReference
      .getCol1(), fReference.getRow2(), fReference.getCol2()));
    for (int r = 0; r < hidden.length; r++)
      if (hidden[r])
        sheet.setRowHiddenDirect(fReference.getRow1() + r, fReference.getRow1() + r, true);

    // Each filterColumn may carry custom filters, value filters and a top10 filter; all three
    // loaders are called and each returns at once when its element is missing.
    NodeList nl = FI.J_2.getChildNodesByTagName(el, "filterColumn");
    for (int i = 0; i < nl.getLength(); ++i)
    {
      Element el_filterColumn = (Element)nl.item(i);
      U.N_2 af = dataFilter.getAutoFilter(FI.J_2.getAttributeAsInt(el_filterColumn, "colId"));

      Element customFiltersElement = FI.J_2.getChildNodeByTagName(el_filterColumn, "customFilters");
      loadCustomFilters(af, customFiltersElement);
      Element filtersElement = FI.J_2.getChildNodeByTagName(el_filterColumn, "filters");
      loadFilters(af, filtersElement);
      Element topElement = FI.J_2.getChildNodeByTagName(el_filterColumn, "top10");
      loadTop10Filter(af, topElement);
    }
  }

  /**
   * Conditions are passed in pairs to initializeCustomFilter, together with the and flag. Operator
   * codes are parseFilterOperator plus one, so lessThan gives 1 and a missing operator (parsed as
   * 1) gives 2. With one condition the second slot stays 0 and null.
   */
  private void loadCustomFilters(U.N_2 af, Element el) throws app.core.ResourceException
  {
    if (el == null)
      return;
    boolean and = FI.J_2.getAttributeAsBoolean(el, "and");

    int[] opType = new int[2];
    String[] textBoxValue = new String[2];
    int index = 0;
    NodeList nl = FI.J_2.getChildNodesByTagName(el, "customFilter");
    for (int i = 0; i < nl.getLength(); ++i)
    {
      Element cf = (Element)nl.item(i);
      opType[index] = (parseFilterOperator(FI.J_2.getAttribute(cf, "operator")) + 1);
      textBoxValue[index] = FI.J_2.getAttribute(cf, "val");
      index++;
      if ((index == 2) || (i == nl.getLength() - 1)) {
        af.initializeCustomFilter(opType[0], opType[1], textBoxValue[0], textBoxValue[1], and);
        index = 0;
      }
    }
  }

  /**
   * lessThan 0, equal 1, lessThanOrEqual 2, greaterThan 3, notEqual 4, greaterThanOrEqual 5; null
   * gives 1 and any other name 0.
   */
  private int parseFilterOperator(String string)
  {
    if (string != null)
    {
      if (string.equalsIgnoreCase("lessThan"))
        return 0;
      if (string.equalsIgnoreCase("equal"))
        return 1;
      if (string.equalsIgnoreCase("lessThanOrEqual"))
        return 2;
      if (string.equalsIgnoreCase("greaterThan"))
        return 3;
      if (string.equalsIgnoreCase("notEqual"))
        return 4;
      if (string.equalsIgnoreCase("greaterThanOrEqual"))
        return 5;
    }
    return (string == null) ? 1 : 0;
  }

  /**
   * A blank="1" attribute puts null in the first slot, so blank with one value "x" calls
   * initializeFilterCriteriaValues(null, "x"). Values are passed two at a time; blank with no
   * <filter> children makes no call.
   */
  private void loadFilters(U.N_2 af, Element el) throws app.core.ResourceException
  {
    if (el == null)
      return;
    boolean blank = FI.J_2.getAttributeAsBoolean(el, "blank");

    NodeList nl = FI.J_2.getChildNodesByTagName(el, "filter");
    int count = 0;
    String[] textBoxValue = new String[2];
    if (blank)
    {
      textBoxValue[count] = null;
      count++;
    }
    for (int i = 0; i < nl.getLength(); ++i)
    {
      Element cf = (Element)nl.item(i);
      textBoxValue[(count++)] = FI.J_2.getAttribute(cf, "val");

      if ((count == 2) || (i == nl.getLength() - 1)) {
        af.initializeFilterCriteriaValues(textBoxValue[0], textBoxValue[1]);
        count = 0;
      }
    }
  }

  /**
   * filterVal goes on as text, so 5 becomes "5.0"; val is truncated to an int rank, and top
   * defaults to true when absent.
   */
  private void loadTop10Filter(U.N_2 af, Element el)
  {
    if (el == null)
    {
      return;
    }
    double token = 0.0D;
    if (FI.J_2.hasAttribute(el, "filterVal"))
    {
      token = FI.J_2.getAttributeAsDouble(el, "filterVal");
    }
    boolean percent = false;
    if (FI.J_2.hasAttribute(el, "percent"))
    {
      percent = FI.J_2.getAttributeAsBoolean(el, "percent");
    }
    boolean top = true;
    if (FI.J_2.hasAttribute(el, "top"))
    {
      top = FI.J_2.getAttributeAsBoolean(el, "top");
    }
    double iRank = 0.0D;
    if (FI.J_2.hasAttribute(el, "val"))
    {
      iRank = FI.J_2.getAttributeAsDouble(el, "val");
    }

    af.initializeTop10Filter(String.valueOf(token), top, percent, (int)iRank);
  }

  /**
   * The VML part named by the legacyDrawing r:id is parsed first; comments are then read from the
   * sheet's comments relationship, and a sheet without one has all comments cleared.
   */
  private void loadLegacyDrawing(Element el, D_2 rels) throws app.core.ResourceException
  {
    el = FI.J_2.getChildNodeByTagName(el, "legacyDrawing");
    if (el == null)
      return;
    Worksheet sheet = this.Z.sheetImpl();

    String id = FI.J_2.getAttribute(el, "r:id");

    String fileName = rels.getTarget(id);
    C.ParseVmlShapes(this.I, this.Z, fileName);

    fileName = rels.FindRelationByContentType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments");
    if (fileName != null)
      C.ParseComments(this.I, this.Z, fileName, this);
    else
      sheet.clearAllComments();
  }

  /**
   * Header and footer VML is parsed by the same VML reader as legacyDrawing.
   */
  private void loadLegacyDrawingHF(Element el, D_2 rels) throws app.core.ResourceException
  {
    el = FI.J_2.getChildNodeByTagName(el, "legacyDrawingHF");
    if (el == null)
      return;

    String id = FI.J_2.getAttribute(el, "r:id");

    String fileName = rels.getTarget(id);
    C.ParseVmlShapes(this.I, this.Z, fileName);
  }

  private void loadDrawing(Element el, D_2 rels) throws app.core.ResourceException
  {
    el = FI.J_2.getChildNodeByTagName(el, "drawing");
    if (el == null)
      return;

    String id = FI.J_2.getAttribute(el, "r:id");

    String fileName = rels.getTarget(id);
    C.ParseDrawings(this.I, this.Z, fileName);
  }

  /**
   * Validations are read from the last <dataValidation> to the first, so with three they are added
   * in the order 3, 2, 1. disablePrompts "true" (any case) hides the prompt box.
   */
  private void loadDataValidations(Element el) throws app.core.ResourceException
  {
    el = FI.J_2.getChildNodeByTagName(el, "dataValidations");
    if (el == null)
      return;
    Worksheet sheet = this.Z.sheetImpl();
    PD pd = new PD();
    String val = null;

    val = FI.J_2.getAttribute(el, "disablePrompts");
    if (val != null) pd.setPromtBoxVisible(!val.equalsIgnoreCase("true"));

    val = FI.J_2.getAttribute(el, "xWindow");
    if (val != null) pd.setPromtBoxHPos(Integer.parseInt(val));

    val = FI.J_2.getAttribute(el, "yWindow");
    if (val != null) pd.setPromtBoxVPos(Integer.parseInt(val));

    NodeList valElements = FI.J_2.getChildNodesByTagName(el, "dataValidation");
    int count = valElements.getLength();

    for (int idx = count; idx > 0; --idx)
    {
      OD val2 = new OD(sheet);
      Element validationEl = (Element)valElements.item(idx - 1);
      String sqref = FI.J_2.getAttribute(validationEl, "sqref");
      String type = FI.J_2.getAttribute(validationEl, "type");
      String allowBlank = FI.J_2.getAttribute(validationEl, "allowBlank");
      String error = FI.J_2.getAttribute(validationEl, "error");
      String errorStyle = FI.J_2.getAttribute(validationEl, "errorStyle");
      String errorTitle = FI.J_2.getAttribute(validationEl, "errorTitle");
      String operator = FI.J_2.getAttribute(validationEl, "operator");
      String prompt = FI.J_2.getAttribute(validationEl, "prompt");
      String promptTitle = FI.J_2.getAttribute(validationEl, "promptTitle");
      String showDropDown = FI.J_2.getAttribute(validationEl, "showDropDown");
      String showErrorMessage = FI.J_2.getAttribute(validationEl, "showErrorMessage");
      String showInputMessage = FI.J_2.getAttribute(validationEl, "showInputMessage");
      Element formula1El = FI.J_2.getChildNodeByTagName(validationEl, "formula1");
      Element formula2El = FI.J_2.getChildNodeByTagName(validationEl, "formula2");

      // sqref may hold several space-separated ranges, each added as an area; "A1:A5 C1" gives two
      // areas.
      String[] ranges = sqref.split(" ");
      int rCount = ranges.length;
      AG areas = new AG();
      for (int i = 0; i < rCount; ++i) {
        String r = ranges[i];
        CG info = this.Z.formulaToRangeRef(r);
        areas.add(new EK(info.getRow1(), info.getCol1(), info
          .getRow2(), info.getCol2()));
      }
      String f1 = FI.J_2.getValue(formula1El);
      String f2 = FI.J_2.getValue(formula2El);

      val2.I(areas);
      val2.setType(parseValidationType(type));
      val2.setErrorBoxText(error);
      val2.setErrorBoxTitle(errorTitle);
      val2.setPromtBoxText(prompt);
      val2.setPromtBoxTitle(promptTitle);
      val2.setErrorStyle(parseErrorStyle(errorStyle));
      val2.setOperator(parseValidationOperator(operator));

      // the formulas are seen from the first cell of the first area
      if (f1 != null) val2.setFormula1(f1, areas.getArea(0).getRow1(), areas.getArea(0).getCol1());

      if (f2 != null) val2.setFormula2(f2, areas.getArea(0).getRow1(), areas.getArea(0).getCol1());

      sheet.addValidation(val2);
    }
  }

  /**
   * null means between; any unknown operator gives -1.
   */
  private int parseValidationOperator(String operator)
  {
    if (operator == null)
      return OD.eBetween;
    if (operator.equalsIgnoreCase("between"))
      return OD.eBetween;
    if (operator.equalsIgnoreCase("notBetween"))
      return OD.eNotBetween;
    if (operator.equalsIgnoreCase("equal"))
      return OD.eEqual;
    if (operator.equalsIgnoreCase("notEqual"))
      return OD.eNotEqual;
    if (operator.equalsIgnoreCase("greaterThan"))
      return OD.eGreater;
    if (operator.equalsIgnoreCase("lessThan"))
      return OD.eLess;
    if (operator.equalsIgnoreCase("greaterThanOrEqual"))
      return OD.eGreaterOrEqual;
    if (operator.equalsIgnoreCase("lessThanOrEqual")) {
      return OD.eLessOrEqual;
    }
    return -1;
  }

  /**
   * null means stop; any unknown style gives -1.
   */
  private int parseErrorStyle(String errorStyle)
  {
    if (errorStyle == null)
      return OD.eStop;
    if (errorStyle.equalsIgnoreCase("stop"))
      return OD.eStop;
    if (errorStyle.equalsIgnoreCase("warning"))
      return OD.eWarning;
    if (errorStyle.equalsIgnoreCase("information")) {
      return OD.eInfo;
    }
    return -1;
  }

  /**
   * list maps to eUser and custom to eFormula; null, none and unknown types all give eAny.
   */
  private int parseValidationType(String type)
  {
    if (type == null)
      return OD.eAny;
    if (type.equalsIgnoreCase("none"))
      return OD.eAny;
    if (type.equalsIgnoreCase("whole"))
      return OD.eInteger;
    if (type.equalsIgnoreCase("decimal"))
      return OD.eDecimal;
    if (type.equalsIgnoreCase("list"))
      return OD.eUser;
    if (type.equalsIgnoreCase("date"))
      return OD.eDate;
    if (type.equalsIgnoreCase("time"))
      return OD.eTime;
    if (type.equalsIgnoreCase("textLength"))
      return OD.eTextLength;
    if (type.equalsIgnoreCase("custom")) {
      return OD.eFormula;
    }
    return OD.eAny;
  }

  /**
   * For each conditionalFormatting the ranges of sqref become areas and the top-left cell of the
   * first area anchors every formula, then each cfRule becomes a QB with its type, dxf, operator,
   * up to two formulas and any colour scale, data bar or icon set. The rules and areas are then
   * set on the sheet.
   */
  private void loadConditionalFormats(Element el) throws app.core.ResourceException
  {
    if (el == null)
      return;
    Worksheet sheet = this.Z.sheetImpl();

    NodeList formats = FI.J_2.getChildNodesByTagName(el, "conditionalFormatting");
    for (int i = 0; i < formats.getLength(); ++i)
    {
      Element e = (Element)formats.item(i);
      String sqref = FI.J_2.getAttribute(e, "sqref");
      NodeList cfRules = FI.J_2.getChildNodesByTagName(e, "cfRule");

      int ruleCount = cfRules.getLength();
      QB[] rules = new QB[ruleCount];
      int anchorRow = 0;
      int anchorCol = 0;

      String[] ranges = sqref.split(" ");
      int rCount = ranges.length;
      EK[] areas = new EK[rCount];
      for (int j = 0; j < rCount; ++j) {
        String r = ranges[j];
        CG info = this.Z.formulaToRangeRef(r);
        areas[j] = new EK(
          info.getRow1(), info.getCol1(), info.getRow2(), info.getCol2());
        if (j == 0)
        {
          anchorRow = info.getRow1();
          anchorCol = info.getCol1();
        }
      }
      for (int j = 0; j < ruleCount; ++j)
      {
        rules[j] = new QB(sheet);
        Element cfEL = (Element)cfRules.item(j);
        String type = FI.J_2.getAttribute(cfEL, "type");
        rules[j].setType(parseCfType(type));
        String styleId = FI.J_2.getAttribute(cfEL, "dxfId");
        if (styleId != null)
        {
          int ind = Integer.parseInt(styleId);
          // The rule receives the GD object from the dxfs list itself, so rules with the same
          // dxfId share one GD; a dxfId beyond the list makes ArrayList.get throw.
          GD cf = (GD)this.dxfs.get(ind);
          rules[j].setCustomFormat(cf);
        }
        String operator = FI.J_2.getAttribute(cfEL, "operator");
        if (operator != null)
        {
          rules[j].setOperator(parseCfOperator(operator));
        }

        NodeList cfChildNodes = cfEL.getChildNodes();
        int formulaCount = 0;
        for (int idx = 0; idx < cfChildNodes.getLength(); ++idx)
        {
          Node childCfNode = cfChildNodes.item(idx);
          if ((childCfNode instanceof Element))
          {
            Element childCfEL = (Element)childCfNode;
            if ("formula".equals(childCfNode.getNodeName()))
            {
              // The first <formula> becomes formula 1 and the second formula 2; any further ones
              // are ignored.
              if (formulaCount == 0)
              {
                String text = FI.J_2.getValue(childCfEL);
                rules[j].setFormula1(text, anchorRow, anchorCol);
                formulaCount++;
              }
              else if (formulaCount == 1)
              {
                String text = FI.J_2.getValue(childCfEL);
                rules[j].setFormula2(text, anchorRow, anchorCol);

                formulaCount++;
              }
            }
            else if ("colorScale".equals(childCfNode.getNodeName()))
            {
              loadColorScale(childCfEL, rules[j].getColorScale());
            }
            else if ("dataBar".equals(childCfNode.getNodeName()))
            {
              loadDataBar(childCfEL, rules[j].getDatabar());
            }
            else if ("iconSet".equals(childCfNode.getNodeName()))
            {
              loadIconSet(childCfEL, rules[j].getIconSet());
            }
          }
        }
      }
      sheet.setConditionalFormats(rules, areas);
    }
  }

  /**
   * Fills the criteria array from getIconCriteria with the <cfvo> children in document order,
   * starting at slot 0. An unknown or missing iconSet name gives 0; showValue false switches to
   * showing the icon only.
   */
  private void loadIconSet(Element el, IconSetCriteria iconSet) {
    int iconSetValue = 0;
    if (FI.J_2.hasAttribute(el, "iconSet")) {
      String iconSettext = FI.J_2.getAttribute(el, "iconSet");
      iconSetValue = parseIconSetName(iconSettext);
    }
    iconSet.setIconSet(iconSetValue);

    if (FI.J_2.hasAttribute(el, "percent")) {
      boolean usePercents = FI.J_2.getAttributeAsBoolean(el, "percent");
      iconSet.setPercentileValues(usePercents);
    }
    if (FI.J_2.hasAttribute(el, "reverse")) {
      boolean reverseOrder = FI.J_2.getAttributeAsBoolean(el, "reverse");
      iconSet.setReverseOrder(reverseOrder);
    }

    if (FI.J_2.hasAttribute(el, "showValue")) {
      boolean showValue = FI.J_2.getAttributeAsBoolean(el, "showValue");
      iconSet.setShowIconOnly(!showValue);
    }

    PivotGraph[] iconCriteria = iconSet.getIconCriteria();
    NodeList nodes = el.getChildNodes();
    int criteriaCount = 0;
    for (int j = 0; j < nodes.getLength(); ++j)
    {
      Node childNode = nodes.item(j);
      if ((childNode instanceof Element))
      {
        Element childEl = (Element)childNode;
        if ("cfvo".equals(childNode.getNodeName()))
        {
          PivotGraph val = new PivotGraph();
          loadCfvo(childEl, val);
          iconCriteria[criteriaCount] = val;
          criteriaCount++;
        }
      }
    }
  }

  /**
   * The first <cfvo> becomes the minimum point and the second the maximum; later ones are counted
   * but unused. When several <color> children exist the last one read sets the bar colour.
   */
  private void loadDataBar(Element el, QD databar) {
    if (FI.J_2.hasAttribute(el, "minLength")) {
      int length = FI.J_2.getAttributeAsInt(el, "minLength");
      databar.setPercentMin(length);
    }
    if (FI.J_2.hasAttribute(el, "maxLength")) {
      int length = FI.J_2.getAttributeAsInt(el, "maxLength");
      databar.setPercentMax(length);
    }
    if (FI.J_2.hasAttribute(el, "showValue")) {
      boolean length = FI.J_2.getAttributeAsBoolean(el, "showValue");
      databar.setShowValue(length);
    }
    int criteriaCount = 0;
    NodeList nodes = el.getChildNodes();
    for (int i = 0; i < nodes.getLength(); ++i)
    {
      Node childNode = nodes.item(i);
      if ((childNode instanceof Element))
      {
        Element childEl = (Element)childNode;
        if ("cfvo".equals(childNode.getNodeName()))
        {
          PivotGraph val = new PivotGraph();
          loadCfvo(childEl, val);

          switch (criteriaCount)
          {
          case 0:
            databar.setMinPoint(val);
            break;
          case 1:
            databar.setMaxPoint(val);
          }
          criteriaCount++;
        } else if ("color".equals(childNode.getNodeName()))
        {
          P.SZ color = parseColor(childEl);
          databar.setBarColor(new Color(color.getRGB()));
        }
      }
    }
  }

  /**
   * The criteria list is emptied, then each <cfvo> adds a criterion and each <color> sets the
   * colour of the next criterion in order. This relies on the cfvo elements coming before the
   * colours: three cfvo followed by three colors pair up as 1-1, 2-2, 3-3.
   */
  private void loadColorScale(Element el, CB scale) {
    ArrayList criteria = scale.getCriteria();
    criteria.clear();

    NodeList nodes = el.getChildNodes();
    int colorCount = 0;
    for (int i = 0; i < nodes.getLength(); ++i)
    {
      Node childNode = nodes.item(i);
      if ((childNode instanceof Element))
      {
        Element childEl = (Element)childNode;
        if ("cfvo".equals(childNode.getNodeName()))
        {
          ColorCriterion cfpoint = new ColorCriterion();
          loadCfvo(childEl, cfpoint);
          criteria.add(cfpoint);
        }
        else
        {
          if (!"color".equals(childNode.getNodeName()))
            continue;
          ColorCriterion cfpoint = (ColorCriterion)criteria.get(colorCount);
          P.SZ color = parseColor(childEl);
          cfpoint.setFormatColorRGB(new Color(color.getRGB()));
          colorCount++;
        }
      }
    }
  }

  /**
   * A missing val is passed as null; the type must be present, since parseCfvoType calls
   * equalsIgnoreCase on it.
   */
  private void loadCfvo(Element el, PivotGraph val)
  {
    String typeText = null; String valText = null;
    if (FI.J_2.hasAttribute(el, "type"))
    {
      typeText = FI.J_2.getAttribute(el, "type");
    }
    if (FI.J_2.hasAttribute(el, "val"))
    {
      valText = FI.J_2.getAttribute(el, "val");
    }

    val.setType(parseCfvoType(typeText));
    val.setValue(valText);
  }

  /**
   * 3Arrows to 5Quarters map to 0 to 16 in the order tested; an unknown name gives 0, the same as
   * 3Arrows.
   */
  private int parseIconSetName(String text) {
    if (text.equalsIgnoreCase("3Arrows"))
      return 0;
    if (text.equalsIgnoreCase("3ArrowsGray"))
      return 1;
    if (text.equalsIgnoreCase("3Flags"))
      return 2;
    if (text.equalsIgnoreCase("3TrafficLights1"))
      return 3;
    if (text.equalsIgnoreCase("3TrafficLights2"))
      return 4;
    if (text.equalsIgnoreCase("3Signs"))
      return 5;
    if (text.equalsIgnoreCase("3Symbols"))
      return 6;
    if (text.equalsIgnoreCase("3Symbols2"))
      return 7;
    if (text.equalsIgnoreCase("4Arrows"))
      return 8;
    if (text.equalsIgnoreCase("4ArrowsGray"))
      return 9;
    if (text.equalsIgnoreCase("4RedToBlack"))
      return 10;
    if (text.equalsIgnoreCase("4Rating"))
      return 11;
    if (text.equalsIgnoreCase("4TrafficLights"))
      return 12;
    if (text.equalsIgnoreCase("5Arrows"))
      return 13;
    if (text.equalsIgnoreCase("5ArrowsGray"))
      return 14;
    if (text.equalsIgnoreCase("5Rating"))
      return 15;
    if (text.equalsIgnoreCase("5Quarters")) {
      return 16;
    }

    return 0;
  }

  /**
   * num 0, min 1, max 2, percent 3, formula 4, percentile 5; unknown types give 0.
   */
  private int parseCfvoType(String text) {
    if (text.equalsIgnoreCase("num"))
      return 0;
    if (text.equalsIgnoreCase("min"))
      return 1;
    if (text.equalsIgnoreCase("max"))
      return 2;
    if (text.equalsIgnoreCase("percent"))
      return 3;
    if (text.equalsIgnoreCase("formula"))
      return 4;
    if (text.equalsIgnoreCase("percentile")) {
      return 5;
    }
    return 0;
  }

  /**
   * between 1, notBetween 2, equal 3, notEqual 4, greaterThan 5, lessThan 6, greaterThanOrEqual 7,
   * lessThanOrEqual 8; an unknown operator gives 0.
   */
  private short parseCfOperator(String operator)
  {
    if (operator.equalsIgnoreCase("between"))
      return 1;
    if (operator.equalsIgnoreCase("equal"))
      return 3;
    if (operator.equalsIgnoreCase("greaterThan"))
      return 5;
    if (operator.equalsIgnoreCase("greaterThanOrEqual"))
      return 7;
    if (operator.equalsIgnoreCase("lessThan"))
      return 6;
    if (operator.equalsIgnoreCase("lessThanOrEqual"))
      return 8;
    if (operator.equalsIgnoreCase("notBetween"))
      return 2;
    if (operator.equalsIgnoreCase("notEqual")) {
      return 4;
    }
    return 0;
  }

  /**
   * containsText shares code 2 with expression; unknown types give 0.
   */
  private short parseCfType(String text)
  {
    if (text.equalsIgnoreCase("cellIs"))
      return 1;
    if (text.equalsIgnoreCase("expression"))
      return 2;
    if (text.equalsIgnoreCase("dataBar"))
      return 4;
    if (text.equalsIgnoreCase("iconSet"))
      return 6;
    if (text.equalsIgnoreCase("colorScale"))
      return 3;
    if (text.equalsIgnoreCase("containsText")) {
      return 2;
    }
    return 0;
  }

  /**
   * Reads every <row> and its <c> cells. The 1-based r attribute is stored as row r - 1. Each cell
   * gets its format from cellFormats by s, then a formula cell when <f> parses or when an array
   * formula covers it, then the value from <is> or <v> according to t, and is finally stored in
   * the row at its column.
   */
  private void loadSheetData(Element el)
    throws app.core.ResourceException
  {
    if (el == null)
      return;
    Worksheet sheet = this.Z.sheetImpl();
    UI book = this.Z.bookImpl();
    CI.BS helper = new CI.BS();
    ArrayList sharedFormulas = new ArrayList();
    HashMap arrays = new HashMap();

    NodeList rowNodes = FI.J_2.getChildNodesByTagName(el, "row");
    for (int i = 0; i < rowNodes.getLength(); ++i)
    {
      el = (Element)rowNodes.item(i);

      int dxfId = -1;
      int cols = 0;
      int r1 = 0; int c1 = 0; int r2 = 0; int c2 = 0;

      // Heights are in twentieths of a point: ht 15 gives 300; without ht the sheet's default
      // height is used.
      int height = sheet.getDefaultRowHeight();
      int outline = 0;
      int xfIndex = 0;

      int row = FI.J_2.getAttributeAsInt(el, "r");
      boolean collapsed = FI.J_2.getAttributeAsBoolean(el, "collapsed");
      boolean customFormat = FI.J_2.getAttributeAsBoolean(el, "customFormat");
      boolean customHeight = FI.J_2.getAttributeAsBoolean(el, "customHeight");
      boolean hidden = FI.J_2.getAttributeAsBoolean(el, "hidden");
      if (FI.J_2.hasAttribute(el, "ht"))
        height = (int)(FI.J_2.getAttributeAsDouble(el, "ht") * 20.0D);
      if (FI.J_2.hasAttribute(el, "outlineLevel"))
        outline = FI.J_2.getAttributeAsInt(el, "outlineLevel");
      if (FI.J_2.hasAttribute(el, "s"))
        xfIndex = FI.J_2.getAttributeAsInt(el, "s");
      if (row >= 0)
      {
        // Only the first span is used, so "1:5 7:9" becomes "1:5"; after transpose() the area's
        // col2 gives the width the row is sized to.
        if (FI.J_2.hasAttribute(el, "spans"))
        {
          String attribute = FI.J_2.getAttribute(el, "spans");
          if (attribute.indexOf(' ') != -1)
            attribute = attribute.substring(0, attribute.indexOf(' '));
          EK span = helper.getArea(attribute);
          span.transpose();
          cols = span.getCol2();
        }
        KG rowImpl = sheet.initRow(row - 1);
        rowImpl.setSize(cols + 1, false);

        // Rows not marked hidden are shown, undoing a zeroHeight hide from loadSheetFormat.
        if (!hidden)
          sheet.setRowHidden(row - 1, row - 1, false);
        // A height that differs from the sheet default counts as custom even without customHeight.
        customHeight |= height != sheet.getDefaultRowHeight();
        if ((customHeight) || (customFormat) || (hidden) || (collapsed) || (outline != 0))
        {
          // The row's s attribute is used only when customFormat is set; otherwise cellFormats
          // entry 0 is used.
          AS m_cf = book.newFormat((AS)this.cellFormats.get(customFormat ? xfIndex : 0));
          sheet.setRowInfo(row - 1, row - 1, !customHeight, 
            sheet.getDefaultRowHeight() == height, height, m_cf, outline, 
            collapsed, hidden);
        }
        // array formulas are tracked per column, so the lookup table must cover the row span
        if (this.arrayFormulas.length <= cols) {
          // The array is grown to cols + 1 slots, keeping the slots already filled.
          this.arrayFormulas = ((ArrayFormulaInfo[])makeNewArray(this.arrayFormulas, cols + 1));
        }

        NodeList nodes = FI.J_2.getChildNodesByTagName(el, "c");
        for (int j = 0; j < nodes.getLength(); ++j)
        {
          Element e = (Element)nodes.item(j);
          String ref = FI.J_2.getAttribute(e, "r");
          String t = FI.J_2.getAttribute(e, "t");
          String s = FI.J_2.getAttribute(e, "s");
          HK cell = helper.getCell(ref);

          // Without t the cell is numeric: 3 is the code parseCellType gives "n".
          int type = 3;
          if (t != null)
            type = parseCellType(t);
          int style = 0;
          if (s != null)
            style = Integer.parseInt(s);
          AS m_cf = book.newFormat((AS)this.cellFormats.get(style));
          // NaN until a <v> sets a value.
          double value = (0.0D / 0.0D);
          boolean hasValue = false;
          DC cellImpl = null;
          CI.R_2 string = new CI.R_2();

          if (ref.equalsIgnoreCase("C5"))
          {
            int breakpoint = 0;
          }
          Element e2 = FI.J_2.getChildNodeByTagName(e, "f");
          Element e4;
          // A formula that fails to parse is printed and the cell is then built from its value
          // alone.
          if (e2 != null)
            try
            {
              cellImpl = parseFormulaCell(sheet, e2, 
                sharedFormulas, cell, arrays);
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
            }
          e2 = FI.J_2.getChildNodeByTagName(e, "is");
          if (e2 != null)
          {
            NodeList runNodes = FI.J_2.getChildNodesByTagName(e2, "r");
            // text without runs is a plain <t>
            string = runNodes.getLength() > 0 ? readRichText(runNodes) : new CI.R_2(FI.J_2.getValue(FI.J_2.getChildNodeByTagName(e2, "t")));
            hasValue = true;
          }
          e4 = FI.J_2.getChildNodeByTagName(e, "v");
          if (e4 != null) {
            hasValue = true;
            switch (type)
            {
            // For b, inlineStr, n and s the <v> text is read as a number; for s it is the shared
            // string index and for b it is 0 or 1.
            case 0:
            case 2:
            case 3:
            case 4:
              value = FI.J_2.getValueAsDouble(e4);
              break;
            case 5:
              string = new CI.R_2(FI.J_2.getValue(e4));
              break;
            case 1:
              // parseErrorValue counts from 0; the cell's error codes count from 1 (#NULL!)
              value = parseErrorValue(FI.J_2.getValue(e4)) + 1;
              break;
            default:
              hasValue = false;
            }
          }
          ArrayFormulaInfo arrayFormula;
          // A cell without its own formula takes the array formula recorded for its column when
          // that formula's range contains the cell; a cell outside that range clears the column's
          // slot, so a later cell in the column no longer matches it.
          if ((cellImpl == null) && (this.arrayFormulas.length > cell.getCol()))
          {
            arrayFormula = this.arrayFormulas[cell.getCol()];
            if (arrayFormula != null)
            {
              if (arrayFormula.contains(cell))
                cellImpl = makeFormulaCell(sheet, cell.getRow(), cell.getCol(), arrayFormula.formula);
              else
                this.arrayFormulas[cell.getCol()] = null;
            }
          }
          if (hasValue)
          {
            // A formula cell made above receives the value; otherwise a plain cell is made.
            if (cellImpl == null)
              cellImpl = new DC(sheet, m_cf);
            switch (type)
            {
            case 5:
              cellImpl.setValue(string);
              break;
            case 2:
              cellImpl.setValue(string);
              break;
            case 0:
              // Any non-zero value is true.
              cellImpl.setValue(!(value == 0.0D));
              break;
            case 3:
              cellImpl.setValue(value);
              break;
            case 1:
              cellImpl.setError((short)(int)value);
              break;
            case 4:
              // The <v> number is the shared string index; rich text entries go through
              // setMFCharBuffer and plain ones through setValue.
              CI.R_2 _string = (CI.R_2)this.sharedStrings.get((int)value);
              if ((_string instanceof P.NI))
              {
                cellImpl.setMFCharBuffer((P.NI)_string);
              }
              else
              {
                cellImpl.setValue(_string);
              }

            }

          }

          // Every <c> yields a cell, even without value or formula, so formatted empty cells keep
          // their format; a formula cell gets the format here.
          if (cellImpl == null)
            cellImpl = new DC(sheet, m_cf);
          else
            cellImpl.setFormat(m_cf);

          // The row's cell storage is grown to the column before the cell is placed.
          rowImpl.growCells(cell.getCol());
          rowImpl.setCell(cell.getCol(), cellImpl);
        }
      }
    }
  }

  /**
   * Creates an array of the same component type through reflection and copies min(old, new)
   * entries: growing from 3 to 6 keeps the 3 entries and leaves 3 nulls, shrinking cuts the tail.
   */
  public static Object[] makeNewArray(Object[] a, int newSize) {
    Object[] res = (Object[])(Object[])java.lang.reflect.Array.newInstance(
      a.getClass().getComponentType(), newSize);
    System.arraycopy(a, 0, res, 0, Math.min(a.length, newSize));
    return res;
  }

  /**
   * Returns a formula cell or null. A shared formula whose si was seen before reuses that parsed
   * formula; otherwise the <f> text is rewritten by I(String) and parsed. An array formula records
   * its range in arrays and in arrayFormulas; any other formula inside a recorded array range is
   * not parsed and yields null.
   */
  private DC parseFormulaCell(Worksheet sheet, Element el, ArrayList sharedFormulas, HK cellAdr, Map arrays)
    throws CI.OC, IOException, ErrorTypes
  {
    EK range = null;
    int sharedIndex = -1;
    int type = 2;
    CI.BS helper = new CI.BS();
    UI book = this.Z.bookImpl();

    String ref = FI.J_2.getAttribute(el, "ref");
    if (ref != null)
      range = helper.getArea(ref);

    if (FI.J_2.hasAttribute(el, "si"))
      sharedIndex = FI.J_2.getAttributeAsInt(el, "si");

    if (FI.J_2.hasAttribute(el, "t"))
      type = parseFormulaType(FI.J_2.getAttribute(el, "t"));

    RZ oldFormula = null;
    Z.EI innerFormula;
    // A later cell of a shared formula: its slot holds the formula parsed from the first cell with
    // that si, which is given to this cell as it is; an empty slot gives null. The first cell with
    // a new si goes on to parse its own text.
    if ((type == 3) && (sharedIndex < sharedFormulas.size()))
    {
      innerFormula = (Z.EI)sharedFormulas.get(sharedIndex);
      if (innerFormula != null)
        return makeFormulaCell(sheet, cellAdr.getRow(), 
          cellAdr.getCol(), innerFormula);
      return null;
    }

    String formula = FI.J_2.getValue(el);
    String formulaFixed = null;

    // cells covered by an already read array formula are not parsed again
    boolean canParse = true;
    // Non-array formulas are checked against every array range read so far on this sheet.
    if (type != 0)
    {
      java.util.Iterator ite = arrays.keySet().iterator();
      while (ite.hasNext())
      {
        EK arrayRef = (EK)ite.next();
        if (arrayRef.contains(cellAdr))
          canParse = false;
      }
    }
    else {
      arrays.put(new EK(range), formula);
    }
    if (!canParse) return null;
    // External book numbers are replaced by names; if the result contains "#REF" anywhere the
    // whole formula becomes "#REF!".
    formulaFixed = I(formula);
    if (formulaFixed == null) {
      formulaFixed = "#REF!";
    } else if (formulaFixed.indexOf("#REF") != -1) {
      formulaFixed = "#REF!";
    }

    if (formulaFixed.endsWith("NewLRE(K40,L40)"))
    {
      int breakpoint = 0;
      breakpoint++;
    }
    CI.XJ parser = book.getGroup().getStringParser(formulaFixed);
    QZ calcEngine = book.getCalcEngine();
    RZ newFormula;
    try {
      // Array formulas add 16384 to the flags passed to the calc engine; the cell's own row and
      // column are passed to parse.
      newFormula = calcEngine.parse(parser, book, sheet, cellAdr.getRow(), 
        cellAdr.getCol(), 12288 | (
        type == 0 ? 16384 : 0) | 0x400000, 
        null, book.getGroup().getBasicLocaleInfo(1073741828));
    } catch (ErrorTypes ex) {
      // The failing address and text are printed before the error is rethrown; the parser is
      // released in finally either way.
      System.err.println("Cell address:" + cellAdr.toString() + " Formula:" + formulaFixed);
      throw ex;
    } finally {
      book.getGroup().release(parser);
    }
    if (type == 3)
    {
      // The list is padded with nulls up to sharedIndex so that later cells with this si find the
      // formula at that slot.
      while (sharedFormulas.size() <= sharedIndex)
        sharedFormulas.add(null);
      sharedFormulas.set(sharedIndex, newFormula);
    }
    // The array range is set on the formula and the same ArrayFormulaInfo is stored for every
    // column from col1 to col2, which assumes arrayFormulas is already long enough for col2.
    if (type == 0)
    {
      ((Z.EI)newFormula).setArrayRange(calcEngine, range.getRow1(), range.getCol1(), range
        .getRow2(), range.getCol2());
      ArrayFormulaInfo afi = new ArrayFormulaInfo((Z.EI)newFormula, range);
      for (int col = range.getCol1(); col <= range.getCol2(); ++col) {
        this.arrayFormulas[col] = afi;
      }
    }

    if (newFormula != null) 
      return makeFormulaCell(sheet, cellAdr.getRow(), cellAdr.getCol(), (Z.EI)newFormula);
    return null;
  }

  /**
   * Creates a calc cell at the given position and attaches the formula to it; the cell's format is
   * set later by loadSheetData.
   */
  private DC makeFormulaCell(Worksheet sheet, int row, int col, Z.EI formula)
  {
    DC cellImpl = sheet.newCalcCell(row, col, false, true, false);
    cellImpl.setFormula(formula);
    return cellImpl;
  }

  /**
   * array 0, dataTable 1, normal 2, shared 3; unknown types give 0, the same as array.
   */
  int parseFormulaType(String type)
  {
    if (type.equalsIgnoreCase("array"))
      return 0;
    if (type.equalsIgnoreCase("dataTable"))
      return 1;
    if (type.equalsIgnoreCase("normal"))
      return 2;
    if (type.equalsIgnoreCase("shared"))
      return 3;
    return 0;
  }

  /**
   * Codes count from 0 (#NULL!) to 6 (#N/A); unknown error text also gives 6.
   */
  int parseErrorValue(String errorValue)
  {
    if (errorValue.equalsIgnoreCase("#NULL!"))
      return 0;
    if (errorValue.equalsIgnoreCase("#DIV/0!"))
      return 1;
    if (errorValue.equalsIgnoreCase("#VALUE!"))
      return 2;
    if (errorValue.equalsIgnoreCase("#REF!"))
      return 3;
    if (errorValue.equalsIgnoreCase("#NAME?"))
      return 4;
    if (errorValue.equalsIgnoreCase("#NUM!"))
      return 5;
    if (errorValue.equalsIgnoreCase("#N/A")) {
      return 6;
    }
    return 6;
  }

  /**
   * b 0, e 1, inlineStr 2, n 3, s 4, str 5; unknown types are treated as numbers (3).
   */
  int parseCellType(String type)
  {
    if (type.equalsIgnoreCase("b"))
      return 0;
    if (type.equalsIgnoreCase("e"))
      return 1;
    if (type.equalsIgnoreCase("inlineStr"))
      return 2;
    if (type.equalsIgnoreCase("n"))
      return 3;
    if (type.equalsIgnoreCase("s"))
      return 4;
    if (type.equalsIgnoreCase("str")) {
      return 5;
    }

    return 3;
  }

  private void loadHyperlinks(Element el, D_2 rels)
    throws app.core.ResourceException
  {
    if (el == null)
      return;
    Worksheet sheet = (Worksheet)this.Z.sheet();

    NodeList nl = FI.J_2.getChildNodesByTagName(el, "hyperlink");
    for (int i = 0; i < nl.getLength(); ++i)
    {
      Element el_hlink = (Element)nl.item(i);
      String refs = FI.J_2.getAttribute(el_hlink, "ref");
      String id = FI.J_2.getAttribute(el_hlink, "r:id");
      String tooltip = FI.J_2.getAttribute(el_hlink, "tooltip");
      String displayText = FI.J_2.getAttribute(el_hlink, "display");
      String location = FI.J_2.getAttribute(el_hlink, "location");

      CG info = this.Z.formulaToRangeRef(refs);
      int type = -1;
      if (id != null)
      {
        location = rels.getTarget(id);
        if (location.startsWith("file:///"))
        {
          location = location.substring("file:///".length());
          type = 3;
        }
        else if ((location.startsWith("mailto:")) || (location.indexOf("://") >= 0))
        {
          type = 1;
        }
        else
        {
          type = 4;
        }
      }
      else
      {
        type = 0;
      }

      location = location.replaceAll("%20", " ");
      sheet.addHyperlink(info.getRow1(), info.getCol1(), info
        .getRow2(), info.getCol2(), location, type, tooltip);
    }
  }

  /**
   * min and max are 1-based and become 0-based columns; width is in characters and stored in
   * 256ths, so min 2, max 4, width 12.5 set columns 1 to 3 to 3200. Outline levels above 7 are
   * capped at 7, and an entry is applied only when min and max are both positive.
   */
  private void loadColumns(Element el) throws app.core.ResourceException
  {
    if (el == null)
      return;
    Worksheet sheet = (Worksheet)this.Z.sheet();
    UI book = this.Z.bookImpl();

    NodeList columns = FI.J_2.getChildNodesByTagName(el, "col");
    for (int i = 0; i < columns.getLength(); ++i)
    {
      el = (Element)columns.item(i);

      int min = -1; int max = -1;

      int nRow = 0; int nRow2 = 0; int nCol1 = 0; int nCol2 = 0;

      int level = 0;
      int xf = 0;
      // Without a width attribute the sheet's default column width is used, converted back from
      // 256ths.
      double size = sheet.getDefaultColWidth() / 256.0D;
      int col = -1;

      col = FI.J_2.getAttributeAsInt(el, "min");
      int col2 = FI.J_2.getAttributeAsInt(el, "max");
      boolean hidden = FI.J_2.getAttributeAsBoolean(el, "hidden");
      boolean bestFit = FI.J_2.getAttributeAsBoolean(el, "bestFit");
      boolean collapsed = FI.J_2.getAttributeAsBoolean(el, "collapsed");
      boolean customWidth = FI.J_2.getAttributeAsBoolean(el, "customWidth");

      if (FI.J_2.hasAttribute(el, "outlineLevel"))
        level = FI.J_2.getAttributeAsInt(el, "outlineLevel");
      if (FI.J_2.hasAttribute(el, "style"))
        xf = FI.J_2.getAttributeAsInt(el, "style");
      if (FI.J_2.hasAttribute(el, "width"))
        size = FI.J_2.getAttributeAsDouble(el, "width");
      if (level > 7) {
        level = 7;
      }
      if ((col > 0) && (col2 > 0)) {
        sheet.setColInfoFormat(col - 1, col2 - 1, false, (int)(size * 256.0D), book.newFormat((AS)this.cellFormats.get(xf)), level, collapsed, hidden);
      }
    }
  }

  /**
   * Each mergeCell with a ref is merged on the sheet; entries without ref are skipped and any
   * error is rethrown, ending this sheet's loading in loadSheet's catch.
   */
  private void loadMergeCells(Element el) throws app.core.ResourceException
  {
    if (el == null) return;
    Worksheet sheet = (Worksheet)this.Z.sheet();
    NodeList rowEntries = FI.J_2.getChildNodesByTagName(el, "mergeCell");

    for (int i = 0; i < rowEntries.getLength(); ++i) {
      Element el_mergeCell = (Element)rowEntries.item(i);
      String ref = FI.J_2.getAttribute(el_mergeCell, "ref");
      if (ref == null)
        continue;
      try
      {
        CI.BS helper = new CI.BS();
        EK area = helper.getArea(ref);

        sheet.mergeCellsDirect(area.getRow1(), area
          .getCol1(), area.getRow2(), area.getCol2(), false);
      }
      catch (Throwable e) {
        throw e;
      }
    }
  }

  /**
   * Uses the same vertical and horizontal codes as readDxf but writes them into the AS. wrapText
   * and shrinkToFit are tested only for presence, so any value turns them on.
   */
  private void readAlignment(Element el, AS cf) throws app.core.ResourceException
  {
    el = FI.J_2.getChildNodeByTagName(el, "alignment");
    if (el == null)
      return;
    cf.m_bUseAlignmentAndWrap = true;
    String vertical = FI.J_2.getAttribute(el, "vertical");
    String horizontal = FI.J_2.getAttribute(el, "horizontal");
    String indent = FI.J_2.getAttribute(el, "indent");
    String wrapText = FI.J_2.getAttribute(el, "wrapText");
    String shrinkToFit = FI.J_2.getAttribute(el, "shrinkToFit");
    String textRotation = FI.J_2.getAttribute(el, "textRotation");
    String readingOrder = FI.J_2.getAttribute(el, "readingOrder");

    if (vertical != null)
    {
      if (vertical.equalsIgnoreCase("Top"))
        cf.m_eVAlignment = 0;
      else if (vertical.equalsIgnoreCase("Center"))
        cf.m_eVAlignment = 1;
      else if (vertical.equalsIgnoreCase("Bottom"))
        cf.m_eVAlignment = 2;
      else if (vertical.equalsIgnoreCase("justify"))
        cf.m_eVAlignment = 3;
      else if (vertical.equalsIgnoreCase("distributed"))
        cf.m_eVAlignment = 4;
    }
    if (horizontal != null)
    {
      if (horizontal.equalsIgnoreCase("General"))
        cf.setHorizontalAlignment((short)0);
      else if (horizontal.equalsIgnoreCase("Left"))
        cf.setHorizontalAlignment((short)1);
      else if (horizontal.equalsIgnoreCase("Center"))
        cf.setHorizontalAlignment((short)2);
      else if (horizontal.equalsIgnoreCase("Right"))
        cf.setHorizontalAlignment((short)3);
      else if (horizontal.equalsIgnoreCase("Fill"))
        cf.setHorizontalAlignment((short)4);
      else if (horizontal.equalsIgnoreCase("Justify"))
        cf.setHorizontalAlignment((short)5);
      else if ((horizontal.equalsIgnoreCase("Across")) || (horizontal.equalsIgnoreCase("centerContinuous")))
        cf.setHorizontalAlignment((short)6);
      else if (horizontal.equalsIgnoreCase("distributed")) {
        cf.setHorizontalAlignment((short)7);
      }
    }
    if (wrapText != null)
    {
      cf.m_bWrap = true;
    }
    if (shrinkToFit != null)
    {
      cf.m_bShrinkToFit = true;
    }
    if (textRotation != null)
    {
      // textRotation must be an integer; Integer.parseInt throws otherwise.
      cf.m_eOrientation = (short)convertRotation(Integer.parseInt(textRotation));
    }
    if (indent != null)
    {
      cf.setIndent(Integer.parseInt(indent));
    }
    if (readingOrder != null)
    {
      cf.m_eReadingOrder = (short)Integer.parseInt(readingOrder);
    }
  }

  // maps OOXML text rotation (91-180 = downward, 255 = vertical) to the internal orientation value
  private int convertRotation(int oldRot)
  {
    // Values up to 90 are kept, 91 to 180 become 90 minus the value (135 gives -45, 180 gives
    // -90), 255 becomes 91 and every other value above 180 becomes 0.
    int convRot;
    if (oldRot > 90)
    {
      if (oldRot > 180)
      {
        if (oldRot == 255)
          convRot = 91;
        else
          convRot = 0;
      }
      else {
        convRot = 90 - oldRot;
      }
    }
    else {
      convRot = oldRot;
    }
    return convRot;
  }

  /**
   * Overrides the seeded AS with the xf's references. A numFmtId other than "0" takes a custom
   * format from numberFormats when present, otherwise the book's format with that number. fontId
   * and fillId are applied whenever present, borders only when applyBorder is "1", then alignment
   * and protection from child elements.
   */
  private AS buildCellFormat(Element el, AS cf) throws app.core.ResourceException
  {
    UI book = this.Z.bookImpl();

    String numFmtId = FI.J_2.getAttribute(el, "numFmtId");
    String fontId = FI.J_2.getAttribute(el, "fontId");
    String fillId = FI.J_2.getAttribute(el, "fillId");
    String borderId = FI.J_2.getAttribute(el, "borderId");
    String xfId = FI.J_2.getAttribute(el, "xfId");
    String applyNumberFormat = FI.J_2.getAttribute(el, "applyNumberFormat");
    String applyFont = FI.J_2.getAttribute(el, "applyFont");
    String applyFill = FI.J_2.getAttribute(el, "applyFill");
    String applyBorder = FI.J_2.getAttribute(el, "applyBorder");
    String applyAlignment = FI.J_2.getAttribute(el, "applyAlignment");
    String applyProtection = FI.J_2.getAttribute(el, "applyProtection");

    if ((numFmtId != null) && (!numFmtId.equalsIgnoreCase("0")))
    {
      cf.m_bUseFormat = true;
      String format = (String)this.numberFormats.get(numFmtId);
      if (format != null)
      {
        CI.GS valueFormat = new CI.GS(0, false);
        CI.E_2 info = book.getGroup()
          .getBasicLocaleInfo(1073741825);
        CI.XJ parser = new CI.XJ(book.getGroup(), new CI.R_2(format));
        valueFormat.parse(book.getGroup(), parser, null, info);
        cf.I(book.newValueFormat(valueFormat));
      }
      else
      {
        cf.I(book.getValueFormat(Integer.parseInt(numFmtId)));
      }
    }

    if (fontId != null)
    {
      cf.m_bUseFont = true;

      int fontIndex = Integer.parseInt(fontId);
      P.T_2 font = (P.T_2)this.fonts.get(fontIndex);
      font = book.newFont(font);
      cf.setFont(font);
      // A font whose colour has palette index 4 gets SZ(0) instead, the value parseColor gives for
      // auto.
      if (font.getColor().getIndex() == 4)
      {
        cf.m_font.setColor(new P.SZ(0));
      }

    }

    if (fillId != null)
    {
      int fillIndex = Integer.parseInt(fillId);
      TL.FillPatternData fill = (TL.FillPatternData)this.fills.get(fillIndex);
      // The gradient settings are copied even for plain pattern fills, where they keep their
      // constructed values.
      cf.gradientStyle = fill.GradientStyle;
      cf.gradientVar = fill.GradientVariant;
      cf.setPattern(fill.I, fill.Z, fill.C);

      cf.m_bUsePattern = true;
    }

    if ((applyBorder != null) && (applyBorder.equalsIgnoreCase("1")) && 
      (borderId != null))
    {
      cf.m_bUseBorder = true;
      this.Z.bookImpl().getPalette();
      int borderIndex = Integer.parseInt(borderId);
      TL.BordersData bd = (TL.BordersData)this.borders.get(borderIndex);
      // Only sides with a non-zero style are copied, using the slot numbers from loadBorders (0
      // top, 1 bottom, 2 left, 3 right); the diagonal slot 4 is not used here.
      if (bd.BorderStyle[0] != 0)
      {
        cf.m_border.m_nTopStyle = (byte)bd.BorderStyle[0];
        cf.m_border.m_nTopColor = bd.BorderColorIndex[0];
      }
      if (bd.BorderStyle[1] != 0)
      {
        cf.m_border.m_nBottomStyle = (byte)bd.BorderStyle[1];
        cf.m_border.m_nBottomColor = bd.BorderColorIndex[1];
      }
      if (bd.BorderStyle[2] != 0)
      {
        cf.m_border.m_nLeftStyle = (byte)bd.BorderStyle[2];
        cf.m_border.m_nLeftColor = bd.BorderColorIndex[2];
      }
      if (bd.BorderStyle[3] != 0)
      {
        cf.m_border.m_nRightStyle = (byte)bd.BorderStyle[3];
        cf.m_border.m_nRightColor = bd.BorderColorIndex[3];
      }
    }

    if (el != null)
    {
      readAlignment(el, cf);
    }

    // Without a <protection> child the seeded locked and not-hidden values stay.
    el = FI.J_2.getChildNodeByTagName(el, "protection");
    if (el != null)
    {
      cf.m_bUseLockedAndHidden = true;
      if (FI.J_2.hasAttribute(el, "locked"))
        cf.m_bLocked = FI.J_2.getAttributeAsBoolean(el, "locked");
      if (FI.J_2.hasAttribute(el, "hidden")) {
        cf.m_bHidden = FI.J_2.getAttributeAsBoolean(el, "hidden");
      }
    }
    return cf;
  }

  /**
   * Names are matched with their case as written: "gray125" gives 17. An unknown name makes
   * Integer.parseInt(null) throw NumberFormatException.
   */
  private static int parseFillPattern(String type) {
    HashMap map = new HashMap();
    map.put("none", "0");
    map.put("solid", "1");
    map.put("mediumGray", "2");
    map.put("darkGray", "3");
    map.put("lightGray", "4");
    map.put("darkHorizontal", "5");
    map.put("darkVertical", "6");
    map.put("darkDown", "7");
    map.put("darkUp", "8");
    map.put("darkGrid", "9");
    map.put("darkTrellis", "10");
    map.put("lightHorizontal", "11");
    map.put("lightVertical", "12");
    map.put("lightDown", "13");
    map.put("lightUp", "14");
    map.put("lightGrid", "15");
    map.put("lightTrellis", "16");
    map.put("gray125", "17");
    map.put("gray0625", "18");
    return Integer.parseInt((String)map.get(type));
  }

  /**
   * "ShadingVariants_2" gives 2; names outside the four listed make Integer.parseInt(null) throw.
   */
  private static int parseFillVariant(String type)
  {
    HashMap map = new HashMap();
    map.put("ShadingVariants_1", "1");
    map.put("ShadingVariants_2", "2");
    map.put("ShadingVariants_3", "3");
    map.put("ShadingVariants_4", "4");
    return Integer.parseInt((String)map.get(type));
  }

  /**
   * Each <tablePart> with an r:id is resolved to its part through the sheet relations and parsed
   * by the table part reader.
   */
  private void loadTableParts(Worksheet sheet, Element el, D_2 rels)
  {
    if (el == null)
      return;
    NodeList shapeNodes = el.getChildNodes();
    for (int i = 0; i < shapeNodes.getLength(); i++) {
      Node shapeNode = shapeNodes.item(i);
      if ((shapeNode instanceof Element)) {
        Element shapeEl = (Element)shapeNode;
        if ("tablePart".equals(shapeNode.getNodeName())) {
          String id = FI.J_2.getAttribute(shapeEl, "r:id");
          if (id != null) {
            rels.getRelation(id);
            String tablefileName = rels.getTarget(id);
            C.ParseTableParts(this.I, this.Z, tablefileName);
          }
        }
      }
    }
  }
}
