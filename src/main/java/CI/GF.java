package CI;

/**
 * A state the code relies on does not hold (for example a selection that must not be empty).
 */
public class GF extends RuntimeException
{
	public GF(String message)
	{
		super(message);
	}
}
