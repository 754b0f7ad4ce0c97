package J;

/**
 * One row of an external query.
 */
public interface O_2
{
	N_2 getMetaData();

	H_2 getFieldValue(int index) throws app.core.ResourceException;
}
