package CI;

import app.core.DateTimeHelper;
import app.core.LockableGroup;

/**
 * A cell value: empty, a number, a text, a logical or an error code.
 */
public class AS implements KB
{
	public static final int eEmpty = 0;
	public static final int eNumber = 1;
	public static final int eText = 2;
	public static final int eLogical = 3;
	public static final int eError = 4;
	private static final String[] errorTokens = {"#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A"};
	public int m_eType;
	// The number, the logical as 1 or 0, or the error code.
	public double m_nNumber;
	public String m_text;

	public AS()
	{
	}

	public AS(byte type, double number)
	{
		this.m_eType = type;
		this.m_nNumber = number;
	}

	public int getType()
	{
		return this.m_eType;
	}

	public boolean isEmpty()
	{
		return this.m_eType == eEmpty;
	}

	public boolean isNumber()
	{
		return this.m_eType == eNumber;
	}

	public boolean isText()
	{
		return this.m_eType == eText;
	}

	public boolean isLogical()
	{
		return this.m_eType == eLogical;
	}

	public boolean isError()
	{
		return this.m_eType == eError;
	}

	public double getNumber()
	{
		return this.m_nNumber;
	}

	/** The value as a number: a text that reads as a number gives it, any other text 0. */
	public double getNumber(LockableGroup group)
	{
		if (this.m_eType == eText)
		{
			AS number = new AS();
			return number.stringToNumber(group, new R_2(this.m_text), null) ? number.m_nNumber : 0;
		}
		return this.m_eType == eEmpty ? 0 : this.m_nNumber;
	}

	/** The value as a logical: a number other than 0, or the text of TRUE. */
	public boolean getLogical(LockableGroup group)
	{
		if (this.m_eType == eText)
			return group != null && group.equalsIgnoreCase(this.m_text, group.m_stTrue.m_string);
		return (this.m_eType == eNumber || this.m_eType == eLogical) && this.m_nNumber != 0;
	}

	// The error code of an error value, 1 to 7 as getValueErrorToken numbers them.
	public short getError()
	{
		return (short)this.m_nNumber;
	}

	public String getText()
	{
		return this.m_text;
	}

	/** Adds the value as text to the buffer: numbers in general format, TRUE or FALSE, the error token. */
	public void getText(R_2 buffer, LockableGroup group)
	{
		switch (this.m_eType)
		{
			case eNumber:
				if (group != null)
					group.append(this.m_nNumber, buffer, group.m_ctDecimalSeparator);
				else
					new GS().format(this.m_nNumber, buffer);
				break;
			case eText:
				buffer.append(this.m_text);
				break;
			case eLogical:
				buffer.append(this.m_nNumber != 0 ? (group != null ? group.m_stTrue.m_string : "TRUE") : (group != null ? group.m_stFalse.m_string : "FALSE"));
				break;
			case eError:
				buffer.append(getValueErrorToken((short)this.m_nNumber, group));
				break;
			default:
				break;
		}
	}

	/** The value as text in a new buffer. */
	public R_2 getCharBuffer(LockableGroup group)
	{
		R_2 buffer = new R_2();
		this.getText(buffer, group);
		return buffer;
	}

	/** Adds the value as text to the buffer, a text within quotes, as a formula writes it. */
	public void appendValue(R_2 buffer, LockableGroup group, E_2 locale)
	{
		if (this.m_eType == eText)
		{
			buffer.append('"');
			for (int i = 0; i < this.m_text.length(); ++i)
			{
				char c = this.m_text.charAt(i);
				if (c == '"')
					buffer.append('"');
				buffer.append(c);
			}
			buffer.append('"');
		}
		else
			this.getText(buffer, group);
	}

	public void setEmpty()
	{
		this.m_eType = eEmpty;
		this.m_nNumber = 0;
		this.m_text = null;
	}

	public void setZero()
	{
		this.setNumber(0);
	}

	public void setNumber(double number)
	{
		this.setEmpty();
		this.m_eType = eNumber;
		this.m_nNumber = number;
	}

	public void setText(String text)
	{
		this.setEmpty();
		this.m_eType = eText;
		this.m_text = text;
	}

	public void setValue(double number)
	{
		this.setNumber(number);
	}

	public void setValue(boolean value)
	{
		this.setEmpty();
		this.m_eType = eLogical;
		this.m_nNumber = value?1:0;
	}

	public void setValue(R_2 text)
	{
		this.setText(text.toString());
	}

	/** The text that the parser holds from its position to its end; no text is no value. */
	public void setValue(XJ parser)
	{
		if (parser.getNrCharsLeft() == 0)
			this.setEmpty();
		else
			this.setText(parser.toString());
	}

	public void setError(int error)
	{
		this.setEmpty();
		this.m_eType = eError;
		this.m_nNumber = error;
	}

