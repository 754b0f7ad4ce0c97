/*
 * A ResourceException for this package with three EType values, each built from the resources
 * class CI.IF, a numeric key and a short code; the no-argument constructor uses eGeneric.
 */
package CI;

import app.core.ResourceException;

public class KF extends ResourceException
{
	static Class resourcesClass;
	/**
	 * resourcesClass is loaded once, by whichever of these three initializers runs first.
	 */
	public static final EType eGeneric = new EType(resourcesClass == null?(resourcesClass = classForName("CI.IF")):resourcesClass, 1073741858, (short)24);
	public static final EType eMarginsDontFit = new EType(resourcesClass == null?(resourcesClass = classForName("CI.IF")):resourcesClass, 1073741856, (short)22);
	public static final EType eNothingToPrint = new EType(resourcesClass == null?(resourcesClass = classForName("CI.IF")):resourcesClass, 1073741855, (short)21);

	public KF()
	{
		this(eGeneric);
	}

	public KF(EType type)
	{
		super(type);
	}

	public KF(Throwable cause)
	{
		super(cause);
	}

	static Class classForName(String className)
	{
		Class loaded;
		try
		{
			loaded = Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
		}

		return loaded;
	}
}
