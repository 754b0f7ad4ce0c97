package T;

import app.shape.NameResolver;
import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * A source of pivot data extensions (fields, groupings or virtual names): the resolvers it made,
 * with their used marks, on top of an optional underlying source.
 */
public class VZ {
    private final VZ m_source;
    private final ArrayList m_entries = new ArrayList();
    private final IdentityHashMap m_used = new IdentityHashMap();

    VZ(final VZ source) {
        m_source = source;
    }

    /** Drops the resolvers, here and in the underlying sources. */
    void invalidate() {
        m_entries.clear();
        m_used.clear();
        if (m_source != null)
            m_source.invalidate();
    }

    void setAllUnused() {
        m_used.clear();
        if (m_source != null)
            m_source.setAllUnused();
    }

    NameResolver[] getUsedEntries() {
        final ArrayList used = new ArrayList();
        for (VZ s = this; s != null; s = s.m_source)
            for (int i = 0; i < s.m_entries.size(); i++)
                if (s.m_used.containsKey(s.m_entries.get(i)))
                    used.add(s.m_entries.get(i));
        return (NameResolver[])used.toArray(new NameResolver[used.size()]);
    }
}
