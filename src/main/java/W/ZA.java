/*
 * Declares a summary-calculation editor: function, show-data-as type, and base field and base item
 * chosen by name or by index. `ECalculationType` defines codes 0 to 8, and `s_calculations` lists
 * them in code order. `YS.usesBaseItem` treats codes 1 to 3 as needing a base item.
 */
package W;

import app.core.ResourceException;
import app.core.ErrorTypeBase;

public interface ZA
extends CI_2
{
	final class ECalculationType
	extends ErrorTypeBase
	{
		protected ECalculationType(short value) {super(value);}

		public static final ECalculationType
			eNormal = new ECalculationType((short)0),
			eDifferenceFrom = new ECalculationType((short)1),
			ePercentOf = new ECalculationType((short)2),
			ePercentDifferenceFrom = new ECalculationType((short)3),
			eRunningTotalIn = new ECalculationType((short)4),
			ePercentOfRow = new ECalculationType((short)5),
			ePercentOfColumn = new ECalculationType((short)6),
			ePercentOfTotal = new ECalculationType((short)7),
			eIndex = new ECalculationType((short)8);
	}

	/**
	 * Position equals code, so a lookup such as `s_calculations[2]` yields `ePercentOf`; a new
	 * type must be appended at the index equal to its code.
	 */
	ECalculationType[] s_calculations = new ECalculationType[] {
		ECalculationType.eNormal,
		ECalculationType.eDifferenceFrom,
		ECalculationType.ePercentOf,
		ECalculationType.ePercentDifferenceFrom,
		ECalculationType.eRunningTotalIn,
		ECalculationType.ePercentOfRow,
		ECalculationType.ePercentOfColumn,
		ECalculationType.ePercentOfTotal,
		ECalculationType.eIndex};

	boolean allowBaseFields();
	boolean allowBaseItems();
	String getCurrentBaseField();
	String getCurrentBaseItem();
	/**
	 * Valid indices run from 0 below `getBaseFieldCount()`, and likewise for base items with
	 * `getBaseItemCount()`.
	 */
	String getBaseField(int index) throws ResourceException;
	String getBaseItem(int index) throws ResourceException;
	int getBaseFieldCount();
	int getBaseItemCount();
	EFunctionType getFunction();
	void setFunction(EFunctionType f) throws ResourceException;
	void setCurrentBaseField(String value);
	void setCurrentBaseItem(String value) throws ResourceException;
	ECalculationType getCalculation();
	void setCalculation(ECalculationType calc) throws ResourceException;
}
