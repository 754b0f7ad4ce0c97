package W;

/**
 * The options of a pivot table definition: the table's name.
 */
public class BJ implements CJ
{
	private final OF definition;
	private String name;

	protected BJ(OF definition)
	{
		this.definition = definition;
	}

	/**
	 * Without a name of its own, the table takes the first free default name of the sheet.
	 */
	public String getName()
	{
		if (name == null)
		{
			name = definition.getSheet().getPivotRangeDefaultName(null).toString();
		}
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	// Gives the table the options.
	protected void Z(XF pivot)
	{
		pivot.I(getName());
	}

	// Takes the options of the table.
	protected void I(XF pivot)
	{
		name = pivot.getName() != null ? pivot.getName().toString() : null;
	}
}
