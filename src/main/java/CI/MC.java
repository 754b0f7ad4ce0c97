package CI;

import app.core.ResourceException;

/**
 * An argument that is not valid for the call.
 */
public class MC extends ResourceException
{
	public MC()
	{
		this(eGeneric);
	}

	public MC(EType type)
	{
		super(type);
	}
}
