package W;

import app.core.ResourceException;
import app.shape.ComboBoxShape;

/**
 * Listens to the drop-down button of a page field: the first entry shows all items, the others
 * choose one item of the field.
 */
public class CC extends T.DB
{
	private final OC field;

	public CC(OC field, ComboBoxShape.View view)
	{
		super(view);
		this.field = field;
		view.getComboBoxModel().setHandler(new PageList(view.getComboBoxModel()));
	}

	// The button's list: (All), then the field's items.
	private class PageList extends T.BB
	{
		PageList(ComboBoxShape.Model model)
		{
			super(model);
		}

		private XB[] items()
		{
			try
			{
				return field.getPageItems();
			}
			catch (ResourceException e)
			{
				return new XB[0];
			}
		}

		public int getNumItems()
		{
			return 1 + items().length;
		}

		public CI.R_2 getItemText(int i, boolean fApply)
		{
			return new CI.R_2(i <= 1 ? "(All)" : items()[i - 2].getName());
		}
	}

	// A chosen item restricts the table.
	protected boolean I()
	{
		try
		{
			return field.getPage() != null;
		}
		catch (ResourceException e)
		{
			return false;
		}
	}

	public void onSelection()
	{
		int selection = getView().getComboBoxModel().getSelection();
		try
		{
			if (selection <= 1)
			{
				field.setPage((XB)null);
			}
			else
			{
				XB[] items = field.getPageItems();
				if (selection - 2 < items.length)
				{
					field.setPage(items[selection - 2]);
				}
			}
		}
		catch (ResourceException e)
		{
		}
		super.onSelection();
	}
}
