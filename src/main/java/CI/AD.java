package CI;

public abstract class AD
{
	/**
	 * An adapter stands for an outer object; fromOuter gives the adapter of another outer object,
	 * for example of a new instance made by the outer one.
	 */
	protected abstract static class InnerAdapter
	{
		protected abstract Object fromOuter(Object outer);
	}
}
