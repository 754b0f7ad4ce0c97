package J;

/**
 * An external data query: on refresh it runs and hands each row to its row listeners.
 */
public interface M_2
{
	void addRowListener(Q_2 listener);

	void refresh() throws Exception;

	N_2 getMetaData() throws Exception;
}
