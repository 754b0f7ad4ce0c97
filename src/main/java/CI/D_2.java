package CI;

import app.core.ResourceException;

/**
 * A selection that is not allowed.
 */
public class D_2 extends ResourceException
{
	public D_2()
	{
		this(eGeneric);
	}

	public D_2(EType type)
	{
		super(type);
	}
}
