/*
 * Parses by recursive descent: each precedence level reads its operands through the next tighter
 * level and appends its operator token after them to m_out, so tokens land in postfix order, and
 * parse finally links that list through m_next. Only m_pos moves through m_text; readers look
 * ahead with peek and either consume what they recognise or restore m_pos. References not marked
 * with '$' are stored as offsets from m_row and m_col. m_unknownSheet passes a failed sheet lookup
 * from readSheetPrefix to the next reference or name, which becomes #REF!. m_pos and m_out are
 * never reset, so one Parser parses its text once.
 */
package Z;

import CI.AS;
import CI.ES;
import T.GK;
import T.IA;
import T.UI;
import app.shape.ErrorTypes;
import app.shape.Worksheet;
import java.util.ArrayList;

/**
 * Parses formula text (English syntax: ',' between arguments, ';' between array rows) into the
 * postfix token chain of a Z.EI. Operators bind, from loosest to tightest: comparisons, &amp;,
 * + -, * /, ^, %, unary + -, and the reference operators space (intersection) and ':' (range).
 * ',' is a union only inside parentheses. A leading '=' is skipped.
 */
public class Parser {
    private final UI m_book;
    private final Worksheet m_sheet;
    /**
     * The cell that owns the formula; a relative reference is stored as its offset from this row
     * and column.
     */
    private final int m_row, m_col;
    private final IA m_indexSource;
    private final String m_text;
    private int m_pos;
    /**
     * Tokens in postfix order; parseRange may replace the last two with one area token.
     */
    private final ArrayList m_out = new ArrayList();

    /**
     * The position sets the code as index plus one, so #NULL! is 1, #REF! is 4 and #N/A is 7.
     */
    private static final String[] s_errors = {"#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A"};

    /**
     * book and indexSource may be null: a null book finds no sheet or defined name, and a null
     * indexSource means readIndexToken is never tried.
     */
    public Parser(final String text, final UI book, final Worksheet sheet, final int row, final int col, final IA indexSource) {
        m_text = text;
        m_book = book;
        m_sheet = sheet;
        m_row = row;
        m_col = col;
        m_indexSource = indexSource;
    }

    /** Parses the whole text; any text left over is an error. */
    public EI parse() throws ErrorTypes {
        skipSpace();
        // Only one leading '=' is skipped; a second one reaches parsePrimary, which rejects it.
        if (peek() == '=')
            m_pos++;
        parseExpression(false);
        skipSpace();
        // Text left over, such as the ')' in A1), means the grammar stopped early.
        if (m_pos < m_text.length() || m_out.isEmpty())
            throw bad();
        TC first = null;
        // Walking backwards lets each token point at the one after it, so first ends as the token
        // at index 0 and the last token's m_next is null.
        for (int i = m_out.size(); --i >= 0;) {
            final TC t = (TC)m_out.get(i);
            t.m_next = first;
            first = t;
        }
        return new EI(first);
    }

    /** The text of error code 1 to 7, as CI.AS numbers them. */
    public static String getErrorText(final int error) {
        // Codes outside 1 to 7 fall back to s_errors[2], #VALUE!.
        return error >= 1 && error <= s_errors.length ? s_errors[error - 1] : s_errors[2];
    }

    static ErrorTypes bad() {
        return new ErrorTypes(ErrorTypes.eBadFormula);
    }

    private char peek() {
        // Past the end this returns the char 0, which callers take as the end of text.
        return m_pos < m_text.length() ? m_text.charAt(m_pos) : 0;
    }

    private char peek(final int offset) {
        final int i = m_pos + offset;
        return i < m_text.length() ? m_text.charAt(i) : 0;
    }

    private void skipSpace() {
        while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
            m_pos++;
    }

    private void emit(final TC t) {
        m_out.add(t);
    }

    // With union set, ',' between operands is the union operator (inside parentheses).
    private void parseExpression(final boolean union) throws ErrorTypes {
        // Without union, a ',' is left for the caller, which is how readFunction separates
        // arguments.
        parseComparison();
        if (union) {
            // (A1,B1,C1) emits A1 B1 union C1 union, folding to the left.
            for (skipSpace(); peek() == ','; skipSpace()) {
                m_pos++;
                parseComparison();
                emit(new OpToken(OpToken.eUnion));
            }
        }
    }

