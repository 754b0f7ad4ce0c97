/*
 * Turns a selection in one filter column's combo box into a filter change on that column. Entries
 * 1 to 3 show all rows or open the top-ten or custom dialog through the view's UI adapter. Higher
 * entries either match the chosen value text, with wildcards escaped by '~', or pick one of the
 * two entries that follow the value list. A ResourceException is shown on the view.
 */
package U;

import app.core.ResourceException;
import CI.R_2;

import S.WI;

import T.DB;
import app.shape.ComboBoxShape;
import T.QK;

/**
 * Listens in on the selection of a column filter
 */
public class FilterComboListener extends DB
{
	private final N_2 column;

	public FilterComboListener(N_2 column, ComboBoxShape.View comboBar)
	{
		super(comboBar);
		this.column = column;
	}

	private A_2 getHandler()
	{
		return column.M();
	}

	protected boolean I()
	{
		return column.J();
	}

	public void onSelection()
	{
		super.onSelection();

		ComboBoxShape.View comboBar = getView();
		try
		{
			int selection = comboBar.getComboBoxModel().getSelection();
			switch (selection)
			{
				case 1: //"Show All"
				{
					column.Q();
					break;
				}

				case 2: //"Top 10..."
				{
					if (column.G())
					{
						//Hand over control to the UI.
						WI.Adapter uiAdapter = comboBar.m_fcv.getAdapter();
						if (uiAdapter.wantsUIEvents())
						{
							int x = uiAdapter.getMouseX();
							int y = uiAdapter.getMouseY();
							QK event = new QK(comboBar.m_fcv.getController(), QK.eActionLBtnDown, QK.eContextAutoFilterTopTen, x, y, comboBar.getViewRect());
							event.m_iIndex = column.I();
							uiAdapter.fireUIEvent(event);
						}
					} else
					{
						comboBar.getComboBoxModel().setSelection(1, false);
					}
					break;
				}

				case 3: //"Custom..."
				{
					//Hand over control to the UI.
					WI.Adapter uiAdapter = comboBar.m_fcv.getAdapter();
					if (uiAdapter.wantsUIEvents())
					{
						int x = uiAdapter.getMouseX();
						int y = uiAdapter.getMouseY();
						QK event = new QK(comboBar.m_fcv.getController(), QK.eActionLBtnDown, QK.eContextAutoFilterCustom, x, y, comboBar.getViewRect());
						event.m_iIndex = column.I();
						uiAdapter.fireUIEvent(event);
					}
					break;
				}
				default:
				{
					// For example, B() = 10 with F() true gives end = 8: selection 9 calls I(2,
					// null) and selection 10 calls I(5, null).
					int end = getHandler().B();
					if (column.F())
					{
						//Step back over the two trailing entries
						end = end - 2;
					}

					if (selection <= end)
					{
						R_2 text = getHandler().I(column.L().getSelection(), false);

						// Existing tildes are escaped first and only when a wildcard is present;
						// escaping them after '*' and '?' would double the tildes inserted for
						// those.
						if ((text.findChar(0, '*') > -1) || (text.findChar(0, '?') > -1))
							escapeWildcard(text, '~');
						escapeWildcard(text, '*');
						escapeWildcard(text, '?');

						//Match the selected text
						column.I((short)2, text.toString());
					} else
					{
						if (selection == end + 1)
							column.I((short)2, null);
						else
							column.I((short)5, null);
					}
				}
			}
		} catch (ResourceException ef)
		{
			comboBar.showError(ef);
		}

		//Combo selections leave no undoable edits
		comboBar.getController().clearUndoableEdits();
	}

	/**
	 * In "a*b" the '*' is found at 1 and '~' is inserted there, giving "a~*b". ++start and start +
	 * 1 then resume the search at 3, past both characters.
	 */
	private static void escapeWildcard(R_2 textBuffer, char escape)
	{
		for (int start = -1; (start = textBuffer.findChar(start + 1, escape)) > -1; ++start)
			textBuffer.insert('~', start);
	}
}
