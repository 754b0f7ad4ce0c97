/*
 * Tests of CZ's file writers and readers, which build a book through CZ's setters, write it as
 * .xlsx (15) or .xls (11), read it into a new CZ and compare what comes back. They check four
 * things: equal strings and formats are kept once in the package, date serials and formula text
 * survive both formats, a package encrypted by Apache POI opens only with the exact password, and
 * the record writer CI_2 splits a long record so that II_2 and POI both read it whole.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

class FileRulesTest
{
    // The book written as .xlsx (15) or .xls (11) and read back.
    static CZ roundTrip(CZ book, int type) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out, (short)type);
        CZ back = new CZ();
        // read returns the type it detected, so this assert checks that the reader finds the same
        // format that was written.
        assertEquals(type, back.read(new ByteArrayInputStream(out.toByteArray())));
        return back;
    }

    static String part(byte[] xlsx, String name) throws IOException
    {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(xlsx));
        // Entries are scanned in order and the first whose name matches exactly is decoded as
        // UTF-8; when none matches the result is null, and the callers' contains calls then throw.
        for (ZipEntry e; (e = zip.getNextEntry()) != null;)
            if (e.getName().equals(name))
                return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        return null;
    }

    @Test
    void equalStringsAndFormatsAreWrittenOnceAndCellsPointAtThem() throws Exception
    {
        CZ book = new CZ();
        book.setText(0, 0, "a");
        book.setText(1, 0, "b");
        book.setText(2, 0, "a");
        KC bold = book.getCellFormat(0, 1, 1, 1);
        bold.setFontBold(true);
        book.setCellFormat(bold, 0, 1, 1, 1);
        book.setNumber(0, 1, 1);
        book.setNumber(1, 1, 2);
        byte[] xlsx = book.writeToBlob(new OL((short)15));
        String strings = part(xlsx, "xl/sharedStrings.xml");
        String sheet = part(xlsx, "xl/worksheets/sheet1.xml");
        // Three string cells hold only two distinct texts, so count is 3, uniqueCount is 2, and A1
        // and A3 both point at index 0.
        assertTrue(strings.contains("count=\"3\" uniqueCount=\"2\"><si><t>a</t></si><si><t>b</t></si>"), strings);
        // The bold format is kept once: both numbers in column B carry style index 1, while the
        // string cells carry no s attribute.
        assertTrue(sheet.contains("<c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" s=\"1\"><v>1</v></c>"), sheet);
        assertTrue(sheet.contains("<c r=\"A3\" t=\"s\"><v>0</v></c>") && sheet.contains("<c r=\"B2\" s=\"1\"><v>2</v></c>"), sheet);
        for (int type : new int[] {15, 11})
        {
            CZ back = roundTrip(book, type);
            // Rows 0 and 1 of column 1 were made bold, so row 1 must read true and row 2, outside
            // that range, must read false in both formats.
            assertEquals("a b a true false", back.getText(0, 0) + " " + back.getText(1, 0) + " " + back.getText(2, 0) + " "
                    + back.getCellFormat(1, 1, 1, 1).getFontFormat().isBold() + " " + back.getCellFormat(2, 1, 2, 1).getFontFormat().isBold());
        }
    }

    @Test
    void dateCellsKeepTheirSerialAndTheirFormat() throws Exception
    {
        CZ book = new CZ();
        // setEntry parses the text, so these cells become numbers with a date format, not text.
        book.setEntry(0, 0, "2/28/1900");
        book.setEntry(1, 0, "3/1/1900");
        book.setEntry(2, 0, "3/15/24 13:45");
        for (int type : new int[] {15, 11})
        {
            CZ back = roundTrip(book, type);
            // The first two entries are a day apart, yet the expected serials are 59 and 61. The
            // third entry carries a fraction of a day that must come back as the full double.
            assertEquals("59.0 2/28/1900 61.0 3/1/1900 45366.572916666664 3/15/2024 13:45", back.getNumber(0, 0) + " "
                    + back.getFormattedText(0, 0) + " " + back.getNumber(1, 0) + " " + back.getFormattedText(1, 0) + " "
                    + back.getNumber(2, 0) + " " + back.getFormattedText(2, 0));
        }
    }

    @Test
    void formulaTextSurvivesBothFormats() throws Exception
    {
        // Absolute and mixed references, quoted string literals, a reference to the sheet named
        // below, a decimal argument, booleans, unary minus with percent, concatenation and an
        // error constant.
        String[] formulas = {"SUM(A1:B2)*2", "$A$1+A$2-$B3", "IF(A1>1,\"big\",\"small\")", "Second!B2+1", "AVERAGE(A1,A2,3.5)",
                "NOT(TRUE)", "-A1%", "A1&\"x\"", "#N/A"};
        CZ book = new CZ();
        book.setNumSheets(2);
        book.setSheetName(1, "Second");
        // The formulas start at row 5, which keeps them clear of the cells they refer to, such as
        // A1:B2.
        for (int i = 0; i < formulas.length; i++)
            book.setFormula(5 + i, 0, formulas[i]);
        for (int type : new int[] {15, 11})
        {
            CZ back = roundTrip(book, type);
            back.setSheet(0);
            for (int i = 0; i < formulas.length; i++)
                assertEquals(formulas[i], back.getFormula(5 + i, 0), type + " " + formulas[i]);
        }
    }

    @Test
    void thePasswordKeyOfAnotherWriterOpensThePackage() throws Exception
    {
        CZ book = new CZ();
        book.setText(0, 0, "inside");
        byte[] plain = book.writeToBlob(new OL((short)15));
        POIFSFileSystem fs = new POIFSFileSystem();
        // POI's standard mode encrypts the plain package into a compound file, so the reader meets
        // a package it did not write itself.
        Encryptor encryptor = new EncryptionInfo(EncryptionMode.standard).getEncryptor();
        encryptor.confirmPassword("Päss 1");
        try (OutputStream os = encryptor.getDataStream(fs))
        {
            os.write(plain);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        fs.writeFilesystem(file);
        CZ back = new CZ();
        back.readXLSX(new ByteArrayInputStream(file.toByteArray()), "Päss 1");
        assertEquals("inside", back.getText(0, 0));
        // The same word with a different case of its first letter must be refused with
        // IOException.
        assertThrows(IOException.class, () -> new CZ().readXLSX(new ByteArrayInputStream(file.toByteArray()), "päss 1"));
    }

    @Test
    void recordsLongerThanTheLimitGoOnInContinueRecords() throws Exception
    {
        StringBuilder text = new StringBuilder();
        // 5000 characters, enough that the string cannot stay in one record.
        for (int i = 0; i < 5000; i++)
            text.append((char)('a' + i % 26));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CI_2 writer = new CI_2(out);
        writer.start(0xFC);
        writer.putShort((short)7);
        writer.writeString(text.toString());
        writer.putInt(123456);
        writer.write();
        byte[] bytes = out.toByteArray();
        // Each header is a two-byte type and then a two-byte little-endian length, so bytes 2 and
        // 3 give the first record's length and the next header starts at 4 + first.
        int first = bytes[2] & 0xFF | (bytes[3] & 0xFF) << 8;
        // the string's characters go on after a new flag byte
        assertEquals("8223 60 1", first + " " + (bytes[4 + first] & 0xFF | (bytes[5 + first] & 0xFF) << 8) + " " + bytes[8 + first]);
        // getString must join the characters across the continue record, and the int written after
        // the string must still follow it.
        II_2 reader = new II_2(new ByteArrayInputStream(bytes), null);
        assertEquals(0xFC, reader.nextRecord());
        assertEquals(7, reader.getWord());
        assertEquals(text.toString(), reader.getString());
        assertEquals(123456, reader.getInt());
        assertEquals(-1, reader.nextRecord());

        // The same long text goes through a whole .xls book and is then checked by POI's reader as
        // well. The cell after it shows that the records that follow are still read in step.
        CZ book = new CZ();
        book.setText(0, 0, text.toString());
        book.setText(1, 0, "after");
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        book.write(xls, (short)11);
        CZ back = new CZ();
        back.read(new ByteArrayInputStream(xls.toByteArray()));
        assertEquals(text + " after", back.getText(0, 0) + " " + back.getText(1, 0));
        assertEquals(text.toString(), new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray())).getSheetAt(0).getRow(0).getCell(0)
                .getStringCellValue());
    }
}
