package app.core;

/**
 * Error types of text arguments.
 */
public final class MessageCodes
{
    // A text longer than a cell holds.
    public static final ResourceException.EType eStringTooLong = new ResourceException.EType(null, 0);

    private MessageCodes()
    {
    }
}
