/*
 * Defines encryption error types as EType constants resolved against CI.IF; the no-argument
 * constructor reports eGeneric, which gets the default subcode 1.
 */
package app.core;

public class EncryptionException extends ResourceException
{
    // Generic catch-all error
    public static final EType eGeneric=new EType( classForName("CI.IF"),1073741827);
    public static final EType eInvalidPassword=                     new EType( classForName("CI.IF"),1073741898,(short)64);
    public static final EType eEncryptionUnavailable=               new EType( classForName("CI.IF"),1073741904,(short)70);


    public EncryptionException()
    {
        this(eGeneric);
    }
    public EncryptionException(EType errorType)
    {
        super(errorType);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class becomes an unchecked error carrying the original cause, so it
            // surfaces while the EType constants are initialised.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
