package app.shape;

import app.core.ResourceException;

/**
 * A sheet name that is not allowed.
 */
public class SheetNameException extends ResourceException
{
    public static final EType eInvalidSheetName = new EType(null, 0);

    public SheetNameException()
    {
        this(eGeneric);
    }

    public SheetNameException(EType type)
    {
        super(type);
    }
}
