package core;

import app.core.ResourceException;

/**
 * A property value that is not valid.
 */
public class PropertyException extends ResourceException
{
    public PropertyException()
    {
        super(eGeneric);
    }
}
