/*
 * Picks the first public constructor of the class whose parameter count equals the argument count
 * and whose parameter types accept each non-null argument, then calls it with those arguments. No
 * match, or a reflective failure of the call, is thrown as a ClassNotFoundException.
 */
package app.core;

import java.lang.reflect.Constructor;

/**
 * Makes objects of classes found by name, through the public constructor that takes the given
 * arguments.
 */
public class ObjectFactory
{
    public static Object getInstance(Class type, Object[] args) throws ClassNotFoundException
    {
        for (Constructor constructor : type.getConstructors())
        {
            Class[] params = constructor.getParameterTypes();
            if (params.length != args.length)
                continue;
            boolean fits = true;
            for (int i = 0; i < params.length && fits; i++)
                fits = args[i] == null || params[i].isInstance(args[i]);
            if (fits)
            {
                try
                {
                    return constructor.newInstance(args);
                }
                catch (ReflectiveOperationException e)
                {
                    throw new ClassNotFoundException(type.getName(), e);
                }
            }
        }
        throw new ClassNotFoundException(type.getName());
    }
}
