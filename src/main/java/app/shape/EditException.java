package app.shape;

import T.RangeException;

/**
 * An edit that would change only part of an anchored range, such as a merged cell.
 */
public class EditException extends RangeException
{
    public EditException(EType type)
    {
        super(type);
    }
}
