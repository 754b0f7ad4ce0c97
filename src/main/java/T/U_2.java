package T;

/**
 * Reads a cell or area reference from a parser: A1 style ("B3", "$B$3:C4", whole columns "$b:$b",
 * whole rows "3:5") and, when asked, R1C1 style ("R2C2", "R2C2:R3C4"). After a read, I tells
 * whether two references (an area) were read, C and B hold their rows and columns, and Z how
 * each is absolute: 0 not, 1 column only, 2 row only, 3 both.
 */
public class U_2 {
    boolean I;
    final int[] C = new int[2];
    final int[] B = new int[2];
    final int[] Z = new int[2];
    private char[] chars;
    private int pos;
    private int end;

    /**
     * Reads a reference at the parser's position and moves the position past it; false (the
     * position unchanged) when there is none.
     */
    boolean cvtArea(CI.XJ parser, boolean r1c1) {
        chars = parser.m_chars;
        end = parser.m_nLength;
        int start = parser.m_nNext;
        pos = start;
        if ((r1c1 && readR1C1()) || readA1()) {
            parser.m_nNext = pos;
            return true;
        }
        parser.m_nNext = start;
        return false;
    }

    private boolean readR1C1() {
        int start = pos;
        if (!readRC(0)) {
            pos = start;
            return false;
        }
        I = false;
        int afterFirst = pos;
        if (pos < end && chars[pos] == ':') {
            pos++;
            if (readRC(1)) {
                I = true;
                return true;
            }
            pos = afterFirst;
        }
        return true;
    }

    private boolean readRC(int ref) {
        if (pos >= end || Character.toUpperCase(chars[pos]) != 'R') {
            return false;
        }
        pos++;
        int row = readNumber();
        if (row < 1 || row - 1 > GK.MAX_ROW || pos >= end || Character.toUpperCase(chars[pos]) != 'C') {
            return false;
        }
        pos++;
        int col = readNumber();
        if (col < 1 || col - 1 > GK.MAX_COL) {
            return false;
        }
        C[ref] = row - 1;
        B[ref] = col - 1;
        Z[ref] = 3;
        return true;
    }

    private boolean readA1() {
        int start = pos;
        int kind = readPart(0);
        if (kind == 0) {
            pos = start;
            return false;
        }
        int afterFirst = pos;
        I = false;
        if (pos < end && chars[pos] == ':') {
            pos++;
            int second = readPart(1);
            if (second == kind) {
                I = true;
            } else {
                pos = afterFirst;
            }
        }
        if (!I && kind != 3) {
            // A whole column or row needs its pair.
            pos = start;
            return false;
        }
        if (kind == 1) {
            C[0] = 0;
            C[1] = GK.MAX_ROW;
        } else if (kind == 2) {
            B[0] = 0;
            B[1] = GK.MAX_COL;
        }
        return true;
    }

    /**
     * Reads a cell (3), a column (1) or a row (2) into reference ref; 0 when none.
     */
    private int readPart(int ref) {
        boolean colAbs = pos < end && chars[pos] == '$';
        if (colAbs) {
            pos++;
        }
        int col = -1;
        while (pos < end && Character.isLetter(chars[pos]) && chars[pos] < 128) {
            col = (int) Math.min((col + 1) * 26L + Character.toUpperCase(chars[pos]) - 'A', GK.MAX_COL + 1L);
            pos++;
        }
        if (col < 0 && colAbs) {
            colAbs = false;
            pos--;
        }
        boolean rowAbs = pos < end && chars[pos] == '$';
        if (rowAbs) {
            pos++;
        }
        int row = readNumber() - 1;
        if (col > GK.MAX_COL || row > GK.MAX_ROW) {
            return 0;
        }
        if (col >= 0 && row >= 0) {
            C[ref] = row;
            B[ref] = col;
            Z[ref] = (colAbs ? 1 : 0) + (rowAbs ? 2 : 0);
            return 3;
        }
        if (col >= 0 && !rowAbs) {
            B[ref] = col;
            Z[ref] = colAbs ? 1 : 0;
            return 1;
        }
        if (row >= 0 && !colAbs) {
            C[ref] = row;
            Z[ref] = rowAbs ? 2 : 0;
            return 2;
        }
        return 0;
    }

    // A decimal number, or 0 when there are no digits.
    private int readNumber() {
        long value = 0;
        boolean any = false;
        while (pos < end && chars[pos] >= '0' && chars[pos] <= '9') {
            value = Math.min(value * 10 + chars[pos] - '0', Integer.MAX_VALUE);
            pos++;
            any = true;
        }
        return any ? (int) value : 0;
    }
}
