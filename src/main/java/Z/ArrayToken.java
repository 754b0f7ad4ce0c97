/*
 * A token holding an array constant's ES grid; copy fills a new ES from this one with ES.copy, and
 * same compares the two grids with equals.
 */
package Z;

import CI.ES;
import CI.SI;

/** An array constant such as {1,2;3,4} (0x60). */
public class ArrayToken extends TC {
    public ES m_array;

    public ArrayToken(final ES array) {
        super(0x60);
        m_array = array;
    }

    public TC copy(final SI context) {
        final ES array = new ES();
        array.copy(m_array);
        return new ArrayToken(array);
    }

    public boolean same(final TC other) {
        return other instanceof ArrayToken && ((ArrayToken)other).m_array.equals(m_array);
    }
}
