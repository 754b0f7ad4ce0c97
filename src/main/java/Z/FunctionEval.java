/*
 * Computes the functions a formula calls, from a FuncToken and the argument nodes, which are not
 * yet evaluated. call switches on the token's function number and hands each family (logic,
 * aggregates, math, information, text, dates, lookup, finance, database) to its own helper.
 * Arguments are evaluated only when a helper asks for them, through the shared Evaluator m_ev, so
 * IF and CHOOSE evaluate just the branch they return. The helpers turn arguments into numbers,
 * texts or grids as they need, and an error found in an argument usually becomes the result.
 */
package Z;

import CI.AS;
import Z.Evaluator.Node;
import CI.ES;
import T.CalcValue;
import T.DC;
import T.GK;
import app.core.DateTimeHelper;
import app.shape.Worksheet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;

/**
 * The functions of the table, by number. Functions the table does not know (number 255) are
 * found by name: IFERROR, SUMIFS, COUNTIFS and AVERAGEIF; any other gives #NAME?, as do the
 * table's functions this engine does not compute (such as GETPIVOTDATA outside a pivot table).
 */
class FunctionEval {
    /**
     * The evaluator that owns this object. Every argument is evaluated through it, and its m_row,
     * m_col, m_sheet, m_book and m_linkLocation fields supply the context of the formula being
     * computed.
     */
    private final Evaluator m_ev;

    FunctionEval(final Evaluator ev) {
        m_ev = ev;
    }

    /**
     * Short forms of the evaluator's result constructors, used by the helpers below.
     */
    private static CalcValue err(final short code) {
        return Evaluator.error(code);
    }

    private static CalcValue num(final double d) {
        return Evaluator.number(d);
    }

    private static CalcValue bool(final boolean b) {
        final CalcValue v = new CalcValue();
        v.setLogical(b);
        return v;
    }

    private static CalcValue text(final String s) {
        final CalcValue v = new CalcValue();
        v.setText(s);
        return v;
    }

    /**
     * Evaluates argument node i. The array flag says whether a range or array result is kept whole
     * rather than reduced. An index past the end gives a new default CalcValue instead of an
     * exception, so optional trailing arguments need no length checks.
     */
    private CalcValue arg(final Node[] args, final int i, final boolean array) {
        return i < args.length ? m_ev.eval(args[i], array) : new CalcValue();
    }

    /**
     * True when the argument was not written at all and also when its slot was left blank between
     * commas (a MissArgToken), so f(a,,c) and f(a) treat the second argument alike.
     */
    private boolean missing(final Node[] args, final int i) {
        return i >= args.length || args[i].m_token instanceof MissArgToken;
    }

    /** Argument i as one plain value. */
    private CalcValue value(final Node[] args, final int i) {
        return m_ev.scalar(arg(args, i, false));
    }

    // Argument i as a number; the error when it is not one. Missing arguments give def.
    private CalcValue numArg(final Node[] args, final int i, final double def) {
        // Only a missing argument takes the default. An argument that is present but empty still
        // goes through toNumber.
        if (missing(args, i))
            return num(def);
        return Evaluator.toNumber(value(args, i));
    }

    private String textArg(final Node[] args, final int i) {
        return Evaluator.toText(value(args, i));
    }

    /**
     * The array flag is passed on to the branches that may return a whole array or reference, so
     * the same call serves single cells and array formulas.
     */
    CalcValue call(final FuncToken f, final Node[] args, final boolean array) {
        // The number 255 token carries its name and is settled by name here, before the switch.
        if (f.m_func == Functions.EXTERNAL)
            return callByName(f.m_name, args, array);
        switch (f.m_func) {
        case Functions.IF: {
            // The condition is evaluated first and the chosen branch afterwards, so the other
            // branch never runs and its errors never show.
            final CalcValue c = value(args, 0);
            if (c.isError())
                return c;
            final Boolean b = Evaluator.toBoolean(c);
            // A condition that cannot be read as a logical gives the value error rather than
            // false.
            if (b == null)
                return err(Evaluator.eValue);
            // A true branch that is written but left blank, as in IF(c,,x), gives 0.
            if (b.booleanValue())
                return missing(args, 1) ? num(0) : m_ev.eval(args[1], array);
            // With two arguments a false condition gives the logical false, and with a blank third
            // argument it gives 0. Example: IF(FALSE,1) is FALSE and IF(FALSE,1,) is 0.
            return args.length < 3 ? bool(false) : missing(args, 2) ? num(0) : m_ev.eval(args[2], array);
        }
        case Functions.CHOOSE: {
            final CalcValue n = numArg(args, 0, 0);
            if (n.isError())
                return n;
            // The index is truncated toward zero and counts from 1. Because args[0] is the index
            // itself, index i picks args[i].
            final int i = (int)n.getNumber();
            // Example: CHOOSE(2.9,"a","b","c") gives i = 2, and args[2] is "b". An index of 0 or 4
            // there gives the value error.
            return i < 1 || i >= args.length ? err(Evaluator.eValue) : m_ev.eval(args[i], array);
        }
        // 36 and 37 share one loop. The boolean tells andOr whether to combine with and (36) or
        // with or.
        case 36: case 37: return andOr(args, f.m_func == 36);
        case 38: {
            final CalcValue c = value(args, 0);
            if (c.isError())
                return c;
            final Boolean b = Evaluator.toBoolean(c);
            // Negates the condition. A value that cannot be read as a logical gives the value
            // error.
            return b == null ? err(Evaluator.eValue) : bool(!b.booleanValue());
        }
        case 34: return bool(true);
        case 35: return bool(false);
        case 10: return err(Evaluator.eNA);
        case 19: return num(Math.PI);
        // A new random number is produced each time this branch is evaluated.
        case 63: return num(Math.random());
        // aggregates
        case Functions.SUM: case Functions.AVERAGE: case Functions.MIN: case Functions.MAX: case Functions.COUNT:
        case 169: case 183: case 321: case 12: case 193: case 46: case 194: case 227: case 269: case 318:
        case 361: case 362: case 363: case 366: case 367:
            // first is 0 because every argument is data. Both flags are off, since only SUBTOTAL
            // leaves out subtotal cells and hidden rows.
            return aggregate(f.m_func, args, 0, array, false, false);
        case Functions.SUBTOTAL: {
            final CalcValue n = numArg(args, 0, 0);
            if (n.isError())
                return n;
            final int kind = (int)n.getNumber();
            // Maps SUBTOTAL's code to the function number that aggregate computes: code 1 to
            // AVERAGE at index 0, code 2 to COUNT, and on to code 11 at index 10.
            final int[] map = {Functions.AVERAGE, Functions.COUNT, 169, Functions.MAX, Functions.MIN, 183, 12, 193, Functions.SUM, 46, 194};
            // Codes above 100 use the same list and also skip hidden rows. Example: 109 gives k =
            // 8 (SUM) with skipHidden true, and 9 gives k = 8 without it. Codes 0, 12 and 100 fall
            // outside the list.
            final int k = kind > 100 ? kind - 101 : kind - 1;
            if (k < 0 || k >= map.length)
                return err(Evaluator.eValue);
            // first is 1 so the code itself is not added in, and the subtotal flag keeps cells
            // whose formulas call SUBTOTAL out of the result.
            return aggregate(map[k], args, 1, array, true, kind > 100);
        }
        case 325: case 326: return largeSmall(args, f.m_func == 325);
        case 216: return rank(args);
        case 228: return sumProduct(args);
        case 345: return sumIf(args);
        case 346: return countIf(args);
        case 347: return countBlank(args);
        // one-number math
        case 15: case 16: case 17: case 18: case 20: case 21: case 22: case 23: case 24: case 25: case 26:
        case 98: case 99: case 229: case 230: case 231: case 232: case 233: case 234: case 342: case 343:
        case 184: case 279: case 298:
            return math1(f.m_func, args);
        case 27: case 212: case 213: case 197: return round(f.m_func, args);
        case 39: case 97: case 109: case 276: case 285: case 288: case 337: return math2(f.m_func, args);
        // information
        case 2: case 3: case 126: case 129: case 127: case 128: case 190: case 198: case 105: case 86: case 261:
        case 131: case 130:
            return info(f.m_func, args);
        // text
        case 32: case 112: case 113: case 114: case 118: case 121: case 111: case 162: case 33:
            return text1(f.m_func, args);
        case 115: case 116: case 31: case 30: case 117: case 124: case 82: case 119: case 120: case 336: case 48:
            return textN(f.m_func, args);
        // date and time
        case Functions.DATE: case Functions.TIME: case 67: case 68: case 69: case 70: case 71: case 72: case 73:
        case 74: case 221:
            return dateTime(f.m_func, args);
        // lookup and reference
        case Functions.ROW: case Functions.COLUMN: case 76: case 77: case 75:
            return position(f.m_func, args);
        case 102: case 101: return vhLookup(args, f.m_func == 102);
        case 64: return match(args);
        case 28: return lookup(args);
        case 29: return index(args);
        case 78: return offset(args);
        case 148: return indirect(args);
        case 219: return address(args);
        case 83: return transpose(args);
        case Functions.HYPERLINK: {
            // Gives the location (argument 0) when the evaluator asks for it through
            // m_linkLocation or when no second argument is given. Otherwise it gives the second
            // argument's value.
            final CalcValue v = value(args, missing(args, 1) || m_ev.m_linkLocation ? 0 : 1);
            return v;
        }
        // finance
        case 56: case 57: case 59: return finance(f.m_func, args);
        case 11: return npv(args);
        // databases
        case 40: case 41: case 42: case 43: case 44: case 45: case 47: case 189: case 195: case 196: case 199: case 235:
            return database(f.m_func, args);
        default:
            // Function numbers not listed here give the name error.
            return err(Evaluator.eName);
        }
    }

