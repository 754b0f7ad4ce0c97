package W;

import app.core.ResourceException;

/**
 * An external data source that failed to deliver its rows; the cause is kept.
 */
public class UB extends ResourceException
{
	public UB(ResourceException.EType type, String message, Throwable cause)
	{
		super(type, message, cause);
	}

	static Class resourcesClass;

	public static final ResourceException.EType eExternalQueryFailed = new ResourceException.EType(resourcesClass == null ? (resourcesClass = JC.loadClass("app.pivot.PivotResources")) : resourcesClass, 1073741854);
}
