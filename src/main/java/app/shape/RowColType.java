package app.shape;

/**
 * Whether a header entry is a row or a column.
 */
public final class RowColType
{
	public static final RowColType ROWS = new RowColType();
	public static final RowColType COLUMNS = new RowColType();

	private RowColType()
	{
	}
}
