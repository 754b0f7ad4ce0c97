package app.core;

import CI.FJ;
import CI.SI;
import CI.UF;
import CI.X_2;

/**
 * Holds one object that is made only when first asked for. A copy of the holder copies the object
 * if there is one.
 */
public abstract class ObjectHolder extends FJ
{
    private FJ object;

    /** Makes the object on first use. */
    protected abstract FJ createObject();

    /** The owner the held object belongs to; none by default. */
    protected UF getProvider()
    {
        return null;
    }

    public FJ getObject()
    {
        if (object == null)
            object = createObject();
        return object;
    }

    public FJ getObjectIfThere()
    {
        return object;
    }

    public boolean hasObject()
    {
        return object != null;
    }

    public void setObject(FJ object)
    {
        this.object = object;
    }

    /** Clears the object and lets go of it. */
    public void deepClear()
    {
        if (object != null)
            object.clear();
        object = null;
    }

    public void copy(X_2 source, SI si)
    {
        FJ from = ((ObjectHolder) source).object;
        if (from == null)
            object = null;
        else if (object != null && object.getClass() == from.getClass())
            object.copy(from, si);
        else
            object = (FJ) from.clone(si);
    }
}
