package CI;

/**
 * Names the copy method that a strategy is applied for.
 */
public class XI
{
	private static final XI copyMethod = new XI(0);
	private static final XI setDstCopyMethod = new XI(1);
	private static final XI disposeMethod = new XI(2);
	private static final XI preCopyMethod = new XI(3);
	private static final XI newInstanceMethod = new XI(4);
	private final int method;

	private XI(int method)
	{
		this.method = method;
	}

	public static XI getCopyMethodStrategy()
	{
		return copyMethod;
	}

	public static XI getSetDstCopyMethodStrategy()
	{
		return setDstCopyMethod;
	}

	public static XI getDisposeMethodStrategy()
	{
		return disposeMethod;
	}

	public static XI getPreCopyMethodStrategy()
	{
		return preCopyMethod;
	}

	public static XI getNewInstanceMethodStrategy()
	{
		return newInstanceMethod;
	}

	public boolean isCopy()
	{
		return this.method == 0;
	}

	public boolean isSetDstCopy()
	{
		return this.method == 1;
	}

	public boolean isDispose()
	{
		return this.method == 2;
	}
}
