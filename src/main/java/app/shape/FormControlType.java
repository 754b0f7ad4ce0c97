package app.shape;

import app.core.ErrorTypeBase;

/**
 * The kind of a form control, by its file code: 5 a chart, 11 a check box, 20 a drop-down list.
 */
public final class FormControlType extends ErrorTypeBase
{
	public static final FormControlType eControlChart = new FormControlType((short)5);
	public static final FormControlType eControlCheckBox = new FormControlType((short)11);
	public static final FormControlType eControlDropDown = new FormControlType((short)20);

	private FormControlType(short value)
	{
		super(value);
	}
}
