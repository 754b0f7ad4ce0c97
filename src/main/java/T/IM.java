/*
 * Serializes the in-memory book as the parts of an .xlsx package. Construct writes every sheet
 * first. Writing cells, conditional formats and pivot tables fills the shared tables held here
 * (shared strings, number formats, fonts, fills, borders, cell and differential formats, pivot
 * caches), and each table hands out indexes in first-met order. Only after that are the styles,
 * shared strings, theme, macro and pivot cache relationships written. Then come the workbook,
 * which needs the sheet and cache relationship ids, and the package relationships. Every part is
 * built as a string and written as UTF-8, with its relationships in a .rels part beside it.
 */
package T;

import app.graphics.AutoShapeImpl;
import app.graphics.PictureImpl;
import app.hyperlink.Hyperlink;
import app.shape.ComboBoxShape;
import app.shape.FormShapeCollection;
import app.shape.KG;
import app.shape.MergedCell;
import app.shape.PageSetup;
import app.shape.Worksheet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import FI.B_2;
import FI.D_2;
import Z.Unparser;

/**
 * Writes the book as an .xlsx package: the workbook, its sheets with their cells, rows, columns,
 * merges, auto filter, conditional formats, validations, hyperlinks, print settings and
 * protection, the styles (with the differential formats of the conditional formats and pivot
 * tables) and shared strings with their runs, the theme and macro parts kept from reading, and
 * through C the drawing, VML, comment and table parts. What it writes is what WorkbookReader reads.
 */
public class IM extends TL
{
   /**
    * NS_MAIN is the default namespace of every SpreadsheetML part written here, and NS_REL the
    * namespace of the r:id attributes. REL, with its trailing slash, is joined to a short name
    * such as worksheet to make a relationship type.
    */
   static final String NS_MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
   static final String NS_REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
   static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";

   /** Relationships of the form controls, by sheet name plus id; C fills it while writing VML. */
   HashMap F = new HashMap();

   /**
    * Maps the content of a shared string (the XML that goes inside an si element, see stringItem)
    * to its index. Being a LinkedHashMap, its iteration order equals index order, which
    * writeSharedStrings relies on.
    */
   private final Map sharedStrings = new LinkedHashMap();
   /**
    * Maps custom number format codes to their ids, from 164 upward in first-met order; see
    * numFmtId.
    */
   private final Map numFmts = new LinkedHashMap();
   /**
    * These are the styles tables. Each key is an element's full XML text and its value the
    * position the element gets in its table, so equal XML is written once. indexOf gives each new
    * key the current size as its index, and writeTable writes keys in insertion order, keeping
    * index and position equal.
    */
   private final Map fonts = new LinkedHashMap();
   private final Map fills = new LinkedHashMap();
   private final Map borders = new LinkedHashMap();
   /**
    * Holds the cell formats (xf elements); index 0 is the default format, added first by
    * Construct.
    */
   private final Map cellXfs = new LinkedHashMap();
   /**
    * Holds the differential formats, shared by conditional format rules and by pivot table formats
    * through addDFX.
    */
   private final Map dxfs = new LinkedHashMap();
   // the pivot cache parts written, by cache, and their workbook relationships by cache id
   private final IdentityHashMap pivotCaches = new IdentityHashMap();
   /**
    * Maps a pivot cache's index to the workbook relationship id of its definition part. It is
    * filled in Construct once all sheets are written, and read by writeWorkbook.
    */
   private final Map pivotCacheIds = new LinkedHashMap();
   /**
    * Counts pivot table parts over the whole book, so part names stay unique across sheets.
    */
   private int pivotTableCount;
   /**
    * An identity cache from a format object to its cellXfs index, so a format shared by many cells
    * is serialized once. Different objects with equal XML still end at one index through cellXfs.
    */
   private final IdentityHashMap xfIndexes = new IdentityHashMap();
   /**
    * Counts every shared string reference made by a cell, repeats included. It is written as the
    * count attribute, while uniqueCount is the map's size.
    */
   private int stringCount;

   public IM(FI.G_2 pkg, CZ book)
   {
      super(pkg, book);
   }

