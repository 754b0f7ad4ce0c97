/*
 * A token holding a logical constant; copy builds a new token with the same value, and same holds
 * only for another BoolToken with an equal value.
 */
package Z;

import CI.SI;

/** A logical constant (0x1D). */
public class BoolToken extends TC {
    public boolean m_value;

    public BoolToken(final boolean value) {
        super(0x1D);
        m_value = value;
    }

    public TC copy(final SI context) {
        return new BoolToken(m_value);
    }

    public boolean same(final TC other) {
        return other instanceof BoolToken && ((BoolToken)other).m_value == m_value;
    }
}
