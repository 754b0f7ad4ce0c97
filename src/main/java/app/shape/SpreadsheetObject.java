package app.shape;

import app.common.ObjectOwner;
import app.common.ChangeFlags;
import app.core.CopyContext;
import app.core.Copyable;
import app.core.ObjectInstance;

/**
 * Holds no state of its own. Copying and instancing delegate entirely to ChangeFlags.
 */
public class SpreadsheetObject extends ChangeFlags
	implements ObjectSettings
{

	protected SpreadsheetObject(SpreadsheetObject os, CopyContext ed)
	{
		super(os, ed);
	}

	public SpreadsheetObject(ObjectOwner q)
	{
		super(q);
	}

	public ObjectInstance newInstance(CopyContext ed)
	{
		return new SpreadsheetObject(this, ed);
	}

	public void copy(Copyable object, CopyContext ed)
	{
		super.copy(object, ed);
	}
}