    private CalcValue callByName(final String name, final Node[] args, final boolean array) {
        // The first argument is evaluated with the caller's array flag, but only its single-value
        // form is tested for an error. When that test passes, the unreduced result is returned, so
        // a range or array passes through whole. Example: IFERROR(1/0,"x") gives "x".
        if ("IFERROR".equals(name) && args.length == 2) {
            final CalcValue v = m_ev.eval(args[0], array);
            final CalcValue s = Evaluator.isMulti(v) || v.isReference() ? m_ev.scalar(v) : v;
            return s.isError() ? m_ev.eval(args[1], array) : v;
        }
        // SUMIFS needs a sum range plus at least one range/criteria pair, so an odd count of 3 or
        // more. COUNTIFS needs pairs only, so an even count of 2 or more. Other counts fall
        // through to the name error.
        if ("SUMIFS".equals(name) && args.length >= 3 && args.length % 2 == 1)
            return ifs(args, 1, true);
        if ("COUNTIFS".equals(name) && args.length >= 2 && args.length % 2 == 0)
            return ifs(args, 0, false);
        if ("AVERAGEIF".equals(name) && (args.length == 2 || args.length == 3)) {
            final CalcValue range = arg(args, 0, false);
            final CalcValue sumRange = args.length == 3 ? arg(args, 2, false) : range;
            final Criteria crit = new Criteria(value(args, 1));
            final double[] acc = new double[2];
            final CalcValue e = forMatches(range, sumRange, crit, acc);
            if (e != null)
                return e;
            // When no cell matches, the result is the divide-by-zero error rather than 0.
            return acc[1] == 0 ? err(Evaluator.eDiv0) : num(acc[0] / acc[1]);
        }
        return err(Evaluator.eName);
    }

    // ---- logic and aggregates

    private CalcValue andOr(final Node[] args, final boolean and) {
        // result starts at the neutral value of the operation: true for and, false for or. any
        // records whether at least one value took part, because a call in which nothing counted
        // gives the value error.
        boolean result = and, any = false;
        for (int i = 0; i < args.length; i++) {
            final CalcValue v = arg(args, i, false);
            // In ranges and arrays only numbers and logicals count, and texts and empties are
            // skipped. The first error cell ends the call with that error.
            if (v.isReference() || v.isEitherArray()) {
                final ES g = m_ev.toGrid(m_ev.isMulti(v) || v.isCell() ? v : v);
                for (int r = 0; r < g.getRowCount(); r++)
                    for (int c = 0; c < g.getColCount(); c++) {
                        final AS a = g.getValue(r, c);
                        if (a.getType() == AS.eError)
                            return err((short)a.getNumber());
                        if (a.getType() == AS.eNumber || a.getType() == AS.eLogical) {
                            any = true;
                            // A nonzero number counts as true.
                            result = and ? result && a.getNumber() != 0 : result || a.getNumber() != 0;
                        }
                    }
                continue;
            }
            if (v.isError())
                return v;
            // A direct empty argument is skipped, but a direct text must be readable by toBoolean
            // or the call gives the value error.
            if (v.isEmpty())
                continue;
            final Boolean b = Evaluator.toBoolean(v);
            if (b == null)
                return err(Evaluator.eValue);
            any = true;
            result = and ? result && b.booleanValue() : result || b.booleanValue();
        }
        // Example: OR over a range that holds only texts leaves any false and gives the value
        // error.
        return any ? bool(result) : err(Evaluator.eValue);
    }

    /** Numbers gathered from arguments, with the first error met. */
    static final class Numbers {
        /**
         * Starts at 16 entries and doubles when full. Only the first m_count entries are valid,
         * and the rest is spare space.
         */
        double[] m_values = new double[16];
        int m_count;
        int m_countA;
        /**
         * Set to the first error met. collect stops taking further arguments once it is set, and
         * addValue returns false after setting it.
         */
        CalcValue m_error;

        void add(final double d) {
            if (m_count == m_values.length)
                m_values = Arrays.copyOf(m_values, m_count * 2);
            m_values[m_count++] = d;
        }

        double sum() {
            double s = 0;
            for (int i = 0; i < m_count; i++)
                s += m_values[i];
            return s;
        }
    }

    /**
     * Gathers the numbers of the arguments from index first. In references and arrays only
     * numbers count (with aMode, texts count as 0 and logicals as 0 or 1); typed values are
     * converted. m_countA counts every value that is not empty.
     */
    Numbers collect(final Node[] args, final int first, final boolean aMode, final boolean subtotal, final boolean skipHidden) {
        final Numbers n = new Numbers();
        // The loop ends at the first argument that sets an error, so later arguments are never
        // evaluated.
        for (int i = first; i < args.length && n.m_error == null; i++) {
            if (missing(args, i))
                continue;
            // Evaluated with the array flag true so a reference or array stays whole instead of
            // being reduced to one cell.
            final CalcValue v = arg(args, i, true);
            if (v.isReference()) {
                // The visitor returns addValue's result, which is false only on an error cell, and
                // that result is handed back to forEachCell.
                m_ev.forEachCell(v, new Evaluator.CellVisitor() {
                    public boolean visit(final int row, final int col, final DC cell, final AS value) {
                        // Only SUBTOTAL passes these flags. It skips cells whose formulas call
                        // SUBTOTAL and, for codes above 100, cells in hidden rows. For other
                        // callers nothing is skipped.
                        if (subtotal && isSubtotal(cell) || skipHidden && v.getSheet().isRowHidden(row))
                            return true;
                        return addValue(n, value, aMode);
                    }
                });
            }
            else if (v.isEitherArray()) {
                final ES g = (ES)v.getROArray();
                // Array elements follow the same rules as cells, and both loops stop at the first
                // error.
                for (int r = 0; r < g.getRowCount() && n.m_error == null; r++)
                    for (int c = 0; c < g.getColCount() && n.m_error == null; c++)
                        addValue(n, g.getValue(r, c), aMode);
            }
            else if (v.isError())
                n.m_error = v;
            else {
                n.m_countA++;
                // Direct values are converted, unlike cells. A text that parses as a number counts
                // as that number. Any other text is the value error, or counts as 0 in aMode.
                // Example: SUM("3",A1:A2) with A1 holding the text "4" adds 3 and skips A1.
                if (v.isText() && !aMode && Double.isNaN(Evaluator.parseNumber(v.getTextValue())))
                    n.m_error = err(Evaluator.eValue);
                else {
                    final CalcValue x = Evaluator.toNumber(v.isText() && aMode && Double.isNaN(Evaluator.parseNumber(v.getTextValue())) ? num(0) : v);
                    if (x.isError())
                        n.m_error = x;
                    else
                        n.add(x.getNumber());
                }
            }
        }
        return n;
    }

    /**
     * Applies the range rules to one cell or array element and returns false only for an error.
     * Empty values add nothing and count for nothing.
     */
    private static boolean addValue(final Numbers n, final AS value, final boolean aMode) {
        switch (value.getType()) {
        case AS.eNumber:
            n.m_countA++;
            n.add(value.getNumber());
            break;
        case AS.eError:
            n.m_error = err((short)value.getNumber());
            return false;
        case AS.eText:
            n.m_countA++;
            if (aMode)
                n.add(0);
            break;
        case AS.eLogical:
            n.m_countA++;
            if (aMode)
                n.add(value.getNumber());
            break;
        default:
            break;
        }
        return true;
    }

    // A cell whose formula calls SUBTOTAL is left out of SUBTOTAL, so totals are not counted twice.
    static boolean isSubtotal(final DC cell) {
        // Only formulas held as EI token lists are searched. Any other formula kind counts as not
        // a subtotal.
        if (!cell.isFormula() || !(cell.getFormula() instanceof EI))
            return false;
        // Walks the whole linked token chain, so a SUBTOTAL nested anywhere in the formula marks
        // the cell, not only one at the top.
        for (TC t = ((EI)cell.getFormula()).m_firstToken; t != null; t = t.m_next)
            if (t instanceof FuncToken && ((FuncToken)t).m_func == Functions.SUBTOTAL)
                return true;
        return false;
    }

