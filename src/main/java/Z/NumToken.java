/*
 * Holds one double; same compares with ==, so a NaN constant never matches itself and 0.0 matches
 * -0.0.
 */
package Z;

import CI.SI;

/** A number constant (0x1F). */
public class NumToken extends TC {
    public double m_value;

    public NumToken(final double value) {
        super(0x1F);
        m_value = value;
    }

    public TC copy(final SI context) {
        return new NumToken(m_value);
    }

    public boolean same(final TC other) {
        return other instanceof NumToken && ((NumToken)other).m_value == m_value;
    }
}
