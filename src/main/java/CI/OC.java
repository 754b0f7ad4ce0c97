package CI;

import app.core.ResourceException;

/**
 * The file being read is corrupt.
 */
public class OC extends ResourceException
{
	public OC()
	{
		super(eGeneric);
	}
}
