package app.shape;

import app.core.ResourceException;

/**
 * A range that cannot be copied.
 */
public class RangeCopyException extends ResourceException
{
    public RangeCopyException()
    {
        this(eGeneric);
    }

    public RangeCopyException(EType type)
    {
        super(type);
    }
}
