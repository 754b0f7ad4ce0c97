package app.shape;

import app.core.ResourceException;

/**
 * A name that another object of the book already has.
 */
public class DuplicateNameException extends ResourceException
{
    public static final EType eDuplicateSheetName = new EType(null, 0);

    public DuplicateNameException()
    {
        this(eGeneric);
    }

    public DuplicateNameException(EType type)
    {
        super(type);
    }
}
