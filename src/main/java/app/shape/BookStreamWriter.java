/*
 * Builds the whole workbook stream in memory before anything reaches the stream. writeBook first
 * renders every sheet into its own byte array; writing the cells fills the shared font, number
 * format, cell format and string tables, and only afterwards are the global records written from
 * those tables. BOUNDSHEET records get a zero offset that is patched once the length of the
 * globals is known, and then the globals and the sheets are joined in out. releaseStream must
 * follow writeBook to pass the bytes on, and lostData reports sheet content that has no record
 * here.
 */
package app.shape;

import CI.GS;
import K.D_2;
import K.ZZ;
import P.E_2;
import P.SZ;
import P.T_2;
import T.AS;
import T.CI_2;
import T.DC;
import T.UI;
import T.XD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the workbook stream of the legacy (97) format: the global records (fonts, number formats,
 * cell formats, the palette, sheets, names and shared strings), then each sheet with its columns,
 * rows, cells, formulas and merges. Only what these records hold is written; lostData tells
 * whether the book held more (drawings, charts, pivot tables, rules).
 */
public class BookStreamWriter {

    /**
     * Record type codes handed to CI_2.start; each one opens the record of that name.
     */
    public static final int BOF = 0x809, EOF = 0x0A, CODEPAGE = 0x42, WINDOW1 = 0x3D, DATEMODE = 0x22, FONT = 0x31,
            FORMAT = 0x41E, XF = 0xE0, STYLE = 0x293, PALETTE = 0x92, BOUNDSHEET = 0x85, SUPBOOK = 0x1AE,
            EXTERNSHEET = 0x17, NAME = 0x18, SST = 0xFC, TEMPLATE = 0x60, OBJPROJ = 0xD3, COLINFO = 0x7D,
            DIMENSIONS = 0x200, ROW = 0x208, NUMBER = 0x203, LABELSST = 0xFD, BOOLERR = 0x205, BLANK = 0x201,
            FORMULA = 0x06, STRING = 0x207, MERGECELLS = 0xE5, WINDOW2 = 0x23E;

    /** The formats before the first cell format are the style formats the format asks for. */
    public static final int STYLE_XFS = 15;

    /**
     * The two flags ask for the Excel 5 format and for a template; the 97 format is written, with
     * the template record when asked.
     */
    public BookStreamWriter(UI book, ZZ storage, D_2 stream, boolean excel5, boolean template, boolean macros,
            DebugInfo context) {
        this.book = book;
        this.stream = stream;
        this.template = template;
        this.macros = macros;
    }

