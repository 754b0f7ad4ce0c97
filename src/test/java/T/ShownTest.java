/*
 * Paints and prints a book and checks the output. A view painted into an image carries the fill
 * colours of conditional formats, and an automatic row grows to its text's lines. The PostScript
 * of a print with headings holds the row numbers and column letters.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * What the settings say is what the view paints and the printer prints.
 */
class ShownTest
{
    /**
     * Builds one conditional format rule for the active sheet whose format sets only a pattern
     * with the given foreground colour; type, operator and both formulas are passed straight
     * through.
     */
    private static QB fill(CZ book, int type, int operator, String formula1, String formula2, int rgb) throws Exception
    {
        QB rule = new QB(book.sheetImpl());
        rule.setType((short)type);
        rule.setOperator((short)operator);
        rule.setFormula1(formula1, 0, 0);
        rule.setFormula2(formula2, 0, 0);
        GD format = new GD(book.sheetImpl());
        format.setIsPatternDefined(true);
        format.setIsPatternFGDefined(true);
        format.setFGColor(new P.SZ(rgb));
        rule.setCustomFormat(format);
        return rule;
    }

    // A1:A5 = 5, 12, 20, 33, 8: green between 10 and 25, red where $A1>30.
    @Test
    void conditionalFormatsFillTheCellsWhereTheyHold() throws Exception
    {
        CZ book = new CZ();
        int[] values = {5, 12, 20, 33, 8};
        for (int row = 0; row < 5; row++)
            book.setNumber(row, 0, values[row]);
        book.setSelection(0, 0, 4, 0);
        // The rules go on the selection A1:A5; the first, with 10 and 25, gives the green, and the
        // second gives the red.
        book.setConditionalFormats(new QB[] {fill(book, 1, 1, "10", "25", P.UI.getActualRGB(0, 255, 0)),
                fill(book, 2, 0, "$A1>30", null, P.UI.getActualRGB(255, 0, 0))});
        // Moving the selection to F10 leaves A1:A5 unselected when painted.
        book.setSelection(9, 5, 9, 5);
        KL view = book.getSSView();
        view.setClientRect(0, 0, 400, 300);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        view.paint(new P.GraphicsDC(image.createGraphics(), view.getAdapter(), true, view.getGroup()), 0, 0, 400, 300);
        StringBuilder shown = new StringBuilder();
        Rectangle cell = new Rectangle();
        for (int row = 0; row < 5; row++)
        {
            book.rangeToPixels(row, 0, row, 0, cell);
            // Each sample is 3 pixels in from the cell's top left corner, with the alpha byte
            // masked off.
            shown.append(String.format(" %06x", image.getRGB(cell.x + 3, cell.y + 3) & 0xFFFFFF));
        }
        // 5 and 8 are outside both rules, 12 and 20 lie between 10 and 25, and 33 passes $A1>30 in
        // its own row.
        assertEquals(" ffffff 00ff00 00ff00 ff0000 ffffff", shown.toString());
    }

    // Laying the view out fits an automatic row to its four lines; a row not automatic keeps its height.
    @Test
    void automaticRowsFitTheirTallestCell() throws Exception
    {
        CZ book = new CZ();
        int lineHeight = book.getRowHeight(0);
        book.setText(0, 0, "one\ntwo\nthree\nfour");
        book.setText(1, 0, "one\ntwo\nthree\nfour");
        book.setRowHeightAutomatic(0, true);
        // Both rows hold the same four lines, but only row 0 is automatic: it grows to 4 times the
        // single-line height, while row 1 stays at it.
        assertEquals(4 * lineHeight + " " + lineHeight, book.getRowHeight(0) + " " + book.getRowHeight(1));
    }

    // Headings on print the row numbers and the column letters.
    @Test
    void printedHeadingsHaveRowNumbersAndColumnLetters() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(2, 2, 7);
        book.setPrintRowHeading(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.filePrint(false, PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(out));
        // the texts shown, in the order printed: each row's cells, then its number; the letters last
        StringBuilder shown = new StringBuilder();
        // Each match is a hex string followed by three numbers and drawn by the S operator; its
        // digits are turned back into bytes and read as Latin-1 text.
        Matcher text = Pattern.compile("<([0-9A-Fa-f]+)> [0-9.]+ [0-9.]+ [0-9.]+ S").matcher(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
        while (text.find())
            shown.append(' ').append(new String(new java.math.BigInteger(text.group(1), 16).toByteArray(), StandardCharsets.ISO_8859_1));
        assertEquals(" 1 2 7 3 A B C", shown.toString());
    }
}
