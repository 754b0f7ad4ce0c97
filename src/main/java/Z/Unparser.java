/*
 * Rebuilds formula text by walking the token chain in postfix order with a stack of strings.
 * Operands are pushed as text. Operators pop their operands and push the combined text. Function
 * tokens take their argument count from the top of the stack. References are resolved against
 * (row, col) before being written. Whatever remains on the stack is joined into the returned text.
 */
package Z;

import CI.AS;
import CI.ES;
import CI.R_2;
import T.GK;
import T.IA;
import app.core.LockableGroup;
import app.shape.Worksheet;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

/**
 * Turns a formula's tokens back into text, relative to the cell (row, col). Parentheses are
 * written where the parsed text had them.
 */
public class Unparser {
    private Unparser() {}

    public static R_2 unparse(final EI formula, final T.UI book, final int row, final int col, final IA indexSource, final LockableGroup group) {
        // Holds the text of each operand or subexpression built so far; the top is the most
        // recent.
        final ArrayList stack = new ArrayList();
        for (TC t = formula.m_firstToken; t != null; t = t.m_next) {
            if (t instanceof OpToken) {
                final OpToken op = (OpToken)t;
                // The right operand, or the only operand of a unary operator or a parenthesis, is
                // popped first; for a binary operator the left one is popped next, so "A1 B1 +"
                // becomes "A1+B1".
                final String a = pop(stack);
                if (op.m_eToken == OpToken.eUminus)
                    stack.add("-" + a);
                else if (op.m_eToken == OpToken.eUplus)
                    stack.add("+" + a);
                else if (op.m_eToken == OpToken.ePercent)
                    stack.add(a + "%");
                else if (op.m_eToken == OpToken.eParen)
                    stack.add("(" + a + ")");
                else
                    stack.add(pop(stack) + getOperatorText(op.m_eToken) + a);
            }
            else if (t instanceof FuncToken) {
                final FuncToken f = (FuncToken)t;
                // A stored name takes precedence over the name looked up from the function number.
                final StringBuilder b = new StringBuilder(f.m_name != null ? f.m_name : Functions.getName(f.m_func)).append('(');
                // The last m_nArgs entries are the arguments in their written order; with 3
                // arguments on a stack of 5, entries 2, 3 and 4 are joined with commas.
                final int first = stack.size() - f.m_nArgs;
                for (int i = first; i < stack.size(); i++) {
                    if (i > first)
                        b.append(',');
                    b.append((String)stack.get(i));
                }
                // The arguments are removed only after they have been read, and the call text then
                // replaces them.
                while (stack.size() > first)
                    stack.remove(stack.size() - 1);
                stack.add(b.append(')').toString());
            }
            else if (t instanceof IndexToken && indexSource != null) {
                final R_2 text = new R_2();
                indexSource.getUnparseText(((IndexToken)t).m_index, CI.WeightTable.getWeightTable(group), text);
                stack.add(text.toString());
            }
            else
                stack.add(getOperandText(t, book, row, col));
        }
        // A complete formula leaves a single entry; any extra entries are joined in stack order.
        final R_2 text = new R_2();
        for (int i = 0; i < stack.size(); i++)
            text.append((String)stack.get(i));
        return text;
    }

    private static String pop(final ArrayList stack) {
        // An empty stack yields "" instead of an exception, so an operator with a missing operand
        // still produces text.
        return stack.isEmpty() ? "" : (String)stack.remove(stack.size() - 1);
    }

    private static String getOperatorText(final int op) {
        switch (op) {
        case OpToken.eAdd: return "+";
        case OpToken.eSub: return "-";
        case OpToken.eMul: return "*";
        case OpToken.eDiv: return "/";
        case OpToken.ePower: return "^";
        case OpToken.eConcat: return "&";
        case OpToken.eLT: return "<";
        case OpToken.eLE: return "<=";
        case OpToken.eEQ: return "=";
        case OpToken.eGE: return ">=";
        case OpToken.eGT: return ">";
        case OpToken.eNE: return "<>";
        case OpToken.eIsect: return " ";
        case OpToken.eUnion: return ",";
        // Every other operator id is written as the range operator.
        default: return ":";
        }
    }

    private static String getOperandText(final TC t, final T.UI book, final int row, final int col) {
        if (t instanceof NumToken)
            return formatNumber(((NumToken)t).m_value);
        if (t instanceof C.VI)
            return quote(((C.VI)t).m_text, '"');
        if (t instanceof BoolToken)
            return ((BoolToken)t).m_value ? "TRUE" : "FALSE";
        if (t instanceof ErrToken)
            return Parser.getErrorText(((ErrToken)t).m_error);
        if (t instanceof MissArgToken)
            return "";
        if (t instanceof NameToken) {
            final NameToken n = (NameToken)t;
            return sheetPrefix(n.m_sheet, book) + n.m_name;
        }
        if (t instanceof ArrayToken)
            return formatArray(((ArrayToken)t).m_array);
        if (t instanceof RefToken) {
            final RefToken r = (RefToken)t;
            // The resolved position is checked first, because a relative reference copied near an
            // edge can point before row 0 or past the sheet's last row or column; such a reference
            // is written as the error text for code 4.
            final int rr = r.getRow(row), cc = r.getCol(col);
            if (rr < 0 || rr > GK.MAX_ROW || cc < 0 || cc > GK.MAX_COL)
                return Parser.getErrorText(4);
            final StringBuilder b = new StringBuilder(sheetPrefix(r.m_sheet, book));
            appendCell(b, rr, cc, !r.m_rowRel, !r.m_colRel);
            return b.toString();
        }
        if (t instanceof VC) {
            final VC a = (VC)t;
            final int[] area = new int[4];
            a.getArea(row, col, area);
            // Only the low and high corners are checked, because getArea has already ordered them.
            if (area[0] < 0 || area[2] > GK.MAX_ROW || area[1] < 0 || area[3] > GK.MAX_COL)
                return Parser.getErrorText(4);
            final StringBuilder b = new StringBuilder(sheetPrefix(a.m_sheet, book));
            // Whole columns are written without row numbers (for example A:C), and whole rows
            // without letters (for example 1:3).
            if (a.isWholeCols()) {
                appendCol(b, area[1], !a.m_col1Rel);
                appendCol(b.append(':'), area[3], !a.m_col2Rel);
            }
            else if (a.isWholeRows()) {
                appendRow(b, area[0], !a.m_row1Rel);
                appendRow(b.append(':'), area[2], !a.m_row2Rel);
            }
            else {
                appendCell(b, area[0], area[1], !a.m_row1Rel, !a.m_col1Rel);
                appendCell(b.append(':'), area[2], area[3], !a.m_row2Rel, !a.m_col2Rel);
            }
            return b.toString();
        }
        return "";
    }

