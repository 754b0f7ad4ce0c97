package CI;

import app.core.LockableGroup;

/**
 * Reads characters from a string or a character range. Groups pool their parsers and chain the
 * free ones through m_next. m_nNext is the position of the next character, m_nLength the end of
 * the range. A character's weight is its code (the weight tables hold no data), and 0 stands for
 * the end of the input.
 */
public class XJ
{
	public final LockableGroup group;
	public char[] m_chars;
	public int m_nNext;
	public int m_nLength;
	private int m_nStart;
	public boolean m_bFromString;
	public XJ m_next;
	/** The value read by the last successful clipInt. */
	public int m_nInt;
	public WeightTable m_wt;

	public XJ(LockableGroup group)
	{
		this.group = group;
		this.m_wt = WeightTable.getWeightTable(group);
	}

	public XJ(LockableGroup group, R_2 text)
	{
		this(group);
		this.init(text);
	}

	public void init(String text)
	{
		this.init(text.toCharArray(), 0, text.length());
		this.m_bFromString = true;
	}

	public void init(char[] chars, int start, int end)
	{
		this.m_chars = chars;
		this.m_nStart = this.m_nNext = start;
		this.m_nLength = end;
		this.m_bFromString = false;
	}

	public void init(R_2 text)
	{
		this.init(text.m_chars, 0, text.m_nLength);
	}

	public void copy(XJ other)
	{
		this.m_chars = other.m_chars;
		this.m_nStart = other.m_nStart;
		this.m_nNext = other.m_nNext;
		this.m_nLength = other.m_nLength;
		this.m_bFromString = other.m_bFromString;
	}

	/** Goes back to the start of the range. */
	public void restart()
	{
		this.m_nNext = this.m_nStart;
	}

	public int getNrCharsLeft()
	{
		return this.m_nLength - this.m_nNext;
	}

	public boolean atEnd()
	{
		return this.m_nNext >= this.m_nLength;
	}

	public void advance()
	{
		if (this.m_nNext < this.m_nLength)
			this.m_nNext++;
	}

	public void skip(int count)
	{
		this.m_nNext = Math.min(this.m_nNext + count, this.m_nLength);
	}

	public short getNextWeight()
	{
		return this.m_nNext < this.m_nLength ? (short)this.m_chars[this.m_nNext++] : 0;
	}

	public short getNextWeightWithoutAdvance()
	{
		return this.getWeightFromOffset(0);
	}

	/** The weight at the given offset from the next character; 0 outside the range. */
	public short getWeightFromOffset(int offset)
	{
		int i = this.m_nNext + offset;
		return i >= this.m_nStart && i < this.m_nLength ? (short)this.m_chars[i] : 0;
	}

	public char getCharFromOffset(int offset)
	{
		return this.m_chars[this.m_nNext + offset];
	}

	/** Skips the next character when it has the given weight. */
	public boolean clipChar(short weight)
	{
		if (weight != 0 && this.getNextWeightWithoutAdvance() == weight)
		{
			this.m_nNext++;
			return true;
		}
		return false;
	}

	public void clipWhiteSpace()
	{
		while (this.m_nNext < this.m_nLength && Character.isWhitespace(this.m_chars[this.m_nNext]))
			this.m_nNext++;
	}

	/**
	 * Reads an optionally signed integer into m_nInt. Without digits, or with a value outside min
	 * to max, the position is kept and false returned.
	 */
	public boolean clipInt(int min, int max)
	{
		int i = this.m_nNext;
		boolean negative = false;
		if (i < this.m_nLength && (this.m_chars[i] == '-' || this.m_chars[i] == '+'))
			negative = this.m_chars[i++] == '-';
		int first = i;
		long value = 0;
		while (i < this.m_nLength && this.m_chars[i] >= '0' && this.m_chars[i] <= '9' && value <= Integer.MAX_VALUE)
			value = value * 10 + (this.m_chars[i++] - '0');
		if (i == first)
			return false;
		if (negative)
			value = -value;
		if (value < min || value > max)
			return false;
		this.m_nInt = (int)value;
		this.m_nNext = i;
		return true;
	}

	/** The offset of the next character of the given weight from the position; -1 if none. */
	public int findChar(short weight)
	{
		for (int i = this.m_nNext; i < this.m_nLength; i++)
			if (this.m_chars[i] == weight)
				return i - this.m_nNext;
		return -1;
	}

	/** True for a character that can be typed into a cell: not a control character. */
	public static boolean isCellChar(char c)
	{
		return c >= ' ' && c != 127 && !Character.isISOControl(c);
	}

	/** The characters from the position to the end. */
	public String toString()
	{
		return this.m_chars == null ? "" : new String(this.m_chars, this.m_nNext, this.m_nLength - this.m_nNext);
	}
}
