package U;

import CI.PC;
import T.CG;
import app.core.ResourceException;

/**
 * The public side of a sheet's auto filter: its filter columns, its range, and stopping it.
 */
public interface I_2
{
	void getLock();

	void releaseLock();

	int getNumFilters();

	S_2 getFilter(int index) throws PC;

	CG getRange();

	void stop() throws ResourceException;
}
