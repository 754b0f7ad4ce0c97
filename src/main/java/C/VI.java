/*
 * A formula string token; tokens match by equal text.
 */
package C;

import CI.SI;
import Z.TC;

/** A string constant of a formula (0x17). */
public class VI extends TC {
    public String m_text;

    public VI(final String text) {
        super(0x17);
        m_text = text;
    }

    /**
     * The context goes unused; the copy shares the same string.
     */
    public TC copy(final SI context) {
        return new VI(m_text);
    }

    public boolean same(final TC other) {
        return other instanceof VI && ((VI)other).m_text.equals(m_text);
    }
}
