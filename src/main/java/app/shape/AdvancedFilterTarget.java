package app.shape;

import app.common.TextRuns;
import app.core.CharSegment;
import app.core.ListenerProvider;
import app.core.ResourceException;

/**
 * A cell range that takes typed entries, optionally with text runs, and runs advanced filters.
 */
public interface AdvancedFilterTarget
	extends CellRange, ListenerProvider
{
	int setEntry(CharSegment charsegment)
		throws EntryException, ResourceException;

	int setEntry(CharSegment charsegment, TextRuns runs)
		throws EntryException, ResourceException;

	void advancedFilter(Rect rect, boolean flag, boolean flag1, Rect rect1)
		throws EntryException, ResourceException;
}
