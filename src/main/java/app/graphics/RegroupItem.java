package app.graphics;

/**
 * An entry of a drawing's regroup table: shapes ungrouped together carry m_fridNew as their
 * regroup id, and m_fridOld is the id the ungrouped group carried itself.
 */
public class RegroupItem
{
    public final short m_fridNew;
    public final short m_fridOld;

    public RegroupItem(short fridNew, short fridOld)
    {
        m_fridNew = fridNew;
        m_fridOld = fridOld;
    }
}