   public void Construct() throws IOException, app.core.ResourceException
   {
      // Registers the default content types for the rels and xml extensions.
      UI book = Z.bookImpl();
      I.RegisterContentTypes("rels", "application/vnd.openxmlformats-package.relationships+xml");
      I.RegisterContentTypes("xml", "application/xml");

      // The default format is xf 0, the default font font 0, and the two fills every file has.
      AS defaultFormat = new AS();
      // The default format gets the book's default font, so a cell format without a font of its
      // own (see xfIndex) serializes to this same font entry.
      defaultFormat.setFont(book.getDefaultFont());
      // Being the first call, this puts the default format's xf, font, fill and border at index 0
      // of their tables.
      xfIndex(defaultFormat);
      // gray125 is put at index 1 by hand, after the default format's fill took index 0. The next
      // new fill then gets 2 from indexOf, because the map size is 2.
      fills.put("<fill><patternFill patternType=\"gray125\"/></fill>", Integer.valueOf(1));

      // Holds the relationships of the workbook part. Add returns the id that each sheet element
      // and each pivotCache element refers to.
      D_2 bookRels = new D_2();
      int sheetCount = Z.getNumSheets();
      String[] sheetIds = new String[sheetCount];
      // Sheets are written before anything else, because writing their cells, conditional formats
      // and pivot tables fills the string, style and pivot cache tables serialized below. Sheet i
      // goes to sheet(i+1).xml; for example, the first sheet is xl/worksheets/sheet1.xml, with a
      // target relative to xl/.
      for (int i = 0; i < sheetCount; i++)
      {
         Worksheet sheet = book.getSheetImpl(i);
         String part = "xl/worksheets/sheet" + (i + 1) + ".xml";
         writeSheet(sheet, i, part);
         sheetIds[i] = bookRels.Add(new B_2("worksheets/sheet" + (i + 1) + ".xml", REL + "worksheet"));
      }

      // The styles part always exists, if only with the default format and the two fills. The
      // shared strings part exists only when some cell held a constant text.
      bookRels.Add(new B_2("styles.xml", REL + "styles"));
      writeStyles(book);
      if (sharedStrings.size() > 0)
      {
         bookRels.Add(new B_2("sharedStrings.xml", REL + "sharedStrings"));
         writeSharedStrings();
      }
      if (book.getThemeContent() != null)
      {
         bookRels.Add(new B_2("theme/theme1.xml", REL + "theme"));
         // The kept theme loses its own declaration, so the part carries exactly one, declaring
         // the UTF-8 that write encodes with.
         write(I.CreatePart("xl/theme/theme1.xml", "application/vnd.openxmlformats-officedocument.theme+xml"),
            "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + stripDeclaration(book.getThemeContent()));
      }
      // The macro project is copied byte for byte. Its presence also switches the workbook part to
      // the macro-enabled content type.
      ZipArchiveItem macros = book.getMacroZipItem();
      if (macros != null)
      {
         bookRels.Add(new B_2("vbaProject.bin", "http://schemas.microsoft.com/office/2006/relationships/vbaProject"));
         OutputStream out = I.CreatePart("xl/vbaProject.bin", "application/vnd.ms-office.vbaProject");
         out.write(macros.getData());
      }
      // Each pivot cache definition written while writing sheets gets a workbook relationship.
      // substring(3) drops the xl/, so xl/pivotCache/pivotCacheDefinition1.xml becomes the target
      // pivotCache/pivotCacheDefinition1.xml. The entry is keyed by the cache's own index, which
      // is written as its cacheId.
      for (Iterator it = pivotCaches.entrySet().iterator(); it.hasNext();)
      {
         Map.Entry e = (Map.Entry)it.next();
         pivotCacheIds.put(Integer.valueOf(((W.UZ)e.getKey()).getIndex()),
            bookRels.Add(new B_2(((String)e.getValue()).substring(3), REL + "pivotCacheDefinition")));
      }
      // This needs the sheet relationship ids and pivotCacheIds, so it runs only after all the
      // steps above.
      writeWorkbook(book, sheetIds, macros != null);
      writeRelations("xl/_rels/workbook.xml.rels", bookRels);

      // The package root points at the workbook part as the main document.
      D_2 packageRels = new D_2();
      packageRels.Add(new B_2("xl/workbook.xml", REL + "officeDocument"));
      writeRelations("_rels/.rels", packageRels);
   }

   // --- workbook ---

   private void writeWorkbook(UI book, String[] sheetIds, boolean macros) throws IOException, app.core.ResourceException
   {
      StringWriter w = new StringWriter();
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
      w.write("<workbook xmlns=\"" + NS_MAIN + "\" xmlns:r=\"" + NS_REL + "\">");
      // The workbook's code name is written only when set; an empty workbookPr element is written
      // either way.
      w.write("<workbookPr");
      if (book.getCodeName() != null)
      {
         w.write(" codeName=\"" + encodeXML(book.getCodeName()) + "\"");
      }
      w.write("/>");
      if (book.isProtected())
      {
         // The flags carry the structure lock in the top bit and the windows lock in the next.
         int flags = book.getProtectionFlags();
         // For example, flags with only the top bit set give lockStructure 1 and lockWindows 0.
         w.write("<workbookProtection lockStructure=\"" + (((flags & 0x80000000) != 0) ? 1 : 0)
            + "\" lockWindows=\"" + (((flags & 0x40000000) != 0) ? 1 : 0) + "\"/>");
      }
      // The active sheet's position becomes the selected tab; writeSheetView marks the same sheet
      // tabSelected.
      w.write("<bookViews><workbookView activeTab=\"" + Z.getSheet() + "\"/></bookViews>");
      w.write("<sheets>");
      for (int i = 0; i < sheetIds.length; i++)
      {
         Worksheet sheet = book.getSheetImpl(i);
         // sheetId is the 1-based position, and r:id the relationship id collected in Construct
         // for the same position, so sheetIds must be in sheet order.
         w.write("<sheet name=\"" + encodeXML(sheet.getName()) + "\" sheetId=\"" + (i + 1) + "\"");
         // Hidden state 1 is written as hidden and 2 as veryHidden; any other value leaves the
         // sheet visible, the default.
         short state = sheet.getHiddenState();
         if (state == 1)
         {
            w.write(" state=\"hidden\"");
         }
         else if (state == 2)
         {
            w.write(" state=\"veryHidden\"");
         }
         w.write(" r:id=\"" + sheetIds[i] + "\"/>");
      }
      w.write("</sheets>");
      // Defined names follow the sheets and come before the pivot caches, as the workbook
      // element's child order requires.
      writeDefinedNames(book, w);
      if (pivotCacheIds.size() > 0)
      {
         w.write("<pivotCaches>");
         for (Iterator it = pivotCacheIds.entrySet().iterator(); it.hasNext();)
         {
            Map.Entry e = (Map.Entry)it.next();
            w.write("<pivotCache cacheId=\"" + e.getKey() + "\" r:id=\"" + e.getValue() + "\"/>");
         }
         w.write("</pivotCaches>");
      }
      w.write("</workbook>");
      // The workbook part's content type is what tells a macro-enabled package from a plain one.
      String type = macros ? "application/vnd.ms-excel.sheet.macroEnabled.main+xml"
         : "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml";
      write(I.CreatePart("xl/workbook.xml", type), w.toString());
   }

   /**
    * These are the built-in names, which the file stores with the _xlnm. prefix. Matching is
    * case-insensitive, and the spelling in this table is the one written.
    */
   private static final String[] builtInNames = { "Consolidate_Area", "Auto_Open", "Auto_Close", "Extract",
      "Database", "Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate",
      "Auto_Deactivate", "Sheet_Title", "_FilterDatabase" };

   private void writeDefinedNames(UI book, StringWriter w) throws app.core.ResourceException
   {
      int count = book.getDefinedNameCount();
      if (count == 0)
      {
         return;
      }
      // This is the locale info used to unparse formulas into file text; writeSheetData passes the
      // same argument for cell formulas.
      CI.E_2 locale = book.getGroup().getBasicLocaleInfo(1073741828);
      StringWriter names = new StringWriter();
      for (int i = 0; i < count; i++)
      {
         XD name = book.getDefinedName(i);
         // A name without a formula is left out of the file.
         if (name.getFormula() == null)
         {
            continue;
         }
         Worksheet scope = name.m_sheet;
         // A book-level name is unparsed as seen from the first sheet at A1, and a sheet-level
         // name from its own sheet. Its references may then come out without a sheet prefix, which
         // the print names below get back.
         Worksheet sheet = (scope != null) ? scope : book.getSheetImpl(0);
         String text = stripEquals(book.getCalcEngine().unparse(name.getFormula(), book, sheet, 0, 0, locale).toString());
         String nm = name.getName();
         // For example, a name print_titles becomes _xlnm.Print_Titles.
         for (int j = 0; j < builtInNames.length; j++)
         {
            if (builtInNames[j].equalsIgnoreCase(nm))
            {
               nm = "_xlnm." + builtInNames[j];
            }
         }
         // Only a plain list of areas is prefixed: text made only of $, capital letters, digits,
         // colons and commas. With a prefix P, the text $A$1:$B$5,$D$1 becomes P$A$1:$B$5,P$D$1.
         if (scope != null && nm.startsWith("_xlnm.Print_") && text.matches("[$A-Z0-9:,]+"))
         {
            // the print area and titles name their sheet in each area, as Excel writes them
            String prefix = Unparser.sheetPrefix(scope, book);
            text = prefix + text.replace(",", "," + prefix);
         }
         names.write("<definedName name=\"" + encodeXML(nm) + "\"");
         if (scope != null)
         {
            // localSheetId is the 0-based sheet position; sheetIndex gives 0 for a sheet that is
            // not in the book.
            names.write(" localSheetId=\"" + sheetIndex(book, scope) + "\"");
         }
         if (name.isHidden())
         {
            names.write(" hidden=\"1\"");
         }
         if (name.isFunction())
         {
            names.write(" function=\"1\"");
         }
         if (name.isProc())
         {
            names.write(" vbProcedure=\"1\"");
         }
         names.write(">" + encodeXML(text) + "</definedName>");
      }
      // No definedNames element is written when every name was skipped.
      if (names.getBuffer().length() > 0)
      {
         w.write("<definedNames>" + names + "</definedNames>");
      }
   }

   /**
    * Finds the sheet by identity in book order, and returns 0 when it is absent.
    */
   private static int sheetIndex(UI book, Worksheet sheet)
   {
      for (int i = 0; i < book.getSheetCount(); i++)
      {
         if (book.getSheetImpl(i) == sheet)
         {
            return i;
         }
      }
      return 0;
   }

   // --- sheets ---

   private void writeSheet(Worksheet sheet, int index, String part) throws IOException, app.core.ResourceException
   {
      // Holds the relationships of this sheet part; they are written at the end, beside the part.
      D_2 rels = new D_2();
      // The drawing, comment, VML and table parts come first: each is an entry of its own, and
      // the sheet refers to them through its relationships.
      String drawingId = null;
      String legacyId = null;
      ArrayList tableIds = new ArrayList();
      FormShapeCollection drawing = sheet.getDrawingImpl();
      boolean hasDrawing = false;
      boolean hasNotes = false;
      boolean hasControls = false;
      // Sorts the shapes into the parts they need, with the checks in this order. An AutoShapeImpl
      // of shape kind 4 counts as a note and is kept out of the drawing, and a ComboBoxShape
      // counts as a form control. Other auto shapes, pictures and DJ shapes count as drawing
      // content. Transient shapes and any other kind count for none.
      for (int i = 0; i < drawing.getShapeCount(); i++)
      {
         S.DB shape = drawing.getShapeImpl(i);
         if (shape.isTransient())
         {
            continue;
         }
         if (shape instanceof AutoShapeImpl && shape.m_eShape == 4)
         {
            hasNotes = true;
         }
         else if (shape instanceof ComboBoxShape)
         {
            hasControls = true;
         }
         else if (shape instanceof AutoShapeImpl || shape instanceof PictureImpl || shape instanceof DJ)
         {
            hasDrawing = true;
         }
      }
      if (hasDrawing)
      {
         String name = C.GenerateDrawingsName();
         C.SerializeDrawings(I, Z, sheet);
         // The first three characters of the generated name are dropped and ../ put before it, as
         // for the pivot table parts below, so the target is relative to the sheet's folder.
         drawingId = rels.Add(new B_2("../" + name.substring(3), REL + "drawing"));
      }
      if (hasNotes)
      {
         String name = C.GenerateCommentsName();
         C.SerializeCommentNotes(I, sheet, name, this);
         rels.Add(new B_2("../" + name.substring(3), REL + "comments"));
      }
      // Notes and form controls share one VML part, referred to by legacyDrawing.
      if (hasNotes || hasControls)
      {
         String name = C.GenerateVmlDrawingsName();
         C.SerializeVmlDrawings(I, sheet, name);
         legacyId = rels.Add(new B_2("../" + name.substring(3), REL + "vmlDrawing"));
      }
      String headerFooterId = null;
      // Header and footer pictures get a VML part of their own, referred to by legacyDrawingHF.
      // Their image parts must be written right after it and before the next sheet, because
      // writeHeaderFooterImages takes them from C's lists and then clears them.
      if (sheet.getHeaderFooterShapes().getSize() > 0)
      {
         String name = C.GenerateVmlDrawingsName();
         C.SerializeVmlHFDrawings(I, sheet, sheet.getHeaderFooterShapes(), name);
         writeHeaderFooterImages();
         headerFooterId = rels.Add(new B_2("../" + name.substring(3), REL + "vmlDrawing"));
      }
      // Relationships the kept controls markup refers to.
      for (Iterator it = F.entrySet().iterator(); it.hasNext();)
      {
         Map.Entry e = (Map.Entry)it.next();
         String key = (String)e.getKey();
         // F is keyed by sheet name followed by relationship id, so the id is what is left after
         // the name; for example, a key DatarId3 gives rId3 on sheet Data.
         if (key.startsWith(sheet.getName()))
         {
            rels.Add(key.substring(sheet.getName().length()), (B_2)e.getValue());
         }
      }
      // F holds the control relationships collected while this sheet's VML was serialized above.
      // Clearing it keeps them from being added to the next sheet.
      F.clear();
      // Pivot tables whose cache has no sheet source come back null and are left out. A part name
      // such as xl/pivotTables/pivotTable1.xml becomes the target ../pivotTables/pivotTable1.xml.
      for (int i = 0; i < sheet.getPivotRangeCount(); i++)
      {
         String name = writePivotTable(sheet.getPivotRangeImpl(i));
         if (name != null)
         {
            rels.Add(new B_2("../" + name.substring(3), REL + "pivotTable"));
         }
      }
      // The table parts' relationship ids are collected in order for the tableParts element at the
      // end of the sheet.
      for (int i = 0; i < sheet.getListObjects().getCount(); i++)
      {
         String name = C.GeneratetablePartsName();
         C.SerializeTableParts(I, sheet, sheet.getListObjects().get(i), name);
         tableIds.add(rels.Add(new B_2("../" + name.substring(3), REL + "table")));
      }

      // The sheet's elements are written in the order the worksheet schema's sequence fixes, so
      // moving one of the calls below out of place makes the part invalid.
      StringWriter w = new StringWriter();
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
      w.write("<worksheet xmlns=\"" + NS_MAIN + "\" xmlns:r=\"" + NS_REL + "\">");
      if (sheet.getCodeName() != null)
      {
         w.write("<sheetPr codeName=\"" + encodeXML(sheet.getCodeName()) + "\"/>");
      }
      // A negative last row or column counts as 0, so the dimension never goes below A1:A1.
      int lastRow = Math.max(sheet.getLastRow(), 0);
      int lastCol = Math.max(sheet.getLastCol(), 0);
      w.write("<dimension ref=\"" + cellRef(0, 0) + ":" + cellRef(lastRow, lastCol) + "\"/>");
      writeSheetView(sheet, index, w);
      // Row heights are divided by 20 and column widths by 256 to give the file's units; for
      // example, 300 gives 15.0 and 2304 gives 9.0.
      w.write("<sheetFormatPr defaultRowHeight=\"" + (sheet.getDefaultRowHeight() / 20.0) + "\"");
      if (!sheet.isDefaultRowHeightAutomatic())
      {
         w.write(" customHeight=\"1\"");
      }
      w.write(" defaultColWidth=\"" + (sheet.getDefaultColWidth() / 256.0) + "\"/>");
      writeColumns(sheet, w);
      writeSheetData(sheet, w);
      writeProtection(sheet, w);
      writeAutoFilter(sheet, w);
      writeMergeCells(sheet, w);
      writeConditionalFormats(sheet, w);
      writeValidations(sheet, w);
      writeHyperlinks(sheet, rels, w);
      writePrintSettings(sheet, w);
      // The references to the drawing, VML and table parts close the sheet, after the print
      // settings.
      if (drawingId != null)
      {
         w.write("<drawing r:id=\"" + drawingId + "\"/>");
      }
      if (legacyId != null)
      {
         w.write("<legacyDrawing r:id=\"" + legacyId + "\"/>");
      }
      if (headerFooterId != null)
      {
         w.write("<legacyDrawingHF r:id=\"" + headerFooterId + "\"/>");
      }
      if (tableIds.size() > 0)
      {
         w.write("<tableParts count=\"" + tableIds.size() + "\">");
         for (int i = 0; i < tableIds.size(); i++)
         {
            w.write("<tablePart r:id=\"" + tableIds.get(i) + "\"/>");
         }
         w.write("</tableParts>");
      }
      w.write("</worksheet>");
      write(I.CreatePart(part, "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"), w.toString());
      // The sheet's relationships go to a _rels folder beside it, so xl/worksheets/sheet1.xml gets
      // xl/worksheets/_rels/sheet1.xml.rels.
      int slash = part.lastIndexOf('/');
      writeRelations(part.substring(0, slash) + "/_rels/" + part.substring(slash + 1) + ".rels", rels);
   }

   /**
    * Writes a pivot table part through W.FJ, and its cache's definition part the first time the
    * cache is met; the part name, or null for a table whose cache has no sheet source. The cache
    * is written without its records, so a read marks it to be refreshed and keeps the table's
    * cells.
    */
   private String writePivotTable(W.XF table) throws IOException, app.core.ResourceException
   {
      W.UZ cache = table.getCache();
      if (cache.getSourceType() != 0)
      {
         return null;
      }
      // Caches are matched by identity, so tables sharing a cache share its definition part. The
      // number is taken before the put, so the second distinct cache goes to
      // pivotCacheDefinition2.xml.
      String cachePart = (String)pivotCaches.get(cache);
      if (cachePart == null)
      {
         cachePart = "xl/pivotCache/pivotCacheDefinition" + (pivotCaches.size() + 1) + ".xml";
         pivotCaches.put(cache, cachePart);
         writePivotCache(table, cachePart);
      }
      // Table numbers run over the whole book through pivotTableCount.
      String part = "xl/pivotTables/pivotTable" + (++pivotTableCount) + ".xml";
      StringWriter w = new StringWriter();
      new W.FJ(this).write(table, w);
      write(I.CreatePart(part, "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotTable+xml"), w.toString());
      D_2 rels = new D_2();
      // The table's one relationship points at its cache definition, relative to xl/pivotTables,
      // for example ../pivotCache/pivotCacheDefinition1.xml.
      rels.Add(new B_2("../pivotCache/" + cachePart.substring(cachePart.lastIndexOf('/') + 1), REL + "pivotCacheDefinition"));
      writeRelations("xl/pivotTables/_rels/" + part.substring(part.lastIndexOf('/') + 1) + ".rels", rels);
      return part;
   }

   // The cache's source and its fields with their items, as W.PD reads them.
   private void writePivotCache(W.XF table, String part) throws IOException
   {
      W.UZ cache = table.getCache();
      StringWriter w = new StringWriter();
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
      // No records part is written, and saveData="0" says so.
      w.write("<pivotCacheDefinition xmlns=\"" + NS_MAIN + "\" xmlns:r=\"" + NS_REL + "\" saveData=\"0\"");
      if (cache.getRefreshedBy() != null)
      {
         w.write(" refreshedBy=\"" + encodeXML(cache.getRefreshedBy()) + "\"");
      }
      w.write(" refreshedDate=\"" + cache.getRefreshedDate() + "\" refreshedVersion=\"" + cache.getRefreshedVersion()
         + "\" minRefreshableVersion=\"" + cache.minRefreshableVersion() + "\" recordCount=\"" + cache.getRecordCount() + "\">");
      XD name = cache.getDefinedName();
      EK ref = cache.getRef();
      // A source given by a defined name is written by that name; otherwise it is written as an A1
      // range plus its sheet name.
      w.write("<cacheSource type=\"worksheet\"><worksheetSource " + ((name != null) ? "name=\"" + encodeXML(name.getName()) + "\""
         : "ref=\"" + cellRef(ref.getRow1(), ref.getCol1()) + ":" + cellRef(ref.getRow2(), ref.getCol2()) + "\" sheet=\""
            + encodeXML(cache.getSheet()) + "\"") + "/></cacheSource>");
      w.write("<cacheFields count=\"" + table.II() + "\">");
      for (int i = 0; i < table.II(); i++)
      {
         // The items of a field with items of its own, whose values the items give.
         W.CB pivotField = table.S(i);
         W.BZ field = pivotField.getEngine();
         // A field whose pivot field has no items writes an empty sharedItems; otherwise field.b()
         // items are written.
         int count = (pivotField.getItemCount000() > 0) ? field.b() : 0;
         w.write("<cacheField name=\"" + encodeXML(field.getName().toString()) + "\" numFmtId=\"0\"><sharedItems count=\"" + count + "\">");
         // For item j, the value comes from the pivot items whose S() is the same object as
         // field.J(j). When several match, the last one fills the value; when none match, it stays
         // empty and is written as <m/>.
         for (int j = 0; j < count; j++)
         {
            CI.AS value = new CI.AS();
            for (int k = 0; k < pivotField.getItemCount000(); k++)
            {
               if (pivotField.getItemAt(k).S() == field.J(j))
               {
                  pivotField.getItemAt(k).fillValue(value);
               }
            }
            // Numbers go through number(), so 4.0 is written as 4; a logical is written from its
            // number, with nonzero as 1.
            if (value.isNumber())
            {
               w.write("<n v=\"" + number(value.getNumber()) + "\"/>");
            }
            else if (value.isText())
            {
               w.write("<s v=\"" + encodeXML(value.getText()) + "\"/>");
            }
            else if (value.isLogical())
            {
               w.write("<b v=\"" + bit(value.getNumber() != 0) + "\"/>");
            }
            else
            {
               w.write("<m/>");
            }
         }
         w.write("</sharedItems></cacheField>");
      }
      w.write("</cacheFields></pivotCacheDefinition>");
      write(I.CreatePart(part, "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheDefinition+xml"), w.toString());
   }

   /**
    * The images of the header and footer pictures just written: their relationships, relative to
    * xl/drawings, name the media parts. Both lists are cleared for the next sheet.
    */
   private void writeHeaderFooterImages() throws IOException
   {
      // Each entry maps a relationship id to its picture. The id's target, relative to
      // xl/drawings, loses its leading ../ and gets xl/ in front, so ../media/image1.png becomes
      // xl/media/image1.png.
      for (Iterator it = C.imageStreams.entrySet().iterator(); it.hasNext();)
      {
         Map.Entry e = (Map.Entry)it.next();
         PictureImpl picture = (PictureImpl)e.getValue();
         String target = C.drawingRelations.getTarget((String)e.getKey());
         // getImage is preferred; getImageData is used when it is null.
         byte[] image = (picture.getImage() != null) ? picture.getImage() : picture.getImageData();
         I.CreateNewEntry("xl/" + target.substring(3)).write(image);
      }
      C.imageStreams.clear();
      C.drawingRelations.Clear();
   }

   private void writeSheetView(Worksheet sheet, int index, StringWriter w)
   {
      DK view = sheet.getHeadlessSheetViewInfo();
      // There is only one workbook view, index 0, which every sheet view refers to.
      w.write("<sheetViews><sheetView workbookViewId=\"0\"");
      if (index == Z.getSheet())
      {
         w.write(" tabSelected=\"1\"");
      }
      // Without view info, the sheetView element is closed right away. With it, only settings that
      // differ from the defaults become attributes.
      if (view != null)
      {
         if (view.isShowFormulas())
         {
            w.write(" showFormulas=\"1\"");
         }
         if (!view.isShowGridLines())
         {
            w.write(" showGridLines=\"0\"");
         }
         if (!view.isShowZeroValues())
         {
            w.write(" showZeros=\"0\"");
         }
         // Scale 100 is the default and a scale of 0 or below is left out.
         if (view.getScale() != 100 && view.getScale() > 0)
         {
            w.write(" zoomScale=\"" + view.getScale() + "\"");
         }
         w.write(">");
         // A freeze splits at the frozen row and column counts, and topLeftCell is the first cell
         // past them. With 1 row and 0 columns frozen it is A2 and the active pane is bottomLeft;
         // with 2 rows and 3 columns it is D3 and bottomRight.
         if (view.isFrozenPanes())
         {
            int row = view.getFrozenRow();
            int col = view.getFrozenCol();
            w.write("<pane");
            if (col > 0)
            {
               w.write(" xSplit=\"" + col + "\"");
            }
            if (row > 0)
            {
               w.write(" ySplit=\"" + row + "\"");
            }
            String pane = (row > 0 && col > 0) ? "bottomRight" : ((row > 0) ? "bottomLeft" : "topRight");
            w.write(" topLeftCell=\"" + cellRef(row, col) + "\" activePane=\"" + pane + "\" state=\"frozen\"/>");
         }
         w.write("</sheetView></sheetViews>");
      }
      else
      {
         w.write("/></sheetViews>");
      }
   }

   private void writeColumns(Worksheet sheet, StringWriter w) throws app.core.ResourceException
   {
      StringWriter cols = new StringWriter();
      int defWidth = sheet.getDefaultColWidth();
      // Walks every column up to GK.MAX_COL in runs. col moves past each run, so the loop ends
      // once a run reaches MAX_COL.
      int col = 0;
      while (col <= GK.MAX_COL)
      {
         int width = sheet.getColWidth(col);
         boolean hidden = sheet.isColHidden(col);
         int level = sheet.getColOutlineLevel(col);
         int last = col;
         // Neighbours with the same width, visibility and level share one entry.
         while (last < GK.MAX_COL && sheet.getColWidth(last + 1) == width && sheet.isColHidden(last + 1) == hidden
            && sheet.getColOutlineLevel(last + 1) == level)
         {
            last++;
         }
         // A run is written only when it differs from the default. For example, 0-based columns 2
         // to 4 with width 5120 give min=3 max=5 width=20.0 customWidth=1.
         if (width != defWidth || hidden || level > 0)
         {
            cols.write("<col min=\"" + (col + 1) + "\" max=\"" + (last + 1) + "\" width=\"" + (width / 256.0) + "\"");
            if (width != defWidth)
            {
               cols.write(" customWidth=\"1\"");
            }
            if (hidden)
            {
               cols.write(" hidden=\"1\"");
            }
            if (level > 0)
            {
               cols.write(" outlineLevel=\"" + level + "\"");
            }
            cols.write("/>");
         }
         col = last + 1;
      }
      // No cols element is written for a sheet whose columns are all default.
      if (cols.getBuffer().length() > 0)
      {
         w.write("<cols>" + cols + "</cols>");
      }
   }

   private void writeSheetData(Worksheet sheet, StringWriter w) throws app.core.ResourceException
   {
      UI book = Z.bookImpl();
      // Formulas are unparsed with the same locale info as the defined names.
      CI.E_2 locale = book.getGroup().getBasicLocaleInfo(1073741828);
      w.write("<sheetData>");
      int rowCount = sheet.getRowCount();
      // Rows past the cells are walked to the start of the last run of row settings.
      for (app.shape.RowColInfo run = sheet.getRowInfo(rowCount); run.next != null; run = run.next)
      {
         // rowCount ends as the first row of the last run in the chain that follows getRowCount.
         // That way, rows that carry only settings, past the last row with cells, are visited too.
         rowCount = run.next.first;
      }
      for (int r = 0; r < rowCount; r++)
      {
         KG row = sheet.getRow(r);
         boolean hidden = sheet.isRowHidden(r);
         boolean customHeight = !sheet.isRowHeightAutomatic(r);
         int level = sheet.getRowOutlineLevel(r);
         // A row has cells when its last cell is at or after its first and is not negative. A row
         // with no cells and only default settings is left out.
         boolean hasCells = row != null && row.getCell2() >= row.getCell1() && row.getCell2() >= 0;
         if (!hasCells && !hidden && !customHeight && level == 0)
         {
            continue;
         }
         w.write("<row r=\"" + (r + 1) + "\"");
         // A hidden row writes no height.
         if (customHeight && !hidden)
         {
            w.write(" ht=\"" + (sheet.getRowHeight(r) / 20.0) + "\" customHeight=\"1\"");
         }
         if (hidden)
         {
            w.write(" hidden=\"1\"");
         }
         if (level > 0)
         {
            w.write(" outlineLevel=\"" + level + "\"");
         }
         w.write(">");
         if (hasCells)
         {
            // Columns before 0 are skipped, and empty positions within the row's span give no c
            // element.
            for (int c = Math.max(row.getCell1(), 0); c <= row.getCell2(); c++)
            {
               DC cell = row.getCell(c);
               if (cell != null)
               {
                  writeCell(sheet, cell, r, c, locale, w);
               }
            }
         }
         w.write("</row>");
      }
      w.write("</sheetData>");
   }

   private void writeCell(Worksheet sheet, DC cell, int r, int c, CI.E_2 locale, StringWriter w) throws app.core.ResourceException
   {
      // Taking the xf index also registers the format in the style tables, even for a cell that is
      // then left out below.
      int xf = xfIndex(cell.m_format);
      String formula = null;
      if (cell.isFormula())
      {
         formula = stripEquals(sheet.unparse(cell, r, c, locale).toString());
      }
      // A negative type is taken by its magnitude: 1 is a number, 2 text, 3 logical and 4 an
      // error, and any other type leaves no value.
      short type = sheet.getType(r, c);
      if (type < 0)
      {
         type = (short)-type;
      }
      String t = null;
      String v = null;
      switch (type)
      {
         case 1:
            v = number(sheet.getNumber(r, c));
            break;
         case 2:
            // A formula's text result is written inline as str. A constant text goes to the shared
            // strings with its runs, and v is its index there.
            if (formula != null)
            {
               t = "str";
               v = encodeXML(sheet.getText(r, c));
            }
            else
            {
               t = "s";
               v = String.valueOf(stringIndex(stringItem(sheet.getText(r, c), cell.getTextRuns())));
            }
            break;
         case 3:
            t = "b";
            v = sheet.getLogical(r, c) ? "1" : "0";
            break;
         case 4:
            t = "e";
            v = encodeXML(sheet.getText(r, c));
            break;
         default:
            break;
      }
      // A blank cell with the default format and no formula is not written at all.
      if (v == null && formula == null && xf == 0)
      {
         return;
      }
      w.write("<c r=\"" + cellRef(r, c) + "\"");
      // s is left out for xf 0, its default.
      if (xf != 0)
      {
         w.write(" s=\"" + xf + "\"");
      }
      if (t != null)
      {
         w.write(" t=\"" + t + "\"");
      }
      w.write(">");
      if (formula != null)
      {
         w.write("<f>" + encodeXML(formula) + "</f>");
      }
      if (v != null)
      {
         w.write("<v>" + v + "</v>");
      }
      w.write("</c>");
   }

   private void writeProtection(Worksheet sheet, StringWriter w)
   {
      Worksheet.RWSheetImpl p = sheet.getRWSheet();
      if (!p.isSheetLocked())
      {
         return;
      }
      w.write("<sheetProtection sheet=\"1\"");
      // The password is written as the upper-case hex of its low 16 bits, so 52250 becomes CC1A; 0
      // means no password and is left out.
      if (p.getProtectionPassword() != 0)
      {
         w.write(" password=\"" + Integer.toHexString(p.getProtectionPassword() & 0xFFFF).toUpperCase() + "\"");
      }
      // Every lock flag is written explicitly as 1 or 0, not only those that differ from the
      // defaults.
      w.write(" objects=\"" + bit(p.isObjectsLocked()) + "\" scenarios=\"" + bit(p.isScenariosLocked()) + "\"");
      w.write(" formatCells=\"" + bit(p.isFormatCellsLocked()) + "\" formatColumns=\"" + bit(p.isFormatColumnsLocked()) + "\"");
      w.write(" formatRows=\"" + bit(p.isFormatRowsLocked()) + "\" insertColumns=\"" + bit(p.isInsertColumnsLocked()) + "\"");
      w.write(" insertRows=\"" + bit(p.isInsertRowsLocked()) + "\" insertHyperlinks=\"" + bit(p.isInsertHyperlinksLocked()) + "\"");
      w.write(" deleteColumns=\"" + bit(p.isDeleteColumnsLocked()) + "\" deleteRows=\"" + bit(p.isDeleteRowsLocked()) + "\"");
      w.write(" selectLockedCells=\"" + bit(p.isSelectLockedCellsLocked()) + "\" sort=\"" + bit(p.isSortLocked()) + "\"");
      w.write(" autoFilter=\"" + bit(p.isAutoFilterLocked()) + "\" pivotTables=\"" + bit(p.isPivotTablesLocked()) + "\"");
      w.write(" selectUnlockedCells=\"" + bit(p.isSelectUnlockedCellsLocked()) + "\"/>");
   }

   private void writeAutoFilter(Worksheet sheet, StringWriter w)
   {
      if (!sheet.hasDataFilter())
      {
         return;
      }
      EK ref = sheet.getDataFilter().getAutoFilterRef();
      // A data filter without a reference range writes nothing.
      if (ref != null)
      {
         w.write("<autoFilter ref=\"" + cellRef(ref.getRow1(), ref.getCol1()) + ":" + cellRef(ref.getRow2(), ref.getCol2()) + "\">");
         // Each column's conditions as custom filters, which the reader takes back as they are.
         U.AutoFilterData filter = sheet.getDataFilter();
         // colId is the column's position i in the filter. Only columns whose J() is true are
         // written, and S() joins their two conditions with and="1".
         for (int i = 0; i < filter.getAutoFilterCount(); i++)
         {
            U.N_2 column = filter.getAutoFilter(i);
            if (column.J())
            {
               w.write("<filterColumn colId=\"" + i + "\"><customFilters" + (column.S() ? " and=\"1\">" : ">"));
               for (U.N_2.Condition c : new U.N_2.Condition[] { column.N(), column.O() })
               {
                  // A condition whose op is 0 writes no customFilter.
                  if (c.op != 0)
                  {
                     // op indexes filterOperators, so op 4 gives greaterThan; a null text is
                     // written as an empty value.
                     w.write("<customFilter operator=\"" + filterOperators[c.op] + "\" val=\"" + encodeXML(c.text == null ? "" : c.text) + "\"/>");
                  }
               }
               w.write("</customFilters></filterColumn>");
            }
         }
         w.write("</autoFilter>");
      }
   }

   // The filter columns' operator codes (1 to 6), as the reader parses them.
   private static final String[] filterOperators = { null, "lessThan", "equal", "lessThanOrEqual", "greaterThan", "notEqual",
      "greaterThanOrEqual" };

   /**
    * These are the operator codes 1 to 8 of a cellIs rule; index 0 has no name and is never
    * written.
    */
   private static final String[] cfOperators = { null, "between", "notBetween", "equal", "notEqual", "greaterThan",
      "lessThan", "greaterThanOrEqual", "lessThanOrEqual" };

   /**
    * The value and formula rules, each with its differential format; the formulas are seen from
    * the first cell of the first area, as the reader takes them.
    */
   private void writeConditionalFormats(Worksheet sheet, StringWriter w)
   {
      // Priorities run on over all formats of the sheet, so each written rule gets its own,
      // starting at 1.
      int priority = 1;
      for (int i = 0; i < sheet.getConditionalFormatInfoCount(); i++)
      {
         XB info = sheet.getConditionalFormatInfo(i);
         if (info.getAreaCount() == 0)
         {
            continue;
         }
         // The rules are copies taken through the book's null copy info; this method only reads
         // them.
         QB[] rules = info.copyFormats(Z.bookImpl().getNullCopyInfo());
         StringBuffer sqref = new StringBuffer();
         // Areas are joined by spaces, and a one-cell area is written as a single cell, for
         // example A1:B2 C5.
         for (int j = 0; j < info.getAreaCount(); j++)
         {
            EK a = info.getArea(j);
            sqref.append(j > 0 ? " " : "").append(cellRef(a.getRow1(), a.getCol1()));
            if (a.getRow2() != a.getRow1() || a.getCol2() != a.getCol1())
            {
               sqref.append(":").append(cellRef(a.getRow2(), a.getCol2()));
            }
         }
         // The first cell of the first area is the base the rule formulas are unparsed from.
         int row = info.getArea(0).getRow1();
         int col = info.getArea(0).getCol1();
         StringWriter cf = new StringWriter();
         for (int j = 0; j < rules.length; j++)
         {
            QB rule = rules[j];
            // Only type 1 (cellIs) and type 2 (expression) rules are written; rules of other types
            // are dropped.
            if (rule.getType() != 1 && rule.getType() != 2)
            {
               continue;
            }
            cf.write("<cfRule type=\"" + (rule.getType() == 1 ? "cellIs" : "expression") + "\"");
            if (rule.getCustomFormat() != null)
            {
               // Equal differential formats, including those added for pivot tables, share one
               // dxfs index.
               cf.write(" dxfId=\"" + indexOf(dxfs, dxfXml(rule.getCustomFormat())) + "\"");
            }
            cf.write(" priority=\"" + (priority++) + "\"");
            if (rule.getType() == 1 && rule.getOperator() > 0 && rule.getOperator() < cfOperators.length)
            {
               cf.write(" operator=\"" + cfOperators[rule.getOperator()] + "\"");
            }
            cf.write(">");
            String f1 = rule.getFormula1(row, col);
            String f2 = rule.getFormula2(row, col);
            if (f1 != null)
            {
               cf.write("<formula>" + encodeXML(stripEquals(f1)) + "</formula>");
            }
            if (f2 != null)
            {
               cf.write("<formula>" + encodeXML(stripEquals(f2)) + "</formula>");
            }
            cf.write("</cfRule>");
         }
         // A format none of whose rules was written leaves no element.
         if (cf.getBuffer().length() > 0)
         {
            w.write("<conditionalFormatting sqref=\"" + sqref + "\">" + cf + "</conditionalFormatting>");
         }
      }
   }

   /**
    * Validation types 0 to 7 are listed by code. Operators here are indexed from 0, unlike
    * cfOperators, so code 0 is between and code 1 notBetween. Error styles run from 0 to 2.
    */
   private static final String[] validationTypes = { "none", "whole", "decimal", "list", "date", "time", "textLength", "custom" };
   private static final String[] validationOperators = { "between", "notBetween", "equal", "notEqual", "greaterThan",
      "lessThan", "greaterThanOrEqual", "lessThanOrEqual" };
   private static final String[] errorStyles = { "stop", "warning", "information" };

   private void writeValidations(Worksheet sheet, StringWriter w)
   {
      StringWriter list = new StringWriter();
      int count = 0;
      for (int i = 0; i < sheet.getValidationCount(); i++)
      {
         OD v = sheet.getValidation(i);
         if (v.getAreaCount() == 0)
         {
            continue;
         }
         StringBuffer sqref = new StringBuffer();
         for (int j = 0; j < v.getAreaCount(); j++)
         {
            EK a = v.getArea(j);
            // Every area is written as a range, even a single cell, for example A1:A1.
            sqref.append(j > 0 ? " " : "").append(cellRef(a.getRow1(), a.getCol1())).append(":").append(cellRef(a.getRow2(), a.getCol2()));
         }
         // The type is clamped to 0..7, so 9 is written as custom and -1 as none.
         list.write("<dataValidation type=\"" + validationTypes[Math.max(0, Math.min(v.getType(), 7))] + "\"");
         // Style 0 (stop) is the default and is left out; only 1 and 2 are written.
         if (v.getErrorStyle() > 0 && v.getErrorStyle() < 3)
         {
            list.write(" errorStyle=\"" + errorStyles[v.getErrorStyle()] + "\"");
         }
         // Operator 0 (between) is the default and is left out.
         if (v.getOperator() > 0 && v.getOperator() < validationOperators.length)
         {
            list.write(" operator=\"" + validationOperators[v.getOperator()] + "\"");
         }
         // These three flags are always set, whatever the validation holds.
         list.write(" allowBlank=\"1\" showInputMessage=\"1\" showErrorMessage=\"1\"");
         writeText(list, "errorTitle", v.getErrorBoxTitle());
         writeText(list, "error", v.getErrorBoxText());
         writeText(list, "promptTitle", v.getPromtBoxTitle());
         writeText(list, "prompt", v.getPromtBoxText());
         list.write(" sqref=\"" + sqref + "\">");
         // Formulas are unparsed as seen from the first cell of the first area, as for conditional
         // formats.
         int row = v.getArea(0).getRow1();
         int col = v.getArea(0).getCol1();
         String f1 = v.getFormula1(row, col);
         String f2 = v.getFormula2(row, col);
         if (f1 != null)
         {
            list.write("<formula1>" + encodeXML(stripEquals(f1)) + "</formula1>");
         }
         if (f2 != null)
         {
            list.write("<formula2>" + encodeXML(stripEquals(f2)) + "</formula2>");
         }
         list.write("</dataValidation>");
         // count counts only the validations written, those with areas.
         count++;
      }
      if (count > 0)
      {
         w.write("<dataValidations count=\"" + count + "\">" + list + "</dataValidations>");
      }
   }

   private static void writeText(StringWriter w, String name, String text)
   {
      // An empty or null text leaves the attribute out.
      if (text != null && text.length() > 0)
      {
         w.write(" " + name + "=\"" + encodeXML(text) + "\"");
      }
   }

   /** Adds a pivot table's format to the differential formats and gives its index. */
   public int addDFX(app.pivot.CellFormatData format)
   {
      return indexOf(dxfs, dxfXml(format));
   }

   // A differential format: only what it defines.
   private String dxfXml(GD f)
   {
      // Only the parts the format defines are written, and within the font only defined flags that
      // are set. For example, a format defining just bold gives <dxf><font><b/></font></dxf>.
      StringWriter w = new StringWriter();
      w.write("<dxf>");
      if (f.isFontDefined())
      {
         w.write("<font>");
         if (f.isFontBoldDefined() && f.isFontBold())
         {
            w.write("<b/>");
         }
         if (f.isFontItalicDefined() && f.isFontItalic())
         {
            w.write("<i/>");
         }
         if (f.isFontStrikeoutDefined() && f.isFontStrikeout())
         {
            w.write("<strike/>");
         }
         // Any nonzero underline is written as a plain single underline.
         if (f.isFontUnderlineDefined() && f.getFontUnderline() != 0)
         {
            w.write("<u/>");
         }
         if (f.isFontColorDefined())
         {
            w.write(colorXml("color", new P.SZ(f.getFontColor())));
         }
         w.write("</font>");
      }
      if (f.isValueFormatDefined() && f.getValueFormat() != null)
      {
         // numFmtId also registers the code in numFmts, so the styles part lists it.
         w.write("<numFmt numFmtId=\"" + numFmtId(f.getValueFormat()) + "\" formatCode=\""
            + encodeXML(f.getValueFormat().getFormatCode()) + "\"/>");
      }
      if (f.isPatternDefined())
      {
         // a solid dxf fill takes its colour from bgColor, as the reader does
         int pattern = f.getFillPattern();
         // patternType is named only for patterns from 2 to the end of the table, so 2 gives
         // mediumGray; patterns 0 and 1 leave it out.
         w.write("<fill><patternFill" + (pattern > 1 && pattern < patternNames.length ? " patternType=\"" + patternNames[pattern] + "\"" : "") + ">");
         if (pattern == 1)
         {
            w.write(colorXml("bgColor", f.getFGColor()));
         }
         else
         {
            w.write(colorXml("fgColor", f.getFGColor()) + colorXml("bgColor", f.getBGColor()));
         }
         w.write("</patternFill></fill>");
      }
      if (f.isBorderDefined())
      {
         // Only the sides the format defines are written; a differential border gets no diagonal
         // here.
         P.E_2 b = f.getBorder();
         w.write("<border>");
         if (f.isLeftBorderDefined())
         {
            w.write(borderSide("left", b.m_nLeftStyle, b.m_nLeftColor));
         }
         if (f.isRightBorderDefined())
         {
            w.write(borderSide("right", b.m_nRightStyle, b.m_nRightColor));
         }
         if (f.isTopBorderDefined())
         {
            w.write(borderSide("top", b.m_nTopStyle, b.m_nTopColor));
         }
         if (f.isBottomBorderDefined())
         {
            w.write(borderSide("bottom", b.m_nBottomStyle, b.m_nBottomColor));
         }
         w.write("</border>");
      }
      w.write("</dxf>");
      return w.toString();
   }

   private void writeMergeCells(Worksheet sheet, StringWriter w)
   {
      if (!sheet.hasMergedCells())
      {
         return;
      }
      StringWriter merges = new StringWriter();
      int count = 0;
      P.RTree.Iterator it = sheet.getMergedCellsIterator();
      // The iterator gives null after the last merged area.
      for (MergedCell m = (MergedCell)it.getNext(); m != null; m = (MergedCell)it.getNext())
      {
         merges.write("<mergeCell ref=\"" + cellRef(m.getRow1(), m.getCol1()) + ":" + cellRef(m.getRow2(), m.getCol2()) + "\"/>");
         count++;
      }
      // No element is written when the iterator yields no area.
      if (count > 0)
      {
         w.write("<mergeCells count=\"" + count + "\">" + merges + "</mergeCells>");
      }
   }

   private void writeHyperlinks(Worksheet sheet, D_2 rels, StringWriter w)
   {
      int count = sheet.getHyperlinkCount();
      if (count == 0)
      {
         return;
      }
      w.write("<hyperlinks>");
      for (int i = 0; i < count; i++)
      {
         Hyperlink link = sheet.getHyperlink(i);
         EK b = link.getBounds();
         // A one-cell link is written as that cell, and a larger one as a range.
         String ref = cellRef(b.getRow1(), b.getCol1());
         if (b.getRow2() != b.getRow1() || b.getCol2() != b.getCol1())
         {
            ref += ":" + cellRef(b.getRow2(), b.getCol2());
         }
         w.write("<hyperlink ref=\"" + ref + "\"");
         String target = link.getLinkString();
         // Type 0 is a place in the book; the others are targets outside the package, files with
         // type 3.
         if (link.getType() == 0)
         {
            w.write(" location=\"" + encodeXML(target) + "\"");
         }
         else
         {
            if (link.getType() == 3 && !target.startsWith("file:///"))
            {
               target = "file:///" + target;
            }
            // Spaces become %20 and the target is XML-escaped here, because writeRelations writes
            // targets as given. The returned id goes on the hyperlink element.
            String id = rels.Add(new B_2(encodeXML(target.replaceAll(" ", "%20")), REL + "hyperlink", true));
            w.write(" r:id=\"" + id + "\"");
         }
         if (link.getToolTipString() != null)
         {
            w.write(" tooltip=\"" + encodeXML(link.getToolTipString()) + "\"");
         }
         w.write("/>");
      }
      w.write("</hyperlinks>");
   }

   private void writePrintSettings(Worksheet sheet, StringWriter w)
   {
      PageSetup setup = sheet.getPrintInfo();
      // printOptions is always written, and is empty when no option is set.
      w.write("<printOptions");
      if (setup.isHCenter())
      {
         w.write(" horizontalCentered=\"1\"");
      }
      if (setup.isVCenter())
      {
         w.write(" verticalCentered=\"1\"");
      }
      if (setup.isShowRowHeadings())
      {
         w.write(" headings=\"1\"");
      }
      if (setup.isShowGridLines())
      {
         w.write(" gridLines=\"1\"");
      }
      w.write("/>");
      // Margins are written exactly as the page setup holds them.
      w.write("<pageMargins left=\"" + setup.getLeftMargin() + "\" right=\"" + setup.getRightMargin() + "\" top=\""
         + setup.getTopMargin() + "\" bottom=\"" + setup.getBottomMargin() + "\" header=\"" + setup.getHeaderMargin()
         + "\" footer=\"" + setup.getFooterMargin() + "\"/>");
      // pageOrder is overThenDown for left-to-right printing, and downThenOver otherwise.
      w.write("<pageSetup paperSize=\"" + setup.getPaperSize() + "\" scale=\"" + setup.getScale() + "\" firstPageNumber=\""
         + setup.getStartPageNumber() + "\" fitToWidth=\"" + setup.getFitWidth() + "\" fitToHeight=\"" + setup.getFitHeight()
         + "\" pageOrder=\"" + (setup.isLeftToRight() ? "overThenDown" : "downThenOver") + "\" orientation=\""
         + (setup.isLandscape() ? "landscape" : "portrait") + "\"");
      if (setup.isNoColor())
      {
         w.write(" blackAndWhite=\"1\"");
      }
      // useFirstPageNumber is set when page numbering is not automatic, so that firstPageNumber
      // takes effect.
      if (!setup.isAutoPageNumbering())
      {
         w.write(" useFirstPageNumber=\"1\"");
      }
      // At least one copy is written, so 0 copies become 1.
      w.write(" copies=\"" + Math.max(setup.getNumCopies(), 1) + "\"/>");
      String header = setup.getFullHeaderString();
      String footer = setup.getFullFooterString();
      // headerFooter appears only when a header or footer has text, and each is written only in
      // its odd-page form.
      if ((header != null && header.length() > 0) || (footer != null && footer.length() > 0))
      {
         w.write("<headerFooter>");
         if (header != null && header.length() > 0)
         {
            w.write("<oddHeader>" + encodeXML(header) + "</oddHeader>");
         }
         if (footer != null && footer.length() > 0)
         {
            w.write("<oddFooter>" + encodeXML(footer) + "</oddFooter>");
         }
         w.write("</headerFooter>");
      }
      // A row break spans the columns up to GK.MAX_COL, and a column break the rows up to
      // GK.MAX_ROW.
      writeBreaks("rowBreaks", setup.getRowBreaks().getBreaks(), GK.MAX_COL, w);
      writeBreaks("colBreaks", setup.getColBreaks().getBreaks(), GK.MAX_ROW, w);
   }

   private static void writeBreaks(String tag, int[] breaks, int max, StringWriter w)
   {
      if (breaks.length == 0)
      {
         return;
      }
      // All breaks are written as manual, so both counts equal the number of breaks.
      w.write("<" + tag + " count=\"" + breaks.length + "\" manualBreakCount=\"" + breaks.length + "\">");
      for (int i = 0; i < breaks.length; i++)
      {
         w.write("<brk id=\"" + breaks[i] + "\" max=\"" + max + "\" man=\"1\"/>");
      }
      w.write("</" + tag + ">");
   }

   // --- shared strings ---

   // The content of a shared string: its text, or its runs, each with its font.
   private String stringItem(String text, P.PI runs)
   {
      // Without runs, the item is a single t element.
      if (runs == null || runs.getNumFonts() == 0)
      {
         return textXml(text);
      }
      StringWriter w = new StringWriter();
      // Text before the first run's position becomes a run with no properties. Each run goes from
      // its position to the next run's position or the text's end, with positions clamped to the
      // text length. For example, Hello world with runs at 0 and 6 gives the runs "Hello " and
      // "world", the first with xml:space because it ends in a space.
      int first = Math.min(runs.getFontPos(0), text.length());
      if (first > 0)
      {
         w.write("<r>" + textXml(text.substring(0, first)) + "</r>");
      }
      for (int i = 0; i < runs.getNumFonts(); i++)
      {
         int start = Math.min(runs.getFontPos(i), text.length());
         int end = (i + 1 < runs.getNumFonts()) ? Math.min(runs.getFontPos(i + 1), text.length()) : text.length();
         w.write("<r>");
         SerializeFont(w, runs.getFont(i), "rPr");
         w.write(textXml(text.substring(start, end)) + "</r>");
      }
      return w.toString();
   }

   private static String textXml(String s)
   {
      // xml:space="preserve" keeps a leading or trailing whitespace from being dropped on reading;
      // an empty string gets a plain t.
      boolean preserve = s.length() > 0 && (Character.isWhitespace(s.charAt(0)) || Character.isWhitespace(s.charAt(s.length() - 1)));
      return (preserve ? "<t xml:space=\"preserve\">" : "<t>") + encodeXML(s) + "</t>";
   }

   /** The index of a shared string, by its content (see stringItem). */
   private int stringIndex(String text)
   {
      // Counts every reference, whether new or repeated.
      stringCount++;
      Integer index = (Integer)sharedStrings.get(text);
      if (index == null)
      {
         // A new item's index is the number of items so far, which matches its position in the
         // LinkedHashMap and so in the si list.
         index = Integer.valueOf(sharedStrings.size());
         sharedStrings.put(text, index);
      }
      return index.intValue();
   }

   private void writeSharedStrings() throws IOException
   {
      StringWriter w = new StringWriter();
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
      w.write("<sst xmlns=\"" + NS_MAIN + "\" count=\"" + stringCount + "\" uniqueCount=\"" + sharedStrings.size() + "\">");
      for (Iterator it = sharedStrings.keySet().iterator(); it.hasNext();)
      {
         // Keys are already XML, escaped in textXml, so they are written as they are.
         w.write("<si>" + it.next() + "</si>");
      }
      w.write("</sst>");
      write(I.CreatePart("xl/sharedStrings.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml"),
         w.toString());
   }

   // --- styles ---

   /** The cellXfs index of a format; formats are numbered in the order they are first met. */
   private int xfIndex(AS format)
   {
      // A cell without a format uses xf 0, the default.
      if (format == null)
      {
         return 0;
      }
      Integer known = (Integer)xfIndexes.get(format);
      if (known != null)
      {
         return known.intValue();
      }
      UI book = Z.bookImpl();
      StringBuffer xf = new StringBuffer("<xf");
      int numFmt = numFmtId(format.m_valueFormat);
      // A format without a font takes the book's default font, whose XML then matches font 0.
      P.T_2 font = (format.m_font != null) ? format.m_font : book.getDefaultFont();
      StringWriter fontXml = new StringWriter();
      SerializeFont(fontXml, font, "font");
      xf.append(" numFmtId=\"").append(numFmt).append("\"");
      xf.append(" fontId=\"").append(indexOf(fonts, fontXml.toString())).append("\"");
      xf.append(" fillId=\"").append(indexOf(fills, fillXml(format))).append("\"");
      xf.append(" borderId=\"").append(indexOf(borders, borderXml(format.m_border))).append("\"");
      // Every xf points at the single cellStyleXfs entry written by writeStyles.
      xf.append(" xfId=\"0\"");
      if (numFmt != 0)
      {
         xf.append(" applyNumberFormat=\"1\"");
      }
      if (format.m_bUseFont)
      {
         xf.append(" applyFont=\"1\"");
      }
      if (format.m_bUsePattern)
      {
         xf.append(" applyFill=\"1\"");
      }
      // The reader takes borders only where applyBorder is set.
      if (format.m_bUseBorder)
      {
         xf.append(" applyBorder=\"1\"");
      }
      if (format.m_bUseAlignmentAndWrap)
      {
         xf.append(" applyAlignment=\"1\"");
      }
      if (format.m_bUseLockedAndHidden)
      {
         xf.append(" applyProtection=\"1\"");
      }
      xf.append(">");
      if (format.m_bUseAlignmentAndWrap)
      {
         xf.append(alignmentXml(format));
      }
      if (format.m_bUseLockedAndHidden)
      {
         xf.append("<protection locked=\"").append(bit(format.m_bLocked)).append("\" hidden=\"").append(bit(format.m_bHidden)).append("\"/>");
      }
      xf.append("</xf>");
      // Two format objects with equal XML get the same index.
      int index = indexOf(cellXfs, xf.toString());
      xfIndexes.put(format, Integer.valueOf(index));
      return index;
   }

   private static int indexOf(Map table, String xml)
   {
      // Returns the index of xml in the table, adding it at the end when new. The index is the
      // table's size at insertion, so the third distinct font gets 2.
      Integer index = (Integer)table.get(xml);
      if (index == null)
      {
         index = Integer.valueOf(table.size());
         table.put(xml, index);
      }
      return index.intValue();
   }

   private int numFmtId(CI.GS format)
   {
      String code = (format == null) ? null : format.getFormatCode();
      // No code, an empty one, or General (in any letter case) is built-in format 0.
      if (code == null || code.length() == 0 || code.equalsIgnoreCase("General"))
      {
         return 0;
      }
      Integer id = (Integer)numFmts.get(code);
      if (id == null)
      {
         // Custom ids start at 164: the first custom code gets 164 and the next new one 165.
         id = Integer.valueOf(164 + numFmts.size());
         numFmts.put(code, id);
      }
      return id.intValue();
   }

   private String colorXml(String tag, P.SZ color)
   {
      // A missing colour writes nothing, which leaves the element out.
      if (color == null)
      {
         return "";
      }
      // An explicit RGB, anything but -1, is written with an opaque FF alpha.
      if (color.getRGB() != -1)
      {
         return "<" + tag + " rgb=\"FF" + hex6(color.getRGB()) + "\"/>";
      }
      int index = color.getIndex();
      // Indexes 0, 1 and 8 to 63 are written as indexed colours through fixClr.
      if (index >= 8 && index <= 63 || index == 0 || index == 1)
      {
         return "<" + tag + " indexed=\"" + fixClr(index, 1) + "\"/>";
      }
      // Other values are actual colours (see P.UI).
      return "<" + tag + " rgb=\"FF" + hex6(Z.bookImpl().getPalette().getRGB(index)) + "\"/>";
   }

   private static String hex6(int rgb)
   {
      // Only the low 24 bits are kept, padded to six digits, so 0xFF gives 0000FF.
      String s = Integer.toHexString(rgb & 0xFFFFFF).toUpperCase();
      return "000000".substring(s.length()) + s;
   }

   private static final String[] patternNames = { "none", "solid", "mediumGray", "darkGray", "lightGray",
      "darkHorizontal", "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal",
      "lightVertical", "lightDown", "lightUp", "lightGrid", "lightTrellis", "gray125", "gray0625" };

   private String fillXml(AS format)
   {
      int pattern = format.m_nFillPattern;
      // No pattern, or patterns switched off, gives the none fill.
      if (!format.m_bUsePattern || pattern == 0)
      {
         return "<fill><patternFill patternType=\"none\"/></fill>";
      }
      if (pattern == 51)
      {
         // A two-colour gradient, as the reader maps styles and variants back.
         return "<fill>" + gradientXml(format.gradientStyle, format.gradientVar, format.m_nFGColor, format.m_nBGColor) + "</fill>";
      }
      // An unknown pattern code is written as solid.
      String name = (pattern > 0 && pattern < patternNames.length) ? patternNames[pattern] : "solid";
      return "<fill><patternFill patternType=\"" + name + "\">" + colorXml("fgColor", format.m_nFGColor)
         + colorXml("bgColor", format.m_nBGColor) + "</patternFill></fill>";
   }

   private String gradientXml(int style, int variant, P.SZ c1, P.SZ c2)
   {
      // Both kinds of gradient use two stops, the first colour at 0 and the second at 1.
      String stops = "<stop position=\"0\">" + colorXml("color", c1) + "</stop><stop position=\"1\">" + colorXml("color", c2) + "</stop>";
      // Styles 5 and 7 are path gradients. Style 7 sets all four sides to 0.5; style 5 sets sides
      // to 1 as the variant picks: all four for 4, top and bottom for 3, left and right for 2, and
      // none otherwise.
      if (style == 5 || style == 7)
      {
         String path;
         if (style == 7)
         {
            path = " left=\"0.5\" right=\"0.5\" top=\"0.5\" bottom=\"0.5\"";
         }
         else if (variant == 4)
         {
            path = " left=\"1\" right=\"1\" top=\"1\" bottom=\"1\"";
         }
         else if (variant == 3)
         {
            path = " top=\"1\" bottom=\"1\"";
         }
         else if (variant == 2)
         {
            path = " left=\"1\" right=\"1\"";
         }
         else
         {
            path = "";
         }
         return "<gradientFill type=\"path\"" + path + ">" + stops + "</gradientFill>";
      }
      // Degrees by style (horizontal, vertical, diagonal up, diagonal down) for variant 1; variant 2
      // runs the other way.
      int[] first = { 90, 0, 45, 135 };
      int[] second = { 270, 180, 225, 315 };
      // A style outside 1..4 is taken as style 1, and any variant but 2 uses the first table. For
      // example, style 3 gives 45 degrees, or 225 with variant 2.
      int i = (style >= 1 && style <= 4) ? style - 1 : 0;
      int degree = (variant == 2) ? second[i] : first[i];
      return "<gradientFill degree=\"" + degree + "\">" + stops + "</gradientFill>";
   }

   private static final String[] borderNames = { "none", "thin", "medium", "dashed", "dotted", "thick", "double",
      "hair", "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot" };

   private String borderXml(P.E_2 b)
   {
      // A format without a border gets empty sides; this is the same XML for every such format, so
      // they share one entry.
      if (b == null)
      {
         return "<border><left/><right/><top/><bottom/><diagonal/></border>";
      }
      StringBuffer sb = new StringBuffer("<border");
      if (b.m_bDiagonalUp)
      {
         sb.append(" diagonalUp=\"1\"");
      }
      if (b.m_bDiagonalDown)
      {
         sb.append(" diagonalDown=\"1\"");
      }
      sb.append(">");
      sb.append(borderSide("left", b.m_nLeftStyle, b.m_nLeftColor));
      sb.append(borderSide("right", b.m_nRightStyle, b.m_nRightColor));
      sb.append(borderSide("top", b.m_nTopStyle, b.m_nTopColor));
      sb.append(borderSide("bottom", b.m_nBottomStyle, b.m_nBottomColor));
      sb.append(borderSide("diagonal", b.m_nDiagonalStyle, b.m_nDiagonalColor));
      sb.append("</border>");
      return sb.toString();
   }

   private String borderSide(String tag, int style, P.SZ color)
   {
      // A style of 0, a negative one or one past the table gives an empty side with no colour.
      if (style <= 0 || style >= borderNames.length)
      {
         return "<" + tag + "/>";
      }
      return "<" + tag + " style=\"" + borderNames[style] + "\">" + colorXml("color", color) + "</" + tag + ">";
   }

   private static final String[] horizontalNames = { "general", "left", "center", "right", "fill", "justify",
      "centerContinuous", "distributed" };
   private static final String[] verticalNames = { "top", "center", "bottom", "justify", "distributed" };

   private static String alignmentXml(AS f)
   {
      StringBuffer sb = new StringBuffer("<alignment");
      int h = f.getHorizontalAlignment();
      // Horizontal 0 (general) is the default and is left out, while vertical is written for every
      // value in its table, 0 (top) included.
      if (h > 0 && h < horizontalNames.length)
      {
         sb.append(" horizontal=\"").append(horizontalNames[h]).append("\"");
      }
      if (f.m_eVAlignment >= 0 && f.m_eVAlignment < verticalNames.length)
      {
         sb.append(" vertical=\"").append(verticalNames[f.m_eVAlignment]).append("\"");
      }
      if (f.m_bWrap)
      {
         sb.append(" wrapText=\"1\"");
      }
      if (f.m_bShrinkToFit)
      {
         sb.append(" shrinkToFit=\"1\"");
      }
      if (f.m_eOrientation != 0)
      {
         // The inverse of the reader's mapping: 91 is vertical text, negative angles turn down.
         int o = f.m_eOrientation;
         // For example, 91 gives 255, -45 gives 135, and 30 stays 30.
         sb.append(" textRotation=\"").append((o == 91) ? 255 : ((o < 0) ? 90 - o : o)).append("\"");
      }
      if (f.getIndent() > 0)
      {
         sb.append(" indent=\"").append(f.getIndent()).append("\"");
      }
      if (f.m_eReadingOrder != 0)
      {
         sb.append(" readingOrder=\"").append(f.m_eReadingOrder).append("\"");
      }
      sb.append("/>");
      return sb.toString();
   }

   /** Writes a font as a styles font (tag "font") or a text run's properties (tag "rPr"). */
   public void SerializeFont(StringWriter w, P.T_2 font, String tag)
   {
      w.write("<" + tag + ">");
      if (font.m_bBold)
      {
         w.write("<b/>");
      }
      if (font.m_bItalic)
      {
         w.write("<i/>");
      }
      if (font.m_bUnderline)
      {
         w.write("<u/>");
      }
      if (font.m_bStrikeout)
      {
         w.write("<strike/>");
      }
      if (font.m_bShadow)
      {
         w.write("<shadow/>");
      }
      // The height is divided by 20 to give the size, so 220 gives sz 11.
      w.write("<sz val=\"" + number(font.m_nHeight / 20.0) + "\"/>");
      w.write(colorXml("color", font.getColor()));
      // A run's font names its face with rFont, and a styles font with name.
      w.write("<" + (tag.equals("rPr") ? "rFont" : "name") + " val=\"" + encodeXML(font.m_name) + "\"/>");
      // charset 0 is left out.
      if (font.m_iCharSet != 0)
      {
         w.write("<charset val=\"" + font.m_iCharSet + "\"/>");
      }
      w.write("</" + tag + ">");
   }

   private void writeStyles(UI book) throws IOException
   {
      StringWriter w = new StringWriter();
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
      w.write("<styleSheet xmlns=\"" + NS_MAIN + "\">");
      // The tables are written in the order the stylesheet schema requires; numFmts and dxfs are
      // written only when not empty.
      if (numFmts.size() > 0)
      {
         w.write("<numFmts count=\"" + numFmts.size() + "\">");
         for (Iterator it = numFmts.entrySet().iterator(); it.hasNext();)
         {
            Map.Entry e = (Map.Entry)it.next();
            w.write("<numFmt numFmtId=\"" + e.getValue() + "\" formatCode=\"" + encodeXML((String)e.getKey()) + "\"/>");
         }
         w.write("</numFmts>");
      }
      writeTable(w, "fonts", fonts);
      writeTable(w, "fills", fills);
      writeTable(w, "borders", borders);
      // There is one cell style format and the Normal style, which every xf refers to through xfId
      // 0.
      w.write("<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>");
      writeTable(w, "cellXfs", cellXfs);
      w.write("<cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles>");
      if (dxfs.size() > 0)
      {
         writeTable(w, "dxfs", dxfs);
      }
      // The palette's workbook colours, so indexed colours mean what they mean here.
      P.UI palette = book.getPalette();
      w.write("<colors><indexedColors>");
      // All 64 palette entries are written, so indexed colours read back as this book's palette
      // colours.
      for (int i = 0; i < 64; i++)
      {
         w.write("<rgbColor rgb=\"FF" + hex6(palette.getRGB(i)) + "\"/>");
      }
      w.write("</indexedColors></colors>");
      w.write("</styleSheet>");
      write(I.CreatePart("xl/styles.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml"), w.toString());
   }

   private static void writeTable(StringWriter w, String tag, Map table)
   {
      // Keys are written in insertion order, which is index order because indexOf gives each new
      // key the current size.
      w.write("<" + tag + " count=\"" + table.size() + "\">");
      for (Iterator it = table.keySet().iterator(); it.hasNext();)
      {
         w.write((String)it.next());
      }
      w.write("</" + tag + ">");
   }

   // --- helpers ---

   private void writeRelations(String part, D_2 rels) throws IOException
   {
      // A part with no relationships gets no .rels part.
      if (rels.getCount() == 0)
      {
         return;
      }
      StringWriter w = new StringWriter();
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
      w.write("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
      for (Iterator it = rels.getRelations().entrySet().iterator(); it.hasNext();)
      {
         Map.Entry e = (Map.Entry)it.next();
         B_2 rel = (B_2)e.getValue();
         // Targets are written as given, so a caller must escape them; writeHyperlinks does so for
         // its targets.
         w.write("<Relationship Id=\"" + e.getKey() + "\" Type=\"" + rel.getType() + "\" Target=\"" + rel.getTarget() + "\"");
         if (rel.IsExternal())
         {
            w.write(" TargetMode=\"External\"");
         }
         w.write("/>");
      }
      w.write("</Relationships>");
      write(I.CreateNewEntry(part), w.toString());
   }

   private static void write(OutputStream out, String xml) throws IOException
   {
      // Encodes as UTF-8, as every declaration written here says.
      out.write(xml.getBytes("UTF-8"));
   }

   // The theme was kept as the transformer wrote it, declaration included.
   private static String stripDeclaration(String xml)
   {
      int pos = xml.indexOf("?>");
      // Only a leading declaration is removed; text without one is returned unchanged.
      return (xml.startsWith("<?xml") && pos >= 0) ? xml.substring(pos + 2) : xml;
   }

   private static String stripEquals(String formula)
   {
      // The file stores formulas without the leading =, so =SUM(A1:A3) is written as SUM(A1:A3).
      return formula.startsWith("=") ? formula.substring(1) : formula;
   }

   private static String bit(boolean b)
   {
      return b ? "1" : "0";
   }

   private static String number(double d)
   {
      // Whole numbers below 1e15 lose the .0 of Java's text form, so 3.0 gives 3. Other values
      // keep String.valueOf's form, so 2.5 gives 2.5 and 1e20 gives 1.0E20.
      if (d == Math.rint(d) && Math.abs(d) < 1e15)
      {
         return String.valueOf((long)d);
      }
      return String.valueOf(d);
   }

   /** A1 reference of a cell, from 0-based row and column. */
   static String cellRef(int row, int col)
   {
      // For example, row 9 and column 27 give AB10.
      StringBuilder sb = new StringBuilder();
      Unparser.appendCell(sb, row, col, false, false);
      return sb.toString();
   }

   /** Escapes text for XML content and attribute values. */
   public static String encodeXML(String text)
   {
      // null gives an empty string.
      if (text == null)
      {
         return "";
      }
      StringBuffer sb = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         // Apostrophes are left as they are; every attribute written here is in double quotes.
         switch (c)
         {
            case '&':
               sb.append("&amp;");
               break;
            case '<':
               sb.append("&lt;");
               break;
            case '>':
               sb.append("&gt;");
               break;
            case '"':
               sb.append("&quot;");
               break;
            default:
               // Control characters other than tab and line breaks cannot appear in XML text.
               if (c < 0x20 && c != '\t' && c != '\n' && c != '\r')
               {
                  // For example, character 1 becomes _x0001_.
                  sb.append("_x").append(hex4(c)).append('_');
               }
               else
               {
                  sb.append(c);
               }
         }
      }
      return sb.toString();
   }

   private static String hex4(int c)
   {
      // Pads to four hex digits, so 0x1B gives 001B.
      String s = Integer.toHexString(c).toUpperCase();
      return "0000".substring(s.length()) + s;
   }
}
