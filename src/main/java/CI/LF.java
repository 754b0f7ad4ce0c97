/*
 * A ResourceException built from the EType given, or from eGeneric when none is given.
 */
package CI;

import app.core.ResourceException;

public class LF extends ResourceException
{
	public LF()
	{
		this(eGeneric);
	}

	public LF(EType type)
	{
		super(type);
	}
}