    private CalcValue aggregate(final int func, final Node[] args, final int first, final boolean array,
                                final boolean subtotal, final boolean skipHidden) {
        // These five function numbers read texts in ranges as 0 and logicals as their values. All
        // other aggregates take only numbers from ranges.
        final boolean aMode = func == 361 || func == 362 || func == 363 || func == 366 || func == 367;
        // The two counting functions do not use collect, whose first error would stop the
        // gathering.
        if (func == 169 || func == Functions.COUNT) {
            // COUNTA counts every value, errors included; COUNT counts the numbers and passes errors by
            int count = 0;
            for (int i = first; i < args.length; i++) {
                if (missing(args, i))
                    continue;
                final CalcValue v = arg(args, i, true);
                if (v.isReference()) {
                    final int[] c = new int[1];
                    m_ev.forEachCell(v, new Evaluator.CellVisitor() {
                        public boolean visit(final int row, final int col, final DC cell, final AS value) {
                            // COUNT keeps a visited cell only if it holds a number. The other
                            // counter keeps every cell the visitor is given. Both drop subtotal
                            // cells and hidden rows when SUBTOTAL asks for it.
                            if (!(subtotal && isSubtotal(cell) || skipHidden && v.getSheet().isRowHidden(row))
                                && (func != Functions.COUNT || value.getType() == AS.eNumber))
                                c[0]++;
                            return true;
                        }
                    });
                    count += c[0];
                }
                else if (v.isEitherArray() && func == Functions.COUNT) {
                    // For arrays, COUNT counts the number elements and the other counter counts
                    // all elements, rows times columns. Example: {1,"a";TRUE,2} gives 2 and 4.
                    final ES g = (ES)v.getROArray();
                    for (int r = 0; r < g.getRowCount(); r++)
                        for (int c = 0; c < g.getColCount(); c++)
                            if (g.getValue(r, c).getType() == AS.eNumber)
                                count++;
                }
                else if (v.isEitherArray())
                    count += v.getRowCount() * v.getColCount();
                else if (func == Functions.COUNT) {
                    // A direct value counts for COUNT when toNumber converts it without error, so
                    // the text "5" counts. For the other counter any value that is not empty
                    // counts, errors included.
                    if (!Evaluator.toNumber(v).isError())
                        count++;
                }
                else if (!v.isEmpty())
                    count++;
            }
            return num(count);
        }
        final Numbers n = collect(args, first, aMode, subtotal, skipHidden);
        if (n.m_error != null)
            return n.m_error;
        // Only the first count entries of v hold values, and the array may be longer.
        final double[] v = n.m_values;
        final int count = n.m_count;
        switch (func) {
        case Functions.SUM: return num(n.sum());
        case 183: {
            // A product over no numbers is 0, not 1.
            double p = count == 0 ? 0 : 1;
            for (int i = 0; i < count; i++)
                p *= v[i];
            return num(p);
        }
        case 321: {
            double s = 0;
            for (int i = 0; i < count; i++)
                s += v[i] * v[i];
            return num(s);
        }
        case Functions.AVERAGE: case 361:
            return count == 0 ? err(Evaluator.eDiv0) : num(n.sum() / count);
        case Functions.MIN: case 363: case Functions.MAX: case 362: {
            // With no numbers, MIN and MAX and their A forms give 0, not an error.
            if (count == 0)
                return num(0);
            double m = v[0];
            for (int i = 1; i < count; i++)
                m = func == Functions.MIN || func == 363 ? Math.min(m, v[i]) : Math.max(m, v[i]);
            return num(m);
        }
        case 227: {
            if (count == 0)
                return err(Evaluator.eNum);
            // Sorted on a copy so m_values keeps its gathering order. Example: 3,1,4,2 sorts to
            // 1,2,3,4, and count 4 gives (2+3)/2 = 2.5.
            final double[] s = Arrays.copyOf(v, count);
            Arrays.sort(s);
            return num(count % 2 == 1 ? s[count / 2] : (s[count / 2 - 1] + s[count / 2]) / 2);
        }
        default: {
            // deviations: STDEV, STDEVP, VAR, VARP, AVEDEV, DEVSQ and their A forms
            if (count == 0)
                return err(Evaluator.eDiv0);
            // One pass sums both the squared and the absolute deviations from the mean, and each
            // function then uses the sum it needs.
            final double mean = n.sum() / count;
            double sq = 0, abs = 0;
            for (int i = 0; i < count; i++) {
                sq += (v[i] - mean) * (v[i] - mean);
                abs += Math.abs(v[i] - mean);
            }
            if (func == 269)
                return num(abs / count);
            if (func == 318)
                return num(sq);
            // Example: the values 2, 4 and 6 give a mean of 4 and sq = 8. The sample variance is
            // 8/2 = 4, and the population variance is 8/3.
            final boolean population = func == 193 || func == 194;
            // A sample measure over a single value would divide by zero, so it gives the
            // divide-by-zero error.
            if (!population && count < 2)
                return err(Evaluator.eDiv0);
            final double var = sq / (population ? count : count - 1);
            // 12, 193 and 366 take the square root of their variance. The other forms return the
            // variance itself.
            return num(func == 12 || func == 193 || func == 366 ? Math.sqrt(var) : var);
        }
        }
    }

    private CalcValue largeSmall(final Node[] args, final boolean large) {
        // Only the first argument is gathered as the list, so the k argument is never mixed into
        // it. Texts and logicals in the list are skipped.
        final Numbers n = collect(new Node[] {args[0]}, 0, false, false, false);
        if (n.m_error != null)
            return n.m_error;
        final CalcValue k = numArg(args, 1, 0);
        if (k.isError())
            return k;
        // k is rounded up, so 1.2 asks for the second value. Example: the values 5, 1 and 9 sort
        // to 1, 5, 9, and k = 1 gives 9 for large and 1 for small.
        final int i = (int)Math.ceil(k.getNumber());
        // A k below 1 or above the count gives the num error, so an empty list gives it for any k.
        if (i < 1 || i > n.m_count)
            return err(Evaluator.eNum);
        final double[] s = Arrays.copyOf(n.m_values, n.m_count);
        Arrays.sort(s);
        return num(large ? s[n.m_count - i] : s[i - 1]);
    }

    private CalcValue rank(final Node[] args) {
        final CalcValue x = numArg(args, 0, 0);
        if (x.isError())
            return x;
        // The list is gathered as in largeSmall, so only its numbers count.
        final Numbers n = collect(new Node[] {args[1]}, 0, false, false, false);
        if (n.m_error != null)
            return n.m_error;
        final CalcValue order = numArg(args, 2, 0);
        if (order.isError())
            return order;
        // rank starts at 1 and grows by one for each value strictly ahead of x in the chosen
        // order, so equal values share the better rank. Example: x = 5 in 7,5,5,3 with order 0
        // (descending) has only 7 ahead, so rank 2.
        int rank = 1;
        boolean found = false;
        for (int i = 0; i < n.m_count; i++) {
            if (n.m_values[i] == x.getNumber())
                found = true;
            else if (order.getNumber() == 0 ? n.m_values[i] > x.getNumber() : n.m_values[i] < x.getNumber())
                rank++;
        }
        // When x is not in the list, the result is the not-available error.
        return found ? num(rank) : err(Evaluator.eNA);
    }

    private CalcValue sumProduct(final Node[] args) {
        // Every argument becomes a grid first, so all shapes are checked before any product is
        // taken.
        ES[] grids = new ES[args.length];
        for (int i = 0; i < args.length; i++) {
            final CalcValue v = arg(args, i, true);
            if (v.isError())
                return v;
            grids[i] = m_ev.toGrid(v);
            // Every grid must have the first grid's row and column counts, or the call gives the
            // value error.
            if (grids[i].getRowCount() != grids[0].getRowCount() || grids[i].getColCount() != grids[0].getColCount())
                return err(Evaluator.eValue);
        }
        double sum = 0;
        for (int r = 0; r < grids[0].getRowCount(); r++)
            for (int c = 0; c < grids[0].getColCount(); c++) {
                double p = 1;
                for (int i = 0; i < grids.length; i++) {
                    final AS a = grids[i].getValue(r, c);
                    if (a.getType() == AS.eError)
                        return err((short)a.getNumber());
                    // A text or logical counts as 0, which zeros its whole product term, and an
                    // error element ends the call. Example: {1,2} with {3,"x"} gives 1·3 + 2·0 =
                    // 3.
                    p *= a.getType() == AS.eNumber ? a.getNumber() : 0;
                }
                sum += p;
            }
        return num(sum);
    }

