package W;

import CI.R_2;
import CI.SI;
import CI.UF;

/**
 * A field of a pivot range or of its cache, as a rule filter names it.
 */
public interface A_2
{
	boolean isDeleted();

	R_2 getName();

	UF getDstCopy(SI si);
}
