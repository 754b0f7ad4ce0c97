/*
 * An exception type that carries one of three resource IDs from PivotResources. The resource class
 * is found by name the first time a constant is built; a ClassNotFoundException is rethrown as
 * NoClassDefFoundError. resourcesClass has no initializer of its own, so the value set while
 * building the first constant is kept for the other two.
 */
package app.pivot;

import CI.MC;
import app.core.ResourceException;

public class PivotNameException extends MC
{

	public PivotNameException(ResourceException.EType eResID)
	{
		super(eResID);
	}

	public static final ResourceException.EType eInvalidItemName = new ResourceException.EType(PivotNameException.resourcesClass == null ? (PivotNameException.resourcesClass = loadClass("app.pivot.PivotResources")) : PivotNameException.resourcesClass, 1073741837);
	public static final ResourceException.EType eInvalidFieldName = new ResourceException.EType(PivotNameException.resourcesClass == null ? (PivotNameException.resourcesClass = loadClass("app.pivot.PivotResources")) : PivotNameException.resourcesClass, 1073741836);
	public static final ResourceException.EType eInvalidPivotRangeName = new ResourceException.EType(PivotNameException.resourcesClass == null ? (PivotNameException.resourcesClass = loadClass("app.pivot.PivotResources")) : PivotNameException.resourcesClass, 1073741844);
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
}
