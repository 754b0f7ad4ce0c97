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

	private final boolean indented;
	private final boolean topSubtotals;
	private final EBlankLines blankLines;

	protected S_2(Y_2 owner, boolean indented, boolean topSubtotals, EBlankLines blankLines)
	{
		super(owner);
		this.indented = indented;
		this.topSubtotals = topSubtotals;
		this.blankLines = blankLines;
	}

	public boolean isIndented()
	{
		return indented;
	}

	public boolean wantTopSubtotals()
	{
		return topSubtotals;
	}

	public EBlankLines getBlankLines()
	{
		return blankLines;
	}
}
