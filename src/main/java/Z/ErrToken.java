package Z;

import CI.SI;

/** An error constant (0x1C), with the error code of CI.AS (1 #NULL! to 7 #N/A). */
public class ErrToken extends TC {
    public short m_error;

    public ErrToken(final short error) {
        super(0x1C);
        m_error = error;
    }

    public TC copy(final SI context) {
        return new ErrToken(m_error);
    }

    public boolean same(final TC other) {
        return other instanceof ErrToken && ((ErrToken)other).m_error == m_error;
    }
}
