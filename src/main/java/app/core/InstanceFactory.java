package app.core;

import CI.KB;
import CI.SI;

/**
 * Makes new instances of copyable objects.
 */
public final class InstanceFactory
{
    private InstanceFactory()
    {
    }

    /** A new instance of the object's kind for the context; null for null. */
    public static Object newInstance(Object object, SI si)
    {
        return object == null ? null : ((KB) object).newInstance(si);
    }
}
