package B;

import CI.NZ;

/**
 * The tick labels of an axis part: how many there are and the text of each.
 */
public abstract class S_2
{
    protected final LD owner;

    protected S_2(LD owner)
    {
        this.owner = owner;
    }

    public abstract int getLabelCount();

    public abstract NZ getLabel(int index, NZ buffer);
}
