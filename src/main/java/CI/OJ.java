package CI;

/**
 * Compares strings for a group, with the group's weight table.
 */
public class OJ
{
	protected final WeightTable weightTable;

	public OJ(WeightTable weightTable)
	{
		this.weightTable = weightTable;
	}
}
