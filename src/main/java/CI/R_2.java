package CI;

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

	public boolean equalsIgnoreCase(R_2 other)
	{
		return this.toString().equalsIgnoreCase(other.toString());
	}

	public String toString()
	{
		return new String(this.m_chars, 0, this.m_nLength);
	}
}