    private void parseComparison() throws ErrorTypes {
        parseConcat();
        while (true) {
            skipSpace();
            // Two-character operators are tested before '<' and '>' alone, so <= is not read as <
            // then =; len then steps over one or two characters.
            final char c = peek(), d = peek(1);
            int op;
            int len = 1;
            if (c == '=')
                op = OpToken.eEQ;
            else if (c == '<' && d == '=') {
                op = OpToken.eLE;
                len = 2;
            }
            else if (c == '<' && d == '>') {
                op = OpToken.eNE;
                len = 2;
            }
            else if (c == '>' && d == '=') {
                op = OpToken.eGE;
                len = 2;
            }
            else if (c == '<')
                op = OpToken.eLT;
            else if (c == '>')
                op = OpToken.eGT;
            else
                return;
            m_pos += len;
            // Looping rather than recursing makes comparisons left-associative: 1=2=3 emits 1 2 =
            // 3 =.
            parseConcat();
            emit(new OpToken(op));
        }
    }

    private void parseConcat() throws ErrorTypes {
        parseAdditive();
        for (skipSpace(); peek() == '&'; skipSpace()) {
            m_pos++;
            parseAdditive();
            emit(new OpToken(OpToken.eConcat));
        }
    }

    private void parseAdditive() throws ErrorTypes {
        parseTerm();
        // Each loop of this kind reads its right operand at the next tighter level, so 1-2-3 emits
        // 1 2 - 3 - and means (1-2)-3.
        for (skipSpace(); peek() == '+' || peek() == '-'; skipSpace()) {
            final int op = peek() == '+' ? OpToken.eAdd : OpToken.eSub;
            m_pos++;
            parseTerm();
            emit(new OpToken(op));
        }
    }

    private void parseTerm() throws ErrorTypes {
        parsePower();
        for (skipSpace(); peek() == '*' || peek() == '/'; skipSpace()) {
            final int op = peek() == '*' ? OpToken.eMul : OpToken.eDiv;
            m_pos++;
            parsePower();
            emit(new OpToken(op));
        }
    }

    private void parsePower() throws ErrorTypes {
        parsePercent();
        // ^ is left-associative here as well: 2^3^2 emits 2 3 ^ 2 ^, which is 64.
        for (skipSpace(); peek() == '^'; skipSpace()) {
            m_pos++;
            parsePercent();
            emit(new OpToken(OpToken.ePower));
        }
    }

    private void parsePercent() throws ErrorTypes {
        parseUnary();
        for (skipSpace(); peek() == '%'; skipSpace()) {
            m_pos++;
            emit(new OpToken(OpToken.ePercent));
        }
    }

    private void parseUnary() throws ErrorTypes {
        skipSpace();
        final char c = peek();
        // Unary signs recurse, so --1 emits 1, minus, minus; since parsePower reaches this level
        // through parsePercent, -2^2 is (-2)^2, which is 4.
        if (c == '-' || c == '+') {
            m_pos++;
            parseUnary();
            emit(new OpToken(c == '-' ? OpToken.eUminus : OpToken.eUplus));
            return;
        }
        parseIntersection();
    }

    // Operands separated only by spaces intersect.
    private void parseIntersection() throws ErrorTypes {
        // An intersection needs at least one whitespace character followed by a character that can
        // start an operand; otherwise m_pos goes back before the spaces, so in A1 + B1 they are
        // still there for parseAdditive.
        parseRange();
        while (true) {
            final int save = m_pos;
            skipSpace();
            if (save == m_pos || !startsOperand()) {
                m_pos = save;
                return;
            }
            parseRange();
            emit(new OpToken(OpToken.eIsect));
        }
    }

    private boolean startsOperand() {
        final char c = peek();
        // '-', '"', '#' and '{' are left out, so A1 -B1 subtracts rather than intersecting.
        return Character.isLetterOrDigit(c) || c == '$' || c == '\'' || c == '(' || c == '_' || c == '\\';
    }

    private void parseRange() throws ErrorTypes {
        parsePrimary();
        while (peek() == ':') {
            m_pos++;
            final int before = m_out.size();
            parsePrimary();
            // Two cell references make one area token.
            if (m_out.size() == before + 1 && before > 0 && m_out.get(before - 1) instanceof RefToken
                && m_out.get(before) instanceof RefToken) {
                // The merge needs exactly one new token, a RefToken right after a RefToken; A1:B2
                // becomes one VC, while A1:INDEX(...) keeps both operands and a range operator.
                final RefToken a = (RefToken)m_out.get(before - 1), b = (RefToken)m_out.get(before);
                // The second corner may name no sheet or the first one's: Sheet1!A1:B2 takes
                // Sheet1 from the first corner, while A1:Sheet2!B2 stays a range operator.
                if (b.m_sheet == null || b.m_sheet == a.m_sheet) {
                    m_out.remove(before);
                    m_out.set(before - 1, new VC(a.m_sheet, a.m_row, a.m_col, b.m_row, b.m_col, a.m_rowRel, a.m_colRel, b.m_rowRel, b.m_colRel));
                    continue;
                }
            }
            emit(new OpToken(OpToken.eRange));
        }
    }

