package CI;

import app.core.LockableGroup;

/**
 * Growable character buffer; m_chars holds m_nLength characters.
 */
public class R_2
{
	public char[] m_chars;
	public int m_nLength;

	public R_2()
	{
		this.m_chars = new char[16];
	}

	public R_2(String text)
	{
		this();
		this.init(text);
	}

	public R_2(R_2 source)
	{
		this();
		this.append(source.m_chars, 0, source.m_nLength);
	}

	public void clear()
	{
		this.m_nLength = 0;
	}

	public R_2 init(String text)
	{
		this.clear();
		this.append(text);
		return this;
	}

	public R_2(char ch)
	{
		this();
		this.append(ch);
	}

	public R_2(char[] chars, int offset, int length)
	{
		this();
		this.append(chars, offset, length);
	}

	public R_2 init(R_2 source)
	{
		this.clear();
		return this.append(source);
	}

	public R_2 init(char ch)
	{
		this.clear();
		return this.append(ch);
	}

	public R_2 init(char[] chars, int offset, int length)
	{
		this.clear();
		return this.append(chars, offset, length);
	}

	public R_2 append(R_2 other)
	{
		return other != null ? this.append(other.m_chars, 0, other.m_nLength) : this;
	}

	// Appends the number in decimal digits.
	public R_2 append(int value)
	{
		return this.append(Integer.toString(value));
	}

	public R_2 substring(int start)
	{
		return new R_2(this.m_chars, start, this.m_nLength - start);
	}

	public boolean isEmpty()
	{
		return this.m_nLength == 0;
	}

	public char[] getChars()
	{
		return this.m_chars;
	}

	/**
	 * Appends a name for a formula; inside quotes each quote of the name is doubled.
	 */
	public R_2 concat3dPart(WeightTable table, R_2 name, boolean quoted)
	{
		for(int i = 0; i < name.m_nLength; ++i)
		{
			char c = name.m_chars[i];
			if(quoted && c == '\'')
			{
				this.append(c);
			}
			this.append(c);
		}
		return this;
	}

	public int length()
	{
		return this.m_nLength;
	}

	public int getLength()
	{
		return this.m_nLength;
	}

	// Puts text in place of the length characters from start.
	public R_2 replace(int start, int length, R_2 text)
	{
		int delta = text.m_nLength - length;
		this.ensureCapacity(this.m_nLength + Math.max(delta, 0));
		System.arraycopy(this.m_chars, start + length, this.m_chars, start + text.m_nLength, this.m_nLength - start - length);
		System.arraycopy(text.m_chars, 0, this.m_chars, start, text.m_nLength);
		this.m_nLength += delta;
		return this;
	}

	/**
	 * Finds pattern (from patternStart) in this text from start: with wildcards, * stands for any
	 * characters, ? for one and ~ takes the next character as it is. Returns where the match
	 * starts, its length in matchLength[0], or -1. With ignoreCase, letters match in either case
	 * as Unicode folds them, which the table's rules agree with for letters.
	 */
	public int findWildcard(WeightTable table, int start, R_2 pattern, int patternStart, boolean ignoreCase, boolean wildcards, int[] matchLength)
	{
		StringBuilder regex = new StringBuilder();
		for(int i = patternStart; i < pattern.m_nLength; ++i)
		{
			char c = pattern.m_chars[i];
			if(wildcards && c == '~' && i + 1 < pattern.m_nLength)
			{
				regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.m_chars[++i])));
			}
			else if(wildcards && c == '*')
			{
				regex.append(".*?");
			}
			else if(wildcards && c == '?')
			{
				regex.append('.');
			}
			else
			{
				regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
			}
		}
		int flags = java.util.regex.Pattern.DOTALL | (ignoreCase?java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE:0);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex.toString(), flags).matcher(this.toString());
		if(start > this.m_nLength || !m.find(start))
		{
			return -1;
		}
		matchLength[0] = m.end() - m.start();
		return m.start();
	}

	// The index of the first ch at or after start, or -1.
	public int findChar(int start, char ch)
	{
		for(int index = start; index < this.m_nLength; ++index)
		{
			if(this.m_chars[index] == ch)
			{
				return index;
			}
		}
		return -1;
	}

	// Puts the character at index, moving the rest on.
	public R_2 insert(char ch, int index)
	{
		return this.insert(String.valueOf(ch), index);
	}

	public R_2 insert(String text, int index)
	{
		int length = text.length();
		this.ensureCapacity(this.m_nLength + length);
		System.arraycopy(this.m_chars, index, this.m_chars, index + length, this.m_nLength - index);
		text.getChars(0, length, this.m_chars, index);
		this.m_nLength += length;
		return this;
	}

	public char charAt(int index)
	{
		return this.m_chars[index];
	}

	protected void ensureCapacity(int capacity)
	{
		if(capacity > this.m_chars.length)
		{
			char[] grown = new char[Math.max(capacity, this.m_chars.length * 2)];
			System.arraycopy(this.m_chars, 0, grown, 0, this.m_nLength);
			this.m_chars = grown;
		}
	}

	// Makes room for count more characters.
	public void fastGrowSize(int count)
	{
		this.ensureCapacity(this.m_nLength + count);
	}

	public R_2 append(char ch)
	{
		this.ensureCapacity(this.m_nLength + 1);
		this.m_chars[this.m_nLength++] = ch;
		return this;
	}

	// A null string appends nothing.
	public R_2 append(String text)
	{
		if(text != null)
		{
			this.ensureCapacity(this.m_nLength + text.length());
			text.getChars(0, text.length(), this.m_chars, this.m_nLength);
			this.m_nLength += text.length();
		}

		return this;
	}

	// The low digits of value in upper-case hexadecimal, padded with zeros to that many digits.
	public R_2 appendHex(int value, int digits)
	{
		for(int i = digits - 1; i >= 0; i--)
		{
			this.append(Character.toUpperCase(Character.forDigit((value >>> (i * 4)) & 0xF, 16)));
		}

		return this;
	}

	public R_2 append(char[] chars, int offset, int length)
	{
		this.ensureCapacity(this.m_nLength + length);
		System.arraycopy(chars, offset, this.m_chars, this.m_nLength, length);
		this.m_nLength += length;
		return this;
	}

	// The group's TRUE or FALSE token.
	public R_2 append(boolean value, LockableGroup group)
	{
		return this.append((value?group.m_stTrue:group.m_stFalse).m_string);
	}

	// Compares character codes, as String.compareTo does.
	public int compare(R_2 other)
	{
		return this.toString().compareTo(other.toString());
	}

	// Compares with the group's string comparator.
	public int compare(LockableGroup group, R_2 other, boolean ignoreCase)
	{
		return group.getStringComparator().compare(this.m_chars, this.m_nLength, other.m_chars, other.m_nLength, ignoreCase);
	}

	public boolean equalsIgnoreCase(R_2 other)
	{
		return this.toString().equalsIgnoreCase(other.toString());
	}

	public String toString()
	{
		return new String(this.m_chars, 0, this.m_nLength);
	}
}
