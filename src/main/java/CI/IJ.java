package CI;

public class IJ extends YF
{
	static Class XClass;
	static Class SIClass;
	static Class XIClass;
	/**
	 * The three parameter types are resolved once during class initialization; a missing class
	 * surfaces as NoClassDefFoundError rather than a checked exception.
	 */
	private static Class[] parameterTypes = new Class[]{XClass == null?(XClass = classForName("CI.X_2")):XClass, SIClass == null?(SIClass = classForName("CI.SI")):SIClass, XIClass == null?(XIClass = classForName("CI.XI")):XIClass};

	public IJ()
	{
	}

	protected IJ(IJ source, SI si)
	{
		super(source, si);
	}

	/**
	 * The new instance is made through newInstanceEx, so subclasses can override creation, and
	 * then the new-instance strategy is applied with this object as the source.
	 */
	protected final KB createInstance(SI si)
	{
		IJ instance = (IJ)this.newInstanceEx(si);
		instance.applyStrategy(this, si, XI.getNewInstanceMethodStrategy());
		return instance;
	}

	protected KB newInstanceEx(SI si)
	{
		return super.createInstance(si);
	}

	/**
	 * A non-null destination has the set-destination-copy strategy applied with this object as the
	 * source; a null destination goes straight to the superclass copyTo.
	 */
	protected final void copyTo(UF destination, SI si)
	{
		if(destination != null)
		{
			((IJ)destination).applyStrategy(this, si, XI.getSetDstCopyMethodStrategy());
		}
		else
		{
			super.copyTo(destination, si);
		}

	}

	/**
	 * The undoCopy flag is ignored; this lets applyStrategy reach the superclass copyTo on the
	 * source object.
	 */
	private final void copyToSuper(UF destination, SI si, boolean undoCopy)
	{
		super.copyTo(destination, si);
	}

	public final void copy(X_2 source, SI si)
	{
		this.applyStrategy(source, si, XI.getCopyMethodStrategy());
	}

	/**
	 * The copy info is taken before the dispose strategy runs and released after it, so the
	 * strategy sees a live SI.
	 */
	protected final void dispose()
	{
		SI copyInfo = SI.getCopyInfo();
		this.applyStrategy(this, copyInfo, XI.getDisposeMethodStrategy());
		copyInfo.release();
	}

	protected void applyStrategy(X_2 source, SI si, XI strategy)
	{
		this.copyFrom(source, si, strategy);
	}

	/**
	 * The hook of subclasses: each puts its own fields through the strategy's copy methods (see
	 * XI.full and the others) and then calls this super method. Here only the copy,
	 * set-destination-copy and dispose strategies do anything; any other strategy, including
	 * new-instance, leaves the object unchanged. The cast needs the source to be an IJ.
	 */
	protected void copyFrom(X_2 source, SI si, XI strategy)
	{
		IJ other = (IJ)source;
		if(strategy.isCopy())
		{
			super.copy(source, si);
		}
		else if(strategy.isSetDstCopy())
		{
			other.copyToSuper(this, si, true);
		}
		else if(strategy.isDispose())
		{
			super.dispose();
		}

	}

	static Class classForName(String className)
	{
		Class loaded;
		try
		{
			loaded = Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
		}

		return loaded;
	}
}
