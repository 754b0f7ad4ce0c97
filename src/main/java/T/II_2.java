package T;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import app.shape.Worksheet;
import Z.EI;
import Z.TC;

/**
 * Reads the records of a stream of the legacy file format: nextRecord loads the next record and
 * gives its type; the get and read methods take its data in order (little-endian). B is the offset
 * of the next byte of the record. Formulas are decoded from the format's tokens back into a Z.EI
 * seen from the given cell. The continue records after a record are joined to it; a string whose
 * characters go on in a continue record has a new flag byte there.
 */
public class II_2 {
    private static final byte[] s_errorCodes = {0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A};
    // what readToken gives for a token that adds nothing to the formula
    private static final TC s_none = new Z.MissArgToken();

    private final InputStream m_in;
    private final WZ m_calcReader;
    private byte[] m_data = new byte[0];
    private int m_length;
    /** The header of the record after the current one, once peeked: type, length; -1 at the end. */
    private int m_nextType = -2, m_nextLength;
    // where the joined continue records begin in the data
    private int[] m_breaks = new int[0];
    public int B;
    // the file's storage, which holds the pivot cache streams; null when not given
    K.ZZ m_storage;
    // the sheet of each entry of the book's EXTERNSHEET record, once read
    int[] m_sheets;
    // the book's defined names in their order, as name tokens
    final ArrayList m_names = new ArrayList();
    // where the data of the formula's next array or memory token is, after its tokens
    private int m_extra;

    public II_2(final InputStream in, final WZ calcReader) {
        m_in = in;
        m_calcReader = calcReader;
    }

    /** The calc engine's reader of the book being read. */
    public WZ getCalcReader() {
        return m_calcReader;
    }

    /**
     * The stream of the pivot cache with the number: in the file's storage "_SX_DB_CUR", the
     * stream named by the number as four hex digits. Null when this reader has no storage.
     */
    public II_2 openPivotCacheStream(final short streamId) throws IOException {
        if (m_storage == null)
            return null;
        final K.ZZ caches = m_storage.openStorage("_SX_DB_CUR", 16);
        return new II_2(new ByteArrayInputStream(caches.openStream(String.format("%04X", streamId & 0xFFFF), 16).toByteArray()), m_calcReader);
    }

    // ---- records

    /** Goes back to the start of the stream, which must take reset (as a ByteArrayInputStream does). */
    public void rewind() throws IOException {
        m_in.reset();
        m_nextType = -2;
    }

    private void readHeader() throws IOException {
        final int lo = m_in.read(), hi = m_in.read();
        if (lo < 0 || hi < 0) {
            m_nextType = -1;
            return;
        }
        m_nextType = lo | hi << 8;
        m_nextLength = m_in.read() | m_in.read() << 8;
    }

    /** The type of the next record without reading it; -1 at the end of the stream. */
    public int peekRecord() throws IOException {
        if (m_nextType == -2)
            readHeader();
        return m_nextType;
    }

    /** Loads the next record and returns its type; -1 at the end of the stream. */
    public int nextRecord() throws IOException {
        final int type = peekRecord();
        m_nextType = -2;
        if (type < 0)
            return type;
        m_length = 0;
        m_breaks = new int[0];
        readData();
        while (peekRecord() == CI_2.CONTINUE) {
            m_nextType = -2;
            final int[] breaks = new int[m_breaks.length + 1];
            System.arraycopy(m_breaks, 0, breaks, 0, m_breaks.length);
            breaks[m_breaks.length] = m_length;
            m_breaks = breaks;
            readData();
        }
        B = 0;
        return type;
    }

    // Appends the data of the record whose header was read.
    private void readData() throws IOException {
        if (m_data.length < m_length + m_nextLength) {
            final byte[] data = new byte[Math.max(m_length + m_nextLength, m_data.length * 2)];
            System.arraycopy(m_data, 0, data, 0, m_length);
            m_data = data;
        }
        int read = 0;
        while (read < m_nextLength) {
            final int n = m_in.read(m_data, m_length + read, m_nextLength - read);
            if (n < 0)
                throw new IOException();
            read += n;
        }
        m_length += m_nextLength;
    }

    /** The length of the current record, with the continue records joined to it. */
    public int limit() {
        return m_length;
    }

    public void skip(final int count) {
        B += count;
    }

    public int get() {
        return m_data[B++] & 0xFF;
    }

    public int getWord() {
        return get() | get() << 8;
    }

