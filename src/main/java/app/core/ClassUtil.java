package app.core;

/**
 * Loads classes that the code names by string.
 */
public final class ClassUtil
{
    private ClassUtil()
    {
    }

    // A missing class is a NoClassDefFoundError carrying the cause.
    public static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError(className).initCause(e);
        }
    }
}
