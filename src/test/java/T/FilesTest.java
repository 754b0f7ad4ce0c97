/*
 * Tests CZ against the package of another program and against other readers. A package kept as
 * loose files in the test resources is zipped, read through each of CZ's read calls, and summed up
 * by excelFacts into one string that is compared with EXCEL_FACTS. Other tests write .xlsx and
 * .xls books and open them again with Apache POI, and check password encryption in both
 * directions. Further round trips cover a pivot table, a table whose names hold XML's special
 * characters, and form controls with filter, print and row settings. Files are written under the
 * temporary folder dir.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesTest
{
    /**
     * JUnit fills this with a new folder for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /** The package whose parts are kept as files under the resource folder name. */
    static byte[] zip(String name) throws Exception
    {
        // Paths.get on the resource's URI works only while the folder lies on the file system.
        Path root = Paths.get(FilesTest.class.getResource(name).toURI());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream before toByteArray runs; closing is what writes
        // the zip's central directory, and without it the bytes would not read as a zip.
        try (ZipOutputStream zip = new ZipOutputStream(out); java.util.stream.Stream<Path> files = Files.walk(root))
        {
            // The cast lets the stream's iterator drive a for loop; only regular files become
            // entries, so folders get no entries of their own.
            for (Path p : (Iterable<Path>)files.filter(Files::isRegularFile)::iterator)
            {
                // Entry names are the paths relative to the folder, with backslashes turned into
                // the forward slashes a package uses, whatever the platform's separator is.
                zip.putNextEntry(new ZipEntry(root.relativize(p).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(p));
            }
        }
        return out.toByteArray();
    }

    // What the test book of another program holds, as CZ shows it.
    static String excelFacts(CZ book) throws Exception
    {
        // setSheet(0) makes the first sheet current for the two-argument getters that follow.
        book.setSheet(0);
        KC title = book.getCellFormat(0, 0, 0, 0);
        P.Y_2 font = title.getFontFormat();
        app.graphics.AutoShapeImpl note = null;
        boolean chart = false;
        app.shape.FormShapeCollection drawing = book.sheetImpl().getDrawingImpl();
        // The last shape whose m_eShape is 4 becomes note, and chart records whether any shape is
        // a DJ. If no shape matches, note stays null and the getAuthor call below throws.
        for (int i = 0; i < drawing.getShapeCount(); i++)
        {
            if (drawing.getShapeImpl(i).m_eShape == 4)
                note = (app.graphics.AutoShapeImpl)drawing.getShapeImpl(i);
            chart |= drawing.getShapeImpl(i) instanceof DJ;
        }
        // The validation is read at row 2 column 3, and its formulas are asked for at that same
        // cell.
        OD rule = book.getValidation(2, 3);
        // The facts are joined with | so that a failed assert shows which part differs. Colours
        // are looked up in the palette at the colour index less 8.
        return book.getNumSheets() + " " + book.getSheetName(1) + "|" + book.getText(0, 0) + "|" + book.getText(1, 0) + "|"
                + book.getText(3, 0) + "|" + book.getFormattedText(1, 1) + "|" + book.getFormula(2, 2) + "=" + book.getNumber(2, 2) + "|"
                + book.getFormattedText(2, 0) + "|" + book.getType(2, 3) + "|" + book.getText(4, 3) + "|" + book.getFormula(1, 0, 0) + "="
                + book.getNumber(1, 0, 0) + "|" + font.getName() + " " + font.getSizeTwips() + " " + font.isBold() + " "
                + Integer.toHexString(book.getPaletteRGB(font.getColorValue() - 8)) + " "
                + Integer.toHexString(book.getPaletteRGB(title.getPatternFGIndex().getIndex() - 8)) + " " + title.getHorizontalAlignment()
                + " " + title.isWordWrap() + " " + title.getTopBorder() + title.getBottomBorder() + "|" + book.getColWidth(0) + " "
                + book.getRowHeight(0) + "|" + book.getCellFormat(5, 0, 5, 1).isMergeCells() + " " + book.getDefinedName("Total") + "|"
                + book.getSheetViewInfo().getFrozenRow() + " " + book.isSheetProtected(0) + "|" + rule.getType() + " " + rule.getFormula1(2, 3)
                + "-" + rule.getFormula2(2, 3) + "|" + book.sheetImpl().getConditionalFormats(2, 1).length + " "
                + book.getHyperlinks(0)[0].getLinkString() + " " + book.sheetImpl().hasDataFilter() + "|" + note.getAuthor() + ": "
                + note.getText() + " " + chart + "|" + book.isPrintLandscape() + " " + book.getPrintPaperSize() + " "
                + book.getPrintLeftMargin() + " " + book.getPrintHeader();
    }

    /**
     * The expected facts, in the order excelFacts joins them; a change to excelFacts needs the
     * same change here.
     */
    static final String EXCEL_FACTS = "2 Other|Name|big red|inline|1.250|B3*2=4.0|3/15/2023|3|#REF!|Data!B5*2=12.5|"
            + "Arial 280 true ff0000 ffff00 2 true 26|5302 600|true Data!$B$5|1 true|1 1-10|1 http://example.com/ true|"
            + "Ann: Ann: checked true|true 9 0.5 &CTitle";

    @Test
    void aFileOfAnotherProgramReadsThroughEachReadCall() throws Exception
    {
        byte[] data = zip("excel");
        CZ book = new CZ();
        // readFromBlob returns the type it detected; the same bytes are then read by file name and
        // by file URL.
        assertEquals(15, book.readFromBlob(data));
        assertEquals(EXCEL_FACTS, excelFacts(book));
        File file = dir.resolve("excel.xlsx").toFile();
        Files.write(file.toPath(), data);
        CZ byName = new CZ();
        byName.readXLSX(file.getPath());
        assertEquals(EXCEL_FACTS, excelFacts(byName));
        CZ byUrl = new CZ();
        assertEquals(15, byUrl.readURL(file.toURI().toString()));
        // Only one cell is checked for the read by URL.
        assertEquals("Merged", byUrl.getText(0, 5, 0));
    }

    @Test
    void aWrittenPackageReadsBackTheSameAndOpensInAnotherReader() throws Exception
    {
        CZ book = new CZ();
        // The other program's package is read, written by CZ and read again, so CZ's writer must
        // keep every fact that excelFacts gathers.
        book.readXLSX(new ByteArrayInputStream(zip("excel")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.writeXLSX(out);
        CZ back = new CZ();
        back.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(EXCEL_FACTS, excelFacts(back));

        // POI reads a second written copy. The checks cover formula text, a cell's text and its
        // count of formatting runs, merged regions, conditional formats, validations, the auto
        // filter and the defined name.
        XSSFWorkbook poi = new XSSFWorkbook(new ByteArrayInputStream(book.writeToBlob(new OL((short)15))));
        XSSFSheet sheet = poi.getSheet("Data");
        assertEquals("B3*2 big red 2 1 1 1 true Data!$B$5", sheet.getRow(2).getCell(2).getCellFormula() + " "
                + sheet.getRow(1).getCell(0).getStringCellValue() + " " + sheet.getRow(1).getCell(0).getRichStringCellValue().numFormattingRuns()
                + " " + sheet.getNumMergedRegions() + " " + sheet.getSheetConditionalFormatting().getNumConditionalFormattings() + " "
                + sheet.getDataValidations().size() + " " + sheet.getCTWorksheet().isSetAutoFilter() + " "
                + poi.getName("Total").getRefersToFormula());
    }

    @Test
    void aPasswordOpensTheEncryptedPackageAndAWrongOneIsRefused() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(0, 0, 42);
        book.setText(0, 1, "secret");
        File file = dir.resolve("locked.xlsx").toFile();
        // Given a password, writeXLSX writes the package encrypted into the file.
        book.writeXLSX(file.getPath(), "pässword");

        CZ back = new CZ();
        back.readXLSX(new ByteArrayInputStream(Files.readAllBytes(file.toPath())), "pässword");
        assertEquals("42 secret", back.getText(0, 0) + " " + back.getText(0, 1));
        // A wrong password fails with IOException, this time through the overload that takes a
        // file name.
        assertThrows(IOException.class, () -> new CZ().readXLSX(file.getPath(), "wrong"));
        // read with a DG that holds the password opens the file too, and getFileType still gives
        // 15.
        assertEquals(15, new CZ().read(file.getPath(), new DG("pässword")).getFileType());

        // another reader takes the password and finds the package
        POIFSFileSystem fs = new POIFSFileSystem(file);
        // POI must be able to read the encryption info and accept the same password.
        Decryptor decryptor = Decryptor.getInstance(new EncryptionInfo(fs));
        assertTrue(decryptor.verifyPassword("pässword"));
        assertEquals("secret", new XSSFWorkbook(decryptor.getDataStream(fs)).getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
        fs.close();
    }

    @Test
    void aLegacyWorkbookIsWrittenAndReadBack() throws Exception
    {
        CZ book = new CZ();
        book.setNumSheets(2);
        book.setSheetName(1, "Second");
        // This fills C3 of the second sheet, as the formula's Second!C3 needs: 1.5 * 2 + 7 gives
        // the expected 10.0.
        book.setNumber(1, 2, 2, 7);
        book.setNumber(0, 0, 1.5);
        book.setText(0, 1, "hello");
        book.setFormula(1, 0, "A1*2+Second!C3");
        book.setEntry(2, 0, "3/15/2024");
        book.setDefinedName("Total", "Sheet1!$A$1:$A$2");
        KC format = book.getCellFormat(0, 0, 0, 0);
        format.setFontBold(true);
        // With the format 0.000, 1.5 reads back as 1.500, and POI must see the same format string.
        format.setValueFormat(new CI.GS("0.000"));
        book.setCellFormat(format, 0, 0, 0, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out, (short)11);

        CZ back = new CZ();
        assertEquals(11, back.read(new ByteArrayInputStream(out.toByteArray())));
        assertEquals("2 Second 1.500 true hello A1*2+Second!C3=10.0 3/15/2024 Sheet1!$A$1:$A$2", back.getNumSheets() + " "
                + back.getSheetName(1) + " " + back.getFormattedText(0, 0) + " " + back.getCellFormat(0, 0, 0, 0).getFontFormat().isBold()
                + " " + back.getText(0, 1) + " " + back.getFormula(1, 0) + "=" + back.getNumber(1, 0) + " " + back.getFormattedText(2, 0)
                + " " + back.getDefinedName("Total"));

        // POI's .xls reader must see the same sheet name, text, formula, format and defined name
        // that CZ reads back.
        HSSFWorkbook poi = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("Second hello A1*2+Second!C3 0.000 Sheet1!$A$1:$A$2", poi.getSheetName(1) + " "
                + poi.getSheetAt(0).getRow(0).getCell(1).getStringCellValue() + " " + poi.getSheetAt(0).getRow(1).getCell(0).getCellFormula()
                + " " + poi.getSheetAt(0).getRow(0).getCell(0).getCellStyle().getDataFormatString() + " "
                + poi.getName("Total").getRefersToFormula());
        // the Excel 5 formats have no writer
        assertThrows(app.core.InvalidOperationException.class, () -> book.write(new ByteArrayOutputStream(), (short)13));
    }

    // The pivot table of the test book: its fields, the area of the first, and the cells it shows.
    static String pivotFacts(CZ book) throws Exception
    {
        // The first pivot table of sheet 1, and the texts of rows 2 to 6, read as label=value
        // pairs.
        app.pivot.PivotTable table = book.bookImpl().getSheetImpl(1).getPivotRange(0);
        StringBuilder cells = new StringBuilder();
        for (int row = 2; row < 7; row++)
            cells.append(" ").append(book.getText(1, row, 0)).append("=").append(book.getText(1, row, 1));
        return table.getName() + " " + table.getFieldCount() + " " + table.getField(0).getName() + " " + table.getField(1).getName() + " "
                + table.getField(0).getArea().getFieldType() + cells;
    }

    @Test
    void aPivotTableIsWrittenAndReadsBackWithItsFields() throws Exception
    {
        CZ book = new CZ();
        book.readXLSX(new ByteArrayInputStream(zip("pivot")));
        String facts = pivotFacts(book);
        // Only the start is fixed; the cell pairs depend on the resource and are compared after
        // the round trip.
        assertTrue(facts.startsWith("PivotTable1 2 Region Sales 1 "), facts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.writeXLSX(out);
        CZ back = new CZ();
        back.readXLSX(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(facts, pivotFacts(back));
    }

    // Column names and totals labels of a table with XML's special characters come back.
    @Test
    void aTableWithSpecialCharactersInItsColumnsComesBack() throws Exception
    {
        CZ book = new CZ();
        // Tabs split columns and newlines split rows, which gives a header row and two data rows.
        book.setTabbedText(0, 0, false, "R&D\t<Cost>\n1\t2\n3\t4");
        JA table = book.sheetImpl().getListObjects().Create("Table1", new CG(0, 0, 3, 1, book.sheetImpl()));
        AA first = (AA)table.getColumns().get(0), second = (AA)table.getColumns().get(1);
        // The names and the total label hold &, <, > and quotes, which the writer must escape in
        // XML and the reader must turn back.
        first.setName("R&D");
        first.setTotalRowLabel("Sum \"all\"");
        second.setName("<Cost>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.writeXLSX(out);

        CZ back = new CZ();
        back.readXLSX(new ByteArrayInputStream(out.toByteArray()));
        table = back.sheetImpl().getListObjects().get(0);
        first = (AA)table.getColumns().get(0);
        second = (AA)table.getColumns().get(1);
        assertEquals("R&D Sum \"all\" <Cost>", first.getName() + " " + first.getTotalRowLabel() + " " + second.getName());
        // POI must read the first column name with & as written.
        assertEquals("R&D", new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0).getTables().get(0).getColumns().get(0)
                .getName());
    }

    // A sheet's check box, drop-down, filter criterion, print area and titles, and the settings of
    // rows past its cells are written and read back.
    @Test
    void controlsFilterPrintAreaAndRowSettingsComeBack() throws Exception
    {
        CZ book = new CZ();
        book.setTabbedText(0, 0, false, "Quarter\tApples\tPears\nQ1\t12\t5\nQ2\t30\t6\nQ3\t18\t7\nQ4\t24\t8");
        // Row 7 gets a height and rows 9 and 10 an outline level. All three lie past the data, so
        // they hold no cells.
        book.setRowHeight(7, 7, 600, false, false);
        book.setRowOutlineLevel(9, 10, 1, false);
        book.sheetImpl().getRange(0, 0, 4, 2).autoFilter();
        // Column 1 of the filter gets a criterion of 15. Read back it shows as >15 and hides row
        // 1, the only row with fewer than 15 apples (12).
        book.sheetImpl().getDataFilter().getAutoFilter(1).I((short)4, "15");
        book.setPrintArea("A1:C5");
        book.setPrintTitles("$1:$1");
        app.shape.Worksheet sheet = book.sheetImpl();
        app.shape.FormShapeCollection.API api = (app.shape.FormShapeCollection.API)sheet.getDrawingImpl().getAPI();
        UC cells = new UC();
        cells.setPosition(6, 1, 7, 2);
        api.addFormControl(app.shape.FormControlType.eControlCheckBox, new app.shape.ShapeAnchor(cells, sheet));
        cells.setPosition(4, 14, 6, 17);
        api.addFormControl(app.shape.FormControlType.eControlDropDown, new app.shape.ShapeAnchor(cells, sheet));
        // the controls come after the filter's buttons
        app.shape.ComboBoxShape box = control(book, 2);
        // The check box was added first, so it sits second from the end and the drop-down sits
        // last.
        app.shape.ComboBoxShape list = control(book, 1);
        box.setCellLink("$F$2");
        ((app.shape.ComboBoxShape.Model)box.getModel()).setSelection(1, true);
        list.setRange("$A$2:$A$5");
        ((app.shape.ComboBoxShape.Model)list.getModel()).setSelection(3, true);
        String file = dir.resolve("sheet.xlsx").toString();
        book.writeXLSX(file);

        CZ back = new CZ();
        back.readXLSX(file);
        list = control(back, 1);
        // 11 and 20 are the m_eControl values of the check box and the drop-down; 1 and 3 are the
        // selections set above.
        assertEquals("11 $F$2 1 20 $A$2:$A$5 3", controls(back));
        assertEquals("A1:C5 $1:$1", back.getPrintArea() + " " + back.getPrintTitles());
        U.N_2 apples = back.sheetImpl().getDataFilter().getAutoFilter(1);
        String rows = "";
        for (int r = 0; r < 5; r++)
            rows += back.isRowHidden(r) ? "H" : ".";
        // Row 7 keeps 600, rows 9 and 10 keep level 1, and the filter hides only row 1.
        assertEquals("600 1 1 .H... >15", back.getRowHeight(7) + " " + back.getRowOutlineLevel(9) + " " + back.getRowOutlineLevel(10) + " "
                + rows + " " + apples.N().B);
        // shown again, the row filtered out has its height
        apples.Q();
        // After Q clears the filter, the row it hid must report 255.
        assertEquals(255, back.getRowHeight(1));

        // saved as opened, with another item chosen, the controls come back once more
        ((app.shape.ComboBoxShape.Model)list.getModel()).setSelection(2, true);
        // The book as opened is saved again with item 2 chosen, so the controls must survive a
        // second write.
        file = dir.resolve("again.xlsx").toString();
        back.writeXLSX(file);
        CZ again = new CZ();
        again.readXLSX(file);
        assertEquals("11 $F$2 1 20 $A$2:$A$5 2", controls(again));
    }

    // The check box's kind, link and state, and the drop-down's kind, range and chosen item.
    private static String controls(CZ book)
    {
        app.shape.ComboBoxShape box = control(book, 2);
        app.shape.ComboBoxShape list = control(book, 1);
        // The check box is read at 2 from the end and the drop-down at 1, the order addFormControl
        // left them in.
        return box.m_eControl + " " + box.getCellLink() + " " + ((app.shape.ComboBoxShape.Model)box.getModel()).getSelection() + " "
                + list.m_eControl + " " + list.getRange() + " " + ((app.shape.ComboBoxShape.Model)list.getModel()).getSelection();
    }

    // The control that many places from the end of the shown sheet's shapes.
    private static app.shape.ComboBoxShape control(CZ book, int fromEnd)
    {
        app.shape.FormShapeCollection drawing = book.sheetImpl().getDrawingImpl();
        // With fromEnd 1 this is the last shape; a shape of another kind at that place makes the
        // cast throw ClassCastException.
        return (app.shape.ComboBoxShape)drawing.getShapeImpl(drawing.getShapeCount() - fromEnd);
    }
}