    /**
     * The steps run in a fixed order: sheets first, because writing them registers the fonts,
     * formats, cell formats and strings that the global records below must list.
     */
    public void writeBook() throws Exception {
        // The default font goes in first so it becomes font 0, the number fontIndex returns for a
        // null font.
        fonts.add(book.getDefaultFont());
        // Registering the default format first makes it cell format 15 (STYLE_XFS + 0), which the
        // COLINFO and ROW records of every sheet refer to.
        xfIndex(book.getDefaultFormat());
        int count = book.getSheetCount();
        byte[][] sheets = new byte[count][];
        for (int i = 0; i < count; i++) {
            sheets[i] = writeSheet(book.getSheetImpl(i), i);
        }
        // For each sheet, the byte offset in out of its BOUNDSHEET position field, patched after
        // the globals are complete.
        int[] sheetPositions = new int[count];
        CI_2 r = new CI_2(out);
        // Type 5 opens the globals; writeSheet passes 0x10 for each sheet.
        bof(r, 5);
        // TEMPLATE and OBJPROJ are written with empty bodies; only their presence carries meaning.
        if (template) {
            r.start(TEMPLATE);
            r.write();
        }
        if (macros) {
            r.start(OBJPROJ);
            r.write();
        }
        r.start(CODEPAGE);
        r.putShort((short) 1200);
        r.write();
        r.start(WINDOW1);
        r.putShort((short) 0);
        r.putShort((short) 0);
        r.putShort((short) 0x3000);
        r.putShort((short) 0x2000);
        r.putShort((short) 0x38);
        // The active sheet index stored here must agree with the WINDOW2 flag that writeSheet sets
        // for the same sheet.
        r.putShort((short) book.viewOptions.getActiveSheetIndex());
        r.putShort((short) 0);
        r.putShort((short) 1);
        r.putShort((short) 600);
        r.write();
        r.start(DATEMODE);
        r.putShort((short) 0);
        r.write();
        // FONT records are written in list order; fontIndex shifts references to list positions 4
        // and up by one to account for the skipped number.
        for (int i = 0; i < fonts.size(); i++) {
            writeFont(r, (T_2) fonts.get(i));
        }
        // The LinkedHashMap keeps formats in the order formatIndex first met them, each written
        // with the number it handed out.
        for (Map.Entry e : ((Map<String, Integer>) formats).entrySet()) {
            r.start(FORMAT);
            r.putShort((short) ((Integer) e.getValue()).intValue());
            r.writeString((String) e.getKey());
            r.write();
        }
        // Fifteen identical style formats fill numbers 0 to 14, so the first cell format lands on
        // STYLE_XFS as xfIndex expects.
        for (int i = 0; i < STYLE_XFS; i++) {
            r.start(XF);
            r.putShort((short) 0);
            r.putShort((short) 0);
            r.putShort((short) 0xFFF5);
            r.putShort((short) 0x20);
            r.putShort((short) 0);
            r.putInt(0);
            r.putInt(0);
            r.putShort((short) 0x20C0);
            r.write();
        }
        // Entry i of xfs is written as record STYLE_XFS + i, the number xfIndex gave it.
        for (int i = 0; i < xfs.size(); i++) {
            byte[] xf = (byte[]) xfs.get(i);
            r.start(XF);
            for (int j = 0; j < xf.length; j++) {
                r.put(xf[j]);
            }
            r.write();
        }
        r.start(STYLE);
        r.putShort((short) 0x8000);
        r.put(0);
        r.put(0xFF);
        r.write();
        // 56 colours for palette indices 8 to 63, each given as red, green, blue and a zero byte;
        // colorIndex maps colours into this range.
        r.start(PALETTE);
        r.putShort((short) 56);
        for (int i = 8; i < 64; i++) {
            int rgb = book.getPalette().getRGB(i);
            r.put(rgb >> 16 & 0xFF);
            r.put(rgb >> 8 & 0xFF);
            r.put(rgb & 0xFF);
            r.put(0);
        }
        r.write();
        for (int i = 0; i < count; i++) {
            Worksheet sheet = book.getSheetImpl(i);
            // The +4 skips the record's type and length header, so the offset points at the
            // placeholder written by putInt(0) below.
            sheetPositions[i] = out.size() + 4;
            r.start(BOUNDSHEET);
            r.putInt(0);
            r.put(sheet.getHiddenState());
            r.put(0);
            r.writeShortString(sheet.getName());
            r.write();
        }
        // references to sheets go through one entry per sheet: entry i is sheet i
        r.start(SUPBOOK);
        r.putShort((short) count);
        r.putShort((short) 0x401);
        r.write();
        r.start(EXTERNSHEET);
        r.putShort((short) count);
        // Each entry names the first and the last sheet as i, which gives one entry per sheet.
        for (int i = 0; i < count; i++) {
            r.putShort((short) 0);
            r.putShort((short) i);
            r.putShort((short) i);
        }
        r.write();
        writeNames(r);
        // stringCount counts every LABELSST use, and strings.size() counts the distinct texts; the
        // texts are written in the order stringIndex numbered them.
        r.start(SST);
        r.putInt(stringCount);
        r.putInt(strings.size());
        for (String s : ((Map<String, Integer>) strings).keySet()) {
            r.writeString(s);
        }
        r.write();
        r.start(EOF);
        r.write();
        // The sheets follow the globals in order: with globals of 2000 bytes and a first sheet of
        // 500 bytes, sheet 0 starts at 2000 and sheet 1 at 2500.
        byte[] globals = out.toByteArray();
        int position = globals.length;
        for (int i = 0; i < count; i++) {
            putInt(globals, sheetPositions[i], position);
            position += sheets[i].length;
        }
        // out is rebuilt as the patched globals followed by every sheet's bytes.
        out.reset();
        out.write(globals);
        for (int i = 0; i < count; i++) {
            out.write(sheets[i]);
        }
    }

