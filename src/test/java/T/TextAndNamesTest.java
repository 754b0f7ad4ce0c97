/*
 * Checks three facade features: writing the book as delimited text in two code pages, putting an
 * auto filter on the selected range, and which defined names are refused.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.shape.ErrorTypes;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class TextAndNamesTest
{
    /**
     * Writes the whole book in the given file type into memory and returns the bytes.
     */
    private static byte[] written(CZ book, int type) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out, (short) type);
        return out.toByteArray();
    }

    @Test
    void textTypesWriteStoredOrShownValuesInTheirCodePage() throws Exception
    {
        CZ book = new CZ();
        book.setEntry(0, 0, "50%");
        book.setText(0, 1, "\u20ac");
        // Types 3 and 4 write windows-1252 text, 3 the stored 0.5 and 4 the shown 50%; 5 and 6 do
        // the same in UTF-16LE after a byte order mark.
        assertEquals("0.5,\u20ac\r\n", new String(written(book, 3), "windows-1252"));
        assertEquals("50%,\u20ac\r\n", new String(written(book, 4), "windows-1252"));
        assertArrayEquals(("\ufeff0.5,\u20ac\r\n").getBytes(StandardCharsets.UTF_16LE), written(book, 5));
        assertArrayEquals(("\ufeff50%,\u20ac\r\n").getBytes(StandardCharsets.UTF_16LE), written(book, 6));
        // a field longer than the writer's first buffer
        String longText = "x".repeat(100);
        book.setText(0, 0, longText);
        assertEquals(longText + ",\u20ac\r\n", new String(written(book, 3), "windows-1252"));
        assertArrayEquals(("\ufeff" + longText + ",\u20ac\r\n").getBytes(StandardCharsets.UTF_16LE), written(book, 6));
    }

    @Test
    void theSelectedRangeCanBeFiltered() throws Exception
    {
        CZ book = new CZ();
        book.setTabbedText(0, 0, false, "Region\tSales\nEast\t10\nWest\t20\nEast\t30\nNorth\t40\nWest\t50");
        book.setSelection("A1:B6");
        U.I_2 filter = book.getSelectedRangeImpl().getRangeAPI().autoFilter();
        // The filter made through the range is the one the sheet then holds.
        assertSame(filter, book.sheetImpl().getAutoFilter());
    }

    @Test
    void invalidNamesAreRefused() throws Exception
    {
        CZ book = new CZ();
        for (String name : new String[]{"1bad", "my name", "B2", ""})
            assertEquals(ErrorTypes.eBadName, assertThrows(ErrorTypes.class, () -> book.setDefinedName(name, "$A$1")).getType());
        book.setDefinedName("_ok.B2", "$A$1");
        // A leading underscore and a dot are allowed, and only this name is stored because the
        // refused ones add none.
        assertEquals(1, book.getDefinedNameCount());
    }
}
