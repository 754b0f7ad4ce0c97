/*
 * Defines a pivot-table variant with no column, row, data or page items: every item getter returns
 * null and both counts return 0. Its only own state is an `OB.Field` reference, which `copy`
 * remaps after the base copy.
 */
package W;

public class ZC
extends BZ
{
	private OB.Field field;

	// Overrides
	protected WZ getColumnItem(int columnIndex) {return null;}
	protected WZ getRowItem(int rowIndex) {return null;}
	protected int getItemCount() {return 0;}
	protected WZ getDataItem(int index) {return null;}
	protected WZ getPageItem(int index) {return null;}
	protected int getPageCount() {return 0;}

	public CI.KB newInstance(CI.SI remap) {return new ZC(this, remap);}

	protected ZC(ZC source, CI.SI remap) {super(source, remap);}

	public void copy(CI.X_2 src, CI.SI remap)
	{
		ZC source = (ZC)src;
		super.copy(src, remap);
		field = (OB.Field)CI.JC.getDstCopy(source.field, remap);
	}

	/**
	 * Fixes the base flags for this variant: `I`, `C`, `F` and `L` set to true and `G` set to
	 * false.
	 */
	protected ZC(UZ calcTable)
	{
		super(calcTable);
		I(true);
		C(true);
		F(true);
		G(false);
		L(true);
	}

	protected OB.Field getField() {return field;}
	protected void setField(OB.Field field) {this.field = field;}
}
