package T;

import CI.GS;
import app.core.ResourceException;
import app.shape.BookStreamWriter;
import app.shape.KG;
import app.shape.Worksheet;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reading of a legacy workbook stream: the global records (fonts, number formats, cell
 * formats, palette, sheets, names, shared strings) and each sheet's columns, rows, cells,
 * formulas and merges go into the book; readers of parts of the book (the pivot tables) are
 * handed the records the sheet reader does not know, and are told when the book is read.
 */
public class HI {
    /**
     * A reader of the records of one part of the book.
     */
    public interface SubReader {
        /**
         * Reads the record of the type, the sheet being read; false when the record is not one of
         * this reader's.
         */
        boolean read(int type, Worksheet sheet) throws Exception;

        void onBookFinished() throws ResourceException;
    }

    private static final int LABEL = 0x204, RK = 0x27E, MULRK = 0xBD, MULBLANK = 0xBE, SHRFMLA = 0x4BC, ARRAY = 0x221;

    private final UI book;
    private final II_2 in;
    private final ArrayList subReaders = new ArrayList();
    private final ArrayList fonts = new ArrayList();
    private final ArrayList formats = new ArrayList();
    private final ArrayList strings = new ArrayList();
    private final ArrayList sheetNames = new ArrayList();
    // the formulas of the shared and array formulas read, by their first cell (row, col << 16)
    private final HashMap sharedFormulas = new HashMap();
    private int activeSheet;

    public HI(UI book, InputStream stream) {
        this.book = book;
        in = new II_2(stream, book.getCalcEngine().getReader(book, (short)5, false));
        subReaders.add(new W.JI(book, in));
    }

    /** Reads the "Workbook" stream of the storage, whose other streams hold the pivot caches. */
    public HI(UI book, K.ZZ storage) throws IOException {
        this(book, new ByteArrayInputStream(storage.openStream("Workbook", 16).toByteArray()));
        in.m_storage = storage;
    }

    /**
     * The stream does not hold what its records promise.
     */
    public static void throwCorruptFile() throws CI.OC {
        throw new CI.OC();
    }

    /** Reads the stream into the book, which starts empty. */
    public void read() throws Exception {
        // the names of the sheets and of the defined names go first, as a name's formula or a pivot
        // cache's source may use one stored after it
        readGlobals(true);
        makeSheets();
        in.rewind();
        readGlobals(false);
        int type;
        for (int i = 0; i < sheetNames.size(); i++) {
            if (in.nextRecord() != BookStreamWriter.BOF)
                throwCorruptFile();
            final Worksheet sheet = book.getSheetImpl(i);
            // an embedded chart is a substream of its own, with its own begin and end records
            int depth = 0;
            while ((type = in.nextRecord()) != BookStreamWriter.EOF || depth > 0) {
                if (type < 0)
                    throwCorruptFile();
                if (type == BookStreamWriter.BOF)
                    depth++;
                else if (type == BookStreamWriter.EOF)
                    depth--;
                else if (depth == 0)
                    readSheet(type, sheet);
            }
        }
        book.viewOptions.setActiveSheetIndexRaw(activeSheet, null);
        for (int i = 0; i < subReaders.size(); i++)
            ((SubReader)subReaders.get(i)).onBookFinished();
        in.getCalcReader().finishGlobals();
    }

    // The global records; with names, only the names of the sheets and of the defined names.
    private void readGlobals(final boolean names) throws Exception {
        if (in.nextRecord() != BookStreamWriter.BOF)
            throwCorruptFile();
        int type;
        while ((type = in.nextRecord()) != BookStreamWriter.EOF) {
            if (type < 0)
                throwCorruptFile();
            if (type == BookStreamWriter.NAME)
                readName(names);
            // the sheet list is read with the names only
            else if (names == (type == BookStreamWriter.BOUNDSHEET))
                readGlobal(type);
        }
    }

    private void makeSheets() throws ResourceException {
        if (book.getSheetCount() >= sheetNames.size())
            return;
        book.setNumSheets(sheetNames.size());
        // the default names go first, so that no name read clashes with one of them
        for (int i = 0; i < sheetNames.size(); i++)
            book.getSheetImpl(i).setPrevSheetName(null, false, false);
        for (int i = 0; i < sheetNames.size(); i++)
            book.getSheetImpl(i).setName((String)sheetNames.get(i));
    }

