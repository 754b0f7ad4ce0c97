package P;

import CI.AS;
import CI.DD;
import CI.FJ;
import CI.GS;
import CI.LZ;
import CI.MC;
import CI.MZ;
import CI.SI;
import CI.X_2;
import app.core.ResourceException;

/**
 * A format read from or written to many cells at once: font, alignment, fill and number format,
 * each held by a group that knows which properties are defined (the same in all cells read).
 * Properties are also named by a code: 0 to 6 font name, size, bold, italic, underline, strikeout
 * and colour; 9 to 12 horizontal and vertical alignment, word wrap and orientation; 13 to 15
 * pattern and its colours; 16 the value format; 17 the reading order.
 */
public abstract class BI_2 extends FJ implements LZ
{
	private boolean undefinedAlwaysAllowed;
	private AS valueFormatSample;

	protected BI_2()
	{
	}

	protected BI_2(BI_2 source, SI si)
	{
		super(source, si);
	}

	public abstract A_2 getAlignFormat();

	protected abstract R_2 getFillFormat();

	public abstract Y_2 getFontFormat();

	public abstract DD getNumberFormat();

	public abstract UI getPalette();

	public void init()
	{
		this.undefinedAlwaysAllowed = false;
		this.valueFormatSample = null;
	}

	protected void copyFrom(X_2 source, SI si)
	{
		BI_2 that = (BI_2)source;
		this.undefinedAlwaysAllowed = that.undefinedAlwaysAllowed;
		this.valueFormatSample = that.valueFormatSample;
	}

	/**
	 * Orders by the defined font, alignment, fill and number-format values; 0 when they agree.
	 */
	public int compare(X_2 other, SI si)
	{
		BI_2 that = (BI_2)other;
		for(short prop = 0; prop <= 17; ++prop)
		{
			boolean defined = this.isDefineProp(prop);
			if(defined != that.isDefineProp(prop))
			{
				return defined?1:-1;
			}
			if(defined)
			{
				int result = this.compareValue(that, prop);
				if(result != 0)
				{
					return result;
				}
			}
		}
		return 0;
	}

	private int compareValue(BI_2 that, short prop)
	{
		Y_2 font = this.getFontFormat();
		Y_2 otherFont = that.getFontFormat();
		switch(prop)
		{
			case 0:
				return font.getName().compareTo(otherFont.getName());
			case 1:
				return Integer.compare(font.getSizeTwips(), otherFont.getSizeTwips());
			case 2:
				return Boolean.compare(font.isBold(), otherFont.isBold());
			case 3:
				return Boolean.compare(font.isItalic(), otherFont.isItalic());
			case 4:
				return Boolean.compare(font.isUnderline(), otherFont.isUnderline());
			case 5:
				return Boolean.compare(font.isStrikeout(), otherFont.isStrikeout());
			case 6:
				return Integer.compare(font.getColorValue(), otherFont.getColorValue());
			case 9:
				return Integer.compare(this.getHorizontalAlignment(), that.getHorizontalAlignment());
			case 10:
				return Integer.compare(this.getVerticalAlignment(), that.getVerticalAlignment());
			case 11:
				return Boolean.compare(this.isWordWrap(), that.isWordWrap());
			case 12:
				return Integer.compare(this.getOrientation(), that.getOrientation());
			case 13:
				return Integer.compare(this.getPattern(), that.getPattern());
			case 14:
				return Integer.compare(this.getPatternFGIndex().getIndex(), that.getPatternFGIndex().getIndex());
			case 15:
				return Integer.compare(this.getPatternBGIndex().getIndex(), that.getPatternBGIndex().getIndex());
			case 16:
				return this.getValueFormatObject() == that.getValueFormatObject()?0:System.identityHashCode(this.getValueFormatObject()) < System.identityHashCode(that.getValueFormatObject())?-1:1;
			case 17:
				return Integer.compare(this.getReadingOrder(), that.getReadingOrder());
			default:
				return 0;
		}
	}

	// The property a code names.
	protected LZ.EProperty I(short prop) throws MC
	{
		switch(prop)
		{
			case 0:
				return Y_2.eName;
			case 1:
				return Y_2.eSize;
			case 2:
				return Y_2.eBold;
			case 3:
				return Y_2.eItalic;
			case 4:
				return Y_2.eUnderline;
			case 5:
				return Y_2.eStrikeout;
			case 6:
				return Y_2.eColor;
			case 9:
				return S_2.eHorizontalAlignment;
			case 10:
				return S_2.eVerticalAlignment;
			case 11:
				return S_2.eWordWrap;
			case 12:
				return S_2.eOrientation;
			case 13:
				return R_2.ePattern;
			case 14:
				return R_2.ePatternFG;
			case 15:
				return R_2.ePatternBG;
			case 16:
				return CI.BD.eFormat;
			case 17:
				return S_2.eReadingOrder;
			default:
				throw new MC();
		}
	}

