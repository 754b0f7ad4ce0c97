package CI;

import java.util.IdentityHashMap;

/**
 * Copy context: maps each source object to its one copy while a copy runs. The plain context is
 * neither an undo save nor an undo rollback; JS adds the undo phases.
 */
public class SI
{
	private final Object owner;
	private final IdentityHashMap dstCopies = new IdentityHashMap();

	public SI()
	{
		this(null);
	}

	public SI(Object owner)
	{
		this.owner = owner;
	}

	public Object getOwner()
	{
		return this.owner;
	}

	public boolean isUndo()
	{
		return this.isUndoSave() || this.isUndoRollback();
	}

	public boolean isUndoSave()
	{
		return false;
	}

	public boolean isUndoRollback()
	{
		return false;
	}

	public Object getDstCopy(Object source)
	{
		return this.dstCopies.get(source);
	}

	public void setDstCopy(Object source, Object destination)
	{
		this.dstCopies.put(source, destination);
	}

	// Forgets the copies made so far, so the next copy starts afresh.
	/**
	 * The part of the objects that the copy takes, such as only the drawings of a sheet; null
	 * when it takes the whole objects.
	 */
	public Object getSubset()
	{
		return null;
	}

	public void reset()
	{
		this.dstCopies.clear();
	}

	public void release()
	{
		this.reset();
	}

	public static SI getCopyInfo()
	{
		return new SI();
	}

	/**
	 * The context to copy a part of objects in: the given one, which serves any part, or a new
	 * one when there is none.
	 */
	public static SI getCopyInfo(SI si, Object subset)
	{
		return si != null ? si : new SI();
	}
}
