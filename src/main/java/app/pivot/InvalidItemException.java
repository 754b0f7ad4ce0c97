package app.pivot;

import CI.MC;
import app.core.ResourceException;

/**
 * An item name or item that cannot be used.
 */
public class InvalidItemException extends MC
{
	public InvalidItemException(ResourceException.EType type)
	{
		super(type);
	}
}
