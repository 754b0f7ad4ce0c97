/*
 * A SheetEdit whose sheetEdit comes from the calc engine's getUndoableSheetEdit for its book and
 * target; getEditFlag picks one of two constants.
 */
package app.shape;

public class UndoableSheetEdit extends SheetEdit
{

	public UndoableSheetEdit(EditContext kl, String s)
	{
		super(kl, s);
		sheetEdit = book.getCalcEngine().getUndoableSheetEdit(book, target);
	}

	protected short getEditFlag(boolean flag)
	{
		return flag ? (short)16388 : (short)-32764;
	}
}
