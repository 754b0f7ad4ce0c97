/*
 * An exception type for an invalid pivot range, with its resource ID taken from PivotResources,
 * which is found by name once. The no-argument constructor uses the inherited eGeneric type.
 */
package app.pivot;

import app.core.InvalidOperationException;
import app.core.ResourceException;

public class PivotRangeException extends InvalidOperationException
{
	public static final ResourceException.EType eInvalidPivotRange = new ResourceException.EType(PivotRangeException.resourcesClass == null ? (PivotRangeException.resourcesClass = loadClass("app.pivot.PivotResources")) : PivotRangeException.resourcesClass, 1073741866);
	static Class resourcesClass;

	static Class loadClass(String className)
	{
		Class clazz;
		try
		{
			clazz = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			Throwable th = e;
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(th);
		}
		return clazz;
	}

	public PivotRangeException()
	{
		this(eGeneric);
	}

	public PivotRangeException(ResourceException.EType eResID)
	{
		super(eResID);
	}

}
