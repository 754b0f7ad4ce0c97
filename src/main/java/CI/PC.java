package CI;

import app.core.ResourceException;

/**
 * An index that is out of range.
 */
public class PC extends ResourceException
{
    public PC()
    {
        this(eGeneric);
    }

    public PC(EType type)
    {
        super(type);
    }
}
