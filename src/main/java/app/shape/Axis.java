package app.shape;

/**
 * The direction a change of a sheet runs along: rows or columns.
 */
public final class Axis
{
	public static final Axis ROWS = new Axis();
	public static final Axis COLUMNS = new Axis();

	private Axis()
	{
	}
}
