package app.core;

/**
 * An operation that the object's state does not allow.
 */
public class InvalidOperationException extends ResourceException
{
    public InvalidOperationException()
    {
        this(eGeneric);
    }

    public InvalidOperationException(EType type)
    {
        super(type);
    }
}
