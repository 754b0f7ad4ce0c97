/*
 * Stores icon-set display options and derives one threshold, a PivotGraph of type 3, per icon,
 * rebuilding the thresholds when the icon set changes.
 */
package app.shape;

public class IconSetCriteria
{
	private PivotGraph iconCriteria[];
	private boolean round;
	private boolean reverseOrder;
	private boolean showIconOnly;
	private int iconSet;
	
	private void buildIconCriteria()
	{
		int steps = 0;
		if((iconSet >= 0) && (iconSet <= 7))
		{
			//3 icons
			steps = 3;
		}
		else if((iconSet >= 8) && (iconSet <= 12))
		{
			//4 icons
			steps = 4;
		}
		else if((iconSet >= 13) && (iconSet <= 16))
		{
			//5 icons
			steps = 5;
		}
		
		iconCriteria = new PivotGraph[steps];
		
		// Thresholds are 100*i/steps rounded. Three icons give 0, 33, 67; four give 0, 25, 50, 75;
		// five give 0, 20, 40, 60, 80. A set outside 0 to 16 yields an empty array.
		double val = 0;
		for(int i = 0; i < steps; i++)
		{
			val = (double)(100 * i) / (double)steps; ;
			
			val = Math.round(val);
			
			iconCriteria[i] = new PivotGraph(3, String.valueOf((int)val));
		}
	}
	
	public PivotGraph[] getIconCriteria()
	{
		return this.iconCriteria;
	}
	
	public void setIconSet(int iconSet)
	{
		// iconCriteria stays null until the first call, so even setIconSet(0), the default value,
		// builds it.
		if((this.iconSet != iconSet) || (this.iconCriteria == null))
		{
			this.iconSet = iconSet;
			buildIconCriteria();	
		}
	}
	
	public int getIconSet()
	{
		return this.iconSet;
	}
	
	public void setPercentileValues(boolean val)
	{
		this.round = val;
	}
	
	public boolean getPercentileValues()
	{
		return this.round;
	}
	
	public void setReverseOrder(boolean val)
	{
		this.reverseOrder = val;
	}
	
	public boolean getReverseOrder()
	{
		return this.reverseOrder;
	}
	
	public void setShowIconOnly(boolean val)
	{
		this.showIconOnly = val;
	}
	
	public boolean getShowIconOnly()
	{
		return this.showIconOnly;
	}
}
