package CI;

import app.core.LockableGroup;

/**
 * Reads characters from a string or a character range. Groups pool their parsers and chain the
 * free ones through m_next.
 */
public class XJ
{
	public final LockableGroup group;
	public char[] m_chars;
	public int m_nPos;
	public int m_nEnd;
	public boolean m_bFromString;
	public XJ m_next;

	public XJ(LockableGroup group)
	{
		this.group = group;
	}

	public void init(String text)
	{
		this.init(text.toCharArray(), 0, text.length());
		this.m_bFromString = true;
	}

	public void init(char[] chars, int start, int end)
	{
		this.m_chars = chars;
		this.m_nPos = start;
		this.m_nEnd = end;
		this.m_bFromString = false;
	}

	public void init(R_2 text)
	{
		this.init(text.m_chars, 0, text.m_nLength);
	}

	public void copy(XJ other)
	{
		this.m_chars = other.m_chars;
		this.m_nPos = other.m_nPos;
		this.m_nEnd = other.m_nEnd;
		this.m_bFromString = other.m_bFromString;
	}
}
