/*
 * Evaluates a formula for the cell at m_row, m_col on m_sheet. getTree turns the postfix chain
 * into a Node tree once and caches it on the EI. eval then walks that tree recursively: constants
 * become values, references become areas resolved against the cell position, names are evaluated
 * through their own formula trees, operators are handled here, and function calls go to
 * FunctionEval. When the array flag is set, operators applied to areas or arrays build a result
 * grid cell by cell; otherwise scalar reduces each operand to one value. Static helpers convert
 * and compare values, and cells are read through the engine.
 */
package Z;

import CI.AS;
import CI.ES;
import T.AG;
import T.CalcEngine;
import T.CalcValue;
import T.DC;
import T.EK;
import T.GK;
import T.IA;
import T.UI;
import T.XD;
import app.shape.Worksheet;
import app.shape.KG;

/**
 * Evaluates a formula for one cell. The postfix tokens are turned into a tree once (kept on the
 * formula), so IF and CHOOSE evaluate only the branch they take. Outside array formulas an area
 * used where one value is needed gives the cell in the formula's row or column (implicit
 * intersection); in array formulas, and in the arguments of functions that take arrays, operators
 * work cell by cell.
 */
public class Evaluator {
    /**
     * Error codes, numbered as ErrToken's m_error is, from #NULL! (1) to #N/A (7).
     */
    static final short eNull = 1, eDiv0 = 2, eValue = 3, eRef = 4, eName = 5, eNum = 6, eNA = 7;

    /**
     * One token together with its operand subtrees, with args[0] holding the first (leftmost)
     * operand.
     */
    static final class Node {
        final TC m_token;
        final Node[] m_args;

        Node(final TC token, final Node[] args) {
            m_token = token;
            m_args = args;
        }
    }

    final CalcEngine m_engine;
    final UI m_book;
    final Worksheet m_sheet;
    final int m_row, m_col;
    final boolean m_arrayFormula;
    /**
     * Supplies the values of IndexToken entries; when it is null, such tokens evaluate to #REF!.
     */
    final IA m_indexSource;
    /**
     * Nesting depth of defined names now being evaluated; once it passes 32 a name gives #NAME?,
     * so a name that refers to itself ends instead of recursing without limit.
     */
    private int m_nameDepth;
    public boolean m_linkLocation;
    private final FunctionEval m_functions;

    public Evaluator(final CalcEngine engine, final UI book, final Worksheet sheet, final int row, final int col,
                     final boolean arrayFormula, final IA indexSource) {
        m_engine = engine;
        m_book = book;
        m_sheet = sheet;
        m_row = row;
        m_col = col;
        m_arrayFormula = arrayFormula;
        m_indexSource = indexSource;
        m_functions = new FunctionEval(this);
    }

    /** The formula's value; a reference stays a reference. */
    public CalcValue evaluate(final EI formula) {
        // The root is evaluated in array mode only when this evaluator was made for an array
        // formula.
        return eval(getTree(formula), m_arrayFormula);
    }

    /**
     * Stack build: each token pops as many nodes as it has operands (1 or 2 for operators, m_nArgs
     * for functions, 0 otherwise), filling args from the end so the order is kept. Example: A1 B1
     * + 2 * makes + with args (A1, B1), then * with args (that node, 2).
     */
    static Node getTree(final EI formula) {
        Node tree = formula.m_tree;
        if (tree == null) {
            final java.util.ArrayList stack = new java.util.ArrayList();
            for (TC t = formula.m_firstToken; t != null; t = t.m_next) {
                int n = 0;
                if (t instanceof OpToken)
                    n = ((OpToken)t).isUnary() ? 1 : 2;
                else if (t instanceof FuncToken)
                    n = ((FuncToken)t).m_nArgs;
                final Node[] args = new Node[n];
                for (int i = n; --i >= 0;)
                    args[i] = stack.isEmpty() ? new Node(new MissArgToken(), new Node[0]) : (Node)stack.remove(stack.size() - 1);
                stack.add(new Node(t, args));
            }
            // An empty chain gives a #VALUE! constant; if several nodes are left over, only the
            // top one becomes the root.
            tree = stack.isEmpty() ? new Node(new ErrToken(eValue), new Node[0]) : (Node)stack.get(stack.size() - 1);
            formula.m_tree = tree;
        }
        return tree;
    }

    static CalcValue error(final short code) {
        final CalcValue v = new CalcValue();
        v.setError(code);
        return v;
    }

    static CalcValue number(final double d) {
        final CalcValue v = new CalcValue();
        // Overflow and undefined results become #NUM!, so 1E308*10 gives #NUM! rather than
        // infinity.
        if (Double.isNaN(d) || Double.isInfinite(d))
            v.setError(eNum);
        else
            v.setNumber(d);
        return v;
    }

