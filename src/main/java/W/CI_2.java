package W;

import app.core.ErrorTypeBase;

/**
 * The settings of a pivot data field that a dialog edits.
 */
public interface CI_2
{
	/** The function that summarises a data field. */
	final class EFunctionType extends ErrorTypeBase
	{
		private EFunctionType(short value)
		{
			super(value);
		}

		public static final EFunctionType eSum = new EFunctionType((short)0);
	}
}