    // Sums (acc[0]) and counts (acc[1]) the cells of sumRange whose partners in range match.
    private CalcValue forMatches(final CalcValue range, final CalcValue sumRange, final Criteria crit, final double[] acc) {
        // The criteria range must be a reference or an array. A single value gives the value
        // error.
        if (!range.isReference() && !range.isEitherArray())
            return err(Evaluator.eValue);
        final ES g = gridOf(range);
        for (int r = 0; r < g.getRowCount(); r++)
            for (int c = 0; c < g.getColCount(); c++)
                if (crit.matches(g.getValue(r, c))) {
                    acc[1]++;
                    // A reference sumRange is read at the same offset from its own top-left cell,
                    // whatever its size, so it acts as if it had range's shape. An array sumRange
                    // is read only inside its bounds and gives an empty value outside them.
                    // Example: range B2:B4 with sumRange D2 reads D2, D3 and D4.
                    final AS s = sumRange.isReference() ? m_ev.getCellValue(sumRange.getSheet(), sumRange.getRow1() + r, sumRange.getCol1() + c)
                        : r < sumRange.getRowCount() && c < sumRange.getColCount() ? m_ev.toGrid(sumRange).getValue(r, c) : new AS();
                    if (s.getType() == AS.eNumber)
                        acc[0] += s.getNumber();
                }
        // null means no error, and the results are left in acc.
        return null;
    }

    // The grid of a reference cut to the rows the sheet has, so whole columns stay small.
    private ES gridOf(final CalcValue v) {
        // Regions are not cut. A single area has its last row lowered to the sheet's last row.
        // Example: an area from row index 0 to 99999 on a sheet of 10 rows gives rows = min(99999,
        // 9) − 0 + 1 = 10.
        if (v.isReference() && !v.isRegion()) {
            final int rows = Math.min(v.getRow2(), v.getSheet().getRowCount() - 1) - v.getRow1() + 1;
            final CalcValue cut = new CalcValue();
            // rows is kept at least 1, so an area that starts below all of the sheet's rows still
            // gives a one-row grid.
            cut.setArea(v.getSheet(), v.getRow1(), v.getCol1(), v.getRow1() + Math.max(rows, 1) - 1, v.getCol2());
            return m_ev.toGrid(cut);
        }
        return m_ev.toGrid(v);
    }

    private CalcValue sumIf(final Node[] args) {
        final CalcValue range = arg(args, 0, false);
        // A blank or absent third argument makes the criteria range its own sum range.
        final CalcValue sumRange = missing(args, 2) ? range : arg(args, 2, false);
        final double[] acc = new double[2];
        final CalcValue e = forMatches(range, sumRange, new Criteria(value(args, 1)), acc);
        return e != null ? e : num(acc[0]);
    }

    private CalcValue countIf(final Node[] args) {
        final CalcValue range = arg(args, 0, false);
        final double[] acc = new double[2];
        final CalcValue e = forMatches(range, range, new Criteria(value(args, 1)), acc);
        // The range is its own sum range, and only the match count acc[1] is returned.
        return e != null ? e : num(acc[1]);
    }

    // SUMIFS (sum range first) and COUNTIFS: every range/criteria pair must match.
    private CalcValue ifs(final Node[] args, final int first, final boolean sum) {
        final CalcValue sumRange = sum ? arg(args, 0, false) : null;
        // Pairs start at first, which is 1 for the sum form because args[0] is the sum range, and
        // 0 for the count form. Example: SUMIFS(S,R1,c1,R2,c2) has 5 arguments, so (5−1)/2 = 2
        // pairs, at indexes 1–2 and 3–4.
        ES[] ranges = new ES[(args.length - first) / 2];
        Criteria[] crits = new Criteria[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            final CalcValue r = arg(args, first + 2 * i, false);
            if (!r.isReference() && !r.isEitherArray())
                return err(Evaluator.eValue);
            ranges[i] = gridOf(r);
            crits[i] = new Criteria(value(args, first + 2 * i + 1));
        }
        double total = 0;
        // The first range decides which cells are walked. A later range that is smaller fails
        // every cell outside its bounds, so those cells never count.
        for (int r = 0; r < ranges[0].getRowCount(); r++)
            for (int c = 0; c < ranges[0].getColCount(); c++) {
                boolean all = true;
                // The loop stops at the first pair that fails.
                for (int i = 0; i < ranges.length && all; i++)
                    all = r < ranges[i].getRowCount() && c < ranges[i].getColCount() && crits[i].matches(ranges[i].getValue(r, c));
                if (!all)
                    continue;
                if (!sum)
                    total++;
                else if (sumRange.isReference()) {
                    // A matching cell's partner is read from the sheet at the same offset from the
                    // sum range's top-left cell, and only numbers are added.
                    final AS s = m_ev.getCellValue(sumRange.getSheet(), sumRange.getRow1() + r, sumRange.getCol1() + c);
                    if (s.getType() == AS.eNumber)
                        total += s.getNumber();
                }
            }
        return num(total);
    }

    private CalcValue countBlank(final Node[] args) {
        final CalcValue v = arg(args, 0, false);
        // Only a single-area reference is accepted. An array, a plain value or a region gives the
        // value error.
        if (!v.isReference() || v.isRegion())
            return err(Evaluator.eValue);
        final int[] filled = new int[1];
        m_ev.forEachCell(v, new Evaluator.CellVisitor() {
            public boolean visit(final int row, final int col, final DC cell, final AS value) {
                // A cell is blank when the visitor never sees it or when it holds the empty text.
                // Every other visited cell, a zero included, is filled.
                if (!(value.getType() == AS.eText && value.getText().length() == 0))
                    filled[0]++;
                return true;
            }
        });
        // Blank cells are rows × columns − filled, computed in double so a very large area cannot
        // overflow int. Example: A1:B3 with 4 filled cells gives 6 − 4 = 2.
        return num((double)v.getRowCount() * v.getColCount() - filled[0]);
    }

    // ---- math

    private CalcValue math1(final int func, final Node[] args) {
        // A missing argument is taken as 0. An error, or a value that will not convert, ends the
        // call.
        final CalcValue a = numArg(args, 0, 0);
        if (a.isError())
            return a;
        final double x = a.getNumber();
        switch (func) {
        case 15: return num(Math.sin(x));
        case 16: return num(Math.cos(x));
        case 17: return num(Math.tan(x));
        case 18: return num(Math.atan(x));
        // The domain checks here and below return the num error instead of letting Math give NaN:
        // roots of negatives, logarithms of zero or less, arcsines and arccosines outside −1..1.
        case 20: return x < 0 ? err(Evaluator.eNum) : num(Math.sqrt(x));
        case 21: return num(Math.exp(x));
        case 22: return x <= 0 ? err(Evaluator.eNum) : num(Math.log(x));
        case 23: return x <= 0 ? err(Evaluator.eNum) : num(Math.log10(x));
        case 24: return num(Math.abs(x));
        case 25: return num(Math.floor(x));
        case 26: return num(Math.signum(x));
        case 98: return Math.abs(x) > 1 ? err(Evaluator.eNum) : num(Math.asin(x));
        case 99: return Math.abs(x) > 1 ? err(Evaluator.eNum) : num(Math.acos(x));
        case 229: return num(Math.sinh(x));
        case 230: return num(Math.cosh(x));
        case 231: return num(Math.tanh(x));
        // The inverse hyperbolic functions are built from logarithms: ln(x+√(x²+1)) for all x,
        // ln(x+√(x²−1)) for x ≥ 1, and ½·ln((1+x)/(1−x)) for |x| < 1.
        case 232: return num(Math.log(x + Math.sqrt(x * x + 1)));
        case 233: return x < 1 ? err(Evaluator.eNum) : num(Math.log(x + Math.sqrt(x * x - 1)));
        case 234: return Math.abs(x) >= 1 ? err(Evaluator.eNum) : num(0.5 * Math.log((1 + x) / (1 - x)));
        case 342: return num(Math.toRadians(x));
        case 343: return num(Math.toDegrees(x));
        case 184: {
            if (x < 0)
                return err(Evaluator.eNum);
            double f = 1;
            // The factorial of the truncated value, so 0 and 1 give 1. Example: 4.7 becomes 4 and
            // gives 2·3·4 = 24.
            for (int i = 2; i <= (int)x; i++)
                f *= i;
            return num(f);
        }
        case 279: {
            // Rounds away from zero to an even integer. Example: 3 gives ceil(1.5)·2 = 4, −0.5
            // gives −2, and 0 stays 0.
            final double e = Math.ceil(Math.abs(x) / 2) * 2;
            return num(x < 0 ? -e : e);
        }
        default: {
            // Rounds away from zero to an odd integer. Example: 2 is already even after ceil and
            // becomes 3, −1.5 gives ceil 2, then 3, so −3, and 0 gives 1.
            double o = Math.ceil(Math.abs(x));
            if (o % 2 == 0)
                o++;
            return num(x < 0 ? -o : o);
        }
        }
    }

    private CalcValue round(final int func, final Node[] args) {
        final CalcValue a = numArg(args, 0, 0);
        if (a.isError())
            return a;
        final CalcValue d = numArg(args, 1, 0);
        if (d.isError())
            return d;
        // 27 rounds halves away from zero, 212 rounds every fraction away from zero, and 213 and
        // 197 both cut toward zero.
        java.math.RoundingMode mode = func == 27 ? java.math.RoundingMode.HALF_UP
            : func == 212 ? java.math.RoundingMode.UP : java.math.RoundingMode.DOWN;
        // the decimal form of the double, so 2.675 rounds as written
        final java.math.BigDecimal b = new java.math.BigDecimal(Double.toString(a.getNumber()));
        // The digit count is truncated, and a negative count rounds to the left of the point.
        // Example: 1234.5 with −2 under HALF_UP gives 1200.
        return num(b.setScale((int)d.getNumber(), mode).doubleValue());
    }

