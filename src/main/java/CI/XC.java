package CI;

import app.core.ListenerSource;

/**
 * A reference to a source object that can be changed; the owner listens to whichever source is
 * set. A copy refers to the copy of the source when the context has one; a copy kept for undo
 * hears nothing from it.
 */
public class XC extends YC
{
	public XC(Object owner)
	{
		super(owner);
	}

	public XC(Object owner, ListenerSource source)
	{
		super(owner, source);
	}

	public Object getSource()
	{
		return source();
	}

	public void setSource(ListenerSource source)
	{
		attach(source);
	}

	public boolean hasSource()
	{
		return source() != null;
	}

	public void copy(X_2 from, SI si)
	{
		ListenerSource source = (ListenerSource)JC.getDstCopy(((XC)from).source(), si);
		if (si != null && si.isUndoSave())
			keep(source);
		else
			setSource(source);
	}
}
