package app.graphics;

import CI.FJ;

import java.util.HashMap;

/**
 * Holds shape records: a record's id is this container's index in the upper bits and the record's
 * type id in the lower 10 bits. The ids in use are kept by the drawing group's registry.
 */
public class RecordContainer extends FJ
{
    private final DrawingGroup owner;
    private final int index;

    RecordContainer(DrawingGroup owner, int index)
    {
        this.owner = owner;
        this.index = index;
    }

    int getIndex()
    {
        return index;
    }

    IdRegistry getIdRegistry()
    {
        return owner.getIdRegistry();
    }

    DrawingGroup getOwner()
    {
        return owner;
    }

    /**
     * Remembers the highest type id used under each container index, so new records get ids of
     * their own.
     */
    public static class IdRegistry
    {
        private final HashMap<Integer, Integer> lastTypeIds = new HashMap<Integer, Integer>();

        public void register(int id)
        {
            Integer last = lastTypeIds.get(id >>> 10);
            if (last == null || last < (id & 1023))
            {
                lastTypeIds.put(id >>> 10, id & 1023);
            }
        }

        // Type ids start at 1.
        int nextTypeId(int index)
        {
            Integer last = lastTypeIds.get(index);
            return last == null ? 1 : last + 1;
        }
    }
}
