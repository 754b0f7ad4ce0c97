package W;

import app.pivot.RuleList;

/**
 * The base of the layouts of an auto format: the format rules it adds to the pivot table.
 */
public abstract class MS extends CI.JD
{
	private final Y_2 owner;
	private final RuleList rules = new RuleList();

	protected MS(Y_2 owner)
	{
		this.owner = owner;
	}

	protected Y_2 getOwner()
	{
		return owner;
	}

	/**
	 * The format rules of the layout, applied in order after each rebuild.
	 */
	public RuleList getRules()
	{
		return rules;
	}
}
