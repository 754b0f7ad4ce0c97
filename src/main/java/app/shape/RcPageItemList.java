/*
 * Holds a list of HE items on S_2. The element class is loaded by name once and cached. addItem
 * wraps two ints in a new HE, and getItem casts the stored entry back.
 */
package app.shape;

import T.HE;
import CI.S_2;
import app.core.ResourceException;

class RcPageItemList extends S_2
{
    static Class rcPageItemClass;

    RcPageItemList()
    {
        super(rcPageItemClass != null ? rcPageItemClass : (rcPageItemClass = loadClass("T.HE")));
    }

    void addItem(int i, int j)
        throws ResourceException
    {
        add(new HE(i, j));
    }

    HE getItem(int i)
    {
        // Reads the item array directly, with no bounds check beyond the array's own.
        return (HE)m_items[i];
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

}
