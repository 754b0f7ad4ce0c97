package app.shape;

import app.core.ResourceException;

/**
 * An entry that cannot be taken into a cell.
 */
public class EntryException extends ResourceException
{
    public EntryException()
    {
        this(eGeneric);
    }

    public EntryException(EType type)
    {
        super(type);
    }
}
