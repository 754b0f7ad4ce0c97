package app.shape;

import app.core.ResourceException;

/**
 * An operation that the object does not allow now.
 */
public class OperationException extends ResourceException
{
    public OperationException()
    {
        this(eGeneric);
    }

    public OperationException(EType type)
    {
        super(type);
    }
}
