/*
 * Declares placement-style and print-object accessors on top of LZ, plus two EProperty keys for
 * them.
 */
package app.shape;

import T.VG;
import CI.LZ;

public interface PrintableObject
	extends LZ
{
	public abstract VG.EPlacement getPlacementStyle();

	public abstract void setPlacementStyle(VG.EPlacement eplacement);

	public abstract boolean isPrintObject();

	public abstract void setPrintObject(boolean flag);

	public static final EProperty ePlacement = new EProperty();
	public static final EProperty ePrintObject = new EProperty();

	public static final class EProperty extends LZ.EProperty
	{

		public int getNextPosition()
		{
			// count is static, so calls on any EProperty share one sequence: 0, then 1, and so on.
			return count++;
		}

		private static int count = 0;


	}

}