	// The group that holds the property a code names; null for an unknown code.
	protected MZ Z(short prop)
	{
		if(prop >= 0 && prop <= 6)
		{
			return this.getFontFormat();
		}
		switch(prop)
		{
			case 9:
			case 10:
			case 11:
			case 12:
			case 17:
				return this.getAlignFormat();
			case 13:
			case 14:
			case 15:
				return this.getFillFormat();
			case 16:
				return this.getNumberFormat();
			default:
				return null;
		}
	}

	public boolean isDefineProp(short prop)
	{
		try
		{
			return this.Z(prop).isDefineProp(this.I(prop));
		}
		catch(MC e)
		{
			return false;
		}
	}

	public boolean isUndefined(short prop) throws ResourceException
	{
		return !this.Z(prop).isDefineProp(this.I(prop));
	}

	/**
	 * Marks a property undefined (not applied) or defined. A defined property can be made
	 * undefined only when undefined properties are always allowed.
	 */
	public void setUndefined(short prop, boolean undefined) throws ResourceException
	{
		LZ.EProperty property = this.I(prop);
		MZ group = this.Z(prop);
		group.validateProperty(property);
		if(undefined && !this.undefinedAlwaysAllowed && group.isDefineProp(property))
		{
			throw new MC();
		}
		group.setDefineProp(property, !undefined);
	}

	public void setUndefinedAlwaysAllowed(boolean allowed)
	{
		this.undefinedAlwaysAllowed = allowed;
	}

	public void setAllDefined(boolean defined)
	{
		this.getAlignFormat().setAllDefined(defined);
		this.getFillFormat().setAllDefined(defined);
		this.getFontFormat().setAllDefined(defined);
		this.getNumberFormat().setAllDefined(defined);
	}

	public void setAllUsed(boolean used)
	{
		this.getAlignFormat().setAllUsed(used);
		this.getFillFormat().setAllUsed(used);
		this.getFontFormat().setAllUsed(used);
		this.getNumberFormat().setAllUsed(used);
	}

	public boolean isAnythingDefined()
	{
		return this.getAlignFormat().isDefined() || this.getFillFormat().isDefined() || this.getFontFormat().isDefined()
			|| this.getNumberFormat().isDefined();
	}

	public boolean isFontUsed()
	{
		return this.getFontFormat().isUsed();
	}

	public boolean isBrushUsed()
	{
		return this.getFillFormat().isUsed();
	}

	public boolean isValueFormatUsed()
	{
		return this.getNumberFormat().isUsed();
	}

	// Font

	public void setFont(T_2 font)
	{
		this.getFontFormat().load(font);
	}

	// The font of a cell: its format's font, made undefined where the text runs differ from it.
	public void setFont(T_2 font, PI runs)
	{
		this.getFontFormat().load(font);
		if(runs != null)
		{
			for(int i = 0; i < runs.getNumFonts(); ++i)
			{
				this.getFontFormat().merge(runs.getFont(i));
			}
		}
	}

	// The font of the characters start to end of a cell's text.
	public void setFont(T_2 font, PI runs, int start, int end)
	{
		if(runs == null)
		{
			this.getFontFormat().load(font);
			return;
		}
		int first = runs.findFontForPos(start);
		this.getFontFormat().load(first < 0?font:runs.getFont(first));
		for(int i = first + 1; i < runs.getNumFonts() && runs.getFontPos(i) <= end; ++i)
		{
			this.getFontFormat().merge(runs.getFont(i));
		}
	}

	public void addFont(T_2 font, PI runs)
	{
		this.getFontFormat().merge(font);
		if(runs != null)
		{
			for(int i = 0; i < runs.getNumFonts(); ++i)
			{
				this.getFontFormat().merge(runs.getFont(i));
			}
		}
	}

	// Puts the defined font properties into the font.
	public void getFont(T_2 font)
	{
		this.getFontFormat().store(font);
	}

	public void setFontBold(boolean bold)
	{
		this.getFontFormat().setBold(bold);
	}

	public void setFontItalic(boolean italic)
	{
		this.getFontFormat().setItalic(italic);
	}

	public void setFontUnderline(boolean underline)
	{
		this.getFontFormat().setUnderline(underline);
	}

	public void setFontStrikeout(boolean strikeout)
	{
		this.getFontFormat().setStrikeout(strikeout);
	}

	public void setFontColor(int rgb)
	{
		this.getFontFormat().setColor(rgb);
	}

	// Alignment

	public void setAlignment(short horizontal, short vertical, short orientation, boolean wrap, short readingOrder) throws ResourceException
	{
		A_2 align = this.getAlignFormat();
		align.setVerticalAlignment(vertical);
		align.setRotation(orientation);
		align.setWordWrap(wrap);
		align.setReadingOrder(readingOrder);
		align.setHorizontalAlignment(horizontal);
	}

