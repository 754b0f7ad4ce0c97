package CI;

/**
 * Text buffer that also records its space characters, so the text can be drawn in runs between
 * them.
 */
public class NZ extends R_2
{
	public GJ[] m_spaceChars = new GJ[0];
	public int m_nSpaceChars;

	public NZ()
	{
	}

	public NZ(String text)
	{
		super(text);
	}

	// Dates formatted into the buffer show every year with four digits.
	public boolean m_bAllYearsYYYY;

	public void setAllYearsYYYY()
	{
		this.m_bAllYearsYYYY = true;
	}

	public void clear()
	{
		super.clear();
		this.m_nSpaceChars = 0;
	}

	// Appends the number with leading zeros to at least the given digits.
	public void appendZeroFill(int value, int digits)
	{
		String text = Integer.toString(value);
		for (int i = text.length(); i < digits; i++)
			this.append('0');
		this.append(text);
	}

	/**
	 * The text with a space put in at each recorded space position; the buffer itself when it
	 * records none.
	 */
	public R_2 getBufferWithSpaces()
	{
		if (this.m_nSpaceChars == 0)
			return this;
		R_2 text = new R_2();
		int last = 0;
		for (int i = 0; i < this.m_nSpaceChars; i++)
		{
			int pos = this.m_spaceChars[i].m_nPos;
			text.append(this.m_chars, last, pos - last).append(' ');
			last = pos;
		}
		return text.append(this.m_chars, last, this.m_nLength - last);
	}
}
