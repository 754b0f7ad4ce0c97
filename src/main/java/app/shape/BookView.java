package app.shape;

/**
 * The settings of a view of a book that the sizing of rows and columns needs.
 */
public interface BookView
{
	/** Whether cells show their formulas rather than their values. */
	boolean isShowFormulas();

	/** The zoom, in percent. */
	int getScale();
}