    /**
     * True once any written sheet had shapes, pivot ranges, conditional formats or validations,
     * none of which are written here.
     */
    public boolean lostData() {
        return lostData;
    }

    /** Hands what was written to the stream. */
    public void releaseStream() throws IOException {
        // Resets out after writing, so a second call writes nothing unless writeBook runs again.
        byte[] bytes = out.toByteArray();
        stream.write(bytes, 0, bytes.length);
        out.reset();
    }

    /**
     * The version is fixed at 0x600; type tells the globals (5) from a worksheet (0x10).
     */
    private static void bof(CI_2 r, int type) throws IOException {
        r.start(BOF);
        r.putShort((short) 0x600);
        r.putShort((short) type);
        r.putShort((short) 0x0DBB);
        r.putShort((short) 0x07CC);
        r.putInt(0x41);
        r.putInt(0x06);
        r.write();
    }

    /**
     * Little-endian: 0x12345678 is stored as the bytes 78 56 34 12 starting at at.
     */
    private static void putInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> 8 * i);
        }
    }

    /**
     * The weight is 700 for bold and 400 otherwise; a null colour is written as the automatic code
     * 0x7FFF.
     */
    private void writeFont(CI_2 r, T_2 font) throws IOException {
        r.start(FONT);
        r.putShort((short) font.m_nHeight);
        r.putShort((short) ((font.m_bItalic ? 0x02 : 0) | (font.m_bStrikeout ? 0x08 : 0) | (font.m_bShadow ? 0x20 : 0)));
        r.putShort((short) colorIndex(font.getColor(), 0x7FFF));
        r.putShort((short) (font.m_bBold ? 700 : 400));
        r.putShort((short) 0);
        r.put(font.m_bUnderline ? 1 : 0);
        r.put(0);
        r.put(font.m_iCharSet);
        r.put(0);
        r.writeShortString(font.m_name);
        r.write();
    }

    // The palette entry (8 to 63) of a colour; other colours take the nearest entry.
    private int colorIndex(SZ color, int automatic) {
        // A null colour takes the caller's automatic code: 0x7FFF for fonts, 64 or 65 for cell
        // format colours.
        if (color == null) {
            return automatic;
        }
        int index = color.getIndex();
        if (P.UI.isExcelPaletteColor(index)) {
            return index;
        }
        // The RGB comes from the colour itself, or from the palette entry at its index when getRGB
        // reports -1, and is then mapped to the closest fixed palette index.
        int rgb = color.getRGB() != -1 ? color.getRGB() : book.getPalette().getRGB(index);
        return book.getPalette().getFixedPaletteIndex(rgb);
    }

    // The font's number; the format skips number 4.
    private int fontIndex(T_2 font) {
        // A null font means the default font, which writeBook placed at position 0.
        if (font == null) {
            return 0;
        }
        for (int i = 0; i < fonts.size(); i++) {
            T_2 f = (T_2) fonts.get(i);
            // A font matches when it is the same object, or when it has the same name (ignoring
            // case), size, style flags, character set and colour index, so equal-looking fonts
            // share one FONT record.
            if (f == font || f.m_name.equalsIgnoreCase(font.m_name) && f.m_nHeight == font.m_nHeight && f.m_bBold == font.m_bBold
                    && f.m_bItalic == font.m_bItalic && f.m_bUnderline == font.m_bUnderline && f.m_bStrikeout == font.m_bStrikeout
                    && f.m_bShadow == font.m_bShadow && f.m_iCharSet == font.m_iCharSet
                    && colorIndex(f.getColor(), 0x7FFF) == colorIndex(font.getColor(), 0x7FFF)) {
                // Positions 0 to 3 keep their number, and from 4 on the number is one higher:
                // position 4 is written as font 5.
                return i < 4 ? i : i + 1;
            }
        }
        fonts.add(font);
        // A new font is numbered with the same skip that the loop applies.
        return fonts.size() - 1 < 4 ? fonts.size() - 1 : fonts.size();
    }

    // Number formats 0 to 49 are the built-in ones; the others are numbered from 164.
    private int formatIndex(GS format) {
        // A missing, empty or General code maps to format 0 and adds no FORMAT record.
        String code = format == null ? null : format.getFormatCode();
        if (code == null || code.length() == 0 || code.equalsIgnoreCase("General")) {
            return 0;
        }
        Integer index = (Integer) formats.get(code);
        if (index == null) {
            int i = format.getLegacyNewIndex();
            // A legacy number is kept only when it is below 50 and no other code uses it yet;
            // otherwise the number is 164 plus the count of formats so far, so after one kept
            // built-in entry the first custom code gets 165.
            if (i < 0 || i >= 50 || formats.containsValue(Integer.valueOf(i))) {
                i = 164 + formats.size();
            }
            index = Integer.valueOf(i);
            formats.put(code, index);
        }
        return index.intValue();
    }

    /** The number of the cell format record of format; equal formats share one. */
    private int xfIndex(AS format) {
        // Lookup by object identity spares a second packing of the same AS object.
        Integer known = (Integer) xfByFormat.get(format);
        if (known != null) {
            return known.intValue();
        }
        E_2 b = format.m_border;
        byte[] xf = new byte[20];
        put(xf, 0, fontIndex(format.m_font));
        put(xf, 2, formatIndex(format.m_valueFormat));
        // Locked goes in bit 0 and hidden in bit 1.
        put(xf, 4, (format.m_bLocked ? 1 : 0) | (format.m_bHidden ? 2 : 0));
        // Horizontal alignment is clamped to 0..7, wrap is bit 3, and the low three bits of the
        // vertical alignment take bits 4 to 6.
        xf[6] = (byte) (Math.max(0, Math.min(format.getHorizontalAlignment(), 7)) | (format.m_bWrap ? 0x08 : 0)
                | (format.m_eVAlignment & 7) << 4);
        // 91 becomes 255 and a negative angle becomes 90 minus it (-45 gives 135); any other value
        // is stored as is.
        xf[7] = (byte) (format.m_eOrientation == 91 ? 255 : format.m_eOrientation < 0 ? 90 - format.m_eOrientation : format.m_eOrientation);
        // The indent is capped at 15 so it fits the low four bits under the shrink and merge
        // flags.
        xf[8] = (byte) (Math.min(format.getIndent(), 15) | (format.m_bShrinkToFit ? 0x10 : 0) | (format.m_bMergeCells ? 0x20 : 0));
        xf[9] = (byte) ((format.m_bUseFormat ? 0x04 : 0) | (format.m_bUseFont ? 0x08 : 0) | (format.m_bUseAlignmentAndWrap ? 0x10 : 0)
                | (format.m_bUseBorder ? 0x20 : 0) | (format.m_bUsePattern ? 0x40 : 0) | (format.m_bUseLockedAndHidden ? 0x80 : 0));
        // Four 4-bit line styles, then the left and right colours as 7-bit fields at bits 16 and
        // 23, then the diagonal flags at bits 30 and 31; the automatic code 64 fits in 7 bits.
        int borders = b.m_nLeftStyle & 0xF | (b.m_nRightStyle & 0xF) << 4 | (b.m_nTopStyle & 0xF) << 8 | (b.m_nBottomStyle & 0xF) << 12
                | colorIndex(b.m_nLeftColor, 64) << 16 | colorIndex(b.m_nRightColor, 64) << 23 | (b.m_bDiagonalDown ? 1 << 30 : 0)
                | (b.m_bDiagonalUp ? 1 << 31 : 0);
        putInt(xf, 10, borders);
        // The pattern is written only when it is used and lies between 1 and 18; otherwise 0.
        int pattern = format.m_bUsePattern && format.m_nFillPattern > 0 && format.m_nFillPattern < 19 ? format.m_nFillPattern : 0;
        // Top, bottom and diagonal colours take 7 bits each, followed by the diagonal style at bit
        // 21 and the pattern at bit 26.
        putInt(xf, 14, colorIndex(b.m_nTopColor, 64) | colorIndex(b.m_nBottomColor, 64) << 7 | colorIndex(b.m_nDiagonalColor, 64) << 14
                | (b.m_nDiagonalStyle & 0xF) << 21 | pattern << 26);
        // Foreground falls back to 64 and background to 65 when their colour is null.
        put(xf, 18, colorIndex(format.m_nFGColor, 64) | colorIndex(format.m_nBGColor, 65) << 7);
        // ISO-8859-1 maps each byte to exactly one char, so the key stands for all 20 bytes, and
        // distinct AS objects with equal bytes share one record.
        String key = new String(xf, java.nio.charset.StandardCharsets.ISO_8859_1);
        Integer index = (Integer) xfByBytes.get(key);
        if (index == null) {
            // A new body gets STYLE_XFS plus its position in xfs: the first one is 15.
            index = Integer.valueOf(STYLE_XFS + xfs.size());
            xfs.add(xf);
            xfByBytes.put(key, index);
        }
        xfByFormat.put(format, index);
        return index.intValue();
    }

    /**
     * Stores the low 16 bits of value little-endian at at and at + 1.
     */
    private static void put(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }

    /**
     * Every call counts one use in stringCount, while a text gets its number only on first sight
     * (0, 1, 2 and so on).
     */
    private int stringIndex(String text) {
        stringCount++;
        Integer index = (Integer) strings.get(text);
        if (index == null) {
            index = Integer.valueOf(strings.size());
            strings.put(text, index);
        }
        return index.intValue();
    }

    private void writeNames(CI_2 r) throws IOException {
        for (int i = 0; i < book.getDefinedNameCount(); i++) {
            XD name = book.getDefinedName(i);
            // Names without a formula produce no record.
            if (name.getFormula() == null) {
                continue;
            }
            int builtin = -1;
            // The name is compared with all 14 built-in names; when several match, the last one
            // wins.
            for (int k = 0; k < 14; k++) {
                if (XD.builtinName(k).equalsIgnoreCase(name.getName())) {
                    builtin = k;
                }
            }
            // The formula is prepared before the record starts because its token length goes into
            // the header.
            int length = r.prepareFormula(name.getFormula(), 0, 0, 0);
            r.start(NAME);
            r.putShort((short) ((name.isHidden() ? 1 : 0) | (name.isFunction() ? 2 : 0) | (name.isProc() ? 8 : 0)
                    | (builtin >= 0 ? 0x20 : 0)));
            r.put(0);
            // A built-in name is stored as a one-unit code; any other name stores its character
            // count.
            r.put(builtin >= 0 ? 1 : name.getName().length());
            r.putShort((short) length);
            r.putShort((short) 0);
            // A sheet-level name stores its sheet number plus one, and 0 marks a name that belongs
            // to the whole book.
            r.putShort((short) (name.m_sheet != null ? name.m_sheet.getSheetNumber() + 1 : 0));
            r.putInt(0);
            // This flag matches the characters written below as 16-bit units.
            r.put(1);
            if (builtin >= 0) {
                r.putShort((short) builtin);
            } else {
                for (int k = 0; k < name.getName().length(); k++) {
                    r.putShort((short) name.getName().charAt(k));
                }
            }
            r.writeFormula();
            r.write();
        }
    }

    private byte[] writeSheet(Worksheet sheet, int index) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CI_2 r = new CI_2(bytes);
        bof(r, 0x10);
        int defWidth = sheet.getDefaultColWidth();
        // Runs of adjacent columns with the same width and hidden state share one record, and
        // visible columns of default width are skipped: columns 2 to 4 at a custom width give a
        // single record 2..4, and the loop then resumes at 5.
        for (int col = 0; col <= T.GK.MAX_COL; col++) {
            int width = sheet.getColWidth(col);
            boolean hidden = sheet.isColHidden(col);
            if (width == defWidth && !hidden) {
                continue;
            }
            int last = col;
            while (last < T.GK.MAX_COL && sheet.getColWidth(last + 1) == width && sheet.isColHidden(last + 1) == hidden) {
                last++;
            }
            r.start(COLINFO);
            r.putShort((short) col);
            r.putShort((short) last);
            r.putShort((short) width);
            // STYLE_XFS is the default format's cell format, which writeBook registered first.
            r.putShort((short) STYLE_XFS);
            r.putShort((short) (hidden ? 1 : 0));
            r.putShort((short) 0);
            r.write();
            col = last;
        }
        int lastRow = sheet.getLastRow();
        int lastCol = sheet.getLastCol();
        // Rows and columns are stored as 0 up to one past the last used one.
        r.start(DIMENSIONS);
        r.putInt(0);
        r.putInt(lastRow + 1);
        r.putShort((short) 0);
        r.putShort((short) (lastCol + 1));
        r.putShort((short) 0);
        r.write();
        // Only rows with a custom height or hidden rows get a ROW record.
        for (int row = 0; row < sheet.getRowCount(); row++) {
            boolean custom = !sheet.isRowHeightAutomatic(row);
            boolean hidden = sheet.isRowHidden(row);
            if (!custom && !hidden) {
                continue;
            }
            r.start(ROW);
            r.putShort((short) row);
            r.putShort((short) 0);
            r.putShort((short) 0);
            r.putShort((short) sheet.getRowHeight(row));
            r.putInt(0);
            // Custom height sets 0x40 and hidden sets 0x20, and the cell format number sits from
            // bit 16 up.
            r.putInt(0x100 | (custom ? 0x40 : 0) | (hidden ? 0x20 : 0) | STYLE_XFS << 16);
            r.write();
        }
        for (int row = 0; row < sheet.getRowCount(); row++) {
            KG cells = sheet.getRow(row);
            if (cells == null) {
                continue;
            }
            // The start column is clamped at 0 and the end column cell2 is included; empty slots
            // are skipped.
            for (int col = Math.max(cells.getCell1(), 0); col <= cells.getCell2(); col++) {
                DC cell = cells.getCell(col);
                if (cell != null) {
                    writeCell(r, sheet, cell, row, col);
                }
            }
        }
        r.start(WINDOW2);
        boolean active = index == book.viewOptions.getActiveSheetIndex();
        // The active sheet gets the extra 0x600 bits on top of the fixed display flags.
        r.putShort((short) (0xB6 | (active ? 0x600 : 0)));
        r.putShort((short) 0);
        r.putShort((short) 0);
        r.putInt(64);
        r.putShort((short) 0);
        r.putShort((short) 0);
        r.putInt(0);
        r.write();
        if (sheet.hasMergedCells()) {
            r.start(MERGECELLS);
            // The merges are collected first because their count comes before the ranges in the
            // record.
            ArrayList merges = new ArrayList();
            P.RTree.Iterator it = sheet.getMergedCellsIterator();
            for (MergedCell m = (MergedCell) it.getNext(); m != null; m = (MergedCell) it.getNext()) {
                merges.add(m);
            }
            r.putShort((short) merges.size());
            for (int i = 0; i < merges.size(); i++) {
                MergedCell m = (MergedCell) merges.get(i);
                r.putShort((short) m.getRow1());
                r.putShort((short) m.getRow2());
                r.putShort((short) m.getCol1());
                r.putShort((short) m.getCol2());
            }
            r.write();
        }
        // |= keeps the flag set across sheets once any sheet sets it.
        lostData |= sheet.getDrawingImpl().getShapeCount() > 0 || sheet.getPivotRangeCount() > 0
                || sheet.getConditionalFormatInfoCount() > 0 || sheet.getValidationCount() > 0;
        r.start(EOF);
        r.write();
        return bytes.toByteArray();
    }

    private void writeCell(CI_2 r, Worksheet sheet, DC cell, int row, int col) throws Exception {
        // The cell format is registered for every cell, including blanks.
        int xf = xfIndex(cell.m_format);
        if (cell.isFormula()) {
            // asking for the type brings the result up to date
            sheet.getType(row, col);
            // The formula is prepared relative to the cell's own row and column.
            int length = r.prepareFormula(cell.getFormula(), row, col, 0);
            r.start(FORMULA);
            r.putShort((short) row);
            r.putShort((short) col);
            r.putShort((short) xf);
            // the result: a number, or a tag for a text, logical or error result
            if (cell.isNumber()) {
                r.putDouble(cell.m_nNumber);
            } else {
                // Non-empty text gives 0, logical 1, error 2, and empty text or anything else 3.
                int kind = cell.isText() ? (cell.getText().length() > 0 ? 0 : 3) : cell.isLogical() ? 1 : cell.isError() ? 2 : 3;
                r.put(kind);
                r.put(0);
                r.put(kind == 1 ? (int) cell.m_nNumber : kind == 2 ? DC.cvtToExcelError(cell.getError()) : 0);
                r.put(0);
                r.putShort((short) 0);
                // The trailing 0xFFFF marks the 8 result bytes as a tag rather than a number.
                r.putShort((short) -1);
            }
            r.putShort((short) 0);
            r.putInt(0);
            r.putShort((short) length);
            r.writeFormula();
            r.write();
            // A non-empty text result follows in its own STRING record.
            if (cell.isText() && cell.getText().length() > 0) {
                r.start(STRING);
                r.writeString(cell.getText());
                r.write();
            }
            return;
        }
        if (cell.isNumber()) {
            r.start(NUMBER);
            r.putShort((short) row);
            r.putShort((short) col);
            r.putShort((short) xf);
            r.putDouble(cell.m_nNumber);
        } else if (cell.isText()) {
            r.start(LABELSST);
            r.putShort((short) row);
            r.putShort((short) col);
            r.putShort((short) xf);
            r.putInt(stringIndex(cell.getText()));
        } else if (cell.isLogical() || cell.isError()) {
            r.start(BOOLERR);
            r.putShort((short) row);
            r.putShort((short) col);
            r.putShort((short) xf);
            // A logical cell stores its m_nNumber value and an error cell stores its converted
            // error code; the next byte tells the two apart.
            r.put(cell.isLogical() ? (int) cell.m_nNumber : DC.cvtToExcelError(cell.getError()));
            r.put(cell.isError() ? 1 : 0);
        } else {
            r.start(BLANK);
            r.putShort((short) row);
            r.putShort((short) col);
            r.putShort((short) xf);
        }
        r.write();
    }

    private final UI book;
    private final D_2 stream;
    private final boolean template;
    private final boolean macros;
    /**
     * Holds the globals while writeBook runs and the whole stream once it ends, until
     * releaseStream resets it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean lostData;
    /**
     * The FONT list in write order; position 0 is the book's default font.
     */
    private final ArrayList fonts = new ArrayList();
    /**
     * Format code mapped to its number, in first-use order.
     */
    private final Map formats = new LinkedHashMap();
    /**
     * Packed 20-byte cell format bodies; entry i is record STYLE_XFS + i.
     */
    private final ArrayList xfs = new ArrayList();
    /**
     * Maps the byte key of a body to its record number, so bodies with equal bytes share one
     * record.
     */
    private final HashMap xfByBytes = new HashMap();
    /**
     * Caches the record number by AS object identity.
     */
    private final IdentityHashMap xfByFormat = new IdentityHashMap();
    /**
     * Distinct texts mapped to their shared string number, in first-seen order.
     */
    private final Map strings = new LinkedHashMap();
    private int stringCount;
}
