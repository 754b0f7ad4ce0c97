package W;

import app.core.ErrorTypeBase;

/**
 * The settings of a pivot field that a dialog edits: its subtotals and which items show.
 */
public interface AB
{
	final class ESubtotalType extends ErrorTypeBase
	{
		public static final ESubtotalType eNone = new ESubtotalType((short)0);
		public static final ESubtotalType eAutomatic = new ESubtotalType((short)1);
		public static final ESubtotalType eCustom = new ESubtotalType((short)2);

		private ESubtotalType(short value)
		{
			super(value);
		}
	}

	ESubtotalType getSubtotalType();

	void setSubtotalType(ESubtotalType type);

	/**
	 * function counts the summary functions from 0, sum.
	 */
	boolean isCustomSubtotal(int function);

	void setCustomSubtotal(int function, boolean wanted);

	int getItemCount();

	String getItemName(int index);

	boolean isVisible(int index);

	void setVisible(int index, boolean visible);
}
