package app.shape;

import P.PI;
import CI.R_2;
import CI.UF;
import app.core.ResourceException;

/**
 * A cell range that takes typed entries, optionally with text runs, and runs advanced filters.
 */
public interface AdvancedFilterTarget
	extends CellRange, UF
{
	int setEntry(R_2 charsegment)
		throws EntryException, ResourceException;

	int setEntry(R_2 charsegment, PI runs)
		throws EntryException, ResourceException;

	void advancedFilter(Rect rect, boolean flag, boolean flag1, Rect rect1)
		throws EntryException, ResourceException;
}
