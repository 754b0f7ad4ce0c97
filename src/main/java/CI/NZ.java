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

	public void clear()
	{
		super.clear();
		this.m_nSpaceChars = 0;
	}
}
