package app.shape;

import app.core.ResourceException;

/**
 * A book that cannot be written as asked.
 */
public class BookException extends ResourceException
{
    // the template named for the save cannot be read
    public static final EType eBadOrMissingExcelTemplate = new EType(null, 0);

    public BookException(EType type, Throwable cause)
    {
        super(type, cause);
    }
}
