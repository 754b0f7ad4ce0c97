package T;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormatTest
{
    @Test
    void aRangeTakesAFormatAndItsTextFollows() throws Exception
    {
        CZ book = new CZ();
        book.setNumber(0, 0, 1234.567);
        book.setNumber(1, 0, -0.5);
        KC format = book.getCellFormat(0, 0, 1, 1);
        format.setValueFormat(new CI.GS("#,##0.00;[Red](#,##0.00)"));
        format.getFontFormat().setName("Arial");
        format.getFontFormat().setSizeTwips(280);
        format.setFontBold(true);
        format.setFontColor(0xFF0000);
        format.getAlignFormat().setHorizontalAlignment((short)3);
        format.getAlignFormat().setWordWrap(true);
        format.setBottomBorder((short)2);
        format.setBottomBorderColor(0x123456);
        format.setPattern((short)1, new P.SZ(P.UI.getActualRGB(255, 255, 0)), new P.SZ(0));
        book.setCellFormat(format, 0, 0, 1, 1);
        assertEquals("1,234.57 (0.50)", book.getFormattedText(0, 0) + " " + book.getFormattedText(1, 0));
        KC back = book.getCellFormat(1, 1, 1, 1);
        P.Y_2 font = back.getFontFormat();
        assertEquals("Arial 280 true ff0000 3 true 2 123456 1 ffff00", font.getName() + " " + font.getSizeTwips() + " " + font.isBold() + " "
                + Integer.toHexString(book.getPaletteRGB(font.getColorValue() - 8)) + " " + back.getHorizontalAlignment() + " " + back.isWordWrap()
                + " " + back.getBottomBorder() + " " + Integer.toHexString(back.getBottomBorderColor()) + " " + back.getPattern() + " "
                + Integer.toHexString(book.getPaletteRGB(back.getPatternFGIndex().getIndex() - 8)));
        // the bottom border is also the top border of the cell below; a mixed range leaves bold undefined
        assertEquals(2, book.getCellFormat(2, 0, 2, 0).getTopBorder());
        assertEquals(false, book.getCellFormat(1, 0, 2, 0).getFontFormat().isDefineProp(P.Y_2.eBold));
        // a middle row of a range takes part where it holds no cells but a format of its own
        KC bold = book.getCellFormat(7, 0, 7, 0);
        bold.setFontBold(true);
        book.setCellFormat(bold, 7, 0, 7, 255);
        assertEquals(false, book.getCellFormat(6, 0, 8, 2).getFontFormat().isDefineProp(P.Y_2.eBold));
        book.setSelection(4, 0, 5, 1);
        KC merge = book.getCellFormat();
        merge.setMergeCells(true);
        book.setCellFormat(merge);
        assertEquals(true, book.getCellFormat(5, 1, 5, 1).isMergeCells());
        book.setDefaultFont("Courier New", 12);
        assertEquals("Courier New 240 ff0000", book.getCellFormat(9, 0, 9, 0).getFontFormat().getName() + " "
                + book.getCellFormat(9, 0, 9, 0).getFontFormat().getSizeTwips() + " " + Integer.toHexString(book.getPaletteRGB(2)));
    }

    @Test
    void datesAndTimesEnterAsSerialsAndShowAsTyped() throws Exception
    {
        CZ book = new CZ();
        String[] entries = {"1/1/1900", "2/28/1900", "3/1/1900", "3/15/24 13:45", "1:05 PM", "13/1/2024"};
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < entries.length; i++)
        {
            book.setEntry(i, 0, entries[i]);
            got.append(book.getNumber(i, 0)).append(' ').append(book.getFormattedText(i, 0)).append(';');
        }
        assertEquals("1.0 1/1/1900;59.0 2/28/1900;61.0 3/1/1900;45366.572916666664 3/15/2024 13:45;0.5451388888888888 1:05 PM;0.0 13/1/2024;",
                got.toString());
    }
}
