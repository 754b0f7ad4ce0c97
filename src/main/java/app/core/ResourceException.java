/*
 * Exception carrying a short error code, an optional EType and its message arguments. Most
 * constructors funnel into the two private ones; the subcode-only constructor instead fetches its
 * message from resources at once. getMessage prefers the type's text over the stored message, and
 * getLocalizedMessage adds the type's localized text first and a resource lookup by error code
 * last.
 */
package app.core;

import CI.CB;
import CI.IF;

public class ResourceException extends Exception
{
    private short errorCode;
    private String message=null;

    private final EType type;
    private final String[] messageArgs;

    // Generic catch-all error
    public static final EType eGeneric=new EType( classForName("CI.IF"),1073741835);

    private ResourceException(short subcode,String partialMessage,String[] messageArgs,EType type)
    {
        super(partialMessage);
        this.errorCode=subcode;
        this.message=partialMessage;
        this.type=type; this.messageArgs=messageArgs;
    }

    private ResourceException(short subcode,String partialMessage,EType type,Throwable cause)
    {
        super(partialMessage,cause);
        this.errorCode=subcode;
        this.message=partialMessage;
        this.type=type; this.messageArgs=null;
    }

    public ResourceException(EType errorType)
    {
        // The message text comes from the type with no arguments, and the type's own subcode
        // becomes the error code.
        this(errorType.getSubcode(),errorType.toString((String[])null),(String[])null,errorType);
    }

    public ResourceException(String partialMessage)
    {
        // Plain text messages get subcode 1, the same default EType uses.
        this((short)1,partialMessage);
    }

    /**
     * Uses the type's default text and keeps the cause for chained stack traces.
     */
    protected ResourceException(EType errorType,Throwable cause)
    {
        this(errorType.getSubcode(),errorType.toString(),errorType,cause);
    }

    protected ResourceException(EType errorType,String partialMessage,Throwable cause)
    {
        this(errorType.getSubcode(),partialMessage,errorType,cause);
    }

    public ResourceException(short subcode,String partialMessage)
    {
        this(subcode,partialMessage,(EType)null,(Throwable)null);
    }

    public ResourceException(short subcode,String partialMessage,Throwable cause)
    {
        this(subcode,partialMessage,(EType)null,cause);
    }

    public ResourceException(short subcode)
    {
        // The message is looked up immediately with no group and a fixed locale ID, so subcode
        // must be a valid messageIds index or construction fails.
        super(getMessage(subcode,(LockableGroup)null, 1415342));
        this.errorCode=subcode;
        type=null; messageArgs=null;
    }

    public ResourceException(short subcode,Throwable cause)
    {
        // The cause's localized message becomes this exception's text.
        this(subcode,cause.getLocalizedMessage(),(EType)null,cause);
    }

    public short getError() {return this.errorCode;}

    // Message resource IDs, indexed by error subcode
    private static final int[] messageIds={
                                1073741834, 1073741835, 1073741836, 1073741837, 1073741838,
                                1073741839, 1073741840, 1073741841, 1073741842, 1073741843,
                                1073741844, 1073741845, 1073741846, 1073741847, 1073741848,
                                1073741849, 1073741850, 1073741851, 1073741852, 1073741853,
                                1073741854, 1073741855, 1073741856, 1073741857, 1073741858,
                                1073741859, 1073741860, 1073741861, 1073741862, 1073741863,
                                1073741864, 1073741865, 1073741866, 1073741867, 1073741868,
                                1073741869, 1073741870, 1073741871, 1073741872, 1073741873,
                                1073741874, 1073741875, 1073741876, 1073741877, 1073741878,
                                1073741879, 1073741880, 1073741881, 1073741882, 1073741883,
                                1073741884, 1073741885, 1073741886, 1073741887, 1073741888,
                                1073741889, 1073741890, 1073741891, 1073741892, 1073741893,
                                1073741894, 1073741895, 1073741896, 1073741897, 1073741898,
                                1073741899, 1073741900, 1073741901, 1073741902, 1073741903,
                                1073741904, 1073741905, 1073741906, 1073741907, 1073741908,
                                1073741909, 1073741910, 1073741911, 1073741912, 1073741913,
                                1073741914, 1073741915, 1073741916, 1073741917, 1073741918,
                                1073741919, 1073741920, 1073741921, 1073741922, 1073741923,
                                1073741924, 1073741925, 1073741926, 1073741927, 1073741928,
                                1073741929, 1073741930, 1073741931, 1073741932, 1073741933,
                                1073741934, 1073741935, 1073741936, 1073741937, 1073741938,
                                1073741939, 1073741940,
                        };

    public static String getMessage(short subcode,LockableGroup ic,int localeID)
    {
        // subcode indexes messageIds directly, so it must lie between 0 and messageIds.length-1.
        String msg=IF.getResources(ic,localeID).getString(messageIds[subcode]);
        return msg;
    }

    public String getLocalizedMessage()
    {
        String message=null;
        // Fallback order: the type's localized text, then getMessage(), then the resource message
        // for errorCode; an empty string counts as missing at each step.
        if (this.type != null) message=this.type.toLocalizedString(messageArgs);
        if (message==null || message.length()==0) message=getMessage();
        if (message==null || message.length()==0)
        {
            // The group is passed only when it holds its lock, but its UI locale is used whenever
            // a group was found; with none, the default locale applies.
            LockableGroup ic=LockableGroup.findAvailable(false);
            message=getMessage(this.errorCode,(ic!=null && ic.hasLock()?ic:null),
                    (ic!=null? ic.getUILocale():CB.getDefault()));
        }
        return message;
    }

    public String getMessage()
    {
        String message=null;
        // The type's unlocalized text wins over the text given at construction.
        if (this.type != null) message=this.type.toString(messageArgs);
        if (message==null || message.length()==0) message=super.getMessage();
        return message;
    }

    public ResourceException(Throwable throwable)
    {
        // Wrapping another throwable gives subcode 1 and reuses its localized message.
        this((short)1,throwable.getLocalizedMessage(),(EType)null,throwable);
    }

    public EType getType()
    {
        return type;
    }

    public static class EType extends ErrorTypeBase
    {
        private final short subcode;
        /**
         * Private, yet the enclosing class's constructors read it, as nested-class members are
         * visible there.
         */
        private short getSubcode() {return this.subcode;}

        public EType(Class resourceProviderClass,int msgID,short subcode)
        {
            super(resourceProviderClass,msgID);
            this.subcode=subcode;
        }
        public EType(Class resourceProviderClass,int msgID)
        {
            // Types built without a subcode use 1.
            this(resourceProviderClass,msgID,(short)1);
        }
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Rethrown as an unchecked error keeping the cause, so a missing class fails
            // initialisation of the EType constants.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
