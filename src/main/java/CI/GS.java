/*
 * Formats cell values and numbers as text by a spreadsheet format code and reports what kind of
 * value the code shows. The code is split lazily into sections by getSections and cached until
 * parse or copy replaces it. format picks the section by the value's sign and zero, then routes it
 * to General output, formatNumber, formatDate or formatFraction; formatNumber counts placeholders
 * and flags before placeNumber writes the digits among the literals. Every walk over a section
 * skips literals through literal, which hands back the skipped position in the shared field pos.
 * legacyNewIndex separately tracks whether, and under which index, the format is written.
 */
package CI;

import app.core.DateTimeHelper;
import app.core.LockableGroup;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A number format given by its format code. The code "General" shows a number with up to ten
 * significant digits. Other codes have up to four sections separated by ';' (positive, negative,
 * zero, text) made of digit placeholders (0 # ?), '.', ',' (thousands, or a scale of 1000 after
 * the digits), '%', exponents (E+00), fractions (# ?/?), date and time parts (y m d h s, AM/PM,
 * [h]), '@' for text, and literal text ("text", \c, other characters); [colors] are skipped.
 * Dates are serial numbers of the 1900 date system.
 */
public class GS extends JD
{
	// format codes of the built-in format numbers
	private static final String[] s_builtIn = new String[50];

	/**
	 * Fills slots 0 to 22 and 37 to 49; slots 23 to 36 stay null, so the id constructor falls back
	 * to General for them.
	 */
	static
	{
		String[] codes = {"General", "0", "0.00", "#,##0", "#,##0.00", "$#,##0_);($#,##0)", "$#,##0_);[Red]($#,##0)",
			"$#,##0.00_);($#,##0.00)", "$#,##0.00_);[Red]($#,##0.00)", "0%", "0.00%", "0.00E+00", "# ?/?", "# ??/??",
			"m/d/yyyy", "d-mmm-yy", "d-mmm", "mmm-yy", "h:mm AM/PM", "h:mm:ss AM/PM", "h:mm", "h:mm:ss", "m/d/yyyy h:mm"};
		System.arraycopy(codes, 0, s_builtIn, 0, codes.length);
		String[] more = {"#,##0_);(#,##0)", "#,##0_);[Red](#,##0)", "#,##0.00_);(#,##0.00)", "#,##0.00_);[Red](#,##0.00)",
			"_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)", "_(\"$\"* #,##0_);_(\"$\"* (#,##0);_(\"$\"* \"-\"_);_(@_)",
			"_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", "_(\"$\"* #,##0.00_);_(\"$\"* (#,##0.00);_(\"$\"* \"-\"??_);_(@_)",
			"mm:ss", "[h]:mm:ss", "mm:ss.0", "##0.0E+0", "@"};
		System.arraycopy(more, 0, s_builtIn, 37, more.length);
	}

	/** Kinds getType returns. */
	public static final int eGeneral = 0, eText = 1, eNumber = 2, eCurrency = 3, eScientific = 4, ePercent = 5, eFraction = 6,
		eDate = 7, eTime = 8, eDateTime = 9;

	/**
	 * Compared by equals and hashed by hashCode, so it must not be null there.
	 */
	private String code;
	/**
	 * Parsed sections of code, built on first use and reset to null whenever code changes.
	 */
	private ArrayList sections;
	/**
	 * -1 means unused, -2 used but waiting for an index, and any other value is the index set with
	 * setLegacyNewIndex.
	 */
	private int legacyNewIndex = -1;
	/** The text of a code that did not parse, for callers that keep it. */
	public R_2 m_cbBadFormat;

	public GS()
	{
		this("General");
	}

	public GS(String code)
	{
		this.code = code;
	}

	/** The built-in format number id (General for a number without one); the codes are English. */
	public GS(int id, boolean localized)
	{
		// An id outside the table or in an unfilled slot gives General.
		this(id >= 0 && id < s_builtIn.length && s_builtIn[id] != null?s_builtIn[id]:"General");
	}

