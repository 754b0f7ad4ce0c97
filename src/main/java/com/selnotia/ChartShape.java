package com.selnotia;

/**
 * A chart on a sheet as the image encoder takes it: the graphic object that CZ.addObject gave
 * for it.
 */
public class ChartShape
{
	public final T.KS grObject;

	public ChartShape(T.KS grObject)
	{
		this.grObject = grObject;
	}
}
