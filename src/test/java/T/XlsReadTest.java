/*
 * Builds .xls files with Apache POI and reads them with CZ to cover shared, array and
 * constant-array formulas, defined names, sheet names, a chart substream inside a sheet, and a
 * name that uses a name stored after it. Two tests rewrite the Workbook stream record by record
 * and put it back into the same POIFS container in place of the old stream.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.jupiter.api.Test;

class XlsReadTest
{
    // The Workbook stream with the formulas of column C (on Data only) made one shared formula,
    // B2*10 seen from C2: the cells hold tExp, and a SHRFMLA record follows the first.
    private static byte[] shareColumnC(byte[] stream)
    {
        // BIFF records are little-endian: a 2-byte type, a 2-byte length, then that many bytes.
        ByteBuffer in = ByteBuffer.wrap(stream).order(ByteOrder.LITTLE_ENDIAN);
        // The 64 spare bytes leave room for the added SHRFMLA record, which takes 23 bytes with
        // its 4-byte header.
        ByteBuffer out = ByteBuffer.allocate(stream.length + 64).order(ByteOrder.LITTLE_ENDIAN);
        while (in.remaining() >= 4)
        {
            int type = in.getShort(), length = in.getShort();
            byte[] data = new byte[length];
            in.get(data);
            // Any record other than a type 6 one with 2 in its third byte (the column C formulas
            // named above) is copied as it is.
            if (type != 6 || data[2] != 2)
            {
                out.putShort((short)type).putShort((short)length).put(data);
                continue;
            }
            data[14] |= 0x08;
            // The first 20 bytes are kept and the tokens replaced; 27 is those 20 plus a 2-byte
            // token length of 5 and the 5 token bytes.
            out.putShort((short)6).putShort((short)27).put(data, 0, 20).putShort((short)5).put((byte)1).putShort((short)1).putShort((short)2);
            // Only the record whose first byte is 1 gets the SHRFMLA after it.
            if (data[0] == 1)
                out.putShort((short)0x4BC).putShort((short)19).putShort((short)1).putShort((short)3).put((byte)2).put((byte)2).putShort((short)0x300)
                        .putShort((short)9).put((byte)0x2C).putShort((short)0).putShort((short)0xC0FF).put((byte)0x1E).putShort((short)10).put((byte)5);
        }
        // Trims the buffer to the bytes written.
        return java.util.Arrays.copyOf(out.array(), out.position());
    }

    @Test
    void formulasOfOtherProgramsAndSheetNamesAreRead() throws Exception
    {
        HSSFWorkbook poi = new HSSFWorkbook();
        HSSFSheet first = poi.createSheet("Sheet2"), data = poi.createSheet("Data");
        for (int r = 1; r <= 3; r++)
        {
            first.createRow(r).createCell(3).setCellValue(r);
            data.createRow(r).createCell(1).setCellValue(r * 10);
            data.getRow(r).createCell(2).setCellFormula("B" + (r + 1) + "*10");
        }
        poi.createName().setNameName("Amounts");
        poi.getName("Amounts").setRefersToFormula("Data!$B$2:$B$4");
        first.createRow(0).createCell(0).setCellFormula("SUM(D2:D4)");
        first.getRow(1).createCell(0).setCellFormula("SUM(Amounts)+Data!C3");
        // A3 holds an array formula that squares each of D2:D4 before summing.
        first.setArrayFormula("SUM(D2:D4*D2:D4)", CellRangeAddress.valueOf("A3"));
        first.createRow(4).createCell(0).setCellFormula("SUM({1,2;3,4})+IF(D2>0,1,2)+CHOOSE(2,5,7)");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        poi.write(file);
        POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(file.toByteArray()));
        byte[] stream = shareColumnC(fs.createDocumentInputStream("Workbook").readAllBytes());
        // The old Workbook entry is deleted before the rewritten one is made under the same name.
        fs.getRoot().getEntry("Workbook").delete();
        fs.createDocument(new ByteArrayInputStream(stream), "Workbook");
        // Empties the buffer so it holds only the rewritten file.
        file.reset();
        fs.writeFilesystem(file);

        CZ book = new CZ();
        assertEquals(11, book.readFromBlob(file.toByteArray()));
        book.recalc();
        // Names come from the file: the first sheet is called Sheet2.
        StringBuilder facts = new StringBuilder(book.getSheetName(0) + " " + book.getSheetName(1));
        for (int r : new int[] {0, 1, 2, 4})
            facts.append(" ").append(book.getFormula(0, r, 0)).append("=").append(book.getNumber(0, r, 0));
        for (int r = 1; r <= 3; r++)
            facts.append(" ").append(book.getFormula(1, r, 2)).append("=").append(book.getNumber(1, r, 2));
        // The values: 1+2+3 = 6; 60 from Amounts plus Data!C3 = 20*10 = 200 gives 260; 1+4+9 = 14;
        // 10 + 1 (D2 is 1) + 7 = 18; and the shared B2*10, read at C3 and C4 as B3*10 and B4*10,
        // gives 100, 200 and 300.
        assertEquals("Sheet2 Data SUM(D2:D4)=6.0 SUM(Amounts)+Data!C3=260.0 SUM(D2:D4*D2:D4)=14.0 SUM({1,2;3,4})+IF(D2>0,1,2)+CHOOSE(2,5,7)=18.0"
                + " B2*10=100.0 B3*10=200.0 B4*10=300.0", facts.toString());
    }

    // An embedded chart is a substream of the sheet's, with a begin and an end record of its own.
    @Test
    void aSheetWithAnEmbeddedChartIsRead() throws Exception
    {
        HSSFWorkbook poi = new HSSFWorkbook();
        poi.createSheet("Chart").createRow(0).createCell(0).setCellValue(1);
        poi.createSheet("Data").createRow(0).createCell(0).setCellValue(2);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        poi.write(file);
        POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(file.toByteArray()));
        ByteBuffer in = ByteBuffer.wrap(fs.createDocumentInputStream("Workbook").readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(in.capacity() + 64).order(ByteOrder.LITTLE_ENDIAN);
        // ends counts end records: the workbook globals end first, so the one counted at 1 is the
        // first sheet's end, and the chart records go in just before it.
        for (int ends = 0; in.remaining() >= 4;)
        {
            int type = in.getShort(), length = in.getShort();
            byte[] data = new byte[length];
            in.get(data);
            // before the first sheet's end: BOF of a chart, CHART, EOF
            if (type == 0x0A && ends++ == 1)
                out.putShort((short)0x809).putShort((short)16).putShort((short)0x600).putShort((short)0x20).put(new byte[12])
                        .putShort((short)0x1002).putShort((short)16).put(new byte[16]).putShort((short)0x0A).putShort((short)0);
            // Every record, that end included, is copied after any insertion.
            out.putShort((short)type).putShort((short)length).put(data);
        }
        fs.getRoot().getEntry("Workbook").delete();
        fs.createDocument(new ByteArrayInputStream(java.util.Arrays.copyOf(out.array(), out.position())), "Workbook");
        file.reset();
        fs.writeFilesystem(file);

        CZ book = new CZ();
        assertEquals(11, book.readFromBlob(file.toByteArray()));
        // The chart inside the first sheet does not stop that sheet's cell or the next sheet from
        // being read.
        assertEquals("Chart 1.0 Data 2.0", book.getSheetName(0) + " " + book.getNumber(0, 0, 0) + " " + book.getSheetName(1) + " " + book.getNumber(1, 0, 0));
    }

    @Test
    void aNameMayUseANameStoredAfterIt() throws Exception
    {
        HSSFWorkbook poi = new HSSFWorkbook();
        poi.createSheet("Data").createRow(0).createCell(0).setCellValue(10);
        poi.createName().setNameName("Gross");
        poi.createName().setNameName("Net");
        poi.getName("Net").setRefersToFormula("Data!$A$1");
        // Gross is created before Net but refers to it.
        poi.getName("Gross").setRefersToFormula("Net*2");
        poi.getSheet("Data").createRow(1).createCell(0).setCellFormula("Gross+1");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        poi.write(file);

        CZ book = new CZ();
        book.readFromBlob(file.toByteArray());
        book.recalc();
        String read = book.getDefinedName("Gross") + " " + book.getNumber(0, 1, 0);
        book.setNumber(0, 0, 5);
        // Gross = 10*2 = 20 gives A2 = 21; with A1 = 5, A2 reads 5*2+1 = 11 without a recalc call.
        assertEquals("Net*2 21.0 11.0", read + " " + book.getNumber(0, 1, 0));
    }
}