	public String getFormatCode()
	{
		return this.code;
	}

	/** Appends the format code. */
	public void unparse(LockableGroup group, E_2 locale, R_2 buffer)
	{
		buffer.append(this.code);
	}

	/** Takes the code from the rest of the parser's text; false, with the format unchanged, if it is not valid. */
	public boolean parse(LockableGroup group, XJ parser, int[] errorPos, DB locale)
	{
		// The whole rest of the parser's text is taken as the code.
		String text = parser.toString();
		int bad = check(text);
		if (bad >= 0)
		{
			if (errorPos != null)
				errorPos[0] = bad;
			return false;
		}
		// Input is consumed only on success, so a rejected code leaves the parser where it was.
		parser.skip(text.length());
		this.code = text;
		this.sections = null;
		return true;
	}

	public boolean parse(LockableGroup group, R_2 text, int[] errorPos, DB locale)
	{
		XJ parser = new XJ(group, text);
		return this.parse(group, parser, errorPos, locale);
	}

	// The offset of the first error of a code (an open quote or bracket, or more than four sections); -1 if none.
	private static int check(String text)
	{
		// A code without ';' is one section; "0;0;0;@;x" fails at its fourth ';', where count
		// reaches 5.
		int count = 1;
		// Quoted text and bracket contents are jumped over whole, and the character after \ _ * is
		// skipped, so a ';' inside them is not counted.
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '"')
			{
				int end = text.indexOf('"', i + 1);
				if (end < 0)
					return i;
				i = end;
			}
			else if (c == '[')
			{
				int end = text.indexOf(']', i + 1);
				if (end < 0)
					return i;
				i = end;
			}
			else if (c == '\\' || c == '_' || c == '*')
				i++;
			else if (c == ';' && ++count > 4)
				return i;
		}
		// An empty code is an error at offset 0.
		return text.length() == 0?0:-1;
	}

	public KB newInstance(SI si)
	{
		return new GS(this.code);
	}

	public void copy(X_2 source, SI si)
	{
		// The source must be a GS; the cast throws otherwise.
		this.code = ((GS)source).code;
		this.sections = null;
	}

	public Object getDstCopy(SI si)
	{
		return JC.getDstCopy(this, si);
	}

	/** Formats with equal codes are equal. */
	public boolean equals(Object other)
	{
		// The comparison is exact and case-sensitive, so "general" and "General" are different
		// formats.
		return other instanceof GS && ((GS)other).code.equals(this.code);
	}

	public int hashCode()
	{
		return this.code.hashCode();
	}

	public int getLegacyNewIndex()
	{
		return this.legacyNewIndex;
	}

	public void setLegacyNewIndex(int index)
	{
		this.legacyNewIndex = index;
	}

	/** Marks the format as not used by anything that is written. */
	public void setUnusedIndexFlag()
	{
		this.legacyNewIndex = -1;
	}

	/** Marks an unused format as used (-2), so it gets an index when the book is written. */
	public void setUsed()
	{
		// Only an unused format changes, so an index already assigned is kept.
		if (this.legacyNewIndex == -1)
			this.legacyNewIndex = -2;
	}

	// ---- sections and kinds

	private ArrayList getSections()
	{
		// Splits on ';' outside quotes and escapes, keeping quotes and escapes in the section
		// text; "0.00;(0.00)" gives two sections and "0;" gives "0" and "".
		if (this.sections == null)
		{
			this.sections = new ArrayList();
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < this.code.length(); i++)
			{
				char c = this.code.charAt(i);
				if (c == '"')
				{
					int end = this.code.indexOf('"', i + 1);
					// An unclosed quote runs to the end of the code.
					end = end < 0?this.code.length() - 1:end;
					b.append(this.code, i, end + 1);
					i = end;
				}
				else if ((c == '\\' || c == '_' || c == '*') && i + 1 < this.code.length())
					b.append(c).append(this.code.charAt(++i));
				else if (c == ';')
				{
					this.sections.add(b.toString());
					b.setLength(0);
				}
				else
					b.append(c);
			}
			// The last section is added after the loop, so there is always at least one, empty for
			// a trailing ';'.
			this.sections.add(b.toString());
		}
		return this.sections;
	}

	// The section without literals, quoted text, escapes and brackets other than [h] [m] [s], in lower case.
	private static String bare(String section)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < section.length(); i++)
		{
			char c = section.charAt(i);
			if (c == '"')
			{
				int end = section.indexOf('"', i + 1);
				i = end < 0?section.length():end;
			}
			else if (c == '\\' || c == '_' || c == '*')
				i++;
			else if (c == '[')
			{
				int end = section.indexOf(']', i);
				String inside = section.substring(i + 1, end < 0?section.length():end).toLowerCase();
				if (inside.matches("h+|m+|s+"))
					b.append(inside);
				i = end < 0?section.length():end;
			}
			else
				b.append(Character.toLowerCase(c));
		}
		return b.toString();
	}

	public short getType()
	{
		// Only the first section decides the kind.
		String s = bare((String)this.getSections().get(0));
		if (s.trim().equals("general") || s.trim().length() == 0)
			return eGeneral;
		if (s.trim().equals("@"))
			return eText;
		// A lone m counts as a month only without h or s, so "mm:ss" is a time and "m/d/yyyy h:mm"
		// is a date and time.
		boolean date = s.matches(".*[yd].*") || s.matches(".*m.*") && !s.matches(".*[hs].*");
		boolean time = s.matches(".*[hs].*") || s.contains("am/pm") || s.contains("a/p");
		if (date && time)
			return eDateTime;
		if (date)
			return eDate;
		if (time)
			return eTime;
		// Percent is tested before scientific and fraction.
		if (s.contains("%"))
			return ePercent;
		if (s.contains("e+") || s.contains("e-"))
			return eScientific;
		if (s.contains("/"))
			return eFraction;
		String first = (String)this.getSections().get(0);
		// The unstripped section is searched, so a quoted "$" as in "_(\"$\"* #,##0_)" also makes
		// it currency.
		if (first.indexOf('$') >= 0 || first.indexOf('\u20AC') >= 0 || first.indexOf('\u00A3') >= 0 || first.indexOf('\u00A5') >= 0)
			return eCurrency;
		return eNumber;
	}

	public boolean isDate()
	{
		int t = this.getType();
		return t == eDate || t == eDateTime;
	}

	public boolean isTime()
	{
		int t = this.getType();
		return t == eTime || t == eDateTime;
	}

	public boolean isDateOrTime()
	{
		return this.isDate() || this.isTime();
	}

	/**
	 * Makes the cell's number the number the format shows (precision as displayed): rounded to
	 * the shown decimals, or to ten significant digits for General. Dates, times, fractions and
	 * other values stay as they are.
	 */
	public void setPrecisionAsDisplayed(LockableGroup group, AS cell)
	{
		if (cell.getType() != AS.eNumber)
			return;
		double value = cell.getNumber();
		ArrayList s = this.getSections();
		// The rounding section follows the value's sign and zero, the same choice format makes,
		// while the kind still comes from the first section.
		String section = value < 0 && s.size() >= 2?(String)s.get(1):value == 0 && s.size() >= 3?(String)s.get(2):(String)s.get(0);
		String b = bare(section);
		int type = this.getType();
		if (type == eDate || type == eTime || type == eDateTime || type == eFraction || type == eText)
			return;
		if (b.trim().equals("general") || b.trim().length() == 0)
		{
			// General keeps ten significant digits: 1/3 becomes 0.3333333333.
			cell.setNumber(new BigDecimal(value).round(new MathContext(10)).doubleValue());
			return;
		}
		// Only placeholders after the decimal point count, so "#,##0" rounds to whole numbers.
		int decimals = this.decimalPattern(section).length();
		int percent = 0;
		for (int i = 0; i < b.length(); i++)
			if (b.charAt(i) == '%')
				percent += 2;
		if (type == eScientific)
		{
			// A mantissa with d decimals shows d + 1 significant digits: 12345 with "0.00E+00"
			// becomes 12300.
			cell.setNumber(new BigDecimal(value).round(new MathContext(decimals + 1)).doubleValue());
			return;
		}
		cell.setNumber(decimal(value).setScale(decimals + percent, java.math.RoundingMode.HALF_UP).doubleValue());
	}

	// ---- formatting

	/** Appends the formatted value of the cell: numbers through the code, texts through its text section. */
	public R_2 format(LockableGroup group, AS cell, R_2 buffer)
	{
		switch (cell.getType())
		{
			case AS.eNumber:
				return this.format(cell.getNumber(), buffer);
			case AS.eText:
			{
				ArrayList s = this.getSections();
				// Text uses the fourth section, or a sole section holding @; otherwise it is
				// appended unchanged.
				String section = s.size() >= 4?(String)s.get(3):s.size() == 1 && bare((String)s.get(0)).contains("@")?(String)s.get(0):null;
				if (section == null)
					return buffer.append(cell.getText());
				return buffer.append(this.formatText(section, cell.getText()));
			}
			case AS.eLogical:
				return buffer.append(cell.getNumber() != 0?"TRUE":"FALSE");
			case AS.eError:
				// The cell's number holds the error code for an error cell.
				return buffer.append(AS.getValueErrorToken((short)cell.getNumber(), group));
			default:
				return buffer;
		}
	}

	// Appends the formatted value to the buffer and returns the buffer.
	public R_2 format(double value, R_2 buffer)
	{
		ArrayList s = this.getSections();
		String section = (String)s.get(0);
		boolean sign = value < 0;
		// A non-empty negative section gets the magnitude and shows its own sign, so -1.5 with
		// "0.00;(0.00)" shows "(1.50)"; with "0;" the empty section is passed over and a '-' is
		// added to the first section's text.
		if (value < 0 && s.size() >= 2 && ((String)s.get(1)).length() > 0)
		{
			section = (String)s.get(1);
			value = -value;
			sign = false;
		}
		else if (value == 0 && s.size() >= 3)
			section = (String)s.get(2);
		else if (value < 0)
			value = -value;
		// A section of only literals is not empty, so it goes to formatNumber and shows just its
		// literals; only a truly empty section falls back to General.
		String b = bare(section).trim();
		// a text-only section (@) shows a number as General does
		if (b.equals("general") || b.equals("@") || b.length() == 0 && section.length() == 0)
			return buffer.append(general(sign?-value:value));
		String text = this.formatNumber(section, value);
		// The minus is added only when a non-zero digit remains, so -0.001 with "0.00" shows
		// "0.00".
		return buffer.append(sign && !isZeroText(text)?"-" + text:text);
	}

	private static boolean isZeroText(String text)
	{
		return !text.matches(".*[1-9].*");
	}

	/**
	 * Magnitudes from 1e-9 up to 1e11 show plainly with ten significant digits; others show as six
	 * significant digits with a signed exponent: 123456789012 shows "1.23457E+11".
	 */
	private static String general(double value)
	{
		double magnitude = Math.abs(value);
		if(value == 0 || (magnitude >= 1e-9 && magnitude < 1e11))
		{
			BigDecimal rounded = new BigDecimal(value).round(new MathContext(10)).stripTrailingZeros();
			// A value that rounds to zero shows "0".
			return rounded.compareTo(BigDecimal.ZERO) == 0?"0":rounded.toPlainString();
		}
		DecimalFormat scientific = new DecimalFormat("0.#####E00");
		scientific.setRoundingMode(java.math.RoundingMode.HALF_UP);
		// DecimalFormat writes "E11" and "E-10"; the replacements turn them into "E+11" and
		// "E-10".
		return scientific.format(value).replace("E", "E+").replace("E+-", "E-");
	}

	private String formatText(String section, String text)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < section.length(); i++)
		{
			if (this.literal(section, i, b) < 0)
			{
				// i lands on the literal's last character and the loop's i++ moves past it.
				i = this.pos;
				continue;
			}
			char c = section.charAt(i);
			if (c == '@')
				b.append(text);
			else
				b.append(c);
		}
		return b.toString();
	}

	// Appends a literal at i and returns -1 (i is moved through the field pos); or returns i when there is no literal there.
	private int pos;

	/**
	 * _x gives one space, *x is dropped, brackets other than [h] [m] [s] (colors) are dropped, and
	 * \x gives x; "\"kg\"" appends kg and leaves pos on the closing quote.
	 */
	private int literal(String section, int i, StringBuilder b)
	{
		char c = section.charAt(i);
		this.pos = i;
		if (c == '"')
		{
			int end = section.indexOf('"', i + 1);
			// An unclosed quote appends the rest of the section and ends the caller's loop.
			end = end < 0?section.length():end;
			b.append(section, i + 1, end);
			this.pos = end;
			return -1;
		}
		if (c == '\\' && i + 1 < section.length())
		{
			b.append(section.charAt(i + 1));
			this.pos = i + 1;
			return -1;
		}
		if (c == '_' && i + 1 < section.length())
		{
			b.append(' ');
			this.pos = i + 1;
			return -1;
		}
		if (c == '*' && i + 1 < section.length())
		{
			this.pos = i + 1;
			return -1;
		}
		if (c == '[')
		{
			int end = section.indexOf(']', i);
			String inside = section.substring(i + 1, end < 0?section.length():end);
			if (inside.toLowerCase().matches("h+|m+|s+"))
				return i;
			this.pos = end < 0?section.length():end;
			return -1;
		}
		return i;
	}

	private String formatNumber(String section, double value)
	{
		String b = bare(section);
		// m alone counts as date or time only when no digit placeholder is present, so "0 m" stays
		// a number.
		if (b.matches(".*[ydhs].*") || b.matches(".*m.*") && !b.matches(".*[0#?].*") || b.contains("am/pm") || b.contains("a/p"))
			return this.formatDate(section, value);
		// count the placeholders and flags of the number part
		int intDigits = 0, intZeros = 0, decimals = 0, scale = 0;
		boolean thousands = false, inDecimals = false, exponent = false, fraction = b.indexOf('/') >= 0;
		int expDigits = 0;
		// Each % multiplies the value by 100 once, so "0%%" multiplies by 10000.
		for (int i = 0; i < section.length(); i++)
		{
			// The scratch builder throws the literals away; only the position matters here.
			if (this.literal(section, i, new StringBuilder()) < 0)
			{
				i = this.pos;
				continue;
			}
			char c = section.charAt(i);
			if (c == '0' || c == '#' || c == '?')
			{
				if (exponent)
					expDigits++;
				else if (inDecimals)
					decimals++;
				else
				{
					intDigits++;
					if (c == '0')
						intZeros++;
				}
			}
			else if (c == '.' && !exponent)
				inDecimals = true;
			else if (c == ',')
			{
				// a comma between digit placeholders groups thousands, one after them (after the
				// decimals too) scales by 1000
				if (!inDecimals && i + 1 < section.length() && "0#?".indexOf(section.charAt(i + 1)) >= 0 && intDigits > 0)
					thousands = true;
				else if (intDigits + decimals > 0)
					scale++;
			}
			else if (c == '%')
				value *= 100;
			else if ((c == 'E' || c == 'e') && i + 1 < section.length() && (section.charAt(i + 1) == '+' || section.charAt(i + 1) == '-'))
			{
				// The exponent sign is skipped so it is not taken as a literal, and later
				// placeholders count as exponent digits.
				exponent = true;
				i++;
			}
		}
		// "#,##0," with 1234567 has one grouping comma and one scaling comma, so 1234.567 is shown
		// as "1,235".
		for (int i = 0; i < scale; i++)
			value /= 1000;
		if (fraction)
			return this.formatFraction(section, value);
		String number;
		if (exponent)
		{
			// With several integer placeholders that are not all 0, the exponent drops to a
			// multiple of their count: 12345 with "##0.0E+0" gets exponent 3 and shows "12.3E+3".
			int exp = value == 0?0:(int)Math.floor(Math.log10(value));
			if (intDigits > 1 && intZeros < intDigits)
				exp = (int)(Math.floor((double)exp / intDigits) * intDigits);
			int step = intDigits > 1 && intZeros < intDigits?intDigits:1;
			double mantissa = value / Math.pow(10, exp);
			// A mantissa that rounds up to the next power moves the exponent: 9.999 with
			// "0.00E+00" shows "1.00E+01", not "10.00E+00".
			if (decimal(mantissa).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue() >= Math.pow(10, step))
			{
				exp += step;
				mantissa = value / Math.pow(10, exp);
			}
			String m = decimal(mantissa).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString();
			String e = Integer.toString(Math.abs(exp));
			while (e.length() < expDigits)
				e = "0" + e;
			number = m + "E" + (exp < 0?"-":"+") + e;
			return this.placeNumber(section, number, true);
		}
		String digits = decimal(value).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString();
		int dot = digits.indexOf('.');
		String intPart = dot < 0?digits:digits.substring(0, dot);
		String decPart = dot < 0?"":digits.substring(dot + 1);
		// With no 0 before the point, a zero integer part vanishes: 0.5 with "#.00" shows ".50".
		if (intPart.equals("0") && intZeros == 0)
			intPart = "";
		// Pads to the count of 0 placeholders: 7 with "000" shows "007".
		while (intPart.length() < intZeros)
			intPart = "0" + intPart;
		if (thousands)
		{
			StringBuilder g = new StringBuilder();
			for (int i = 0; i < intPart.length(); i++)
			{
				// Inserts a comma before each group of three counted from the right: 1234567
				// becomes "1,234,567".
				if (i > 0 && (intPart.length() - i) % 3 == 0)
					g.append(',');
				g.append(intPart.charAt(i));
			}
			intPart = g.toString();
		}
		// trailing decimal places of '#' drop zeros, of '?' become spaces
		StringBuilder dec = new StringBuilder(decPart);
		String decPattern = this.decimalPattern(section);
		// Walks trailing zeros from the right and stops at a non-zero digit or a '0' placeholder:
		// 1.5 with "0.0#" gives "50", then "5", then "1.5".
		for (int i = dec.length() - 1; i >= 0 && dec.charAt(i) == '0' && i < decPattern.length() && decPattern.charAt(i) != '0'; i--)
		{
			if (decPattern.charAt(i) == '#')
				dec.deleteCharAt(i);
			else
				dec.setCharAt(i, ' ');
		}
		// The point is kept whenever the code has one, so "0." with 3 shows "3.".
		number = intPart + (inDecimals?"." + dec:"");
		return this.placeNumber(section, number, false);
	}

	// The value to the 15 significant digits a number holds, so 1.005 rounds up to 1.01 as written.
	private static BigDecimal decimal(double value)
	{
		return new BigDecimal(value).round(new MathContext(15));
	}

	/**
	 * Collects placeholders after the first point and stops at an exponent: "0.0#E+00" gives "0#".
	 */
	private String decimalPattern(String section)
	{
		StringBuilder p = new StringBuilder();
		boolean in = false;
		for (int i = 0; i < section.length(); i++)
		{
			if (this.literal(section, i, new StringBuilder()) < 0)
			{
				i = this.pos;
				continue;
			}
			char c = section.charAt(i);
			if (c == '.')
				in = true;
			else if (in && (c == '0' || c == '#' || c == '?'))
				p.append(c);
			else if (in && (c == 'E' || c == 'e'))
				break;
		}
		return p.toString();
	}

	// Writes the section's literals in order with the number at the place of its placeholders.
	private String placeNumber(String section, String number, boolean exponent)
	{
		StringBuilder b = new StringBuilder();
		boolean placed = false;
		for (int i = 0; i < section.length(); i++)
		{
			if (this.literal(section, i, b) < 0)
			{
				i = this.pos;
				continue;
			}
			char c = section.charAt(i);
			// In exponent form the E and its sign belong to the number, so they are not written
			// again as literals.
			if ("0#?.,".indexOf(c) >= 0 || exponent && (c == 'E' || c == 'e' || (c == '+' || c == '-') && i > 0 && (section.charAt(i - 1) == 'E' || section.charAt(i - 1) == 'e')))
			{
				if (!placed)
					b.append(number);
				placed = true;
			}
			else
				b.append(c);
		}
		// A section of other unquoted characters without placeholders still gets the number at its
		// end.
		if (!placed && bare(section).trim().length() > 0)
			b.append(number);
		return b.toString();
	}

	private String formatFraction(String section, double value)
	{
		String b = bare(section);
		int slash = b.indexOf('/');
		int denomDigits = 0;
		for (int i = slash + 1; i < b.length() && "0#?".indexOf(b.charAt(i)) >= 0; i++)
			denomDigits++;
		// A space before the fraction part asks for a whole-number part; without it 2.3 with "?/?"
		// shows the improper "16/7".
		boolean whole = b.substring(0, slash).trim().contains(" ");
		long intPart = whole?(long)Math.floor(value):0;
		double rest = value - intPart;
		// Denominators run to 10^digits - 1, at least 9: "# ?/?" tries 1 to 9.
		int maxDen = (int)Math.pow(10, Math.max(1, denomDigits)) - 1;
		int bestNum = 0, bestDen = 1;
		// Starting at the full remainder means a fraction must beat 0/1, and the 1e-12 margin
		// keeps the smallest denominator on ties: 2.3 with "# ?/?" gives "2 2/7".
		double bestErr = rest;
		for (int d = 1; d <= maxDen; d++)
		{
			int n = (int)Math.round(rest * d);
			double err = Math.abs(rest - (double)n / d);
			if (err < bestErr - 1e-12)
			{
				bestErr = err;
				bestNum = n;
				bestDen = d;
			}
		}
		// A remainder that rounds to a whole carries into the integer: 2.98 with "# ?/?" shows
		// "3".
		if (whole && bestNum == bestDen)
		{
			intPart++;
			bestNum = 0;
		}
		// With a whole part, a zero integer is shown only when the fraction is zero too: 0.5 gives
		// "1/2" and 0 gives "0".
		String text = whole?(intPart != 0 || bestNum == 0?Long.toString(intPart):""):"";
		if (bestNum != 0)
			text += (text.length() > 0?" ":"") + bestNum + "/" + bestDen;
		return text;
	}

	private static final String[] s_months = {"January", "February", "March", "April", "May", "June", "July", "August",
		"September", "October", "November", "December"};
	private static final String[] s_days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

	private String formatDate(String section, double value)
	{
		String lower = section.toLowerCase();
		boolean ampm = lower.contains("am/pm") || lower.contains("a/p");
		int fractionDigits = 0;
		// The zeros after "s." set the shown fractions of a second: "mm:ss.0" gives one.
		int s = lower.indexOf("s.");
		if (s >= 0)
			for (int i = s + 2; i < lower.length() && lower.charAt(i) == '0'; i++)
				fractionDigits++;
		double scale = 86400 * Math.pow(10, fractionDigits);
		// Rounding to ticks comes before the split, so a carry reaches the seconds and the day:
		// 1.5 gives day 1, 12:00:00.
		long ticks = Math.round(value * scale);
		long days = (long)Math.floor(ticks / scale);
		double dayTicks = ticks - days * scale;
		long seconds = (long)Math.floor(dayTicks / Math.pow(10, fractionDigits));
		long fraction = (long)(dayTicks - seconds * Math.pow(10, fractionDigits));
		int[] ymd = fromSerial(days);
		int hour = (int)(seconds / 3600), minute = (int)(seconds / 60 % 60), second = (int)(seconds % 60);
		StringBuilder b = new StringBuilder();
		boolean lastWasHour = false;
		for (int i = 0; i < section.length(); i++)
		{
			if (this.literal(section, i, b) < 0)
			{
				i = this.pos;
				continue;
			}
			char c = Character.toLowerCase(section.charAt(i));
			// n is the length of the run of the same letter.
			int n = 1;
			while (i + n < section.length() && Character.toLowerCase(section.charAt(i + n)) == c)
				n++;
			if (c == '[')
			{
				int end = section.indexOf(']', i);
				char unit = Character.toLowerCase(section.charAt(i + 1));
				// Elapsed units count whole days too: 1.5 with "[h]" shows 36, padded to the
				// letters in the brackets.
				long elapsed = unit == 'h'?days * 24 + hour:unit == 'm'?(days * 24 + hour) * 60 + minute:((days * 24 + hour) * 60 + minute) * 60 + second;
				b.append(pad(elapsed, end - i - 1));
				lastWasHour = unit == 'h';
				i = end;
				continue;
			}
			switch (c)
			{
				case 'y':
					b.append(n <= 2?pad(ymd[0] % 100, 2):Integer.toString(ymd[0]));
					break;
				case 'd':
					// d and dd give the day number, ddd the short weekday and four or more the
					// full weekday.
					b.append(n == 1?Integer.toString(ymd[2]):n == 2?pad(ymd[2], 2):n == 3?s_days[dayOfWeek(days)].substring(0, 3):s_days[dayOfWeek(days)]);
					break;
				case 'h':
					// In 12-hour form hour 0 shows as 12.
					b.append(pad(ampm?(hour % 12 == 0?12:hour % 12):hour, n == 1?1:2));
					lastWasHour = true;
					i += n - 1;
					// continue skips the reset below, so the next m can still read as minutes.
					continue;
				case 'm':
				{
					// minutes after hours or before seconds, otherwise the month
					String after = lower.substring(Math.min(lower.length(), i + n)).replaceAll("[^a-z]", "");
					// "h:mm" and "mm:ss" show minutes; "m/d/yyyy" shows the month.
					if ((lastWasHour || after.startsWith("s")) && n <= 2)
						b.append(pad(minute, n));
					else
						b.append(n == 1?Integer.toString(ymd[1]):n == 2?pad(ymd[1], 2):n == 3?s_months[ymd[1] - 1].substring(0, 3)
							:n == 5?s_months[ymd[1] - 1].substring(0, 1):s_months[ymd[1] - 1]);
					break;
				}
				case 's':
					b.append(pad(second, Math.min(n, 2)));
					break;
				case 'a':
					if (lower.startsWith("am/pm", i))
					{
						b.append(hour < 12?"AM":"PM");
						// The loop's i++ then moves past the fifth character of am/pm.
						i += 4;
						continue;
					}
					if (lower.startsWith("a/p", i))
					{
						b.append(hour < 12?"A":"P");
						i += 2;
						continue;
					}
					b.append(section.charAt(i));
					n = 1;
					break;
				case '.':
					// A point right after s takes the fraction digits counted above.
					if (i > 0 && lower.charAt(i - 1) == 's' && fractionDigits > 0)
					{
						b.append('.').append(pad(fraction, fractionDigits));
						i += fractionDigits;
						continue;
					}
					b.append('.');
					n = 1;
					break;
				default:
					b.append(section, i, i + n);
			}
			// Any other letter breaks the link between an hour and a following m.
			if (Character.isLetter(c))
				lastWasHour = false;
			i += n - 1;
		}
		return b.toString();
	}

	private static String pad(long value, int width)
	{
		String s = Long.toString(value);
		while (s.length() < width)
			s = "0" + s;
		return s;
	}

	private static int dayOfWeek(long serial)
	{
		// Serial 1 gives index 0, Sunday in s_days.
		return (int)((serial + 6) % 7);
	}

	// year, month, day of a serial; serial 0 shows as 0 January 1900
	private static int[] fromSerial(long days)
	{
		if (days == 0)
			return new int[]{1900, 1, 0};
		return DateTimeHelper.fromSerial(days);
	}
}
