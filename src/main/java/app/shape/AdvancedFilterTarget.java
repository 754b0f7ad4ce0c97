/*
 * Declares two setEntry overloads, one also taking PI runs, an advancedFilter taking two RZ
 * arguments and two flags, and getDstCopy, on top of CellRange and UF.
 */
package app.shape;

import T.RZ;
import P.PI;
import CI.R_2;
import CI.UF;
import app.core.ResourceException;

public interface AdvancedFilterTarget
	extends CellRange, UF
{
	int setEntry(R_2 charsegment)
		throws EntryException, ResourceException;

	int setEntry(R_2 charsegment, PI runs)
		throws EntryException, ResourceException;

	void advancedFilter(RZ rect, boolean flag, boolean flag1, RZ rect1)
		throws EntryException, ResourceException;

	UF getDstCopy(CI.SI si);
}
