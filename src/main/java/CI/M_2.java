package CI;

/**
 * An operation the user stopped, such as a fill onto the cells it is filled from.
 */
public class M_2 extends app.core.ResourceException
{
	public M_2()
	{
		super(app.core.ResourceException.eGeneric);
	}
}