    public static void appendCell(final StringBuilder b, final int row, final int col, final boolean rowAbs, final boolean colAbs) {
        appendCol(b, col, colAbs);
        appendRow(b, row, rowAbs);
    }

    public static void appendCol(final StringBuilder b, final int col, final boolean abs) {
        if (abs)
            b.append('$');
        // Column 27 has 27 / 26 = 1, giving the letter 'A', and 27 % 26 = 1, giving 'B', so the
        // result is "AB"; columns below 26 get a single letter.
        if (col >= 26)
            b.append((char)('A' + col / 26 - 1));
        b.append((char)('A' + col % 26));
    }

    public static void appendRow(final StringBuilder b, final int row, final boolean abs) {
        if (abs)
            b.append('$');
        // Rows are stored from 0 and written from 1.
        b.append(row + 1);
    }

    /**
     * The sheet name and '!', quoted when the name is not a plain word; a sheet of another book
     * than the given one has the book's name in brackets before it.
     */
    public static String sheetPrefix(final Worksheet sheet, final T.UI book) {
        if (sheet == null)
            return "";
        String name = sheet.getName();
        if (book != null && sheet.m_book != book)
            name = "[" + sheet.m_book.getName() + "]" + name;
        // A name is plain only if it starts with a letter or '_' and contains only letters,
        // digits, '_' and '.'. "Sheet1" gives Sheet1!, "My Sheet" gives 'My Sheet'!, and a name
        // with a book in brackets is always quoted because '[' is not a letter.
        boolean plain = name.length() > 0 && (Character.isLetter(name.charAt(0)) || name.charAt(0) == '_');
        for (int i = 0; plain && i < name.length(); i++) {
            final char c = name.charAt(i);
            plain = Character.isLetterOrDigit(c) || c == '_' || c == '.';
        }
        // A name that reads as a cell reference (such as A1) needs the quotes too.
        if (plain && name.matches("(?i)\\$?[A-Z]{1,3}\\$?[0-9]+"))
            plain = false;
        // A null sheet has already returned "", so a reference to the formula's own sheet gets no
        // prefix.
        return (plain ? name : quote(name, '\'')) + "!";
    }

    static String quote(final String text, final char q) {
        final StringBuilder b = new StringBuilder().append(q);
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            // A quote character inside the text is doubled, so He said "hi" becomes "He said
            // ""hi""".
            if (c == q)
                b.append(c);
            b.append(c);
        }
        return b.append(q).toString();
    }

    /** Up to 15 significant digits, without an exponent for ordinary magnitudes. */
    public static String formatNumber(final double d) {
        // Whole numbers below 1e15 are written as longs, so 3.0 becomes "3". Infinity passes the
        // rint test but fails the magnitude test, so it falls through to the next check.
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return Long.toString((long)d);
        if (Double.isNaN(d) || Double.isInfinite(d))
            return Parser.getErrorText(6);
        // new BigDecimal(0.1) holds the exact binary value; rounding to 15 digits and stripping
        // zeros leaves 0.1.
        final BigDecimal b = new BigDecimal(d).round(new MathContext(15)).stripTrailingZeros();
        // This is the decimal exponent of the leading digit. For 1.5E+20 the precision is 2 and
        // the scale is -19, giving 20, which is written in scientific form; 0.1 gives -1 and is
        // written as plain text.
        final int exponent = b.precision() - b.scale() - 1;
        if (exponent >= -9 && exponent < 15)
            return b.toPlainString();
        return b.toString();
    }

    private static String formatArray(final ES array) {
        final StringBuilder b = new StringBuilder("{");
        // Rows are separated by ';' and columns by ','.
        for (int r = 0; r < array.getRowCount(); r++) {
            if (r > 0)
                b.append(';');
            for (int c = 0; c < array.getColCount(); c++) {
                if (c > 0)
                    b.append(',');
                final AS v = array.getValue(r, c);
                switch (v.getType()) {
                case AS.eNumber: b.append(formatNumber(v.getNumber())); break;
                case AS.eText: b.append(quote(v.getText(), '"')); break;
                // A logical value is read from the number slot, and any nonzero value counts as
                // TRUE.
                case AS.eLogical: b.append(v.getNumber() != 0 ? "TRUE" : "FALSE"); break;
                case AS.eError: b.append(Parser.getErrorText((int)v.getNumber())); break;
                // Any other value type writes nothing, which leaves an empty item between the
                // separators.
                default: break;
                }
            }
        }
        return b.append('}').toString();
    }
}
