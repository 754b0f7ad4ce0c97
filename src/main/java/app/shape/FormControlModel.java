package app.shape;

import CI.JC;
import CI.R_2;
import CI.SI;
import T.RZ;
import app.core.LockableGroup;

/**
 * The list and selection of a form control. The items are the cells of its range formula, the
 * selection (1 for the first item, 0 for none) is kept in the cell its link formula names, or in
 * the model while it has no link.
 */
public class FormControlModel extends app.view.ShapeModel
{
	protected final SheetObject m_shape;
	// 0 the linked cell, 1 the list range
	private final FormulaContainer[] formulas = { new FormulaContainer(), new FormulaContainer() };
	private int selection;
	private LockableGroup group;
	private ValueRange items;

	public FormControlModel(SheetObject shape)
	{
		m_shape = shape;
	}

	protected FormControlModel(FormControlModel source, SI cc)
	{
		super(source, cc);
		m_shape = (SheetObject)JC.getDstCopy(source.m_shape, cc);
	}

	protected void copyFrom(CI.X_2 src, SI cc)
	{
		FormControlModel source = (FormControlModel)src;
		for (int i = 0; i < formulas.length; i++)
		{
			RZ f = source.formulas[i].getFormula();
			formulas[i].setFormula(f == null ? null : (RZ)f.clone(cc));
		}
		selection = source.selection;
		group = source.group;
		items = null;
	}

	public void setGroup(LockableGroup group)
	{
		this.group = group;
	}

	public RZ getFormula(int index)
	{
		return formulas[index].getFormula();
	}

	public FormulaContainer getFormulaContainer(int index)
	{
		return formulas[index];
	}

	public int getFormulaCount()
	{
		return formulas.length;
	}

	public RZ getCellLinkFormula()
	{
		return formulas[0].getFormula();
	}

	public void setCellLinkFormula(RZ formula, boolean update)
	{
		formulas[0].setFormula(formula);
		if (update)
			recalc();
	}

	public RZ getRangeFormula()
	{
		return formulas[1].getFormula();
	}

	public void setRangeFormula(RZ formula, boolean update)
	{
		formulas[1].setFormula(formula);
		if (update)
			recalc();
	}

	public boolean is3D()
	{
		return m_shape.m_b3DShading;
	}

	private ValueRange evaluate(RZ formula)
	{
		Worksheet sheet = m_shape.getSheet();
		return sheet.m_book.getCalcEngine().evaluate(formula, sheet, 0, 0, false);
	}

	// Evaluates the list range again.
	public void recalc()
	{
		RZ range = getRangeFormula();
		items = range == null ? null : evaluate(range);
	}

	public int getNumItems()
	{
		if (items == null)
			recalc();
		if (items == null || !(items.isArea() || items.isCell()))
			return 0;
		return items.getRowCount() * items.getColCount();
	}

	// The text of item i (1 for the first), row by row through the range; empty when there is none.
	public R_2 getItemText(int i, boolean fApply)
	{
		R_2 text = new R_2();
		if (i < 1 || i > getNumItems())
			return text;
		int cols = items.getColCount();
		try
		{
			text.append(items.getSheet().getFormattedText(items.getRow1() + (i - 1) / cols, items.getCol1() + (i - 1) % cols));
		}
		catch (app.core.ResourceException e)
		{
		}
		return text;
	}

	public int getSelection()
	{
		RZ link = getCellLinkFormula();
		if (link == null)
			return selection;
		ValueRange value = evaluate(link);
		if (value.isCell())
		{
			// the link names a cell: the selection is the number in it
			CI.AS cell = new CI.AS();
			value.getValue(cell);
			return cell.isNumber() ? (int)cell.getNumber() : 0;
		}
		return value.isNumber() ? (int)value.getNumber() : 0;
	}

	// With fApply, the selection goes to the linked cell and the book recalculates from it.
	public void setSelection(int selection, boolean fApply)
	{
		this.selection = selection;
		RZ link = getCellLinkFormula();
		if (!fApply || link == null)
			return;
		ValueRange cell = evaluate(link);
		if (!cell.isCell() && !cell.isArea())
			return;
		Worksheet sheet = cell.getSheet();
		// the book is changed under the lock of its group
		group.getLock();
		try
		{
			sheet.newCell(cell.getRow1(), cell.getCol1(), false, true, true).setValue((double)selection);
			sheet.m_book.getCalcEngine().recalc(sheet, cell.getRow1(), cell.getCol1());
		}
		finally
		{
			group.releaseLock();
		}
	}
}
