package W;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

import app.pivot.PivotTable;
import T.CZ;

/**
 * A legacy workbook holding a pivot table, its records put together by the file format: on sheet
 * Pivot, the sum of Amount by Region over Data!A1:B4, whose cache is the stream 0001 of the
 * storage _SX_DB_CUR.
 */
class XlsPivotTest
{
    // A record: an Integer is a 2-byte word, a String a flag byte and its 8-bit characters, a byte[]
    // is put as it is.
    private static void rec(ByteArrayOutputStream out, int type, Object... fields)
    {
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        for (Object f : fields)
        {
            if (f instanceof Integer)
                b.putShort((short)(int)(Integer)f);
            else if (f instanceof Double)
                b.putDouble((Double)f);
            else if (f instanceof String)
                b.put((byte)0).put(((String)f).getBytes(StandardCharsets.ISO_8859_1));
            else
                b.put((byte[])f);
        }
        out.write(type);
        out.write(type >> 8);
        out.write(b.position());
        out.write(b.position() >> 8);
        out.write(b.array(), 0, b.position());
    }

    // The globals with the sheets' streams at the offsets: Data, Pivot; the cache, its number, the
    // type of its source (a range), the range and the start of the cache's later additions; with
    // cacheFirst the cache goes before the sheets, as the file format's documentation orders them.
    private static byte[] globals(int data, int pivot, boolean cacheFirst)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(), sheets = new ByteArrayOutputStream();
        rec(out, 0x809, 0x600, 5, 0, 0, 0, 0, 0, 0);
        rec(sheets, 0x85, data, 0, 0, 4, "Data".getBytes());
        rec(sheets, 0x85, pivot, 0, 0, 5, "Pivot".getBytes());
        if (!cacheFirst)
            out.writeBytes(sheets.toByteArray());
        rec(out, 0xD5, 1);
        rec(out, 0xE3, 1);
        rec(out, 0x51, 0, 3, 0x100, 5, "\u0002Data");
        rec(out, 0x864, 0x864, 0, 3, 0, 0, 0, 0);
        if (cacheFirst)
            out.writeBytes(sheets.toByteArray());
        rec(out, 0xA);
        return out.toByteArray();
    }

    // With values, Amount has no items of its own: its value follows each record's item indexes.
    private static byte[] file(boolean cacheFirst, boolean values) throws Exception
    {
        ByteArrayOutputStream data = new ByteArrayOutputStream(), pivot = new ByteArrayOutputStream();
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        rec(data, 0x809, 0x600, 0x10, 0, 0, 0, 0, 0, 0);
        Object[][] rows = {{"Region", "Amount"}, {"East", 10.0}, {"West", 20.0}, {"East", 5.0}};
        for (int r = 0; r < 4; r++)
        {
            for (int c = 0; c < 2; c++)
            {
                if (rows[r][c] instanceof String)
                    rec(data, 0x204, r, c, 0, ((String)rows[r][c]).length(), rows[r][c]);
                else
                    rec(data, 0x203, r, c, 0, rows[r][c]);
            }
        }
        rec(data, 0xA);
        // the view at A1:B5: Region a row field with items East, West and the subtotal, the sum of
        // Amount its data field; the row lines East, West and the grand total, one column line
        rec(pivot, 0x809, 0x600, 0x10, 0, 0, 0, 0, 0, 0);
        rec(pivot, 0xB0, 0, 4, 0, 1, 1, 2, 1, 0, 0, 2, -1, 2, 1, 0, 0, 1, 3, 1, 3, 1, 11, 4, "PivotTable1", "Data");
        rec(pivot, 0xB1, 1, 1, 1, 3, -1);
        rec(pivot, 0xB2, 0, 0, 0, -1);
        rec(pivot, 0xB2, 0, 0, 1, -1);
        rec(pivot, 0xB2, 1, 0, -1, -1);
        rec(pivot, 0x100, 0x1E, 0, -1, -1, 0, -1, 0, 0, 0, 0);
        rec(pivot, 0xB1, 8, 1, 1, 0, -1);
        rec(pivot, 0x100, 0x1E, 0, -1, -1, 0, -1, 0, 0, 0, 0);
        rec(pivot, 0xB4, 0);
        rec(pivot, 0xC5, 1, 0, 0, 0, 0, 0, 13, "Sum of Amount");
        rec(pivot, 0xB5, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0xD, 0, 0x800, 0);
        rec(pivot, 0xB5, 0, 0, 0, 0);
        rec(pivot, 0xF1, 0, -1, -1, -1, 0, 0, 0, 0x600, 0, -1, -1, -1);
        rec(pivot, 0xA);
        // the cache: 3 records of 2 fields, each field with its items, then the records as the
        // numbers of their items (a byte each)
        rec(cache, 0xC6, 3, 0, 1, 0x21, 0, 2, 2, 3, 1, 0);
        rec(cache, 0xC7, 1, 0, 0, 0, 0, 0, 2, 6, "Region");
        rec(cache, 0xCD, 4, "East");
        rec(cache, 0xCD, 4, "West");
        rec(cache, 0xC7, values ? 0 : 1, 0, 0, 0, 0, 0, values ? 0 : 3, 6, "Amount");
        for (int r = 1; r < 4 && !values; r++)
            rec(cache, 0xC9, rows[r][1]);
        for (int r = 1; r < 4; r++)
        {
            rec(cache, 0xC8, values ? new byte[] {(byte)(1 - r % 2)} : new byte[] {(byte)(1 - r % 2), (byte)(r - 1)});
            if (values)
                rec(cache, 0xC9, rows[r][1]);
        }
        rec(cache, 0xA);
        int size = globals(0, 0, cacheFirst).length;
        ByteArrayOutputStream book = new ByteArrayOutputStream();
        book.write(globals(size, size + data.size(), cacheFirst));
        data.writeTo(book);
        pivot.writeTo(book);
        POIFSFileSystem fs = new POIFSFileSystem();
        fs.createDocument(new ByteArrayInputStream(book.toByteArray()), "Workbook");
        fs.getRoot().createDirectory("_SX_DB_CUR").createDocument("0001", new ByteArrayInputStream(cache.toByteArray()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fs.writeFilesystem(out);
        return out.toByteArray();
    }

    @Test
    void aPivotTableOfALegacyFileIsRead() throws Exception
    {
        CZ book = new CZ();
        assertEquals(11, book.readFromBlob(file(false, false)));
        PivotTable table = book.bookImpl().getSheetImpl(1).getPivotRange(0);
        StringBuilder facts = new StringBuilder(table.getName() + " " + table.getFieldCount() + " " + table.getField(0).getName() + " "
                + table.getField(0).getArea().getFieldType() + " " + table.getField(0).getItemCount() + " "
                + table.getArea(PivotTable.EArea.data).getField(0).getName());
        // the cells come from the source range the cache names
        table.refresh();
        for (int r = 0; r < 5; r++)
            facts.append(" ").append(book.getText(1, r, 0)).append("=").append(book.getText(1, r, 1));
        assertEquals("PivotTable1 2 Region 1 3 Sum of Amount Sum of Amount= Region= East=15 West=20 =35", facts.toString());
    }

    // The table's cells after West's 20 on Data becomes 100 and the table is refreshed.
    private static String refreshed(byte[] file) throws Exception
    {
        CZ book = new CZ();
        book.readFromBlob(file);
        book.setNumber(0, 2, 1, 100);
        book.bookImpl().getSheetImpl(1).getPivotRange(0).refresh();
        StringBuilder cells = new StringBuilder();
        for (int r = 2; r < 5; r++)
            cells.append(book.getText(1, r, 0)).append("=").append(book.getText(1, r, 1)).append(" ");
        return cells.toString();
    }

    @Test
    void aCacheBeforeTheSheetsFindsItsSourceSheet() throws Exception
    {
        assertEquals("East=15 West=100 =115 ", refreshed(file(true, false)));
    }

    @Test
    void aCacheFieldWithoutItemsTakesTheValuesAfterEachRecord() throws Exception
    {
        assertEquals("East=15 West=100 =115 ", refreshed(file(false, true)));
    }

    // Saved as .xlsx and read again, the table keeps a name and a data field name holding an ampersand.
    @Test
    void namesWithAnAmpersandAreWrittenToAnXlsxFile() throws Exception
    {
        CZ book = new CZ();
        book.readFromBlob(file(false, false));
        PivotTable table = book.bookImpl().getSheetImpl(1).getPivotRange(0);
        XF.fromAPI(table).I("East & West");
        table.getArea(PivotTable.EArea.data).getField(0).setName("Sum & Count");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.writeXLSX(out);
        CZ back = new CZ();
        back.readXLSX(new ByteArrayInputStream(out.toByteArray()));
        table = back.bookImpl().getSheetImpl(1).getPivotRange(0);
        assertEquals("East & West Sum & Count", table.getName() + " " + table.getArea(PivotTable.EArea.data).getField(0).getName());
    }
}
