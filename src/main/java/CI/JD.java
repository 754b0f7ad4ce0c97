/*
 * Base for copyable objects. clear, copy and shrink do nothing here and are for subclasses to
 * override. clone goes through cloneImpl, which asks newInstance for an empty object and then
 * copies this into it. newInstance throws here, so clone works only in subclasses that override
 * it. InnerAdapter is an inner object that forwards clear, copy, newInstance and shrink to its
 * enclosing JD, turning adapter arguments back into their outer objects.
 */
package CI;

public class JD extends AD implements KB, X_2
{
	static Class siClass;
	static Class xClass;
	static Class[] cloneParams = new Class[]{siClass == null?(siClass = classForName("CI.SI")):siClass};
	static Class[] copyParams = new Class[]{xClass == null?(xClass = classForName("CI.X_2")):xClass, siClass == null?(siClass = classForName("CI.SI")):siClass};
	static Class[] newInstanceParams = new Class[]{siClass == null?(siClass = classForName("CI.SI")):siClass};

	public JD()
	{
	}

	protected JD(JD source, SI si)
	{
	}

	public void clear()
	{
	}

	public void copy(X_2 source, SI si)
	{
	}

	protected X_2 cloneImpl(SI si)
	{
		// This throws UnsupportedOperationException unless a subclass overrides newInstance.
		KB instance = this.newInstance(si);
		instance.copy(this, si);
		return instance;
	}

	public final X_2 clone(SI si)
	{
		return this.cloneImpl(si);
	}

	public KB newInstance(SI si)
	{
		throw new UnsupportedOperationException();
	}

	public void shrink()
	{
	}

	/**
	 * 0 when the other object holds the same state as this one; only the object itself compares
	 * equal here.
	 */
	public int compare(X_2 other, SI si)
	{
		return other == this ? 0 : 1;
	}

	protected void throwBadArgument() throws MC
	{
		throw new MC();
	}

	protected void throwGeneralException() throws app.core.ResourceException
	{
		throw new app.core.ResourceException(app.core.ResourceException.eGeneric);
	}

	/** Throws the error with the subcode, such as 25 for a text too long for a cell. */
	protected void throwSXException(short subcode) throws app.core.ResourceException
	{
		throw new app.core.ResourceException(subcode);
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

	protected abstract class InnerAdapter extends AD.InnerAdapter implements KB
	{
		private final JD outer;

		private JD outer()
		{
			return this.outer;
		}

		protected InnerAdapter()
		{
			// JD.this is captured once, so an adapter stays bound to the JD that created it.
			this.outer = JD.this;
		}

		public void clear()
		{
			this.outer.clear();
		}

		public KB newInstance(SI si)
		{
			// fromOuter, inherited from AD.InnerAdapter, maps the new outer object back to an
			// adapter, and the cast requires that result to be a KB.
			return (KB)this.fromOuter(this.outer.newInstance(si));
		}

		public void copy(X_2 source, SI si)
		{
			// The cast requires a non-null source to be a JD.InnerAdapter; a null source is passed
			// on as null.
			this.outer.copy(source != null?((JD.InnerAdapter)source).outer():null, si);
		}

		public void shrink()
		{
			this.outer.shrink();
		}
	}
}