    private void readGlobal(final int type) throws Exception {
        switch (type) {
        case BookStreamWriter.WINDOW1:
            in.skip(10);
            activeSheet = in.getWord();
            break;
        case BookStreamWriter.FONT: {
            final P.T_2 font = new P.T_2(book.getGroup());
            font.m_nHeight = in.getWord();
            final int flags = in.getWord();
            font.m_bItalic = (flags & 0x02) != 0;
            font.m_bStrikeout = (flags & 0x08) != 0;
            font.m_bShadow = (flags & 0x20) != 0;
            final int color = in.getWord();
            font.setColor(new P.SZ(color == 0x7FFF ? 0 : color));
            font.m_bBold = in.getWord() >= 700;
            in.skip(2);
            font.m_bUnderline = in.get() != 0;
            in.skip(1);
            font.m_iCharSet = in.get();
            in.skip(1);
            font.m_name = in.readString(in.get());
            fonts.add(font);
            break;
        }
        case BookStreamWriter.FORMAT: {
            final int index = in.getWord();
            final GS format = valueFormat(index);
            format.parse(book.getGroup(), new CI.XJ(book.getGroup(), new CI.R_2(in.getString())), null,
                         book.getGroup().getBasicLocaleInfo(1073741825));
            break;
        }
        case BookStreamWriter.XF:
            readFormat();
            break;
        case BookStreamWriter.PALETTE: {
            final int count = in.getWord();
            for (int i = 0; i < count; i++) {
                final int rgb = in.get() << 16 | in.get() << 8 | in.get();
                in.skip(1);
                book.getPalette().setRGB(8 + i, rgb);
            }
            break;
        }
        case BookStreamWriter.BOUNDSHEET:
            in.skip(6);
            sheetNames.add(in.readString(in.get()));
            break;
        case BookStreamWriter.EXTERNSHEET:
            in.m_sheets = new int[in.getWord()];
            for (int i = 0; i < in.m_sheets.length; i++) {
                in.skip(2);
                in.m_sheets[i] = in.getWord();
                in.skip(2);
            }
            break;
        case BookStreamWriter.SST: {
            in.skip(4);
            final int count = in.getInt();
            for (int i = 0; i < count; i++) {
                final int length = in.getWord();
                final int flags = in.get();
                final int runs = (flags & 0x08) != 0 ? in.getWord() : 0;
                final int ext = (flags & 0x04) != 0 ? in.getInt() : 0;
                strings.add(in.readChars(length, (flags & 1) != 0));
                in.skip(runs * 4 + ext);
            }
            break;
        }
        default:
            for (int i = 0; i < subReaders.size(); i++)
                if (((SubReader)subReaders.get(i)).read(type, null))
                    break;
        }
    }

    private GS valueFormat(final int index) {
        for (int i = 0; i <= index; i++)
            if (book.getValueFormat(i) == null)
                book.makeValueFormat(i, i, false);
        return book.getValueFormat(index);
    }

