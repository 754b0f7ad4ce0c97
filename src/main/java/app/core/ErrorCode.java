package app.core;

/**
 * Error types shared by all parts of the library.
 */
public final class ErrorCode
{
    public static final ResourceException.EType eGeneric = ResourceException.eGeneric;

    private ErrorCode()
    {
    }
}