    CalcValue eval(final Node node, final boolean array) {
        final TC t = node.m_token;
        final CalcValue v = new CalcValue();
        // Constant tokens fill v, while references, names and operators return their own results;
        // any token kind not listed here, a MissArgToken for example, leaves v empty.
        if (t instanceof NumToken)
            v.setNumber(((NumToken)t).m_value);
        else if (t instanceof C.VI)
            v.setText(((C.VI)t).m_text);
        else if (t instanceof BoolToken)
            v.setLogical(((BoolToken)t).m_value);
        else if (t instanceof ErrToken)
            v.setError(((ErrToken)t).m_error);
        else if (t instanceof ArrayToken)
            v.setArray(((ArrayToken)t).m_array);
        else if (t instanceof RefBase)
            return evalReference((RefBase)t);
        else if (t instanceof NameToken)
            return evalName((NameToken)t, array);
        else if (t instanceof IndexToken) {
            final AS value = new AS();
            if (m_indexSource != null)
                m_indexSource.getValue(((IndexToken)t).m_index, value);
            else
                value.setError(eRef);
            v.setValue(value);
        }
        else if (t instanceof OpToken)
            return evalOperator((OpToken)t, node.m_args, array);
        else if (t instanceof FuncToken)
            return m_functions.call((FuncToken)t, node.m_args, array);
        return v;
    }

    private CalcValue evalReference(final RefBase ref) {
        // A reference without its own sheet uses the formula's sheet.
        final Worksheet sheet = ref.m_sheet != null ? ref.m_sheet : m_sheet;
        final int[] a = new int[4];
        ref.getArea(m_row, m_col, a);
        // Relative offsets are applied to the formula's cell by getArea; a result off the sheet,
        // such as row -1, gives #REF! instead of an area.
        if (sheet == null || a[0] < 0 || a[1] < 0 || a[2] > GK.MAX_ROW || a[3] > GK.MAX_COL)
            return error(eRef);
        final CalcValue v = new CalcValue();
        v.setArea(sheet, a[0], a[1], a[2], a[3]);
        return v;
    }

    private CalcValue evalName(final NameToken t, final boolean array) {
        XD name = m_book == null ? null : m_book.findDefinedName(t.m_name, t.m_sheet != null ? t.m_sheet : m_sheet);
        // The name found, or null, is kept on the token so that EI.setUsed can later mark it.
        t.m_definedName = name;
        if (name == null || !(name.getFormula() instanceof EI) || m_nameDepth > 32)
            return error(eName);
        m_nameDepth++;
        try {
            // The name's tree is evaluated in the caller's array mode; finally restores the depth
            // even when evaluation throws.
            return eval(getTree((EI)name.getFormula()), array);
        }
        finally {
            m_nameDepth--;
        }
    }