    // A cell format record; the style formats before the first cell format are left out.
    private void readFormat() {
        final AS format = new AS();
        // font number 4 is never used
        final int font = in.getWord();
        final int fontIndex = font < 4 ? font : font - 1;
        format.setFont(fontIndex < fonts.size() ? book.newFont((P.T_2)fonts.get(fontIndex)) : book.getDefaultFont());
        format.I(valueFormat(in.getWord()));
        format.setValidationRule(book.getDefaultValidationRule());
        final int protection = in.getWord();
        format.m_bLocked = (protection & 1) != 0;
        format.m_bHidden = (protection & 2) != 0;
        final int align = in.get();
        format.setHorizontalAlignment((short)(align & 7));
        format.m_bWrap = (align & 0x08) != 0;
        format.m_eVAlignment = (short)(align >> 4 & 7);
        final int rotation = in.get();
        format.m_eOrientation = (short)(rotation == 255 ? 91 : rotation > 90 ? 90 - rotation : rotation);
        final int indent = in.get();
        format.setIndent(indent & 0x0F);
        format.m_bShrinkToFit = (indent & 0x10) != 0;
        format.m_bMergeCells = (indent & 0x20) != 0;
        final int used = in.get();
        format.m_bUseFormat = (used & 0x04) != 0;
        format.m_bUseFont = (used & 0x08) != 0;
        format.m_bUseAlignmentAndWrap = (used & 0x10) != 0;
        format.m_bUseBorder = (used & 0x20) != 0;
        format.m_bUsePattern = (used & 0x40) != 0;
        format.m_bUseLockedAndHidden = (used & 0x80) != 0;
        final int borders = in.getInt();
        final P.E_2 b = format.m_border;
        b.m_nLeftStyle = (byte)(borders & 0xF);
        b.m_nRightStyle = (byte)(borders >> 4 & 0xF);
        b.m_nTopStyle = (byte)(borders >> 8 & 0xF);
        b.m_nBottomStyle = (byte)(borders >> 12 & 0xF);
        b.m_nLeftColor = new P.SZ(borders >> 16 & 0x7F);
        b.m_nRightColor = new P.SZ(borders >> 23 & 0x7F);
        b.m_bDiagonalDown = (borders & 1 << 30) != 0;
        b.m_bDiagonalUp = (borders & 1 << 31) != 0;
        final int more = in.getInt();
        b.m_nTopColor = new P.SZ(more & 0x7F);
        b.m_nBottomColor = new P.SZ(more >> 7 & 0x7F);
        b.m_nDiagonalColor = new P.SZ(more >> 14 & 0x7F);
        b.m_nDiagonalStyle = (byte)(more >> 21 & 0xF);
        final int colors = in.getWord();
        format.setPattern(more >> 26 & 0x3F, new P.SZ(colors & 0x7F), new P.SZ(colors >> 7 & 0x7F));
        formats.add((protection & 4) != 0 ? null : book.newFormat(format));
    }

    // The cell format of the number; the style formats come first and are not the cells' own.
    private AS format(final int xf) {
        final AS format = xf < formats.size() ? (AS)formats.get(xf) : null;
        return format != null ? format : book.getDefaultFormat();
    }

    // A defined name; with names, only its name goes into the names formulas use.
    private void readName(final boolean names) throws Exception {
        makeSheets();
        final int flags = in.getWord();
        in.skip(1);
        final int length = in.get();
        final int formulaLength = in.getWord();
        in.skip(2);
        final int sheet = in.getWord();
        in.skip(4);
        final String name = (flags & 0x20) != 0 ? XD.builtinName(in.readChars(length, (in.get() & 1) != 0).charAt(0))
                                                : in.readString(length);
        final Worksheet scope = sheet > 0 ? book.getSheetImpl(sheet - 1) : null;
        if (names) {
            in.m_names.add(new Z.NameToken(name, scope));
            return;
        }
        final RZ formula = in.I(book.getSheetImpl(0), 0, 0, in.B, formulaLength, formulaLength, 0);
        book.setDefinedName(scope != null ? scope : book.getSheetImpl(0), formula, name, scope == null, (flags & 1) != 0);
    }

    private void readSheet(final int type, final Worksheet sheet) throws Exception {
        switch (type) {
        case BookStreamWriter.COLINFO: {
            final int col1 = in.getWord(), col2 = Math.min(in.getWord(), GK.MAX_COL), width = in.getWord();
            in.skip(2);
            sheet.setColWidth(col1, col2, width, false);
            if ((in.getWord() & 1) != 0)
                sheet.setColHidden(col1, col2, true);
            break;
        }
        case BookStreamWriter.ROW: {
            final int row = in.getWord();
            in.skip(4);
            final int height = in.getWord() & 0x7FFF;
            in.skip(4);
            final int flags = in.getInt();
            if ((flags & 0x40) != 0)
                sheet.setRowHeight(row, row, height, false, false);
            if ((flags & 0x20) != 0)
                sheet.setRowHidden(row, row, true);
            break;
        }
        case BookStreamWriter.NUMBER: {
            final DC cell = cell(sheet);
            cell.setValue(in.getDouble());
            break;
        }
        case RK: {
            final DC cell = cell(sheet);
            cell.setValue(rk(in.getInt()));
            break;
        }
        case MULRK: {
            final int row = in.getWord(), col = in.getWord();
            for (int c = col; in.B + 6 <= in.limit() - 2; c++) {
                final DC cell = put(sheet, row, c, new DC(sheet, format(in.getWord())));
                cell.setValue(rk(in.getInt()));
            }
            break;
        }
        case BookStreamWriter.LABELSST: {
            final DC cell = cell(sheet);
            cell.setValue(new CI.R_2((String)strings.get(in.getInt())));
            break;
        }
        case LABEL: {
            final DC cell = cell(sheet);
            cell.setValue(new CI.R_2(in.getString()));
            break;
        }
        case BookStreamWriter.BOOLERR: {
            final DC cell = cell(sheet);
            final int value = in.get();
            if (in.get() != 0)
                cell.setError(DC.cvtFromExcelError((short)value));
            else
                cell.setValue(value != 0);
            break;
        }
        case BookStreamWriter.BLANK:
            cell(sheet);
            break;
        case MULBLANK: {
            final int row = in.getWord(), col = in.getWord();
            for (int c = col; in.B + 2 <= in.limit() - 2; c++)
                put(sheet, row, c, new DC(sheet, format(in.getWord())));
            break;
        }
        case BookStreamWriter.FORMULA:
            readFormula(sheet);
            break;
        case BookStreamWriter.MERGECELLS: {
            final int count = in.getWord();
            for (int i = 0; i < count; i++) {
                final int row1 = in.getWord(), row2 = in.getWord(), col1 = in.getWord(), col2 = in.getWord();
                sheet.mergeCellsDirect(row1, col1, row2, col2, false);
            }
            break;
        }
        default:
            for (int i = 0; i < subReaders.size(); i++)
                if (((SubReader)subReaders.get(i)).read(type, sheet))
                    break;
        }
    }