    private CalcValue math2(final int func, final Node[] args) {
        final CalcValue a = numArg(args, 0, 0);
        if (a.isError())
            return a;
        // A missing second argument is 10 for function 109, the logarithm of x to base y, and 0
        // for the others.
        final CalcValue b = numArg(args, 1, func == 109 ? 10 : 0);
        if (b.isError())
            return b;
        final double x = a.getNumber(), y = b.getNumber();
        switch (func) {
        // The remainder takes the sign of the divisor. Example: x = −7, y = 3 gives −7 −
        // 3·floor(−2.33) = −7 + 9 = 2.
        case 39: return y == 0 ? err(Evaluator.eDiv0) : num(x - y * Math.floor(x / y));
        // atan2 gets (y, x), so the first argument is the x coordinate. The origin has no angle
        // and gives the divide-by-zero error.
        case 97: return x == 0 && y == 0 ? err(Evaluator.eDiv0) : num(Math.atan2(y, x));
        case 109: return x <= 0 || y <= 0 || y == 1 ? err(Evaluator.eNum) : num(Math.log(x) / Math.log(y));
        case 276: {
            if (x < 0 || y < 0 || y > x)
                return err(Evaluator.eNum);
            // Builds the binomial coefficient of the truncated values one factor at a time,
            // dividing each step at once, and rint removes the drift of the doubles. Example: x =
            // 5, y = 2 gives 1·4/1 = 4, then 4·5/2 = 10.
            double c = 1;
            for (int i = 1; i <= (int)y; i++)
                c = c * ((int)x - (int)y + i) / i;
            return num(Math.rint(c));
        }
        case 285: case 288: {
            // A zero multiple gives 0, and opposite signs give the num error.
            if (y == 0)
                return num(0);
            if (x * y < 0)
                return err(Evaluator.eNum);
            final double q = x / y;
            // 285 rounds the quotient down and 288 rounds it up, each with a 1e-12 allowance so a
            // quotient such as 2.9999999999999996 from binary fractions still counts as whole.
            // Example: x = 7, y = 2 gives 3.5, which is 6 down and 8 up.
            return num((func == 285 ? Math.floor(q + 1e-12) : Math.ceil(q - 1e-12)) * y);
        }
        default:
            // Zero to the power zero, and a negative base with a non-integer power, give the num
            // error rather than Math.pow's 1 or NaN.
            if (x == 0 && y == 0 || x < 0 && y != Math.rint(y))
                return err(Evaluator.eNum);
            return num(Math.pow(x, y));
        }
    }

    // ---- information

    private CalcValue info(final int func, final Node[] args) {
        // 105 looks at the unreduced argument so it can tell a reference from a value. Every other
        // test reduces the argument with scalar first.
        final CalcValue raw = arg(args, 0, false);
        if (func == 105)
            return bool(raw.isReference());
        final CalcValue v = m_ev.scalar(raw);
        switch (func) {
        // The error tests: 2 matches only the not-available error, 3 matches any error, and 126
        // matches any error except not-available.
        case 2: return bool(v.isError() && v.getError() == Evaluator.eNA);
        case 3: return bool(v.isError());
        case 126: return bool(v.isError() && v.getError() != Evaluator.eNA);
        case 129: return bool(v.isEmpty());
        case 127: return bool(v.isText());
        case 128: return bool(v.isNumber());
        case 190: return bool(!v.isText());
        case 198: return bool(v.isLogical());
        // The type code is 64 for an array argument, 1 for a number or an empty value, 2 for text,
        // 4 for a logical, and 16 for anything else, errors included.
        case 86: return num(raw.isEitherArray() ? 64 : v.isNumber() || v.isEmpty() ? 1 : v.isText() ? 2 : v.isLogical() ? 4 : 16);
        // Returns the error's own code number. A value that is not an error gives the
        // not-available error.
        case 261: return v.isError() ? num(v.getError()) : err(Evaluator.eNA);
        // Numbers pass unchanged, logicals become their number, texts and empties become 0, and
        // errors pass through.
        case 131: return v.isError() ? v : v.isNumber() ? v : num(v.isLogical() ? v.getNumber() : 0);
        // Texts pass, errors pass through, and every other value becomes the empty text.
        default: return v.isError() ? v : text(v.isText() ? v.getTextValue() : "");
        }
    }

    // ---- text

    private CalcValue text1(final int func, final Node[] args) {
        // The argument is reduced to one value and converted with toText, so a number is worked on
        // in its text form.
        final CalcValue v = value(args, 0);
        if (v.isError())
            return v;
        final String s = Evaluator.toText(v);
        switch (func) {
        case 32: return num(s.length());
        case 112: return text(s.toLowerCase());
        case 113: return text(s.toUpperCase());
        case 114: {
            final StringBuilder b = new StringBuilder();
            // A character is upper-cased when the one before it is not a letter, and lower-cased
            // otherwise. Example: "o'NEIL dOG" becomes "O'Neil Dog".
            boolean start = true;
            for (int i = 0; i < s.length(); i++) {
                final char c = s.charAt(i);
                b.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
                start = !Character.isLetter(c);
            }
            return text(b.toString());
        }
        // String.trim removes spaces and control characters at both ends, and then inner runs of
        // spaces fold to one. Inner tabs are kept.
        case 118: return text(s.trim().replaceAll(" +", " "));
        // The numeric code of the first char. An empty text gives the value error.
        case 121: return s.length() == 0 ? err(Evaluator.eValue) : num(s.charAt(0));
        // Removes the characters with codes 0 to 31.
        case 162: return text(s.replaceAll("[\\x00-\\x1F]", ""));
        case 33: {
            // A number passes unchanged. A text must parse with parseNumber or it gives the value
            // error.
            if (v.isNumber())
                return v;
            final double d = Evaluator.parseNumber(s);
            return Double.isNaN(d) ? err(Evaluator.eValue) : num(d);
        }
        default: {
            final CalcValue n = Evaluator.toNumber(v);
            if (n.isError())
                return n;
            // The code is truncated and must lie in 1..255, or the result is the value error.
            // Example: 65.9 gives the same character as 65.
            final int code = (int)n.getNumber();
            return code < 1 || code > 255 ? err(Evaluator.eValue) : text(String.valueOf((char)code));
        }
        }
    }

