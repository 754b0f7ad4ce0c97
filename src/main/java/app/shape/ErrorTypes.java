/*
 * Defines error-type constants, each a ResourceException.EType built from a loaded resource class
 * and a numeric id, three of them with an extra short; instances wrap one such type for MC.
 */
package app.shape;

import CI.MC;
import app.core.ResourceException;

public class ErrorTypes extends MC
{

	static Class resourcesClass;


	public ErrorTypes(ResourceException.EType type)
	{
		super(type);
	}

	/**
	 * The first constant loads "T.GG" into resourcesClass, and the next two reuse it through the
	 * same conditional.
	 */
	public static final ResourceException.EType eIllegalRange = new ResourceException.EType(resourcesClass != null ? resourcesClass : (resourcesClass = loadClassByName("T.GG")), 1073741853);
	public static final ResourceException.EType eBadFormula = new ResourceException.EType(resourcesClass != null ? resourcesClass : (resourcesClass = loadClassByName("T.GG")), 1073741848, (short)4);
	public static final ResourceException.EType eBadRC = new ResourceException.EType(resourcesClass != null ? resourcesClass : (resourcesClass = loadClassByName("T.GG")), 1073741841, (short)7);
	// A name that is not a valid defined name: the general messages' invalid-name error.
	public static final ResourceException.EType eBadName = new ResourceException.EType(loadClassByName("CI.IF"), 1073741865, (short)31);

	/**
	 * A missing class becomes a NoClassDefFoundError carrying the ClassNotFoundException as its
	 * cause, an unchecked error that a static initializer may throw.
	 */
	static Class loadClassByName(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException classnotfoundexception)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}

}
