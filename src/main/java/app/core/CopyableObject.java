package app.core;

import CI.FJ;
import CI.SI;
import CI.X_2;

/**
 * A copyable group whose state is taken over by assign.
 */
public abstract class CopyableObject extends FJ
{
    protected CopyableObject()
    {
    }

    protected CopyableObject(CopyableObject source, SI si)
    {
        super(source, si);
    }

    /** Takes the state of the other object. */
    public abstract void assign(X_2 other, SI si);

    /** 0 when the other object equals this one. */
    public abstract int compare(X_2 other);

    protected void copyFrom(X_2 source, SI si)
    {
        assign(source, si);
    }
}
