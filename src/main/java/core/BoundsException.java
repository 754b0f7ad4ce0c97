package core;

import app.core.ResourceException;

/**
 * An index outside the valid range.
 */
public class BoundsException extends ResourceException
{
    public BoundsException()
    {
        super(eGeneric);
    }
}
