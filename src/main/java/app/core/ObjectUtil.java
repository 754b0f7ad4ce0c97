package app.core;

/**
 * Helpers for objects that may be null.
 */
public final class ObjectUtil
{
    private ObjectUtil()
    {
    }

    // Two nulls are equal; a null and an object are not.
    public static boolean equals(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
