package J;

/**
 * The columns of an external query.
 */
public interface N_2
{
	int getFieldCount();

	String getFieldName(int index);
}
