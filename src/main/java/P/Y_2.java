/*
 * Holds the font properties of a format, with a defined flag for each property kept by the MZ base
 * through setDefineProp and isDefineProp. Each setter stores its value and marks that property
 * defined. load takes every value from a T_2 font, merge clears the flag of each property where
 * another font differs, and store writes only the defined properties back into a font. Loading one
 * font and merging others therefore leaves defined just the properties they all share.
 */
package P;

import CI.KB;
import CI.LZ;
import CI.MC;
import CI.MZ;
import CI.SI;
import CI.X_2;

/**
 * The font part of a format: name, size, style and colour, and which of them are defined.
 */
public class Y_2 extends MZ
{
	/**
	 * getNextPosition hands out 0, 1, 2 and so on from one counter shared by every instance of
	 * this class, so each call gives a different position.
	 */
	public static final class EProperty extends LZ.EProperty
	{
		private static int count = 0;

		public int getNextPosition()
		{
			return count++;
		}
	}

	/**
	 * Keys for the seven properties; validateProperty accepts only keys of this EProperty class.
	 */
	public static final EProperty eName = new EProperty();
	public static final EProperty eSize = new EProperty();
	public static final EProperty eBold = new EProperty();
	public static final EProperty eItalic = new EProperty();
	public static final EProperty eUnderline = new EProperty();
	public static final EProperty eStrikeout = new EProperty();
	public static final EProperty eColor = new EProperty();

	protected final CI_2 book;
	private String name;
	private int sizeTwips;
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean strikeout;
	// a colour value as P.UI reads it: a palette index or a tagged RGB
	private int color;

	public Y_2(CI_2 book)
	{
		this.book = book;
		this.init();
	}

	/**
	 * Skips init, so the font fields keep Java defaults (null name, zero size) until copy fills
	 * them.
	 */
	protected Y_2(Y_2 that, SI si)
	{
		super(that, si);
		this.book = that.book;
	}

	/**
	 * Defaults are Arial at 200 twips, which is 10 points at 20 twips a point, plain style, and
	 * colour value 0, which UI reads as palette index 0. The fields are set directly rather than
	 * through the setters, so no property is marked defined here.
	 */
	public void init()
	{
		super.init();
		this.name = "Arial";
		this.sizeTwips = 200;
		this.bold = false;
		this.italic = false;
		this.underline = false;
		this.strikeout = false;
		this.color = 0;
	}

	public KB newInstance(SI si)
	{
		return new Y_2(this, si);
	}

	public void copy(X_2 source, SI si)
	{
		Y_2 that = (Y_2)source;
		this.name = that.name;
		this.sizeTwips = that.sizeTwips;
		this.bold = that.bold;
		this.italic = that.italic;
		this.underline = that.underline;
		this.strikeout = that.strikeout;
		this.color = that.color;
		super.copy(source, si);
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
		this.setDefineProp(eName, true);
	}

	public int getSizeTwips()
	{
		return this.sizeTwips;
	}

	public void setSizeTwips(int sizeTwips)
	{
		this.sizeTwips = sizeTwips;
		this.setDefineProp(eSize, true);
	}

	public boolean isBold()
	{
		return this.bold;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
		this.setDefineProp(eBold, true);
	}

	public boolean isItalic()
	{
		return this.italic;
	}

	public void setItalic(boolean italic)
	{
		this.italic = italic;
		this.setDefineProp(eItalic, true);
	}

	public boolean isUnderline()
	{
		return this.underline;
	}

	public void setUnderline(boolean underline)
	{
		this.underline = underline;
		this.setDefineProp(eUnderline, true);
	}

	public boolean isStrikeout()
	{
		return this.strikeout;
	}

	public void setStrikeout(boolean strikeout)
	{
		this.strikeout = strikeout;
		this.setDefineProp(eStrikeout, true);
	}

	// The colour as an RGB; it is kept as a tagged RGB until values2Indexes maps it.
	public void setColor(int rgb)
	{
		// Rebuilds rgb through getActualRGB, which drops the bits above the low 24 and tags an RGB
		// below 86 with 0x01000000. For example, 0x000010 is stored as 0x01000010 rather than as
		// palette index 16.
		this.setColorValue(UI.getActualRGB(UI.getRValue(rgb), UI.getGValue(rgb), UI.getBValue(rgb)));
	}

	public int getColorValue()
	{
		return this.color;
	}

	public void setColorValue(int color)
	{
		this.color = color;
		this.setDefineProp(eColor, true);
	}

	// Takes every property of the font.
	public void load(T_2 font)
	{
		this.setName(font.m_name);
		this.setSizeTwips(font.m_nHeight);
		this.setBold(font.m_bBold);
		this.setItalic(font.m_bItalic);
		this.setUnderline(font.m_bUnderline);
		this.setStrikeout(font.m_bStrikeout);
		this.setColorValue(font.getColor().getIndex());
	}

	// Leaves undefined each property in which the font differs.
	public void merge(T_2 font)
	{
		// A null m_name in the font throws NullPointerException here.
		if(!font.m_name.equals(this.name))
		{
			this.setDefineProp(eName, false);
		}
		if(font.m_nHeight != this.sizeTwips)
		{
			this.setDefineProp(eSize, false);
		}
		if(font.m_bBold != this.bold)
		{
			this.setDefineProp(eBold, false);
		}
		if(font.m_bItalic != this.italic)
		{
			this.setDefineProp(eItalic, false);
		}
		if(font.m_bUnderline != this.underline)
		{
			this.setDefineProp(eUnderline, false);
		}
		if(font.m_bStrikeout != this.strikeout)
		{
			this.setDefineProp(eStrikeout, false);
		}
		// Colour values are compared as stored, so a palette index and a tagged RGB of the same
		// colour count as different.
		if(font.getColor().getIndex() != this.color)
		{
			this.setDefineProp(eColor, false);
		}
	}

	// Writes the defined properties into the font.
	public void store(T_2 font)
	{
		if(this.isDefineProp(eName))
		{
			font.m_name = this.name;
		}
		if(this.isDefineProp(eSize))
		{
			font.m_nHeight = this.sizeTwips;
		}
		if(this.isDefineProp(eBold))
		{
			font.m_bBold = this.bold;
		}
		if(this.isDefineProp(eItalic))
		{
			font.m_bItalic = this.italic;
		}
		if(this.isDefineProp(eUnderline))
		{
			font.m_bUnderline = this.underline;
		}
		if(this.isDefineProp(eStrikeout))
		{
			font.m_bStrikeout = this.strikeout;
		}
		if(this.isDefineProp(eColor))
		{
			font.setColor(new SZ(this.color));
		}
	}

	/**
	 * Any key not of this class's EProperty, such as a key of another LZ subclass, throws MC.
	 */
	public void validateProperty(LZ.EProperty property) throws MC
	{
		if(!(property instanceof EProperty))
		{
			throw new MC();
		}
	}
}
