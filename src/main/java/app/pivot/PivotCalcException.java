package app.pivot;

import app.core.ResourceException;

/**
 * A calculated field or item that cannot be defined.
 */
public class PivotCalcException extends ResourceException
{
	public PivotCalcException(ResourceException.EType type)
	{
		super(type);
	}
}
