package app.shape;

import app.core.ResourceException;

/**
 * A format that cannot be applied.
 */
public class FormatException extends ResourceException
{
    public FormatException()
    {
        this(eGeneric);
    }

    public FormatException(EType type)
    {
        super(type);
    }
}
