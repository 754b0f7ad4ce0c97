package app.shape;

import T.RZ;

/**
 * A formula of a form control, such as its linked cell or its list range.
 */
public class FormulaContainer
{
	private RZ formula;

	public RZ getFormula()
	{
		return formula;
	}

	public void setFormula(RZ formula)
	{
		this.formula = formula;
	}
}
