package app.shape;

/**
 * A cell by its row and column.
 */
public class CellRef
{
	public int row;
	public int col;
}
