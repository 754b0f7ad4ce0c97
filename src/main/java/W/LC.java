/*
 * Signals that a pivot name is already taken, carrying one of three error types.
 */
package W;

import app.core.ResourceException;
import app.pivot.InvalidItemException;

/**
 * A pivot name that is already taken: a field, a calculated field or a pivot range.
 */
public class LC extends InvalidItemException
{
	public LC(ResourceException.EType type)
	{
		super(type);
	}

	/**
	 * Static initializers run in order, so the first error type loads the resource class through
	 * JC.loadClass. The later ones find it already set here and reuse it.
	 */
	static Class resourcesClass;

	public static final ResourceException.EType eDuplicateFieldName = new ResourceException.EType(resourcesClass == null ? (resourcesClass = JC.loadClass("app.pivot.PivotResources")) : resourcesClass, 1073741834);
	public static final ResourceException.EType eDuplicatePivotRangeName = new ResourceException.EType(resourcesClass == null ? (resourcesClass = JC.loadClass("app.pivot.PivotResources")) : resourcesClass, 1073741843);
	public static final ResourceException.EType eCalcName = new ResourceException.EType(resourcesClass == null ? (resourcesClass = JC.loadClass("app.pivot.PivotResources")) : resourcesClass, 1073741846);
}
