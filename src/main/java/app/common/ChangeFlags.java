package app.common;

import CI.JD;
import CI.SI;

/**
 * Base of an object that belongs to an owner.
 */
public class ChangeFlags extends JD
{
    private final ObjectOwner owner;

    public ChangeFlags(ObjectOwner owner)
    {
        this.owner=owner;
    }

    protected ChangeFlags(ChangeFlags source,SI si)
    {
        super(source,si);
        this.owner=source.owner;
    }
}
