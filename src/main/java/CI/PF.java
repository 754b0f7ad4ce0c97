package CI;

import app.core.ResourceException;

/**
 * Base of the typed errors of a sheet.
 */
public class PF extends ResourceException
{
	public PF()
	{
		this(eGeneric);
	}

	public PF(EType type)
	{
		super(type);
	}
}
