/*
 * An SI with one undo flag. It starts in save mode, and setUndoRollback switches it to rollback
 * and calls reset, but only on the first switch; nothing here switches it back.
 */
package CI;

public class JS extends SI
{
	boolean rollback;

	public JS()
	{
		this.rollback = false;
	}

	public JS(Object owner)
	{
		super(owner);
		this.rollback = false;
	}

	public void setUndoRollback()
	{
		if(!this.rollback)
		{
			this.rollback = true;
			this.reset();
		}

	}

	public boolean isUndoSave()
	{
		return !this.rollback;
	}

	public boolean isUndoRollback()
	{
		return this.rollback;
	}
}
