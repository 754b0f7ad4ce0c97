package CI;

/**
 * Array of LC items that keep their indexes across copies.
 */
public class GC extends S_2
{
	public GC(Class itemClass)
	{
		super(itemClass);
	}

	public interface Strategy extends S_2.Strategy
	{
	}
}
