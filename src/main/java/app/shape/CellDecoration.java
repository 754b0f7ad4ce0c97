package app.shape;

/**
 * Something an anchor draws in cells, such as the button of a drop-down list.
 */
public interface CellDecoration
{
	/** Whether the decoration takes the cell, so a click there goes to it. */
	boolean hit(int row, int col);
}
