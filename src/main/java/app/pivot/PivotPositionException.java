package app.pivot;

import app.core.ResourceException;

/**
 * An item position that cannot be taken.
 */
public class PivotPositionException extends ResourceException
{
	public PivotPositionException(ResourceException.EType type)
	{
		super(type);
	}
}
