package W;

import app.core.LockableGroup;
import app.core.ResourceException;

/**
 * The settings of a pivot field taken from it to be edited, then put back.
 */
public class EB implements AB
{
	private final LockableGroup group;
	private ESubtotalType subtotalType;
	private final boolean[] customSubtotals = new boolean[11];
	private String[] itemNames = new String[0];
	private boolean[] visible = new boolean[0];

	public EB(LockableGroup group)
	{
		this.group = group;
	}

	// Takes the settings of the field.
	protected void I(CB field)
	{
		// Reads under the group's lock, which the finally block releases on every path.
		group.getLock();
		try
		{
			subtotalType = field.getSubtotalType();
			for (int i = 0; i < customSubtotals.length; i++)
			{
				customSubtotals[i] = field.isCustomSubtotal(i);
			}
			int count = field.getDisplayedItemCount();
			itemNames = new String[count];
			visible = new boolean[count];
			for (int i = 0; i < count; i++)
			{
				CD item = field.getItemAt(i);
				// An item without a name is stored as an empty string.
				itemNames[i] = item.getName() != null ? item.getName().toString() : "";
				visible[i] = !item.I();
			}
		}
		catch (JC e)
		{
			// If reading items fails, both arrays are emptied together so they keep one length;
			// subtotal settings already read are kept.
			itemNames = new String[0];
			visible = new boolean[0];
		}
		finally
		{
			group.releaseLock();
		}
	}

	// Puts the settings back into the field.
	protected void Z(CB field) throws ResourceException
	{
		field.setSubtotalType(subtotalType);
		for (int i = 0; i < customSubtotals.length; i++)
		{
			field.setCustomSubtotal(i, customSubtotals[i]);
		}
		// Updates only the items both sides have; e.g. 5 stored flags against 3 displayed items
		// sets just the first 3.
		int count = Math.min(visible.length, field.getDisplayedItemCount());
		for (int i = 0; i < count; i++)
		{
			field.getItemAt(i).setIsHidden(!visible[i]);
		}
	}

	public ESubtotalType getSubtotalType()
	{
		return subtotalType;
	}

	public void setSubtotalType(ESubtotalType type)
	{
		subtotalType = type;
	}

	public boolean isCustomSubtotal(int function)
	{
		return customSubtotals[function];
	}

	public void setCustomSubtotal(int function, boolean wanted)
	{
		customSubtotals[function] = wanted;
	}

	public int getItemCount()
	{
		return itemNames.length;
	}

	public String getItemName(int index)
	{
		return itemNames[index];
	}

	public boolean isVisible(int index)
	{
		return visible[index];
	}

	public void setVisible(int index, boolean visible)
	{
		this.visible[index] = visible;
	}
}
