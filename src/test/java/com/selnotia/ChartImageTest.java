/*
 * Encodes a column chart into PNG, GIF, BMP (plain and run-length) and EPS at 320 x 240 pixels and
 * 96 dpi, then decodes the output with ImageIO or by hand and checks its sizes, pixels and
 * headers. The constructor fills A1:B4 and links a new chart object to that range. encode()
 * attaches a drawer for that chart before each run. ascii85() and runLengthSize() unpack EPS image
 * data so that the test can count its bytes.
 */
package com.selnotia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * A column chart made from cells of a component's book, encoded into images.
 */
class ChartImageTest
{
    private final C_2 component = new C_2();
    private final T.CZ book = component.getWorkbook();
    private final T.KS object;

    /**
     * Column A holds 2 to 5 and column B holds 7 down to 4, which gives two series of four points.
     */
    ChartImageTest() throws Exception
    {
        for (int r = 0; r < 4; r++)
        {
            book.setNumber(r, 0, r + 2);
            book.setNumber(r, 1, 7 - r);
        }
        // Object type 4 is the chart whose data source is linked to A1:B4 just after.
        object = book.addObject((short)4, 1, 5, 6, 20);
        ((T.EJ)((T.HS)object).getFcChartImpl().getDataSource()).setLinkRange("A1:B4", false);
    }

