package app.core;

/**
 * Base of enum-like types. An error type names its message by id in a resource class; the
 * message's %1..%3 take the arguments.
 */
public class ErrorTypeBase
{
    private final Class resourceProviderClass;
    private final int msgID;

    protected ErrorTypeBase()
    {
        this(null,0);
    }

    // An enum constant: the value stands where an error type keeps its message id.
    protected ErrorTypeBase(short value)
    {
        this(null,value);
    }

    public ErrorTypeBase(Class resourceProviderClass,int msgID)
    {
        this.resourceProviderClass=resourceProviderClass;
        this.msgID=msgID;
    }

    // Null when there is no resource class or no text under the id.
    private String format(LockableGroup group,String[] args)
    {
        if (resourceProviderClass==null) return null;
        String text;
        try
        {
            text=LocalizedResources.getResources(resourceProviderClass,group,true).getString(msgID);
        }
        catch (IllegalAccessException|InstantiationException e)
        {
            return null;
        }
        if (text==null || args==null) return text;
        return LocalizedResources.formatString(text,args.length>0?args[0]:null,args.length>1?args[1]:null,args.length>2?args[2]:null);
    }

    public short getValue() {return (short)msgID;}

    public String toString(String[] args) {return format(null,args);}

    // In the UI locale of the group the current thread holds, if any.
    public String toLocalizedString(String[] args)
    {
        LockableGroup group=LockableGroup.findAvailable(true);
        return format(group,args);
    }

    public String toString() {return toString((String[])null);}
}
