package W;

import java.util.EventListener;

/**
 * A listener that decides whether a pivot change may go on.
 */
public interface KC extends EventListener
{
	// false stops a pivot range that would grow past the sheet's edge
	boolean onPivotRangeTooLarge();

	// false stops a pivot range from writing over cells that hold values
	boolean onValueOverwrite();

	// false keeps the old name of a page item
	boolean onPageItemRename(String oldName, String newName);
}