    private byte[] encode(ChartImageEncoder encoder, String type) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.setImageDrawer(FI_2.create(((T.HS)object).getFcChartImpl().getChart(), 320, 240));
        encoder.encode(component, 320, 240, 96, 96, type, out, null);
        return out.toByteArray();
    }

    private static BufferedImage read(byte[] bytes) throws Exception
    {
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    // GIF and BMP hold the same pixels as PNG, with the chart's palette and with all colours.
    @Test
    void pngGifAndBmpDecodeToTheRequestedSize() throws Exception
    {
        for (boolean antialiased : new boolean[] {false, true})
        {
            ChartImageEncoder encoder = new ChartImageEncoder();
            encoder.setAntiAliasing(antialiased);
            BufferedImage png = read(encode(encoder, "PNG"));
            BufferedImage gif = read(encode(encoder, "image/gif"));
            byte[] bmpBytes = encode(encoder, "BMP");
            BufferedImage bmp = read(bmpBytes);
            assertEquals(320, png.getWidth());
            assertEquals(240, png.getHeight());
            // A BMP stores its file size little-endian from byte 2; the three low bytes are
            // compared with the output length.
            assertEquals(bmpBytes.length, (bmpBytes[2] & 0xFF) | (bmpBytes[3] & 0xFF) << 8 | (bmpBytes[4] & 0xFF) << 16);
            java.util.Set<Integer> colors = new java.util.HashSet<>();
            for (int x = 0; x < 320; x++)
            {
                for (int y = 0; y < 240; y++)
                {
                    colors.add(png.getRGB(x, y));
                    // GIF must match PNG exactly, alpha included; BMP is compared on its colour
                    // bits only.
                    assertEquals(png.getRGB(x, y), gif.getRGB(x, y));
                    assertEquals(png.getRGB(x, y) & 0xFFFFFF, bmp.getRGB(x, y) & 0xFFFFFF);
                }
            }
            // Entry 24 of the component's palette must appear in the chart.
            assertTrue(colors.contains(0xFF000000 | component.getPalette().getRGB(24)));
            // Antialiasing blends edges into many shades, more than 50, while plain drawing stays
            // under 20 colours.
            assertTrue(antialiased ? colors.size() > 50 : colors.size() < 20);
        }
    }

    // Stripes one pixel wide over the first 257 columns: a row starts with 257 pixels that each
    // differ from the next, more than one literal block of a BMP run-length row holds.
    @Test
    void runLengthBmpKeepsALongRowOfChangingPixels() throws Exception
    {
        ChartImageEncoder encoder = new ChartImageEncoder();
        encoder.setRLE(true);
        // The drawer paints 129 stripes, one pixel wide, in fill 24 at even x from 0 to 256; the
        // Graphics variant draws nothing and returns false.
        encoder.setImageDrawer(new W_2()
        {
            public boolean encodeDraw(P.L_2 dc)
            {
                dc.setFill(24);
                for (int x = 0; x < 257; x += 2)
                    dc.rectangle(x, 0, 1, 240);
                return true;
            }

            public boolean encodeDraw(java.awt.Graphics g)
            {
                return false;
            }
        });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.encode(component, 320, 240, 96, 96, "BMP", out, null);
        BufferedImage bmp = read(out.toByteArray());
        // Pixels 0 (a stripe) and 1 (background) give the two colours that the rest of the row is
        // checked against.
        assertTrue(bmp.getRGB(0, 120) != bmp.getRGB(1, 120));
        for (int x = 0; x < 320; x++)
            assertEquals(bmp.getRGB(x < 257 && x % 2 == 0 ? 0 : 1, 120), bmp.getRGB(x, 120), "x " + x);
    }

    private static String eps(byte[] bytes)
    {
        // ISO-8859-1 maps each byte to exactly one char, so the text can be searched and its data
        // decoded byte for byte.
        return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    // The bytes of the ASCII85 stream that starts at from, up to "~>"; 'z' stands for 4 zeros.
    private static java.util.List<Integer> ascii85(String text, int from)
    {
        java.util.List<Integer> bytes = new java.util.ArrayList<>();
        long group = 0;
        int digits = 0;
        // Decoding stops at the first '~', which begins the "~>" end marker.
        for (int i = from; text.charAt(i) != '~'; i++)
        {
            char c = text.charAt(i);
            if (c == 'z')
                bytes.addAll(java.util.Collections.nCopies(4, 0));
            // Whitespace lies outside '!' to 'u' and is skipped; 'z' is skipped here too, after
            // its four zeros have been added.
            if (c < '!' || c > 'u')
                continue;
            group = group * 85 + (c - '!');
            if (++digits == 5)
            {
                // Five base-85 digits form one 32-bit group, written out high byte first.
                for (int k = 3; k >= 0; k--)
                    bytes.add((int)(group >> (8 * k)) & 0xFF);
                group = 0;
                digits = 0;
            }
        }
        if (digits > 0)
        {
            // A final group of n digits is padded with 'u' (value 84) and yields n - 1 bytes; 2
            // digits give 1 byte.
            for (int k = digits; k < 5; k++)
                group = group * 85 + 84;
            for (int k = 3; k > 4 - digits; k--)
                bytes.add((int)(group >> (8 * k)) & 0xFF);
        }
        return bytes;
    }

    // Run-length decoded: n < 128 copies n + 1 bytes, n > 128 repeats the next byte 257 - n times,
    // 128 ends.
    private static int runLengthSize(java.util.List<Integer> data)
    {
        int size = 0;
        for (int i = 0; data.get(i) != 128; )
        {
            int n = data.get(i);
            // For example, n = 2 copies 3 bytes and moves past 4 entries, while n = 254 repeats
            // the next byte 3 times and moves past 2.
            size += n < 128 ? n + 1 : 257 - n;
            i += n < 128 ? n + 2 : 2;
        }
        return size;
    }

    @Test
    void epsHasItsHeaderBoundingBoxAndImageData() throws Exception
    {
        ChartImageEncoder encoder = new ChartImageEncoder();
        String level1 = eps(encode(encoder, "EPSIMG1"));
        // At 96 dpi, 320 x 240 pixels is 3.33 x 2.5 inches, which is 240 x 180 points.
        assertTrue(level1.startsWith("%!PS-Adobe-1.0 EPSF-1.2\n%%BoundingBox: 0 0 240 180\n"));
        String level2 = eps(encode(encoder, "EPSIMG2"));
        assertTrue(level2.startsWith("%!PS-Adobe-2.0 EPSF-2.0\n%%BoundingBox: 0 0 240 180\n"));
        assertTrue(level2.contains("/BitsPerComponent 4\n"));
        // 4 bits a pixel: 160 bytes a row
        assertEquals(160 * 240, ascii85(level2, level2.indexOf(">>\nimage\n") + 9).size());
        encoder.setRLE(true);
        level2 = eps(encode(encoder, "EPSIMG2"));
        // The run-length data still decodes to 160 bytes for each of the 240 rows.
        assertEquals(160 * 240, runLengthSize(ascii85(level2, level2.indexOf(">>\nimage\n") + 9)));
        // all colours of an antialiased chart: three streams a row, run-length coded only when asked
        encoder = new ChartImageEncoder();
        encoder.useAllColors();
        encoder.setAntiAliasing(true);
        level2 = eps(encode(encoder, "EPSIMG2"));
        assertTrue(level2.contains("true 3 colorimage\n") && !level2.contains("RunLengthDecode"));
        // The decode stops at the first stream's "~>", so only one stream is counted: 320 bytes,
        // one byte for each pixel of one row.
        assertEquals(320, ascii85(level2, level2.indexOf("colorimage\n") + 11).size());
    }

    @Test
    void aChartObjectOfTheBookEncodesAtItsSizeOnTheSheet() throws Exception
    {
        // The object's position on the sheet is turned into a pixel rectangle, and the encoded
        // image must match its width and height.
        T.MS pos = ((T.HS)object).getPos();
        Rectangle rect = new Rectangle();
        book.objectPosToPixels(pos.getX1(), pos.getY1(), pos.getX2(), pos.getY2(), rect);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ChartImageEncoder().encode(book, new ChartShape(object), out);
        BufferedImage image = read(out.toByteArray());
        assertEquals(rect.width, image.getWidth());
        assertEquals(rect.height, image.getHeight());
    }
}
