package CI;

import app.core.ResourceException;

/**
 * Base of the typed errors of a range.
 */
public class YI extends ResourceException
{
	public YI()
	{
		this(eGeneric);
	}

	public YI(EType type)
	{
		super(type);
	}
}