    // The cell of a record that starts with its row, column and format.
    private DC cell(final Worksheet sheet) {
        final int row = in.getWord(), col = in.getWord();
        return put(sheet, row, col, new DC(sheet, format(in.getWord())));
    }

    private static DC put(final Worksheet sheet, final int row, final int col, final DC cell) {
        final KG cells = sheet.initRow(row);
        cells.growCells(col);
        cells.setCell(col, cell);
        return cell;
    }

    // A number packed into 30 bits: an integer or the high bits of a double, perhaps times 100.
    private static double rk(final int rk) {
        final double value = (rk & 2) != 0 ? rk >> 2 : Double.longBitsToDouble((long)(rk & 0xFFFFFFFC) << 32);
        return (rk & 1) != 0 ? value / 100 : value;
    }

    private void readFormula(final Worksheet sheet) throws Exception {
        final int row = in.getWord(), col = in.getWord();
        final AS format = format(in.getWord());
        final int start = in.B;
        final double number = in.getDouble();
        // a result that is not a number has its kind in the first byte and ends in 0xFFFF
        final boolean tagged = Double.doubleToRawLongBits(number) >>> 48 == 0xFFFF;
        in.B = start;
        final int kind = in.get();
        in.skip(1);
        final int value = in.get();
        in.B = start + 8;
        in.skip(6);
        final int length = in.getWord();
        RZ formula = in.I(sheet, row, col, in.B, length, length, 0);
        // tExp: a cell of a shared or array formula, which the record after its first cell holds
        if (in.get() == 0x01) {
            final Integer first = Integer.valueOf(in.getInt());
            if (in.peekRecord() == SHRFMLA || in.peekRecord() == ARRAY) {
                final boolean array = in.nextRecord() == ARRAY;
                final int row1 = in.getWord(), row2 = in.getWord(), col1 = in.get(), col2 = in.get();
                in.skip(array ? 6 : 2);
                final int n = in.getWord();
                final RZ shared = in.I(sheet, row, col, in.B, n, n, 0);
                if (array)
                    ((Z.EI)shared).setArrayRange(book.getCalcEngine(), row1, col1, row2, col2);
                sharedFormulas.put(first, shared);
            }
            if (sharedFormulas.containsKey(first))
                formula = (RZ)sharedFormulas.get(first);
        }
        final DC cell = sheet.newCalcCell(row, col, false, true, false);
        cell.setFormula(formula);
        cell.setFormat(format);
        if (!tagged)
            cell.setValue(number);
        else if (kind == 0 && in.peekRecord() == BookStreamWriter.STRING) {
            in.nextRecord();
            cell.setValue(new CI.R_2(in.getString()));
        }
        else if (kind == 1)
            cell.setValue(value != 0);
        else if (kind == 2)
            cell.setError(DC.cvtFromExcelError((short)value));
        else if (kind == 3)
            cell.setValue(new CI.R_2(""));
    }
}
