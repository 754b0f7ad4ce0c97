/*
 * Adds a format color to PivotGraph; type and value go to the superclass constructor, and the
 * no-argument constructor leaves the color null.
 */
package app.shape;

import java.awt.Color;

public class ColorCriterion extends PivotGraph
{
	private Color formatColor;
	
	public ColorCriterion()
	{}
	
	public ColorCriterion(int type, String value, Color color)
	{
		super(type, value);
		this.formatColor = color;
	}
	
	public void setFormatColorRGB(Color color)
	{
		this.formatColor = color;
	}
	
	public Color getFormatColorRGB()
	{
		return this.formatColor;
	}
}
