package app.shape;

import T.RangeException;

/**
 * A paste that the copied range does not allow.
 */
public class CopyPasteException extends RangeException
{
    public static final EType eCopyPasteOverlap = new EType(null, 0);

    public CopyPasteException()
    {
        this(eGeneric);
    }

    public CopyPasteException(EType type)
    {
        super(type);
    }
}
