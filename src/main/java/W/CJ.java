package W;

/**
 * The options of a pivot table definition.
 */
public interface CJ
{
	String getName();

	void setName(String name);
}
