package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.print.PrinterJob;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Printing a sheet of 120 rows by 15 columns (6 pages on Letter paper at 100 %).
 */
class PrintTest
{
    private static CZ book() throws Exception
    {
        CZ book = new CZ();
        for (int row = 0; row < 120; row++)
            for (int col = 0; col < 15; col++)
                book.setNumber(row, col, row * 100 + col);
        return book;
    }

    private static int pages(CZ book)
    {
        return new CE(book.getSSView(), false, null).getNumPages(null);
    }

    // The job goes to a PostScript stream with one page for each page the settings call for.
    @Test
    void printsThePagesToPostScript(@TempDir Path dir) throws Exception
    {
        CZ book = book();
        book.setPrintHeader("&LLeft&CPage &P of &N");
        Path file = dir.resolve("sheet.ps");
        try (FileOutputStream out = new FileOutputStream(file.toFile()))
        {
            book.filePrint(false, PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(out));
        }
        String postScript = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        assertEquals(6, postScript.split("%%Page: ").length - 1);
        assertThrows(app.core.ResourceException.class, () -> new CZ().filePrint(false, null));
    }

    @Test
    void pagesFollowScaleFitAreaBreaksAndPaper() throws Exception
    {
        CZ book = book();
        assertEquals(6, pages(book));
        book.setPrintScale(50);
        assertEquals(2, pages(book));
        book.setPrintScale(100);
        book.setPrintLandscape(true);
        assertEquals(8, pages(book));
        book.setPrintLandscape(false);
        book.setPrintArea("A1:C10");
        assertEquals(1, pages(book));
        book.addRowPageBreak(5);
        book.addColPageBreak(2);
        assertEquals(4, pages(book));
        book.setPrintArea("");
        book.removeRowPageBreak(5);
        book.removeColPageBreak(2);
        book.setPrintLeftMargin(3);
        assertEquals(9, pages(book));
    }

    // Fit to page takes the largest scale up to 100 % at which the cells, with the titles on each
    // page, fit the pages asked for; 0 pages leaves that direction free.
    @Test
    void pagesFromFitToPage() throws Exception
    {
        CZ book = book();
        book.setPrintScaleFitToPage(true);
        assertEquals(1, pages(book));
        book.setPrintScaleFitVPages(0);
        assertEquals(2, pages(book));
        book.setPrintScaleFitHPages(2);
        book.setPrintScaleFitVPages(2);
        assertEquals(4, pages(book));
        book.setPrintScaleFitHPages(3);
        book.setPrintScaleFitVPages(10);
        assertEquals(6, pages(book));
        book.setPrintTitles("$1:$10");
        book.setPrintScaleFitHPages(1);
        book.setPrintScaleFitVPages(2);
        assertEquals(2, pages(book));
    }
}
