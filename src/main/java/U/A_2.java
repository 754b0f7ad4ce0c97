package U;

import CI.R_2;
import CI.SI;
import T.BB;
import T.EK;
import app.shape.ComboBoxShape;
import app.shape.Worksheet;

import java.util.TreeSet;

/**
 * The list of a filter column's drop-down: (All), (Top 10...), (Custom...), then the different
 * texts of the column's rows that the other columns let through, in order, and (Blanks) and
 * (NonBlanks) when the column has empty cells. Item 1 is the first.
 */
public class A_2 extends BB
{
	private N_2 column;
	private int sheetCol;
	private int selection = 1;
	private String[] values;

	public A_2(ComboBoxShape.Model model)
	{
		super(model);
	}

	public CI.KB newInstance(SI copyContext)
	{
		return new A_2((ComboBoxShape.Model)CI.JC.getDstCopy(model, copyContext));
	}

	public void copy(CI.X_2 source, SI copyContext)
	{
		A_2 that = (A_2)source;
		sheetCol = that.sheetCol;
		selection = that.selection;
	}

	void setColumn(N_2 column)
	{
		this.column = column;
		values = null;
	}

	// The sheet column the list is made from.
	public int S()
	{
		return sheetCol;
	}

	public void I(int col)
	{
		sheetCol = col;
		values = null;
	}

	private String[] values()
	{
		if (values == null)
		{
			TreeSet texts = new TreeSet(String.CASE_INSENSITIVE_ORDER);
			if (column != null)
			{
				AutoFilterData owner = column.owner();
				Worksheet sheet = owner.getSheet();
				Z_2 others = owner.filterExcept(column.I());
				EK area = new EK();
				column.I(area);
				int last = Math.min(area.getRow2(), sheet.getRowCount() - 1);
				for (int r = area.getRow1() + 1; r <= last; r++)
				{
					if (others.isExcluded(r) || Z_2.value(sheet, r, sheetCol).isEmpty())
						continue;
					try
					{
						texts.add(sheet.getFormattedText(r, sheetCol));
					}
					catch (app.core.ResourceException e)
					{
					}
				}
			}
			values = (String[])texts.toArray(new String[texts.size()]);
		}
		return values;
	}

	private boolean hasBlanks()
	{
		return column != null && column.F();
	}

	// The number of entries.
	public int B()
	{
		return 3 + values().length + (hasBlanks() ? 2 : 0);
	}

	public R_2 I(int item, boolean fApply)
	{
		String[] v = values();
		String text;
		if (item == 1)
			text = "(All)";
		else if (item == 2)
			text = "(Top 10...)";
		else if (item == 3)
			text = "(Custom...)";
		else if (item - 4 < v.length)
			text = v[item - 4];
		else if (item - 4 == v.length)
			text = "(Blanks)";
		else
			text = "(NonBlanks)";
		return new R_2(text);
	}

	public R_2 getItemText(int i, boolean fApply)
	{
		return I(i, fApply);
	}

	public int getNumItems()
	{
		return B();
	}

	public int getSelection()
	{
		return selection;
	}

	// The choice is taken by the filter column's listener; the list only keeps it.
	public void setSelection(int selection, boolean fApply)
	{
		this.selection = selection;
	}

	public void recalc()
	{
		values = null;
	}
}