	/** Changes the kind of the value and keeps its number and text. */
	public void setType(short type)
	{
		this.m_eType = type;
	}

	public void setCharBuffer(R_2 text)
	{
		this.setText(text.toString());
	}

	/**
	 * Takes the text as a number when it reads as one: an optional sign, digits with the
	 * locale's or a '.' decimal separator, an optional exponent and an optional '%'. A percentage
	 * puts 9, the id of the format "0%", into formatIndex[0]; otherwise -1 goes there. The value
	 * is left alone when the text is no number.
	 */
	public boolean stringToNumber(LockableGroup group, R_2 text, short[] formatIndex)
	{
		if (formatIndex != null)
			formatIndex[0] = -1;
		String s = text.toString().trim();
		boolean percent = s.endsWith("%");
		if (percent)
			s = s.substring(0, s.length() - 1).trim();
		if (group != null && group.m_ctDecimalSeparator.m_ch != '.')
			s = s.replace(group.m_ctDecimalSeparator.m_ch, '.');
		double serial = percent ? Double.NaN : dateTime(s, formatIndex);
		if (!Double.isNaN(serial))
		{
			this.setNumber(serial);
			return true;
		}
		if (s.length() == 0 || !s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?"))
			return false;
		double number = Double.parseDouble(s);
		if (percent)
		{
			number /= 100;
			if (formatIndex != null)
				formatIndex[0] = 9;
		}
		this.setNumber(number);
		return true;
	}

	/**
	 * A date (m/d/yyyy or m/d/yy), a time (h:mm or h:mm:ss, with AM or PM) or a date and a time as
	 * the serial number of the 1900 date system, with the index of the built-in format that shows
	 * it; NaN for any other text.
	 */
	private static double dateTime(String s, short[] formatIndex)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(
			"(?:(\\d{1,2})/(\\d{1,2})/(\\d{2}|\\d{4}))?\\s*(?:(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s*([AaPp][Mm])?)?").matcher(s);
		if (!m.matches() || m.group(1) == null && m.group(4) == null)
			return Double.NaN;
		double serial = 0;
		int index = 14;
		if (m.group(1) != null)
		{
			int year = Integer.parseInt(m.group(3));
			if (m.group(3).length() == 2)
				year += year < 30 ? 2000 : 1900;
			java.time.LocalDate date;
			try
			{
				date = java.time.LocalDate.of(year, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
			}
			catch (java.time.DateTimeException e)
			{
				return Double.NaN;
			}
			if (year < 1900)
				return Double.NaN;
			serial = DateTimeHelper.toSerial(date);
		}
		if (m.group(4) != null)
		{
			int hour = Integer.parseInt(m.group(4)), minute = Integer.parseInt(m.group(5));
			int second = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
			if (m.group(7) != null)
			{
				if (hour < 1 || hour > 12)
					return Double.NaN;
				hour = hour % 12 + (Character.toUpperCase(m.group(7).charAt(0)) == 'P' ? 12 : 0);
			}
			if (hour > 23 || minute > 59 || second > 59)
				return Double.NaN;
			serial += (hour * 3600 + minute * 60 + second) / 86400.0;
			index = m.group(1) != null ? 22 : m.group(7) != null ? (m.group(6) != null ? 19 : 18) : m.group(6) != null ? 21 : 20;
		}
		if (formatIndex != null)
			formatIndex[0] = (short)index;
		return serial;
	}

	/** stringToNumber for the text that the parser holds from its position on. */
	public boolean stringToNumber(LockableGroup group, XJ parser, short[] formatIndex)
	{
		return this.stringToNumber(group, new R_2(parser.toString()), formatIndex);
	}

	public static String getValueErrorToken(short error, LockableGroup group)
	{
		return errorTokens[error - 1];
	}

	/** The error token in the language of the locale; the tokens are the same in every one. */
	public static String getValueErrorToken(short error, LockableGroup group, int lcid)
	{
		return getValueErrorToken(error, group);
	}

	public void clear()
	{
		this.setEmpty();
	}

	public void shrink()
	{
	}

	public KB newInstance(SI si)
	{
		return new AS();
	}

	public void copy(X_2 source, SI si)
	{
		this.copy((AS)source);
	}

	public X_2 clone(SI si)
	{
		KB copy = this.newInstance(si);
		copy.copy(this, si);
		return copy;
	}

	public void copy(AS source)
	{
		this.m_eType = source.m_eType;
		this.m_nNumber = source.m_nNumber;
		this.m_text = source.m_text;
	}

	public boolean equals(AS other)
	{
		return this.m_eType == other.m_eType && this.m_nNumber == other.m_nNumber && (this.m_text == null?other.m_text == null:this.m_text.equals(other.m_text));
	}
}
