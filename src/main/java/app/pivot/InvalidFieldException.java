package app.pivot;

import CI.MC;
import app.core.ResourceException;

/**
 * A field that cannot be used where it was given.
 */
public class InvalidFieldException extends MC
{
	public InvalidFieldException(ResourceException.EType type)
	{
		super(type);
	}
}
