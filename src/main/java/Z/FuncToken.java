package Z;

import CI.SI;

/**
 * A function call with its legacy function number: id 0x21 when the function takes a fixed
 * number of arguments, 0x22 when the count varies. Function 255 is one the table does not know;
 * it keeps its name.
 */
public class FuncToken extends TC {
    public short m_func;
    public int m_nArgs;
    public String m_name;

    public FuncToken(final short func, final int nArgs, final boolean fixed, final String name) {
        super(fixed ? 0x21 : 0x22);
        m_func = func;
        m_nArgs = nArgs;
        m_name = name;
    }

    public TC copy(final SI context) {
        return new FuncToken(m_func, m_nArgs, m_eToken == 0x21, m_name);
    }

    public boolean same(final TC other) {
        if (!(other instanceof FuncToken))
            return false;
        final FuncToken f = (FuncToken)other;
        return f.m_func == m_func && f.m_nArgs == m_nArgs && (m_name == null ? f.m_name == null : m_name.equalsIgnoreCase(f.m_name));
    }
}
