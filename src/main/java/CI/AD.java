package CI;

public abstract class AD implements X_2
{
	/**
	 * The order of this item and another one of an item table (CI.EJ): 0 when they match. Here
	 * an item matches only itself; items with a value of their own compare by it.
	 */
	public int compare(X_2 other, V_2 order)
	{
		return other == this ? 0 : 1;
	}

	// An item with no state to copy stands for itself in a copy.
	public X_2 clone(SI si)
	{
		return this;
	}

	/**
	 * An adapter stands for an outer object; fromOuter gives the adapter of another outer object,
	 * for example of a new instance made by the outer one.
	 */
	protected abstract static class InnerAdapter
	{
		protected abstract Object fromOuter(Object outer);
	}
}
