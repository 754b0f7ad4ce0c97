package CI;

/**
 * The object was deleted and can no longer be used.
 */
public class CZ extends RuntimeException
{
	public CZ()
	{
	}
}