    private CalcValue textN(final int func, final Node[] args) {
        // Joins the text of all the arguments. The first error met is returned, and the arguments
        // after it are not evaluated.
        if (func == 336) {
            final StringBuilder b = new StringBuilder();
            for (int i = 0; i < args.length; i++) {
                final CalcValue v = value(args, i);
                if (v.isError())
                    return v;
                b.append(Evaluator.toText(v));
            }
            return text(b.toString());
        }
        final CalcValue first = value(args, 0);
        if (first.isError())
            return first;
        final String s = Evaluator.toText(first);
        switch (func) {
        case 115: case 116: {
            final CalcValue n = numArg(args, 1, 1);
            if (n.isError())
                return n;
            // k is truncated and defaults to 1, and a k longer than the text gives the whole text.
            // Example: with s = "abc", 115 and k = 5 give "abc", and 116 and k = 2 give "bc".
            final int k = (int)n.getNumber();
            if (k < 0)
                return err(Evaluator.eValue);
            return text(func == 115 ? s.substring(0, Math.min(k, s.length())) : s.substring(Math.max(0, s.length() - k)));
        }
        case 31: {
            final CalcValue start = numArg(args, 1, 1), len = numArg(args, 2, 0);
            if (start.isError())
                return start;
            if (len.isError())
                return len;
            // Positions count from 1. A start past the end gives the empty text, and a length past
            // the end stops there. Example: "hello" with start 2 and length 10 gives "ello".
            final int b = (int)start.getNumber(), k = (int)len.getNumber();
            if (b < 1 || k < 0)
                return err(Evaluator.eValue);
            return text(b > s.length() ? "" : s.substring(b - 1, Math.min(s.length(), b - 1 + k)));
        }
        case 30: {
            final CalcValue n = numArg(args, 1, 0);
            if (n.isError())
                return n;
            // The result is capped at 32767 characters. A larger result, or a negative count,
            // gives the value error. Example: "ab" repeated 16384 times would be 32768 characters
            // and fails.
            if (n.getNumber() < 0 || s.length() * n.getNumber() > 32767)
                return err(Evaluator.eValue);
            final StringBuilder b = new StringBuilder();
            for (int i = 0; i < (int)n.getNumber(); i++)
                b.append(s);
            return text(b.toString());
        }
        case 117: {
            final CalcValue o = value(args, 1);
            // Compares exactly, case included.
            return o.isError() ? o : bool(s.equals(Evaluator.toText(o)));
        }
        case 124: case 82: {
            // FIND(find, within, start) is exact; SEARCH ignores case and takes ? and *
            final CalcValue within = value(args, 1);
            if (within.isError())
                return within;
            final CalcValue start = numArg(args, 2, 1);
            if (start.isError())
                return start;
            final String w = Evaluator.toText(within);
            // from is the zero-based start. A start one past the end is allowed and can find only
            // an empty search text.
            final int from = (int)start.getNumber() - 1;
            if (from < 0 || from > w.length())
                return err(Evaluator.eValue);
            if (func == 124) {
                // Example: FIND("b","abcb",3) searches from index 2, finds index 3 and gives 4.
                final int i = w.indexOf(s, from);
                return i < 0 ? err(Evaluator.eValue) : num(i + 1);
            }
            // The search text becomes a regular expression through Criteria.wildcardToRegex.
            // DOTALL lets . in the pattern match line breaks too, and the result counts from 1
            // like FIND's.
            final java.util.regex.Pattern p = java.util.regex.Pattern.compile(Criteria.wildcardToRegex(s), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL);
            final java.util.regex.Matcher m = p.matcher(w);
            return m.find(from) ? num(m.start() + 1) : err(Evaluator.eValue);
        }
        case 119: {
            final CalcValue start = numArg(args, 1, 1), len = numArg(args, 2, 0);
            if (start.isError())
                return start;
            if (len.isError())
                return len;
            final CalcValue with = value(args, 3);
            if (with.isError())
                return with;
            // The start is capped at the text's length, so a start past the end appends. Example:
            // "abcdef" with start 3, length 2 and new text "XY" gives "abXYef".
            final int b = Math.min((int)start.getNumber() - 1, s.length()), k = (int)len.getNumber();
            if (b < 0 || k < 0)
                return err(Evaluator.eValue);
            return text(s.substring(0, b) + Evaluator.toText(with) + s.substring(Math.min(s.length(), b + k)));
        }
        case 120: {
            final CalcValue oldV = value(args, 1), newV = value(args, 2);
            if (oldV.isError())
                return oldV;
            if (newV.isError())
                return newV;
            final String o = Evaluator.toText(oldV), n = Evaluator.toText(newV);
            // An empty old text leaves the text unchanged, since String.replace with an empty
            // target would insert the new text between every pair of characters.
            if (o.length() == 0)
                return text(s);
            if (missing(args, 3))
                return text(s.replace(o, n));
            final CalcValue inst = numArg(args, 3, 1);
            if (inst.isError())
                return inst;
            // Finds the occurrence with the given number. Each search starts one past the previous
            // match, so overlapping occurrences count. Example: "aaa" with old text "aa" and
            // instance 2 finds index 1 and gives "a" plus the new text.
            int i = -1;
            for (int k = 0; k < (int)inst.getNumber(); k++) {
                i = s.indexOf(o, i + 1);
                if (i < 0)
                    return text(s);
            }
            // An instance below 1 runs the loop no times and leaves i at −1, which gives the value
            // error. Too few occurrences return the text unchanged.
            return i < 0 ? err(Evaluator.eValue) : text(s.substring(0, i) + n + s.substring(i + o.length()));
        }
        default: {
            // TEXT(value, format code)
            final CalcValue n = Evaluator.toNumber(first);
            final String code = textArg(args, 1);
            // When the value will not convert, a text value is returned as it is, and any other
            // value returns toNumber's error.
            if (n.isError())
                return first.isText() ? text(s) : n;
            final CI.R_2 out = new CI.R_2();
            new CI.GS(code).format(n.getNumber(), out);
            return text(out.toString());
        }
        }
    }

    // ---- dates: serial numbers of the 1900 date system, which counts a 29 February 1900

    private CalcValue dateTime(final int func, final Node[] args) {
        // 74 and 221 read the clock. 221 keeps only the day, and 74 adds the fraction of the day
        // that has passed. Example: noon adds 43200/86400 = 0.5.
        if (func == 74 || func == 221) {
            final LocalDateTime now = LocalDateTime.now();
            final double day = DateTimeHelper.toSerial(now.toLocalDate());
            return num(func == 221 ? day : day + now.toLocalTime().toSecondOfDay() / 86400.0);
        }
        final CalcValue a = numArg(args, 0, 0);
        if (a.isError())
            return a;
        if (func == Functions.DATE || func == Functions.TIME) {
            final CalcValue b = numArg(args, 1, 0), c = numArg(args, 2, 0);
            if (b.isError())
                return b;
            if (c.isError())
                return c;
            // All three parts are truncated to whole numbers.
            final int x = (int)a.getNumber(), y = (int)b.getNumber(), z = (int)c.getNumber();
            if (func == Functions.TIME) {
                // Seconds over one day, keeping only the fraction, so 25 hours wrap to 1. A
                // negative total gives the num error. Example: 25,0,0 gives 90000/86400 ≈ 1.0417,
                // of which 0.0417 is kept.
                final double t = (x * 3600.0 + y * 60.0 + z) / 86400.0;
                return t < 0 ? err(Evaluator.eNum) : num(t - Math.floor(t));
            }
            // Years below 1900 are offsets from 1900, so 99 is 1999. Years still outside
            // 1900..9999, from negative input for instance, give the num error.
            final int year = x < 1900 ? x + 1900 : x;
            if (year < 1900 || year > 9999)
                return err(Evaluator.eNum);
            // Month and day are offsets added to 1 January of the year, so they may overflow or go
            // below 1. Month 14 falls in February of the next year, and day 0 is the last day of
            // the month before.
            final double serial = DateTimeHelper.toSerial(LocalDate.of(year, 1, 1).plusMonths(y - 1).plusDays(z - 1));
            return serial < 0 ? err(Evaluator.eNum) : num(serial);
        }
        final double x = a.getNumber();
        if (x < 0)
            return err(Evaluator.eNum);
        // The time parts come from the fraction of the day rounded to whole seconds. Example:
        // 0.99999999 rounds to 86400 seconds, so the hour wraps to 0 through % 24.
        final long seconds = Math.round((x - Math.floor(x)) * 86400);
        switch (func) {
        case 67: return num(DateTimeHelper.fromSerial((long)Math.floor(x))[2]);
        case 68: return num(DateTimeHelper.fromSerial((long)Math.floor(x))[1]);
        case 69: return num(DateTimeHelper.fromSerial((long)Math.floor(x))[0]);
        case 71: return num(seconds / 3600 % 24);
        case 72: return num(seconds / 60 % 60);
        case 73: return num(seconds % 60);
        default: {
            // WEEKDAY(serial, type): type 1 Sunday=1, 2 Monday=1, 3 Monday=0
            final CalcValue type = numArg(args, 1, 1);
            if (type.isError())
                return type;
            // sunday0 runs 0..6. Serial 1 gives (1+6)%7 = 0, so type 1 gives 1, type 2 gives 7 and
            // type 3 gives 6. Any other type gives the num error.
            final int sunday0 = (int)((Math.floor(x) + 6) % 7);
            final int t = (int)type.getNumber();
            return t == 1 ? num(sunday0 + 1) : t == 2 ? num((sunday0 + 6) % 7 + 1) : t == 3 ? num((sunday0 + 6) % 7) : err(Evaluator.eNum);
        }
        }
    }

    // ---- lookup and reference

    private CalcValue position(final int func, final Node[] args) {
        // Without an argument, ROW and COLUMN give the formula's own cell, which the evaluator
        // holds zero-based, as a one-based number.
        if ((func == Functions.ROW || func == Functions.COLUMN) && missing(args, 0))
            return num((func == Functions.ROW ? m_ev.m_row : m_ev.m_col) + 1);
        final CalcValue v = arg(args, 0, false);
        if (v.isError())
            return v;
        if (func == 75)
            return v.isRegion() ? num(v.getRegion().getAreaCount()) : v.isReference() ? num(1) : err(Evaluator.eValue);
        if (func == 76 || func == 77) {
            // A value that is neither a reference nor an array counts as 1 row and 1 column.
            if (!v.isReference() && !v.isEitherArray())
                return num(1);
            return num(func == 76 ? v.getRowCount() : v.getColCount());
        }
        if (!v.isReference())
            return err(Evaluator.eValue);
        // The first row or column of the reference, one-based, so larger areas give their top-left
        // cell.
        return num((func == Functions.ROW ? v.getRow1() : v.getCol1()) + 1);
    }

