package CI;

/**
 * A space character recorded in a text buffer: its position, the width of the text before it and
 * its own width.
 */
public class GJ
{
	public int m_nPos;
	public int m_nWidthOfStringBefore;
	public int m_nCharWidth;
}