    public short getShort() {
        return (short)getWord();
    }

    public int getInt() {
        return getWord() | getWord() << 16;
    }

    public double getDouble() {
        long bits = 0;
        for (int i = 0; i < 8; i++)
            bits |= (long)get() << 8 * i;
        return Double.longBitsToDouble(bits);
    }

    public int readRow() {
        return getWord();
    }

    public int readCol() {
        return getWord();
    }

    // The pivot records of this format version hold words, signed shorts and bytes where later
    // versions hold ints.
    public int readExcelWordOrSXInt() {
        return getWord();
    }

    public int readExcelShortOrSXInt() {
        return getShort();
    }

    public int readExcelShortOrSXIntWithMinMaxValues() {
        return getShort();
    }

    public int readExcelUnsignedByteOrSXInt() {
        return get();
    }

    /** A string with its length before it (a word), a flag byte and the characters. */
    public String getString() {
        return readString(getWord());
    }

    /** The same as getString. */
    public String readString() {
        return getString();
    }

    /** A string of the given length: a flag byte (1: two bytes per character) and the characters. */
    public String readString(final int length) {
        return readChars(length, (get() & 1) != 0);
    }

    /** The characters of a string whose flag byte was read: wide ones take two bytes. */
    public String readChars(final int length, boolean wide) {
        final StringBuilder b = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            for (int k = 0; k < m_breaks.length; k++)
                if (m_breaks[k] == B)
                    wide = (get() & 1) != 0;
            b.append(wide ? (char)getWord() : (char)get());
        }
        return b.toString();
    }

    /**
     * Consumes a pivot table's custom format record. Its fields are not taken over: reading the
     * legacy format's cell formats is not part of this reader.
     */
    public void readCustomFormat(final app.pivot.CellFormatData format) {
        B = m_length;
    }

    // ---- formulas

    /**
     * Decodes a formula of length bytes at offset, seen from (row, col) of the sheet. The offset
     * B does not move. A token this reader does not know ends the formula with #VALUE!.
     */
    public RZ I(final Worksheet sheet, final int row, final int col, final int offset, final int length, final int dataLength, final int flags) {
        final int save = B;
        B = offset;
        final int end = offset + length;
        m_extra = end;
        TC first = null, last = null;
        while (B < end) {
            TC t = readToken(sheet, row, col);
            if (t == s_none)
                continue;
            if (t == null) {
                B = end;
                t = new Z.ErrToken((short)3);
            }
            if (last == null)
                first = t;
            else
                last.m_next = t;
            last = t;
        }
        B = save;
        return length == 0 ? null : new EI(first);
    }

    private TC readToken(final Worksheet sheet, final int row, final int col) {
        final int id = get();
        final int base = id >= 0x20 ? (id & 0x1F) | 0x20 : id;
        if (id >= 0x03 && id <= 0x15)
            return new Z.OpToken(id);
        switch (base) {
        case 0x16: return new Z.MissArgToken();
        case 0x17: return new C.VI(readString(get()));
        case 0x1C: {
            final int code = get();
            for (int i = 0; i < s_errorCodes.length; i++)
                if (s_errorCodes[i] == code)
                    return new Z.ErrToken((short)(i + 1));
            return new Z.ErrToken((short)3);
        }
        case 0x19: {
            // tAttr: a sum of one argument, or a hint the engine does without (if, choose, skip,
            // space, volatile); choose has a table of offsets
            final int kind = get(), count = getWord();
            if ((kind & 0x04) != 0)
                skip(count * 2 + 2);
            return (kind & 0x10) != 0 ? new Z.FuncToken(Z.Functions.SUM, 1, false, null) : s_none;
        }
        case 0x20: {
            // tArray: its values follow the formula's tokens, by rows
            skip(7);
            final int save = B;
            B = m_extra;
            final int cols = get() + 1, rows = getWord() + 1;
            final CI.ES array = new CI.ES();
            array.setSize(rows, cols);
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < cols; c++) {
                    final CI.AS value = array.getValue(r, c);
                    final int type = get(), at = B + 8;
                    if (type == 0x02) {
                        value.setText(getString());
                        continue;
                    }
                    if (type == 0x01)
                        value.setNumber(getDouble());
                    else if (type == 0x04)
                        value.setValue(get() != 0);
                    else if (type == 0x10)
                        value.setError(java.util.Arrays.binarySearch(s_errorCodes, (byte)get()) + 1);
                    B = at;
                }
            m_extra = B;
            B = save;
            return new Z.ArrayToken(array);
        }
        case 0x23: {
            // tName: the number of the defined name
            final int index = getWord() - 1;
            skip(2);
            final Z.NameToken name = index >= 0 && index < m_names.size() ? (Z.NameToken)m_names.get(index) : null;
            return name == null ? null : new Z.NameToken(name.m_name, name.m_sheet == sheet ? null : name.m_sheet);
        }
        case 0x26: case 0x27: case 0x28: case 0x29:
            // tMemArea, tMemErr, tMemNoMem, tMemFunc: the expression's tokens follow; the areas of
            // a tMemArea follow the formula's tokens
            if (base == 0x26)
                m_extra += 2 + 8 * (m_data[m_extra] & 0xFF | (m_data[m_extra + 1] & 0xFF) << 8);
            skip(base == 0x29 ? 2 : 6);
            return s_none;
        case 0x2A: case 0x2B: case 0x3C: case 0x3D:
            // tRefErr, tAreaErr and their 3-d forms: a reference to deleted cells
            skip(base == 0x2A ? 4 : base == 0x2B ? 8 : base == 0x3C ? 6 : 10);
            return new Z.ErrToken((short)4);
        case 0x2C: {
            // tRefN: a relative part is the offset from the cell (shared formulas)
            final int r = getWord(), c = getWord();
            final boolean rowRel = (c & 0x8000) != 0, colRel = (c & 0x4000) != 0;
            return new Z.RefToken(null, rowRel ? (short)r : r, colRel ? (byte)c : c & 0xFF, rowRel, colRel);
        }
        case 0x2D: {
            // tAreaN
            final int r1 = getWord(), r2 = getWord(), c1 = getWord(), c2 = getWord();
            final boolean r1Rel = (c1 & 0x8000) != 0, c1Rel = (c1 & 0x4000) != 0, r2Rel = (c2 & 0x8000) != 0, c2Rel = (c2 & 0x4000) != 0;
            return new Z.VC(null, r1Rel ? (short)r1 : r1, c1Rel ? (byte)c1 : c1 & 0xFF, r2Rel ? (short)r2 : r2,
                            c2Rel ? (byte)c2 : c2 & 0xFF, r1Rel, c1Rel, r2Rel, c2Rel);
        }
        case 0x1D: return new Z.BoolToken(get() != 0);
        case 0x1E: return new Z.NumToken(getWord());
        case 0x1F: return new Z.NumToken(getDouble());
        case 0x21: {
            final short func = getShort();
            final int n = Z.Functions.getName(func) != null ? Z.Functions.getMinArgs(func) : 0;
            return new Z.FuncToken(func, n, true, null);
        }
        case 0x22: {
            final int n = get() & 0x7F;
            return new Z.FuncToken((short)(getWord() & 0x7FFF), n, false, null);
        }
        case 0x24: case 0x3A: {
            final Worksheet s = base == 0x3A ? sheetAt(sheet, getWord()) : null;
            final int r = getWord(), c = getWord();
            final boolean rowRel = (c & 0x8000) != 0, colRel = (c & 0x4000) != 0;
            final int cc = c & 0xFF;
            return new Z.RefToken(s, rowRel ? r - row : r, colRel ? cc - col : cc, rowRel, colRel);
        }
        case 0x25: case 0x3B: {
            final Worksheet s = base == 0x3B ? sheetAt(sheet, getWord()) : null;
            final int r1 = getWord(), r2 = getWord(), c1 = getWord(), c2 = getWord();
            final boolean r1Rel = (c1 & 0x8000) != 0, c1Rel = (c1 & 0x4000) != 0, r2Rel = (c2 & 0x8000) != 0, c2Rel = (c2 & 0x4000) != 0;
            return new Z.VC(s, r1Rel ? r1 - row : r1, c1Rel ? (c1 & 0xFF) - col : c1 & 0xFF, r2Rel ? r2 - row : r2,
                            c2Rel ? (c2 & 0xFF) - col : c2 & 0xFF, r1Rel, c1Rel, r2Rel, c2Rel);
        }
        default:
            return null;
        }
    }

    private Worksheet sheetAt(final Worksheet sheet, int index) {
        // the index is that of an EXTERNSHEET entry
        if (m_sheets != null)
            index = index < m_sheets.length ? m_sheets[index] : -1;
        return sheet != null && index >= 0 && index < sheet.m_book.getSheetCount() ? sheet.m_book.getSheet(index) : null;
    }
}
