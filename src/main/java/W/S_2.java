package W;

import app.core.ErrorTypeBase;

/**
 * The layout an auto format gives the row fields: indented or in columns, where the subtotals go
 * and whether blank lines part the items.
 */
public abstract class S_2 extends MS
{
	public static final class EBlankLines extends ErrorTypeBase
	{
		public static final EBlankLines eNone = new EBlankLines((short)0);
		public static final EBlankLines eAfterItem = new EBlankLines((short)1);

		private EBlankLines(short value)
		{
			super(value);
		}
	}

	protected S_2(Y_2 owner)
	{
		super(owner);
	}

	public abstract boolean isIndented();

	public abstract boolean wantTopSubtotals();

	public abstract EBlankLines getBlankLines();
}
