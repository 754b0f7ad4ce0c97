package P;

/**
 * Point with long coordinates.
 */
public class KI
{
	public long x;
	public long y;
}
