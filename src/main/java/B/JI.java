package B;

import java.util.Comparator;

/**
 * Orders series by type and then index, or by index alone.
 */
class JI implements Comparator
{
    private boolean byIndex;

    void setSortSeriesByIndex()
    {
        byIndex = true;
    }

    public int compare(Object first, Object second)
    {
        QD a = (QD) first;
        QD b = (QD) second;
        if (!byIndex && a.getType() != b.getType())
            return a.getType() - b.getType();
        return a.getIndex() - b.getIndex();
    }
}
