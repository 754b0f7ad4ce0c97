/*
 * Runs creation, pre-copy, copy, copy-to and disposal of an FJ subclass through one hook,
 * applyStrategy, whose XI argument names the step. createInstance makes the object through
 * newInstanceEx, then applies the new-instance strategy to it with this as source. dispose takes
 * an SI from SI.getCopyInfo and releases it after the dispose strategy has run. In applyStrategy
 * only the copy, set-destination-copy and dispose strategies reach FJ; any other, including
 * pre-copy and new-instance, does nothing here.
 */
package CI;

public class JJ extends FJ
{
	static Class XClass;
	static Class SIClass;
	static Class XIClass;
	private static Class[] parameterTypes = new Class[]{XClass == null?(XClass = classForName("CI.X_2")):XClass, SIClass == null?(SIClass = classForName("CI.SI")):SIClass, XIClass == null?(XIClass = classForName("CI.XI")):XIClass};

	public JJ()
	{
	}

	protected JJ(JJ pRB, SI si)
	{
		super(pRB, si);
	}

	protected final KB createInstance(SI si)
	{
		JJ instance = (JJ)this.newInstanceEx(si);
		instance.applyStrategy(this, si, XI.getNewInstanceMethodStrategy());
		return instance;
	}

	protected KB newInstanceEx(SI si)
	{
		return super.createInstance(si);
	}

	protected final void copyTo(UF tc, SI si, boolean undoCopy)
	{
		// Only an undo copy into a non-null target goes through the strategy; the target then
		// calls copyToSuper on this object, which reaches FJ.copyTo with undoCopy true.
		if(undoCopy && tc != null)
		{
			((JJ)tc).applyStrategy(this, si, XI.getSetDstCopyMethodStrategy());
		}
		else
		{
			super.copyTo(tc, si, undoCopy);
		}

	}

	/**
	 * This gives a direct way to FJ.copyTo; calling the final override instead would enter the
	 * strategy again and recurse.
	 */
	private final void copyToSuper(UF tc, SI si, boolean undoCopy)
	{
		super.copyTo(tc, si, undoCopy);
	}

	protected final void preCopy(X_2 dst, SI si)
	{
		this.applyStrategy(dst, si, XI.getPreCopyMethodStrategy());
	}

	public final void copy(X_2 dst, SI si)
	{
		this.applyStrategy(dst, si, XI.getCopyMethodStrategy());
	}

	protected final void dispose()
	{
		SI copyInfo = SI.getCopyInfo();
		this.applyStrategy(this, copyInfo, XI.getDisposeMethodStrategy());
		copyInfo.release();
	}

	protected void applyStrategy(X_2 src, SI si, XI strategy)
	{
		// The cast comes first, so a source that is not a JJ throws ClassCastException whatever
		// the strategy is.
		JJ other = (JJ)src;
		if(strategy.isCopy())
		{
			super.copy(src, si);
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

	/**
	 * Unlike classForName, a missing class prints the stack trace and returns null.
	 */
	public static Class loadClass(String name)
	{
		Class loaded = null;

		try
		{
			loaded = Class.forName(name);
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}

		return loaded;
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
