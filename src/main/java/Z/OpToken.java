package Z;

import CI.SI;

/**
 * An operator. The id says which: 3 +, 4 -, 5 *, 6 /, 7 ^, 8 &amp;, 9 &lt;, 10 &lt;=, 11 =,
 * 12 &gt;=, 13 &gt;, 14 &lt;&gt;, 15 intersection (space), 16 union (,), 17 range (:),
 * 18 unary +, 19 unary -, 20 %, 21 parentheses.
 */
public class OpToken extends TC {
    public static final int eAdd = 3, eSub = 4, eMul = 5, eDiv = 6, ePower = 7, eConcat = 8,
        eLT = 9, eLE = 10, eEQ = 11, eGE = 12, eGT = 13, eNE = 14, eIsect = 15, eUnion = 16,
        eRange = 17, eUplus = 18, eUminus = 19, ePercent = 20, eParen = 21;

    public OpToken(final int op) {
        super(op);
    }

    /** Unary operators and parentheses take one operand. */
    public boolean isUnary() {
        return m_eToken >= eUplus;
    }

    public TC copy(final SI context) {
        return new OpToken(m_eToken);
    }

    public boolean same(final TC other) {
        return other instanceof OpToken && other.m_eToken == m_eToken;
    }
}
