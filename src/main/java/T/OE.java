/*
 * Declares, without implementing, range operations such as clearing, invalidating, unhooking and
 * checking.
 */
package T;

import app.shape.AdvancedFilterTarget;

public interface OE extends CI.UF
{
	AdvancedFilterTarget getSSRangeAPI();

	void clear();

	void invalidate();

	void unhook();

	short checkSSRange();

	void updateSSRange();

	void checkLegal();
}
