package J;

/**
 * Receives the rows of an external query, then the end of the data.
 */
public interface Q_2
{
	void onRow(O_2 row);

	void onEnd();
}
