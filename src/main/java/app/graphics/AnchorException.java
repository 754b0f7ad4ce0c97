package app.graphics;

import app.core.ResourceException;

/**
 * An anchor that cannot be placed.
 */
public class AnchorException extends ResourceException
{
    public AnchorException()
    {
        super(eGeneric);
    }
}