    private CalcValue vhLookup(final Node[] args, final boolean vertical) {
        final CalcValue key = value(args, 0);
        if (key.isError())
            return key;
        final CalcValue table = arg(args, 1, false);
        if (!table.isReference() && !table.isEitherArray() || table.isRegion())
            return err(Evaluator.eValue);
        final CalcValue idx = numArg(args, 2, 0);
        if (idx.isError())
            return idx;
        // The fourth argument defaults to true, the sorted search, and it must read as a logical.
        final CalcValue approx = missing(args, 3) ? bool(true) : value(args, 3);
        final Boolean sorted = Evaluator.toBoolean(approx);
        if (sorted == null)
            return err(Evaluator.eValue);
        final ES g = gridOf(table);
        final int n = (int)idx.getNumber();
        final int count = vertical ? g.getRowCount() : g.getColCount();
        if (n < 1)
            return err(Evaluator.eValue);
        // The index is checked against the full table, not the cut grid. Below 1 gives the value
        // error, and beyond the table's width or height gives the reference error.
        if (n > (vertical ? table.getColCount() : table.getRowCount()))
            return err(Evaluator.eRef);
        final AS[] keys = new AS[count];
        for (int i = 0; i < count; i++)
            keys[i] = vertical ? g.getValue(i, 0) : g.getValue(0, i);
        // A sorted lookup uses type 1, the last key not above the search key. An unsorted one uses
        // type 0, the first equal key.
        final int found = find(key, keys, sorted.booleanValue() ? 1 : 0);
        if (found < 0)
            return err(Evaluator.eNA);
        final CalcValue v = new CalcValue();
        // gridOf cuts only rows, so this bound matters for horizontal lookups. A row index beyond
        // the sheet's rows gives an empty value.
        if (n - 1 < (vertical ? g.getColCount() : g.getRowCount()))
            v.setValue(vertical ? g.getValue(found, n - 1) : g.getValue(n - 1, found));
        else
            v.setEmpty();
        return v;
    }

    /**
     * The index of key in keys: type 0 the first equal value (texts may hold ? and *), type 1 the
     * last value not above key in an ascending list, type -1 the last value not below key in a
     * descending list; -1 when there is none.
     */
    private static int find(final CalcValue key, final AS[] keys, final int type) {
        final CalcValue k = new CalcValue();
        int best = -1;
        for (int i = 0; i < keys.length; i++) {
            final AS a = keys[i];
            // Empty keys are skipped for every type.
            if (a.isEmpty())
                continue;
            k.setValue(a);
            if (type == 0) {
                // In the exact search two texts are compared with wildcards. Otherwise a key needs
                // an equal value of the same kind, so the number 1 matches neither TRUE nor the
                // text "1".
                if (key.isText() && k.isText() ? Criteria.wildcardMatch(key.getTextValue(), k.getTextValue()) : Evaluator.compare(k, key) == 0 && sameKind(k, key))
                    return i;
                continue;
            }
            // The sorted searches ignore keys of another kind and stop at the first key past the
            // search key, relying on the list being in order. Example: type 1 with key 25 in
            // 10,20,30,40 stops at 30 and returns index 1, the 20.
            if (!sameKind(k, key))
                continue;
            final int c = Evaluator.compare(k, key);
            if (type > 0 ? c <= 0 : c >= 0)
                best = i;
            else
                break;
        }
        return best;
    }

    /**
     * Texts pair only with texts and logicals only with logicals. Any two values that are neither
     * share one kind.
     */
    private static boolean sameKind(final CalcValue a, final CalcValue b) {
        return a.isText() == b.isText() && a.isLogical() == b.isLogical();
    }

    private CalcValue match(final Node[] args) {
        final CalcValue key = value(args, 0);
        if (key.isError())
            return key;
        final CalcValue list = arg(args, 1, false);
        // A value that is not a single area or an array gives the not-available error here, where
        // vhLookup gives the value error.
        if (!list.isReference() && !list.isEitherArray() || list.isRegion())
            return err(Evaluator.eNA);
        // The type defaults to 1 and only its sign is used, so 5 acts as 1, −0.2 as −1, and 0
        // means an exact match.
        final CalcValue type = numArg(args, 2, 1);
        if (type.isError())
            return type;
        final ES g = gridOf(list);
        // The list must be one row or one column. A two-dimensional list gives the not-available
        // error.
        if (g.getRowCount() > 1 && g.getColCount() > 1)
            return err(Evaluator.eNA);
        final int count = Math.max(g.getRowCount(), g.getColCount());
        final AS[] keys = new AS[count];
        // A one-cell list is read along its single row.
        for (int i = 0; i < count; i++)
            keys[i] = g.getRowCount() > 1 ? g.getValue(i, 0) : g.getValue(0, i);
        final int found = find(key, keys, (int)Math.signum(type.getNumber()));
        // The position counts from 1 within the list.
        return found < 0 ? err(Evaluator.eNA) : num(found + 1);
    }

    private CalcValue lookup(final Node[] args) {
        final CalcValue key = value(args, 0);
        if (key.isError())
            return key;
        final CalcValue list = arg(args, 1, false);
        if (!list.isReference() && !list.isEitherArray() || list.isRegion())
            return err(Evaluator.eNA);
        final ES g = gridOf(list);
        // with two arguments the first row or column (the longer way) is searched, the last returned
        final boolean vertical = g.getRowCount() >= g.getColCount();
        final int count = vertical ? g.getRowCount() : g.getColCount();
        final AS[] keys = new AS[count];
        for (int i = 0; i < count; i++)
            keys[i] = vertical ? g.getValue(i, 0) : g.getValue(0, i);
        // Always the sorted search, type 1.
        final int found = find(key, keys, 1);
        if (found < 0)
            return err(Evaluator.eNA);
        final CalcValue v = new CalcValue();
        // With a result vector, the value comes from it at the found index, read along its longer
        // side, so a row of results can pair with a column of keys. Without one, the value comes
        // from the last column (vertical) or the last row of the searched grid.
        if (!missing(args, 2)) {
            final ES r = gridOf(arg(args, 2, false));
            final boolean rv = r.getRowCount() >= r.getColCount();
            // A result vector shorter than the found index gives the not-available error.
            if (found >= (rv ? r.getRowCount() : r.getColCount()))
                return err(Evaluator.eNA);
            v.setValue(rv ? r.getValue(found, 0) : r.getValue(0, found));
        }
        else
            v.setValue(vertical ? g.getValue(found, g.getColCount() - 1) : g.getValue(g.getRowCount() - 1, found));
        return v;
    }

    private CalcValue index(final Node[] args) {
        final CalcValue src = arg(args, 0, false);
        if (src.isError())
            return src;
        final CalcValue r = numArg(args, 1, 0), c = numArg(args, 2, 0);
        if (r.isError())
            return r;
        if (c.isError())
            return c;
        // Row and column are truncated, and 0 means the whole column or row.
        int row = (int)r.getNumber(), col = (int)c.getNumber();
        final int rows = src.getRowCount(), cols = src.getColCount();
        // a single row or column may be indexed by its one number
        if (missing(args, 2) && rows == 1 && cols > 1) {
            // Example: INDEX(A1:E1,3) becomes row 1, column 3, which is C1.
            col = row;
            row = 1;
        }
        // Indexes below 0 or beyond the source give the reference error.
        if (row < 0 || col < 0 || row > rows || col > cols)
            return err(Evaluator.eRef);
        // A single-area reference gives back a reference, so INDEX can feed other references. A 0
        // index keeps the full span on that side. Example: INDEX(B2:D5,0,2) gives C2:C5.
        if (src.isReference() && !src.isRegion()) {
            final CalcValue v = new CalcValue();
            v.setArea(src.getSheet(), row == 0 ? src.getRow1() : src.getRow1() + row - 1, col == 0 ? src.getCol1() : src.getCol1() + col - 1,
                      row == 0 ? src.getRow2() : src.getRow1() + row - 1, col == 0 ? src.getCol2() : src.getCol1() + col - 1);
            return v;
        }
        if (!src.isEitherArray())
            return row <= 1 && col <= 1 ? src : err(Evaluator.eRef);
        final CalcValue v = new CalcValue();
        // An array gives one element. A 0 index picks the first row or column there, not a whole
        // line.
        v.setValue(((ES)src.getROArray()).getValue(Math.max(row, 1) - 1, Math.max(col, 1) - 1));
        return v;
    }

    private CalcValue offset(final Node[] args) {
        final CalcValue ref = arg(args, 0, false);
        if (ref.isError())
            return ref;
        if (!ref.isReference() || ref.isRegion())
            return err(Evaluator.eValue);
        final CalcValue dr = numArg(args, 1, 0), dc = numArg(args, 2, 0);
        // Height and width default to the base reference's own size.
        final CalcValue h = numArg(args, 3, ref.getRowCount()), w = numArg(args, 4, ref.getColCount());
        if (dr.isError())
            return dr;
        if (dc.isError())
            return dc;
        if (h.isError())
            return h;
        if (w.isError())
            return w;
        final int r1 = ref.getRow1() + (int)dr.getNumber(), c1 = ref.getCol1() + (int)dc.getNumber();
        // A positive height h spans h rows down from r1. A negative height spans |h| rows upward
        // and ends at r1, and min and max then swap the corners. Example: r1 = 5, h = −3 gives r2
        // = 5 − 3 + 1 = 3, which is rows 3 to 5.
        final int r2 = r1 + (int)h.getNumber() + ((int)h.getNumber() < 0 ? 1 : -1), c2 = c1 + (int)w.getNumber() + ((int)w.getNumber() < 0 ? 1 : -1);
        // A zero height or width, or any corner off the sheet, gives the reference error.
        if ((int)h.getNumber() == 0 || (int)w.getNumber() == 0 || Math.min(r1, r2) < 0 || Math.min(c1, c2) < 0
            || Math.max(r1, r2) > GK.MAX_ROW || Math.max(c1, c2) > GK.MAX_COL)
            return err(Evaluator.eRef);
        final CalcValue v = new CalcValue();
        v.setArea(ref.getSheet(), Math.min(r1, r2), Math.min(c1, c2), Math.max(r1, r2), Math.max(c1, c2));
        return v;
    }