	public void addAlignment(short horizontal, short vertical, short orientation, boolean wrap, short readingOrder)
	{
		A_2 align = this.getAlignFormat();
		if(horizontal != this.getHorizontalAlignment())
		{
			align.setDefineProp(S_2.eHorizontalAlignment, false);
		}
		if(vertical != align.getVerticalAlignment())
		{
			align.setDefineProp(S_2.eVerticalAlignment, false);
		}
		if(orientation != align.getRotation())
		{
			align.setDefineProp(S_2.eOrientation, false);
		}
		if(wrap != align.isWordWrap())
		{
			align.setDefineProp(S_2.eWordWrap, false);
		}
		if(readingOrder != align.getReadingOrder())
		{
			align.setDefineProp(S_2.eReadingOrder, false);
		}
	}

	public short getHorizontalAlignment()
	{
		return this.getAlignFormat().getHorizontalAlignment().getValue();
	}

	public short getVerticalAlignment()
	{
		return this.getAlignFormat().getVerticalAlignment();
	}

	public short getOrientation()
	{
		return this.getAlignFormat().getRotation();
	}

	public boolean isWordWrap()
	{
		return this.getAlignFormat().isWordWrap();
	}

	public short getReadingOrder()
	{
		return this.getAlignFormat().getReadingOrder();
	}

	// Fill

	// An invalid pattern leaves the pattern as it was; the colours are taken all the same.
	public void setPattern(short pattern, SZ fg, SZ bg)
	{
		R_2 fill = this.getFillFormat();
		try
		{
			fill.setPattern(pattern);
		}
		catch(MC e)
		{
		}
		fill.setPatternFG(fg);
		fill.setPatternBG(bg);
	}

	public void addPattern(short pattern, SZ fg, SZ bg)
	{
		R_2 fill = this.getFillFormat();
		if(pattern != fill.getPattern())
		{
			fill.setDefineProp(R_2.ePattern, false);
		}
		if(fg.getIndex() != fill.getPatternFG().getIndex())
		{
			fill.setDefineProp(R_2.ePatternFG, false);
		}
		if(bg.getIndex() != fill.getPatternBG().getIndex())
		{
			fill.setDefineProp(R_2.ePatternBG, false);
		}
	}

	public short getPattern()
	{
		return this.getFillFormat().getPattern();
	}

	public SZ getPatternFGIndex()
	{
		return this.getFillFormat().getPatternFG();
	}

	public SZ getPatternBGIndex()
	{
		return this.getFillFormat().getPatternBG();
	}

	public void setPatternFG(SZ color)
	{
		this.getFillFormat().setPatternFG(color);
	}

	public void setPatternBG(SZ color)
	{
		this.getFillFormat().setPatternBG(color);
	}

	// Number format

	public void setValueFormat(GS valueFormat)
	{
		this.getNumberFormat().setValueFormatObject(valueFormat);
	}

	// Formats are shared by the book, so two cells have the same format only in the same object.
	public void addValueFormat(GS valueFormat)
	{
		if(valueFormat != this.getNumberFormat().getValueFormatObject())
		{
			this.getNumberFormat().setDefineProp(CI.BD.eFormat, false);
		}
	}

	public GS getValueFormatObject()
	{
		return this.getNumberFormat().getValueFormatObject();
	}

	// The value shown when the number format is previewed; a copy is kept.
	public void setValueFormatSampleValue(AS sample)
	{
		if(sample == null)
		{
			this.valueFormatSample = null;
		}
		else
		{
			this.valueFormatSample = new AS();
			this.valueFormatSample.copy(sample);
		}
	}

	/**
	 * Turns RGB colours into the colour values the book stores: the palette entry of that colour
	 * where there is one, otherwise the tagged RGB.
	 */
	public void values2Indexes()
	{
		UI palette = this.getPalette();
		Y_2 font = this.getFontFormat();
		if(font.isDefineProp(Y_2.eColor))
		{
			font.setColorValue(toColorValue(palette, font.getColorValue()));
		}
		R_2 fill = this.getFillFormat();
		if(fill.isDefineProp(R_2.ePatternFG))
		{
			fill.setPatternFG(new SZ(toColorValue(palette, fill.getPatternFG().getIndex())));
		}
		if(fill.isDefineProp(R_2.ePatternBG))
		{
			fill.setPatternBG(new SZ(toColorValue(palette, fill.getPatternBG().getIndex())));
		}
	}

	public static int toColorValue(UI palette, int color)
	{
		if(UI.isPaletteColor(color))
		{
			return color;
		}
		int rgb = UI.stripAValue(color);
		int index = palette.getNearestPaletteIndex(rgb, -1);
		return index >= 0 && palette.getRGB(index) == rgb?index:color;
	}
}
