package T;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import Z.ArrayToken;
import Z.BoolToken;
import Z.EI;
import Z.ErrToken;
import Z.FuncToken;
import Z.IndexToken;
import Z.MissArgToken;
import Z.NameToken;
import Z.NumToken;
import Z.OpToken;
import Z.RefToken;
import Z.TC;
import Z.VC;

/**
 * Writes records of the legacy file format: start a record, put its fields (little-endian), then
 * write it with its header. Formulas are encoded as the format's tokens, with references absolute
 * and their relative parts flagged, seen from the given cell. A record longer than the format
 * allows goes on in continue records; a string is not cut in its header, and its characters go on
 * after a new flag byte.
 */
public class CI_2 {
    private static final byte[] s_errorCodes = {0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A};

    private final OutputStream m_out;
    private final ByteArrayOutputStream m_record = new ByteArrayOutputStream();
    private final ByteArrayOutputStream m_formula = new ByteArrayOutputStream();
    private int m_type;
    // the strings of the record: header start, first character and end
    private final java.util.ArrayList m_strings = new java.util.ArrayList();

    /** The most data a record holds; the rest goes into continue records. */
    public static final int MAX_DATA = 8224;
    public static final int CONTINUE = 0x3C;

    public CI_2(final OutputStream out) {
        m_out = out;
    }

    public void start(final int recordType) {
        m_type = recordType;
        m_record.reset();
        m_strings.clear();
    }

    public void put(final int value) {
        m_record.write(value);
    }

    public void putDouble(final double value) {
        final long bits = Double.doubleToLongBits(value);
        for (int i = 0; i < 8; i++)
            m_record.write((int)(bits >> 8 * i) & 0xFF);
    }

    public void putShort(final short value) {
        putShort(m_record, value);
    }

    public void putInt(final int value) {
        putShort(m_record, value);
        putShort(m_record, value >> 16);
    }

    public void writeRow(final int row) {
        putShort(m_record, row);
    }

    public void writeCol(final int col) {
        putShort(m_record, col);
    }

    /** A string: its length, a flag byte (1: two bytes per character) and the characters. */
    public void writeString(final String s) {
        final int start = m_record.size();
        putShort(m_record, s.length());
        putString(m_record, s);
        m_strings.add(new int[] {start, start + 3, m_record.size()});
    }

    /** A string with its length in one byte, as sheet and font names are written. */
    public void writeShortString(final String s) {
        m_record.write(s.length());
        putString(m_record, s);
    }

    private static void putString(final ByteArrayOutputStream b, final String s) {
        b.write(1);
        for (int i = 0; i < s.length(); i++)
            putShort(b, s.charAt(i));
    }

    private static void putShort(final ByteArrayOutputStream b, final int value) {
        b.write(value & 0xFF);
        b.write(value >> 8 & 0xFF);
    }

    /**
     * Encodes the formula (nothing for null) seen from (row, col) and returns its length;
     * writeFormula puts it into the record. Defined names and array constants, which need the
     * book's tables, are written as #NAME? and #VALUE!.
     */
    public int prepareFormula(final RZ formula, final int row, final int col, final int flags) {
        m_formula.reset();
        for (TC t = formula == null ? null : ((EI)formula).m_firstToken; t != null; t = t.m_next) {
            if (t instanceof NumToken) {
                m_formula.write(0x1F);
                final long bits = Double.doubleToLongBits(((NumToken)t).m_value);
                for (int i = 0; i < 8; i++)
                    m_formula.write((int)(bits >> 8 * i) & 0xFF);
            }
            else if (t instanceof C.VI) {
                final String s = ((C.VI)t).m_text;
                m_formula.write(0x17);
                m_formula.write(Math.min(s.length(), 255));
                putString(m_formula, s.length() > 255 ? s.substring(0, 255) : s);
            }
            else if (t instanceof BoolToken) {
                m_formula.write(0x1D);
                m_formula.write(((BoolToken)t).m_value ? 1 : 0);
            }
            else if (t instanceof ErrToken || t instanceof NameToken || t instanceof ArrayToken || t instanceof IndexToken) {
                final int e = t instanceof ErrToken ? ((ErrToken)t).m_error : t instanceof NameToken ? 5 : 3;
                m_formula.write(0x1C);
                m_formula.write(s_errorCodes[Math.max(0, Math.min(e, 7) - 1)]);
            }
            else if (t instanceof MissArgToken)
                m_formula.write(0x16);
            else if (t instanceof OpToken)
                m_formula.write(t.m_eToken);
            else if (t instanceof FuncToken) {
                final FuncToken f = (FuncToken)t;
                if (f.m_eToken == 0x21) {
                    m_formula.write(0x21);
                    putShort(m_formula, f.m_func);
                }
                else {
                    m_formula.write(0x22);
                    m_formula.write(f.m_nArgs);
                    putShort(m_formula, f.m_func);
                }
            }
            else if (t instanceof RefToken) {
                final RefToken r = (RefToken)t;
                final boolean sheet = r.m_sheet != null;
                m_formula.write(sheet ? 0x3A : 0x24);
                if (sheet)
                    putShort(m_formula, r.m_sheet.getSheetNumber());
                putShort(m_formula, r.getRow(row));
                putShort(m_formula, r.getCol(col) | (r.m_rowRel ? 0x8000 : 0) | (r.m_colRel ? 0x4000 : 0));
            }
            else if (t instanceof VC) {
                final VC a = (VC)t;
                final boolean sheet = a.m_sheet != null;
                final int[] area = new int[4];
                a.getArea(row, col, area);
                m_formula.write(sheet ? 0x3B : 0x25);
                if (sheet)
                    putShort(m_formula, a.m_sheet.getSheetNumber());
                putShort(m_formula, area[0]);
                putShort(m_formula, area[2]);
                putShort(m_formula, area[1] | (a.m_row1Rel ? 0x8000 : 0) | (a.m_col1Rel ? 0x4000 : 0));
                putShort(m_formula, area[3] | (a.m_row2Rel ? 0x8000 : 0) | (a.m_col2Rel ? 0x4000 : 0));
            }
        }
        return m_formula.size();
    }

    public void writeFormula() {
        final byte[] bytes = m_formula.toByteArray();
        m_record.write(bytes, 0, bytes.length);
        m_formula.reset();
    }

    /** Writes the record: its type, its length and its data, and the continue records it needs. */
    public void write() throws IOException {
        final byte[] data = m_record.toByteArray();
        int pos = 0;
        int type = m_type;
        boolean flag = false;
        do {
            int end = Math.min(data.length, pos + MAX_DATA - (flag ? 1 : 0));
            boolean nextFlag = false;
            for (int i = 0; end < data.length && i < m_strings.size(); i++) {
                final int[] str = (int[])m_strings.get(i);
                if (end > str[0] && end < str[1] && str[0] > pos)
                    end = str[0];
                else if (end >= str[1] && end < str[2]) {
                    end -= (end - str[1]) % 2;
                    nextFlag = true;
                }
            }
            final ByteArrayOutputStream header = new ByteArrayOutputStream();
            putShort(header, type);
            putShort(header, end - pos + (flag ? 1 : 0));
            if (flag)
                header.write(1);
            header.writeTo(m_out);
            m_out.write(data, pos, end - pos);
            pos = end;
            type = CONTINUE;
            flag = nextFlag;
        } while (pos < data.length);
        m_record.reset();
        m_strings.clear();
    }
}
