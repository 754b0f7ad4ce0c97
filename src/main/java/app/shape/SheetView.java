/*
 * Declares a view's worksheet, its book view and a sheet-selection flag.
 */
package app.shape;

public interface SheetView
{

	public abstract Worksheet getSheet();

	public abstract BookView getBookView();

	public abstract boolean isSheetSelected();

	public abstract void setSheetSelected(boolean flag);
}
