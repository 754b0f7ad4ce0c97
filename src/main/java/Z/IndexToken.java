package Z;

import CI.SI;

/**
 * A token that an index-token source (T.IA, such as a pivot table's field and item names) read;
 * the source gives its id, and its value and text by index.
 */
public class IndexToken extends TC {
    public int m_index;

    public IndexToken(final int id, final int index) {
        super(id);
        m_index = index;
    }

    public TC copy(final SI context) {
        return new IndexToken(m_eToken, m_index);
    }

    public boolean same(final TC other) {
        return other instanceof IndexToken && other.m_eToken == m_eToken && ((IndexToken)other).m_index == m_index;
    }
}
