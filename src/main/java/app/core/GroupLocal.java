package app.core;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A value kept once per group, made by initialValue on the group's first request.
 */
public abstract class GroupLocal
{
    private final Map values=new WeakHashMap();

    protected abstract Object initialValue(LockableGroup group);

    public synchronized Object get(LockableGroup group)
    {
        Object value=values.get(group);
        if (value==null)
        {
            value=initialValue(group);
            values.put(group,value);
        }
        return value;
    }
}
