/*
 * Adds no state to ChangeFlags: newInstance builds a copy through the copying constructor, and
 * copy defers entirely to the superclass.
 */
package app.shape;

import app.common.ObjectOwner;
import app.common.ChangeFlags;
import CI.SI;
import CI.X_2;
import CI.KB;

public class SpreadsheetObject extends ChangeFlags
	implements ObjectSettings
{

	protected SpreadsheetObject(SpreadsheetObject os, SI ed)
	{
		super(os, ed);
	}

	public SpreadsheetObject(ObjectOwner q)
	{
		super(q);
	}

	public KB newInstance(SI ed)
	{
		return new SpreadsheetObject(this, ed);
	}

	public void copy(X_2 object, SI ed)
	{
		super.copy(object, ed);
	}
}
