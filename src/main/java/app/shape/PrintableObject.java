package app.shape;

import app.core.PropertySet;

public interface PrintableObject
	extends PropertySet
{
	public abstract GraphicObject.EPlacement getPlacementStyle();

	public abstract void setPlacementStyle(GraphicObject.EPlacement eplacement);

	public abstract boolean isPrintObject();

	public abstract void setPrintObject(boolean flag);

	public static final EProperty ePlacement = new EProperty();
	public static final EProperty ePrintObject = new EProperty();

	/**
	 * count is static, so positions are shared by every EProperty and rise from 0 with each call,
	 * not once per instance.
	 */
	public static final class EProperty extends PropertySet.EProperty
	{

		public int getNextPosition()
		{
			return count++;
		}

		private static int count = 0;


	}

}
