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

	public void init(String text)
	{
		this.clear();
		this.append(text);
	}

	public int length()
	{
		return this.m_nLength;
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