    // INDIRECT(text): the text is parsed as a reference seen from the formula's cell.
    private CalcValue indirect(final Node[] args) {
        final CalcValue t = value(args, 0);
        if (t.isError())
            return t;
        try {
            // The text is parsed as a formula whose base is the current book, sheet and cell, and
            // then evaluated. A result that is not a reference gives the reference error, and so
            // does an ErrorTypes exception.
            final EI f = new Parser(Evaluator.toText(t), m_ev.m_book, m_ev.m_sheet, m_ev.m_row, m_ev.m_col, null).parse();
            final CalcValue v = m_ev.evaluate(f);
            return v.isReference() ? v : err(Evaluator.eRef);
        }
        catch (app.shape.ErrorTypes e) {
            return err(Evaluator.eRef);
        }
    }

    private CalcValue address(final Node[] args) {
        final CalcValue r = numArg(args, 0, 0), c = numArg(args, 1, 0), abs = numArg(args, 2, 1);
        if (r.isError())
            return r;
        if (c.isError())
            return c;
        if (abs.isError())
            return abs;
        // The row and column are one-based inputs stored zero-based, and the type must be 1 to 4.
        final int row = (int)r.getNumber() - 1, col = (int)c.getNumber() - 1, a = (int)abs.getNumber();
        if (row < 0 || col < 0 || row > GK.MAX_ROW || col > GK.MAX_COL || a < 1 || a > 4)
            return err(Evaluator.eValue);
        final StringBuilder b = new StringBuilder();
        if (!missing(args, 4)) {
            final Worksheet named = Parser.findSheet(m_ev.m_book, textArg(args, 4));
            // A sheet name the book knows is written with Unparser's prefix. An unknown name is
            // written as given, followed by "!".
            b.append(named != null ? Unparser.sheetPrefix(named, m_ev.m_book) : textArg(args, 4) + "!");
        }
        // The first flag is true for types 1 and 2, the second for types 1 and 3, and type 4 sets
        // neither.
        Unparser.appendCell(b, row, col, a == 1 || a == 2, a == 1 || a == 3);
        return text(b.toString());
    }

    private CalcValue transpose(final Node[] args) {
        final CalcValue v = arg(args, 0, true);
        if (v.isError())
            return v;
        final ES g = m_ev.toGrid(v), t = new ES();
        // The new grid's sizes are the source's swapped, and element (r, c) is copied to (c, r).
        t.setSize(g.getColCount(), g.getRowCount());
        for (int r = 0; r < g.getRowCount(); r++)
            for (int c = 0; c < g.getColCount(); c++)
                t.getValue(c, r).copy(g.getValue(r, c));
        final CalcValue result = new CalcValue();
        result.setArray(t);
        return result;
    }

    // ---- finance: PV, FV and PMT(rate, nper, ...); payments at the end (type 0) or start (1)

    private CalcValue finance(final int func, final Node[] args) {
        final CalcValue[] a = new CalcValue[5];
        for (int i = 0; i < 5; i++) {
            // All five arguments are read as numbers, with 0 for missing ones, and the first error
            // in order ends the call.
            a[i] = numArg(args, i, 0);
            if (a[i].isError())
                return a[i];
        }
        final double rate = a[0].getNumber(), nper = a[1].getNumber(), x = a[2].getNumber(), y = a[3].getNumber();
        // Any nonzero type means payments at the start of each period.
        final double type = a[4].getNumber() != 0 ? 1 : 0;
        // f is the growth factor (1+rate)^nper used by all three formulas.
        final double f = Math.pow(1 + rate, nper);
        switch (func) {
        case 59: // PMT(rate, nper, pv, fv, type)
            // With a zero rate the payments share the total evenly, so zero periods give the num
            // error.
            if (rate == 0)
                return nper == 0 ? err(Evaluator.eNum) : num(-(x + y) / nper);
            // Example: rate 0.1, nper 2 and pv 100 give f = 1.21 and −121·0.1/0.21 ≈ −57.62.
            return num(-(x * f + y) * rate / ((1 + rate * type) * (f - 1)));
        case 56: // PV(rate, nper, pmt, fv, type)
            if (rate == 0)
                return num(-(x * nper + y));
            return num(-(y + x * (1 + rate * type) * (f - 1) / rate) / f);
        default: // FV(rate, nper, pmt, pv, type)
            if (rate == 0)
                return num(-(y + x * nper));
            return num(-(y * f + x * (1 + rate * type) * (f - 1) / rate));
        }
    }

    private CalcValue npv(final Node[] args) {
        final CalcValue rate = numArg(args, 0, 0);
        if (rate.isError())
            return rate;
        // Cash flows are gathered with collect, so in ranges only numbers count, and the first
        // flow is discounted one whole period. Example: rate 0.1 with flows 110 and 121 gives 100
        // + 100 = 200.
        final Numbers n = collect(args, 1, false, false, false);
        if (n.m_error != null)
            return n.m_error;
        double v = 0;
        for (int i = 0; i < n.m_count; i++)
            v += n.m_values[i] / Math.pow(1 + rate.getNumber(), i + 1);
        return num(v);
    }

    // ---- database functions: D...(database, field, criteria)

    private CalcValue database(final int func, final Node[] args) {
        final CalcValue db = arg(args, 0, false), crit = arg(args, 2, false);
        // The database and the criteria must each be a single-area reference.
        if (!db.isReference() || db.isRegion() || !crit.isReference() || crit.isRegion())
            return err(Evaluator.eValue);
        final CalcValue field = value(args, 1);
        final int col = Database.findField(m_ev, db, field);
        // The field must be found by findField, except for 40 and 199, which may go without one.
        // An error field always gives the value error.
        if (col < 0 && func != 40 && func != 199 || field.isError())
            return err(Evaluator.eValue);
        final Database.Criteria criteria = new Database.Criteria(m_ev, db, crit);
        final Numbers n = new Numbers();
        int countA = 0;
        AS got = null;
        // Records start on the row below the header and stop at the database's last row or the
        // sheet's last row, whichever comes first.
        for (int r = db.getRow1() + 1; r <= db.getRow2() && r < db.getSheet().getRowCount(); r++) {
            if (!criteria.matches(r))
                continue;
            if (col < 0) {
                // DCOUNT and DCOUNTA without a field count the matching records
                countA++;
                // Each matching record adds a 0, so n.m_count counts records for 40, while countA
                // counts them for 199.
                n.add(0);
                continue;
            }
            final AS v = m_ev.getCellValue(db.getSheet(), r, db.getCol1() + col);
            if (!v.isEmpty()) {
                countA++;
                got = got == null ? v : got;
                // 235 stops as soon as a second non-empty value matches and gives the num error.
                if (func == 235 && countA > 1)
                    return err(Evaluator.eNum);
            }
            // Only numbers feed the sums, and texts and logicals count only in countA.
            if (v.getType() == AS.eNumber)
                n.add(v.getNumber());
        }
        switch (func) {
        // 40 counts the numbers found, or the records when there is no field. 199 counts the
        // values that are not empty.
        case 40: return num(n.m_count);
        case 199: return num(countA);
        case 235: {
            if (got == null)
                return err(Evaluator.eValue);
            final CalcValue v = new CalcValue();
            v.setValue(got);
            return v;
        }
        case 41: return num(n.sum());
        case 189: {
            // A product over no numbers is 0.
            double p = n.m_count == 0 ? 0 : 1;
            for (int i = 0; i < n.m_count; i++)
                p *= n.m_values[i];
            return num(p);
        }
        case 42: return n.m_count == 0 ? err(Evaluator.eDiv0) : num(n.sum() / n.m_count);
        case 43: case 44: {
            // With no numbers the minimum and maximum are 0.
            if (n.m_count == 0)
                return num(0);
            double m = n.m_values[0];
            for (int i = 1; i < n.m_count; i++)
                m = func == 43 ? Math.min(m, n.m_values[i]) : Math.max(m, n.m_values[i]);
            return num(m);
        }
        default: {
            final boolean population = func == 195 || func == 196;
            // Sample forms need at least two values and population forms at least one, or the
            // result is the divide-by-zero error.
            if (n.m_count == 0 || !population && n.m_count < 2)
                return err(Evaluator.eDiv0);
            final double mean = n.sum() / n.m_count;
            double sq = 0;
            for (int i = 0; i < n.m_count; i++)
                sq += (n.m_values[i] - mean) * (n.m_values[i] - mean);
            final double var = sq / (population ? n.m_count : n.m_count - 1);
            // 45 and 195 take the square root of the variance, and the others return the variance
            // itself.
            return num(func == 45 || func == 195 ? Math.sqrt(var) : var);
        }
        }
    }
}
