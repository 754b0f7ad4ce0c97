/*
 * Holds a formula as a singly linked chain of tokens in postfix order, plus an optional
 * array-formula range, and a cached evaluation tree in m_tree that Evaluator fills in. clone and
 * equals walk the chain token by token through each token's copy and same methods. The query
 * methods recognise whole-formula shapes from the chain: a lone reference, a lone name, or a
 * HYPERLINK call as the last token. Whoever edits the chain must call tokensChanged afterwards, or
 * the cached tree keeps evaluating the old tokens.
 */
package Z;

import CI.SI;
import T.EK;
import T.QZ;
import T.RZ;
import T.XD;
import app.shape.Worksheet;

/**
 * A parsed formula: its tokens in postfix order, chained from m_firstToken. Relative references
 * are offsets from the formula's cell, so cells can share one formula (array formulas, shared
 * formulas of the .xlsx reader) and a copy needs no change.
 */
public class EI extends RZ {
    public TC m_firstToken;
    private boolean m_bArray;
    private int m_arrayRow1, m_arrayCol1, m_arrayRow2, m_arrayCol2;
    /** The token tree the evaluator builds; dropped whenever the tokens change. */
    transient Evaluator.Node m_tree;

    public EI(final TC firstToken) {
        m_firstToken = firstToken;
    }

    /**
     * Rebuilds the chain in the same order from each token's copy(context); m_tree is not carried
     * over, so the clone builds its own tree on first evaluation.
     */
    public RZ clone(final SI context) {
        TC first = null, last = null;
        for (TC t = m_firstToken; t != null; t = t.m_next) {
            final TC c = t.copy(context);
            if (last == null)
                first = c;
            else
                last.m_next = c;
            last = c;
        }
        final EI f = new EI(first);
        f.m_bArray = m_bArray;
        f.m_arrayRow1 = m_arrayRow1;
        f.m_arrayCol1 = m_arrayCol1;
        f.m_arrayRow2 = m_arrayRow2;
        f.m_arrayCol2 = m_arrayCol2;
        return f;
    }

    public boolean equals(final Object o) {
        if (!(o instanceof EI))
            return false;
        final EI f = (EI)o;
        // The array bounds only count when both formulas are array formulas; two plain formulas
        // with different leftover bounds still compare equal.
        if (f.m_bArray != m_bArray || m_bArray && (f.m_arrayRow1 != m_arrayRow1 || f.m_arrayCol1 != m_arrayCol1
                                                   || f.m_arrayRow2 != m_arrayRow2 || f.m_arrayCol2 != m_arrayCol2))
            return false;
        TC a = m_firstToken, b = f.m_firstToken;
        for (; a != null && b != null; a = a.m_next, b = b.m_next)
            if (!a.same(b))
                return false;
        // After the loop, a == b holds only when both chains ended together; a 3-token chain
        // against a 4-token one leaves b non-null and gives false.
        return a == b;
    }

    /**
     * Folds only the token ids, in chain order, with factor 31, so formulas differing just in
     * constants or references share a hash and are told apart by equals.
     */
    public int hashCode() {
        int h = 0;
        for (TC t = m_firstToken; t != null; t = t.m_next)
            h = h * 31 + t.m_eToken;
        return h;
    }

    public boolean isArrayFormula() {
        return m_bArray;
    }

    public int getArrayRow1() {
        return m_arrayRow1;
    }

    public int getArrayCol1() {
        return m_arrayCol1;
    }

    public int getArrayRow2() {
        return m_arrayRow2;
    }

    public int getArrayCol2() {
        return m_arrayCol2;
    }

    /**
     * Sets the flag together with the bounds; both take part in equals and are copied by clone.
     */
    public void setArrayRange(final QZ engine, final int row1, final int col1, final int row2, final int col2) {
        m_bArray = true;
        m_arrayRow1 = row1;
        m_arrayCol1 = col1;
        m_arrayRow2 = row2;
        m_arrayCol2 = col2;
    }

    /**
     * In postfix order the last token is the outermost operation, so this holds only when the
     * whole formula is a HYPERLINK call.
     */
    public boolean isHyperlink() {
        final TC last = getLastToken();
        return last instanceof FuncToken && ((FuncToken)last).m_func == Functions.HYPERLINK;
    }

    /**
     * Succeeds only for a formula that is exactly one reference token; relative parts are resolved
     * against row 0, column 0.
     */
    public boolean getRange(final EK area) {
        final TC t = m_firstToken;
        if (!(t instanceof RefBase) || t.m_next != null)
            return false;
        final int[] a = new int[4];
        ((RefBase)t).getArea(0, 0, a);
        area.set(a[0], a[1], a[2], a[3]);
        return true;
    }

    /**
     * Returns the sheet of the first reference token in the chain, which is null when that
     * reference carries no sheet.
     */
    public Worksheet get3dSheet() {
        for (TC t = m_firstToken; t != null; t = t.m_next)
            if (t instanceof RefBase)
                return ((RefBase)t).m_sheet;
        return null;
    }

    public XD getName() {
        final TC t = m_firstToken;
        return t instanceof NameToken && t.m_next == null ? ((NameToken)t).m_definedName : null;
    }

    /** Marks the defined names the formula refers to as used. */
    public void setUsed() {
        for (TC t = m_firstToken; t != null; t = t.m_next)
            if (t instanceof NameToken && ((NameToken)t).m_definedName != null)
                ((NameToken)t).m_definedName.setUsedIndexFlag();
    }

    /** Drops what was derived from the tokens; called after the tokens changed. */
    public void tokensChanged() {
        m_tree = null;
    }

    /**
     * Walks the whole chain each time; returns null for an empty formula.
     */
    public TC getLastToken() {
        TC t = m_firstToken;
        if (t != null)
            while (t.m_next != null)
                t = t.m_next;
        return t;
    }
}
