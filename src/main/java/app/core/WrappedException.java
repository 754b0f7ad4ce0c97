package app.core;

/**
 * Carries a checked exception through code that may throw only unchecked ones.
 */
public class WrappedException extends RuntimeException
{
    public WrappedException(Throwable cause)
    {
        super(cause);
    }
}
