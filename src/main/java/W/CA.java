package W;

import app.core.LockableGroup;
import app.core.ResourceException;

/**
 * The settings of a data field taken from it to be edited: its function, how it is shown, and the
 * base field and item that showing relates it to.
 */
public class CA implements ZA
{
	private final LockableGroup group;
	private EFunctionType function = EFunctionType.eSum;
	private ECalculationType calculation = ECalculationType.eNormal;
	private String[] baseFields = new String[0];
	private String[][] baseItems = new String[0][];
	private int baseField;
	private int baseItem;

	public CA(LockableGroup group)
	{
		this.group = group;
	}

	// Takes the settings of the data field.
	protected void Z(YS data)
	{
		// The lock covers the whole load, and the finally block releases it even when load throws.
		group.getLock();
		try
		{
			load(data);
		}
		finally
		{
			group.releaseLock();
		}
	}

	private void load(YS data)
	{
		function = EFunctionType.s_functions[data.getSubtotalCode()];
		calculation = s_calculations[data.getCalculationIndex()];
		XF pivot = data.QI();
		int count = pivot.II();
		baseFields = new String[count];
		baseItems = new String[count][];
		// Stays 0 when no field of the range is the data field's base field.
		baseField = 0;
		for (int i = 0; i < count; i++)
		{
			CB field = pivot.S(i);
			baseFields[i] = field.getName().toString();
			// Subtotal items are left out, so only value items can be chosen as the base item.
			int items = field.getItemCount() - field.getSubtotalItemCount();
			// the previous and the next item come before the items of the field
			baseItems[i] = new String[items + 2];
			baseItems[i][0] = pivot.J(0);
			baseItems[i][1] = pivot.J(1);
			for (int j = 0; j < items; j++)
			{
				CI.R_2 name = field.getItemAt(j).getName();
				baseItems[i][j + 2] = name != null ? name.toString() : "";
			}
			if (field == data.getBaseFieldRef())
			{
				baseField = i;
			}
		}
		CD item = data.getBaseItemRef();
		// Index -1 maps to entry 0 and -2 to entry 1; a referenced item at position 3 maps to
		// entry 5, and no reference maps to 0.
		baseItem = data.getBaseItemIndex() == -1 ? 0 : data.getBaseItemIndex() == -2 ? 1
				: item != null ? item.getPosition() + 2 : 0;
	}

	// Puts the settings back into the data field.
	protected void I(YS data) throws ResourceException
	{
		data.setSubtotalCode(function.getValue());
		data.setCalculationType(calculation.getValue());
		// Base field and item are written only when the calculation uses them and the range has
		// fields.
		if (allowBaseFields() && baseFields.length > 0)
		{
			CB field = data.QI().S(baseField);
			data.setBaseFieldRef(field);
			if (baseItem < 2)
			{
				// Reverses the load mapping: entry 0 becomes -1 and entry 1 becomes -2.
				data.setBaseItemIndex(-baseItem - 1);
			}
			else
			{
				data.setBaseItemIndex(0);
				// Entry 5 gives the item at position 3.
				data.setBaseItemRef(field.getItemAt(baseItem - 2));
			}
		}
	}

	public boolean allowBaseFields()
	{
		int c = calculation.getValue();
		// Codes 1 to 4 and 8 use a base field; allowBaseItems accepts only 1 to 3.
		return c >= 1 && c <= 4 || c == 8;
	}

	public boolean allowBaseItems()
	{
		int c = calculation.getValue();
		return c >= 1 && c <= 3;
	}

	public String getCurrentBaseField()
	{
		return baseFields.length > 0 ? baseFields[baseField] : null;
	}

	public String getCurrentBaseItem()
	{
		return baseFields.length > 0 ? baseItems[baseField][baseItem] : null;
	}

	public String getBaseField(int index) throws ResourceException
	{
		if (index < 0 || index >= baseFields.length)
		{
			throw new CI.PC();
		}
		return baseFields[index];
	}

	public String getBaseItem(int index) throws ResourceException
	{
		if (baseFields.length == 0 || index < 0 || index >= baseItems[baseField].length)
		{
			throw new CI.PC();
		}
		return baseItems[baseField][index];
	}

	public int getBaseFieldCount()
	{
		return baseFields.length;
	}

	public int getBaseItemCount()
	{
		return baseFields.length > 0 ? baseItems[baseField].length : 0;
	}

	public EFunctionType getFunction()
	{
		return function;
	}

	public void setFunction(EFunctionType f) throws ResourceException
	{
		function = f;
	}

	public void setCurrentBaseField(String value)
	{
		for (int i = 0; i < baseFields.length; i++)
		{
			// Names match ignoring case; no match leaves the choice unchanged, and a match resets
			// the item because each field has its own list.
			if (baseFields[i].equalsIgnoreCase(value))
			{
				baseField = i;
				baseItem = 0;
				return;
			}
		}
	}

	public void setCurrentBaseItem(String value) throws ResourceException
	{
		for (int i = 0; i < getBaseItemCount(); i++)
		{
			if (baseItems[baseField][i].equalsIgnoreCase(value))
			{
				baseItem = i;
				return;
			}
		}
		// Unlike setCurrentBaseField, an unknown name throws.
		throw new CI.PC();
	}

	public ECalculationType getCalculation()
	{
		return calculation;
	}

	public void setCalculation(ECalculationType calc) throws ResourceException
	{
		calculation = calc;
	}
}
