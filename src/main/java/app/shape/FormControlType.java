package app.shape;

import app.core.ErrorTypeBase;

/**
 * The kind of a form control, by its file code: 5 a chart.
 */
public final class FormControlType extends ErrorTypeBase
{
	public static final FormControlType eControlChart = new FormControlType((short)5);

	private FormControlType(short value)
	{
		super(value);
	}
}
