package Z;

import CI.SI;

/**
 * A token of a parsed formula. Tokens are chained in postfix order through m_next; m_eToken is
 * the token id the legacy file format gives it (for example 0x17 string, 0x1F number, 0x24 cell
 * reference, 0x25 area, 0x22 function with a variable argument count).
 */
public abstract class TC {
    public int m_eToken;
    public TC m_next;

    protected TC(final int eToken) {
        m_eToken = eToken;
    }

    /** Returns a copy of this token, unchained; references are mapped through the context. */
    public abstract TC copy(SI context);

    /** Compares the content; ids of reference class and value class count as equal. */
    public abstract boolean same(TC other);
}
