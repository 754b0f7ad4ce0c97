/*
 * Holds the fill of a format: a pattern number and its foreground and background colours. Each
 * setter also marks its property as defined through setDefineProp. init resets the fill to no
 * pattern, foreground index 0 and background index 1.
 */
package P;

import CI.KB;
import CI.LZ;
import CI.MC;
import CI.MZ;
import CI.SI;
import CI.X_2;

/**
 * The fill part of a format: the pattern (0 none, 1 solid, 2 to 18 the shadings) and its
 * foreground and background colours, and which of them are defined.
 */
public class R_2 extends MZ
{
	public static final class EProperty extends LZ.EProperty
	{
		private static int count = 0;

		/**
		 * The counter is static, so the numbering runs across every EProperty of this class,
		 * starting at 0.
		 */
		public int getNextPosition()
		{
			return count++;
		}
	}

	public static final EProperty ePattern = new EProperty();
	public static final EProperty ePatternFG = new EProperty();
	public static final EProperty ePatternBG = new EProperty();

	protected final CI_2 book;
	private short pattern;
	private SZ fg;
	private SZ bg;

	public R_2(CI_2 book)
	{
		this.book = book;
		this.init();
	}

	protected R_2(R_2 that, SI si)
	{
		super(that, si);
		this.book = that.book;
	}

	public void init()
	{
		super.init();
		this.pattern = 0;
		this.fg = new SZ(0);
		this.bg = new SZ(1);
	}

	public KB newInstance(SI si)
	{
		return new R_2(this, si);
	}

	public void copy(X_2 source, SI si)
	{
		R_2 that = (R_2)source;
		this.pattern = that.pattern;
		// The colour objects are shared with source, not copied, and the fields are set before
		// super.copy runs.
		this.fg = that.fg;
		this.bg = that.bg;
		super.copy(source, si);
	}

	public short getPattern()
	{
		return this.pattern;
	}

	public void setPattern(short pattern) throws MC
	{
		// A value outside 0 to 18, such as 19 or -1, throws MC before anything is stored, so the
		// pattern and its defined flag stay as they were.
		if(pattern < 0 || pattern > 18)
		{
			throw new MC();
		}
		this.pattern = pattern;
		this.setDefineProp(ePattern, true);
	}

	public SZ getPatternFG()
	{
		return this.fg;
	}

	public void setPatternFG(SZ color)
	{
		this.fg = color;
		this.setDefineProp(ePatternFG, true);
	}

	public SZ getPatternBG()
	{
		return this.bg;
	}

	public void setPatternBG(SZ color)
	{
		this.bg = color;
		this.setDefineProp(ePatternBG, true);
	}

	public void validateProperty(LZ.EProperty property) throws MC
	{
		// Only this class's own property keys pass; a key of any other EProperty class throws MC.
		if(!(property instanceof EProperty))
		{
			throw new MC();
		}
	}
}
