package app.pivot;

import app.core.ResourceException;

/**
 * A pivot format that cannot be applied.
 */
public class PivotStyleException extends W.QS
{
	public PivotStyleException(ResourceException.EType type)
	{
		super(type);
	}
}