    private CalcValue evalOperator(final OpToken op, final Node[] args, final boolean array) {
        final int id = op.m_eToken;
        if (id == OpToken.eParen)
            return eval(args[0], array);
        // Range, union and intersection need the operands as references, so they skip the value
        // conversion below.
        if (id == OpToken.eRange || id == OpToken.eUnion || id == OpToken.eIsect)
            return evalReferenceOperator(id, eval(args[0], array), eval(args[1], array));
        final CalcValue a = eval(args[0], array);
        final CalcValue b = args.length > 1 ? eval(args[1], array) : null;
        // The cell-by-cell path runs only in array mode and only when an operand is an area,
        // region or array.
        if (array && (isMulti(a) || b != null && isMulti(b))) {
            final ES ga = toGrid(a), gb = b == null ? null : toGrid(b);
            // The result takes the larger size of each dimension: {1,2,3}+{10;20} makes 2 x 3,
            // {11,12,13;21,22,23}, while {1,2,3}+{10,20} gives #N/A in the third column.
            final int rows = Math.max(ga.getRowCount(), gb == null ? 0 : gb.getRowCount());
            final int cols = Math.max(ga.getColCount(), gb == null ? 0 : gb.getColCount());
            final ES result = new ES();
            result.setSize(rows, cols);
            final CalcValue x = new CalcValue(), y = new CalcValue();
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < cols; c++) {
                    gridValue(ga, r, c, x);
                    if (gb != null)
                        gridValue(gb, r, c, y);
                    // Unary operators pass null as the second operand, so y is ignored for them.
                    toAS(scalarOperator(id, x, gb == null ? null : y), result.getValue(r, c));
                }
            final CalcValue v = new CalcValue();
            v.setArray(result);
            return v;
        }
        // Outside the array path each operand is first reduced to one value by implicit
        // intersection.
        return scalarOperator(id, scalar(a), b == null ? null : scalar(b));
    }

    static boolean isMulti(final CalcValue v) {
        return v.isArea() || v.isRegion() || v.isEitherArray();
    }

    // A grid value, repeated along a dimension of size 1; #N/A past the grid.
    private static void gridValue(final ES grid, final int r, final int c, final CalcValue out) {
        final int rr = grid.getRowCount() == 1 ? 0 : r, cc = grid.getColCount() == 1 ? 0 : c;
        if (rr >= grid.getRowCount() || cc >= grid.getColCount())
            out.setError(eNA);
        else
            out.setValue(grid.getValue(rr, cc));
    }

    /**
     * A logical is stored as a boolean; any kind not handled here is stored as empty.
     */
    static void toAS(final CalcValue v, final AS out) {
        if (v.isNumber())
            out.setNumber(v.getNumber());
        else if (v.isText())
            out.setText(v.getTextValue());
        else if (v.isLogical())
            out.setValue(v.isTrue());
        else if (v.isError())
            out.setError(v.getError());
        else
            out.setEmpty();
    }

    private CalcValue scalarOperator(final int id, final CalcValue a, final CalcValue b) {
        // The left operand's error takes precedence over the right's.
        if (a.isError())
            return a;
        if (b != null && b.isError())
            return b;
        switch (id) {
        case OpToken.eUplus:
            // Unary plus returns the operand unconverted, so +"abc" stays the text.
            return a;
        case OpToken.eUminus: {
            final CalcValue n = toNumber(a);
            return n.isError() ? n : number(-n.getNumber());
        }
        case OpToken.ePercent: {
            final CalcValue n = toNumber(a);
            return n.isError() ? n : number(n.getNumber() / 100);
        }
        case OpToken.eConcat: {
            final CalcValue v = new CalcValue();
            v.setText(toText(a) + toText(b));
            return v;
        }
        // Comparisons use compare and never convert types, so "1"=1 is FALSE.
        case OpToken.eLT: case OpToken.eLE: case OpToken.eEQ: case OpToken.eGE: case OpToken.eGT: case OpToken.eNE: {
            final int c = compare(a, b);
            final CalcValue v = new CalcValue();
            v.setLogical(id == OpToken.eLT ? c < 0 : id == OpToken.eLE ? c <= 0 : id == OpToken.eEQ ? c == 0
                         : id == OpToken.eGE ? c >= 0 : id == OpToken.eGT ? c > 0 : c != 0);
            return v;
        }
        default:
            break;
        }
        // Arithmetic converts both sides with toNumber: "3"+1 is 4, TRUE+1 is 2, "abc"+1 is
        // #VALUE!.
        final CalcValue na = toNumber(a);
        if (na.isError())
            return na;
        final CalcValue nb = toNumber(b);
        if (nb.isError())
            return nb;
        final double x = na.getNumber(), y = nb.getNumber();
        switch (id) {
        case OpToken.eAdd: return number(x + y);
        case OpToken.eSub: return number(x - y);
        case OpToken.eMul: return number(x * y);
        case OpToken.eDiv: return y == 0 ? error(eDiv0) : number(x / y);
        default:
            // Power: 0^0 and a negative base with a fractional exponent such as (-8)^0.5 give
            // #NUM!, and 0^-1 gives #DIV/0!.
            if (x == 0 && y == 0 || x < 0 && y != Math.rint(y))
                return error(eNum);
            return x == 0 && y < 0 ? error(eDiv0) : number(Math.pow(x, y));
        }
    }

    /**
     * Compares two values as formulas do: numbers before texts before logicals, texts without
     * regard to case; an empty value counts as 0, "" or FALSE to match the other side.
     */
    static int compare(CalcValue a, CalcValue b) {
        // Two empty values are equal; one empty side takes the other side's kind, so empty
        // compared with "b" compares "" with "b" and gives -1.
        if (a.isEmpty() && b.isEmpty())
            return 0;
        if (a.isEmpty())
            a = emptyLike(b);
        if (b.isEmpty())
            b = emptyLike(a);
        // Rank decides first, so 5 sorts before "1"; values of equal rank other than text compare
        // through getNumber.
        final int ra = rank(a), rb = rank(b);
        if (ra != rb)
            return ra < rb ? -1 : 1;
        if (a.isText())
            return Integer.signum(a.getTextValue().compareToIgnoreCase(b.getTextValue()));
        return Double.compare(a.getNumber(), b.getNumber());
    }

    private static CalcValue emptyLike(final CalcValue other) {
        final CalcValue v = new CalcValue();
        if (other.isText())
            v.setText("");
        else if (other.isLogical())
            v.setLogical(false);
        else
            v.setNumber(0);
        return v;
    }

    private static int rank(final CalcValue v) {
        return v.isText() ? 1 : v.isLogical() ? 2 : 0;
    }

    private CalcValue evalReferenceOperator(final int id, final CalcValue a, final CalcValue b) {
        if (a.isError())
            return a;
        if (b.isError())
            return b;
        // Both operands must be references on the same sheet; otherwise the result is #VALUE!.
        if (!a.isReference() || !b.isReference() || a.getSheet() != b.getSheet())
            return error(eValue);
        final CalcValue v = new CalcValue();
        // Union keeps every area of both sides in one region; range and intersection below accept
        // only single areas.
        if (id == OpToken.eUnion) {
            final AG region = new AG();
            region.m_sheet = a.getSheet();
            addAreas(a, region);
            addAreas(b, region);
            v.setRegion(region);
            return v;
        }
        if (a.isRegion() || b.isRegion())
            return error(eValue);
        if (id == OpToken.eRange) {
            // The range operator gives the bounding box: A1:B2 with C3 makes A1:C3.
            v.setArea(a.getSheet(), Math.min(a.getRow1(), b.getRow1()), Math.min(a.getCol1(), b.getCol1()),
                      Math.max(a.getRow2(), b.getRow2()), Math.max(a.getCol2(), b.getCol2()));
            return v;
        }
        // Intersection keeps the overlap: A1:B5 with B3:D3 gives B3, and disjoint areas give
        // #NULL!.
        final int r1 = Math.max(a.getRow1(), b.getRow1()), c1 = Math.max(a.getCol1(), b.getCol1());
        final int r2 = Math.min(a.getRow2(), b.getRow2()), c2 = Math.min(a.getCol2(), b.getCol2());
        if (r1 > r2 || c1 > c2)
            return error(eNull);
        v.setArea(a.getSheet(), r1, c1, r2, c2);
        return v;
    }

    private static void addAreas(final CalcValue v, final AG region) {
        if (v.isRegion()) {
            final AG r = v.getRegion();
            for (int i = 0; i < r.getAreaCount(); i++) {
                final EK a = r.getArea(i);
                region.add(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
            }
        }
        else
            region.add(v.getRow1(), v.getCol1(), v.getRow2(), v.getCol2());
    }

    /** The one value a reference or array gives where one value is needed. */
    public CalcValue scalar(final CalcValue v) {
        // An array gives its top-left value, and an array with no cells gives #VALUE!.
        if (v.isEitherArray()) {
            final ES a = (ES)v.getROArray();
            final CalcValue s = new CalcValue();
            if (a.getRowCount() == 0 || a.getColCount() == 0)
                s.setError(eValue);
            else
                s.setValue(a.getValue(0, 0));
            return s;
        }
        if (v.isRegion())
            return error(eValue);
        if (!v.isReference())
            return v;
        int row = v.getRow1(), col = v.getCol1();
        if (v.isArea()) {
            // Implicit intersection: a one-column area takes the formula's row when that row lies
            // inside it, and a one-row area takes the formula's column; a formula in row 5 reading
            // A1:A10 gets A5. Any other area, or one with no matching row or column, gives
            // #VALUE!.
            if (v.getCol1() == v.getCol2() && m_row >= v.getRow1() && m_row <= v.getRow2() && m_sheet != null)
                row = m_row;
            else if (v.getRow1() == v.getRow2() && m_col >= v.getCol1() && m_col <= v.getCol2() && m_sheet != null)
                col = m_col;
            else
                return error(eValue);
        }
        final CalcValue s = new CalcValue();
        s.setValue(getCellValue(v.getSheet(), row, col));
        return s;
    }

    /** The current value of a cell; a formula cell is recalculated first when a recalc runs. */
    AS getCellValue(final Worksheet sheet, final int row, final int col) {
        // A cell that does not exist reads as an empty value.
        final AS out = new AS();
        final DC cell = sheet.getCell(row, col);
        if (cell != null)
            m_engine.getCellValue(cell, out);
        return out;
    }

    /** The values of a reference or array as a grid; a plain value is a 1 x 1 grid. */
    public ES toGrid(final CalcValue v) {
        // An array is returned as is; a cell or area is read into a new grid one cell at a time.
        if (v.isEitherArray())
            return (ES)v.getROArray();
        final ES grid = new ES();
        if (v.isCell() || v.isArea()) {
            grid.setSize(v.getRowCount(), v.getColCount());
            for (int r = 0; r < v.getRowCount(); r++)
                for (int c = 0; c < v.getColCount(); c++)
                    grid.getValue(r, c).copy(getCellValue(v.getSheet(), v.getRow1() + r, v.getCol1() + c));
            return grid;
        }
        grid.setSize(1, 1);
        // A region cannot form one grid, so it becomes a 1 x 1 grid holding #VALUE!.
        toAS(v.isRegion() ? error(eValue) : v, grid.getValue(0, 0));
        return grid;
    }

    /** Calls the visitor for each cell of a reference that holds a value, row by row. */
    void forEachCell(final CalcValue ref, final CellVisitor visitor) {
        if (ref.isRegion()) {
            final AG r = ref.getRegion();
            // The flag lets a false from the visitor also skip the remaining areas, since the
            // inner call's return only ends the area it is in.
            final boolean[] stopped = new boolean[1];
            final CellVisitor inner = new CellVisitor() {
                public boolean visit(final int row, final int col, final DC cell, final AS value) {
                    if (!visitor.visit(row, col, cell, value)) {
                        stopped[0] = true;
                        return false;
                    }
                    return true;
                }
            };
            for (int i = 0; i < r.getAreaCount() && !stopped[0]; i++) {
                final EK a = r.getArea(i);
                forEachCell(ref.getSheet(), a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), inner);
            }
        }
        else
            forEachCell(ref.getSheet(), ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2(), visitor);
    }

    void forEachCell(final Worksheet sheet, final int row1, final int col1, final int row2, final int col2, final CellVisitor visitor) {
        // Bounds are clipped to the rows that exist and to each row's own column count; missing
        // rows and cells and empty values are skipped, so the visitor never sees an empty cell.
        final int lastRow = Math.min(row2, sheet.getRowCount() - 1);
        // The same AS object is refilled for every cell, so a visitor that keeps a value must copy
        // it.
        final AS value = new AS();
        for (int r = row1; r <= lastRow; r++) {
            final KG row = sheet.getRow(r);
            if (row == null)
                continue;
            final int lastCol = Math.min(col2, row.getColCount() - 1);
            for (int c = col1; c <= lastCol; c++) {
                final DC cell = row.getCell(c);
                if (cell == null)
                    continue;
                m_engine.getCellValue(cell, value);
                if (!value.isEmpty() && !visitor.visit(r, c, cell, value))
                    return;
            }
        }
    }

    interface CellVisitor {
        /** Returns false to stop. */
        boolean visit(int row, int col, DC cell, AS value);
    }

    // Conversions of plain values; an error stays the error.

    static CalcValue toNumber(final CalcValue v) {
        // A logical converts through getNumber, an empty value to 0, and a text by parseNumber;
        // any other kind, such as an area, gives #VALUE!.
        if (v.isNumber() || v.isError())
            return v;
        if (v.isLogical())
            return number(v.getNumber());
        if (v.isEmpty())
            return number(0);
        if (v.isText()) {
            final double d = parseNumber(v.getTextValue());
            return Double.isNaN(d) ? error(eValue) : number(d);
        }
        return error(eValue);
    }

    /** The number a text stands for (such as " 12.5", "1E3" or "50%"); NaN when none. */
    static double parseNumber(String s) {
        // After trimming, one trailing % scales by 0.01 (" 50 %" gives 0.5). The pattern then
        // accepts only an optional sign, decimal digits and an optional exponent, so "1,000", ""
        // and "Infinity" give NaN although Double.parseDouble would accept the last.
        s = s.trim();
        double scale = 1;
        if (s.endsWith("%")) {
            scale = 0.01;
            s = s.substring(0, s.length() - 1).trim();
        }
        if (!s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?"))
            return Double.NaN;
        return Double.parseDouble(s) * scale;
    }

    static String toText(final CalcValue v) {
        // Goes through toAS so the text follows the AS form of the value.
        final AS a = new AS();
        toAS(v, a);
        return CalcValue.getText(a);
    }

    /** A logical: numbers are true when not 0, the texts TRUE and FALSE count; null otherwise. */
    static Boolean toBoolean(final CalcValue v) {
        // A number or logical counts as true when not 0; errors and other texts such as "yes" give
        // null.
        if (v.isNumber() || v.isLogical())
            return Boolean.valueOf(v.getNumber() != 0);
        if (v.isEmpty())
            return Boolean.FALSE;
        if (v.isText() && (v.getTextValue().equalsIgnoreCase("TRUE") || v.getTextValue().equalsIgnoreCase("FALSE")))
            return Boolean.valueOf(v.getTextValue().equalsIgnoreCase("TRUE"));
        return null;
    }
}
