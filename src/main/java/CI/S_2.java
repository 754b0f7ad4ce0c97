package CI;

/**
 * Typed object array.
 */
public class S_2 extends OD
{
	public S_2(Class itemClass)
	{
		super(itemClass);
	}

	protected S_2(S_2 source, SI si)
	{
		super(source, si);
	}

	public KB newInstance(SI si)
	{
		return new S_2(this, si);
	}

	public interface Strategy extends OD.Strategy
	{
	}

	/**
	 * Copies item references; subclasses copy the items themselves.
	 */
	public static class StrategyImpl implements S_2.Strategy
	{
		public OD.Strategy getInstanceCopy()
		{
			return new S_2.StrategyImpl();
		}

		public void deepNewInstance(Object[] source, Object[] destination, int arrayExtent, OD od, int adaptedConfiguration, SI si)
		{
		}

		public void deepCopy(Object[] source, Object[] destination, int arrayExtent, OD od, int adaptedConfiguration, SI si)
		{
			System.arraycopy(source, 0, destination, 0, arrayExtent);
		}
	}
}