    private void parsePrimary() throws ErrorTypes {
        skipSpace();
        final char c = peek();
        // Char 0 here means the text ended where an operand was expected, as in 1+.
        if (c == 0)
            throw bad();
        if (c == '(') {
            m_pos++;
            // Inside parentheses ',' is a union, and the eParen token after the inner expression
            // keeps the parentheses in the chain.
            parseExpression(true);
            skipSpace();
            if (peek() != ')')
                throw bad();
            m_pos++;
            emit(new OpToken(OpToken.eParen));
            return;
        }
        if (c == '"') {
            emit(new C.VI(readString()));
            return;
        }
        if (c == '#') {
            emit(new ErrToken(readError()));
            return;
        }
        if (c == '{') {
            m_pos++;
            emit(new ArrayToken(readArray()));
            return;
        }
        // The index-token source gets the first chance at quoted text and words, so its names win
        // over references and defined names; when it declines, nothing has been consumed.
        if (m_indexSource != null && (c == '\'' || Character.isLetter(c) || c == '_' || c == '\\') && readIndexToken())
            return;
        // A digit can still start a row area, so 1:3 is tried as a reference first; 1.5 or a plain
        // 1 fails that and is read as a number.
        if (c >= '0' && c <= '9' || c == '.') {
            if (!readReference(null))
                emit(new NumToken(readNumber()));
            return;
        }
        if (c == '[') {
            // An external book prefix such as [1]Sheet1! is kept with its brackets and handed
            // whole to readSheetPrefix; a quoted sheet name after the bracket goes through
            // readQuoted.
            final int close = m_text.indexOf(']', m_pos);
            if (close < 0)
                throw bad();
            final String book = m_text.substring(m_pos, close + 1);
            m_pos = close + 1;
            final Worksheet sheet = readSheetPrefix(book + (peek() == '\'' ? readQuoted('\'') : readWord()));
            if (!readReference(sheet))
                readName(sheet);
            return;
        }
        if (c == '\'') {
            final Worksheet sheet = readSheetPrefix(readQuoted('\''));
            if (!readReference(sheet))
                readName(sheet);
            return;
        }
        if (Character.isLetter(c) || c == '$' || c == '_' || c == '\\') {
            // A reference is tried before the word, so B2 and $A$1 never become names; LOG10(
            // fails as a reference because endsReference rejects '(' and is read as the function
            // LOG10.
            if (readReference(null))
                return;
            final int start = m_pos;
            final String word = readWord();
            if (word.length() == 0)
                throw bad();
            if (peek() == '!') {
                final Worksheet sheet = readSheetPrefix(word);
                if (!readReference(sheet))
                    readName(sheet);
                return;
            }
            // Only a '(' right after the word makes a call; SUM (1) becomes the name SUM
            // intersected with (1).
            if (peek() == '(') {
                m_pos++;
                readFunction(word);
                return;
            }
            // TRUE and FALSE are constants only without '(', since the call test runs first:
            // TRUE() is function 34.
            if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE")) {
                emit(new BoolToken(word.equalsIgnoreCase("TRUE")));
                return;
            }
            // m_pos goes back so readName reads the word again and applies its own checks.
            m_pos = start;
            readName(null);
            return;
        }
        throw bad();
    }

    private String readWord() {
        final int start = m_pos;
        while (m_pos < m_text.length()) {
            final char c = m_text.charAt(m_pos);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '\\' || c == '?')
                m_pos++;
            else
                break;
        }
        return m_text.substring(start, m_pos);
    }

    private String readString() throws ErrorTypes {
        return readQuoted('"');
    }

    // Reads text between the quote characters; a doubled quote stands for one.
    private String readQuoted(final char quote) throws ErrorTypes {
        // The caller leaves m_pos on the opening quote, and an unterminated text throws;
        // 'It''s'!A1 gives the sheet name It's.
        m_pos++;
        final StringBuilder b = new StringBuilder();
        while (true) {
            if (m_pos >= m_text.length())
                throw bad();
            final char c = m_text.charAt(m_pos++);
            if (c == quote) {
                if (peek() == quote) {
                    m_pos++;
                    b.append(c);
                }
                else
                    return b.toString();
            }
            else
                b.append(c);
        }
    }

    private short readError() throws ErrorTypes {
        for (int i = 0; i < s_errors.length; i++)
            if (m_text.regionMatches(true, m_pos, s_errors[i], 0, s_errors[i].length())) {
                m_pos += s_errors[i].length();
                return (short)(i + 1);
            }
        throw bad();
    }

    private double readNumber() throws ErrorTypes {
        final int start = m_pos;
        while (Character.isDigit(peek()))
            m_pos++;
        if (peek() == '.') {
            m_pos++;
            while (Character.isDigit(peek()))
                m_pos++;
        }
        // An exponent is taken only when a digit, or a sign and a digit, follows the E, so in 1E
        // the E is left unread; m_pos += 2 steps over the E and the sign or first digit.
        if ((peek() == 'E' || peek() == 'e') && (Character.isDigit(peek(1)) || (peek(1) == '+' || peek(1) == '-') && Character.isDigit(peek(2)))) {
            m_pos += 2;
            while (Character.isDigit(peek()))
                m_pos++;
        }
        try {
            return Double.parseDouble(m_text.substring(start, m_pos));
        }
        catch (NumberFormatException e) {
            throw bad();
        }
    }

    // Reads the '!' after a sheet name and finds the sheet; an unknown sheet gives null. A name
    // such as [1]Sheet1 or [Book.xlsx]Sheet1 is a sheet of another open book.
    private Worksheet readSheetPrefix(final String name) throws ErrorTypes {
        if (peek() != '!')
            throw bad();
        m_pos++;
        UI book = m_book;
        String sheetName = name;
        // For [1]Sheet1 the text between the brackets, 1, goes to findExternalBook and Sheet1 is
        // looked up in the book it returns; with m_book null there is no book and the sheet is
        // null.
        if (name.startsWith("[") && name.indexOf(']') > 0) {
            sheetName = name.substring(name.indexOf(']') + 1);
            book = m_book == null ? null : ((T.CalcEngine)m_book.getCalcEngine()).findExternalBook(m_book, name.substring(1, name.indexOf(']')));
        }
        final Worksheet sheet = findSheet(book, sheetName);
        // A missing sheet is no error here; the flag makes the next emitRef, emitArea or readName
        // emit #REF! instead, and clear the flag.
        if (sheet == null)
            m_unknownSheet = true;
        return sheet;
    }

    // Set when a sheet name was not found; the reference after it becomes #REF!.
    private boolean m_unknownSheet;

    /**
     * Names compare ignoring case, the first match in sheet order wins, sheets with a null name
     * are passed over, and a null book gives null.
     */
    public static Worksheet findSheet(final UI book, final String name) {
        if (book != null)
            for (int i = 0, n = book.getSheetCount(); i < n; i++) {
                final Worksheet s = book.getSheet(i);
                if (s.getName() != null && s.getName().equalsIgnoreCase(name))
                    return s;
            }
        return null;
    }

    /**
     * Reads a cell reference (A1, $A$1), an area of columns (A:C) or of rows (1:3) at the
     * position. Returns false, with the position kept, when there is none.
     */
    private boolean readReference(final Worksheet sheet) throws ErrorTypes {
        final int start = m_pos;
        final int[] part = new int[2];
        final boolean[] abs = new boolean[1];
        // The column form is tried first: B3 reads column 1 then row 2, and counts only if no name
        // character follows, so A1B or A1( fall through.
        if (readColumn(part, abs)) {
            final int col = part[0];
            final boolean colAbs = abs[0];
            if (readRowNumber(part, abs)) {
                if (endsReference()) {
                    emitRef(sheet, part[0], col, !abs[0], !colAbs);
                    return true;
                }
            }
            else if (peek() == ':') {
                // a column area such as A:C
                m_pos++;
                // A:C covers every row, 0 to GK.MAX_ROW, with both row ends never relative, and
                // columns 0 to 2, relative unless marked with '$'.
                if (readColumn(part, abs) && endsReference() && !Character.isDigit(peek())) {
                    emitArea(sheet, 0, col, GK.MAX_ROW, part[0], false, !colAbs, false, !abs[0]);
                    return true;
                }
            }
        }
        m_pos = start;
        // Only a row area remains: 1:3 covers rows 0 to 2 across every column; a single row number
        // is no reference, so 5 stays a number.
        if (readRowNumber(part, abs) && peek() == ':') {
            final int row = part[0];
            final boolean rowAbs = abs[0];
            m_pos++;
            if (readRowNumber(part, abs) && endsReference()) {
                emitArea(sheet, row, 0, part[0], GK.MAX_COL, !rowAbs, false, !abs[0], false);
                return true;
            }
        }
        m_pos = start;
        return false;
    }

    // A reference ends where no name character follows.
    private boolean endsReference() {
        final char c = peek();
        // '(' and '!' count as name characters here, so A1( is a call and A1! a sheet prefix, not
        // references.
        return !(Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '(' || c == '!' || c == '\\');
    }

    // Column letters A to IV (or beyond, which is out of range), with an optional '$'.
    private boolean readColumn(final int[] part, final boolean[] abs) {
        final int start = m_pos;
        abs[0] = peek() == '$';
        if (abs[0])
            m_pos++;
        int col = 0, n = 0;
        // At most three ASCII letters, read in bijective base 26: A is 1 and IV is 9*26+22 = 256,
        // and col - 1 makes them 0 and 255; a fourth letter fails the read, so ABCD1 is no
        // reference.
        while (n < 3 && Character.isLetter(peek()) && peek() < 128) {
            col = col * 26 + (Character.toUpperCase(peek()) - 'A' + 1);
            m_pos++;
            n++;
        }
        if (n == 0 || Character.isLetter(peek())) {
            m_pos = start;
            return false;
        }
        part[0] = col - 1;
        return true;
    }

    private boolean readRowNumber(final int[] part, final boolean[] abs) {
        final int start = m_pos;
        abs[0] = peek() == '$';
        if (abs[0])
            m_pos++;
        long row = 0;
        int n = 0;
        while (Character.isDigit(peek()) && n < 8) {
            row = row * 10 + (peek() - '0');
            m_pos++;
            n++;
        }
        // Row 0, a ninth digit or a following '.' reject the read, so 0 and 1.5 stay numbers;
        // eight digits in a long cannot overflow.
        if (n == 0 || row == 0 || Character.isDigit(peek()) || peek() == '.') {
            m_pos = start;
            return false;
        }
        part[0] = (int)(row - 1);
        return true;
    }

    private void emitRef(final Worksheet sheet, final int row, final int col, final boolean rowRel, final boolean colRel) {
        // Out-of-range cells and an unknown sheet give #REF!; the flag is cleared so it affects
        // only this reference.
        if (m_unknownSheet || row > GK.MAX_ROW || col > GK.MAX_COL) {
            m_unknownSheet = false;
            emit(new ErrToken(AS_REF));
            return;
        }
        // Relative parts become offsets: in the cell at row 4, column 2, A1 stores -4 and -2,
        // while $A$1 stores 0 and 0.
        emit(new RefToken(sheet, rowRel ? row - m_row : row, colRel ? col - m_col : col, rowRel, colRel));
    }

    // Corners past the last row or column are cut back to it; an area starting past it is #REF!.
    private void emitArea(final Worksheet sheet, final int row1, final int col1, int row2, int col2,
                          final boolean row1Rel, final boolean col1Rel, final boolean row2Rel, final boolean col2Rel) {
        if (m_unknownSheet || Math.min(row1, row2) > GK.MAX_ROW || Math.min(col1, col2) > GK.MAX_COL) {
            m_unknownSheet = false;
            emit(new ErrToken(AS_REF));
            return;
        }
        row2 = Math.min(row2, GK.MAX_ROW);
        col2 = Math.min(col2, GK.MAX_COL);
        emit(new VC(sheet, row1Rel ? row1 - m_row : row1, col1Rel ? col1 - m_col : col1,
                    row2Rel ? row2 - m_row : row2, col2Rel ? col2 - m_col : col2, row1Rel, col1Rel, row2Rel, col2Rel));
    }

    /**
     * 4 is the code readError gives #REF!, its index 3 in s_errors plus one.
     */
    static final short AS_REF = 4;

    private void readName(final Worksheet sheet) throws ErrorTypes {
        final String name = readWord();
        // A word starting with a digit is not a name, as in Sheet1!1X; the word is consumed before
        // the unknown-sheet check, so a name after a missing sheet is read to its end and then
        // becomes #REF!.
        if (name.length() == 0 || Character.isDigit(name.charAt(0)))
            throw bad();
        if (m_unknownSheet) {
            m_unknownSheet = false;
            emit(new ErrToken(AS_REF));
            return;
        }
        final NameToken t = new NameToken(name, sheet);
        // The defined name is looked up in the qualifying sheet, or else in the formula's own
        // sheet.
        if (m_book != null)
            t.m_definedName = m_book.findDefinedName(name, sheet != null ? sheet : m_sheet);
        emit(t);
    }

    private void readFunction(String name) throws ErrorTypes {
        // Newer functions are written with a prefix in .xlsx files.
        if (name.regionMatches(true, 0, "_xlfn.", 0, 6))
            name = name.substring(6);
        final short id = Functions.getId(name);
        int nArgs = 0;
        skipSpace();
        if (peek() == ')')
            m_pos++;
        else {
            while (true) {
                skipSpace();
                // An empty slot gets a MissArgToken and still counts: IF(A1,,2) has three
                // arguments and F(1,) has two.
                if (peek() == ',' || peek() == ')')
                    emit(new MissArgToken());
                else
                    parseExpression(false);
                nArgs++;
                skipSpace();
                final char c = peek();
                // The separator is consumed before it is checked; at the end of text c is 0 and
                // the call throws.
                m_pos++;
                if (c == ')')
                    break;
                if (c != ',')
                    throw bad();
            }
        }
        if (id < 0) {
            // Unknown names become an EXTERNAL token carrying the upper-case name, with no
            // argument-count check.
            emit(new FuncToken(Functions.EXTERNAL, nArgs, false, name.toUpperCase(java.util.Locale.ENGLISH)));
            return;
        }
        final int min = Functions.getMinArgs(id), max = Functions.getMaxArgs(id);
        // IF with one argument throws, since TABLE gives it 2 to 3.
        if (nArgs < min || nArgs > max)
            throw bad();
        // The third argument is true when the count is fixed: ROUND (2:2) gives true, SUM (0:30)
        // false.
        emit(new FuncToken(id, nArgs, min == max, null));
    }

    // An array constant: rows separated by ';', values by ','.
    private ES readArray() throws ErrorTypes {
        final ArrayList rows = new ArrayList();
        ArrayList row = new ArrayList();
        while (true) {
            skipSpace();
            final AS v = new AS();
            // Only constants are allowed: text, an error, a signed number or TRUE/FALSE;
            // references, names and the empty {} throw.
            final char c = peek();
            if (c == '"')
                v.setText(readString());
            else if (c == '#')
                v.setError(readError());
            else if (c == '-' || c == '+' || Character.isDigit(c) || c == '.') {
                if (c == '-' || c == '+')
                    m_pos++;
                final double d = readNumber();
                v.setNumber(c == '-' ? -d : d);
            }
            else {
                final String word = readWord();
                if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE"))
                    v.setValue(word.equalsIgnoreCase("TRUE"));
                else
                    throw bad();
            }
            row.add(v);
            skipSpace();
            final char sep = peek();
            // The separator is consumed first: ',' stays in the row, ';' closes it and starts
            // another, '}' closes the row and the array; anything else throws.
            m_pos++;
            if (sep == ',')
                continue;
            rows.add(row);
            if (sep == ';') {
                row = new ArrayList();
                continue;
            }
            if (sep != '}')
                throw bad();
            break;
        }
        // rows has at least one row, since the loop leaves only after rows.add; every row must
        // match the first, so {1,2;3} throws.
        final int nCols = ((ArrayList)rows.get(0)).size();
        final ES array = new ES();
        array.setSize(rows.size(), nCols);
        for (int r = 0; r < rows.size(); r++) {
            final ArrayList values = (ArrayList)rows.get(r);
            if (values.size() != nCols)
                throw bad();
            for (int c = 0; c < nCols; c++)
                array.getValue(r, c).copy((AS)values.get(c));
        }
        return array;
    }

    // Lets the index-token source (the pivot table's field and item names) read a token here.
    private boolean readIndexToken() throws ErrorTypes {
        // The source reads from a CI.XJ over the whole text, positioned at m_pos; when it
        // declines, m_pos is untouched.
        final CI.XJ xj = new CI.XJ(m_book != null ? m_book.getGroup() : null);
        xj.init(m_text.toCharArray(), m_pos, m_text.length());
        if (!m_indexSource.getNextIndexToken(xj))
            return false;
        // On success parsing resumes at m_nNext, and the token takes the source's current id and
        // index.
        m_pos = xj.m_nNext;
        emit(new IndexToken(m_indexSource.getCurrentTokenID(), m_indexSource.getCurrentIndex()));
        return true;
    }
}
